/*
 * Shows a list of AccountInfo entries as swipeable pages, with one radio-button dot per page and a
 * description line under the current page. setBanners builds the page views, the dots and the
 * adapter. onPageSelected keeps currentIndex, the checked dot and the description in step with the
 * pager. startSwitch runs a Timer that picks the next index every 3.5 s and posts it through the
 * handler. Touches pause and resume this timer. Clicks on a page reach OnBannerClickListener
 * either through each page's own listener or through the pager's item-click callback.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.model.AccountInfo;
import com.android.wangcai.util.DensityUtil;
import com.android.wangcai.util.ImageLoader;
import com.android.wangcai.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 可自定义的banners
 *
 */
public class CustomBanners extends LinearLayout implements ViewPager.OnPageChangeListener, SmoothViewPager.OnPageItemClickListener {
    SmoothViewPager viewPager;
    private LinearLayout descLayout;
    private TextView descText;
    private RadioGroup radioGroup;
    private ArrayList<AccountInfo> banners;
    private int defaultImageRes;
    private OnBannerClickListener onBannerClickListener;

    /**
     * Shared by the page-change callback, the pager click callback, setBanners and the timer task,
     * which reads it from the timer thread to pick the next page.
     */
    private int currentIndex = 0;
    private Timer switchTimer;
    /**
     * Created on the thread that constructs the view, so work posted from the timer thread runs
     * there.
     */
    private Handler handler = new Handler();
    private ImageLoader imageLoader;


    public CustomBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomBanners(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        imageLoader = ImageLoader.getInstance(getContext());
        // The inflated layout is added as this view's only child, and its widgets are looked up
        // once here.
        View bannersView = LayoutInflater
                .from(getContext()).inflate(R.layout.custom_banners_layout, null);
        viewPager = (SmoothViewPager) bannersView.findViewById(R.id.custom_banners_viewpager);
        descLayout = (LinearLayout) bannersView.findViewById(R.id.custom_banners_desc_layout);
        descText = (TextView) bannersView.findViewById(R.id.custom_banners_desc_tv);
        radioGroup = (RadioGroup) bannersView.findViewById(R.id.custom_banners_radiogroup);
        addView(bannersView);
    }

    /**
     * A null or empty list is ignored, and the banners already shown stay in place.
     */
    public void setBanners(ArrayList<AccountInfo> banners, int defaultImageRes) {
        if (banners == null || banners.size() == 0) return;
        this.banners = banners;
        this.defaultImageRes = defaultImageRes;

        List<View> viewList = new ArrayList<View>();

        // Old dots are removed so the count always matches the new list.
        radioGroup.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            viewList.add(createItemView());
            radioGroup.addView(createIndicator());
        }
        if (banners.size() == 1) {
            radioGroup.setVisibility(GONE);
        } else {
            radioGroup.setVisibility(VISIBLE);
        }
        // Keeps the previous page where possible; if the list shrank, for example index 4 with 3
        // banners, it falls back to 0.
        if (currentIndex >= banners.size())
            currentIndex = 0;
        ((RadioButton) radioGroup.getChildAt(currentIndex)).setChecked(true);

