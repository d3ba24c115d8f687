/*
 * Tests a pull-down header view through the subclass ListRefresh, which wraps a three-item
 * ListView and is the content view of a blank activity. Touch events drive the pulls. word() reads
 * the header label from the first child of the header loading layout. idle() advances the looper
 * one second, so scroll animations settle before scrollY is checked. A listener counts how many
 * refreshes fire.
 */
package net.youmi.android.b.a.k.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	static class ListRefresh extends f {
		ListRefresh(Context context) {
			super(context);
		}

		@Override
		protected View b(Context context, Object... objects) {
			ListView list = new ListView(context);
			list.setAdapter(new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, new String[] { "1", "2", "3" }));
			return list;
		}

		@Override
		protected boolean a() {
			ListView list = (ListView) getRefreshableView();
			// True only when the list is scrolled to its top: the first item is visible and its
			// top edge is not above the list's top, so a downward drag counts as a pull.
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
		}
	}

	private ListRefresh view;
	private int refreshes;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new ListRefresh(activity);
		// Counts each call to the listener's a, so tests can assert how many refreshes fired.
		view.setOnRefreshListener(new l() {
			@Override
			public void a() {
				refreshes++;
			}
		});
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Every event is at x 100 with the given y, and is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** 手指按下后向下拖动 pull 像素（内容只移动一半），再松开 */
	private void pull(int pull) {
		// The pull is measured from the first move at y 40, not from the down at y 10.
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 40);
		touch(MotionEvent.ACTION_MOVE, 40 + pull);
	}

	private String word() {
		return ((TextView) view.getHeaderLoadingLayout().getChildAt(0)).getText().toString();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void pullPastHeaderRefreshesAndResetCloses() {
		int header = view.getHeaderLoadingLayout().getHeight();
		assertTrue(header > 0);
		// A top padding of minus the header's height keeps the header hidden above the content.
		assertEquals(-header, view.getPaddingTop());

		// Content moves half the finger distance, so 2h + 20 moves it h + 10, past the header
		// height h, and the label switches to "release to refresh".
		pull(2 * header + 20);
		assertEquals("松开刷新", word());
		touch(MotionEvent.ACTION_UP, 40 + 2 * header + 20);
		assertEquals("正在刷新", word());
		idle();
		assertEquals(1, refreshes);
		// During the refresh, scrollY stays at minus the header height, keeping the header in
		// view.
		assertEquals(-header, view.getScrollY());

		// After f and a second of idling, the label is back to "pull to refresh", the scroll is 0
		// and e returns false.
		view.f();
		idle();
		assertEquals("下拉刷新", word());
		assertEquals(0, view.getScrollY());
		assertFalse(view.e());
	}

	@Test
	public void shorterPullDoesNotRefresh() {
		int header = view.getHeaderLoadingLayout().getHeight();
		// 2h - 20 moves the content only h - 10, short of the header, so release fires no refresh
		// and scrolls back to 0.
		pull(2 * header - 20);
		assertEquals("下拉刷新", word());
		touch(MotionEvent.ACTION_UP, 40 + 2 * header - 20);
		idle();
		assertEquals(0, refreshes);
		assertEquals(0, view.getScrollY());
		assertFalse(view.e());
	}

	@Test
	public void refreshByCodeShowsHeader() {
		// Calling b with no touch at all fires the listener once and shows the header with the
		// "refreshing" label.
		view.b();
		idle();
		assertEquals(1, refreshes);
		assertEquals("正在刷新", word());
		assertEquals(-view.getHeaderLoadingLayout().getHeight(), view.getScrollY());
	}
}
