/*
 * Reports download progress and whether the download ended in success.
 */
package com.dornebex.forcedUpdate;

public interface UpdateDownloadCallback {
	void onProgress(int progress);

	void onDownloadResult(boolean isSuccess);
}
