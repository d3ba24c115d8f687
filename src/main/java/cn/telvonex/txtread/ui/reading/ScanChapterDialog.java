/*
 * Horizontal, determinate, non-cancelable progress dialog for the initial chapter scan that shows
 * itself from the constructor, so it is visible as soon as it is created.
 */
package cn.telvonex.txtread.ui.reading;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import cn.telvonex.txtread.db.ChapterDao;

/**
 * 初始化扫描章节
 *
 */
public class ScanChapterDialog extends ProgressDialog{
	Context context;
	ChapterDao cDao;
	public ScanChapterDialog(Context context) {
		super(context);
		this.context=context;
		cDao=new ChapterDao(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setIndeterminate(false);
		setCancelable(false);
		setMessage("初始化扫描中，请稍候...");
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
