package com.lantetix.reportinfo.data;

/**
 * The result code of a report answer; 0 is success.
 */
public class ReportResult {
	/**
	 * The code is -1 until one is parsed, so an answer without a code does not count as success.
	 */
	private int code = -1;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
