/*
 * Keeps each book's chapter table of contents in the chapter table of the "reading" database,
 * linked to the book only by bookpath. getChapterList reads the rows back through getChapterInfo,
 * and saveChapterList replaces all rows for one book.
 */
package cn.telvonex.txtread.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ChapterDao {
	DBUtil util;
	public ChapterDao(Context ctx) {
		util = new DBUtil(ctx, "reading");
	}
	
	/**
	 * 获取章节列表
	 * @param book
	 */
	public List<Chapter> getChapterList(EBook book){
		// On an empty cursor isAfterLast is already true after moveToFirst, so a book with no
		// chapter rows yields an empty list.
		List<Chapter> list = new ArrayList<Chapter>();
		String sql = "select * from chapter where bookpath=?";
		SQLiteDatabase db = util.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, new String[]{book.bookpath});
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			list.add(getChapterInfo(cur));
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	
	public void deleteChapterList(EBook book){
		SQLiteDatabase db = util.getWritableDatabase();
		String delete = "delete from chapter where bookpath=?";
		db.execSQL(delete,new Object[]{book.bookpath});
	}
	
	/**
	 * 保存章节列表
	 * @param list
	 */
	public void saveChapterList(List<Chapter> list){
		if(list == null || list.size() == 0){
			return;
		}
		SQLiteDatabase db = util.getWritableDatabase();
		//保存之前，首先删除相同书籍的旧章节信息
		String delete = "delete from chapter where bookpath=?";
		// The delete uses the first chapter's bookpath, so the list must hold the chapters of a
		// single book; chapter rows have no key, and without this delete a second save would
		// duplicate them.
		db.execSQL(delete,new Object[]{list.get(0).bookpath});
		//插入新章节信息
		String sql = "insert into chapter(bookpath,title,posi) values(?,?,?)";
		// The inserts share one transaction so they commit together; setTransactionSuccessful must
		// come before endTransaction or they roll back.
		db.beginTransaction();
		for(int i=0;i<list.size();i++){
			Chapter c = list.get(i);
			db.execSQL(sql, new Object[]{c.bookpath,c.title,c.posi});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	private Chapter getChapterInfo(Cursor cur){
		Chapter c = new Chapter();
		c.title = cur.getString(cur.getColumnIndex("title"));
		c.bookpath = cur.getString(cur.getColumnIndex("bookpath"));
		c.posi = cur.getInt(cur.getColumnIndex("posi"));
		return c;
	}
}
