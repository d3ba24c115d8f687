/*
 * Holds a page's begin and end indexes by chapter, paragraph and line; each field starts at zero.
 */
package cn.telvonex.txtread.core;

public class Position {

	public int chapter_index_begin;
	public int paragraph_index_begin;
	public int line_index_begin; 
	
	public int chapter_index_end;
	public int paragraph_index_end;
	public int line_index_end;
}
