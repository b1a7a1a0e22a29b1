/*
 * A ListView whose header row is hidden by a negative top padding. onTouchEvent follows a downward
 * drag that starts at the top and moves through STATE_PULL and STATE_RELEASE as the header is
 * pulled out. A release in RELEASE switches to STATE_REFRESHING and calls onRefresh, and the
 * caller's onRefreshComplete then hides the header again. The footer asks for the next page
 * through its click listener. onScrollStateChanged also calls that listener when the footer
 * scrolls into view, but skips it while loadingMore is set, until onLoadMoreComplete or
 * onLoadMoreFailed. Item clicks are passed on through HeaderSkippingListener.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.wangcai.R;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for the next
 * page, by a tap or by scrolling to the end. The header is the first list row; item clicks are
 * reported without it, so position 0 is the first row the caller added.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * The header moves by half the finger distance.
     */
    private static final int PULL_RATIO = 2;

    /**
     * Told about both gestures; read by PullToRefreshClickListener for the footer.
     */
    PullToRefreshListener pullToRefreshListener;
    /**
     * True from the footer request until onLoadMoreComplete or onLoadMoreFailed.
     */
    boolean loadingMore = false;

    private RefreshTimeProvider refreshTimeProvider;
    private boolean refreshEnabled = false;
    private boolean loadMoreEnabled = false;
    /**
     * Read from the layout attribute. When a RefreshTimeProvider is also set, the header shows the
     * last refresh time under its text.
     */
    private boolean displayTime;

    private View headerView;
    private ProgressBar headerProgress;
    private ImageView headerArrow;
    private TextView headerText;
    private TextView headerTime;
    /**
     * Measured once. It is used as the negative top padding that hides the header and as the pull
     * distance needed to reach STATE_RELEASE.
     */
    private int headerHeight;

    private View footerView;
    private View footerContent;
    private ProgressBar footerProgress;
    private TextView footerText;
    private PullToRefreshClickListener footerListener;

    private int state = STATE_DONE;
    /**
     * -1 means no drag start is recorded; a start is recorded only while the list is at its top.
     */
    private float startY = -1;

    public interface PullToRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface RefreshTimeProvider {
        String getLastRefreshTime();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pullToRefreshListView);
        displayTime = a.getBoolean(R.styleable.PullToRefreshListView_isDisplayTime, false);
        a.recycle();
        initHeader(context);
        initFooter(context);
        super.setOnScrollListener(this);
    }

    private void initHeader(Context context) {
        headerView = LayoutInflater.from(context).inflate(R.layout.refresh_list_loading_view, null);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        headerArrow = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
        headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        headerTime = (TextView) headerView.findViewById(R.id.pull_to_refresh_time);
        // Measured unconstrained before the header has a parent, so headerHeight is its natural
        // height.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // DONE applies the negative padding, so the header starts out hidden.
        setState(STATE_DONE);
        // Not selectable, so a tap on it never reaches the item click listener.
        addHeaderView(headerView, null, false);
    }

    private void initFooter(Context context) {
        LinearLayout footer = new LinearLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        // 10dp in pixels, for example 20px at density 2; the cast truncates any fraction.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setPadding(padding, 0, 0, 0);
        content.addView(footerProgress);
        content.addView(footerText);
        footer.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footerContent = content;
        footerView = footer;
        footerListener = new PullToRefreshClickListener(this);
        footerView.setOnClickListener(footerListener);
        showFooterIdle(R.string.pull_to_refresh_tap_label);
        // The footer row itself stays in the list; only its content is hidden until
        // setLoadMoreEnabled(true).
        footerContent.setVisibility(GONE);
        addFooterView(footerView, null, false);
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.pullToRefreshListener = listener;
    }

    public void setRefreshTimeProvider(RefreshTimeProvider provider) {
        this.refreshTimeProvider = provider;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    /**
     * Disabled hides the footer; enabled shows it ready for a tap unless a page is loading.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        footerContent.setVisibility(enabled ? VISIBLE : GONE);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new HeaderSkippingListener(listener));
    }

    public void onRefreshComplete() {
        setState(STATE_DONE);
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        showFooterIdle(R.string.pull_to_refresh_tap_label);
    }

    /**
     * The footer then offers a retry; a tap asks for the same page again.
     */
    public void onLoadMoreFailed() {
        loadingMore = false;
        showFooterIdle(R.string.refresh_retry);
    }

    void showFooterLoading() {
        // Unlike showFooterIdle, this also makes the footer content visible.
        footerContent.setVisibility(VISIBLE);
        footerProgress.setVisibility(VISIBLE);
        footerText.setText(R.string.ptrl_refreshing_please_wait2);
    }

    /**
     * The content's visibility is left alone, so a footer hidden by setLoadMoreEnabled(false)
     * stays hidden.
     */
    private void showFooterIdle(int textRes) {
        footerProgress.setVisibility(GONE);
        footerText.setText(textRes);
    }

    private void setState(int newState) {
        state = newState;
        // PULL and RELEASE change only the text, since onTouchEvent sets the padding on each move;
        // DONE and REFRESHING also set the padding, arrow and progress.
        switch (newState) {
            case STATE_DONE:
                headerView.setPadding(0, -headerHeight, 0, 0);
                headerProgress.setVisibility(GONE);
                headerArrow.setVisibility(VISIBLE);
                headerText.setText(R.string.ptrl_drag_to_refresh);
                break;
            case STATE_PULL:
                headerText.setText(R.string.ptrl_drag_to_refresh);
                break;
            case STATE_RELEASE:
                headerText.setText(R.string.ptrl_release_to_finish);
                break;
            case STATE_REFRESHING:
                headerView.setPadding(0, 0, 0, 0);
                headerProgress.setVisibility(VISIBLE);
                headerArrow.setVisibility(GONE);
                headerText.setText(R.string.ptrl_refreshing_please_wait);
                break;
        }
        // The time line is refreshed on every state change while it is enabled and a provider is
        // set.
        if (displayTime && refreshTimeProvider != null) {
            headerTime.setVisibility(VISIBLE);
            headerTime.setText(getContext().getString(R.string.last_refresh_time,
                    refreshTimeProvider.getLastRefreshTime()));
        } else {
            headerTime.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refresh is off or a refresh is running, every touch goes straight to the list.
        if (refreshEnabled && state != STATE_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A drag counts only from a touch that starts at the top. Otherwise the first
                    // move that finds the list at its top records the start.
                    startY = isAtTop() ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (startY < 0 && isAtTop()) {
                        startY = ev.getY();
                    }
                    // The result is integer. With headerHeight 120, a 300px drag gives offset 150
                    // and top padding 30, so RELEASE; a 200px drag gives 100 and padding -20, so
                    // PULL.
                    int offset = startY < 0 ? 0 : (int) (ev.getY() - startY) / PULL_RATIO;
                    if (offset > 0 && isAtTop()) {
                        headerView.setPadding(0, offset - headerHeight, 0, 0);
                        setState(offset >= headerHeight ? STATE_RELEASE : STATE_PULL);
                        // setSelection(0) keeps the header in view while its padding grows, and
                        // returning true keeps the list from scrolling with the finger.
                        setSelection(0);
                        return true;
                    } else if (state != STATE_DONE) {
                        setState(STATE_DONE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    if (state == STATE_RELEASE) {
                        setState(STATE_REFRESHING);
                        if (pullToRefreshListener != null) {
                            pullToRefreshListener.onRefresh();
                        }
                        // The list itself sees a cancel, so the release is not taken as a tap.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return true;
                    } else if (state == STATE_PULL) {
                        setState(STATE_DONE);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The hidden header has no height, so the list also counts as at the top while the first
     * row after it starts at the top edge.
     */
    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 || (getFirstVisiblePosition() == 1 && getChildCount() > 0
                && getChildAt(0).getTop() >= 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scrolling the footer into view asks for the next page like a tap on it.
        if (scrollState == SCROLL_STATE_IDLE && loadMoreEnabled && !loadingMore
                && getLastVisiblePosition() == getCount() - 1) {
            footerListener.onClick(footerView);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Reports item positions without the pull header row.
     */
    private static class HeaderSkippingListener implements OnItemClickListener {
        private final OnItemClickListener listener;

        HeaderSkippingListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap on list row 3 is reported as position 2.
            listener.onItemClick(parent, view, position - 1, id);
        }
    }
}
