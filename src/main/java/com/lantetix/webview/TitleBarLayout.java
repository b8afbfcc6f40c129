/*
 * A title bar holding a single back button, vertically centred near the left edge and sized in dp.
 * It takes the button image and its own background from bitmaps decoded out of SystemInfoAssets.
 * releaseBackground drops both drawables when the bar is no longer needed.
 */
package com.lantetix.webview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.lantetix.systeminfo.Logger;
import com.lantetix.systeminfo.SystemInfoAssets;
import com.lantetix.webstatus.manager.DownloadStatusNotifier;

public final class TitleBarLayout extends RelativeLayout {

	public ImageButton backButton;
	/**
	 * 构造一个带标题区和图标区的头部布局文件
	 * */
	public TitleBarLayout(Context context) {
		super(context);
		this.setBackgroundColor(0xFF888888);
		init(context);
	}

	private TitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(0xFF888888);
		
		init(context);
	}

	private void init(Context context) {
		
	
		//获取屏幕像素密度
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		//屏幕像素密度
		float density = dm.density;//480*800 1.5    320*480 1.0
		
		Logger.info("获取屏幕像素密度"+density);
		backButton = new ImageButton(context);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				(int)(51*density), (int)(29*density));
		backParams.leftMargin = 10;
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(backParams);
		backButton.setVisibility(View.VISIBLE);
		this.addView(backButton);
		/*布局背景设置*/
		Resources res = this.getResources();
		
		// The decoded bitmap is wrapped with this view's Resources so the drawable picks up the
		// screen density.
		Bitmap buttonBm = DownloadStatusNotifier.decodeBitmap(SystemInfoAssets.backButtonImage);
		BitmapDrawable bd = new BitmapDrawable(res, buttonBm);
		backButton.setBackgroundDrawable(bd);
		
		Bitmap layBm = DownloadStatusNotifier.decodeBitmap(SystemInfoAssets.titleBarBackground);
		BitmapDrawable ld = new BitmapDrawable(res, layBm);
		// Replaces the grey colour set in the constructor with the decoded image.
		this.setBackgroundDrawable(ld);
	
	}
	/**
	 * Clearing both drawables leaves these views holding no reference to the bitmaps. System.gc()
	 * is only a request, with no promise of when memory is reclaimed.
	 */
	public final void releaseBackground(){
		this.backButton.setBackgroundDrawable(null);
		this.setBackgroundDrawable(null);
		
		System.gc();
	}
}
