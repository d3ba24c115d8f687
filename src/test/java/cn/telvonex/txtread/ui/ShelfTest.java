/*
 * Drives the bookshelf screen under Robolectric against a database that setUp seeds with one TXT
 * book whose file exists in a temporary folder. start() launches the activity through the
 * package's launch intent, waits for its off-main-thread start-up, and then drains the main
 * looper. row() and text() render adapter rows on demand so each test can read a row's fields. The
 * tests build on this to check shelf ordering, the first-launch guide, opening and removing books,
 * the back key and the options menu.
 */
package cn.telvonex.txtread.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.TestBooks;
import cn.telvonex.txtread.chat.ChatActivity;
import cn.telvonex.txtread.db.Chapter;
import cn.telvonex.txtread.db.ChapterDao;
import cn.telvonex.txtread.db.EBook;
import cn.telvonex.txtread.db.EBookDao;
import cn.telvonex.txtread.ui.guid.GuidActivity;
import cn.telvonex.txtread.ui.home.MainActivity;
import cn.telvonex.txtread.ui.importbook.ImportActivity;
import cn.telvonex.txtread.ui.reading.ReadActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The bookshelf (MainActivity): start, open, remove, leave and the home menu. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	/**
	 * A fresh root for each test, deleted afterwards, so the seeded file and the never-created
	 * "gone.txt" path do not carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Context ctx;
	EBookDao dao;
	File txt;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		dao = new EBookDao(ctx);
		// Every test therefore starts with exactly one TXT book (type 0) whose file is on disk.
		txt = TestBooks.txt(tmp.getRoot(), "小说.txt", "第一章 开始\n正文。\n", "UTF-8");
		dao.insert(book(txt.getAbsolutePath(), "小说", 0, null));
	}

	/**
	 * Builds an unsaved EBook; booksize is fixed at "1.5 K", which is why the row labels expected
	 * below read as the type name plus " 1.5 K".
	 */
	static EBook book(String path, String name, int type, String author) {
		EBook b = new EBook();
		b.bookpath = path;
		b.bookname = name;
		b.booktype = type;
		b.booksize = "1.5 K";
		b.bookauthor = author;
		return b;
	}

	/** Starts the launcher activity and waits for its background start-up to finish. */
	MainActivity start() throws Exception {
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// Confirms the manifest makes MainActivity the launcher before it is built from that
		// intent.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Polls at most 50 times at 100 ms, about 5 s, and stops as soon as either an activity
		// start has been queued or the log line checked by adShown appears.
		for (int i = 0; i < 50 && shadowOf(a).peekNextStartedActivity() == null
				&& !adShown(); i++) {
			Thread.sleep(100);
		}
		// Runs whatever the background start-up posted back to the main thread, so the list is
		// filled before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static boolean adShown() {
		// True if any message logged under this tag contains "shown"; the tests use it to tell
		// whether the ad path ran on a given launch.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpotManager")) {
			if (item.msg.contains("shown")) {
				return true;
			}
		}
		return false;
	}

	static View row(MainActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.home_booklist);
		// A null convertView makes the adapter inflate a fresh row, independent of which rows the
		// ListView has laid out.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void shelfListsBooksLastReadFirstAndGuideOpensOnlyOnce() throws Exception {
		EBook epub = book(new File(tmp.getRoot(), "书.epub").getAbsolutePath(), "书", 1, "作者");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		epub.bookcover = png.toByteArray();
		dao.insert(epub);
		// Gives the EPUB a read time while the TXT has none, so the EPUB should sort to row 0.
		dao.markBookReadTime(epub);

		MainActivity a = start();
		assertEquals(2, ((ListView) a.findViewById(R.id.home_booklist)).getAdapter().getCount());
		View first = row(a, 0);
		assertEquals("书", text(first, R.id.txt_home_booklist_item_filename));
		assertEquals("EPUB 1.5 K", text(first, R.id.txt_home_booklist_item_typeandsize));
		assertEquals("作者", text(first, R.id.txt_home_booklist_item_authorname));
		ImageView cover = (ImageView) first.findViewById(R.id.img_home_booklist_item_bookpic);
		// Height 6 matches the 4x6 PNG stored in bookcover, which shows the cover bytes were
		// decoded into the row image.
		assertEquals(6, ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight());
		assertEquals("TXT 1.5 K", text(row(a, 1), R.id.txt_home_booklist_item_typeandsize));
		// The first launch queues the guide screen and does not reach the ad.
		assertEquals(GuidActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(adShown());

		// A second launch in the same test queues no guide and reaches the ad, so the guide
		// appears on the first launch only.
		MainActivity again = start();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(adShown());
	}

	@Test
	public void tappingARowOpensTheBookOrOffersRemovalOfAMissingFile() throws Exception {
		// Registers a book whose file was never created, so it can be tapped as a missing file.
		dao.insert(book(new File(tmp.getRoot(), "gone.txt").getAbsolutePath(), "gone", 0, null));
		MainActivity a = start();
		// Consumes the guide start queued by the first launch, so the later null checks concern
		// only the taps.
		shadowOf(a).getNextStartedActivity();
		ListView list = (ListView) a.findViewById(R.id.home_booklist);

		// Row 0 is the seeded TXT, as the bookpath checked below shows; opening it also has to
		// stamp lastreadtime.
		list.performItemClick(row(a, 0), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(txt.getAbsolutePath(), open.getStringExtra("bookpath"));
		assertTrue(dao.findBook(txt.getAbsolutePath()).lastreadtime > 0);

		// Tapping the missing file starts no activity and instead shows a dialog offering to
		// remove it from the shelf.
		list.performItemClick(row(a, 1), 1, 1);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("文件不存在，是否从书架移除?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Long-presses row 0 and presses the dialog's button. */
	AlertDialog longPress(MainActivity a, int button) {
		ListView list = (ListView) a.findViewById(R.id.home_booklist);
		// Calls the long-click listener directly; true means the handler consumed the press and
		// opened its dialog.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(a, 0), 0, 0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否将电子书从书架移除?", shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
		// Lets the UI work posted by the button's handler run before the caller checks the
		// database and the list.
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void longPressRemovesFromShelfDeletesFileOrCancels() throws Exception {
		// Stores one chapter for the book, so the removal can be shown to clear that book's
		// chapters too.
		Chapter c = new Chapter();
		c.bookpath = txt.getAbsolutePath();
		c.title = "第一章 开始";
		ChapterDao cDao = new ChapterDao(ctx);
		cDao.saveChapterList(Arrays.asList(c));
		MainActivity a = start();
		shadowOf(a).getNextStartedActivity();

		// The negative button cancels: no screen opens and the record stays.
		longPress(a, AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNotNull(dao.findBook(txt.getAbsolutePath()));

		// The positive button removes the record and its chapters and empties the list, but leaves
		// the file on disk.
		longPress(a, AlertDialog.BUTTON_POSITIVE);
		assertNull(dao.findBook(txt.getAbsolutePath()));
		// A bare EBook carrying only the path is passed as the lookup key.
		assertTrue(cDao.getChapterList(book(txt.getAbsolutePath(), null, 0, null)).isEmpty());
		assertTrue(txt.exists());
		assertEquals(0, ((ListView) a.findViewById(R.id.home_booklist)).getAdapter().getCount());

		// The book is inserted again and a new activity started, because the first activity's list
		// is now empty.
		dao.insert(book(txt.getAbsolutePath(), "小说", 0, null));
		MainActivity b = start();
		// The neutral button removes the record and also deletes the file.
		longPress(b, AlertDialog.BUTTON_NEUTRAL);
		assertNull(dao.findBook(txt.getAbsolutePath()));
		assertFalse(txt.exists());
	}

	@Test
	public void backTwiceLeavesAndTheMenuOpensItsScreens() throws Exception {
		MainActivity a = start();
		shadowOf(a).getNextStartedActivity();
		// screens and items are parallel arrays: clicking items[i] must start screens[i].
		Class<?>[] screens = { ImportActivity.class, GuidActivity.class, ChatActivity.class };
		int[] items = { R.id.item_import, R.id.item_help, R.id.item_chat_machine };
		for (int i = 0; i < items.length; i++) {
			shadowOf(a).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}

		// The first back press only shows the "press again to exit" toast; the second, sent
		// straight after it, kills the process.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键，退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
