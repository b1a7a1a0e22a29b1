/*
 * Shows the list of special topics with pull-to-refresh and load-more. The first onActivityCreated
 * starts one load, against the stored refresh time when the topic cache is valid, or fresh
 * otherwise. Later loads come from SpecialTopicRefreshListener and SpecialTopicRetryListener,
 * which set the package-visible fields page, refreshing, loadingMore and fromCache before calling
 * loadData. Each RequestTask runs on its own thread and reports to onTaskResult or onTaskFailed.
 * These rebuild the list on first load or refresh, append on load-more, and step page back when a
 * load-more page fails. The refresh time and has-cache flag are kept in PreferenceStore.
 */
package com.android.wangcai.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.activity.TopicDetailActivity;
import com.android.wangcai.adapter.SpecialTopicAdapter;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.SpecialTopic;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.parser.TopicListParser;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.request.TopicListRequest;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.util.Logger;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.util.TimeUtil;
import com.android.wangcai.widget.PullToRefreshListView;
import com.android.wangcai.widget.WaitView;

import java.util.List;

/**
 * 专题
 *
 */
public class SpecialTopicFragment extends Fragment implements AdapterView.OnItemClickListener,
        RequestTask.RequestListener, PullToRefreshListView.RefreshTimeProvider {

    private final static String TAG = SpecialTopicFragment.class.getSimpleName();

    private Activity activity;

    private WaitView waitView;

    private List<SpecialTopic> topicList;

    private PullToRefreshListView listView;

    private SpecialTopicAdapter adapter;

    private RequestTask topicTask;

    private boolean dataLoaded = false;

    /**
     * Set from getActivity() on the first onActivityCreated and used for the failure toasts.
     */
    private Context context = null;

    private  View rootView = null;

    /**
     * Zero-based page last requested. The refresh and retry listeners reset it to 0, load-more
     * raises it before requesting, and failed load-more pages lower it again.
     */
    int page = 0;

    /**
     * Package-visible so the listener classes can set it before a load; the result handlers clear
     * it.
     */
    boolean refreshing = false;

    /**
     * Set by SpecialTopicRefreshListener.onLoadMore and cleared when the appended page or the
     * failure is handled.
     */
    boolean loadingMore = false;

    private boolean hasCache = false;

    /**
     * True only for the first load when it asks for data since the stored time; such a result does
     * not overwrite that time.
     */
    boolean fromCache;

    public static SpecialTopicFragment newInstance() {
        Logger.info(TAG, "getNewInstance");
        return new SpecialTopicFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.info(TAG, "onAttach");
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info(TAG, "onActivityCreated");
        if (!dataLoaded){
            dataLoaded = true;
            context = getActivity();
            // The list stays hidden behind the loading view until a result shows it.
            waitView.showLoadingAndHide(listView);
            long refreshTime = PreferenceStore.getTopicLastRefreshTime(activity);
            hasCache = PreferenceStore.hasTopicCacheData(activity);
            if (TimeUtil.isCacheValid(refreshTime) && hasCache) {
                // Both branches request page 0, since page still holds its initial value here.
                loadData(true,page,TimeUtil.toRequestTime(refreshTime));
                fromCache = true;
                page = 0;
            } else {
                loadData(true,page,1);
                fromCache = false;
            }
        }
    }

    /**
     * 获取数据
     */
    final void loadData(boolean isUpAnime, int page, long refreshTime) {
        Logger.info(TAG, "getSpecialTopicData");
        // isUpAnime is true for the first load, refresh and retry, and false for load-more. Every
        // task gets id 0, the only id onTaskResult handles.
        TopicListRequest specialDataRequest = new TopicListRequest(isUpAnime, page, refreshTime);
        topicTask = new RequestTask(activity, specialDataRequest, 0);
        topicTask.setListener(this);
        new Thread(topicTask).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView");
        // The view is inflated once and kept; it is detached from its old parent, if any, before reuse.
        if(this.rootView != null){
            if(this.rootView.getParent() != null) ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
        }else{
            this.rootView = LayoutInflater.from(getActivity()).inflate(R.layout.special_topic_layout, null);
            //初始化控件
            waitView = (WaitView)this.rootView.findViewById(R.id.special_topic_wait_view);
            listView = (PullToRefreshListView)this.rootView.findViewById(R.id.special_topic_layout_list);
            // Refresh and load-more start enabled. Pull events go to SpecialTopicRefreshListener
            // and retry to SpecialTopicRetryListener, and both drive this fragment's fields.
            listView.setRefreshEnabled(true);
            listView.setLoadMoreEnabled(true);
            listView.setRefreshTimeProvider(this);
            waitView.setCallback(new SpecialTopicRetryListener(this));
            listView.setPullToRefreshListener(new SpecialTopicRefreshListener(this));
            listView.setOnItemClickListener(this);
        }
        return this.rootView;
    }

    /**
     * 加载成功后回调
     */
    @Override
    public void onTaskResult(int id, TaskResult taskResult) {
        Logger.info(TAG, "onTaskRunSuccessful");
        if (id == 0) {
            if (!fromCache) { // 过滤掉如果是从Cache中拿的数据的情况
                // The time is written before the status is checked, so it is stored for any
                // non-cache response that reaches here.
                long time = System.currentTimeMillis();
                PreferenceStore.setTopicLastRefreshTime(activity, time);
            }
            TopicListParser parser = (TopicListParser) taskResult.getData();
            int totalPage = parser.getTotalPage();
            int status = parser.getStatus();
            // On a non-zero status, a toast shows the server message or a generic failure text,
            // then the refresh spinner stops. For page > 0 the load-more page is undone: page 2
            // drops back to 1, so the next load-more asks for 2 again. At page 0 the list is
            // hidden behind the failure view.
            if (status != 0) {
                String message = parser.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }

                if (refreshing) {
                    listView.onRefreshComplete();
                    refreshing = false;
                }
                //没有数据显示失败
                if(adapter == null) {
                    waitView.showLoadFailed();
                }
                if (page > 0) {
                    page--;
                    listView.onLoadMoreFailed();
                } else {
                    listView.setVisibility(View.GONE);
                    waitView.showLoadFailed();
                }
            } else {
                List<SpecialTopic> list = parser.getTopics();
                // On first load or refresh, a null list shows the failure view and an empty one
                // shows the empty view. Both clear the cache flag, so the next start loads fresh.
                if (refreshing || adapter == null) {
                    if (list == null) {
                        PreferenceStore.setTopicHasCacheData(activity, false);
                        listView.setVisibility(View.GONE);
                        waitView.showLoadFailed();
                    } else if (list.size() == 0) {
                        listView.setVisibility(View.GONE);
                        waitView.showEmpty(R.string.no_special_topic_request_url);
                        PreferenceStore.setTopicHasCacheData(activity, false);
                    } else {
                        PreferenceStore.setTopicHasCacheData(activity, true);
                        topicList = list;
                        listView.setVisibility(View.VISIBLE);
                        waitView.setVisibility(View.GONE);
                        adapter = new SpecialTopicAdapter(activity, topicList);
                        listView.setAdapter(adapter);
                        // Load-more is turned off when the page just loaded is the last one: page
                        // 0 with totalPage 1 gives 0 + 1 == 1.
                        if (totalPage == page + 1) {
                            listView.setLoadMoreEnabled(false);
                        } else {
                            listView.setLoadMoreEnabled(true);
                        }
                    }
                    if (refreshing) {
                        listView.onRefreshComplete();
                        refreshing = false;
                    }
                } else {
                    // An empty or missing page only ends the load-more spinner.
                    if (loadingMore && adapter != null) {
                        if (list != null) {
                            if (list.size() == 0) {
                                listView.onLoadMoreComplete();
                                loadingMore = false;
                            } else {
                                topicList.addAll(list);
                                adapter.setData(topicList);
                                adapter.notifyDataSetChanged();
                                listView.onLoadMoreComplete();
                                loadingMore = false;
                            }
                        } else {
                            listView.onLoadMoreComplete();
                            loadingMore = false;
                        }
                        // Same last-page test, written with >=: after page 2 of 3, 2 + 1 >= 3
                        // turns load-more off.
                        if (page + 1 >= totalPage) {
                            listView.setLoadMoreEnabled(false);
                        } else {
                            listView.setLoadMoreEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载失败回调
     */
    @Override
    public void onTaskFailed(int id) {
        // A failed load-more steps page back, so a retry requests the same page again.
        if(adapter == null || listView.getVisibility() != View.VISIBLE) {
            //没有数据，显示加载失败
            waitView.showLoadFailed();
        } else {
            //有数据
            if(loadingMore) {
                //停止加载更多数据
                listView.onLoadMoreFailed();
                loadingMore = false;
                page--;
            }
            if(refreshing) {
                //停止刷新数据
                listView.onRefreshComplete();
                refreshing = false;
            }
        }
    }

    @Override
    public void onTaskProgress(int id) {

    }

    /**
     * 专题点击回调
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes topicList and the adapter directly, as this list adds no header; the
        // statistic value is the topic's type.
        sendClickEvent("click_topic", topicList.get(position).getType());
        SpecialTopic itemInfo = (SpecialTopic) adapter.getItem(position);
        TopicDetailActivity.start(activity,
                Integer.valueOf(itemInfo.getId()).intValue());
    }

    @Override
    public String getLastRefreshTime() {
        // Reads the time stored by onTaskResult after a result that was not from the cache.
        long refreshTime = PreferenceStore.getTopicLastRefreshTime(activity);
        return TimeUtil.formatRefreshTime(refreshTime);
    }

    /**
     * Saves the event locally through StatisticDao, with key "value" and the current time in
     * milliseconds as a string.
     */
    private void sendClickEvent(String key, String value) {
        StatisticModel model = new StatisticModel(key);
        model.setKeys("value");
        model.setValues(value);
        model.setTime(System.currentTimeMillis() + "");
        StatisticDao.getInstance(activity).saveEvent(model);
    }
}
