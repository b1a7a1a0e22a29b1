/*
 * Shows the articles of one topic in a pull-to-refresh list, with a header that holds the topic
 * brief and description. onCreate picks a cached or a fresh request, and loadTopic runs it on a
 * new thread through RequestTask. The result comes back through onTaskResult or onTaskFailed.
 * Those handlers read the shared flags refreshing and loadingMore, and the shared pageIndex, to
 * tell a first load, a pull refresh and a load-more apart, and then update the list, the wait view
 * and the stored refresh time. A topic with one article opens that article directly. finish can
 * bring the main screen forward when the topic was opened with finish type 1.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.WangcaiApplication;
import com.android.wangcai.adapter.TopicDetailAdapter;
import com.android.wangcai.database.ReadInfoDao;
import com.android.wangcai.model.InformationModel;
import com.android.wangcai.parser.TopicDetailParser;
import com.android.wangcai.request.TaskResult;
import com.android.wangcai.request.TopicDetailRequest;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.util.Logger;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.util.TimeUtil;
import com.android.wangcai.widget.PullToRefreshListView;
import com.android.wangcai.widget.TitleBarLayout;
import com.android.wangcai.widget.WaitView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailActivity extends Activity implements AdapterView.OnItemClickListener,
        RequestTask.RequestListener, PullToRefreshListView.RefreshTimeProvider, TitleBarLayout.TitleBarCallback {
    /**
     * Extra keys for the topic id and the finish type that the start methods write and
     * readArguments reads.
     */
    private static final String TAG = "TopicContentActivity";
    private static final String EXTRA_TOPIC_MODEL = "topic_model";
    private static final String EXTRA_FINISH_TYPE = "finishType";

    /**
     * Finish types; finish acts only on the value 1. TYPE_NORMAL also serves as the request type
     * passed to RequestTask.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_REFRESH = 1;

    private WaitView waitView;
    private PullToRefreshListView listView = null;
    private TopicDetailAdapter adapter;
    private RequestTask taskRunner = null;

    /**
     * Zero-based page of the most recent request. The last page has been reached when pageIndex +
     * 1 equals the total page count.
     */
    int pageIndex = 0;
    boolean refreshing = false;
    boolean loadingMore = false;
    int finishType = TYPE_NORMAL;// 1表示关闭时需要回到主界面
    /**
     * When true, finish closes this screen without opening the main or welcome screen, whatever
     * the finish type.
     */
    boolean skipMain = false;

    private int topicId;
    private String topicBrief;
    private String topicDesc;

    private ReadInfoDao readStatusStore;
    /**
     * The article list that the adapter shows and that is handed to ArticleContentActivity. It is
     * replaced on a first load or a refresh and appended to on a load-more.
     */
    ArrayList<InformationModel> articles;
    /**
     * Posts the delayed opening of the only article when a topic has exactly one.
     */
    private static Handler handler = new Handler();
    /**
     * True when the first load was requested with a stored refresh time. It stops onTaskResult
     * from saving a new refresh time for that result.
     */
    boolean fromCache;

    public static void start(Context context, int topicId) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TOPIC_MODEL, topicId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Also records a finish type. FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity
     * start this screen.
     */
    public static void startWithFinishType(Context context, int topicId, int finishType) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TOPIC_MODEL, topicId);
        bundle.putInt(EXTRA_FINISH_TYPE, finishType);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail_layout);
        readArguments();
        initTitleBar();
        initList();
        long lastRefreshTime = PreferenceStore.getTopicDetailLastRefreshTime(this, topicId);
        // The stored refresh time is reused only if TimeUtil still counts it as valid and the
        // topic is flagged as having cached data. Otherwise the request carries 1L in place of a
        // refresh time. Both branches pass forceLoad as true and page 0.
        if (TimeUtil.isCacheValid(lastRefreshTime)
                && PreferenceStore.hasTopicDetailCacheData(this, topicId)) {
            loadTopic(true, 0, TimeUtil.toRequestTime(lastRefreshTime));
            fromCache = true;
            pageIndex = 0;
        } else {
            loadTopic(true, 0, 1L);
            fromCache = false;
        }

        // Used by onItemClick to mark tapped articles as read.
        readStatusStore = ReadInfoDao.getInstance(this);
    }

    private void readArguments() {
        // Both start methods put the topic id in the extras. finishType falls back to TYPE_NORMAL
        // when start, which adds no finish type, was used.
        Bundle bundle = getIntent().getExtras();
        topicId = bundle.getInt(EXTRA_TOPIC_MODEL);
        finishType = bundle.getInt(EXTRA_FINISH_TYPE, TYPE_NORMAL);
    }

    private void initTitleBar() {
        TitleBarLayout titleLayout = (TitleBarLayout) this.findViewById(R.id.topic_detail__title_layout);
        titleLayout.setBackVisible(true);
        titleLayout.setTitle(this.getString(R.string.topic_detail_title));
        titleLayout.setTitleBarCallback(this);
        titleLayout.setMoreVisible(false);
    }

    private void initList() {
        waitView = (WaitView) findViewById(R.id.topic_detail_wait_view);
        listView = (PullToRefreshListView) findViewById(R.id.topic_detail_layout_list);
        waitView.setCallback(new TopicDetailRetryListener(this));
        // Load-more stays off until a first-page result shows that more pages exist.
        listView.setLoadMoreEnabled(false);
        listView.setRefreshEnabled(true);
        listView.setRefreshTimeProvider(this);
        listView.setOnItemClickListener(this);
        listView.setPullToRefreshListener(new TopicDetailRefreshListener(this));
        waitView.showLoading();
    }

    /**
     * Each call replaces taskRunner and starts a new thread. Its result arrives through
     * onTaskResult or onTaskFailed, because this activity is set as the listener.
     */
    void loadTopic(boolean forceLoad, int pageIndex, long lastRefreshTime) {
        // The overlay covers only loads with nothing shown yet; pulls keep their own spinners.
        if (adapter == null) {
            waitView.showLoading();
        }
        TopicDetailRequest request =
                new TopicDetailRequest(topicId, forceLoad, pageIndex, lastRefreshTime);
        // TYPE_NORMAL is also used as the request type. onTaskResult ignores results of any other
        // type.
        taskRunner = new RequestTask(this, request, TYPE_NORMAL);
        taskRunner.setListener(this);
        Thread thread = new Thread(taskRunner);
        thread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the existing rows each time the activity comes back into view, so that they
        // reflect their current data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void finish() {
        // Only for finish type 1 with skipMain unset. If the main activity is still alive, its
        // task is brought forward as a launcher start; otherwise the welcome screen is started.
        // This screen then closes in either case.
        if (!skipMain && finishType == 1) {
            // 需要检查是否已经启动了程序，没有启动则需要启动
            if (((WangcaiApplication) this.getApplication()).isMainActivityAlive()) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClass(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                this.startActivity(intent);
            } else {
                Intent intent = new Intent(this, WelcomeActivity.class);
                this.startActivity(intent);
            }
        }

        super.finish();
    }

    @Override
    public void onBackClick() {
        this.finish();
    }

    @Override
    public void onMenuItemClick(int itemId) {

    }

    @Override
    public void onTaskResult(int requestType, TaskResult result) {
        Logger.info(TAG, "onTaskRunSuccessful");
        if (requestType == TYPE_NORMAL) {
            // The refresh time is stored only for a successful network load of the first page, not
            // for cached data, an error reply or a load-more request.
            if (!fromCache && !loadingMore && result.getData().getStatus() == 0) {
                PreferenceStore.setTopicDetailLastRefreshTime(this, System.currentTimeMillis(), topicId);
            }

            // The result data is expected to be a TopicDetailParser; any other type would make
            // this cast throw.
            TopicDetailParser detailParser = (TopicDetailParser) result.getData();
            int totalPage = detailParser.getTotalPage();
            if (detailParser.getStatus() != 0) {
                String errorMessage = detailParser.getMessage();
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }

                if (refreshing) {
                    listView.onRefreshComplete();
                    refreshing = false;
                }

                if (adapter == null) {
                    waitView.showLoadFailed();
                }

                // A failed later page steps pageIndex back so that a retry asks for the same page
                // again. A failed first page hides the list unless articles are already shown.
                if (pageIndex > 0) {
                    pageIndex--;
                    listView.onLoadMoreFailed();
                    loadingMore = false;
                } else if (adapter == null) {
                    listView.setVisibility(View.GONE);
                    waitView.showLoadFailed();
                }
            } else {
                List<InformationModel> list = detailParser.getInformations();
                // A refresh or the first load starts a fresh article list, and takes the topic
                // title and description from this reply.
                if (refreshing || adapter == null) {
                    articles = new ArrayList<InformationModel>();
                    topicBrief = detailParser.getTitle();
                    topicDesc = detailParser.getDesc();

                    // A null list counts as a failure and an empty list shows the empty hint. Both
                    // mark the topic as having no cached data.
                    if (list == null) {
                        PreferenceStore.setTopicDetailHasCacheData(this, false, topicId);
                        Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        listView.setVisibility(View.GONE);
                        waitView.showLoadFailed();
                    } else if (list.size() == 0) {
                        PreferenceStore.setTopicDetailHasCacheData(this, false, topicId);
                        waitView.showEmpty(R.string.no_special_topic_request_url);
                    } else {
                        if (list.size() == 1) {
                            PreferenceStore.setTopicDetailHasCacheData(this, true, topicId);
                            // 对于只有一篇文章的情形，直接跳转到阅读文章页面
                            articles.addAll(list);
                            // With one article, the list and adapter are never built. The article
                            // opens 500 ms later through the static handler.
                            handler.postDelayed(new TopicDetailOpenArticleRunnable(this), 500L);
                        } else {
                            PreferenceStore.setTopicDetailHasCacheData(this, true, topicId);
                            if (adapter == null) {
                                // The header is added only once, when the adapter is first
                                // created. That is why onItemClick treats position 0 as the
                                // header.
                                listView.addHeaderView(createBriefHeader());
                            }

                            articles.addAll(list);

                            listView.setVisibility(View.VISIBLE);
                            waitView.setVisibility(View.GONE);

                            if (adapter == null) {
                                adapter = new TopicDetailAdapter(this, articles);
                                listView.setAdapter(adapter);
                            } else { // 下拉刷新
                                adapter.setData(articles);
                            }
                        }

                        Logger.info(TAG, (pageIndex + 1 == totalPage) + "");
                        // For example, pageIndex 0 with totalPage 1 gives 0 + 1 == 1 and turns
                        // load-more off, while totalPage 3 leaves it on.
                        if (pageIndex + 1 == totalPage) {
                            listView.setLoadMoreEnabled(false);
                        } else {
                            listView.setLoadMoreEnabled(true);
                        }
                    }
                    if (refreshing) {
                        listView.onRefreshComplete();
                        refreshing = false;
                    }

                } else if (loadingMore) {
                    // A load-more appends the new page to the same list and pushes it to the
                    // adapter again. For example, pageIndex 2 with totalPage 3 gives 3 >= 3, which
                    // turns load-more off.
                    if (list != null) {
                        articles.addAll(list);
                        adapter.setData(articles);
                        adapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                        loadingMore = false;
                        if (pageIndex + 1 >= totalPage) {
                            listView.setLoadMoreEnabled(false);
                        } else {
                            listView.setLoadMoreEnabled(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTaskFailed(int requestType) {
        // Before anything is shown, only the wait view reports the failure. Once a list exists,
        // any running spinners are stopped (a failed load-more steps the page back, so a retry
        // requests the same page) and a toast is shown.
        if (adapter == null) {
            waitView.showLoadFailed();
        } else {
            if (loadingMore) {
                listView.onLoadMoreFailed();
                loadingMore = false;
                pageIndex--;
            }
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
            Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskProgress(int requestType) {
    }

    @Override
    public String getLastRefreshTime() {
        // The label is the stored refresh time of this topic, formatted as text. It therefore
        // changes whenever a new refresh time is saved.
        return TimeUtil
                .formatRefreshTime(PreferenceStore.getTopicDetailLastRefreshTime(this, topicId));
    }

    /**
     * Inflated with no parent and filled from topicBrief and topicDesc, so it must run after
     * onTaskResult has set those two fields, as it does above.
     */
    private View createBriefHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.topic_detail_item_brief_layout, null);
        TextView topicBriefTv = (TextView) view.findViewById(R.id.topic_brief_tv);
        TextView topicDescTv = (TextView) view.findViewById(R.id.topic_desc_tv);
        topicBriefTv.setText(topicBrief);
        topicDescTv.setText(getString(R.string.guide_tip, topicDesc));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the brief header, so list positions are shifted by one. Tapping position 1
        // opens article index 0. The article is marked read and the rows are redrawn before
        // ArticleContentActivity opens with the whole list.
        if (position != 0) {
            int index = position - 1;
            InformationModel model = (InformationModel) adapter.getItem(index);
            readStatusStore.markInfoRead(model.getId());
            adapter.notifyDataSetChanged();
            ArticleContentActivity.start(this, articles, index);
        }
    }
}
