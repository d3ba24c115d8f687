package page;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The paging demo over chapters of its own: lines of 9 characters, pages of 5 lines. */
public class PagingDemoTest {

	static int next = 0;

	/** n characters, each one different */
	static String para(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append((char) ('一' + next++));
		return sb.toString();
	}

	@Test
	public void pagesForwardToTheLastCharacterAndBackToTheSamePages() {
		page.Test t = new page.Test();
		// a page that leaves one character of a chapter, and a page that ends with a chapter
		t.tocList = Arrays.asList(Arrays.asList(para(46)), Arrays.asList(para(20), para(3), para(45)),
				Arrays.asList(para(12)));
		StringBuilder all = new StringBuilder();
		for (List<String> chapter : t.tocList)
			all.append(String.join("", chapter));

		List<List<String>> pages = new ArrayList<List<String>>();
		do {
			t.nextPage();
			pages.add(new ArrayList<String>(t.lines));
		} while (t.hasNext());
		StringBuilder read = new StringBuilder();
		for (List<String> page : pages)
			read.append(String.join("", page));
		assertEquals(all.toString(), read.toString());

		List<List<String>> back = new ArrayList<List<String>>();
		back.add(pages.get(pages.size() - 1));
		while (back.size() < pages.size()) {
			t.prePage();
			back.add(new ArrayList<String>(t.lines));
		}
		Collections.reverse(back);
		assertEquals(pages, back);
	}
}
