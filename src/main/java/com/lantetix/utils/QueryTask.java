/*
 * Runs on a thread started by PointsManager.queryPoints. It requests the current points balance
 * from the stored points address, turns the response into a success flag, a score and a message,
 * and passes them to notifyPointsResult for delivery on the main thread.
 */
package com.lantetix.utils;

import com.lantetix.meta.ResponseItem;
import com.lantetix.network.HttpHelper;
import com.lantetix.network.PointsResponseParser;
import com.lantetix.systeminfo.Logger;

import java.io.InputStream;

final class QueryTask implements Runnable{
	private PointsManager owner;

	QueryTask(PointsManager pointsManager) {
		owner = pointsManager;
	}

	@Override
	public final void run() {
		String itgladdress;
		try {
			itgladdress = owner.getItglAddress();
			InputStream responseStream = null;
			String url = owner.buildRequestUrl(itgladdress,
					PointsManager.QUERY_ACTION);
			responseStream = HttpHelper.openStream(url);
			new PointsResponseParser();
			ResponseItem response = PointsResponseParser.parse(responseStream);
			// A null parse result is reported as a network error.
			if (response == null) {
				owner.notifyPointsResult(PointsManager.QUERY_ACTION, false, 0, "网络错误");
			} else {
				Logger.debug("mGetPointsItem" + response.getPoints());
				if (response.getCode() != null) {
					String errorString = AppUtils.getErrorMessage(response
							.getCode());
					// A null message means the code counts as success. The balance is then taken
					// from the points field, which must be present and non-empty.
					if (errorString == null) {
						if (response != null
								&& response.getPoints() != null
								&& !response.getPoints().equals("")) {
							// Example: points "120" gives score 120L. A non-numeric value throws
							// NumberFormatException, which the catch below reports as a network
							// error.
							owner.notifyPointsResult(PointsManager.QUERY_ACTION, true, Long
									.parseLong(response.getPoints()), "查询成功");
						} else {
							owner.notifyPointsResult(PointsManager.QUERY_ACTION, false, 0, "网络错误");
						}
					} else {
						owner.notifyPointsResult(PointsManager.QUERY_ACTION, false, 0, errorString);
					}
				} else {
					owner.notifyPointsResult(PointsManager.QUERY_ACTION, false, 0, "网络错误");
				}
			}
		} catch (Exception e) {
			// Catches every Exception, not just IOException, so parse failures are also reported
			// as network errors and logged.
			owner.notifyPointsResult(PointsManager.QUERY_ACTION,false,0,"网络错误");
			Logger.logException(e);
		}
	}
}
