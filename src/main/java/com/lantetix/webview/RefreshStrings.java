package com.lantetix.webview;

/**存放下拉刷新的提示语*/
public class RefreshStrings {
    /**释放刷新*/
    private static String releaseToRefreshHint = "松开刷新...";
    /**释放加载更多*/
    private static String releaseToLoadMoreHint = "松开加载更多...";
    /**加载中...*/
    private static String loadingHint = "加载中...";
    /**下拉刷新*/
    private static String pullDownHint = "下拉刷新";
    /**松开刷新*/
    private static String releaseAfterRefreshHint = "松开后刷新";
}
