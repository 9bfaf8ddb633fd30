/*
 * Base class for presenters. It holds the attached view, checks that the game and channel IDs are
 * configured, and posts requests. Each successful response is handed to the subclass through
 * onResponseAsyncTaskRender, together with the path it was sent to. Failures show a timeout toast
 * on the view. attachView should come before addRequestAsyncTask, or the request runs without a
 * loading context and errors are dropped.
 */
package com.dornebex.base;

import android.app.Activity;
import android.content.Context;

import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;

import java.util.HashMap;

public abstract class BasePresenter<V extends IBaseView> {
    private V mView;

    public void attachView(V view) {
        this.mView = view;
    }

    public V getView() {
        return mView;
    }

    /**
     * 游戏ID与渠道ID都已配置时返回 true，否则提示并返回 false
     */
    protected boolean checkConfigParams(Context context) {
        // Null and empty strings both count as unconfigured. The tip is shown and false is
        // returned without checking the other ID.
        if (SDKSettings.gameId == null || SDKSettings.gameId.equals("")
                || SDKSettings.channelId == null || SDKSettings.channelId.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "sh_unconfig_params_tip")));
            return false;
        }
        return true;
    }

    /**
     * 发送请求（"path" 为接口路径，其余为参数），应答交给 onResponseAsyncTaskRender
     */
    protected void addRequestAsyncTask(HashMap<String, String> request, String loadingText) {
        // "path" is taken out of the caller's map, so it is sent as the URL path and not as a form
        // field. The map passed in is changed by this call.
        final String path = request.remove("path");
        // getViewContext must return an Activity, or this cast throws. With no view attached, the
        // response object gets a null activity.
        Activity activity = mView == null ? null : (Activity) mView.getViewContext();
        AsyncHttp.doPostAsync(1, path, request, new ShHttpResponse(activity, loadingText) {
            @Override
            public void onSuccess(int code, String result) {
                // msg is not a parameter of onSuccess. It comes from the response object or one of
                // its supertypes.
                onResponseAsyncTaskRender(path, code, msg, result);
            }

            @Override
            public void onError(int code, String error) {
                // If the view was detached before the response arrived, the error is ignored.
                if (getView() != null) {
                    getView().showToastRes("shsdk_request_time_out_tip");
                }
            }
        });
    }

    /**
     * Called on success for every path this presenter posted. Subclasses branch on path to tell
     * the responses apart.
     */
    protected abstract void onResponseAsyncTaskRender(String path, int code, String msg, String result);
}
