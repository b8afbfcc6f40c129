/*
 * Builds the refresh header in code: an indeterminate progress bar on the left, a centred bold
 * pull hint, and a smaller loading line. All three start hidden. PullToRefreshLayout reads the
 * public fields and toggles their visibility and text as a pull moves through its states.
 */
package com.lantetix.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class RefreshHeader extends RelativeLayout {
	/**
	 * 进度条
	 * */
	public ProgressBar progressBar;
	/**
	 * 下拉刷新 的提示
	 * */
	public TextView pullHintText;
	/**
	 * 加载的提示
	 * */
	public TextView loadingText;
	
	/**
	 * 构造一个带标题区和图标区的头部布局文件
	 * */
	public RefreshHeader(Context context) {
		super(context);
		// A flat grey fill; it stays unless the parent sets another background.
		this.setBackgroundColor(0xFF888888);
		init(context);
	}

	@SuppressWarnings("unused")
	private RefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(0xFF888888);
		
		init(context);
	}

	private void init(Context context) {
		
	
		//获取屏幕像素密度
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams headerPadLayParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setPadding(0, 10, 0, 10);
		// When the header is added with explicit LayoutParams, as PullToRefreshLayout does, those
		// replace the ones set here.
		this.setLayoutParams(headerPadLayParams);
		progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				(int)(30*dm.density), (int)(50*dm.density));
		progressParams.leftMargin = (int)(30*dm.density);
		progressParams.rightMargin = 20;
		
		progressBar.setIndeterminate(true);
		// Hidden until a refresh starts; startLoading makes it visible and finishRefresh hides it
		// again.
		progressBar.setVisibility(View.GONE);
		this.addView(progressBar, progressParams);
		
		//下拉刷新
		pullHintText = new TextView(context);
		pullHintText.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams pullParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pullParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pullParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Hidden at first; applyPullDelta makes it visible once a drag begins.
		pullHintText.setVisibility( View.GONE);
		pullHintText.setText("下拉刷新");
		pullHintText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
	    pullHintText.setTypeface( Typeface.DEFAULT_BOLD, Typeface.BOLD);
		this.addView(pullHintText, pullParams);
		
		//加载更多
		loadingText = new TextView(context);
		RelativeLayout.LayoutParams loadMoreParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadMoreParams.leftMargin = 60;
		// Centred in the header, with a 60 px left margin and a small top padding so it sits apart
		// from the hint.
		loadMoreParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadMoreParams.addRule(RelativeLayout.BELOW, pullHintText.getId());
		
		loadingText.setVisibility(View.GONE);
		loadingText.setPadding(0, 4, 0, 0);
		loadingText.setTextAppearance(context, android.R.style.TextAppearance_Small);
		this.addView(loadingText, loadMoreParams);
	} 

}
