/*
 * A Runnable that sets f's d to RESET and is skipped when d is null.
 */
package net.youmi.android.b.a.k.b;

/**
 * 由 f() 投递：刷新头回到 RESET
 */
class k implements Runnable {

	final f a;

	k(f layout) {
		a = layout;
	}

	@Override
	public void run() {
		if (null != a.d) {
			a.d.setState(c.RESET);
		}
	}
}
