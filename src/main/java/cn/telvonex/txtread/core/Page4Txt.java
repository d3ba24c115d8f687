/*
 * Pages a plain-text book. The constructor reads and decodes the file into the static text, which
 * lasts across instances, then builds the page at the saved position with currentPage. pageDown
 * fills m_lines forward from pos.chapter_index_end and pageUp backward from
 * pos.chapter_index_begin, each moving that bound as it goes. Lines are cut with paint.breakText
 * to the screen width less both side margins. scanChapter records the start offsets of heading
 * lines, which getCurrentChapterIndex compares with the page start.
 */
package cn.telvonex.txtread.core;

import android.app.ProgressDialog;

import cn.telvonex.txtread.HRApplication;
import cn.telvonex.txtread.db.Chapter;
import cn.telvonex.txtread.db.EBook;
import cn.telvonex.txtread.db.PaintConfigDao;
import cn.telvonex.txtread.util.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TXT book's page. pos.chapter_index_begin and pos.chapter_index_end are the page's start and
 * end as character offsets into the decoded text. Each paragraph is broken into lines from its
 * own beginning, so paging forward and back gives the same pages.
 */
public class Page4Txt extends Page {

	// 章节标题行：第…章/节/回/卷
	static final Pattern HEADING = Pattern.compile(
		"^[ \t\u3000]*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷].*)$", Pattern.MULTILINE);

	// 最近解码的书（charset + path），每次翻页都会新建 Page4Txt，不必重新解码
	static String textKey;
	static String text = "";

	public Page4Txt(EBook ebook) {
		file = new File(ebook.bookpath);
		width = Util.getScreenWidth(HRApplication.getInstance().getContext());
		height = Util.getScreenHeight(HRApplication.getInstance()
			.getContext());
		loadPos(ebook.posi);
		this.paintConfig = PaintConfigDao.loadConfig(HRApplication
			.getInstance().getContext());
		loadText();

		configPaint();
		autoFixScreen();

		currentPage();
	}

	// 读入并解码全文；编码每本书只判断一次，记在 EBook.charSetMap
	private void loadText() {
		String path = file.getAbsolutePath();
		String charset = EBook.charSetMap.get(path);
		// Reuse needs both a known charset and a matching key, so a book not yet in charSetMap is
		// always read.
		if (charset != null && (charset + path).equals(textKey))
			return;
		// Cleared first so that a failed read leaves empty text and no key pointing at it.
		textKey = null;
		text = "";
		try {
			byte[] b = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(b);
			} finally {
				in.close();
			}
			if (charset == null) {
				try {
					// A fresh decoder reports malformed input, so bytes that are not valid UTF-8
					// throw and the book is taken as GBK.
					Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(b));
					charset = "UTF-8";
				} catch (CharacterCodingException e) {
					charset = "GBK";
				}
				EBook.charSetMap.put(path, charset);
			}
			String s = new String(b, charset).replace("\r\n", "\n");
			// BOM 不是正文
			text = s.startsWith("\uFEFF") ? s.substring(1) : s;
			textKey = charset + path;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayList<Chapter> scanChapter(ProgressDialog pd) {
		ArrayList<Chapter> chList = new ArrayList<Chapter>();
		Matcher m = HEADING.matcher(text);
		while (m.find()) {
			Chapter c = new Chapter();
			c.bookpath = file.getAbsolutePath();
			c.title = m.group(1).trim();
			// posi is where the matched line starts, leading blanks included, so for an indented
			// heading it points at the indent, not at 第.
			c.posi = m.start();
			chList.add(c);
			// 100L keeps the product in long so that a long text cannot overflow int; the loop
			// only runs after a match, so the length is not zero.
			pd.setProgress((int) (100L * m.start() / text.length()));
		}
		pd.setProgress(100);
		return chList;
	}

	@Override
	public void prePage() {
		pos.chapter_index_end = pos.chapter_index_begin;
		m_lines = pageUp();
	}

	@Override
	public boolean hasPre() {
		return pos.chapter_index_begin > 0;
	}

	@Override
	public void currentPage() {
		pos.chapter_index_end = pos.chapter_index_begin;
		m_lines = pageDown();
	}

	@Override
	public boolean hasNext() {
		return pos.chapter_index_end < text.length();
	}

	@Override
	public void nextPage() {
		pos.chapter_index_begin = pos.chapter_index_end;
		m_lines = pageDown();
	}

	// 从终点往后取一页的行
	private Vector<String> pageDown() {
		Vector<String> lines = new Vector<String>();
		int s = pos.chapter_index_end;
		while (lines.size() < mLineCount && s < text.length()) {
			int pe = paragraphEnd(s);
			int e = lineEnd(s, pe);
			lines.add(text.substring(s, e));
			// Mid-paragraph the next line starts at e; at the paragraph end it skips the '\n'.
			// With 7-character lines on "abcdefghij\nk" the lines are "abcdefg", "hij" and "k",
			// and s ends at 13, one past the length, which the next step clamps to 12.
			s = e < pe ? e : pe + 1;
		}
		pos.chapter_index_end = Math.min(s, text.length());
		return lines;
	}

	// 从起点往前取一页：前面的段从段首分行，取起点前的最后 mLineCount 行
	private Vector<String> pageUp() {
		Vector<String> lines = new Vector<String>();
		int b = pos.chapter_index_begin;
		while (lines.size() < mLineCount && b > 0) {
			// 起点在段首时取上一段，否则取起点所在段的前半
			int pe = text.charAt(b - 1) == '\n' ? b - 1 : b;
			int ps = text.lastIndexOf('\n', pe - 1) + 1;
			// Lines are broken against the paragraph's full end, as pageDown breaks them, so each
			// line here ends where it ends going forward.
			int end = paragraphEnd(ps);
			ArrayList<Integer> starts = new ArrayList<Integer>();
			int s = ps;
			// do-while gives an empty paragraph one start, so it yields one empty line, as
			// pageDown does.
			do {
				starts.add(s);
				s = lineEnd(s, end);
			} while (s < pe);
			// Walks the starts backward, each line ending where the later one began: from begin 11
			// in the example above, "hij" and then "abcdefg", leaving b at 0.
			for (int i = starts.size() - 1; i >= 0 && lines.size() < mLineCount; i--) {
				lines.add(0, text.substring(starts.get(i), pe));
				pe = b = starts.get(i);
			}
		}
		pos.chapter_index_begin = b;
		return lines;
	}

	private int paragraphEnd(int s) {
		int i = text.indexOf('\n', s);
		return i < 0 ? text.length() : i;
	}

	// 从 s 起的一行到哪里为止；一行不过千字，只量这么多
	private int lineEnd(int s, int pe) {
		if (s == pe)
			return pe;
		return s + this.paint.breakText(text.substring(s, Math.min(pe, s + 1000)), true,
			width - paintConfig.marginLeftAndRight * 2, null);
	}

	@Override
	public int getCurrentChapterIndex(ArrayList<Chapter> chList) {
		int index = 0;
		for (int i = 0; i < chList.size(); i++) {
			// Relies on chList being ascending by posi, as scanChapter makes it. The last chapter
			// starting at or before the page start wins, and the result is 0 when none does.
			if (chList.get(i).posi <= pos.chapter_index_begin)
				index = i;
		}
		return index;
	}
}
