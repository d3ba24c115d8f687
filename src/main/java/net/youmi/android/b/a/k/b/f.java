/*
 * Lays out a header view d above content a, which the subclass's b() supplies, and hides d with a
 * negative top padding equal to its measured height. A vertical drag is claimed once it passes the
 * touch slop and the subclass's a() allows pulling. The layout then scrolls by half the finger
 * delta, and h switches between PULL_TO_REFRESH and RELEASE_TO_REFRESH against the threshold e.
 * Releasing in RELEASE_TO_REFRESH enters REFRESHING through d(), and f() returns to RESET. Scroll
 * targets are handed to an m that a(int, long, long) posts.
 */
package net.youmi.android.b.a.k.b;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 可下拉刷新基类视图，提供框架功能，继承后请实现 b(Context, Object...) 和 a() 这两个函数
 */
public abstract class f extends LinearLayout {

	protected View a;
	d d;
	int e;
	private float b = -1;
	private int g;
	/**
	 * This flag is true once a drag has been claimed; onInterceptTouchEvent then keeps returning
	 * true until UP or CANCEL clears it.
	 */
	private boolean f = false;
	private c h = c.RESET;
	private m i;
	// 刷新监听器
	l c_3;
	// 为 true 时不受理响应
	boolean j = false;
	// 是否处于触摸事件中
	private boolean k = false;

	public f(Context context, Object... objects) {
		super(context);
		a(context, objects);
	}

	void a(int to) {
		a(to, 150L, 0L);
	}

	protected abstract View b(Context context, Object... objects);

	/**
	 * Keeps a single pending m: the previous one gets a() before it is replaced, and nothing is
	 * posted when the scroll is already at the target.
	 */
	private void a(int to, long duration, long delay) {
		if (null != i) {
			i.a();
		}
		int current = getScrollY();
		if (current != to) {
			i = new m(this, current, to, duration);
			postDelayed(i, delay);
		}
	}

	private void a(Context context, Object... objects) {
		// 设置方向为垂直
		setOrientation(LinearLayout.VERTICAL);
		// 设置背景色
		setBackgroundColor(Color.WHITE);
		g = ViewConfiguration.get(context).getScaledTouchSlop();
		// 创建刷新头
		d = new a(context);
		addView(d, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		// 创建刷新内容
		a = b(context, objects);
		addView(a, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		getViewTreeObserver().addOnGlobalLayoutListener(
				new g(this));
	}

	/**
	 * 更新刷新头的高度
	 */
	final void g() {
		// The negative top padding pushes d above the visible area. e keeps d's height as both the
		// release threshold and the scroll offset held while refreshing.
		if (null != d) {
			e = d.getHeight();
			setPadding(getPaddingLeft(),
					-(d.getMeasuredHeight()),
					getPaddingRight(), getPaddingBottom());
		} else {
			e = 0;
		}
	}

	/**
	 * 滑动时，移动内容，子类可重载
	 * 
	 * @param f
	 */
	protected void a(float f) {
		// Moving up past the resting point clamps the scroll to 0. Otherwise the scroll follows
		// the delta and, unless refreshing, h becomes RELEASE_TO_REFRESH once |scrollY| reaches e;
		// for example, e = 120 with scrollY at -130 releases.
		if (f < 0 && getScrollY() - f >= 0) {
			scrollTo(0, 0);
		} else {
			scrollBy(0, -((int) f));
			int abs = Math.abs(getScrollY());
			if (!e()) {
				if (abs >= e) {
					h = c.RELEASE_TO_REFRESH;
				} else {
					h = c.PULL_TO_REFRESH;
				}
				d.setState(h);
			}
		}
	}

	/**
	 * 子类可重载
	 * 
	 * @param width
	 * @param height
	 */
	protected void a(int width, int height) {
		if (null != a) {
			LayoutParams layoutParams = (LayoutParams) a
					.getLayoutParams();
			if (layoutParams.height != height) {
				layoutParams.height = height;
				a.requestLayout();
			}
		}
	}

	/**
	 * 滑动事件发生时，内容是否可以开始下拉。继承该类时实现
	 */
	protected abstract boolean a();

	/**
	 * 滚出刷新头并开始刷新
	 */
	public void b() {
		post(new i(this));
	}

	/**
	 * 下拉之后，松手后的表现
	 */
	protected void c() {
		// While refreshing, a pull no deeper than e closes back to 0 and a deeper one settles at
		// -e. When not refreshing, the scroll always returns to 0.
		int abs = Math.abs(getScrollY());
		boolean refreshing = e();
		if (refreshing && abs <= e) {
			a(0);
		} else if (refreshing) {
			a(-e);
		} else {
			a(0);
		}
	}

	/**
	 * 开始刷新
	 */
	protected void d() {
		if (!e()) {
			if (null != d) {
				d.setState(c.REFRESHING);
			}
			h = c.REFRESHING;
			if (null != c_3) {
				postDelayed(new j(this), 150L);
			}
		}
	}

	/**
	 * 是否在刷新状态
	 */
	protected boolean e() {
		return h == c.REFRESHING;
	}

	/**
	 * 刷新状态重置
	 */
	public void f() {
		// RESET is set before c() so that c() takes its non-refreshing branch and scrolls back to
		// 0.
		if (e()) {
			h = c.RESET;
			postDelayed(new k(this), 150L);
			c();
		}
	}

	/**
	 * 获得刷新头
	 */
	public d getHeaderLoadingLayout() {
		return d;
	}

	/**
	 * 获取刷新容器
	 */
	public View getRefreshableView() {
		return a;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		boolean intercept = true;
		switch (motionEvent.getAction()) {
		default:
			if (j) {
				k = false;
				return true;
			}
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				f = false;
				return false;
			}
			if (motionEvent.getAction() != MotionEvent.ACTION_DOWN &&  f) {
				break;
			}
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				b =  motionEvent.getY();
				f = false;
				k = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				k = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!k) {
					break;
				}
				float motionY = motionEvent.getY() - b;
				// Moves inside the slop are ignored unless refreshing. Because b is left
				// unchanged, small moves add up; for example, with a slop of 8, two 5 px moves
				// pass on the second.
				if (!(Math.abs(motionY) > g) && !e()) {
					break;
				}
				b = motionEvent.getY();
				if (a()) {
					f = Math.abs(getScrollY()) > 0
							|| motionY > 0.5f;
				}
				break;
			}
			intercept = f;
			break;
		}
		return intercept;
	}

	@Override
	protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		g();
		a(width, height);
		post(new h(this));
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		boolean handled = true;
		if (j) {
			k = false;
			return true;
		}
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			b = motionEvent.getY();
			f = false;
			k = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (k) {
				k = false;
				if (f) {
					f = false;
					if (a()) {
						// Returns true only when the release triggers d(), but c() settles the
						// scroll in both cases.
						if (h == c.RELEASE_TO_REFRESH) {
							d();
						} else {
							handled = false;
						}
						c();
						return handled;
					}
				}
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (k) {
				float y = motionEvent.getY() - b;
				b = motionEvent.getY();
				if (a()) {
					a(y / 2.0f);
				} else {
					f = false;
					handled = false;
				}
				return handled;
			}
			return false;
		}
		handled = false;
		return handled;
	}

	public void setOnRefreshListener(l listener) {
		c_3 = listener;
	}
}
