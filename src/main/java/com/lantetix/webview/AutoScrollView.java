/*
 * A ScrollView subclass, built only through private constructors, with a private helper that hands
 * a bottom-aligning scroll to a ScrollToBottomTask posted on the calling thread's message queue.
 */
package com.lantetix.webview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public final class AutoScrollView extends ScrollView{

	private AutoScrollView(Context context) {
		super(context);
	}

	private AutoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static void noOp(){}
	/** 滚动 scrollView，使 view 的底部（减去 bottomMargin）显示出来 */
	private static void scrollToBottomDelayed(View scrollView,View view, int bottomMargin) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, and the scroll happens on a later turn of that thread's loop.
        new Handler().post(new ScrollToBottomTask(scrollView,view, bottomMargin));
    }
}
