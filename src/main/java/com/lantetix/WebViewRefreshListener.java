/*
 * On a pull, asks the holder for new ad info only when the refresh state is 4, the wrapper and
 * holder exist, and no load is running. Pulls during a load or after onDestroy are ignored.
 */
package com.lantetix;

import com.lantetix.systeminfo.Logger;
import com.lantetix.webview.RefreshListener;

final class WebViewRefreshListener
  implements RefreshListener
{
  private RGActivity activity;

  WebViewRefreshListener(RGActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onRefresh()
  {
    if ((this.activity.contentLayout.refreshState == 4) && (this.activity.contentLayout.contentWrapper != null) && (this.activity.mWebViewHolder != null) && (!this.activity.mWebViewHolder.loading)){
    	Logger.debug("refresh requestAdInfo");
    	this.activity.mWebViewHolder.requestAdInfo();
    }
  }
}
