/*
 * Pull-to-refresh container: a RefreshHeader is added first with a negative top margin so it sits
 * hidden above the content, and dragging down reveals it by growing that margin.
 * onInterceptTouchEvent takes over a move while refreshing, or when the visible web or fallback
 * view is at its top and the finger moves down. onTouchEvent then feeds move deltas to
 * applyPullDelta, and on release it either starts a refresh or hides the header. A Scroller
 * animates the margin through computeScroll. Callers register a RefreshListener and call
 * finishRefresh when their work ends.
 */
package com.lantetix.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;
import com.lantetix.systeminfo.Logger;

public final class PullToRefreshLayout extends LinearLayout {
	private Scroller scroller;
	// 当前刷新状态
	public int refreshState;
	private int initialState;

	private Context context;
	private RefreshHeader header;
	// 隐藏的高度
	@SuppressWarnings("unused")
	private int hiddenMargin = -60;
	// 进度条
	private ProgressBar loadingBar;
	// 显示的文本提示：下拉刷新还是释放后刷新
	private TextView hintText;
	// 隐藏的文本提示://加载中
	private TextView loadingText;
	/**
	 * Raw screen Y of the last touch handled. Both handlers set it on down, but only onTouchEvent
	 * advances it on each move, so deltas there are step by step.
	 */
	private int lastRawY;

	private RotateAnimation rotateUpAnim;
	private RotateAnimation rotateDownAnim;
	
	
	private RefreshListener refreshListener;
   
	// 1.初始状态
	private static final int STATE_NORMAL = 1;
	// 2.下拉
	private static final int STATE_PULL_DOWN = 2;
	// 3.释放
	private static final int STATE_RELEASE = 3;
	// 4.刷新
	private static final int STATE_REFRESHING = 4;
	
	
	public LinearLayout nestedContent;
	private View placeholderView;
	private TextView secondaryText;
	public ContentWrapper contentWrapper;
	private int extraOffset;

	/**
	 * 构造下拉刷新布局
	 * */
	public PullToRefreshLayout(Context context) {
		super(context);
		this.context = context;
		if (scroller == null) {
			scroller = new Scroller(this.context);
		}
		init();
	}

