package cn.telvonex.txtread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

/**
 * Makes the books the tests read: a TXT file in a charset and a small EPUB.
 */
public class TestBooks {

	/** a 1x1 PNG */
	static final byte[] PNG = Base64.getDecoder().decode(
		"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	/** Writes text to dir/name in the given charset ("UTF-8", "GBK") and returns the file. */
	public static File txt(File dir, String name, String text, String charset) throws IOException {
		File f = new File(dir, name);
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(text.getBytes(charset));
		} finally {
			out.close();
		}
		return f;
	}

	/**
	 * Writes dir/name as an EPUB with this title, author (first name only), a PNG cover and one
	 * XHTML 1.1 chapter per title, listed in the table of contents, with paragraphs[i] as <p>.
	 */
	public static File epub(File dir, String name, String title, String author,
			String[] chapterTitles, String[][] paragraphs) throws IOException {
		Book book = new Book();
		book.getMetadata().addTitle(title);
		book.getMetadata().addAuthor(new Author(author, ""));
		book.setCoverImage(new Resource(PNG, "cover.png"));
		for (int i = 0; i < chapterTitles.length; i++) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + chapterTitles[i]
				+ "</title></head><body>\n");
			for (String p : paragraphs[i]) {
				sb.append("<p>").append(p).append("</p>\n");
			}
			sb.append("</body></html>\n");
			book.addSection(chapterTitles[i], new Resource(sb.toString().getBytes("UTF-8"), "chapter" + i + ".xhtml"));
		}
		File f = new File(dir, name);
		OutputStream out = new FileOutputStream(f);
		try {
			new EpubWriter().write(book, out);
		} finally {
			out.close();
		}
		return f;
	}
}
