/*
 * Pages through an EPUB one screen at a time, parsing the XHTML of only one chapter at a time into
 * paraList with ChapterHandler. The begin fields of pos mark where the shown page starts and the
 * end fields where the next one starts, each as a chapter, a paragraph and a character offset.
 * nextPage and currentPage fill a page forward with pageDown, which pulls text through
 * nextParagraph. prePage fills backward with pageUp and preParagraph. Both wrap paragraphs with
 * paint.breakText and may cross into the neighbouring chapter.
 */
package cn.telvonex.txtread.core;

import android.app.ProgressDialog;

import cn.telvonex.txtread.HRApplication;
import cn.telvonex.txtread.db.Chapter;
import cn.telvonex.txtread.db.EBook;
import cn.telvonex.txtread.db.PaintConfigDao;
import cn.telvonex.txtread.util.EpubUtil;
import cn.telvonex.txtread.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Page4Epub extends Page {

	/**
	 * Paragraphs of the one chapter currently loaded; replaced whenever paging crosses a chapter.
	 */
	public List<String> paraList = new ArrayList<String>();
	/**
	 * TOC entries; their indices are the chapter indices kept in pos and in scanned Chapter
	 * records.
	 */
	List<TOCReference> tocList = new ArrayList<TOCReference>();
	Book epub;


	/**
	 * A non-null paraList is used as already parsed text; either way, currentPage parses
	 * chapter_index_begin again and lays out the page from the saved begin position.
	 */
	public Page4Epub(EBook ebook, List<String> paraList) {

		this.epub = EpubUtil.getBook(ebook.bookpath);

		this.tocList = epub.getTableOfContents().getTocReferences();

		file = new File(ebook.bookpath);
		width = Util.getScreenWidth(HRApplication.getInstance().getContext());
		height = Util.getScreenHeight(HRApplication.getInstance()
			.getContext());
		loadPos(ebook.posi);
		this.paintConfig = PaintConfigDao.loadConfig(HRApplication
			.getInstance().getContext());

		if (paraList != null) {
			this.paraList = paraList;
		} else {

			getChapter(pos.chapter_index_end);
		}

		// The paint and mLineCount must exist before currentPage, since wrapping calls
		// paint.breakText and stops at mLineCount lines.
		configPaint();
		autoFixScreen();

		try {
			currentPage();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes one Chapter per TOC entry with posi set to its TOC index; progress is i * 100 / size,
	 * so four entries report 0, 25, 50 and 75.
	 */
	@Override
	public ArrayList<Chapter> scanChapter(ProgressDialog pd) {
		ArrayList<Chapter> chList = new ArrayList<Chapter>();

		for (int i = 0; i < tocList.size(); i++) {
			Chapter c = new Chapter();
			c.bookpath = file.getAbsolutePath();
			c.title = tocList.get(i).getTitle();
			c.posi = i;
			chList.add(c);

			float fPercent = (float) (1.0 * i / tocList.size());
			int v = (int) (fPercent * 100);
			pd.setProgress(v);
		}
		return chList;
	}

	@Override
	public void prePage() throws IOException {

		// paraList holds only one chapter, so when begin and end lie in different chapters, or
		// nothing is loaded, the begin chapter is parsed again first.
		if (pos.chapter_index_begin != pos.chapter_index_end ||
			paraList == null || paraList.size() == 0) {
			getChapter(pos.chapter_index_begin);
		}

		m_lines.clear();

		// The new page ends where the old one began; pageUp then moves the begin fields backward.
		pos.chapter_index_end = pos.chapter_index_begin;
		pos.paragraph_index_end = pos.paragraph_index_begin;
		pos.line_index_end = pos.line_index_begin;

		m_lines = pageUp();
	}

	@Override
	public boolean hasPre() {
		// False only when the page starts at offset 0 of the first paragraph of chapter 0.
		return pos.chapter_index_begin > 0
			|| pos.paragraph_index_begin > 0 || pos.line_index_begin > 0;
	}

	@Override
	public void currentPage() throws IOException {

		// Parses the chapter again and lays out the page anew from the begin position.
		getChapter(pos.chapter_index_begin);

		m_lines.clear();

		pos.chapter_index_end = pos.chapter_index_begin;
		pos.paragraph_index_end = pos.paragraph_index_begin;
		pos.line_index_end = pos.line_index_begin;

		m_lines = pageDown();
	}

	@Override
	public boolean hasNext() {
		// More text remains if a later chapter exists or the end paragraph index has not passed
		// the last paragraph of the loaded chapter.
		return pos.chapter_index_end < tocList.size() - 1
			|| pos.paragraph_index_end < paraList.size();
	}

	@Override
	public void nextPage() throws IOException {

		// When the page spans two chapters or nothing is loaded, the end chapter is parsed again
		// so paraList matches the new start.
		if (pos.chapter_index_begin != pos.chapter_index_end ||
			paraList == null || paraList.size() == 0) {
			getChapter(pos.chapter_index_end);
		}
		m_lines.clear();

		// The next page starts exactly where the current one ended.
		pos.chapter_index_begin = pos.chapter_index_end;
		pos.paragraph_index_begin = pos.paragraph_index_end;
		pos.line_index_begin = pos.line_index_end;

		m_lines = pageDown();
	}


	/**
	 * 从当前起点往前取一页的行
	 */
	private Vector<String> pageUp() {
		// Each earlier paragraph is wrapped in full before it is fitted, because the lines that
		// fit are its last ones.
		Vector<String> lines = new Vector<String>();

		while (lines.size() < mLineCount && hasPre()) {
			Vector<String> prepareLines = new Vector<String>();
			String strParagraph = preParagraph();

			// An empty paragraph still takes one blank line.
			if (strParagraph.length() == 0)
				prepareLines.add(strParagraph);
			while (strParagraph.length() > 0) {
				// 根据宽度和textpaint模式
				// 这是个让X 原点不断移动的过程

				int nSize = this.paint.breakText(strParagraph, true, width
					- paintConfig.marginLeftAndRight * 2, null);
				prepareLines.add(strParagraph.substring(0, nSize));

				strParagraph = strParagraph.substring(nSize);
			}

			// 放不下时只留后面的行，页首移到留下的第一行的行首
			while (prepareLines.size() + lines.size() > mLineCount) {
				// preParagraph left line_index_begin at 0, so adding the lengths of dropped lines
				// gives the offset of the first kept line: five 20-character lines with three free
				// slots drop two and set it to 40.
				pos.line_index_begin += prepareLines.remove(0).length();
			}
			lines.addAll(0, prepareLines);

		}

		return lines;
	}

	// 从当前终点往后取一页的行
	private Vector<String> pageDown() {
		Vector<String> lines = new Vector<String>();

		while (lines.size() < mLineCount && hasNext()) {
			String strParagraph = nextParagraph();

			if (strParagraph.length() == 0)
				lines.add(strParagraph);
			while (strParagraph.length() > 0) {
				// 根据宽度和textpaint模式
				// 这是个让X 原点不断移动的过程
				int nSize = this.paint.breakText(strParagraph, true, width
					- paintConfig.marginLeftAndRight * 2, null);
				lines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);

				// Stopping mid-paragraph leaves text in strParagraph, which is used below to
				// record where the next page begins.
				if (lines.size() >= mLineCount) {
					break;
				}
			}
			// nextParagraph stepped past the paragraph and set line_index_end to the length it
			// returned, so the end is moved back to that paragraph at the offset of the unused
			// text: 100 characters with 30 left give offset 70.
			if (strParagraph.length() != 0) {
				// At index 0 the end moves to the last paragraph of the previous chapter, which is
				// parsed again.
				if (pos.paragraph_index_end == 0) {
					getChapter(--pos.chapter_index_end);
					pos.paragraph_index_end = paraList.size() - 1;

					pos.line_index_end = pos.line_index_end
						- strParagraph.length();


				} else {
					pos.paragraph_index_end--;
					pos.line_index_end = paraList.get(pos.paragraph_index_end)
						.length() - strParagraph.length();

				}
			} else {
				// The paragraph was used up, so the next page starts at the beginning of the
				// following paragraph.
				pos.line_index_end = 0;

			}
		}
		return lines;
	}


	// 回一段：页首在段首时取上一段，否则取页首所在段的前半；页首移到所取段的段首
	private String preParagraph() {
		// At a paragraph start, steps to the previous paragraph, or from the first one to the last
		// paragraph of the previous chapter, with the offset at its end so the whole paragraph is
		// returned.
		if (pos.line_index_begin == 0) {
			if (pos.paragraph_index_begin <= 0) {
				preChapter();
			} else {
				pos.paragraph_index_begin--;
				pos.line_index_begin = paraList.get(
					pos.paragraph_index_begin).length();
			}
		}
		String s = "";

		// An empty chapter yields an empty string and leaves the offset unchanged.
		if (paraList.size() == 0) {
			s = "";
		} else {
			String st = paraList.get(pos.paragraph_index_begin);
			s = st.substring(0, pos.line_index_begin);
			pos.line_index_begin = 0;
		}

		return s;
	}

	// 取下一段，到章末时进入下一章
	private String nextParagraph() {

		// A negative index is clamped to 0 before use.
		if (pos.paragraph_index_end < 0) {
			pos.paragraph_index_end = 0;
		}

		// Offset 0 at the paragraph count means the chapter is used up.
		if (pos.paragraph_index_end == paraList.size()
			&& pos.line_index_end == 0) {
			nextChapter();
		}
		// 跳过没有段落的章节；最后一章也没有时返回空行
		while (paraList.size() == 0 && pos.chapter_index_end < tocList.size() - 1) {
			nextChapter();
		}
		if (paraList.size() == 0) {
			return "";
		}
		String line = "";

		// From a nonzero offset only the rest of the paragraph is returned; an offset at or past
		// its end returns the whole paragraph.
		if (pos.line_index_end < paraList.get(pos.paragraph_index_end)
			.length()) {
			line = paraList.get(pos.paragraph_index_end).substring(
				pos.line_index_end);
		} else {
			line = paraList.get(pos.paragraph_index_end);
		}
		pos.paragraph_index_end++;
		// line_index_end briefly holds the returned length, which pageDown turns back into an
		// offset when text is left over.
		pos.line_index_end = line.length();
		return line;
	}

	// 解析指定章节的段落
	private void getChapter(int chap_index) {

		// Emptied first, so a parse error leaves the chapter with no paragraphs and the exception
		// is only printed.
		paraList = new ArrayList<String>();
		try {
			TOCReference tocReference = tocList.get(chap_index);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			// init handler
			ChapterHandler ch = new ChapterHandler();
			parser.parse(tocReference.getResource().getInputStream(), ch);
			paraList = ch.getParagraphList();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void preChapter() {

		try {
			System.out.println("cha" + pos.chapter_index_begin);
			System.out.println("cha" + pos.paragraph_index_begin);
			System.out.println("cha" + pos.line_index_begin);
			// chapter_index_begin is decremented before the chapter is parsed.
			TOCReference tocReference = tocList.get(--pos.chapter_index_begin);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			// init handler
			ChapterHandler ch = new ChapterHandler();
			parser.parse(tocReference.getResource().getInputStream(),
				ch);
			paraList = ch.getParagraphList();
			// An empty previous chapter leaves the paragraph and offset fields unchanged.
			if (paraList.size() != 0) {
				pos.paragraph_index_begin = paraList.size() - 1;
				pos.line_index_begin = paraList.get(
					pos.paragraph_index_begin).length();
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void nextChapter() {
		try {
			// The end moves to the start of the next chapter before parsing; a failed parse leaves
			// paraList empty, and nextParagraph then skips that chapter.
			TOCReference tocReference = tocList.get(++pos.chapter_index_end);
			pos.paragraph_index_end = 0;
			pos.line_index_end = 0;
			paraList = new ArrayList<String>();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			// init handler
			ChapterHandler ch = new ChapterHandler();
			parser.parse(tocReference.getResource().getInputStream(),
				ch);
			paraList = ch.getParagraphList();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCurrentChapterIndex(ArrayList<Chapter> chList) {
		// Returns the chapter where the page ends; chList is not consulted.
		return pos.chapter_index_end;
	}

	// 收集<p>标签中的文本，含其中内联标签里的文本
	class ChapterHandler extends DefaultHandler {

		/**
		 * One trimmed string for each closed p element, in document order.
		 */
		private List<String> paragraphList;
		private String tagName;
		private StringBuilder paragraph;

		public ChapterHandler() {
			paragraphList = new ArrayList<String>();
		}

		public List<String> getParagraphList() {
			return paragraphList;

		}

		@Override
		public void startElement(String uri, String localName, String qName,
								 Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// localName is empty when the parser is not namespace-aware, so qName is used instead.
			tagName = localName.length() > 0 ? localName : qName;
			if (tagName.equals("p")) {
				paragraph = new StringBuilder();
			}
		}

		// 不去取外部 DTD
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// An empty reader for every entity lets parsing go on without any DTD content.
			return new InputSource(new StringReader(""));
		}

		@Override
		public void endElement(String uri, String localName, String qName)
			throws SAXException {
			super.endElement(uri, localName, qName);
			String name = localName.length() > 0 ? localName : qName;
			if (paragraph != null && name.equals("p")) {
				// Trimming turns a paragraph of only whitespace into an empty string, which paging
				// shows as a blank line.
				paragraphList.add(paragraph.toString().trim());
				paragraph = null;
			}
			tagName = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
			throws SAXException {
			super.characters(ch, start, length);
			// Text outside p elements is dropped.
			if (paragraph != null) {
				paragraph.append(ch, start, length);
			}
		}
	}

}
