/*
 * Builds the name and ID dialog from the "sh_id_certification_dialog" layout and wires its
 * controls to one click handler. Confirming passes the typed text to the presenter, and its answer
 * comes back through receiveUserReqCertification. The widgets are looked up in init, so onClick
 * depends on init having run first. The switch link is hidden but still wired, so its branch can
 * only run if something makes it visible again.
 */
package com.dornebex.certification;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.base.BaseDialogView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.widget.ColorButton;
import com.dornebex.util.widget.SHDialogView;

/**
 * Dialog for real-name certification by name and ID number. The request goes through
 * IdCertificationPresent, and the result comes back in receiveUserReqCertification.
 */
public class IdCertificationView extends BaseDialogView<IIdCertificationView,IdCertificationPresent> implements IIdCertificationView,View.OnClickListener {

    private LimitEditText et_name_input;
    private EditText et_id_input;
    private TextView tv_get_code;
    private TextView tv_switch_mode;
    private ColorButton bt_uncer;
    private ColorButton bt_cer;
    private ImageView iv_close;

    public IdCertificationView(Context context) {
        super(context, ResourceUtil.getStyleId(context,"sh_dialog"));
    }

    @Override
    protected IdCertificationPresent CreatePresenter() {
        return new IdCertificationPresent();
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(),"sh_id_certification_dialog");
    }

    @Override
    protected void init(SHDialogView shDialogView) {
        // Each cast must match the widget type that the layout declares under that name, or it
        // throws ClassCastException.
        et_name_input=(LimitEditText) shDialogView.getView(ResourceUtil.getId(getViewContext(),"et_name_input"));
        et_id_input=(EditText) shDialogView.getView(ResourceUtil.getId(getViewContext(),"et_id_input"));
        tv_switch_mode=(TextView) shDialogView.getView(ResourceUtil.getId(getViewContext(),"tv_switch_mode"));
        // INVISIBLE keeps the link's layout space, unlike GONE, so the other controls stay where
        // they are.
        tv_switch_mode.setVisibility(View.INVISIBLE);
        bt_uncer=(ColorButton) shDialogView.getView(ResourceUtil.getId(getViewContext(),"bt_uncer"));
        bt_cer=(ColorButton) shDialogView.getView(ResourceUtil.getId(getViewContext(),"bt_cer"));
        iv_close=(ImageView)shDialogView.getView(ResourceUtil.getId(getViewContext(),"iv_close"));
        // setFlags replaces the paint's whole flag set, which is why anti-aliasing is passed
        // together with the underline.
        tv_switch_mode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  //下划线
        tv_switch_mode.getPaint().setAntiAlias(true);//抗锯齿
        bt_uncer.setOnClickListener(this);
        bt_cer.setOnClickListener(this);
        tv_switch_mode.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch compares against an ID looked up by name on every click, using the same
        // names as init.
        if(view.getId()==ResourceUtil.getId(getViewContext(),"iv_close")){
            this.dismissDialogView();
        }else if (view.getId()==ResourceUtil.getId(getViewContext(),"et_id_input")){

        }else if (view.getId()==ResourceUtil.getId(getViewContext(),"tv_switch_mode")){
            // This dialog closes before the phone dialog is started through the dialog manager, so
            // only one of the two is shown.
            this.dismissDialogView();
            SHDialogManager.getInstance().startDialogView(this.getViewContext(), PhoneCertificationView.class);
        }else if (view.getId()==ResourceUtil.getId(getViewContext(),"bt_uncer")){
            this.dismissDialogView();
        }else if (view.getId()==ResourceUtil.getId(getViewContext(),"bt_cer")){
            // Empty fields are passed on as they are; the presenter does the checking and shows
            // the tips.
            mPresenter.reqCertificationById(getViewContext(),
                    et_name_input.getEditableText().toString(),
                    et_id_input.getEditableText().toString());
        }
    }

    @Override
    public void receiveUserReqCertification(int code, String msg) {
        // On success the dialog closes after the toast. A failure toast leaves it open for another
        // try, and codes other than these two give no feedback at all.
        if(code==mPresenter.CERTIFICATION_SUCCESS){
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"sh_id_certification_suc")));
            this.dismissDialogView();
        }else if(code==mPresenter.CERTIFICATION_FAIL){
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"sh_id_certification_fail_tip")));
        }
    }
}
