/*
 * Opens the reading screen on a generated three-chapter TXT book written in GBK and registered in
 * the database. It checks line fitting, charset detection, battery reading, page turns by tap,
 * volume key and drag, position saving, the contents scan, the progress, light, auto-read,
 * background and font menus. open() builds a new activity from the "bookpath" extra, so each
 * reopen reloads the stored position and settings. tap() and the idleFor calls advance the main
 * looper 500 ms so that page-turn animations finish before the assertions run.
 */
package cn.telvonex.txtread.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.TestBooks;
import cn.telvonex.txtread.core.PaintConfig;
import cn.telvonex.txtread.db.Chapter;
import cn.telvonex.txtread.db.ChapterDao;
import cn.telvonex.txtread.db.EBook;
import cn.telvonex.txtread.db.EBookDao;
import cn.telvonex.txtread.db.PaintConfigDao;
import cn.telvonex.txtread.ui.navigation.NavigationActivity;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The reading screen with a TXT book: turning pages and the reading menu. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
	/**
	 * A fresh folder for each test, so every test starts from the same generated book.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Context ctx;
	EBookDao dao;
	File file;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		dao = new EBookDao(ctx);
		StringBuilder text = new StringBuilder();
		// Each chapter is a title line "第c章 标题c" followed by 12 long paragraphs; the titles are
		// what the contents scan and the progress menu later report.
		for (int c = 1; c <= 3; c++) {
			text.append("第").append(c).append("章 标题").append(c).append("\n");
			for (int p = 0; p < 12; p++) {
				text.append("这是第").append(c).append("章的第").append(p).append("段，文字足够长，可以折成好几行显示。\n");
			}
		}
		// Written as GBK so the test can check that the charset detected for this path is GBK.
		file = TestBooks.txt(tmp.getRoot(), "书.txt", text.toString(), "GBK");
		EBook b = new EBook();
		b.bookpath = file.getAbsolutePath();
		b.bookname = "书";
		b.booktype = 0;
		dao.insert(b);
	}

	ReadActivity open() {
		// Each call builds a new activity, so a reopen reads back whatever the previous one
		// stored.
		Intent intent = new Intent().putExtra("bookpath", file.getAbsolutePath());
		return Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
	}

	/** A tap at x, then the page-turn animation runs out. */
	static void tap(ReadActivity a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down event at the same point, so the view sees a tap
		// and not a drag.
		a.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static String firstLine(ReadActivity a) {
		// m_lines holds the lines laid out for the current page; index 0 is the top line.
		return a.view.page.m_lines.get(0);
	}

	/** Chooses an item of the reading menu, which a centre tap opens on a device. */
	static void menu(ReadActivity a, int item) {
		// Fills an ActionBarSherlock MenuBuilder through onCreateOptionsMenu and then selects the
		// item by id, skipping the on-screen menu.
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(item));
	}

	static PopupWindow popup() {
		// The popup most recently shown in the app, which is the one opened by the last menu item.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void pagesTurnBothWaysStopAtTheStartAndReopenWhereLeft() {
		ReadActivity a = open();
		// The usable text width is the page width minus the left and right margins; every laid-out
		// line must measure within it.
		int width = a.view.page.width - a.view.page.paintConfig.marginLeftAndRight * 2;
		assertEquals("第1章 标题1", firstLine(a));
		for (String line : a.view.page.m_lines) {
			assertTrue(a.view.page.paint.measureText(line) <= width);
		}
		// The detected charset is kept in a static map keyed by the book path.
		assertEquals("GBK", EBook.charSetMap.get(file.getAbsolutePath()));
		// Level 20 on a scale of 50 should give 20 * 100 / 50 = 40 percent in the static
		// battery.power.
		ctx.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, ReadActivity.battery.power);
		String first = firstLine(a);

		// A tap near the right edge turns forward, and the new position is saved at once, so
		// chapter_index_begin is past 0.
		tap(a, a.view.getWidth() - 10, a.view.getHeight() / 2);
		String second = firstLine(a);
		assertNotEquals(first, second);
		int saved = dao.findBook(file.getAbsolutePath()).posi.chapter_index_begin;
		assertTrue(saved > 0);

		// Volume down moves on to a third page and volume up comes back, so the net result is the
		// second page again.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(second, firstLine(a));

		// a drag to the right turns back
		long t = SystemClock.uptimeMillis();
		a.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
		a.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 180, 200, 0));
		a.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 180, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The drag from x 150 to x 180 (30 px to the right) returns to the first page.
		assertEquals(first, firstLine(a));
		// A left-edge tap on the first page does not turn; it shows the "reached first page"
		// toast.
		tap(a, 10, a.view.getHeight() / 2);
		assertEquals("到达第一页", ShadowToast.getTextOfLatestToast());

		tap(a, a.view.getWidth() - 10, a.view.getHeight() / 2);
		// After a forward turn saves the position, a fresh activity opens on the second page.
		assertEquals(second, firstLine(open()));
	}

	@Test
	public void contentsAreScannedSavedAndListed() throws Exception {
		ReadActivity a = open();
		// The contents scan runs off the main thread, so the test polls up to about 5 s for the
		// contents screen to be started.
		menu(a, R.id.item_navigation);
		for (int i = 0; i < 50 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
		}
		Intent nav = shadowOf(a).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), nav.getComponent().getClassName());
		// The chapters travel to the contents screen as the parcelable extra "list".
		ArrayList<Chapter> list = nav.getParcelableArrayListExtra("list");
		assertEquals(3, list.size());
		assertEquals("第2章 标题2", list.get(1).title);
		ChapterDao cDao = new ChapterDao(ctx);
		// Saving the chapters may finish after the contents screen has been started, so the test
		// polls again until all 3 are stored.
		for (int i = 0; i < 50 && cDao.getChapterList(a.book).size() < 3; i++) {
			Thread.sleep(100);
		}
		assertEquals(3, cDao.getChapterList(a.book).size());

		// the chapter tapped in the contents reopens the book there
		Intent at = new Intent().putExtra("bookpath", list.get(1).bookpath).putExtra("posi", list.get(1).posi);
		assertEquals("第2章 标题2", firstLine(Robolectric.buildActivity(ReadActivity.class, at).setup().get()));
	}

	@Test
	public void progressJumpsBetweenChapters() {
		ReadActivity a = open();
		// Scans synchronously and stores the chapters, then reopens the book so the progress menu
		// finds stored chapters.
		ArrayList<Chapter> chapters = a.view.scanChapter(new ScanChapterDialog(a));
		new ChapterDao(ctx).saveChapterList(chapters);
		a = open();
		menu(a, R.id.item_progress);
		View v = popup().getContentView();
		TextView title = (TextView) v.findViewById(R.id.menuitem_progress_current_title);
		TextView num = (TextView) v.findViewById(R.id.menuitem_progress_current_num);
		assertEquals("第1章 标题1", title.getText().toString());
		// The counter reads as the 1-based chapter index, a slash, then the chapter total.
		assertEquals("1/3", num.getText().toString());

		v.findViewById(R.id.menuitem_progress_nextchapter).performClick();
		assertEquals("2/3", num.getText().toString());
		assertEquals("第2章 标题2", firstLine(a));

		SeekBar bar = (SeekBar) v.findViewById(R.id.menuitem_progress_seekbar);
		// setProgress alone does not jump; the jump happens in onStopTrackingTouch, called here by
		// hand as a finger lift would. Progress 2 is the zero-based index of chapter 3.
		bar.setProgress(2);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("第3章 标题3", title.getText().toString());
		assertEquals("第3章 标题3", firstLine(a));
		v.findViewById(R.id.menuitem_progress_prechapter).performClick();
		assertEquals("第2章 标题2", firstLine(a));
	}

	@Test
	public void firstProgressOnABookWithoutStoredChaptersShowsTheChapterBeingRead() throws Exception {
		ReadActivity a = open();
		Chapter second = a.view.scanChapter(new ScanChapterDialog(a)).get(1);
		// Reopens at chapter 2's saved position; no chapters were stored, so the progress menu has
		// to find them itself.
		Intent at = new Intent().putExtra("bookpath", second.bookpath).putExtra("posi", second.posi);
		a = Robolectric.buildActivity(ReadActivity.class, at).setup().get();
		menu(a, R.id.item_progress);
		View v = popup().getContentView();
		TextView num = (TextView) v.findViewById(R.id.menuitem_progress_current_num);
		// Idles the looper up to 500 times at 10 ms until the counter is filled in by the
		// background work.
		for (int i = 0; i < 500 && num.getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("2/3", num.getText().toString());
		assertEquals("第2章 标题2", ((TextView) v.findViewById(R.id.menuitem_progress_current_title)).getText().toString());
		// Seek-bar progress 1 is the zero-based index of the chapter being read.
		assertEquals(1, ((SeekBar) v.findViewById(R.id.menuitem_progress_seekbar)).getProgress());
		v.findViewById(R.id.menuitem_progress_nextchapter).performClick();
		assertEquals("第3章 标题3", firstLine(a));
	}

	@Test
	public void brightnessFollowSystemAndNightModeAreApplledAndKept() {
		ReadActivity a = open();
		menu(a, R.id.item_light);
		View v = popup().getContentView();
		CheckBox follow = (CheckBox) v.findViewById(R.id.menuitem_light_followsys_btn);
		assertTrue(follow.isChecked());
		SeekBar bar = (SeekBar) v.findViewById(R.id.menuitem_light_seekbar);
		// Half of the bar's maximum should give a window brightness of 0.5, and the value is
		// saved. Moving the bar unchecks "follow system"; checking it again stores -1.0 as light.
		bar.setProgress(bar.getMax() / 2);
		assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.01f);
		assertEquals(0.5f, PaintConfigDao.loadConfig(ctx).light, 0.01f);
		assertFalse(follow.isChecked());
		follow.setChecked(true);
		assertEquals(-1.0f, PaintConfigDao.loadConfig(ctx).light, 0f);

		((ToggleButton) v.findViewById(R.id.menuitem_light_night)).setChecked(true);
		assertTrue(PaintConfigDao.loadConfig(ctx).nightMode);
		assertEquals(Color.DKGRAY, a.view.page.paint.getColor());
		// Night mode is saved, changes the text paint to DKGRAY, and is loaded again by a fresh
		// activity.
		assertTrue(open().view.config.nightMode);
	}

	@Test
	public void autoReadTurnsPagesUntilACentreTap() {
		ReadActivity a = open();
		String first = firstLine(a);
		menu(a, R.id.item_autoread);
		assertEquals("自动阅读开始", ShadowToast.getTextOfLatestToast());
		// The child count of root before the turns, used to check that no extra page view is left
		// behind.
		int views = a.root.getChildCount();
		// a second turn while the first is animating is dropped, leaving no extra page behind
		a.readTask.run();
		a.readTask.run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotEquals(first, firstLine(a));
		assertEquals(views, a.root.getChildCount());
		long t = SystemClock.uptimeMillis();
		// A down event at the centre alone is enough to stop auto-read and clear the flag.
		a.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
				a.view.getWidth() / 2, a.view.getHeight() / 2, 0));
		assertEquals("自动阅读停止", ShadowToast.getTextOfLatestToast());
		assertFalse(a.autoRead);
	}

	@Test
	public void backgroundAndFontSizeAreAppliedMarkedAndKept() {
		ReadActivity a = open();
		menu(a, R.id.item_bg);
		// Background button 3 stores read_bg_3 with white text and applies white to the page paint
		// at once; drawing onto a 320x470 bitmap runs a full draw with the new settings.
		popup().getContentView().findViewById(R.id.menuitem_bg_btn3).performClick();
		PaintConfig saved = PaintConfigDao.loadConfig(ctx);
		assertEquals(R.drawable.read_bg_3, saved.bgDrawable);
		assertEquals(Color.WHITE, saved.textColor);
		assertEquals(Color.WHITE, a.view.page.paint.getColor());
		a.view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		a = open();
		menu(a, R.id.item_bg);
		// A reopened menu marks button 3 with the selected background, so the stored choice is
		// reflected.
		assertEquals(R.drawable.read_bg_btn_selected,
				shadowOf(popup().getContentView().findViewById(R.id.menuitem_bg_btn3).getBackground())
						.getCreatedFromResId());

		menu(a, R.id.item_font);
		View v = popup().getContentView();
		int size = a.view.config.textSize;
		int lines = a.view.page.m_lines.size();
		v.findViewById(R.id.menuitem_font_up).performClick();
		v.findViewById(R.id.menuitem_font_up).performClick();
		// Two clicks on "up" raise the size by 4, so each click adds 2; the larger text leaves
		// fewer lines on the page.
		assertEquals((size + 4) + "号", ((TextView) v.findViewById(R.id.menuitem_font_fontsize)).getText().toString());
		assertEquals(size + 4, PaintConfigDao.loadConfig(ctx).textSize);
		assertTrue(a.view.page.m_lines.size() < lines);
		// 60 clicks on "down" are more than enough to reach the floor of 16, where the down button
		// becomes disabled.
		for (int i = 0; i < 60; i++) {
			v.findViewById(R.id.menuitem_font_down).performClick();
		}
		assertEquals(16, PaintConfigDao.loadConfig(ctx).textSize);
		assertFalse(v.findViewById(R.id.menuitem_font_down).isEnabled());
	}
}
