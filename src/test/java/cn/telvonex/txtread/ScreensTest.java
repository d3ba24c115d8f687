/*
 * Robolectric tests that drive three screens through their real layouts. The contents list must
 * reopen the reader with the tapped chapter's path and posi and then finish, the chat must refuse
 * empty input and answer anything else, and the guide's button must close the guide. Each test
 * builds its activity with setup(), which runs onCreate and so runs the BaseActivity init order.
 */
package cn.telvonex.txtread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.telvonex.txtread.chat.ChatActivity;
import cn.telvonex.txtread.db.Chapter;
import cn.telvonex.txtread.ui.guid.GuidActivity;
import cn.telvonex.txtread.ui.navigation.NavigationActivity;
import cn.telvonex.txtread.ui.reading.ReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static Chapter chapter(String title, int posi) {
		Chapter c = new Chapter();
		// The path is only carried through the intent, so no file needs to exist.
		c.bookpath = "/sdcard/book.txt";
		c.title = title;
		c.posi = posi;
		return c;
	}

	@Test
	public void tappedChapterReopensReadActivityThere() {
		ArrayList<Chapter> list = new ArrayList<Chapter>();
		list.add(chapter("第一章 开始", 0));
		list.add(chapter("第二章 路上", 1234));
		Intent intent = new Intent().putParcelableArrayListExtra("list", list);
		Activity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.navigation_chapters);
		assertEquals("第二章 路上", lv.getAdapter().getItem(1));

		// The click goes through the list's item listener with position 1, the second chapter.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("/sdcard/book.txt", started.getStringExtra("bookpath"));
		// A default of -1 makes a missing extra fail.
		assertEquals(1234, started.getIntExtra("posi", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chatAnswersAMessageAndRefusesAnEmptyOne() {
		Activity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.chat_messages);
		EditText input = (EditText) activity.findViewById(R.id.edt_chat_input);

		activity.findViewById(R.id.btn_chat_send).performClick();
		assertEquals("请输入要说的话", ShadowToast.getTextOfLatestToast());
		// The refused send must add nothing to the adapter.
		assertEquals(0, lv.getAdapter().getCount());

		input.setText("你好吗？");
		activity.findViewById(R.id.btn_chat_send).performClick();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("我：你好吗？", lv.getAdapter().getItem(0));
		// This answer comes from ChatRobot, so the test depends on its reply to this exact text.
		assertEquals("机器人：我好！", lv.getAdapter().getItem(1));
		assertEquals("", input.getText().toString());
	}

	@Test
	public void guideButtonClosesIt() {
		Activity activity = Robolectric.buildActivity(GuidActivity.class).setup().get();
		activity.findViewById(R.id.btn_guid_close).performClick();
		assertTrue(activity.isFinishing());
	}
}
