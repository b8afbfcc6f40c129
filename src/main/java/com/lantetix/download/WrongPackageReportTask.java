/*
 * Sends one package-mismatch report URL on a pool thread with a single attempt and no retry, and
 * logs only when the parsed result code is 0.
 */
package com.lantetix.download;

import com.lantetix.reportinfo.data.ReportResult;
import com.lantetix.reportinfo.http.HttpUtil;
import com.lantetix.systeminfo.Logger;
import com.lantetix.utils.PointsManager;

import java.io.InputStream;

final class WrongPackageReportTask
  implements Runnable {
  private String repoUrl;
  private InstallReporter owner;

  WrongPackageReportTask(InstallReporter owner, String repoUrl) {
    this.owner = owner;
    this.repoUrl = repoUrl;
  }

  @Override
  public final void run() {
    // Skips the request if the owner's context has been cleared; a null stream ends the task
    // silently.
    if( this.owner.context != null ){
      InputStream inputStream = HttpUtil.openStream( this.owner.context, this.repoUrl );
      if( inputStream != null ){
        ReportResult reportResult = PointsManager.parseConfigResponse( inputStream );
        if( ( reportResult != null ) && ( reportResult.getCode() == 0 ) ){
          Logger.debug( "包名错误汇报成功" );
        }
      }
    }
  }
}
