package com.lantetix.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.lantetix.systeminfo.Logger;
import com.lantetix.utils.WebViewJsResult;

final class PageLoadClient extends WebViewClient{
    private ContentWrapper manager;
    
    PageLoadClient(ContentWrapper manager){
        this.manager = manager;
    }

    @Override
    public void onPageFinished(WebView webView,String url){
        
        Logger.debug("onPageFinished" + Integer.toString(webView.getId())
                +  ":" + url);

        // onPageLoadEnded runs on every finish, before the redirect check, so it also fires for
        // each hop of a redirect chain.
        this.manager.onPageLoadEnded();
        if (webView.getId() == 100) {
            if (this.manager.pageFinishedListener != null) {
                this.manager.pageFinishedListener.onFinished();
            }
        }
        if (webView.getId() == 200) {
            // 让页面通过adCheckJs回报AD_Notify是否存在
            webView.loadUrl("javascript:window.adCheckJs.checkJs("
                    + "!!window['AD_Notify']" + ")" + ";");
        }
        Logger.debug("onPageFinished in");
        // After a redirect this finish only clears the flag and skips the host check; the next
        // finish, of the final page, does the check.
        if(!manager.redirect){
            manager.loadingFinished = true;
        }
        if (manager.loadingFinished&&!manager.redirect) {
            Logger.debug(Integer.toString(webView.getId()));

            Logger.debug("onPageFinished");
            Uri uri = Uri.parse(url);

            if (webView.getId() == 100) {
                // A URL without a host counts as a failed load for the view with id 100.
                if (uri.getHost() == null) {
                    this.manager.handleResult(url, WebViewJsResult.FAILED_WEBVIEW_JS,
                            (this.manager.getReportedView()));
                } else {
                    manager.pendingCheck = null;
                }
            }
        } else {
            manager.redirect = false;
        }
        
        
    }
 
    /**
     * 每个网页load every time调用这个方法
     */
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap icon) {
        super.onPageStarted(webView, url, icon);
        // Cleared here so that an override arriving before onPageFinished is taken as a redirect.
        manager.loadingFinished = false;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode,
            String description, String failingUrl) {
        Logger.debug(Integer.toString(webView.getId()));
        Logger.debug("failed: " + failingUrl + ", error code: "
                + errorCode + " [" + description + "]");

        this.manager.onPageLoadEnded();

        Uri uri = Uri.parse(failingUrl);
        // amsg URLs are commands taken up in shouldOverrideUrlLoading, so an error on them is not
        // reported as a failure, while an error on a URL with no scheme is.
        if (uri.getScheme() != null) {
            if (!uri.getScheme().equals("amsg")) {
                this.manager.handleResult(failingUrl, WebViewJsResult.FAILED_WEBVIEW_JS, this.manager.getReportedView());
            }
        } else {
            this.manager.handleResult(failingUrl, WebViewJsResult.FAILED_WEBVIEW_JS, this.manager.getReportedView());
        }

        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every override clears loadingFinished, but it counts as a redirect only when the
        // previous page had not finished.
        if (!manager.loadingFinished) {
            manager.redirect = true;
        }
        manager.loadingFinished = false;

        Logger.debug("System.out", url);

        Uri uri = Uri.parse(url);

        // amsg:// 表示是js中产生的回调
        boolean ret = false;
        if ("amsg".equals(uri.getScheme())) {
            Logger.debug("System.out", Integer.toString(100));
            this.manager.handleResult(url, WebViewJsResult.GETAMSG_WEBVIEW_JS, this.manager.getReportedView());
            
            // Returning true keeps the WebView from navigating to the amsg URL, while other URLs
            // load normally.
            ret = true;
        }

        return ret;
    }
    
}
