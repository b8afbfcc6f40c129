/*
 * A Runnable that scrolls a view so that the bottom of another view, less a margin, lines up with
 * its bottom edge, and never scrolls above the top.
 */
package com.lantetix.webview;

import android.view.View;

final class ScrollToBottomTask  implements Runnable {
    private View scrollView;
    private View view;
    private int bottomMargin;
    
    ScrollToBottomTask(View scrollView,View view, int bottomMargin) {
        this.scrollView = scrollView;
        this.view = view;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public final void run() {
        if (scrollView != null && view != null) {
            // With a measured height of 1000, a scroll view height of 600 and a margin of 50,
            // delta is 350. Content shorter than the view gives a negative value, which is clamped
            // to 0.
            int delta = (view.getMeasuredHeight() - scrollView.getHeight()) - bottomMargin;
            if (delta < 0) {
                delta = 0;
            }

            scrollView.scrollTo(0, delta);
            scrollView.invalidate();
        }
    }

}
