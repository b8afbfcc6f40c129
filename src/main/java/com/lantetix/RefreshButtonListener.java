/*
 * Callback given to the activity's content wrapper; when the wrapper reports it has finished, the
 * pull-to-refresh indicator is retracted if the content layout still exists.
 */
package com.lantetix;

import com.lantetix.systeminfo.Logger;
import com.lantetix.utils.Callback;

final class RefreshButtonListener
  implements Callback
{
  private RGActivity activity;

  RefreshButtonListener(RGActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onFinished()
  {
    if (this.activity.contentLayout != null)
    {
      Logger.info("收回刷新控件");
      this.activity.contentLayout.finishRefresh();
    }
  }
}
