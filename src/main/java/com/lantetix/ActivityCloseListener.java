package com.lantetix;

import android.view.View;

/**
 * Back button: closes the wall screen.
 */
final class ActivityCloseListener implements View.OnClickListener
{
	private RGActivity activity;

	ActivityCloseListener(RGActivity paramRGActivity)
	{
		this.activity = paramRGActivity;
	}

	@Override
	public final void onClick(View paramView)
	{
		activity.finish();
	}
}
