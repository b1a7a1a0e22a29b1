/*
 * Keeps a horizontally scrolling row of tabs in step with a ViewPager. setViewPager installs a
 * PageListener and builds one tab per page, and a click on a tab sets the pager's current item.
 * The PageListener callbacks update currentPosition, currentPositionOffset and selectedPosition,
 * scroll the strip and redraw it. onDraw reads that shared state to place the indicator under the
 * current tab, blending toward the next tab during a swipe. The style setters store their values
 * and restyle any tabs already built, and buildTabs applies the stored values to new tabs.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页签条：ViewPager每页一个页签，选中页下方画指示条。页签标题和图标由适配器实现的TabArgsProvider接口提供：
 * 图标为-1时是文字页签，标题为空时是图标页签，否则是图标加文字。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** 适配器按位置返回页签参数 {String 标题, Integer 图标资源或-1}. */
    public interface TabArgsProvider {
        Object[] getTabArgs(int position);
    }

    public interface OnPagerTabListener {
        void onPageSelected(int position);
    }

    /** 页签的点击监听器用它切换页面. */
    ViewPager pager;

    private LinearLayout tabsContainer;
    private OnPagerTabListener pagerTabListener;
    private int tabCount;
    /**
     * currentPosition is the page at the left of the current swipe, and currentPositionOffset is
     * its fraction toward the next page, from 0 up to but not including 1. selectedPosition is the
     * page whose tab text uses the selected color.
     */
    private int currentPosition = 0;
    private int selectedPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * The last scroll target, kept so that scrollTo runs only when the target changes.
     */
    private int lastScrollX = 0;

    private Paint rectPaint;
    private Paint dividerPaint;

    private int indicatorColor = 0xFFE04113;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    /**
     * How far from the left edge scrollToChild keeps the current tab once the strip has moved past
     * the first tab at rest.
     */
    private int scrollOffset;

    private int tabTextSize = 14;
    private int tabTextColor = 0xFF666666;
    private int selectedTabTextColor = 0xFF666666;
    private Typeface tabTypeface = null;
    private int tabTypefaceStyle = Typeface.NORMAL;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // setFillViewport stretches the tab row to the strip's width when the tabs are narrower;
        // setWillNotDraw(false) keeps onDraw running for the indicator, underline and dividers.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(12);
        scrollOffset = dp(52);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dp(1));
    }

    private int dp(int value) {
        // The int cast rounds down: 3dp is 6px at density 2, and 4px rather than 4.5 at density
        // 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * 绑定ViewPager，按适配器的页数建页签。
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // This replaces whatever page change listener the pager had. The pager's adapter must
        // already be set, since buildTabs reads its count.
        pager.setOnPageChangeListener(new PageListener());
        buildTabs();
    }

    public void setOnPagerTabListener(OnPagerTabListener listener) {
        this.pagerTabListener = listener;
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            String title = null;
            int icon = -1;
            // An adapter without TabArgsProvider, or null args, leaves a null title and icon -1,
            // which gives an empty text tab. args[1] is unboxed, so it must be a non-null Integer.
            if (adapter instanceof TabArgsProvider) {
                Object[] args = ((TabArgsProvider) adapter).getTabArgs(i);
                if (args != null) {
                    title = (String) args[0];
                    icon = (Integer) args[1];
                }
            }
            // {"Home", -1} gives a text tab, {"", a resource id} gives an icon tab, and {"Home", a
            // resource id} gives the icon to the left of the title.
            if (icon == -1) {
                addTextTab(i, title);
            } else if (title == null || title.length() == 0) {
                addIconTab(i, icon);
            } else {
                addIconTextTab(i, title, icon);
            }
        }
        // The indicator and the selected color start on the pager's current page, not on page 0.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
    }

    private void addTextTab(int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setOnClickListener(new TextTabClickListener(this, position));
        addTab(tab);
    }

    private void addIconTab(int position, int resId) {
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(resId);
        tab.setOnClickListener(new IconTabClickListener(this, position));
        addTab(tab);
    }

    private void addIconTextTab(int position, String title, int resId) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        tab.setCompoundDrawablePadding(dp(4));
        tab.setOnClickListener(new IconTextTabClickListener(this, position));
        addTab(tab);
    }

    private void addTab(View tab) {
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            // Padding is reapplied here so that setTabPadding reaches tabs already built;
            // icon-only tabs are ImageButtons and get no text styles.
            v.setPadding(tabPadding, 0, tabPadding, 0);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
                tab.setTypeface(tabTypeface, tabTypefaceStyle);
                tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        // The target puts the tab's left edge plus offset at scrollOffset px from the strip's left
        // edge: a tab left of 300, offset 40 and scrollOffset 104 give scrollX 236. Only the first
        // tab at rest skips the subtraction, so it sits flush with the edge.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With tabCount 0 there is no child to read; in edit mode, such as a layout preview,
        // nothing is drawn.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // 选中页签下的指示条，滑动时向下一页签过渡
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Each edge blends toward the next tab by the swipe fraction: a current tab at 0–200
            // and a next tab at 200–350, at offset 0.5, give 100 to 275.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // 整条底线
        rectPaint.setColor(underlineColor);
        // The underline spans the whole tab row, which can be wider than the visible strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // 页签间的分隔线
        dividerPaint.setColor(dividerColor);
        // Draws one divider at the right edge of every tab but the last, inset by dividerPadding
        // from the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the swipe: halfway from page 2 to page 3 gives 2
            // and 0.5.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Guards against a pager with more pages than tabs, which would leave no child to
            // read.
            if (tabCount > position) {
                // The pixel offset is that fraction of the current tab's width, so the strip
                // scrolls in step with the swipe.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // At rest the strip snaps to the current page with no offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The selected text color changes only when a page is selected, not during a drag. The
            // offset is cleared so the indicator sits fully under the new tab.
            selectedPosition = position;
            currentPosition = position;
            currentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
            if (pagerTabListener != null) {
                pagerTabListener.onPageSelected(position);
            }
        }
    }

    /** 字号，单位sp. */
    public void setTextSize(int textSizeSp) {
        this.tabTextSize = textSizeSp;
        updateTabStyles();
    }

    /**
     * @param normalColorRes 未选中页签的文字颜色资源
     * @param selectedColorRes 选中页签的文字颜色资源
     */
    public void setTextColors(int normalColorRes, int selectedColorRes) {
        this.tabTextColor = getResources().getColor(normalColorRes);
        this.selectedTabTextColor = getResources().getColor(selectedColorRes);
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.tabTypeface = typeface;
        this.tabTypefaceStyle = style;
        updateTabStyles();
    }

    /** 页签左右内边距，单位px. */
    public void setTabPadding(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }
}
