/*
 * A Runnable that calls requestLayout on the held f when run.
 */
package net.youmi.android.b.a.k.b;

/**
 * 尺寸变化后重新布局
 */
class h implements Runnable {

	final f a;

	h(f layout) {
		a = layout;
	}

	@Override
	public void run() {
		a.requestLayout();
	}
}
