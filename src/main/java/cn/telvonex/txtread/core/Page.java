/*
 * Base for a paged text renderer: subclasses fill m_lines with the wrapped lines of one screen and
 * move the shared Position, and draw paints that list onto a Canvas. configPaint must run before
 * any wrapping or drawing, since both use paint. autoFixScreen must run after width, height and
 * paintConfig are set, because mLineCount caps how many lines a page collects.
 */
package cn.telvonex.txtread.core;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.telvonex.txtread.HRApplication;
import cn.telvonex.txtread.db.Chapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public abstract class Page {

	public Position pos = new Position();
	public PaintConfig paintConfig = new PaintConfig();

	public int width;
	public int height;
	File file;

	public Vector<String> m_lines = new Vector<String>();
	protected int mLineCount;
	public Paint paint, paint_batter;

	//当前电量
	public static int batt;

	public abstract void prePage() throws IOException;

	public abstract boolean hasPre();

	public abstract void currentPage() throws IOException;

	public abstract boolean hasNext();

	public abstract void nextPage() throws IOException;

	public abstract ArrayList<Chapter> scanChapter(ProgressDialog pd);

	public abstract int getCurrentChapterIndex(ArrayList<Chapter> chList);

	public void draw(Canvas c) {
		if (m_lines.size() > 0) {


			if (paintConfig.nightMode) {
				c.drawColor(Color.BLACK);
			} else if (paintConfig.bgDrawable != 0
				) {


				// The resource is decoded again on every draw and stretched to the whole page.
				Bitmap bitmap = BitmapFactory.decodeResource(
					HRApplication.getInstance().getContext().getResources(),
					paintConfig.bgDrawable);
				c.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()), new Rect(0, 0, width, height), paint);
			} else if (paintConfig.bgColor != 0) {
				c.drawColor(paintConfig.bgColor);
			} else {
				c.drawColor(Color.WHITE);
			}

			String strLine = "";
			// The baseline moves down by text size plus gap before each line; with margin 20, size
			// 40 and gap 10, lines sit at 70, 120 and 170.
			int y = paintConfig.marginTopAndBottom;
			for (Iterator<String> it = m_lines.iterator(); it.hasNext(); ) {
				strLine = it.next();
				y += paintConfig.textSize + paintConfig.textMarginBottom;

				c.drawText(strLine, paintConfig.marginLeftAndRight, y, paint);
			}
		}

	}
	/**
	 * Returns the live Position that paging keeps changing, not a snapshot.
	 */
	public Position savePos() {
		return pos;
	}

	public void loadPos(Position pos) {
		this.pos = pos;
	}

	public void loadPaintConfig(PaintConfig paintConfig) {
		this.paintConfig = paintConfig;
	}

	/**
	 * Integer division drops any leftover space: height 1920, margin 60, size 40 and gap 10 give
	 * (1920 - 120) / 50 = 36 lines.
	 */
	public void autoFixScreen() {

		//自动调整一页的行数
		mLineCount = (height - this.paintConfig.marginTopAndBottom * 2)
			/ (this.paintConfig.textSize + this.paintConfig.textMarginBottom);

	}

	public void configPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(paintConfig.textSize);
		paint.setColor(paintConfig.textColor);
		// Night mode overrides the configured text color.
		if (paintConfig.nightMode) {
			paint.setColor(Color.DKGRAY);
		}
	}
}
