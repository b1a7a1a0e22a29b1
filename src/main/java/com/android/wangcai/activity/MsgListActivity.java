/*
 * Message centre that lists pushed messages loaded from PushDao. The list is reloaded in every
 * onResume, so read marks and other changes show when the user returns. A receiver for the
 * "com.android.wangcai.newpush" broadcast is registered in onCreate and unregistered in onDestroy.
 * Tapping a message opens its text in MsgContentActivity or its link in BrowserActivity and marks
 * it read. Deleting removes it from the database and from the list.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.MsgListAdapter;
import com.android.wangcai.database.PushDao;
import com.android.wangcai.model.PushModel;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.WaitView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MsgListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MsgListAdapter.OnDeleteListener,
		TitleBarLayout.TitleBarCallback {

	private ListView listView;

	private WaitView waitView;

	private MsgListAdapter msgAdapter;
	PushDao pushDao;
	/**
	 * Replaced by every loadMessages call; list positions from the adapter index into this list.
	 */
	ArrayList<PushModel> messages;

	/** push回调监听. */
	private BroadcastReceiver pushReceiver = new NewPushReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_list_layout);

		initTitleBar();

		registerPushReceiver();
	}

	private void reloadMessages() {
		loadMessages();
		refreshList();
	}

	private void loadMessages() {
		pushDao = PushDao.getInstance(this);
		messages = pushDao.queryAll();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TitleBarLayout titleLayout = (TitleBarLayout) this
				.findViewById(R.id.msg_list_title_layout);
		titleLayout.setBackVisible(true);
		titleLayout.setMoreVisible(false);
		titleLayout.setTitleRes(R.string.message_center);
		titleLayout.setTitleBarCallback(this);
	}

	/**
	 * 刷新列表
	 */
	final void refreshList() {
		listView = (ListView) findViewById(R.id.msg_list_layout_listview);
		waitView = (WaitView) findViewById(R.id.msg_list_wait_view);

		// A null or empty list shows the empty hint in place of the list.
		if (messages == null || messages.size() == 0) {
			waitView.showEmptyAndHide(listView, R.string.no_message);
		} else {
			listView.setVisibility(View.VISIBLE);
			waitView.setVisibility(View.GONE);

			// The adapter is built once and wired to the item-click and delete listeners; later
			// refreshes only hand it the new list.
			if (msgAdapter == null) {
				msgAdapter = new MsgListAdapter(this, messages);
				msgAdapter.setOnDeleteListener(this);
				listView.setAdapter(msgAdapter);
				listView.setOnItemClickListener(this);
			} else {
				msgAdapter.setData(messages);
				msgAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadMessages();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterPushReceiver();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is looked up in messages, the same list that refreshList last gave the
		// adapter.
		PushModel model = messages.get(position);
		// Type 1 opens the message text, type 2 opens its link URL; any other type does nothing
		// and is not marked read.
		switch (model.getContentType()) {
		case 1:
			Intent intent = new Intent(this, MsgContentActivity.class);
			intent.putExtra(MsgContentActivity.EXTRA_TITLE, model.getTitle());
			intent.putExtra(MsgContentActivity.EXTRA_CONTENT,
					model.getMessage());
			startActivity(intent);
			// The item is marked read after the screen is opened; the reload in onResume shows the
			// new status when the user comes back.
			this.pushDao.updateReadStatus(model.getExtras().getMsg_id(), true);
			break;
		case 2:
			Intent webIntent = new Intent(this, BrowserActivity.class);
			webIntent.putExtra("extra_request_url", model.getExtras().getLink_url());
			webIntent.putExtra("extra_title", model.getTitle());
			startActivity(webIntent);
			this.pushDao.updateReadStatus(model.getExtras().getMsg_id(), true);
			break;
		default:
			// do nothing
			break;
		}
	}

	private void registerPushReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.wangcai.newpush");
		registerReceiver(pushReceiver, filter);
	}

	private void unregisterPushReceiver() {
		// The field is nulled after unregistering so a second call does nothing, because
		// unregistering an unregistered receiver throws.
		if (this.pushReceiver != null) {
			unregisterReceiver(pushReceiver);
			pushReceiver = null;
		}
	}

	@Override
	public void onDelete(int position) {
		// The row is deleted by message id before the entry is removed, since the position is
		// needed to find that id.
		this.pushDao.deleteByMsgId(this.messages.get(position).getExtras()
				.getMsg_id());
		this.messages.remove(position);
		this.msgAdapter.notifyDataSetChanged();

		// Deleting the last message switches the screen to the empty hint through refreshList.
		if (this.messages.size() == 0) {
			refreshList();
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int position) {
	}
}
