/*
 * Runs on a thread started by PointsManager.consumePoints. It sends one consume request to the
 * stored points address and reports the outcome through notifyPointsResult. The outcome reaches
 * the listener on the main thread. Consume results always carry a score of 0.
 */
package com.lantetix.utils;

import com.lantetix.meta.ResponseItem;
import com.lantetix.network.HttpHelper;
import com.lantetix.network.PointsResponseParser;
import com.lantetix.systeminfo.Logger;

import java.io.IOException;
import java.io.InputStream;

final class ConsumeTask implements Runnable{
	private PointsManager owner;

	ConsumeTask(PointsManager pointsManager) {
		owner = pointsManager;
	}

	@Override
	public final void run() {
		String itgladdress;
		try {
			// Reads the points address from shared preferences; it is seeded from a built-in
			// default the first time.
			itgladdress = owner.getItglAddress();
			InputStream responseStream = null;
			String url = owner.buildRequestUrl(itgladdress,
					PointsManager.CONSUME_ACTION);
			responseStream = HttpHelper.openStream(url);
			new PointsResponseParser();
			ResponseItem response = PointsResponseParser.parse(responseStream);
			if (response == null) {
				owner.notifyPointsResult(PointsManager.CONSUME_ACTION, false, 0, "网络错误");
			} else if (response.getCode() != null) {
				// A null message means the code counts as success. Success also needs a non-empty
				// points field; a missing one is reported as a network error.
				String error = AppUtils.getErrorMessage(response.getCode());
				if (error == null) {
					if (response != null&&response.getPoints()!=null &&
							!response.getPoints().equals("")) {
						owner.notifyPointsResult(PointsManager.CONSUME_ACTION, true, 0, "消费成功");
						} else {
						owner.notifyPointsResult(PointsManager.CONSUME_ACTION, false, 0, "网络错误");
						}
				} else {
					owner.notifyPointsResult(PointsManager.CONSUME_ACTION, false, 0, error);
				}
			} else {
				owner.notifyPointsResult(PointsManager.CONSUME_ACTION, false, 0, "网络错误");
			}
		} catch (IOException e) {
			// Only IOException is caught here, and the exception is also written to the log
			// through Logger.logException.
			owner.notifyPointsResult(PointsManager.CONSUME_ACTION,false,0,"网络错误");
			Logger.logException(e);
		}
	}
	
}
