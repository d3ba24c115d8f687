/*
 * Stand-in for the youmi ad SDK's AdManager: there is no ad server here. init only logs, and every
 * online-config request reports failure, so the caller's built-in defaults stay.
 */
package net.youmi.android;

import android.content.Context;
import android.util.Log;

import net.youmi.android.onlineconfig.OnlineConfigCallBack;

public class AdManager {

	private static AdManager instance;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
		Log.i("AdManager", "ad stand-in: init " + appId);
	}

	public void asyncGetOnlineConfig(String key, OnlineConfigCallBack callBack) {
		Log.i("AdManager", "ad stand-in: no online config server for " + key);
		callBack.onGetOnlineConfigFailed(key);
	}
}
