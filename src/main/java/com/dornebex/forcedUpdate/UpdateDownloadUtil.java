/*
 * Downloads a file from the URL in an UpdateInfo on a new background thread into the file named by
 * its path and name, resuming at the info's completed offset. Bytes go through a RandomAccessFile
 * positioned at that offset, and the info's completed length grows after every chunk so a later
 * call can resume. A percentage goes to the callback at most every 200 ms, true is reported when
 * the stream ends, and false is reported on an IOException.
 */
package com.dornebex.forcedUpdate;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDownloadUtil {
	/**
	 * Offset where this run started, captured before the read loop; time-out mode uses it as the
	 * base of the total length.
	 */
	private int completedLen = 0;
	private boolean isStop;

	public UpdateDownloadUtil() {
	}

	/**
	 * Returns at once; the callback is invoked on the worker thread, not the caller's.
	 */
	public void downLoad(final UpdateInfo info, final boolean isTimeOut,
			final UpdateDownloadCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] buf = new byte[1024 * 8];
				RandomAccessFile raf = null;
				HttpURLConnection conn = null;
				BufferedInputStream bis = null;
				try {
					File file = new File(info.getPath());
					// Creates the whole directory chain so the file below can be opened.
					if (!file.exists()) {
						file.mkdirs();
					}

					file = new File(info.getPath() + "/" + info.getName());
					// "rwd" mode writes each chunk's content synchronously to storage.
					raf = new RandomAccessFile(file, "rwd");
					conn = (HttpURLConnection) new URL(
							info.getUrl()).openConnection();
					conn.setConnectTimeout(60000);
					conn.setReadTimeout(60000);
					conn.setRequestMethod("GET"); // 设定类型为GET，从服务端获取数据
					// A length of 0 marks a first attempt, which records the total; otherwise a
					// Range header asks for bytes from the completed offset onward.
					if (info.getContentLen() == 0) {
						// -1 when the server sends no length (a chunked answer)
						info.setContentLen(conn.getContentLengthLong());

					} else {
						conn.setRequestProperty("Range",
								"bytes=" + info.getCompletedLen() + "-"
										+ info.getContentLen());
					}
					// Positions writes after the bytes already saved, so resumed data appends.
					raf.seek(info.getCompletedLen());
					conn.connect();

					bis = new BufferedInputStream(
							conn.getInputStream()); // 获取服务器返回的输入流

					int progress = 0;
					int len = 0;
					long tmpTime = System.currentTimeMillis();
					completedLen = (int) info.getCompletedLen();
					while (!isStop) {
						len = bis.read(buf);
						if (-1 != len) {
							raf.write(buf, 0, len);
							info.setCompletedLen(info.getCompletedLen() + len);
							progress = (int) info.getCompletedLen();
							long time = System.currentTimeMillis();
							// Reports only when over 200 ms have passed and the response length is
							// known.
							if (time - tmpTime > 200 && conn.getContentLengthLong() > 0) {
								if (isTimeOut) {
									// Here the response covers only the remaining bytes, so the
									// total is start offset plus response length: start 4000,
									// response 6000, completed 7000 gives 70.
									progress = (int) ((progress * 100f) / (completedLen + conn.getContentLengthLong()));
									
								} else {

									progress = (int) ((progress * 100f) / conn.getContentLengthLong());

								}

								if (callback != null) {
									callback.onProgress(progress);
								}
								tmpTime = time;
							}

						} else {
							break;
						}

					}

					// Holds only when the stream ended, not when the loop stopped because isStop
					// was set, so a stop reports nothing.
					if (len == -1) {
						// 下载完成
						callback.onDownloadResult(true);

					}

				} catch (IOException e) {
					// The completed length stays in info, so a retry can resume from it.
					callback.onDownloadResult(false);
					e.printStackTrace();
					Log.i("SHLog", e.toString());
				} finally {
					try {
						if (bis != null)
							bis.close();
						if (raf != null)
							raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null)
						conn.disconnect();
				}

			}
		}).start();

	}

}
