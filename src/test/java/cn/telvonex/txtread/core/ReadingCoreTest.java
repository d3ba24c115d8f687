/*
 * Robolectric tests of the reading core on books written to a temporary folder. TXT paging is
 * checked in both charsets: every character is read once in 7-character lines, and the same pages
 * come back in reverse. Chapter scanning is checked for titles, offsets, the chapter a position
 * falls in and a Bundle round trip. Two EPUB tests page to the end and back, and the last test
 * saves and loads a PaintConfig.
 */
package cn.telvonex.txtread.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;

import cn.telvonex.txtread.HRApplication;
import cn.telvonex.txtread.TestBooks;
import cn.telvonex.txtread.db.Chapter;
import cn.telvonex.txtread.db.EBook;
import cn.telvonex.txtread.db.EBookDao;
import cn.telvonex.txtread.db.PaintConfigDao;
import cn.telvonex.txtread.ui.reading.ReadView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadingCoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Context ctx = HRApplication.getInstance().getContext();

	/**
	 * The headings sit at line starts, one after a blank line and indented with full-width spaces,
	 * using digits, 回 and 卷. The mid-line 第一章 and the closing 完 must not match.
	 */
	static final String BOOK = "序言在前。\n第一章 开始\n他读了第一章。\n\n　　第2节 中间\n"
		+ "第十回 结束\n第三卷 尾声\n完";

	/** The host's Paint measures nothing; this one breaks lines at 7 characters. */
	static final Paint SEVEN = new Paint() {
		@Override
		public int breakText(String s, boolean forwards, float maxWidth, float[] measured) {
			// Width is ignored, so a line takes 7 characters or whatever is left and the expected
			// breaks follow from the text alone.
			return Math.min(s.length(), 7);
		}
	};

	static EBook book(File f, int type) {
		EBook b = new EBook();
		b.bookpath = f.getAbsolutePath();
		b.booktype = type;
		return b;
	}

	/** Turns a new page, made for each turn as ReadView makes it, with lines of 7 characters. */
	static Page turn(Page p, int dir) throws Exception {
		// The paint is set before currentPage, which rebuilds the page from its start with these
		// 7-character lines.
		p.paint = SEVEN;
		p.currentPage();
		if (dir > 0)
			p.nextPage();
		if (dir < 0)
			p.prePage();
		return p;
	}

	@Test
	public void txtPagesForwardAndBackAreTheSame() throws Exception {
		StringBuilder sb = new StringBuilder();
		// This builds 40 paragraphs of varied length, with an empty paragraph before i = 4, 13, 22
		// and 31. For example, i = 0 is 第0段 plus a 24-character tail, 27 characters in all, read
		// as lines of 7, 7, 7 and 6.
		for (int i = 0; i < 40; i++)
			sb.append(i % 9 == 4 ? "\n第" : "第").append(i).append("段").append("天地玄黄宇宙洪荒".substring(0, i % 8))
				.append(i % 5 == 0 ? "日月盈昃辰宿列张寒来暑往秋收冬藏闰余成岁律吕调阳" : "").append('\n');
		String text = sb.toString();
		for (String cs : new String[] { "UTF-8", "GBK" }) {
			// Only the UTF-8 file starts with a BOM, which the reader must strip for the text to
			// match.
			File f = TestBooks.txt(tmp.getRoot(), cs + ".txt", (cs.equals("UTF-8") ? "\uFEFF" : "") + text, cs);
			EBook b = book(f, 0);
			List<List<String>> pages = new ArrayList<List<String>>();
			Page p = turn(new Page4Txt(b), 0);
			pages.add(p.m_lines);
			while (p.hasNext()) {
				p = turn(new Page4Txt(b), 1);
				pages.add(p.m_lines);
			}
			// The GBK file is expected to fail strict UTF-8 decoding and be recorded as GBK.
			assertEquals(cs, EBook.charSetMap.get(f.getAbsolutePath()));
			assertTrue(pages.size() > 4);
			StringBuilder read = new StringBuilder();
			for (List<String> page : pages) {
				assertTrue(page.size() <= 8);
				for (String line : page)
					read.append(line).append('|');
			}
			// Every '\n' becomes '|', and a '|' is added after each 7 characters not already
			// followed by one, exactly where SEVEN breaks. The 27-character paragraph gives
			// 7|7|7|6| and an empty paragraph gives a lone |.
			assertEquals(text.replace("\n", "|").replaceAll("([^|]{7})(?!\\|)", "$1|"), read.toString());

			List<List<String>> back = new ArrayList<List<String>>();
			back.add(p.m_lines);
			while (p.hasPre()) {
				p = turn(new Page4Txt(b), -1);
				back.add(p.m_lines);
			}
			Collections.reverse(back);
			// Paging back from the last page must reach the same page bounds, line for line.
			assertEquals(pages, back);
		}
	}

	@Test
	public void chaptersAreScannedAndSurviveABundle() throws Exception {
		Page p = new Page4Txt(book(TestBooks.txt(tmp.getRoot(), "c.txt", BOOK, "UTF-8"), 0));
		ProgressDialog pd = new ProgressDialog(ctx);
		ArrayList<Chapter> list = p.scanChapter(pd);
		assertEquals(100, pd.getProgress());
		String[] titles = { "第一章 开始", "第2节 中间", "第十回 结束", "第三卷 尾声" };
		// These are the offsets of the heading lines' starts; 22 is the first full-width space of
		// the indented line, two before its 第.
		int[] posi = { 6, 22, 31, 38 };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], list.get(i).title);
			assertEquals(posi[i], list.get(i).posi);
		}
		assertEquals(4, list.size());

		// Each pair is a page start and its expected chapter: 0 falls before any heading, 21 is
		// the blank line just before 第2节, and 45 is the closing 完.
		int[][] at = { { 0, 0 }, { 6, 0 }, { 21, 0 }, { 22, 1 }, { 45, 3 } };
		for (int[] a : at) {
			p.pos.chapter_index_begin = a[0];
			assertEquals(a[1], p.getCurrentChapterIndex(list));
		}

		Bundle bd = new Bundle();
		bd.putParcelableArrayList("list", list);
		Parcel parcel = Parcel.obtain();
		bd.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle got = Bundle.CREATOR.createFromParcel(parcel);
		// Bundle needs Chapter's class loader to find its CREATOR while unparceling.
		got.setClassLoader(Chapter.class.getClassLoader());
		ArrayList<Chapter> back = got.getParcelableArrayList("list");
		assertEquals(4, back.size());
		assertEquals(list.get(1).bookpath, back.get(1).bookpath);
		assertEquals(list.get(1).title, back.get(1).title);
		assertEquals(list.get(1).posi, back.get(1).posi);
	}

	@Test
	public void epubOpensOnItsFirstChapterAndPagesToItsEnd() throws Exception {
		String[][] paras = { { "一甲", "一乙", "一丙", "一丁", "完" },
			{ "二甲", "二乙", "二<b>丙</b>丙", "二丁", "二戊", "二己", "二庚" }, { "三甲", "三乙", "三丙", "三丁", "三戊", "终" }, {} };
		// a paragraph with an inline tag, and a last chapter with no paragraphs
		File f = TestBooks.epub(tmp.getRoot(), "b.epub", "书", "人", new String[] { "一", "二", "三", "四" }, paras);
		// The book is stored and read back so that ReadView gets the record as saved.
		EBookDao dao = new EBookDao(ctx);
		dao.insert(book(f, 1));
		ReadView view = new ReadView(ctx, dao.findBook(f.getAbsolutePath()));
		assertEquals("一甲", view.page.m_lines.get(0));

		List<String> read = new ArrayList<String>(view.page.m_lines);
		// Turns stop at the first toast, the turn that raises it adds no lines, and the count of
		// 10 bounds the loop.
		for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
			ReadView next = new ReadView(view);
			next.nextPage();
			if (ShadowToast.getTextOfLatestToast() == null)
				read.addAll(next.page.m_lines);
			view = next;
		}
		assertEquals("到达末尾页", ShadowToast.getTextOfLatestToast());
		List<String> all = new ArrayList<String>();
		for (String[] c : paras)
			all.addAll(Arrays.asList(c));
		// Index 7 is 二<b>丙</b>丙: the tag goes and its text stays.
		all.set(7, "二丙丙");
		// The empty fourth chapter still reads as one empty line.
		all.add("");
		assertEquals(all, read);
		assertFalse(view.page.hasNext());

		List<String> back = new ArrayList<String>();
		// Each page is collected before turning back, so the first page, whose turn raises the
		// toast, is included.
		for (int i = 0; i < 10 && !"到达第一页".equals(ShadowToast.getTextOfLatestToast()); i++) {
			back.addAll(0, view.page.m_lines);
			ReadView pre = new ReadView(view);
			pre.prePage();
			view = pre;
		}
		assertEquals(all, back);
	}

	/** Paragraphs longer than a line: both ways read every character once. */
	@Test
	public void epubLongParagraphsPageBothWays() throws Exception {
		String[][] paras = { { "一二三四五六七八九十一二三四五六七八九十一二三四五六", "甲", "" },
			{ "子丑寅卯辰巳午未申酉戌亥子丑寅卯辰巳午未申酉戌亥子丑寅卯辰巳午未申酉戌亥子丑寅卯辰巳午未申酉戌亥子丑寅卯辰巳午未申", "乙丙丁" } };
		File f = TestBooks.epub(tmp.getRoot(), "l.epub", "书", "人", new String[] { "一", "二" }, paras);
		EBook b = book(f, 1);
		StringBuilder text = new StringBuilder();
		for (String[] c : paras)
			for (String para : c)
				text.append(para);
		StringBuilder forward = new StringBuilder();
		Page p = null;
		for (int i = 0; i < 20 && (p == null || p.hasNext()); i++) {
			// The first page is built without a paraList, and each later one is given the previous
			// page's.
			p = turn(new Page4Epub(b, p == null ? null : ((Page4Epub) p).paraList), i == 0 ? 0 : 1);
			forward.append(String.join("", p.m_lines));
		}
		assertEquals(text.toString(), forward.toString());
		StringBuilder backward = new StringBuilder(String.join("", p.m_lines));
		for (int i = 0; i < 20 && p.hasPre(); i++) {
			p = turn(new Page4Epub(b, ((Page4Epub) p).paraList), -1);
			backward.insert(0, String.join("", p.m_lines));
		}
		assertEquals(text.toString(), backward.toString());
	}

	@Test
	public void paintConfigSurvivesSaveAndLoad() {
		PaintConfig c = new PaintConfig();
		c.textSize = 20;
		c.bgDrawable = 7;
		c.nightMode = true;
		c.light = 0.5F;
		PaintConfigDao.saveConfig(ctx, c);
		PaintConfig got = PaintConfigDao.loadConfig(ctx);
		assertEquals(20, got.textSize);
		assertEquals(7, got.bgDrawable);
		assertTrue(got.nightMode);
		// With a delta of 0, the value 0.5 is exact as a float and must load unchanged.
		assertEquals(0.5F, got.light, 0);
	}
}
