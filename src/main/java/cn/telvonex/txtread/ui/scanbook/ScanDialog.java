/*
 * Walks the file tree under activity.root on a separate thread and counts every file it visits.
 * Files ending in .txt or .epub go into a shared list while the dialog shows progress. Two timers
 * hop onto the UI thread: one rewrites the count labels every 100 ms, and the other pushes the
 * list into the adapter every second. The walk ends on its own or when the stop button interrupts
 * the thread. Either way the timers are cancelled, the final list is pushed and the dialog is
 * dismissed.
 */
package cn.telvonex.txtread.ui.scanbook;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.ui.AbstractDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Modal progress dialog that walks the tree under activity.root on a background thread and shows
 * the found .txt and .epub files in the activity's list.
 */
public class ScanDialog extends AbstractDialog implements DialogInterface.OnDismissListener {

	Button btn_scanbook_dialog_scan_stop;
	TextView txt_scanbook_dialog_scan_num;
	TextView txt_scanbook_dialog_scan_result;
	Integer fileNum = 0;
	Integer txtNum = 0;
	Integer epubNum = 0;
	Timer countTimer = new Timer();
	Timer listTimer = new Timer();
	FileListAdapter adapter;
	Thread scanThread;
	ScanActivity activity;
	
	// Filled on the scan thread and copied on the UI thread, so each add and copy holds its lock.
	List<File> fileList = Collections.synchronizedList(new ArrayList<File>());

	public ScanDialog(Context context) {
		super(context, R.layout.scanbook_dialog);
		// The cast means the dialog only works when it is created from a ScanActivity; any other
		// Context throws ClassCastException.
		this.activity = (ScanActivity)context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// btn_scanbook_dialog_scan_stop 停止扫描事件
		btn_scanbook_dialog_scan_stop = (Button) findViewById(R.id.btn_scanbook_dialog_scan_stop);
		txt_scanbook_dialog_scan_num = (TextView) findViewById(R.id.txt_scanbook_dialog_scan_num);
		txt_scanbook_dialog_scan_result = (TextView)findViewById(R.id.txt_scanbook_dialog_scan_result);
		
		btn_scanbook_dialog_scan_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				countTimer.cancel();
				listTimer.cancel();
				adapter.setFiles(fileList);
				adapter.notifyDataSetChanged();
				scanThread.interrupt();
				dismiss();
			}
		});
		
		// The adapter is built before the timers and the thread start, since every path that
		// finishes the scan calls setFiles on it.
		adapter = new FileListAdapter(activity, fileList);
		
		activity.scanbook_file.setAdapter(adapter);
		

		// 开启定时器，刷新扫描进度
		TimerTask countTask = new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						txt_scanbook_dialog_scan_num.setText("已扫描了"+fileNum+"个文件");
						txt_scanbook_dialog_scan_result.setText("找到:TXT("+txtNum+") EPUB("+epubNum+")");
					}
				});
			}
		};
		
		// Timer tasks run on the timer's own thread, so each refresh is posted to the UI thread
		// before it touches views; the first run comes after 100 ms.
		countTimer.schedule(countTask, 100, 100);
		
		TimerTask listTask = new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						adapter.setFiles(fileList);
						adapter.notifyDataSetChanged();
					}
				});
			}
		};

		listTimer.schedule(listTask, 1000, 1000);
		
		scanThread = new Thread() {
			@Override
			public void run() {
				scan(new File(activity.root));
				activity.runOnUiThread(new Runnable() {
					public void run() {
						countTimer.cancel();
						listTimer.cancel();
						adapter.setFiles(fileList);
						adapter.notifyDataSetChanged();
						dismiss();
					}
				});
			}
		};
		
		scanThread.start();

	}

	/**
	 * Walks depth-first. A file is counted and matched by a case-sensitive suffix, so report.TXT
	 * is counted but not listed. A directory recurses into each child, and a null or empty
	 * listFiles result is skipped. The interrupt check at entry stops the walk at the next node
	 * visited.
	 */
	public void scan(File root) {
		// 扫描线程被中断后停止扫描
		if(Thread.currentThread().isInterrupted())
			return;
		if(root!=null&&root.exists())
		if(root.isFile()) {
			fileNum++;
			if(root.getName().endsWith(".txt")) {
				synchronized(txtNum) {
					txtNum++;
					fileList.add(root);
				}
			}else if(root.getName().endsWith(".epub")) {
				synchronized(epubNum) {
					epubNum++;
					fileList.add(root);
				}
			}
		}else {
			File[] files = root.listFiles();
			if(files!=null&&files.length!=0)
			for(File f : files) {
				scan(f);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}

}
