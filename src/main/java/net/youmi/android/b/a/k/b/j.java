/*
 * A Runnable that calls a() on f's c_3 and does nothing when it is null.
 */
package net.youmi.android.b.a.k.b;

/**
 * 由 d() 投递：通知刷新监听器
 */
class j implements Runnable {

	final f a;

	j(f layout) {
		a = layout;
	}

	@Override
	public void run() {
		if (null != a.c_3) {
			a.c_3.a();
		}
	}
}
