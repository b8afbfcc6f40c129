/*
 * Callbacks an app implements to learn config load results, points query and spend outcomes, and
 * when the wall closes.
 */
package com.lantetix;

public interface RGListener{
	//配置成功
	public void RGLoadSuccessCallback();
	//配置失败
	public void RGLoadFailedCallback(int failedCode,String reason);
	//查询积分结果
	public void RGQueryCallback(boolean success, long points, String reason);
	//花费积分结果
	public void RGSpendCallback(boolean success,String reason);
    //积分墙关闭时回调函数
	public void RGCloseActionCallback();
}
