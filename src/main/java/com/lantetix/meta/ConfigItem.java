package com.lantetix.meta;

import java.io.Serializable;

/**
 * Online config the wall needs: the wall page address and the two download-list page addresses.
 */
public class ConfigItem implements Serializable {
	/**
	 * The fixed UID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ConfigResponseParser fills all three; any of them is null when its tag is absent.
	 */
	private String wallUrl;
	private String downloadingUrl;
	private String downloadedUrl;

	public String getWallUrl() {
		return wallUrl;
	}

	public void setWallUrl(String wallUrl) {
		this.wallUrl = wallUrl;
	}

	public String getDownloadingUrl() {
		return downloadingUrl;
	}

	public void setDownloadingUrl(String downloadingUrl) {
		this.downloadingUrl = downloadingUrl;
	}

	public String getDownloadedUrl() {
		return downloadedUrl;
	}

	public void setDownloadedUrl(String downloadedUrl) {
		this.downloadedUrl = downloadedUrl;
	}
}
