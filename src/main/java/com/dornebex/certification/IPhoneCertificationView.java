/*
 * The view callbacks for the phone verification code response and the phone certification
 * response.
 */
package com.dornebex.certification;

import com.dornebex.base.IBaseView;

public interface IPhoneCertificationView extends IBaseView {
    void receiveGetCertificationCode(int code, String msg);

    void receiveReqCertification(int code, String msg);
}
