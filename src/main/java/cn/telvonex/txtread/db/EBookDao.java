/*
 * Reads and writes the book table of the "reading" database. insert adds a shelf entry,
 * markBookIndex saves the reading position, markBookReadTime stamps the open time, and
 * findBookList returns the shelf with the most recently read book first. getBookInfo maps one
 * cursor row to an EBook, including the six Position indexes.
 */
package cn.telvonex.txtread.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EBookDao {
	DBUtil util;

	public EBookDao(Context ctx) {
		util = new DBUtil(ctx, "reading");
	}

	public void insert(EBook book) {
		// lastreadtime is not inserted, so a new book's time stays null until markBookReadTime
		// runs; in a descending sort SQLite places nulls last.
		String sql = "insert into book(bookpath,bookname,booktype,booksize,bookauthor,"
				+ "chapter_index_begin,chapter_index_end,paragraph_index_begin,paragraph_index_end,line_index_begin,line_index_end,"
				+ "bookcover) values(?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteDatabase db = util.getWritableDatabase();
		// Argument order must match the placeholder list: five book fields, then six position
		// indexes, then the cover.
		db.execSQL(sql, new Object[] { book.bookpath, book.bookname,
				book.booktype, book.booksize, book.bookauthor,
				book.posi.chapter_index_begin,book.posi.chapter_index_end,
				book.posi.paragraph_index_begin,book.posi.paragraph_index_end,
				book.posi.line_index_begin,book.posi.line_index_end,
				book.bookcover });
	}

	/**
	 * 删除此书籍
	 * 
	 * @param book
	 */
	public void delete(EBook book) {
		// A null book or an empty path is ignored. Chapter rows for the path are not touched here;
		// MainActivity clears them with ChapterDao.deleteChapterList before calling this.
		if (book == null || book.bookpath.equals("")) {
			return;
		}
		String sql = "delete from book where bookpath=?";
		SQLiteDatabase db = util.getWritableDatabase();
		db.execSQL(sql, new Object[] { book.bookpath });
	}

	public void deleteAll() {
		// Removes every book row but leaves the chapter table as it is.
		String sql = "delete from book";
		SQLiteDatabase db = util.getWritableDatabase();
		db.execSQL(sql, new Object[] {});
	}

	public EBook findBook(String bookpath) {
		String sql = "select * from book where bookpath=?";
		SQLiteDatabase db = util.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, new String[] { bookpath });
		EBook book = null;
		// Returns null when no row has this path.
		if (cur.moveToFirst()) {
			book = this.getBookInfo(cur);
		}
		cur.close();
		return book;
	}

	public List<EBook> findBookList() {
		// Sorted descending on lastreadtime, so a book stamped by markBookReadTime moves to the
		// top of the list.
		String sql = "select * from book order by lastreadtime desc";
		SQLiteDatabase db = util.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, new String[] {});
		List<EBook> list = new ArrayList<EBook>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			list.add(this.getBookInfo(cur));
			cur.moveToNext();
		}
		cur.close();
		return list;
	}

	private EBook getBookInfo(Cursor cur) {
		EBook book = new EBook();
		book.bookname = cur.getString(cur.getColumnIndex("bookname"));
		book.bookpath = cur.getString(cur.getColumnIndex("bookpath"));
		book.booktype = cur.getInt(cur.getColumnIndex("booktype"));
		book.booksize = cur.getString(cur.getColumnIndex("booksize"));
		book.bookauthor = cur.getString(cur.getColumnIndex("bookauthor"));
		book.posi.chapter_index_begin = cur.getInt(cur.getColumnIndex("chapter_index_begin"));
		book.posi.chapter_index_end = cur.getInt(cur.getColumnIndex("chapter_index_end"));
		book.posi.paragraph_index_begin = cur.getInt(cur.getColumnIndex("paragraph_index_begin"));
		book.posi.paragraph_index_end = cur.getInt(cur.getColumnIndex("paragraph_index_end"));
		book.posi.line_index_begin = cur.getInt(cur.getColumnIndex("line_index_begin"));
		book.posi.line_index_end = cur.getInt(cur.getColumnIndex("line_index_end"));
		book.bookcover = cur.getBlob(cur.getColumnIndex("bookcover"));
		book.lastreadtime = cur.getLong(cur.getColumnIndex("lastreadtime"));
		return book;
	}

	public void markBookIndex(EBook book) {
		// Updates the six position columns of the row with this path; if there is no such row,
		// nothing changes.
		String sql = "update book set chapter_index_begin=?,chapter_index_end=?,paragraph_index_begin=?,"
				+ "paragraph_index_end=?,line_index_begin=?,line_index_end=? where bookpath=?";
		SQLiteDatabase db = util.getWritableDatabase();
		db.execSQL(sql, new Object[] { book.posi.chapter_index_begin,book.posi.chapter_index_end,
				book.posi.paragraph_index_begin,book.posi.paragraph_index_end,
				book.posi.line_index_begin, book.posi.line_index_end, book.bookpath });
	}

	public void markBookReadTime(EBook book) {
		String sql = "update book set lastreadtime = ? where bookpath = ?";
		SQLiteDatabase db = util.getWritableDatabase();
		// Stores the current time in milliseconds since the epoch.
		db.execSQL(sql, new Object[] { (new Date()).getTime(), book.bookpath });
	}
}
