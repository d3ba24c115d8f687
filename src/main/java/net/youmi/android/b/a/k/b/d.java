/*
 * An abstract LinearLayout header in which each subclass decides how to show every c passed to
 * setState.
 */
package net.youmi.android.b.a.k.b;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 刷新头：它的高度就是下拉到可刷新的距离，子类按状态显示
 */
public abstract class d extends LinearLayout {

	public d(Context context) {
		super(context);
	}

	public abstract void setState(c state);
}
