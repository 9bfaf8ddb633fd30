/*
 * Handles the two steps of phone certification: getCertificationCode asks for a code for an
 * 11-character phone number, and reqCertification sends the number together with the entered code.
 * Both check the SDK configuration first and stop at the first failing input with a toast.
 * Responses are routed by path: "userExt/bind_phone_pin" goes to receiveGetCertificationCode and
 * "userExt/act_bind_phone" goes to receiveReqCertification, but only while a view is attached.
 * Nothing here makes the code request come first.
 */
package com.dornebex.certification;

import android.content.Context;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.IUserModel;
import com.dornebex.login.UserModel;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;

public class PhoneCertificationPresent extends BasePresenter<IPhoneCertificationView>{

    /**
     * The two steps reuse 0 and -1. They are told apart only by which receive method gets the
     * code.
     */
    public final int  GET_CODE_SUCCESS=0;               //验证码获取成功
    public final int  GET_CODE_FAIL=-1;                 //验证码获取失败
    public final int  GET_CODE_PHONE_HASBAND=-7;        //手机号已绑定其他账号
    public final int  GET_CODE_ACCOUNT_HASBAND=-8;      //账号已绑定其他手机号
    /**
     * The view maps each of -7, -8 and -9 to its own toast.
     */
    public final int  GET_CODE_ACCOUNT_ERROR=-9;

    public final int  CERTIFICATION_SUCCESS=0;          //认证成功
    public final int  CERTIFICATION_FAIL=-1;            //认证失败
    private IUserModel userModel=new UserModel();

    public void getCertificationCode(Context context,String phoneNumber){
        if(checkConfigParams(context)==false){
            return;
        }
        if(phoneNumber==null||phoneNumber.equals("")){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"shsdk_band_need_phone")));
            return;
        }
        // Only the length is checked, so any 11 characters pass, letters included. A 10- or
        // 12-character entry shows the tip instead.
        if(phoneNumber.length()!=11){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"shsdk_input_right_pwd_tip")));
            return;
        }
        // The phone number goes in the second array and the third array is null. The final flag is
        // true here but false in reqCertification.
        String content=RSAUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId,SDKSettings.token},
                new String[]{phoneNumber}, null,true);
        addRequestAsyncTask(userModel.getCertificationCode(content),context.getString(ResourceUtil.getStringId(context,"shsdk_get_phone_code")));
    }
    @Override
    protected void onResponseAsyncTaskRender(String url, int stateCode, String msg,String result) {
        // The path picks which view callback gets the result. Paths that match neither branch are
        // dropped.
        if(url.equals("userExt/bind_phone_pin")){
            if(getView()!=null){
                getView().receiveGetCertificationCode(stateCode,msg);
            }
        }else if(url.equals("userExt/act_bind_phone")){
            if(getView()!=null){
                getView().receiveReqCertification(stateCode,msg);
            }
        }
    }

    public void reqCertification(Context context,String phoneNumber,String code){
        if(checkConfigParams(context)==false){
            return;
        }
        if(phoneNumber.length()!=11){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"shsdk_input_right_pwd_tip")));
            return;
        }
        if(phoneNumber==null||phoneNumber.equals("")){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"shsdk_band_need_phone")));
            return;
        }
        // An empty code is rejected here, so a request is only sent when both the number and the
        // code are non-empty.
        if(code==null||code.equals("")){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"shsdk_band_need_code")));
            return;
        }
        // The layout is the same as the code request, except that the code fills the third array
        // and the flag is false.
        String content=RSAUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId,SDKSettings.token},
                new String[]{phoneNumber}, new String[]{code},false);
        addRequestAsyncTask(userModel.reqCertification(content),context.getString(ResourceUtil.getStringId(context,"shsdk_band_phone")));
    }
}
