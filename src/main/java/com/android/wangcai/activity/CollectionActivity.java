/*
 * Shows the saved articles in a list, or an empty-state message when there are none. The articles
 * are read all at once from CollectionDao when the screen is created. Each creation also stores a
 * timestamped statistics event through StatisticDao, and taps on list items go to
 * CollectionItemClickListener.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.CollectionAdapter;
import com.android.wangcai.database.CollectionDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.InformationModel;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.WaitView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @ClassName: CollectionActivity
 * @Description: 我的收藏界面
 */
public class CollectionActivity extends Activity implements TitleBarLayout.TitleBarCallback {

	private WaitView waitView;
	private CollectionDao collectionStore;
	ArrayList<InformationModel> collections;
	
	public static void start(Context context) {
		Intent intent = new Intent(context, CollectionActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_activity_layout);
		initTitleBar();
		// The collections must be loaded before initList, which chooses between the adapter and
		// the empty state based on this list.
		loadCollections();
		initList();        
		// The event is logged once per creation, not on each resume, so returning to the screen
		// adds no event.
		logAction("goto_my_collection");
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	/**
	 * @Title: initTitleBar
	 * @Description: 初始化标题栏
	 */
	private void initTitleBar() {
		TitleBarLayout titleLayout = findViewById(R.id.collection_activity_title_layout);
		titleLayout.setBackVisible(true);
		titleLayout.setTitle(getResources().getString(R.string.collection_title));
		titleLayout.setTitleBarCallback(this);
		titleLayout.setMoreVisible(false);
	}

	/**
	 * 返回事件的处理
	 */
	@Override
	public void onBackClick() {
		finish();
	}

	/**
	 * 菜单点击事件
	 */
	@Override
	public void onMenuItemClick(int id) {
	}
	
	/**
	 * @Title: loadCollections
	 * @Description: 加载全部收藏
	 */
	private void loadCollections() {
		collectionStore = CollectionDao.getInstance(this);
		// The whole collection is read synchronously during onCreate and is not reloaded on
		// resume, so changes made elsewhere appear only when the activity is created again.
		collections = collectionStore.getAllArticles();
	}
	
	/**
	 * @Title: initList
	 * @Description: 初始化列表
	 */
	private void initList() {
		waitView = findViewById(R.id.collection_layout_wait_view);
		ListView messageList = findViewById(R.id.collection_activity_layout_list);
		
		// The invisible views added as header and footer give the list a divider above the first
		// row and below the last. They also shift click positions by one, because the ListView
		// counts the header as position 0.
		View header_divider = new View(this);
        View footer_divider = new View(this);
        header_divider.setVisibility(View.INVISIBLE);
        footer_divider.setVisibility(View.INVISIBLE);
        
        messageList.addHeaderView(header_divider);
        messageList.addFooterView(footer_divider);
        
        messageList.setHeaderDividersEnabled(true);
        messageList.setFooterDividersEnabled(true);
        
        messageList.setOnItemClickListener(new CollectionItemClickListener(this));
        
        // A null result is treated like an empty one: the wait view shows the no-collection text
        // and hides the list.
        if (collections != null && collections.size() > 0) {
        	messageList.setVisibility(View.VISIBLE);
        	waitView.setVisibility(View.GONE);
        	CollectionAdapter adapter = new CollectionAdapter(this, collections);
        	messageList.setAdapter(adapter);
        } else {
	        waitView.showEmptyAndHide(messageList, R.string.no_collection_article);
        }
	}
	
	/**
    * @Title: logAction
    * @Description: 记录事件统计
    */
   private void logAction(String event) {
       StatisticModel statisticModel = new StatisticModel(event);
       // The time is stored as a decimal string of milliseconds since the epoch.
       Long time = System.currentTimeMillis();
       statisticModel.setTime(time + "");
       StatisticDao store = StatisticDao.getInstance(this);
       store.saveEvent(statisticModel);
   }
}
