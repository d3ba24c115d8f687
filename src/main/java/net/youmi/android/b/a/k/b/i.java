/*
 * Scrolls to -e when d exists, then starts refreshing through d().
 */
package net.youmi.android.b.a.k.b;

class i implements Runnable {
	
	final f a;
	
	i(f onrefreshscrollview) {
		a = onrefreshscrollview;
	}

	@Override
	public void run() {
		if (a.d != null) {
			a.a(-a.e);
		}
		a.d();
	}
}
