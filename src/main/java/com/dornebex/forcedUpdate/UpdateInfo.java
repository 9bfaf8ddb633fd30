/*
 * Describes one download. The target URL, folder and file name are fixed at construction, while
 * the content and completed lengths are updated as it runs.
 */
package com.dornebex.forcedUpdate;

/**
 * 更新包的下载信息
 */
public class UpdateInfo {
	private String url;
	/**
	 * Folder only. The file is getPath() joined with getName().
	 */
	private String path;
	private String name;
	/**
	 * Both lengths start at 0 until a setter is called.
	 */
	private long contentLen;
	private long completedLen;

	public UpdateInfo(String url, String path, String name) {
		this.url = url;
		this.path = path;
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public long getContentLen() {
		return contentLen;
	}

	public void setContentLen(long contentLen) {
		this.contentLen = contentLen;
	}

	public long getCompletedLen() {
		return completedLen;
	}

	public void setCompletedLen(long completedLen) {
		this.completedLen = completedLen;
	}
}
