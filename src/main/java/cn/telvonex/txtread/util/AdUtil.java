/*
 * Wraps the ad SDK. initAd registers the app credentials and preloads spot ads, and showAd
 * displays one only when the remotely configured flag allows it. Both print and swallow any
 * exception.
 */
package cn.telvonex.txtread.util;

import android.content.Context;

import net.youmi.android.AdManager;
import net.youmi.android.spot.SpotManager;

public class AdUtil {
	
	public static void initAd(Context context) {
		try {
			AdManager.getInstance(context).init("YOUR_APP_ID", "YOUR_APP_SECRET", false);
			SpotManager.getInstance(context).loadSpotAds();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void showAd(Context context) {
		// This is an exact match, so a value such as "TRUE" or " true" hides ads.
		if(ParamUtil.param_showad.equals("true"))
			try {
				SpotManager.getInstance(context).setSpotOrientation(0);
				SpotManager.getInstance(context).setAnimationType(SpotManager.ANIM_ADVANCE);
				SpotManager.getInstance(context).showSpotAds(context);
			} catch(Exception e) {
				e.printStackTrace();
			}
	}
}
