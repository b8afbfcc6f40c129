/*
 * Runnable that requests one activation report URL on a pool thread, retrying while no response
 * stream comes back, and logs success when the parsed result code is 0.
 */
package com.lantetix.download;

import com.lantetix.reportinfo.data.ReportResult;
import com.lantetix.reportinfo.http.HttpUtil;
import com.lantetix.systeminfo.Logger;
import com.lantetix.utils.PointsManager;

import java.io.InputStream;

final class ActivationReportTask
  implements Runnable
{
  private String url;
  private InstallReporter owner;

  ActivationReportTask(InstallReporter owner, String url)
  {
    this.owner = owner;
    this.url = url;
  }

  @Override
  public final void run()
  {
    int i = 0;
    // 请求失败时每秒重试，最多30次
    while (true)
    {
      try
      {
        // The counter is checked before each request, and the loop also stops once the owner's
        // context is cleared; a null stream waits one second before the next try.
        while ((i <= 30) && (this.owner.context != null))
        {
          InputStream inputStream = HttpUtil.openStream(this.owner.context, this.url);
          if (inputStream == null)
          {
            Thread.sleep(1000);
            ++i;
          }
          else
          {
            ReportResult reportResult = PointsManager.parseConfigResponse(inputStream);
            if ((reportResult != null) && (reportResult.getCode() == 0))
            {
              Logger.debug("激活上报成功");
            }
            return;
          }
        }
        return;
      }
      catch(Exception e)
      {
        // An exception counts as one attempt, after which the outer loop re-enters the inner one
        // with no wait.
        e.printStackTrace();
        ++i;
      }
    }
  }
}
