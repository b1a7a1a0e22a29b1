/*
 * Shows one category of information articles as a pull-to-refresh list, with an optional banner
 * carousel at the top. The first onActivityCreated starts one load. It asks for data newer than
 * the stored refresh time when that cache is still valid, and otherwise does a fresh load.
 * Pull-to-refresh and load-more also go through loadData, which runs a RequestTask on a new thread
 * and reports back to onTaskResult or onTaskFailed. The flags refreshing, loadingMore and
 * fromCache, together with whether an adapter exists yet, decide whether a result rebuilds the
 * list and banners or appends a page. The refresh time and has-data flag are kept per infoType in
 * PreferenceStore.
 */
package com.android.wangcai.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.wangcai.R;
import com.android.wangcai.activity.ArticleContentActivity;
import com.android.wangcai.adapter.InformationAdapter;
import com.android.wangcai.database.ReadInfoDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.AccountInfo;
import com.android.wangcai.model.InformationModel;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.parser.InformationListParser;
import com.android.wangcai.request.InformationRequest;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.util.DensityUtil;
import com.android.wangcai.util.Logger;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.util.TimeUtil;
import com.android.wangcai.widget.CustomBanners;
import com.android.wangcai.widget.PullToRefreshListView;
import com.android.wangcai.widget.WaitView;

import java.util.ArrayList;

