/*
 * SQLiteOpenHelper for the "reading" database that both DAOs open; it defines the book and chapter
 * tables and builds them when the database file is first created.
 */
package cn.telvonex.txtread.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBUtil extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public DBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}

	public DBUtil(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public DBUtil(Context context,String name) {
		// Callers pass only a name, which fixes the schema version at 1 and leaves the cursor
		// factory null, the default.
		this(context, name, VERSION);
	}

	/**
	 * The book table keys on bookpath, so inserting a second book with the same path makes execSQL
	 * throw; chapter rows have no key and link to a book only by bookpath.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("debug", "创建数据库!");
		StringBuffer sql = new StringBuffer();
		sql.append(" create table book(")
		.append(" bookpath varchar(200) primary key,")
		.append(" bookname varchar(200),")
		.append(" booktype number(1),")
		.append(" booksize varchar(200),")
		.append(" bookauthor varchar(200),")
		.append(" chapter_index_begin number(20),")
		.append(" chapter_index_end number(20),")
		.append(" paragraph_index_begin number(20),")
		.append(" paragraph_index_end number(20),")
		.append(" line_index_begin number(20),")
		.append(" line_index_end number(20),")
		.append(" bookcover blob ,")
		.append(" lastreadtime long )");
		db.execSQL(sql.toString());
		
		StringBuffer sql1 = new StringBuffer();
		sql1.append("create table chapter(")
		.append(" bookpath varchar(200),")
		.append(" title varchar(200),")
		.append(" posi number(100)")
		.append(" )");
		db.execSQL(sql1.toString());
	}

	/**
	 * Only logs, so raising VERSION leaves the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("debug", "更新数据库!");
	}

}
