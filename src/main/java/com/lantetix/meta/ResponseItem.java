package com.lantetix.meta;

/**
 * A server answer: the result code and, for points answers, the points, both as read.
 */
public class ResponseItem extends ConfigItem {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text; WebViewHolder parses code to an int only when it is non-empty.
	 */
	private String code;
	private String points;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}
}
