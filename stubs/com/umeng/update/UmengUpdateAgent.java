/*
 * Stand-in for Umeng's update check: there is no update server here, so it only logs.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update stand-in: no update server");
	}
}
