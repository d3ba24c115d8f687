/*
 * Builds a "books" folder under Robolectric's external storage holding two TXT books (one in
 * "sub"), one EPUB made by TestBooks and a ".doc" file. It uses the folder to test browsing with
 * ImportActivity and scanning and importing with ScanActivity. openFiles counts this process's
 * open descriptors before and after listing rows, to check that rendering rows does not keep files
 * open. row() renders each adapter row in turn and returns the one whose name text matches.
 */
package cn.telvonex.txtread.ui.scanbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.TestBooks;
import cn.telvonex.txtread.db.EBook;
import cn.telvonex.txtread.db.EBookDao;
import cn.telvonex.txtread.ui.home.MainActivity;
import cn.telvonex.txtread.ui.importbook.ImportActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Browsing external storage (ImportActivity) and scanning it for books (ScanActivity). */
@RunWith(RobolectricTestRunner.class)
public class ImportScanTest {
	/**
	 * Files go straight under the external storage directory, with no temporary-folder rule.
	 */
	File sd;
	File books;

	@Before
	public void setUp() throws Exception {
		sd = Environment.getExternalStorageDirectory();
		books = new File(sd, "books");
		// mkdirs creates both "books" and "books/sub".
		new File(books, "sub").mkdirs();
		TestBooks.txt(books, "甲.txt", "第一章 甲\n正文\n", "UTF-8");
		TestBooks.txt(new File(books, "sub"), "乙.txt", "第一章 乙\n正文\n", "GBK");
		TestBooks.epub(books, "丙.epub", "丙书", "作者", new String[] { "第一章" }, new String[][] { { "正文" } });
		TestBooks.txt(books, "notes.doc", "x", "UTF-8");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int openFiles() {
		// /proc/self/fd holds one entry per open descriptor, so the count only has meaning on a
		// Linux-style host.
		return new File("/proc/self/fd").list().length;
	}

	static View row(ListView list, String name, int nameId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (text(v, nameId).equals(name)) {
				return v;
			}
		}
		// Fails the test and names the entry that was not found.
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void browsesFoldersUpAndDownAndStartsTheScanHere() throws Exception {
		File many = new File(sd, "many");
		many.mkdirs();
		for (int i = 0; i < 40; i++)
			TestBooks.txt(many, i + ".txt", "x", "UTF-8");
		ImportActivity a = Robolectric.buildActivity(ImportActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.importbook_folders);
		assertEquals(sd.getAbsolutePath(), text(a.getWindow().getDecorView(), R.id.txt_importbook_path));
		View folder = row(list, "books", R.id.txt_importbook_filelist_item_filename);
		// "4项" counts the four direct children of books: 甲.txt, sub, 丙.epub and notes.doc.
		assertEquals("4项", text(folder, R.id.txt_importbook_filelist_item_childrennum));
		// a row per file, and each file is closed once its size is read
		int open = openFiles();
		// The position and id passed are placeholders; the clicked view is what selects the "many"
		// folder.
		list.performItemClick(row(list, "many", R.id.txt_importbook_filelist_item_filename), 0, 0);
		assertEquals(40, ((ListView) a.findViewById(R.id.importbook_folders)).getAdapter().getCount());
		// 40 rows may add fewer than 20 descriptors, which leaves slack for handles opened
		// elsewhere while still catching one leak per row.
		assertTrue(openFiles() - open < 20);
		// The "back up" button climbs to the parent folder; the list is looked up again after each
		// move rather than reusing the old reference.
		a.findViewById(R.id.txt_importbook_backup).performClick();
		list = (ListView) a.findViewById(R.id.importbook_folders);

		// The row for "books" rendered earlier is reused as the clicked view.
		list.performItemClick(folder, 0, 0);
		list = (ListView) a.findViewById(R.id.importbook_folders);
		assertEquals(books.getAbsolutePath(), text(a.getWindow().getDecorView(), R.id.txt_importbook_path));
		View doc = row(list, "notes.doc", R.id.txt_importbook_filelist_item_filename);
		// A file row shows its extension, two spaces and its size, so the one-byte "x" reads as
		// "doc  1.0 B".
		assertEquals("doc  1.0 B", text(doc, R.id.txt_importbook_filelist_item_childrennum));

		shadowOf(a).clickMenuItem(R.id.item_scan);
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
		// The scan starts on the folder currently shown.
		assertEquals(books.getAbsolutePath(), scan.getStringExtra("path"));

		a.findViewById(R.id.txt_importbook_backup).performClick();
		assertEquals(sd.getAbsolutePath(), text(a.getWindow().getDecorView(), R.id.txt_importbook_path));
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
	}

	@Test
	public void scanFindsTxtAndEpubAndImportsTheCheckedOnes() throws Exception {
		// Imports 甲.txt beforehand, so the scan must list it as already imported, with no
		// checkbox.
		EBookDao dao = new EBookDao(RuntimeEnvironment.getApplication());
		EBook old = new EBook();
		old.bookpath = new File(books, "甲.txt").getAbsolutePath();
		old.bookname = "甲";
		old.booktype = 0;
		dao.insert(old);

		Intent intent = new Intent().putExtra("path", books.getAbsolutePath());
		ScanActivity a = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
		// the scan runs on its own thread and ends on the main thread
		for (int i = 0; i < 50 && a.dialog.isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(a.dialog.isShowing());
		// 4 files were seen in total (the .doc included), 2 TXT and 1 EPUB.
		assertEquals(4, a.dialog.fileNum.intValue());
		assertEquals(2, a.dialog.txtNum.intValue());
		assertEquals(1, a.dialog.epubNum.intValue());

		ListView list = (ListView) a.findViewById(R.id.scanbook_file);
		// Only the 3 books are rows; notes.doc is counted but not listed.
		assertEquals(3, list.getAdapter().getCount());
		int open = openFiles();
		// 30 renders cycling over the 3 rows must add fewer than 15 descriptors.
		for (int i = 0; i < 30; i++)
			list.getAdapter().getView(i % 3, null, list);
		assertTrue(openFiles() - open < 15);
		View imported = row(list, "甲.txt", R.id.txt_scanbook_filelist_item_filename);
		assertNull(imported.findViewById(R.id.checkbox_scanbook_filelist_item));

		shadowOf(a).clickMenuItem(R.id.item_allcheck);
		a.findViewById(R.id.btn_scanbook_import).performClick();
		for (int i = 0; i < 50 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("已导入本地图书", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The TXT name is the file name without its extension; the EPUB name, author and cover
		// come from the file's own metadata.
		EBook txt = dao.findBook(new File(books, "sub/乙.txt").getAbsolutePath());
		assertEquals("乙", txt.bookname);
		assertEquals(0, txt.booktype.intValue());
		EBook epub = dao.findBook(new File(books, "丙.epub").getAbsolutePath());
		assertEquals("丙书", epub.bookname);
		assertEquals("作者", epub.bookauthor);
		assertEquals(1, epub.booktype.intValue());
		assertNotNull(epub.bookcover);
		// 3 records in all: the earlier 甲 plus the two new books, so the checked-all import added
		// no duplicate.
		assertEquals(3, dao.findBookList().size());
		MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(3, ((ListView) shelf.findViewById(R.id.home_booklist)).getAdapter().getCount());
	}
}
