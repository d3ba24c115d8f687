package cn.telvonex.txtread.ui.guid;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.ui.BaseActivity;

/**
 * The guide: tells how to import and scan books, open one, turn pages and open the reading menu.
 * Opened on the first start and by the home menu's help item; its button closes it.
 */
public class GuidActivity extends BaseActivity {
	Button btn_guid_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guid);
	}

	@Override
	protected void initValue() {
	}

	@Override
	protected void initView() {
		btn_guid_close = (Button) findViewById(R.id.btn_guid_close);
		getSupportActionBar().setTitle("使用帮助");
	}

	@Override
	protected void initListener() {
		btn_guid_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void clearMemory() {
	}
}