public class InformationFragment extends Fragment implements AdapterView.OnItemClickListener, RequestTask.RequestListener,
        CustomBanners.OnBannerClickListener, PullToRefreshListView.PullToRefreshListener,
        PullToRefreshListView.RefreshTimeProvider {

    /**
     * Category values for newInstance; infoType keys the per-category refresh time and cache flag
     * in PreferenceStore.
     */
    public final static int TYPE_LATEST = 1;
    public final static int TYPE_HOT = 2;
    public final static int TYPE_OTHER = 3;
    private static final String INFO_TYPE_KEY = "info_type";
    private final static String TAG = InformationFragment.class.getSimpleName();
    private Activity activity;
    private WaitView waitView;
    private PullToRefreshListView listView;
    private InformationAdapter adapter;
    private RequestTask loadTask;
    /**
     * Set on the first onActivityCreated so the initial load runs only once for this instance,
     * even if onActivityCreated is called again.
     */
    private boolean dataLoaded = false;
    /**
     * True from onRefresh until its result or failure is handled; while set, a successful result
     * rebuilds the list.
     */
    private boolean refreshing = false;
    /**
     * True from onLoadMore until a result is applied or the load fails; while set, a successful
     * result is appended.
     */
    private boolean loadingMore = false;
    private LinearLayout headerLayout;
    private CustomBanners banners;
    private ArrayList<InformationModel> bannerDataList;
    private ArrayList<InformationModel> dataList;
    private int infoType;
    private View rootView;
    /**
     * Page that the next load-more asks for. It is set to 1 after the list is built from page 0,
     * and raised by one after each appended page. InformationRetryListener also reads it.
     */
    int page = 0;
    private boolean hasCache = false;
    /**
     * True only for the first load when it asks for data since the stored refresh time; such a
     * result leaves that stored time unchanged.
     */
    boolean fromCache;

    /**
     * The type travels in the arguments bundle and is read back in onActivityCreated; without
     * arguments infoType stays 0.
     */
    public static InformationFragment newInstance(int infoType){
        InformationFragment fragment = new InformationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INFO_TYPE_KEY, infoType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!dataLoaded){
            dataLoaded = true;
            Bundle bundle = getArguments();
            if(bundle != null){
                infoType = bundle.getInt(INFO_TYPE_KEY);
            }
            waitView.showLoading();
            // A cached load passes the stored time converted by TimeUtil.toRequestTime, and only
            // when the time is still valid and data was stored before. Otherwise 1 is passed, the
            // same time value that refresh and load-more use.
            long refreshTime = PreferenceStore.getLastRefreshTime(activity, infoType);
            hasCache = PreferenceStore.hasData(activity,infoType);
            if (TimeUtil.isCacheValid(refreshTime) && hasCache) {
                loadData(true,0,TimeUtil.toRequestTime(refreshTime));
                fromCache = true;
            } else {
                loadData(true,0,1);
                fromCache = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loadTask holds only the most recent request, so only that task is cancelled and detached
        // here.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask.setListener(null);
            loadTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The carousel runs only while the fragment is resumed and only if banner data was loaded;
        // onPause stops it under the same test.
        if(banners != null && bannerDataList != null && bannerDataList.size() > 0) {
            banners.startSwitch();
        }
        if(adapter != null){
            // Rebinding rows on resume lets them show state that changed while the fragment was
            // paused.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(banners != null && bannerDataList != null && bannerDataList.size() > 0) {
            banners.stopSwitch();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. On later calls it is first detached from its old
        // parent, if it still has one (a detached page has none), because a view that already has
        // a parent cannot be added to a new container.
        if(this.rootView != null){
            if(this.rootView.getParent() != null) ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
        }else{
            this.rootView = LayoutInflater.from(getActivity()).inflate(R.layout.information_layout, null);
            initViews(this.rootView);
        }
        return this.rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        // The retry callback and the list's refresh, time and click listeners all lead back to
        // this fragment. Refresh and load-more start enabled, and onTaskResult later switches
        // load-more by page count.
        waitView = (WaitView)view.findViewById(R.id.wait_view);
        waitView.setCallback(new InformationRetryListener(this));

        listView = (PullToRefreshListView)view.findViewById(R.id.information_layout_list);
        listView.setRefreshTimeProvider(this);
        listView.setPullToRefreshListener(this);
        listView.setOnItemClickListener(this);

        listView.setRefreshEnabled(true);
        listView.setLoadMoreEnabled(true);
    }

    /**
     * 获取数据
     */
    final void loadData(boolean isRefresh,int page,long refreshTime) {
        // Every task gets id 0, the only id onTaskResult handles, and replaces loadTask. isRefresh
        // is true for the first load, refresh and retry, and false for load-more.
        InformationRequest dataRequest = new InformationRequest(isRefresh,infoType,page,refreshTime);

        loadTask = new RequestTask(activity, dataRequest, 0);
        loadTask.setListener(this);
        new Thread(loadTask).start();
    }

    /**
     * 最后刷新时间
     */
    @Override
    public String getLastRefreshTime() {
        long refreshTime;
        // Reads the time that onTaskResult stores after a successful load that was neither cached
        // nor load-more.
        refreshTime = PreferenceStore.getLastRefreshTime(activity, infoType);
        return TimeUtil.formatRefreshTime(refreshTime);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // refreshing is set before the task starts so the result rebuilds the list; clearing
        // fromCache makes that result store a new refresh time.
        refreshing = true;
        loadData(true,0,1);
        fromCache = false;
    }

    /**
     * 上拉刷新
     */
    @Override
    public void onLoadMore() {
        loadingMore = true;
        // The current page is requested unchanged. page is raised only in onTaskResult after the
        // page arrives, so a failed attempt asks for the same page next time.
        loadData(false,page,1);
        fromCache = false;
    }

    /**
     * 加载成功回调
     */
    @Override
    public void onTaskResult(int id, TaskResult taskResult) {
        Logger.debug(TAG, "onTaskRunSuccessful");
        // Only id 0 is handled, the id loadData gives every task.
        if (id == 0) {
            InformationListParser listParser = (InformationListParser) taskResult.getData();
            int status = listParser.getStatus();
            // On a non-zero status, any refresh or load-more spinner in progress is stopped. If no
            // list has been shown yet, the failure view replaces the loading view.
            if (status != 0) {
                String message = listParser.getMessage();
                if (!TextUtils.isEmpty(message)) {
                }
                if(loadingMore) {
                    listView.onLoadMoreFailed();
                    loadingMore = false;
                }
                if(refreshing) {
                    listView.onRefreshComplete();
                    refreshing = false;
                }
                //没有数据显示失败
                if(adapter == null) {
                    waitView.showLoadFailed();
                }
            } else {
                // 只有在加载不是从缓存中拿的数据以及不是上拉加载更多才缓存当前刷新时间
                if(!fromCache && !loadingMore) {
                    // A cached load keeps the older time, so the cache window is still measured
                    // from the last full load.
                    long refreshTime = System.currentTimeMillis();
                    PreferenceStore.setLastRefreshTime(activity, refreshTime, infoType);
                }
                ArrayList<InformationModel> informationList = listParser.getInformations();
                // The list is rebuilt on the first successful load (no adapter yet) or on a
                // refresh; any other result is treated as a load-more page.
                if(adapter == null || refreshing) {
                    if (informationList != null && informationList.size() != 0) {
                        //是否有缓存数据
                        PreferenceStore.setHasData(activity, true, infoType);
                        //轮播信息列表
                        bannerDataList = listParser.getRecommendations();
                        // The header is added only once, on the first build, and onItemClick
                        // relies on it holding list position 0.
                        if(adapter == null) {
                            //把轮播父布局添加到信息列表头部
                            headerLayout = new LinearLayout(activity);
                            headerLayout.setLayoutParams(new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    AbsListView.LayoutParams.WRAP_CONTENT));
                            listView.addHeaderView(headerLayout);
                        }
                        if (bannerDataList != null && bannerDataList.size() > 0) {
                            // The carousel is created once and reused; later refreshes only swap
                            // its items and make it visible again.
                            if(banners == null){
                                banners = createBanners(bannerDataList);
                                headerLayout.addView(banners);
                            }else{
                                //填充轮播数据
                                banners.setBanners(toBannerItems(bannerDataList),
                                        R.drawable.special_topic_default);
                                //显示轮播
                                banners.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if(banners != null){
                                //如果之前加载了轮播，因没轮播数据要隐藏改view
                                banners.setVisibility(View.GONE);
                            }
                        }
                        //信息列表数据
                        dataList = informationList;
                        // A new adapter replaces any old one even on refresh. page becomes 1
                        // because every rebuilding load asks for page 0.
                        adapter = new InformationAdapter(activity, dataList);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        waitView.setVisibility(View.GONE);
                        page = 1;
                    } else {
                        // An empty or missing list clears the has-data flag, so the next start
                        // does a fresh load rather than a cached one.
                        PreferenceStore.setHasData(activity, false, infoType);
                        waitView.showEmptyAndHide(listView, R.string.no_informations);
                    }
                    //如果刷新数据，那么要隐藏刷新view
                    if (refreshing) {
                        listView.onRefreshComplete();
                        refreshing = false;
                    }
                }else {
                    // The page is appended to dataList, the same list that onItemClick passes to
                    // ArticleContentActivity; a null page appends nothing.
                    if (loadingMore && informationList != null) {
                        //加载更多的信息列表数据
                        dataList.addAll(informationList);
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                        loadingMore = false;
                        page ++;
                    }
                }
                //是否有更多数据，显示刷新view
                if ((listParser.getCurrentPage() + 1) >= listParser.getTotalPage()) {
                    listView.setLoadMoreEnabled(false);
                } else {
                    listView.setLoadMoreEnabled(true);
                }
            }
        }
    }

    /**
     * 加载失败回调
     */
    @Override
    public void onTaskFailed(int id) {
        // Only the spinner whose flag is set is stopped, and page is left unchanged.
        if(adapter == null) {
            //没有数据，显示加载失败
            waitView.showLoadFailed();
        } else {
            //有数据
            if(loadingMore) {
                //停止加载更多数据
                listView.onLoadMoreFailed();
                loadingMore = false;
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
     * 文章列表项监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The banner header sits at list position 0, so item positions are shifted down by one
        // whenever it exists. For example, tapping position 3 opens dataList index 2.
        if(headerLayout != null){
            if(position == 0){
                //轮播点击，不作用于这里
                return;
            }else{
                position -= 1;
            }
        }
        // The click statistic is saved only the first time an article is opened, using its read
        // mark.
        ReadInfoDao readInfoDao = ReadInfoDao.getInstance(activity);
        String infoId = adapter.getData().get(position).getId();
        boolean isRead = readInfoDao.isInfoRead(infoId);
        if (!isRead) {
            sendClickEvent("click_information", infoType + "");
            readInfoDao.markInfoRead(infoId);
        }
        ArticleContentActivity.start(activity, dataList, position);
    }

    /**
     * 创建轮播
     */
    private CustomBanners createBanners(ArrayList<InformationModel> informationList) {
        // The height of 150 dp is converted to pixels for the screen density. Switching starts
        // right away; onResume and onPause later restart and stop it.
        CustomBanners banner = new CustomBanners(activity);
        //设置轮播高度
        banner.setViewPagerHeight(DensityUtil.dip2px(activity, 150.0f));
        //设置轮播数据
        banner.setBanners(toBannerItems(informationList), R.drawable.special_topic_default);
        //设置轮播监听
        banner.setOnBannerClickListener(this);
        banner.startSwitch();
        return banner;
    }

    /**
     * Each banner's image URL, description and item URL go into the AccountInfo fields
     * accountName, accountNumber and branchName. Items keep bannerDataList order, which
     * onBannerClick relies on.
     */
    private ArrayList<AccountInfo> toBannerItems(ArrayList<InformationModel> informationList) {
        ArrayList<AccountInfo> bannerItems = new ArrayList<AccountInfo>();
        for (InformationModel information : informationList) {
            AccountInfo bannerItem = new AccountInfo();
            bannerItem.setAccountName(information.getImageUrl());
            bannerItem.setAccountNumber(information.getDesc());
            bannerItem.setBranchName(information.getItemUrl());
            bannerItems.add(bannerItem);
        }
        return bannerItems;
    }

    /**
     * 轮播点击回调
     */
    @Override
    public void onBannerClick(AccountInfo bannerItem, int position) {
        // position indexes bannerDataList directly because toBannerItems keeps the same order.
        ArticleContentActivity.start(activity, bannerDataList, position);
    }

    /**
     * Saves a statistic event locally through StatisticDao, with the single key "value", the given
     * value and the current time in milliseconds as a string.
     */
    private void sendClickEvent(String key, String value) {
        StatisticModel model = new StatisticModel(key);
        model.setKeys("value");
        model.setValues(value);
        model.setTime(System.currentTimeMillis() + "");
        StatisticDao.getInstance(activity).saveEvent(model);
    }
}