	@SuppressWarnings("unused")
	private PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (scroller == null) {
			scroller = new Scroller(this.context);
		}
		init();
	}

	/**
	 * Only 30% of finger travel moves the header. At density 2 the hidden margin is -120 px, so
	 * about 400 px of drag brings the margin to 0, and a 100 px move adds 30.
	 */
	private void applyPullDelta(int deltaY) {
		// 刷新中不再响应下拉
		if (refreshState == STATE_REFRESHING)
			return;
		LayoutParams params = (LayoutParams) header
				.getLayoutParams();
		// 缓慢移动头部
		params.topMargin = (int) (params.topMargin + deltaY * 0.3F);
		header.setLayoutParams(params);
		header.invalidate();
		invalidate();

		// 释放执行刷新
		hintText.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		// The hint and state change only when the margin crosses zero, so repeated moves on the
		// same side leave the text alone.
		if (params.topMargin > 0 && refreshState != STATE_RELEASE) {
			hintText.setText("松开后刷新");
			refreshState = STATE_RELEASE;
		} else if (params.topMargin <= 0 && refreshState != STATE_PULL_DOWN) {
			hintText.setText("下拉刷新");
			refreshState = STATE_PULL_DOWN;
		}
	}

	/**
	 * 初始化下拉刷新头部。
	 */
	private void init() {
		// 获取屏幕像素密度
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// 转换为实际应用的高度
		hiddenMargin = (int) (hiddenMargin * dm.density);
		Logger.info("获取屏幕像素密度" + dm.density);

		RotateAnimation animation = null;
		// 围绕Z轴旋转，是逆时针
		animation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// 匀速运动
		animation.setInterpolator(new LinearInterpolator());
		// 动画时长。
		animation.setDuration(250);
		// 动画播放完成后，控件停留在执行动画后的状态。
		animation.setFillAfter(true);
		rotateUpAnim = animation;

		animation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		rotateDownAnim = animation;
		header = new RefreshHeader(context);
		// Keeps references to the header's own views so the pull and refresh steps can show, hide
		// and relabel them.
		loadingBar = header.progressBar;
		hintText = header.pullHintText;
		loadingText = header.loadingText;

		header.setMinimumHeight(50);
		// The height equals the hidden margin made positive, and the top margin is the negative
		// value, so the header starts fully above this layout's top edge.
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, -hiddenMargin);
		params.topMargin = hiddenMargin;
		params.gravity = Gravity.CENTER;
		this.addView(header, params);

		// 开始设置刷新状态为普通状态
		refreshState = STATE_NORMAL;
		initialState = STATE_NORMAL;
	}

	

	public final void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public final void computeScroll() {
		// Called while drawing. While the Scroller runs, its current Y becomes the header margin,
		// never below hiddenMargin, and invalidate() asks for the next frame until
		// computeScrollOffset returns false.
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();

			LayoutParams params = (LayoutParams) header
					.getLayoutParams();
			params.topMargin = Math.max(currY, hiddenMargin);
			header.setLayoutParams(params);
			invalidate();
		}
	}

	private boolean canHandleOuterScroll(int deltaY){
		
		Logger.info("other", "mRefreshState:" + refreshState);
		// 加载的时候，截取事件
		if (refreshState == STATE_REFRESHING || initialState == STATE_REFRESHING) {
			
			return true;
		}
		//获取滚动y值
	   TouchWebView webView=contentWrapper.getWebView();
		View targetView;
		// When the WebView is hidden, the fallback view's scroll position decides
		// instead. contentWrapper must be set before the first move.
		targetView=(webView.getVisibility()==View.GONE)?contentWrapper.getFallbackView():webView;
		// Only a downward move with the target at its top is taken. Upward moves and drags in
		// mid-content stay with the child.
		if (targetView.getScrollY() <= 0 && deltaY > 0) {
			// 外框处理
			Logger.info("other", "外框处理");
			return true;
		}
		return false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int moveY = (int) ev.getRawY();
		switch (action) {
		// 如果按下，则记录位置
		case MotionEvent.ACTION_DOWN:
			Logger.info("moveY", "lastY:" + moveY);
			lastRawY = moveY;
			
			break;
		case MotionEvent.ACTION_MOVE:
			// This delta is measured from the down point, because lastRawY is not advanced in this
			// method.
			final int deltaY = moveY - lastRawY;
			if (canHandleOuterScroll(deltaY)) {
				return true;
			}
			
			default:
			break;
		}
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		// When nestedContent is shown, touches fall back to LinearLayout's default handling and no
		// pull is tracked.
		final boolean isNestedContentVisible = nestedContent != null
				&& nestedContent.getVisibility() == View.VISIBLE;
		if(isNestedContentVisible)
			return super.onTouchEvent(ev);
		int action = ev.getAction();
		final int rawY = (int) ev.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:// 触摸屏幕事件
			this.lastRawY = rawY;
			break;
		case MotionEvent.ACTION_MOVE:
			// 下拉显示头部
			int deltaY = rawY - this.lastRawY;// 计算滚动的高度差
			applyPullDelta(deltaY);
			this.lastRawY = rawY;
			break;
		case MotionEvent.ACTION_UP:
			// 释放后
			releaseFling();
			break;
		default:
			break;
		}
		// Returning true claims the gesture, so later move and up events keep arriving here.
		return true;
	}
	private void releaseFling() {
		// 没有刷新，触发隐藏
		if (refreshState != STATE_REFRESHING) {
			LayoutParams params = (LayoutParams) header
					.getLayoutParams();
			Logger.info("TAG", "fling()" + params.topMargin);
			// A header dragged past margin 0 starts a refresh; anything short of it slides back.
			if (params.topMargin > 0) {
				// 执行刷新
				startLoading();

			} else {
				// 未处于刷新状态，隐藏刷新头部
				resetHeader();
			}
		}

	}

	private void startLoading() {
		refreshState = STATE_REFRESHING;
		int topMargin = ((LayoutParams) header
				.getLayoutParams()).topMargin;
		
		// 显示进度条，隐藏加载提示
		loadingBar.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.GONE);
		hintText.setText("松开加载更多...");
		// Animates from the current margin to 0, leaving the header fully shown during the
		// refresh. A margin of 40 gives dy -40. The listener is then called synchronously, after
		// the animation has started.
		scroller.startScroll(0, topMargin, 0, 0 - topMargin);
		invalidate();
		notifyRefresh();
		
	}
	/**通知刷新*/
	private void notifyRefresh() {
		// 执行刷新
		Logger.debug("TAG", "执行刷新");
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
	/**
	 * 收回下拉刷新头部
	 */
	private void resetHeader() {
		refreshState = STATE_NORMAL;
		int topMargin = ((LayoutParams) header
				.getLayoutParams()).topMargin;
		// Here dy is hiddenMargin itself, so the target lies past the hidden position and the
		// clamp in computeScroll stops it there. A margin of -40 with hiddenMargin -120 targets
		// -160 and settles at -120.
		scroller.startScroll(0, topMargin, 0, hiddenMargin);
		invalidate();
	}

	/**
	 * 隐藏下拉刷新条容器。
	 * */
	public final void finishRefresh() {
		Logger.info("TAG", "执行了=====finishRefresh1");
		// 当已经为非刷新状态时，则不作处理
		Logger.info("进行收回刷新控件" + refreshState + "#1");
		
		// Has no effect when the state is already normal. Otherwise it resets the state first, so
		// applyPullDelta responds again, then starts the same clamped slide back.
		if (refreshState != STATE_NORMAL) {
			// 悄然隐藏,滚动效果。
			refreshState = STATE_NORMAL;
			int topMargin = ((LayoutParams) header
					.getLayoutParams()).topMargin;
			scroller.startScroll(0, topMargin, 0, hiddenMargin);
			
			loadingBar.setVisibility(View.GONE);
			hintText.setText("松开刷新...");
			
		}
	}
}
