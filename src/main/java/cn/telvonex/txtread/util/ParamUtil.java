/*
 * Holds two string parameters with built-in defaults and asks the ad SDK to fetch their remote
 * values asynchronously. A successful callback overwrites the static field, and a failed one
 * leaves the current value in place.
 */
package cn.telvonex.txtread.util;

import android.content.Context;

import net.youmi.android.AdManager;
import net.youmi.android.onlineconfig.OnlineConfigCallBack;

public class ParamUtil {
	public static String param_showad = "true";
	public static String param_next = "100";
	/**
	 * Readers such as AdUtil.showAd see the defaults until each callback arrives, and nothing
	 * notifies them when it does.
	 */
	public static void init(Context context){
		AdManager.getInstance(context).asyncGetOnlineConfig("param_showad", new OnlineConfigCallBack(){

			public void onGetOnlineConfigFailed(String key) {
				
			}

			public void onGetOnlineConfigSuccessful(String keyString, String valueString) {
				param_showad = valueString;
				System.out.println(param_showad);
			}
    	});
		
		AdManager.getInstance(context).asyncGetOnlineConfig("param_next",new OnlineConfigCallBack(){

			public void onGetOnlineConfigFailed(String key) {
				
			}

			public void onGetOnlineConfigSuccessful(String keyString, String valueString) {
				param_next = valueString;
				System.out.println(param_next);
			}
    	});
	}
}