        viewPager.setAdapter(new BannerPagerAdapter(viewList));
        // The listener is set after the adapter and before setCurrentItem, so onPageSelected can
        // keep the dot and text in sync.
        viewPager.setOnPageChangeListener(CustomBanners.this);
        viewPager.setOnPageItemClickListener(this);
        viewPager.setCurrentItem(currentIndex);
        descText.setText(banners.get(currentIndex).getAccountNumber());
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
    }

    public void setDescBackground(int resId) {
        descLayout.setBackgroundResource(resId);
    }

    public void setDescVisible(boolean visible) {
        if (visible) {
            descLayout.setVisibility(VISIBLE);
        } else {
            descLayout.setVisibility(GONE);
        }
    }

    /**
     * 启动自动切换图片线程
     */
    public void startSwitch() {
        Logger.debug("CustomBanners", "startSwitch");
        // Cancelling any earlier timer first means repeated calls never leave two timers switching
        // pages.
        stopSwitch();
        switchTimer = new Timer();
        // The first switch comes 3.5 s after the call, and later switches follow every 3.5 s.
        switchTimer.schedule(new SwitchTask(), 3500, 3500);
    }

    public void stopSwitch() {
        Logger.debug("CustomBanners", "stopSwitch");
        if (switchTimer != null) {
            switchTimer.cancel();
            switchTimer = null;
        }
    }

    private View createItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.custom_banners_item, null);
    }

    public void setViewPagerHeight(int height) {
        // The width fills the parent and only the height changes.
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height));
    }

    private RadioButton createIndicator() {
        RadioButton indicator = new RadioButton(getContext());
        // Each dot is a fixed 15 dp wide, and its look comes from the page_indicator_bg drawable.
        indicator.setLayoutParams(new RadioGroup.LayoutParams(DensityUtil.dip2px(getContext(), 15), LayoutParams.WRAP_CONTENT));
        indicator.setButtonDrawable(R.drawable.page_indicator_bg);
        return indicator;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        // An empty or null account number clears the text, so the previous page's description
        // never stays on screen.
        String desc = banners.get(position).getAccountNumber();
        if (TextUtils.isEmpty(desc)) {
            descText.setText("");
        } else {
            descText.setText(desc);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A press pauses auto-switching, and lifting or cancelling the touch restarts it with a
        // fresh 3.5 s delay. Touches still pass to the pager because the super result is returned.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopSwitch();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startSwitch();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onPagerItemClick() {
        if (onBannerClickListener != null) {
            onBannerClickListener.onBannerClick(banners.get(currentIndex), currentIndex);
        }
    }

    /**
     * Holds one view per banner, created up front, so a position indexes both views and banners.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        public List<View> views;

        public BannerPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Logger.debug("customBanners", "instantiateItem position:" + position);
            View v = views.get(position);
            AccountInfo banner = banners.get(position);
            String accountName = banner.getAccountName();

            ImageView itemImage = (ImageView) v.findViewById(R.id.custom_banners_item_iv);
            // The image source string is stored as the tag.
            itemImage.setTag(accountName);
            if (TextUtils.isEmpty(accountName)) {
                itemImage.setImageResource(defaultImageRes);
            } else {
                // A numeric account name is used as a drawable resource id. Any other text makes
                // Integer.valueOf throw, so the name is passed to ImageLoader with defaultImageRes
                // as the fallback.
                try {
                    int imageResId = Integer.valueOf(accountName);
                    itemImage.setImageResource(imageResId);
                } catch (Exception e) {
                    imageLoader.displayUrl(accountName, itemImage, defaultImageRes, false);
                }
            }
            // Binds the banner and position at creation time for ItemClickListener.
            v.setOnClickListener(new ItemClickListener(banner, position));

            ((ViewPager) container).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned directly from instantiateItem, so the view is its own key.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved.
            return null;
        }
    }

    private class ItemClickListener implements View.OnClickListener {

        private AccountInfo banner;
        private int position;

        public ItemClickListener(AccountInfo banner, int position) {
            this.banner = banner;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onBannerClickListener != null)
                onBannerClickListener.onBannerClick(banner, position);
        }
    }

    /**
     * Runs on the Timer's background thread, so it computes the next index only and posts the
     * actual switch to the handler.
     */
    class SwitchTask extends TimerTask {
        final CustomBanners owner = CustomBanners.this;

        private SwitchTask() {
        }

        @Override
        public void run() {
            if (banners != null) {
                // Wraps around at the end: with 3 banners and currentIndex 2, the next index is 0.
                int newIndex = currentIndex + 1 >= banners.size() ? 0 : currentIndex + 1;

                handler.post(new BannerSwitchTask(this, newIndex));
            }
        }
    }

    public interface OnBannerClickListener {
        void onBannerClick(AccountInfo banner, int position);
    }
}
