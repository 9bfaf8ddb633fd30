/*
 * Base for MVP dialog screens shown through SHDialogView. A constructor registers the instance
 * with SHDialogManager and builds the SHDialogView, optionally with a height. It then creates the
 * presenter with CreatePresenter, attaches this as its view and shows the dialog, which inflates
 * getLayoutResId and passes the view to init. Because of this, the abstract methods run inside the
 * superclass constructor, before any field initializers of the subclass. A separate progress
 * Dialog and toasts give feedback within mContext.
 */
package com.dornebex.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.manager.SHDialogManager;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SHLog;
import com.dornebex.util.widget.SHDialogView;

public abstract class BaseDialogView<V extends IBaseView, T extends BasePresenter<V>> implements IBaseDialogView {
    protected T mPresenter;

    /**
     * The progress dialogs cast this to Activity to check isFinishing, so it must be an Activity
     * whenever those are used.
     */
    private Context mContext;

    /**
     * Holds at most one progress dialog, and each show call replaces it.
     */
    private Dialog progressDialog;

    /**
     * Created in the constructor and never reassigned, so the setters and dismiss calls all act on
     * the same dialog.
     */
    private SHDialogView shDialogView;

    public BaseDialogView(Context context) {
        this.mContext=context;
        createDialogView(context);
    }

    /**
     * Follows the same steps as the single-argument constructor but passes viewHeight on to
     * SHDialogView.
     */
    public BaseDialogView(Context context, int viewHeight) {
        this.mContext=context;
        createDialogView(context,viewHeight);
    }

    /**
     * 创建dialogview
     *
     */
    private void createDialogView(Context context) {
        // The dialog is registered first; dismissDialogView and hideDialogView pop it again.
        SHDialogManager.getInstance().pushOneDialogView(this);

        SHLog.i("LocalClassName:" + getClass().getName());
        shDialogView = new SHDialogView(context);
        // The presenter is created after shDialogView exists and before showDialogView, so it is
        // already attached when init runs. It may be null, and then no view is attached.
        mPresenter=CreatePresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
        showDialogView();
    }

    private void createDialogView(Context context, int viewHeight) {
        SHDialogManager.getInstance().pushOneDialogView(this);

        SHLog.i("LocalClassName:" + getClass().getName());
        shDialogView = new SHDialogView(context, viewHeight);
        mPresenter=CreatePresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
        showDialogView();
    }


    @Override
    public void showLoadingView() {
    }

    @Override
    public void showErrorView() {
    }

    /**
     * 显示加载对话框
     */
    @Override
    public void showProgressDialog() {

        // Each call replaces the dialog shown before with a new one.
        if (null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();
        // Cleared even when the old dialog was not showing, so the block below always builds a
        // fresh dialog.
        progressDialog = null;

        if (null == progressDialog) {
            progressDialog = new Dialog(mContext, ResourceUtil.getStyleId(mContext, "sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(mContext, "sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView loadingText = (TextView) progressDialog.findViewById(ResourceUtil.getId(mContext, "id_tv_loadingmsg"));
            loadingText.setText(ResourceUtil.getStringId(mContext, "shsdk_loading"));
            // When the activity is finishing the dialog is built but not shown. It stays in
            // progressDialog, and dismissProgressDialog later finds it not showing and does
            // nothing.
            if (!((Activity) mContext).isFinishing()){
                progressDialog.show();
            }

        }
    }

    @Override
    public void showProgressDialog(String loadingTxt) {

        if (null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;

        if (null == progressDialog) {
            progressDialog = new Dialog(mContext, ResourceUtil.getStyleId(mContext, "sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(mContext, "sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView loadingText = (TextView) progressDialog.findViewById(ResourceUtil.getId(mContext, "id_tv_loadingmsg"));
            // Uses the given text directly. The no-argument version loads the string resource
            // named "shsdk_loading" instead.
            loadingText.setText(loadingTxt);

            if (!((Activity) mContext).isFinishing()){
                progressDialog.show();
            }

        }
    }

    /**
     * 隐藏加载对话框
     */
    @Override
    public void dismissProgressDialog() {
        // The reference is kept after dismissal, and the next show call replaces it.
        if (null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * 显示吐司框
     */
    @Override
    public void showToast(String msg) {
        // A null or empty message produces no toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToastRes(String msgRes) {
        if (!TextUtils.isEmpty(msgRes)) {
            // msgRes is a resource name. It is turned into an id through ResourceUtil and then
            // into text with getString.
            Toast.makeText(mContext, mContext.getString(ResourceUtil.getStringId(mContext, msgRes)), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Context getViewContext() {
        return mContext;
    }


    /**
     * Returns the SHDialogView typed as a plain Dialog.
     */
    public Dialog getDialogView() {
        return shDialogView;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (null != shDialogView) {
            shDialogView.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setCancelable(boolean flag) {
        if (null != shDialogView) {
            shDialogView.setCancelable(flag);
        }
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        if (null != shDialogView) {
            shDialogView.setOnKeyListener(onKeyListener);
        }
    }

    @Override
    public void dismissDialogView() {
        // The dialog is unregistered before the view is dismissed; hideDialogView does the same.
        SHDialogManager.getInstance().popOneDialogView(this);
        shDialogView.dismissDialogView();
    }

    @Override
    public void hideDialogView() {
        // Does the same as dismissDialogView: it unregisters first, then dismisses.
        SHDialogManager.getInstance().popOneDialogView(this);
        shDialogView.dismissDialogView();
    }

    /**
     * 创建presenter
     */
    protected abstract T CreatePresenter();

    /**
     * 布局资源id
     */
    protected abstract int getLayoutResId();

    /**
     * 初始化view
     */
    protected abstract void init(SHDialogView shDialogView) ;

    @Override
    public Dialog setDialogView() {

        // Uses the same layout and init hook as showDialogView and returns the Dialog that
        // SHDialogView.setDialogView produces.
        return shDialogView.setDialogView(mContext, getLayoutResId(), new SHDialogView.OnConvertCallBack() {
            @Override
            public void onConvert(Context context, SHDialogView shDialogView) {
                init(shDialogView);
            }
        });
    }


    @Override
    public void showDialogView() {
        // Called from the constructor. init receives the inflated SHDialogView through
        // OnConvertCallBack.
        shDialogView.showDialogView(mContext, getLayoutResId(), new SHDialogView.OnConvertCallBack() {
            @Override
            public void onConvert(Context context, SHDialogView shDialogView) {
                init(shDialogView);
            }
        });


    }
}
