/*
 * Holds the fields of one points answer: numeric code, platform, user id and residue, and the
 * signature and points as text.
 */
package com.lantetix.reportinfo.data;

/**
 * A points answer as PointsManager.parseQueryResponse fills it.
 */
public class PointsItem {
	private int code;
	private int platform;
	private int userId;
	private String sign;
	private String points;
	private int residue;

	public void setCode(int code) {
		this.code = code;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public void setResidue(int residue) {
		this.residue = residue;
	}
}
