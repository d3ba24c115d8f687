/*
 * Lets the user browse folders starting at the external storage directory and send the current
 * folder to the scan screen. The sdcard field holds the folder being shown, and initData lists its
 * children into a fresh FileListAdapter. Both the up label and a row click change sdcard and then
 * rerun the whole init sequence, which looks up the views again, registers the listeners again and
 * replaces the adapter.
 */
package cn.telvonex.txtread.ui.importbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.ui.BaseActivity;
import cn.telvonex.txtread.ui.scanbook.ScanActivity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

public class ImportActivity extends BaseActivity {
	File sdcard;
	File[]files;
	TextView txt_importbook_backup,txt_importbook_path;
	ListView importbook_folders;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importbook);
	}

	@Override
	public void initValue() {
		
	}

	@Override
	public void initView() {
		txt_importbook_backup=(TextView)findViewById(R.id.txt_importbook_backup);
		txt_importbook_path=(TextView)findViewById(R.id.txt_importbook_path);
		importbook_folders=(ListView)findViewById(R.id.importbook_folders);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("本地文件");
		
	}

	@Override
	protected void initData() {
		// Runs on first load and whenever navigation leaves sdcard null, such as going up from the
		// filesystem root, whose getParentFile is null.
		if(sdcard==null)sdcard=Environment.getExternalStorageDirectory();
		
		
		if(sdcard!=null){
			files=sdcard.listFiles();
		}else{
			Toast.makeText(this, "没有读取SD卡的权限", 1000).show();
		}
		
		if(sdcard!=null){
			txt_importbook_path.setText(sdcard.getAbsolutePath());
			FileListAdapter adapter=new FileListAdapter(this,files);
			importbook_folders.setAdapter(adapter);
		}
		
		
	}

	@Override
	protected void clearMemory() {
		
	}

	@Override
	public void initListener() {
		txt_importbook_backup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				sdcard=sdcard.getParentFile();
				initValue();initView();initListener();initData();
			}
		});
		
		importbook_folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows carry their File as the tag; choosing a plain file makes listFiles return
				// null, so the list then shows no rows.
				sdcard=(File)view.getTag();
				
				initValue();initView();initListener();initData();
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.importbook, menu);
		
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			finish();break;
		case R.id.item_scan:
			Intent intent=new Intent();
			intent.setClass(this, ScanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// The folder shown when the menu item is chosen becomes the scan root that
			// ScanActivity reads from the "path" extra.
			intent.putExtra("path", sdcard.getAbsolutePath());
			startActivity(intent);break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
