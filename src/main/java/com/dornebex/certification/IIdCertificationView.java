/*
 * The view callback that receives the code and message of an ID certification response.
 */
package com.dornebex.certification;

import com.dornebex.base.IBaseView;

public interface IIdCertificationView extends IBaseView {
    void receiveUserReqCertification(int code, String msg);
}
