/*
 * Home screen showing the bookshelf. A tap opens ReadActivity for the book after stamping its read
 * time, or offers removal if the file is gone. A long press offers removal, which deletes the
 * chapter rows, then the book row, optionally the file, and then updates the adapter.
 */
package cn.telvonex.txtread.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.chat.ChatActivity;
import cn.telvonex.txtread.db.ChapterDao;
import cn.telvonex.txtread.db.EBookDao;
import cn.telvonex.txtread.ui.BaseActivity;
import cn.telvonex.txtread.ui.guid.GuidActivity;
import cn.telvonex.txtread.ui.importbook.ImportActivity;
import cn.telvonex.txtread.ui.reading.ReadActivity;
import cn.telvonex.txtread.util.AdUtil;
import cn.telvonex.txtread.util.ParamUtil;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

public class MainActivity extends BaseActivity {
	Button btn_home_recommend,btn_home_ranks,btn_home_bookclub,btn_home_booklist;
	Button btn_home_ad;
	ListView home_booklist;
	BookStoreAdapter adapter;
	EBookDao bookDao; 
	ChapterDao cDao;
	ImageView feedback;
	/**
	 * Counts back presses in onKeyDown: 0 before the first press, 1 after it.
	 */
	int finish =0;
	/**
	 * 初始化友盟配置信息
	 */
	public void InitADConfig(){
		// The analytics, update, ad and parameter setup calls run on a new thread rather than on
		// the UI thread.
		new Thread(){
			@Override
			public void run() {
				MobclickAgent.updateOnlineConfig(MainActivity.this);
				UmengUpdateAgent.update(MainActivity.this);
				AdUtil.initAd(MainActivity.this);
				ParamUtil.init(MainActivity.this);
				//判断是否第一次进入
				SharedPreferences sp = getSharedPreferences("guid", Context.MODE_PRIVATE);
				boolean init = sp.getBoolean("init", false);
				// The flag is written before the guide starts, so the guide appears only on the
				// first launch and later launches show an ad instead.
				if(init==false){
					SharedPreferences.Editor ed =  getSharedPreferences("guid", Context.MODE_PRIVATE).edit();
					ed.putBoolean("init", true);
					ed.commit();
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, GuidActivity.class);
					startActivity(intent);
				}else
					AdUtil.showAd(MainActivity.this);
			}
		}.start();
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		InitADConfig();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Order matters: initListener and initData use the views found by initView and the DAOs
		// made by initValue.
		initValue();
		initView();
		initListener();
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void initValue() {
		bookDao = new EBookDao(this);
		cDao = new ChapterDao(this);
	}
	@Override
	public void initView() {
		btn_home_booklist = (Button)findViewById(R.id.btn_home_booklist);
		btn_home_ranks = (Button)findViewById(R.id.btn_home_ranks);
		btn_home_recommend = (Button)findViewById(R.id.btn_home_recommend);
		btn_home_bookclub = (Button)findViewById(R.id.btn_home_bookclub);
		home_booklist=(ListView)findViewById(R.id.home_booklist);
		feedback = (ImageView)findViewById(R.id.btn_feedback);
	}
	@Override
	protected void initData() {
		// Rereads the shelf, most recently read first, and builds a fresh adapter with new row
		// views.
		adapter = new BookStoreAdapter(this,bookDao.findBookList());
		home_booklist.setAdapter(adapter);
	}
	@Override
	public void initListener() {
		home_booklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ReadActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if a ReadActivity is already in the task, the
				// activities above it are closed and it receives this intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The path comes from the adapter's list at the tapped position; if the file is
				// missing, the dialog offers removal instead of opening the book.
				File file = new File(adapter.list.get(position).bookpath);
				if(!file.exists()){
					openRemoveBookDialog(position,"文件不存在，是否从书架移除?");
				}else{
					intent.putExtra("bookpath", adapter.list.get(position).bookpath);
					// Stamping the read time before starting ReadActivity puts this book first the
					// next time findBookList loads the shelf.
					bookDao.markBookReadTime(adapter.list.get(position));
					startActivity(intent);
				}
			}
			
		});
		home_booklist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				openRemoveBookDialog(position,null);
				// Consumed, so the item click does not also open the book.
				return true;
			}
			
		});
		setMoveView(feedback);
	}
	@Override
	protected void clearMemory() {
	}
		public void openRemoveBookDialog(final int position,String message){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作");
			// A null message, as the long press passes, selects the default removal prompt.
			if(message != null){
				builder.setMessage(message);
			}else{
				builder.setMessage("是否将电子书从书架移除?");
			}
			builder.setIcon(R.drawable.menu_icon_report);
			builder.setPositiveButton("移除书架", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int index) {
					// The chapter and book rows are removed while list still holds the book. Then
					// list is reloaded and the view at position is dropped, so getCount falls by
					// one before notifyDataSetChanged redraws.
					cDao.deleteChapterList(adapter.list.get(position));
					bookDao.delete(adapter.list.get(position));
					adapter.list = bookDao.findBookList();
					adapter.views.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			builder.setNeutralButton("删除文件", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int index) {
					// As with removal from the shelf, the chapter rows go first, then the book row.
					cDao.deleteChapterList(adapter.list.get(position));
					bookDao.delete(adapter.list.get(position));
					// list is read before it is reloaded, so position still points at the removed
					// book's path.
					File file = new File(adapter.list.get(position).bookpath);
					// File.delete signals failure only by returning false; the shelf entry is
					// removed in either case.
					file.delete();
					adapter.list = bookDao.findBookList();
					adapter.views.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int index) {
					
				}
			});
			builder.show();
		}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The first back press shows a toast and sets finish to 1; the next one kills the
			// process. Returning true keeps the default back handling from closing the activity.
			if(finish == 0){
				Toast.makeText(this, "再按一次返回键，退出程序", 1000).show();
				finish++;
			}else if(finish ==1){
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.home, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The three handled items start their screens and return false; any other item goes to the
		// superclass.
		if(item.getItemId()==R.id.item_import){
			Intent intent = new Intent(this,ImportActivity.class);
			// FLAG_ACTIVITY_NO_HISTORY keeps ImportActivity off the back stack once the user
			// leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		} else if(item.getItemId()==R.id.item_help){
			Intent intent = new Intent(this,GuidActivity.class);
			startActivity(intent);
		} else if(item.getItemId()==R.id.item_chat_machine){
			Intent intent = new Intent(this,ChatActivity.class);
			startActivity(intent);
		}else{
		return super.onMenuItemSelected(featureId, item);
		}
		return false;
	}

}
