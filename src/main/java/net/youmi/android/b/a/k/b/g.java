/*
 * A layout listener that calls g() on the held f after each global layout.
 */
package net.youmi.android.b.a.k.b;

import android.view.ViewTreeObserver.OnGlobalLayoutListener;

/**
 * 布局完成后量出刷新头的高度
 */
class g implements OnGlobalLayoutListener {

	final f a;

	g(f layout) {
		a = layout;
	}

	@Override
	public void onGlobalLayout() {
		a.g();
	}
}
