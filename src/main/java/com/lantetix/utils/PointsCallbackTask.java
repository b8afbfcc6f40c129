/*
 * Main-thread half of a points request. notifyPointsResult builds this task and posts it, and run
 * sends the stored values to the matching listener method.
 */
package com.lantetix.utils;

final class PointsCallbackTask implements Runnable{
	private PointsManager owner;
	private int type;
	private boolean success;
	private String message;
	private long score;

	PointsCallbackTask(PointsManager pointsManager,final int type,final boolean success,final String message, final long score) {
		owner = pointsManager;
		this.type = type;
		this.success = success;
		this.message = message;
		this.score = score;
	}

	@Override
	public final void run() {
		// A type other than the two action codes produces no callback.
		if (type == PointsManager.CONSUME_ACTION) {
			owner.listener.RGSpendCallback(success, message);
		}else if (type == PointsManager.QUERY_ACTION) {
			owner.listener.RGQueryCallback(success, score, message);
		}
	}
	
}
