/*
 * A RelativeLayout that keeps its context and hands each reported event, wrapped in a ReportInfo,
 * to an optional PrefsStore listener.
 */
package com.lantetix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lantetix.reportinfo.utils.ReportInfo;

public class ReportingLayout extends RelativeLayout {

    protected Context context;
    private PrefsStore listener;

    public ReportingLayout(Context context) {
        super(context);
        this.context = context;
    }

    private ReportingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public final void setListener(PrefsStore listener) {
        this.listener = listener;
    }
    
    private void clearListener() {
        this.listener = null;
    }
    
	/**
	 * Without a listener the event is dropped, and ReportInfo receives the second argument before
	 * the first, then the third.
	 */
	public final void reportEvent(Object first, Object second, Object third) {
		if(listener != null) {
			listener.forwardReport(new ReportInfo(second, first, third));
		}
	}
	
}
