/*
 * Static helpers for screen size, a human-readable file size and window brightness set through the
 * window's LayoutParams.
 */
package cn.telvonex.txtread.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;

public class Util {
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	/**
	 * The size comes from available() on a fresh stream and is divided by 1024 for K, then again
	 * for M. The text is cut, not rounded, to two decimals. For example, 1536000 bytes gives
	 * 1.4648438 and then "1.46 M", 2048 gives "2.0 K", and exactly 1024 stays "1024.0 B".
	 */
	public static String getBookSize(File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		float bytes = fis.available();
		fis.close();
		String size = bytes+"";
		String endFix = " B";
		if(bytes>1024) {
			size = bytes/1024+"";
			endFix = " K";
		}
		
		if(bytes>1024*1024) {
			size = bytes/1024/1024+"";
			endFix = " M";
		}
		
		if(size.indexOf(".")!=-1) {
			if(size.indexOf(".")<size.length()-3) {
				size = size.substring(0, size.indexOf(".")+3);
			}
		}
		
		
		return size+endFix;
	}
	
	public static void setScreenLight(Activity activity,float f) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = f;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Brightness is progress/max, with 0.10 used when that ratio is zero or less. For example, 30
	 * of 100 applies and returns 0.3.
	 */
	public static float setScreenLight(Activity activity,SeekBar seekbar) {
		float f = seekbar.getProgress();
		float max = seekbar.getMax();
		if(f/max<=0)
			f = 0.10f;
		else
			f = f/max;
		
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = f;
		activity.getWindow().setAttributes(lp);
		return f;
	}
	
	public static float getScreenLight(Activity activity){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		return lp.screenBrightness;
	}

}
