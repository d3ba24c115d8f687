/*
 * Shows a chapter list and hands a tapped chapter back to the reader. initValue takes the Chapter
 * list from the intent, initData turns it into titles in the same order, and the item listener
 * maps the tapped position straight back into that list.
 */
package cn.telvonex.txtread.ui.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.db.Chapter;
import cn.telvonex.txtread.ui.BaseActivity;
import cn.telvonex.txtread.ui.reading.ReadActivity;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

/**
 * The table of contents: lists the titles of the chapters ReadActivity passes in "list"; a tapped
 * chapter reopens ReadActivity at its posi.
 */
public class NavigationActivity extends BaseActivity {
	ArrayList<Chapter> cList;
	ListView navigation_chapters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation);
	}

	@Override
	protected void initValue() {
		// This is read first among the init steps, so initData and the listener can use it; the
		// intent must carry this extra.
		cList = getIntent().getParcelableArrayListExtra("list");
	}

	@Override
	protected void initView() {
		navigation_chapters = (ListView) findViewById(R.id.navigation_chapters);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("目录");
	}

	@Override
	protected void initListener() {
		navigation_chapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Chapter c = cList.get(position);
				Intent intent = new Intent();
				intent.setClass(NavigationActivity.this, ReadActivity.class);
				// Clears the reading screen below, so a new one opens the book at this chapter.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// ReadActivity gets only the path and posi, and what posi means depends on the
				// book type, as Chapter describes.
				intent.putExtra("bookpath", c.bookpath);
				intent.putExtra("posi", c.posi);
				startActivity(intent);
				// Because this screen finishes here, Back from the reopened reader does not return
				// to the contents.
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		ArrayList<String> titles = new ArrayList<String>();
		for (Chapter c : cList) {
			titles.add(c.title);
		}
		navigation_chapters.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The Up arrow enabled in initView closes the screen, and the event still goes on to
		// super.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
