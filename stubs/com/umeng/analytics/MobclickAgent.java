/*
 * Stand-in for Umeng analytics: there is no analytics server here, so it only logs.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
		Log.i("MobclickAgent", "analytics stand-in: no online config");
	}
}
