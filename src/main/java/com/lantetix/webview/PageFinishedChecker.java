/*
 * Receives a string from page JavaScript through checkJs and reports the exact value "false" to
 * the ContentWrapper as a failed load of its reported view.
 */
package com.lantetix.webview;

import android.webkit.JavascriptInterface;

import com.lantetix.systeminfo.Logger;
import com.lantetix.utils.WebViewJsResult;

final class PageFinishedChecker {
    private ContentWrapper manager;
    
    PageFinishedChecker(ContentWrapper manager){
        this.manager = manager;
    }

    
    @JavascriptInterface
    public void checkJs(String data) {
        Logger.debug("onPageFinished:"+data);
        // The comparison is exact, so "true" or any other string changes nothing.
        if (data.equals("false")) {
            this.manager.handleResult("", WebViewJsResult.FAILED_WEBVIEW_JS, this.manager
                    .getReportedView());
        } 
    }
    
}
