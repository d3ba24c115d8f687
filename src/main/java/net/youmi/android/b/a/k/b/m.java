/*
 * Scrolls f from b to c over d milliseconds on a decelerating curve, reposting itself every 16 ms.
 */
package net.youmi.android.b.a.k.b;

import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 平滑滚动：在 duration 毫秒内把 f 从 from 滚到 to
 */
class m implements Runnable {

	private final f a;
	private final int b;
	private final int c;
	private final long d;
	private final Interpolator e = new DecelerateInterpolator();
	private boolean f = true;
	private long g = -1;

	m(f layout, int from, int to, long duration) {
		a = layout;
		b = from;
		c = to;
		d = duration;
	}

	/**
	 * 停止滚动
	 */
	void a() {
		f = false;
		a.removeCallbacks(this);
	}

	@Override
	public void run() {
		long now = SystemClock.uptimeMillis();
		if (g == -1) {
			g = now;
		}
		// Elapsed time counts from the first run, and a d of zero or less jumps straight to c. For
		// example, with b 0, c 100 and d 300, after 150 ms t is 0.5, which eases to 0.75, so y is
		// 75.
		float t = d > 0 ? Math.min(1f, (now - g) / (float) d) : 1f;
		int y = b + Math.round((c - b) * e.getInterpolation(t));
		a.scrollTo(0, y);
		if (f && t < 1f) {
			a.postDelayed(this, 16);
		}
	}
}
