/*
 * Singleton entry point for the points wall. init checks its arguments and permissions, then
 * creates the single instance, starts a crash handler and sends three reports. The instance owns a
 * PointsManager session built with the app id, the mode as a string, and the listener from
 * ListenerHolder. show opens RGActivity at once and leaves the config to the activity;
 * showAfterConfig loads the config first, and onlineConfigCallback then opens the activity with
 * it. init must run before getInstance, and destroy clears the instance so a later init builds a
 * new one.
 */
package com.lantetix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lantetix.systeminfo.DeviceInfo;
import com.lantetix.systeminfo.Logger;
import com.lantetix.utils.AppUtils;
import com.lantetix.utils.ListenerHolder;
import com.lantetix.utils.OnlineConfigCallback;
import com.lantetix.utils.PointsManager;

public class RGManager implements OnlineConfigCallback
{
  private Context context = null;
  private PointsManager session = null;

  private String appId = null;
  private String mode = null;

  private static RGManager instance = null;

  private void initSession()
  {
    if (this.session != null)
    {
      this.session.setConfigCallback(this);
      this.session.loadConfig();
    }
  }

  private RGManager(Context context, String appId,boolean mode)
  {
    this.context = context;
    this.appId = appId;
    // Stored as the text "true" or "false" because it travels as a string intent extra and as a
    // string session argument.
    if(mode){
    	this.mode = "true";
    }else{
    	this.mode = "false";
    }
    
    DeviceInfo.init(context);
    
    // Registered before the session is built so that the session receives it; otherwise the
    // holder's earlier listener, possibly null, is used.
    if(context instanceof RGListener ){
    	ListenerHolder.setListener((RGListener)context);
    }

    session = new PointsManager(context, appId, this.mode, ListenerHolder.getListener());
  }

  public static RGManager getInstance()
  {
    // Returns null, after logging, when init never ran, was rejected, or destroy has run.
    if (instance == null)
      Log.e("com.renren.RG", "请检查是否已经调用 init 方法进行初始化，或者是否添加相关权限！");
    return instance;
  }

  public static void init(Context context, String appId, boolean mode)
  {
    if ((TextUtils.isEmpty(appId)) || (context == null)) {
      Log.e("com.renren.RG", "初始化失败，请检查传入参数是否正确！");
      return;
    }
    if (AppUtils.checkPermissions(context)) {
      // A repeated init is ignored while an instance exists, so the first context and app id are
      // kept.
      if (instance == null) {
        Logger.debug("创建一个新的sInstance.");
        instance = new RGManager(context, appId, mode);
        com.lantetix.crash.CrashHandler.getInstance(context).start();
        
	      /* app内积分墙周期联网 */
	      com.lantetix.reportinfo.manager.ReportManager.getInstance(context, appId).report(1);
	
	      /* 查询积分接口	 */
	      com.lantetix.reportinfo.manager.ReportManager.getInstance(context, appId).report(3);
	
	      /* 消费积分接口 */
	      com.lantetix.reportinfo.manager.ReportManager.getInstance(context, appId).report(2);
      }
    }
    else {
      Log.e("com.renren.RG", "请添加相关权限");
    }
  }

  @Override
  public void onlineConfigCallback(boolean success, String errorString)
  {
	  if(success && context != null){
		  Intent intent = new Intent(this.context, RGActivity.class);
		  intent.putExtra("appid", appId);
		  intent.putExtra("mode",mode);
		  Bundle bundle = new Bundle();
		  bundle.putSerializable("configitem", session.getConfig());
		  intent.putExtras(bundle);
		  // Needed because the stored context may not be an Activity, and starting an activity
		  // from such a context requires a new task.
		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  context.startActivity(intent);
	  }
  }

  public void goWall()
  {
    if (context != null) {
      Intent intent = new Intent(this.context, RGActivity.class);
      intent.putExtra("appid", appId);
      intent.putExtra("mode",mode);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  public void destroy()
  {
    if(context != null){
    	com.lantetix.crash.CrashHandler.getInstance(context).stop();
    }

    // Nulling the static instance lets init create a fresh one; after this, show, query and spend
    // on this object only log errors.
    context = null;
    appId = null;
    instance = null;
    mode = null;
    session = null;
    
    System.gc();
  }

  public void show()
  {
    if (TextUtils.isEmpty(appId) || context == null){
    	Log.e("com.renren.RG", "弹出积分墙失败，请检查传入参数是否正确，或者是否添加相关权限！！");
    }else{
    	goWall();
    }
   
  }

  /**
   * Also stored globally, because RGActivity reads the listener from ListenerHolder when it is
   * created.
   */
  public void setListener(RGListener listener)
  {
	  ListenerHolder.setListener(listener);
	  if (session != null)
		  session.setListener(listener);
  }

  public void showAfterConfig(){
      if (!TextUtils.isEmpty(appId) && context != null) {	
      	 if (session != null) {
              //传递联网状态回调给广告墙界面
              session.setConfigCallback(this);
              session.loadConfig();
         }
      } else {
          Log.e("com.renren.RG",  "弹出积分墙失败，请检查传入参数是否正确，或者是否添加相关权限！！");
      }
  }
  
  public void query(){
	  if (TextUtils.isEmpty(appId) || context == null){
		  Log.e("com.renren.RG", "查询失败，请检查传入参数是否正确，或者是否添加相关权限！");
	  }
	  else{	
		  if(session!=null){
			  session.queryPoints();
		  }
	  }
  }
  
  public void spend(){
	  if (TextUtils.isEmpty(appId) || context == null){
		  Log.e("com.renren.RG", "消费失败，请检查传入参数是否正确，或者是否添加相关权限！！");
	  }else{
		  if(session!=null){
			  session.consumePoints();
		  }
	  }
  }
  
}
