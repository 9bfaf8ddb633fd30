/*
 * Checks a real-name certification request and sends it. The request body is built from the SDK
 * settings plus the entered name and ID number, then queued as an async task with a progress
 * message. Checks run in order and stop at the first failure with a toast, so at most one tip is
 * shown and no request goes out. When the response for the path "userExt/act_realname" comes back,
 * its code and message are passed to the attached view.
 */
package com.dornebex.certification;

import android.content.Context;
import android.util.Log;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.IUserModel;
import com.dornebex.login.UserModel;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;

public class IdCertificationPresent extends BasePresenter<IIdCertificationView>{

    /**
     * The view compares the response code with these two values, and any other code matches
     * neither of its branches.
     */
    public final int  CERTIFICATION_FAIL=-1;            //实名认证失败
    public final int  CERTIFICATION_SUCCESS=0;          //实名认证成功
    private IUserModel userModel=new UserModel();

    @Override
    protected void onResponseAsyncTaskRender(String path, int code, String msg, String result) {
        // Responses for other paths are ignored. The view may have been detached before the
        // response arrives, so it is checked for null.
        if(path.equals("userExt/act_realname")){
            if(getView()!=null){
                getView().receiveUserReqCertification(code,msg);
            }
        }
    }

    public void reqCertificationById(Context context,String userName,String userId){
        // A failed configuration check ends the call before any input is looked at.
        if(checkConfigParams(context)==false){
            return;
        }
        if(userName==null||userName.equals("")){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"sh_input_realname")));
            return;
        }
        if(userId==null||userId.equals("")){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"sh_id_certification_fail_tip")));
            return;
        }
        // The five values go into the first array in this fixed order. The second array is empty
        // and the third is null.
        String content= RSAUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId,SDKSettings.token,userName,userId},
                new String[]{}, null,true);
        Log.i("SHLog", "url = " +content );
        addRequestAsyncTask(userModel.reqCertificationById(content),context.getString(ResourceUtil.getStringId(context,"sh_id_certification_ing")));
    }
}
