/*
 * Phone certification dialog. The user asks for a code and the presenter sends the request. On a
 * success response the get-code label is disabled and a 60-second countdown rewrites it each
 * second until it resets. Confirming, switching to ID mode, cancelling and closing all stop the
 * countdown first through stopTimerTick, so the label is reset before the dialog goes away. A
 * successful certification stops it again and closes the dialog. A single timer, built together
 * with the object, serves all of these paths.
 */
package com.dornebex.certification;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.base.BaseDialogView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.widget.ColorButton;
import com.dornebex.util.widget.SHDialogView;

public class PhoneCertificationView extends BaseDialogView<IPhoneCertificationView,PhoneCertificationPresent> implements IPhoneCertificationView,View.OnClickListener {

    private EditText et_phone_input;
    private EditText et_code_input;
    private TextView tv_get_code;
    private TextView tv_switch_mode;
    private ColorButton bt_uncer;
    private ColorButton bt_cer;
    private ImageView iv_close;
    /**
     * Field initializers run in textual order, so both durations are already set when the timer
     * below is built from them.
     */
    private long millisInFuture=60*1000;
    private long countDownInterval=1*1000;
    /**
     * The timer is created once per dialog and restarted by start() for each successful code
     * request.
     */
    private CountDownTimer timer=new CountDownTimer(millisInFuture,countDownInterval) {
        @Override
        public void onTick(long millisUntilFinished) {
            try{
                if(tv_get_code!=null){
                    // The label is the sh_get_code text followed by the whole seconds left.
                    // Integer division truncates, so 45 800 ms shows 45s. Exceptions are caught
                    // and printed so that a failed update does not escape the callback.
                    tv_get_code.setText(getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_get_code")) + millisUntilFinished / 1000 + "s");
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void onFinish() {
            try{
                if(tv_get_code!=null){
                    tv_get_code.setEnabled(true);
                    // The int overload of setText loads the string resource, so the label goes
                    // back to the plain sh_get_code text without seconds.
                    tv_get_code.setText("");
                    tv_get_code.setText(ResourceUtil.getStringId(getViewContext(),"sh_get_code"));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    public PhoneCertificationView(Context context) {
        super(context, ResourceUtil.getStyleId(context,"sh_dialog"));
    }

    /**
     * onFinish is called directly to re-enable and reset the label at once, and cancel then stops
     * any further ticks. If the countdown never started, the call just resets the label.
     */
    private void stopTimerTick(){
        if(timer!=null){
            timer.onFinish();
            timer.cancel();
        }
    }
    @Override
    protected PhoneCertificationPresent CreatePresenter() {
        return new PhoneCertificationPresent();
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(),"sh_certification_dialog");
    }

    @Override
    protected void init(SHDialogView shDialogView) {
        // Whether the logo shows follows the global SDK setting.
        if(SDKSettings.isShowLogo==false){
            shDialogView.setInVisible(ResourceUtil.getId(getViewContext(),"iv_logo"));
        }
        et_phone_input=(EditText) shDialogView.getView(ResourceUtil.getId(getViewContext(),"et_phone_input"));
        et_code_input=(EditText) shDialogView.getView(ResourceUtil.getId(getViewContext(),"et_code_input"));
        tv_get_code=(TextView) shDialogView.getView(ResourceUtil.getId(getViewContext(),"tv_get_code"));
        tv_switch_mode=(TextView) shDialogView.getView(ResourceUtil.getId(getViewContext(),"tv_switch_mode"));
        bt_uncer=(ColorButton) shDialogView.getView(ResourceUtil.getId(getViewContext(),"bt_uncer"));
        bt_cer=(ColorButton) shDialogView.getView(ResourceUtil.getId(getViewContext(),"bt_cer"));
        iv_close=(ImageView)shDialogView.getView(ResourceUtil.getId(getViewContext(),"iv_close"));
        tv_switch_mode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  //下划线
        tv_switch_mode.getPaint().setAntiAlias(true);//抗锯齿
        tv_get_code.setOnClickListener(this);
        bt_uncer.setOnClickListener(this);
        bt_cer.setOnClickListener(this);
        tv_switch_mode.setOnClickListener(this);
        iv_close.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==ResourceUtil.getId(getViewContext(),"tv_get_code")){
            // The timer is not touched here, because the countdown only starts once the response
            // reports success.
            mPresenter.getCertificationCode(getViewContext(),et_phone_input.getEditableText().toString());
        }else if(view.getId()==ResourceUtil.getId(getViewContext(),"bt_cer")){
            // The countdown is stopped and the label re-enabled before the request, even if the
            // presenter then rejects the input.
            stopTimerTick();
            mPresenter.reqCertification(getViewContext(),et_phone_input.getEditableText().toString(),et_code_input.getEditableText().toString());
        }else if(view.getId()==ResourceUtil.getId(getViewContext(),"tv_switch_mode")){
            // The countdown stops before the switch, because the dialog that owns the label is
            // dismissed.
            stopTimerTick();
            this.dismissDialogView();
            SHDialogManager.getInstance().startDialogView(getViewContext(),IdCertificationView.class);
        }else if (view.getId()==ResourceUtil.getId(getViewContext(),"bt_uncer")){
            stopTimerTick();
            this.dismissDialogView();
        }else if(view.getId()==ResourceUtil.getId(getViewContext(),"iv_close")){
            stopTimerTick();
            this.dismissDialogView();
        }
    }

    @Override
    public void receiveGetCertificationCode(int code, String msg) {
        if(code==mPresenter.GET_CODE_SUCCESS){
            // Disabling the label blocks repeat requests until onFinish or stopTimerTick
            // re-enables it. "60s" shows until the first tick rewrites the label.
            tv_get_code.setEnabled(false);
            tv_get_code.setText("60s");
            timer.start();
        }else if(code==mPresenter.GET_CODE_FAIL){
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"shsdk_get_phone_code_fail")));
        }else if(code==mPresenter.GET_CODE_PHONE_HASBAND){
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"shsdk_band_phone_hasband")));
        }else if(code==mPresenter.GET_CODE_ACCOUNT_HASBAND){
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"shsdk_band_account_hasband")));
        }else if(code==mPresenter.GET_CODE_ACCOUNT_ERROR){
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"shsdk_band_pwd_error")));
        }
    }

    @Override
    public void receiveReqCertification(int code, String msg) {
        // On success the timer stops before the dialog closes. On failure the countdown and the
        // dialog stay as they were, so the user can retry with the same code.
        if(code==mPresenter.CERTIFICATION_SUCCESS){
            stopTimerTick();
            this.dismissDialogView();
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"sh_id_certification_suc")));
        }else if(code==mPresenter.CERTIFICATION_FAIL){
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"shsdk_band_phone_fail")));
        }
    }
}
