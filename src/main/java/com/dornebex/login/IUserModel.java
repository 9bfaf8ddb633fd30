/*
 * Implementations return maps for BasePresenter.addRequestAsyncTask, which takes "path" out before
 * posting.
 */
package com.dornebex.login;

import java.util.HashMap;

/**
 * 实名认证的请求：每个方法给出请求的接口路径 "path" 与参数 "param"
 */
public interface IUserModel {
	HashMap<String, String> reqCertificationById(String content);

	HashMap<String, String> getCertificationCode(String content);

	HashMap<String, String> reqCertification(String content);
}
