/*
 * Stand-in for the youmi ad SDK's SpotManager: there is no ad server here, so loading fetches
 * nothing and showing an ad shows nothing but a log line.
 */
package net.youmi.android.spot;

import android.content.Context;
import android.util.Log;

public class SpotManager {

	public static final int ANIM_ADVANCE = 2;

	private static SpotManager instance;

	public static synchronized SpotManager getInstance(Context context) {
		if (instance == null) {
			instance = new SpotManager();
		}
		return instance;
	}

	public void loadSpotAds() {
		Log.i("SpotManager", "ad stand-in: no ads to load");
	}

	public void setSpotOrientation(int orientation) {
	}

	public void setAnimationType(int type) {
	}

	public void showSpotAds(Context context) {
		Log.i("SpotManager", "ad stand-in: spot ad shown on " + context.getClass().getSimpleName());
	}
}
