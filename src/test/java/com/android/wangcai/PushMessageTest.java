/*
 * Checks how push messages flow from the broadcast receiver into PushDao, notifications and the
 * message-list screen. push() sends the same broadcast the push service would and idles the looper
 * so the receiver runs; stored() and indexOf() find a message by its msg_id in the database and in
 * the list adapter; openMessageList() reaches the list screen the way a user does, through the
 * welcome screen, the main screen and its title menu.
 */
package com.android.wangcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.wangcai.activity.BrowserActivity;
import com.android.wangcai.activity.MainActivity;
import com.android.wangcai.activity.MsgContentActivity;
import com.android.wangcai.activity.MsgListActivity;
import com.android.wangcai.activity.WelcomeActivity;
import com.android.wangcai.database.PushDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.NamedOption;
import com.android.wangcai.model.PushModel;
import com.android.wangcai.service.PushMessageReceiver;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.TitleBarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Clears the DAO singletons so earlier tests' messages do not show up in PushDao.
		SmsInbox.install();
	}

	/** What the push service broadcasts to the app's receiver. */
	private void push(String msgId, String title, String message, int type, String link) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE_RECEIVED);
		intent.putExtra(PushMessageReceiver.EXTRA_TITLE, title);
		intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
		// The content type goes out as a string, 1 for a plain text message and 2 for a link in
		// these tests.
		intent.putExtra(PushMessageReceiver.EXTRA_CONTENT_TYPE, String.valueOf(type));
		// The extras are JSON; link_url is added only when a link is given, so push("m1", ...,
		// null) yields just msg_id and msg_time.
		intent.putExtra(PushMessageReceiver.EXTRA_EXTRA, "{\"msg_id\":\"" + msgId
				+ "\",\"msg_time\":\"2026-12-01 10:00\"" + (link == null ? "" : ",\"link_url\":\"" + link + "\"") + "}");
		app.sendBroadcast(intent);
		// The broadcast is delivered on the main looper, so the receiver has run only after this
		// idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Linear search over every stored message; returns null when none has the id, which is how a
	 * deletion is checked.
	 */
	private PushModel stored(String msgId) {
		for (PushModel p : PushDao.getInstance(app).queryAll()) {
			if (msgId.equals(p.getExtras().getMsg_id())) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void arrivingPushIsStoredNotifiedAndReloadsTheOpenList() {
		// The list is opened before the push arrives, so the test can see an already open list
		// reload itself.
		ListView listView = openMessageList().findViewById(R.id.msg_list_layout_listview);
		// Before any message the adapter may be unset or empty; both count as an empty list.
		assertTrue(listView.getAdapter() == null || listView.getAdapter().getCount() == 0);

		push("m1", "Rate change", "Deposit rates change on Monday.", 1, null);

		PushModel saved = stored("m1");
		assertEquals("Deposit rates change on Monday.", saved.getMessage());
		assertFalse(saved.isRead());
		// The count went from 0 to 1 without reopening the screen, so the receiver reloaded the
		// open list.
		assertEquals(1, listView.getAdapter().getCount());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		// The notification's PendingIntent is unwrapped to the Intent it will start.
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(MsgContentActivity.class.getName(), open.getComponent().getClassName());

		// the notified message goes back to the main screen, which lives, when closed
		MsgContentActivity content = Robolectric.buildActivity(MsgContentActivity.class, open).setup().get();
		// Closing the message opened from a notification starts MainActivity.
		content.finish();
		Intent next = shadowOf(content).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void messageListOpensTextAndLinkMarksReadAndDeletes() {
		push("t1", "Text", "Card statement is ready.", 1, null);
		push("l1", "Link", "Offer", 2, "http://127.0.0.1/offer.html");

		MsgListActivity activity = openMessageList();
		ListView listView = activity.findViewById(R.id.msg_list_layout_listview);
		assertEquals(2, listView.getAdapter().getCount());
		ShadowActivity shadow = shadowOf(activity);

		// Rows are found by msg_id rather than position, since the list's order is not fixed by
		// the test.
		shadowOf(listView).performItemClick(indexOf(listView, "t1"));
		Intent started = shadow.getNextStartedActivity();
		assertEquals(MsgContentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Card statement is ready.", started.getStringExtra(MsgContentActivity.EXTRA_CONTENT));
		// Opening a message marks it read in the database, not just in the row.
		assertTrue(stored("t1").isRead());

		shadowOf(listView).performItemClick(indexOf(listView, "l1"));
		started = shadow.getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
		// A link message opens the browser screen with its link_url instead of showing its text.
		assertEquals("http://127.0.0.1/offer.html", started.getStringExtra("extra_request_url"));
		assertTrue(stored("l1").isRead());

		int row = indexOf(listView, "t1");
		// getView builds a fresh row for that position; clicking its delete icon removes the
		// message from the database and from the adapter.
		listView.getAdapter().getView(row, null, listView).findViewById(R.id.msg_list_item_delete_iv).performClick();
		assertEquals(null, stored("t1"));
		assertEquals(1, listView.getAdapter().getCount());
	}

	/** From the launcher to the main screen, then the home title menu's last row. */
	private MsgListActivity openMessageList() {
		// Skips the first-run scan so the welcome screen goes straight to the main screen.
		PreferenceStore.setScanDone(app, true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Lets the welcome screen's delayed start fire before its intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		((TitleBarLayout) main.findViewById(R.id.home_page_title_layout)).getChildAt(3).performClick(); // "more"
		ListView rows = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// The row's label is checked so that if the menu order changes, the test fails here rather
		// than opening the wrong screen.
		assertEquals("消息中心", ((NamedOption) rows.getItemAtPosition(3)).getName());
		// The null view and the position passed twice, as both position and id, are enough for the
		// menu's item listener.
		rows.performItemClick(null, 3, 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MsgListActivity.class.getName(), intent.getComponent().getClassName());
		// Choosing the row records a "goto_msg_list" event in StatisticDao as well as starting the
		// list.
		assertEquals("goto_msg_list", StatisticDao.getInstance(app).loadEvents(100).get(0).getEvent());
		return Robolectric.buildActivity(MsgListActivity.class, intent).setup().get();
	}

	/**
	 * Throws with the missing id as its message, so a lost row names itself in the failure.
	 */
	private static int indexOf(ListView listView, String msgId) {
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (msgId.equals(((PushModel) listView.getAdapter().getItem(i)).getExtras().getMsg_id())) {
				return i;
			}
		}
		throw new AssertionError(msgId);
	}
}
