/*
 * Hosts the points-wall screen as a vertical layout: a title bar whose back button finishes the
 * activity, and below it a pull-to-refresh area holding the content wrapper from a WebViewHolder.
 * The holder is set up from the intent extras appid, mode and configitem. When a config item
 * arrives it is loaded directly; otherwise the holder requests it. Pulling to refresh asks the
 * holder for ad info, and the wrapper's callback retracts the refresh indicator. onDestroy
 * releases and nulls the holder and wrapper, and the listeners' null checks rely on that.
 */
package com.lantetix;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lantetix.meta.ConfigItem;
import com.lantetix.systeminfo.Logger;
import com.lantetix.utils.ListenerHolder;
import com.lantetix.utils.WebViewHolder;
import com.lantetix.webview.PullToRefreshLayout;
import com.lantetix.webview.TitleBarLayout;

public class RGActivity extends Activity
{
	private LinearLayout rootLayout;
	private TitleBarLayout toolbar;
	PullToRefreshLayout contentLayout;
	public WebViewHolder mWebViewHolder = null;
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
      super.onConfigurationChanged(newConfig);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate");
        

        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        DisplayMetrics metric = new DisplayMetrics();
        metric = getResources().getDisplayMetrics();
        float density = metric.density;
        
        Logger.info("获取屏幕像素密度" + density);
        
        rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
        		LayoutParams.FILL_PARENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(linearLayoutParam);
        rootLayout.setBackgroundColor(Color.WHITE);
        setContentView(rootLayout);
        
        //标题栏UI
        toolbar = new TitleBarLayout(this);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                (int) (44.0F * density));
        toolbar.setLayoutParams(titleParams);
        toolbar.backButton.setOnClickListener(new ActivityCloseListener(this));
        rootLayout.addView(toolbar);
        
        //网页内容
        contentLayout = new PullToRefreshLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setFocusable(true);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setRefreshListener(new WebViewRefreshListener(this));
        
        mWebViewHolder = new WebViewHolder(RGActivity.this);
        
        mWebViewHolder.setAppId(this.getIntent().getStringExtra("appid"));
        mWebViewHolder.setMode(this.getIntent().getStringExtra("mode"));
		ConfigItem config =  (ConfigItem) this.getIntent().getSerializableExtra("configitem");
		// RGManager.goWall sends no configitem, so in that case this is null and the holder
		// fetches the config itself.
		if(config != null){
			mWebViewHolder.setConfigItem(config);
			mWebViewHolder.loadWithConfig();
		}else{
			mWebViewHolder.requestConfig();
		}
		
		// Copied before the null check below; without a wrapper nothing more is set up after the
		// failure report.
		contentLayout.contentWrapper = mWebViewHolder.contentWrapper;
		
		if(ListenerHolder.getListener() != null)
			mWebViewHolder.setListener(ListenerHolder.getListener());
		// Only when a wrapper exists does the content get a white background, the refresh-finished
		// callback, and a one-time init guarded by initialized.
		if ((mWebViewHolder.contentWrapper != null) && (contentLayout.contentWrapper != null)) {
			contentLayout.contentWrapper.setBackgroundColor(Color.WHITE);
			contentLayout.contentWrapper.setCallback(new RefreshButtonListener(this));
			if ((contentLayout.contentWrapper != null) && (!contentLayout.contentWrapper.initialized))
				contentLayout.contentWrapper.init(this);
		}else if(mWebViewHolder.listener!=null){
			mWebViewHolder.notifyLoadFailed(14,"获取失败");
		}
		if (contentLayout.contentWrapper == null)
			return;
		contentLayout.nestedContent = contentLayout.contentWrapper.nestedContent;
		rootLayout.setVisibility(View.VISIBLE);
		
		// Children of the vertical root stack in the order they are added, so the content sits
		// below the title bar.
		contentLayout.addView(contentLayout.contentWrapper,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        rootLayout.addView(contentLayout);
    }
    
    @Override
	protected void onDestroy() {
		Logger.error("界面析构" + mWebViewHolder);
		// The holder is released before the wrapper is cleared and destroyed; nulling both makes
		// WebViewRefreshListener skip requests after destruction.
		if(mWebViewHolder != null){
			mWebViewHolder.release();
		}
		mWebViewHolder = null;
		if(contentLayout != null && contentLayout.contentWrapper != null){
			contentLayout.contentWrapper.clear();
			contentLayout.contentWrapper.destroy();
			contentLayout.contentWrapper = null;
		}
		
		if(toolbar != null){
			toolbar.releaseBackground();
		}
		super.onDestroy();
	}
    
    @Override
    protected void onRestart() {
    	// Returning to this screen requests ad info again.
    	if(mWebViewHolder != null)
    		mWebViewHolder.requestAdInfo();
    	super.onRestart();
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.debug("onWindowVisibilityChanged#########################" + hasFocus);
		// Focus is forwarded only while the holder exists.
		if(mWebViewHolder != null)
			mWebViewHolder.setWindowFocused(hasFocus);
	}
}
