/*
 * Custom view that draws one page of a book with a status line of clock and battery over it. A
 * Page implementation chosen by book type does the layout and paging. ReadView forwards paging
 * calls to it, copies the new position into the book and saves it through EBookDao. Both
 * constructors also place the shared battery indicator in ReadActivity relative to the page width.
 */
package cn.telvonex.txtread.ui.reading;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import cn.telvonex.txtread.core.Page;
import cn.telvonex.txtread.core.Page4Epub;
import cn.telvonex.txtread.core.Page4Txt;
import cn.telvonex.txtread.core.PaintConfig;
import cn.telvonex.txtread.db.Chapter;
import cn.telvonex.txtread.db.EBook;
import cn.telvonex.txtread.db.EBookDao;
import cn.telvonex.txtread.db.PaintConfigDao;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReadView extends View {
	
	public Page page;
	public EBook book;
	public EBookDao dao;
	public Context context;
	PaintConfig config;
	public ReadView(Context ctx,EBook book){
		super(ctx);
		this.context=ctx;
		dao=new EBookDao(ctx);
		this.book=book;
		// booktype 0 is a plain text book, anything else is epub
		if(book.booktype.intValue()==0){
			page=new Page4Txt(book);
		}else{
			page=new Page4Epub(book,null);
		}
		
		config=PaintConfigDao.loadConfig(ctx);
		
		page.loadPaintConfig(config);
		

		// The battery sits two battery widths in from the page's right edge and one battery height
		// down.
		ReadActivity.battery.battery_left=page.width-ReadActivity.battery.battery_width*2;
		ReadActivity.battery.battery_top=ReadActivity.battery.battery_height;
	}
	public ReadView(ReadView view){
		super(view.context);
		this.context=view.context;
		dao=new EBookDao(view.context);
		this.book=view.book;
		if(book.booktype.intValue()==0){
			page=new Page4Txt(view.book);
		}else{
			// The new epub page receives the previous page's paraList instead of null, and the
			// config object is shared rather than loaded again.
			page=new Page4Epub(view.book,((Page4Epub)view.page).paraList);
		}
		
		
		this.config=view.config;

		

		ReadActivity.battery.battery_left=page.width-ReadActivity.battery.battery_width*2;
		ReadActivity.battery.battery_top=ReadActivity.battery.battery_height;
	}
	
	
	private SimpleDateFormat format=new SimpleDateFormat("HH:mm");
	
	public void drawStatus(Canvas cas){
		// The status line uses a fixed size of 30 on the shared page paint, so the configured text
		// size is put back afterwards for the next page draw.
		page.paint.setTextSize(30.0f);
		cas.drawText(format.format(new Date()),page.paintConfig.marginLeftAndRight,35.0f,page.paint);
		
		ReadActivity.battery.draw(cas,page.paint);
		
		page.paint.setTextSize(page.paintConfig.textSize);
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		page.draw(canvas);	
		drawStatus(canvas);
	}
	
	
	public void prePage(){
		if(page.hasPre()){
			try {
				page.prePage();
				// Only a successful move is saved; on IOException the book position is left
				// unchanged.
				book.posi=page.pos;
				dao.markBookIndex(book);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(context, "到达第一页", 1000).show();
		}
	}
	public void nextPage(){
		if(page.hasNext()){
			try {
				page.nextPage();
				book.posi=page.pos;
				dao.markBookIndex(book);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(context, "到达末尾页", 1000).show();
		}
	}
	public void currentPage(){
		try {
			// Does not update book.posi or save anything.
			page.currentPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<Chapter> scanChapter(ProgressDialog dialog){
		return page.scanChapter(dialog);
	}
	public int getCurrentChapterIndex(ArrayList<Chapter>cList){
		return page.getCurrentChapterIndex(cList);
	}
}
