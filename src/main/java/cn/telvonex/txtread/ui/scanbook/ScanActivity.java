/*
 * Shows the files found under a chosen folder, lets the user check them and imports the checked
 * ones into the book database. The root folder comes from the "path" extra, and a ScanDialog
 * created in initView supplies the FileListAdapter. The import button walks that adapter's
 * fileList and check array on a background thread, building an EBook per file while a progress
 * dialog tracks the index. When the loop ends it returns to the UI thread, closes the progress and
 * opens MainActivity.
 */
package cn.telvonex.txtread.ui.scanbook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.db.EBook;
import cn.telvonex.txtread.db.EBookDao;
import cn.telvonex.txtread.ui.BaseActivity;
import cn.telvonex.txtread.ui.home.MainActivity;
import cn.telvonex.txtread.util.EpubUtil;
import cn.telvonex.txtread.util.Util;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.Date;

import nl.siegmann.epublib.domain.Book;

public class ScanActivity extends BaseActivity {
	String root;
	ListView scanbook_file;
	Button btn_scanbook_import;
	EBookDao bookDao;
	ScanDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanbook);
	}

	@Override
	public void initValue() {
		Intent intent=getIntent();
	    this.root=intent.getStringExtra("path");
	}

	@Override
	public void initView() {
		scanbook_file=(ListView)findViewById(R.id.scanbook_file);
		btn_scanbook_import=(Button)findViewById(R.id.btn_scanbook_import);
		
		// ScanDialog performs the scan and owns the adapter later read through dialog.adapter.
		dialog=new ScanDialog(this);
		dialog.show();
		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("扫描结果");
	}

	@Override
	protected void initData() {
		bookDao=new EBookDao(this);
	}

	@Override
	public void initListener() {
		scanbook_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows for already imported files have had their checkbox replaced, so ck is null
				// there and the click does nothing; otherwise toggling fires the adapter's
				// listener, which updates check.
				CheckBox ck=(CheckBox)view.findViewById(R.id.checkbox_scanbook_filelist_item);
				if(ck!=null)ck.setChecked(!ck.isChecked());
			}
		});
		
		btn_scanbook_import.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				final FileListAdapter adapter=dialog.adapter;
				if(adapter.fileList ==null||adapter.fileList.size()==0)return;
				// This local ProgressDialog shadows the ScanDialog field, so dialog inside this
				// handler and its thread means the progress dialog.
				final ProgressDialog dialog=new ProgressDialog(ScanActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setIndeterminate(false);
				dialog.setCancelable(false);
				dialog.setMessage("导入中，请稍候...");
				dialog.show();
				
				
				dialog.setMax(adapter.fileList.size());
				
				new Thread(new Runnable(){
					public void run() {
						for (int i = 0; i < adapter.fileList.size(); i++) {
							// Progress is set before each file, so with 5 files the bar goes from
							// 0 to 4 against a max of 5.
							dialog.setProgress(i);
							if(adapter.check[i]){
								File f=adapter.fileList.get(i);
								// A path already stored is skipped even if it is checked.
								if(bookDao.findBook(f.getAbsolutePath())!=null)continue;
								
								
								EBook book=new EBook();
								if(f.getName().endsWith(".txt")){
									// replace drops every ".txt" in the name, so "a.txt.txt"
									// becomes "a".
									book.bookname=f.getName().replace(".txt", "");
									book.bookpath=f.getAbsolutePath();
									book.booktype=0;
								}else if(f.getName().endsWith(".epub")){
									Book b=EpubUtil.getBook(f.getAbsolutePath());
									book.bookname=b.getTitle();
									try{
										if(b.getMetadata().getAuthors()!=null && b.getMetadata().getAuthors().size()!=0){
											// The author is first name and last name joined with
											// no space between them.
											book.bookauthor=b.getMetadata().getAuthors().get(0).getFirstname()+b.getMetadata().getAuthors().get(0).getLastname();
										}
										if(b.getCoverImage()!=null){
											book.bookcover=b.getCoverImage().getData();
										}else if(b.getResources().getById("cover")!=null){
											book.bookcover=b.getResources().getById("cover").getData();
										}
										
									}catch(Exception e){
										e.printStackTrace();
									}
									book.bookpath=f.getAbsolutePath();
									book.booktype=1;
									book.lastreadtime=new Date().getTime();
								}
								try {
									book.booksize=Util.getBookSize(f);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								
								bookDao.insert(book);
								
							}
						}
						
						 
						
						
						// Views and dialogs may only be touched on the UI thread, so closing and
						// navigation are posted there.
						ScanActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dialog.cancel();
								Toast.makeText(ScanActivity.this, "已导入本地图书", 1000).show();
								Intent intent=new Intent(ScanActivity.this,MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(intent);
								
								
							}
						});
						
						
					}									
				}).start();

				
				
			}
		});
		
		
	}

	@Override
	protected void clearMemory() {
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.scanbook, menu);
		
		
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			finish();break;
		case R.id.item_allcheck:
			// Every slot is set true, then notifyDataSetChanged makes getView rebuild the rows
			// from check so the boxes appear checked.
			if(dialog.adapter.check!=null && dialog.adapter.check.length!=0){
				for (int i = 0; i < dialog.adapter.check.length; i++) {
					dialog.adapter.check[i]=true;
				}
			}
			dialog.adapter.notifyDataSetChanged();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
}
