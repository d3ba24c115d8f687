/*
 * A chat screen built on BaseActivity's start-up order: initView looks up the list, input and send
 * button, initListener wires the button, and initData gives the list an empty ArrayAdapter of
 * strings. Each send appends two lines to that adapter and clears the input, and the conversation
 * is held only in the adapter.
 */
package cn.telvonex.txtread.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.ui.BaseActivity;

import com.actionbarsherlock.view.MenuItem;

import robot.ChatRobot;

/**
 * The chat machine: each message sent joins the conversation, followed by the robot's answer.
 */
public class ChatActivity extends BaseActivity {
	ListView chat_messages;
	EditText edt_chat_input;
	Button btn_chat_send;
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity's setContentView runs the four init methods, so this call must come after
		// super.onCreate and before any view is used.
		setContentView(R.layout.chat);
	}

	@Override
	protected void initValue() {
	}

	@Override
	protected void initView() {
		chat_messages = (ListView) findViewById(R.id.chat_messages);
		edt_chat_input = (EditText) findViewById(R.id.edt_chat_input);
		btn_chat_send = (Button) findViewById(R.id.btn_chat_send);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("聊天机器人");
	}

	@Override
	protected void initListener() {
		btn_chat_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = edt_chat_input.getText().toString();
				// Only a zero-length message is refused; a message of spaces passes and gets an
				// answer.
				if (msg.length() == 0) {
					Toast.makeText(ChatActivity.this, "请输入要说的话", Toast.LENGTH_SHORT).show();
					return;
				}
				// The two adds keep the user's line directly above its answer, and ArrayAdapter
				// refreshes the list on each add.
				adapter.add("我：" + msg);
				adapter.add("机器人：" + ChatRobot.answer(msg));
				edt_chat_input.setText("");
			}
		});
	}

	@Override
	protected void initData() {
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		chat_messages.setAdapter(adapter);
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
