/*
 * Click handler that finishes the activity it was given, closing that screen.
 */
package com.lantetix;

import android.view.View;

final class ActivityCloseListener implements View.OnClickListener
{
	private RGActivity activity;

	ActivityCloseListener(RGActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.finish();
	}
}
