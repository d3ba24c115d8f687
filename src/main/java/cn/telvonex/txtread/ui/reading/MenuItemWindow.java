/*
 * Inflates a layout and shows it in a separate focusable PopupWindow, screen-wide with the given
 * height, placed at the bottom of the parent's window as soon as it is constructed; getContentView
 * returns the inflated layout.
 */
package cn.telvonex.txtread.ui.reading;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.telvonex.txtread.util.Util;

public class MenuItemWindow extends PopupWindow {
	View v;

	public MenuItemWindow(Context ctx,View parent,int layoutId,int height){
		LayoutInflater inflater=LayoutInflater.from(ctx);
		v=inflater.inflate(layoutId, null);
		
		// Width comes from Util.getScreenWidth, so the popup spans the screen.
		PopupWindow popWindow=new PopupWindow(Util.getScreenWidth(ctx), height);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		popWindow.setContentView(v);
		
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		
	}
	@Override
	public View getContentView() {
		return v;
	}
}
