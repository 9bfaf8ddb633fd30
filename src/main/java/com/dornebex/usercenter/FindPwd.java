/*
 * Runs the password-recovery screen of the user center. onShow calls the superclass, binds the
 * account and contact fields, adjusts the labels when email is hidden, and pre-fills the last
 * saved username. The commit button reaches onButtonClick through onClick. onButtonClick checks
 * both fields, picks the "mail" or "phone" channel and builds a parameter string with RSAUtils. It
 * Base64-encodes that string and posts it asynchronously to the recovery endpoint. The response
 * callback turns server codes into localized toasts; other buttons move to sibling screens on the
 * same LoginDialog.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.util.HashMap;

public class FindPwd extends UserCenter {

    /**
     * The account and contact inputs are bound in onShow, so onButtonClick needs onShow to have
     * run first.
     */
    private  EditText accountEdit;
    private  EditText findEdit;
    private  TextView tvFindpwdTip;
    private  TextView tvPhonetext;



    /**
     * The response callback reads this field at reply time, so its value then decides which
     * success toast is shown.
     */
    String  channel ="";
    @Override
    public void onButtonClick() {
        String account = accountEdit.getEditableText().toString();
        String info = findEdit.getEditableText().toString();
        // The account is checked before the contact, so with both empty only the account toast at
        // the bottom appears.
        if (account != null && !account.equals("")) {
            if (info != null && !info.equals("")) {
                if (info.contains("@")) {
                    channel = "mail";

                } else {
                    channel = "phone";
                }
                // RSAUtils.getRegisterAndLoginParams takes these arrays by position. ModifyPwd
                // calls the same builder with null outer arrays and true as the last flag.
                String[] usedParam = { SDKSettings.gameId, SDKSettings.channelId };
                String[] userData = { account, info };
                String[] modifyData = {channel};

                String requestBody = RSAUtils.getRegisterAndLoginParams(
                        usedParam, userData, modifyData, false);
                HashMap<String, String> map = new HashMap<String, String>();
                // Only the built parameter string is Base64-encoded; model and SDK version travel
                // URL-encoded as separate fields.
                map.put("param", Utils.getBase64(requestBody));
                map.put("model", Utils.toURLEncoded(SDKSettings.model));
                map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
                String findUrl = "user/pwd_getback2";
                // The ShHttpResponse receives the context cast to Activity, so a context that is
                // not an Activity fails here with a ClassCastException.
                AsyncHttp.doPostAsync(1, findUrl, map,
                        new ShHttpResponse((Activity) context, context
                                .getString(ResourceUtil.getStringId(context,
                                        "shsdk_find_pwd_ing"))) {
                            @Override
                            public void onSuccess(int code, String msg) {
                                System.out.println("code="+code+",msg="+msg);
                                // Codes other than 0, -1, -2, -10 and -11 end the callback without
                                // any toast.
                                if (code == 0) {
                                    // Mail success shows a toast and returns to the login screen.
                                    // Phone success only shows a toast and stays on this screen.
                                    if (channel.equals("mail")) {
                                        ToastUtil.show(
                                                context,
                                                context.getString(ResourceUtil
                                                        .getStringId(context,
                                                                "shsdk_find_pwd_mail")));
                                        new LoginLayout(
                                                loginDialog,
                                                ResourceUtil
                                                        .getLayoutId(context,
                                                                "sh_login_dialog"));
                                    } else if (channel.equals("phone")) {
                                        ToastUtil.show(
                                                context,
                                                context.getString(ResourceUtil
                                                        .getStringId(context,
                                                                "shsdk_find_pwd_phone")));
                                    }
                                } else if (code == -1) {
                                    ToastUtil
                                            .show(
                                                    context,
                                                    context.getString(ResourceUtil
                                                            .getStringId(context,
                                                                    "shsdk_find_pwd_fail")));
                                } else if (code == -2) {
                                    ToastUtil
                                            .show(
                                                    context,
                                                    context.getString(ResourceUtil
                                                            .getStringId(
                                                                    context,
                                                                    "shsdk_find_pwd_param_error")));
                                } else if (code == -10) {
                                    // Code -10 gets the email error message and -11 the phone
                                    // error message, matching the two channels chosen above.
                                    ToastUtil
                                            .show(
                                                    context,
                                                    context.getString(ResourceUtil
                                                            .getStringId(
                                                                    context,
                                                                    "shsdk_find_pwd_email_error")));
                                } else if (code == -11) {
                                    ToastUtil
                                            .show(
                                                    context,
                                                    context.getString(ResourceUtil
                                                            .getStringId(
                                                                    context,
                                                                    "shsdk_find_pwd_phone_error")));

                                }
                            }

                            @Override
                            public void onError(int errorNo, String strMsg) {
                                // Every transport failure shows the same timeout text, whatever
                                // errorNo and strMsg carry.
                                ToastUtil
                                        .show(
                                                context,
                                                context.getString(ResourceUtil
                                                        .getStringId(
                                                                context,
                                                                "shsdk_request_time_out_tip")));
                            }

                        });

            } else {
                ToastUtil.show(context, context.getString(ResourceUtil
                        .getStringId(context, "shsdk_input_mailorphone")));
            }

        } else {
            ToastUtil.show(context, context.getString(ResourceUtil
                    .getStringId(context, "shsdk_band_need_account")));
        }

    }

    @Override
    public void onClick(View view) {
        // Resource ids come from ResourceUtil at run time rather than as compile-time constants,
        // so they can't be switch labels; hence the if-else chain.
        int id = view.getId();
        if (id == ResourceUtil.getId(context, "modify_pwd")) {
            // This undoes the disabling done in onShow on the inherited findPwd button before
            // switching to the change-password screen.
            findPwd.setEnabled(true);
            new ModifyPwd().onShow(
                    loginDialog,
                    ResourceUtil.getLayoutId(context,
                            "sh_user_center_modify_pwd_dialog"));
        } else if (id == ResourceUtil.getId(context, "find_pwd")) {
            // A fresh FindPwd instance replaces this one, so both the fields and the channel start
            // over.
            new FindPwd().onShow(
                    loginDialog,
                    ResourceUtil.getLayoutId(context,
                            "sh_user_center_find_pwd_dialog"));
        } else if (id == ResourceUtil.getId(context, "usercener_back")) {
            new LoginLayout(loginDialog, ResourceUtil.getLayoutId(context,
                    "sh_login_dialog"));
        } else if (id == ResourceUtil.getId(context, "band_email")) {
            findPwd.setEnabled(true);
            // Email binding is handed to InitUtil.isShowEmail rather than to a screen instance as
            // in the other branches.
            InitUtil.isShowEmail(loginDialog, context);
        } else if (id == ResourceUtil.getId(context, "band_phone")) {
            findPwd.setEnabled(true);
            new BandPhone()
                    .onShow(
                            loginDialog,
                            ResourceUtil
                                    .getLayoutId(context,
                                            "sh_user_center_band_phone_dialog"));
        } else if (id == ResourceUtil.getId(context, "usercenter_commit")) {
            onButtonClick();
        }

    }

    @Override
    public void onShow(LoginDialog loginDialog, int layout) {
        super.onShow(loginDialog, layout);
        // The inherited findPwd button stays disabled while this screen is shown; the modify,
        // email and phone branches of onClick enable it again.
        findPwd.setEnabled(false);
        accountEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(
                context, "usercenter_account_edit"));
        // The contact input reuses the confirm_pwd_edit id from the shared layout.
        findEdit = (EditText) loginDialog.findViewById(ResourceUtil.getId(
                context, "confirm_pwd_edit"));

        tvPhonetext =(TextView) loginDialog.findViewById(ResourceUtil.getId(
                context, "tv_phone_text"));

        tvFindpwdTip =(TextView) loginDialog.findViewById(ResourceUtil.getId(
                context, "tv_findpwd_tip"));

        // 根据屏蔽邮箱来显示手机还是邮箱
        if (!SDKSettings.isShowEmail) {
            // In phone-only mode the label, hint and tip are replaced; otherwise the layout's own
            // texts stay.
            tvPhonetext.setText(ResourceUtil.getStringId(context,
                    "shsdk_phone"));
            findEdit.setHint(ResourceUtil.getStringId(context,
                    "shsdk_phone_input"));

            tvFindpwdTip.setText(ResourceUtil.getStringId(context,
                    "sh_tip_find_pwd_tip"));
        }

        // A null or empty stored username leaves the account field as the layout gives it.
        String username = Utils.getSharedPreferences(context, "deepsea","username");
        if(username != null && ! username.equals("")) {
            accountEdit.setText(username);
        }
    }



}
