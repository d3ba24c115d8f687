/*
 * Console demo that splits a fixed five-chapter book into pages of lineSize lines, each at most
 * lineLength characters. nextPage reads forward from position's end fields through nextParagraph
 * and nextChapter. prePage reads backward from the begin fields through preParagraph and
 * preChapter. Each page call first copies one side of position onto the other, so the page just
 * printed lies between begin and end. The line fields hold character offsets into a paragraph, and
 * a page may cross a chapter boundary.
 */
package page;

import cn.telvonex.txtread.core.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Test {
	
	/**
	 * Chapters in order, each a list of paragraphs; paraList must be the entry at the chapter
	 * index being moved.
	 */
	List<List<String>> tocList = new ArrayList<List<String>>();
	List<String> paraList = new ArrayList<String>();
	Position position = new Position();
	
	Vector<String> lines = new Vector<String>(); // 每一行字符暂时存到这里;
	int lineSize = 5; // 每页的行数
	int lineLength = 9;// 每行的字符数
	
	public static void main(String[] args) {
		Test t = new Test();
		
		t.nextPage();
		t.nextPage();
		t.nextPage();
		t.nextPage();
		t.nextPage();
		t.nextPage();
		
		t.prePage();
		t.prePage();
		t.prePage();
		t.prePage();
		t.prePage();
		t.prePage();
	}
	
	Test(){
		List<String> chapter_0 = new ArrayList<String>();
		chapter_0.add("我是第一章的第一段我是第一章的第一段我是第一章的第一段");
		chapter_0.add("我是第一章的第2段我是第一章的第2段我是第一章的第2段");
		chapter_0.add("我是第一章的第3段我是第一章的第3段我是第一章的第3段");
		chapter_0.add("我是第一章的第4段我是第一章的第4段我是第一章的第4段");
		
		List<String> chapter_1 = new ArrayList<String>();
		chapter_1.add("我是第二章的第一段我是第二章的第一段我是第二章的第一段");
		chapter_1.add("我是第二章的第2段我是第二章的第2段我是第二章的第2段");
		chapter_1.add("我是第二章的第3段我是第二章的第3段我是第二章的第3段");
		chapter_1.add("我是第二章的第4段我是第二章的第4段我是第二章的第4段");
		
		List<String> chapter_2 = new ArrayList<String>();
		chapter_2.add("我是第三章的第一段我是第三章的第一段我是第三章的第一段");
		chapter_2.add("我是第三章的第2段我是第三章的第2段我是第三章的第2段");
		chapter_2.add("我是第三章的第3段");
		chapter_2.add("我是第三章的第4段我是第三章的第4段我是第三章的第4段");
		
		List<String> chapter_3 = new ArrayList<String>();
		chapter_3.add("我是第四章的第一段我是第四章的第一段我是第四章的第一段");
		chapter_3.add("我是第四章的第2段我是第四章的第2段我是第四章的第2段");
		chapter_3.add("我是第四章的第3段我是第四章的第3段我是第四章的第3段");
		chapter_3.add("我是第四章的第4段我是第四章的第4段我是第四章的第4段");
		
		List<String> chapter_4 = new ArrayList<String>();
		chapter_4.add("我是第五章的第一段我是第五章的第一段我是第五章的第一段");
		
		tocList.add(chapter_0);
		tocList.add(chapter_1);
		tocList.add(chapter_2);
		tocList.add(chapter_3);
		tocList.add(chapter_4);
		
	}

	boolean hasNext() {
		// Before the last chapter there is always more; in it, only while paragraphs are left.
		return position.chapter_index_end < tocList.size() - 1 || position.paragraph_index_end < tocList.get(position.chapter_index_end).size();
	}
	
	// 获取下一页
	void nextPage(){
		// Resumes where the last page ended, and the begin fields keep this page's start for a
		// later prePage.
		paraList = tocList.get(position.chapter_index_end);
		position.chapter_index_begin = position.chapter_index_end;
		position.paragraph_index_begin = position.paragraph_index_end;
		position.line_index_begin = position.line_index_end;
		lines.clear();
		
		String para = "";
		while (lines.size() < lineSize && hasNext()) {
			para = nextParagraph();
			while(para.length() > 0){
				String st;

				// Cuts lineLength-character lines off the front and stops as soon as the page
				// holds lineSize lines.
				if(para.length() > lineLength ){
					st = para.substring(0, lineLength);
					para = para.substring(lineLength);
					lines.add(st);
				}else{
					st = para;
					para = "";
					lines.add(st);
				}
				
				if(lines.size() == lineSize){
					break;
				}
			}
			
			// When the whole paragraph is used, nextParagraph has already stepped past it, so the
			// next read starts at the following paragraph's first character.
			if( para.length() == 0 ){
				
				position.line_index_end = 0;
			}else{
				// 说明,这一段还有内容,但是不能添加了,因为这一页已经添加不下,下面回退指针,供下一页使用
				
				if(position.paragraph_index_end == 0){
					paraList = tocList.get(--position.chapter_index_end);
					
					position.paragraph_index_end = paraList.size()  - 1;
					position.line_index_end -= para.length();
				}else{
					// nextParagraph already moved past this paragraph and set the offset to its
					// full length, so stepping back and subtracting the unread length leaves the
					// offset where the next page resumes. Example: chapter 0's first 27-character
					// paragraph gives 3 lines, and the second gives 2 with 9 characters left, so
					// the index returns to 1 and the offset becomes 27 - 9 = 18.
					position.paragraph_index_end--;
					position.line_index_end -= para.length();
				}
			}
			
						
			
		}
		
		for (int i = 0; i < lines.size(); i++) {
			System.out.println(lines.get(i));
		}
		
		System.out.println("next----------------" + position.chapter_index_end + " " +position.paragraph_index_end + " " + position.line_index_end);
		
    }
	
	// 获取当前段落, 可能不满一页
	String nextParagraph(){
		// At the end of the last paragraph, or just past the last paragraph, reading moves to the
		// next chapter.
		if(position.paragraph_index_end == paraList.size() - 1 && position.line_index_end == paraList.get(position.paragraph_index_end).length()){
			// 需要换章节
			 nextChapter();
		}else
		if(position.paragraph_index_end == paraList.size() && position.line_index_end == 0){
			// 需要换章节
			 nextChapter();
		}
		
		// Returns the rest of the paragraph from the stored offset, then points past it with the
		// offset at its full length; nextPage resets or rewinds this.
		String line = paraList.get(position.paragraph_index_end).substring(position.line_index_end);
		
		position.paragraph_index_end++;
		position.line_index_end += line.length();
		
		return line;
	}
	
	// 进入下一章
	void nextChapter(){
		// Callers must check hasNext first, because past the last chapter the increment leaves
		// tocList's range and get throws.
		paraList = tocList.get(++position.chapter_index_end);
		position.paragraph_index_end = 0;
		position.line_index_end = 0;
	}
	
	boolean hasPre() {
		// In chapter 0, reading back stops once preParagraph has moved the paragraph index to -1.
		return position.chapter_index_begin > 0 || (position.paragraph_index_begin >=0 && position.line_index_begin >=0);
	}
	
	// 获取前一页
	void prePage(){
		// Mirror of nextPage, in which the begin fields of the page just shown become the end of
		// the page built here.
		paraList = tocList.get(position.chapter_index_begin);
		position.chapter_index_end =  position.chapter_index_begin;
		position.paragraph_index_end =  position.paragraph_index_begin;
		position.line_index_end =  position.line_index_begin;
		
		lines.clear();
		Vector<String> tempArr = new Vector<String>(); 
		while (lines.size() < lineSize && hasPre()) {
			
			tempArr.clear();
			
			String para = preParagraph();
			
			while(para.length() > 0){
				String st;
				
				
				if(para.length() > lineLength ){
					// The last line of the paragraph is cut off its end, where the line breaks
					// counted from the paragraph's start fall.
					st = para.substring((para.length() - 1) / lineLength * lineLength);
					// Example with lineLength 9: for a 20-character paragraph, (19 / 9) * 9 = 18,
					// so its last 2 characters form the bottom line, matching nextPage's 9, 9, 2
					// split.
					para = para.substring(0, para.length() - st.length());
					tempArr.add(0, st);
				}else{
					st = para;
					para = "";
					tempArr.add(0,st);
				}
				
				// Stops once this paragraph's lines, together with those already collected below
				// them, fill the page.
				if(lines.size()+tempArr.size() == lineSize){
					break;
				}
			}
			
			if( para.length() == 0 ){
				if(position.paragraph_index_begin >=0)
				position.line_index_begin = paraList.get(position.paragraph_index_begin).length();
				else
			    position.line_index_begin = 0;	
					
			}else{
				// 说明,这一段还有内容,但是不能添加了,因为这一页已经添加不下,下面回退指针,供下一页使用
				
				position.paragraph_index_begin ++;
				// preParagraph had stepped back one paragraph, so the increment returns to this
				// one, and the count of untaken characters is the new page's start offset.
				position.line_index_begin = para.length();
			}
			
			// 把这一段的行插到已有行的前面
			lines.addAll(0, tempArr);
		}
		
		for (int i = 0; i < lines.size(); i++) {
			System.out.println(lines.get(i));
		}
		System.out.println("pre----------------" + position.chapter_index_begin +" "+ position.paragraph_index_begin  + " " + position.line_index_begin);
	}
	
	// 获取当前段落, 可能没有一页
	String preParagraph(){
		if(position.paragraph_index_begin < 0){
			// 需要换章节
			 preChapter();
		}
		// A page that starts just past the chapter's last paragraph goes back from that paragraph's end.
		if(position.paragraph_index_begin == paraList.size()){
			position.paragraph_index_begin--;
			position.line_index_begin = paraList.get(position.paragraph_index_begin).length();
		}
		
		String st = paraList.get(position.paragraph_index_begin);
		String line = st.substring(0, position.line_index_begin);
		
		if(position.paragraph_index_begin > 0){
			//line 光标为当前段落末尾字符串下标。用于前一页增加每一行字符时使用
			position.paragraph_index_begin--;
			position.line_index_begin = paraList.get(position.paragraph_index_begin).length();
		}else{
			// 已到本章第一段之前,下次取段落时换到上一章
			position.paragraph_index_begin--;
		}
		
		
		return line;
	}
	
	// 进入上一章
	void preChapter(){
		// Callers must check hasPre first, because from chapter 0 the decrement gives -1 and get
		// throws.
		paraList = tocList.get(--position.chapter_index_begin);
		position.paragraph_index_begin = paraList.size()-1;
		position.line_index_begin = paraList.get(position.paragraph_index_begin).length();
	}
}
