/*
 * A WebView that forwards touch handling unchanged; PullToRefreshLayout reads its visibility and
 * scroll position.
 */
package com.lantetix.webview;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**WebView组件*/
public final class TouchWebView extends WebView {

	 /**构造方法*/
    public TouchWebView( Context context )
    {
        super( context );
     }
	
	@Override
	/**触摸事件
	 * */
	public final boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
