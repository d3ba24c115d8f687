/*
 * Keeps the application object in a static field when it is created, so code without a Context of
 * its own, such as the page renderers, can reach app resources.
 */
package cn.telvonex.txtread;

import android.app.Application;
import android.content.Context;

public class HRApplication extends Application {

	private Context context;

	private static HRApplication mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		context = getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public static HRApplication getInstance() {
		return mInstance;
	}

}
