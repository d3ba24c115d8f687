/*
 * Plain record for one row of the book table; posi is created with each instance so the DAOs can
 * set its index fields directly.
 */
package cn.telvonex.txtread.db;

import cn.telvonex.txtread.core.Position;

import java.util.HashMap;
import java.util.Map;

public class EBook {
	public String bookpath;
	public String bookname;
	public Integer booktype;
	public String booksize;
	public String bookauthor;
	public byte[] bookcover;
	public Position posi = new Position();
	public Long lastreadtime;
	/**
	 * Static, so one map is shared by every EBook.
	 */
	public static Map<String,String> charSetMap = new HashMap<String,String>();
}
