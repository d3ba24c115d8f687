package cn.telvonex.txtread.util;

import java.io.FileInputStream;
import java.io.InputStream;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

public class EpubUtil {
	/**
	 * Reads the EPUB file at path; null when it can't be read.
	 */
	public static Book getBook(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return new EpubReader().readEpub(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
