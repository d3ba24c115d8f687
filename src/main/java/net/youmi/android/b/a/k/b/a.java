/*
 * A header whose only content is one centered, padded TextView; setState swaps its text, and the
 * header starts at RESET.
 */
package net.youmi.android.b.a.k.b;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 默认刷新头，用一行文字显示状态
 */
class a extends d {

	private TextView a;

	a(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		a = new TextView(context);
		a.setPadding(0, 20, 0, 20);
		addView(a);
		setState(c.RESET);
	}

	@Override
	public void setState(c state) {
		switch (state) {
		case RELEASE_TO_REFRESH:
			a.setText("松开刷新");
			break;
		case REFRESHING:
			a.setText("正在刷新");
			break;
		// RESET and PULL_TO_REFRESH both fall through to this prompt.
		default:
			a.setText("下拉刷新");
			break;
		}
	}
}
