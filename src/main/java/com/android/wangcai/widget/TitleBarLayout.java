/*
 * Builds a horizontal title bar entirely in code: a left group with a back arrow and a logo, a
 * title text, a weighted spacer and a right-hand more container. One TitleBarClickListener type
 * serves both side containers and tells them apart by identity. The left container forwards taps
 * to TitleBarCallback.onBackClick only after setBackVisible(true) attaches that listener. Tapping
 * the more container opens a drop-down PopupWindow listing menuItems; the popup is built on first
 * show and reused afterwards. Picking an item dismisses the popup and reports its position through
 * onMenuItemClick, and with no menu items a tap on the more container does nothing.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.BaseListAdapter;
import com.android.wangcai.model.NamedOption;
import com.android.wangcai.util.DensityUtil;

import java.util.ArrayList;

public class TitleBarLayout extends LinearLayout implements AdapterView.OnItemClickListener {
    private static final int LOGO_RES = R.drawable.title_logo;
    private static final int LOGO_NORMAL_RES = R.drawable.title_logo_normal;
    private static final int BACK_ICON_RES = R.drawable.title_back;
    private static final int MORE_ICON_RES = R.drawable.navi_more;
    private static final int NONE = -1;

    private LinearLayout leftContainer;
    private LinearLayout moreContainer;
    private ImageView backIcon;
    private ImageView logoIcon;
    private ImageView moreIcon;
    private TextView titleText;
    private PopupWindow popupWindow;

    private ArrayList<NamedOption> menuItems;
    private NavigationListAdapter menuAdapter;

    private TitleBarCallback titleBarCallback;

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TitleBarLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * Child order sets left-to-right placement. The weight-1 spacer before the more container
     * takes all leftover width, which pushes that container to the right edge while the title
     * stays next to the left group.
     */
    private void initViews() {
        setGravity(Gravity.CENTER_VERTICAL);
        addView(createLeftContainer());
        addView(createTitleText());
        addView(createSpacer());
        addView(createMoreContainer());
    }

    /**
     * Full-height container with 10dp side padding, so the whole left strip, not just the icons,
     * is the tap target once setBackVisible(true) gives it a listener.
     */
    private LinearLayout createLeftContainer() {
        leftContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftContainer.setLayoutParams(params);
        leftContainer.setOrientation(HORIZONTAL);
        leftContainer.setGravity(Gravity.CENTER);
        leftContainer.setPadding(
                DensityUtil.dip2px(getContext(), 10), 0,
                DensityUtil.dip2px(getContext(), 10), 0);

        leftContainer.addView(createBackIcon());
        leftContainer.addView(createLogoIcon());
        return leftContainer;
    }

    private ImageView createBackIcon() {
        backIcon = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = DensityUtil.dip2px(getContext(), 5);
        backIcon.setLayoutParams(params);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Duplicating parent state makes the icon report the container's pressed state, so a
        // state-list drawable can show feedback when the container is tapped.
        backIcon.setDuplicateParentStateEnabled(true);
        backIcon.setImageResource(BACK_ICON_RES);
        return backIcon;
    }

    private ImageView createLogoIcon() {
        logoIcon = new ImageView(getContext());
        logoIcon.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        logoIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        logoIcon.setImageResource(LOGO_RES);
        logoIcon.setDuplicateParentStateEnabled(true);
        return logoIcon;
    }

    private TextView createTitleText() {
        titleText = new TextView(getContext());
        titleText.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleText.setTextSize(18);
        titleText.setTextColor(Color.WHITE);
        return titleText;
    }

    private View createSpacer() {
        View view = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, 1);
        params.weight = 1.0f;
        view.setLayoutParams(params);
        return view;
    }

    private ImageView createMoreIcon() {
        moreIcon = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The 20dp margins on both sides widen the tappable area inside the full-height more
        // container.
        params.leftMargin = DensityUtil.dip2px(getContext(), 20);
        params.rightMargin = DensityUtil.dip2px(getContext(), 20);
        moreIcon.setLayoutParams(params);
        moreIcon.setScaleType(ImageView.ScaleType.CENTER);
        moreIcon.setImageResource(MORE_ICON_RES);
        moreIcon.setDuplicateParentStateEnabled(true);
        return moreIcon;
    }

    private LinearLayout createMoreContainer() {
        moreContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        moreContainer.setLayoutParams(params);
        moreContainer.addView(createMoreIcon());
        // Opens the menu by default; setMoreAction replaces this listener, after which the popup
        // menu can no longer be reached from here.
        moreContainer.setOnClickListener(new TitleBarClickListener());
        return moreContainer;
    }

    /**
     * The popup and its list are built only on the first call. Later calls reuse them and just
     * show the popup again, anchored below the more container with no offset.
     */
    private void showMenu() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getContext());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Fixed 150dp width, while the height wraps the list content.
            popupWindow.setWidth(DensityUtil.dip2px(getContext(), 150));
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setBackgroundDrawable(
                getResources().getDrawable(R.drawable.navigation_bg));
            popupWindow.setContentView(createMenuList());
        }

        popupWindow.showAsDropDown(moreContainer, 0, 0);
    }

    private ListView createMenuList() {
        // With focusLocked false, every focus override in FocusLockedListView just returns the
        // ListView result.
        ListView list = new FocusLockedListView(getContext(), false);

        menuAdapter = new NavigationListAdapter(getContext());
        // Hands the current menuItems list to the adapter; getView below reads its rows from the
        // outer menuItems field by position.
        menuAdapter.setData(menuItems);

        list.setAdapter(menuAdapter);
        list.setOnItemClickListener(this);
        list.setFocusable(true);
        list.setFocusableInTouchMode(true);
        list.setDivider(getResources().getDrawable(R.drawable.navi_divider));
        list.setDividerHeight(1);
        list.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return list;
    }

    /**
     * When visible, the back arrow shows, the full logo is used and the left strip forwards taps
     * to onBackClick. When hidden, the arrow is removed from layout, the alternate logo is shown
     * and the listener is cleared so taps do nothing. Each true call attaches a new listener
     * instance.
     */
    public void setBackVisible(boolean visible) {
        if (visible) {
            backIcon.setVisibility(View.VISIBLE);
            logoIcon.setImageResource(LOGO_RES);
            leftContainer.setOnClickListener(new TitleBarClickListener());
        } else {
            backIcon.setVisibility(View.GONE);
            logoIcon.setImageResource(LOGO_NORMAL_RES);
            leftContainer.setOnClickListener(null);
        }
    }

    public void setBackIcon(int resId) {
        backIcon.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleRes(int resId) {
        titleText.setText(resId);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden container takes no width and the spacer absorbs
     * it.
     */
    public void setMoreVisible(boolean visible) {
        if (visible) {
            moreContainer.setVisibility(View.VISIBLE);
        } else {
            moreContainer.setVisibility(View.GONE);
        }
    }



    /**
     * Turns the more container into a single action: it shows the container, swaps the icon for
     * resId and replaces the menu-opening listener with the caller's.
     */
    public void setMoreAction(int resId, View.OnClickListener listener) {
        setMoreVisible(true);
        moreIcon.setImageResource(resId);
        moreContainer.setOnClickListener(listener);
    }

    /**
     * Stores the list reference as given; later addMenuItem calls append to that same list.
     */
    public void setMenuItems(ArrayList<NamedOption> menuItems) {
        this.menuItems = menuItems;
    }

    /**
     * Creates the list on first use; resId is later drawn as the row icon and name as the row
     * text.
     */
    public void addMenuItem(int resId, String name) {
        if (menuItems == null) {
            menuItems = new ArrayList<NamedOption>();
        }
        menuItems.add(new NamedOption(resId, name));
    }

    public void setTitleBarCallback(TitleBarCallback callback) {
        this.titleBarCallback = callback;
    }

    /**
     * ListView that, when focusLocked is true, always reports having focus and window focus, and
     * reports touch mode when its touchMode field is set.
     */
    class FocusLockedListView extends ListView {
        private boolean touchMode;
        private boolean focusLocked;

        public FocusLockedListView(Context context, boolean focusLocked) {
            super(context, null);
            this.focusLocked = focusLocked;
            // A transparent cache colour hint and selector leave rows without a solid scroll fill
            // or a selection highlight, so the popup background shows through.
            setCacheColorHint(0x00000000);
            setSelector(R.drawable.transparent);
        }

        @Override
        public boolean isInTouchMode() {
            return (focusLocked && touchMode) || super.isInTouchMode();
        }

        @Override
        public boolean hasWindowFocus() {
            return focusLocked || super.hasWindowFocus();
        }

        @Override
        public boolean isFocused() {
            return focusLocked || super.isFocused();
        }

        @Override
        public boolean hasFocus() {
            return focusLocked || super.hasFocus();
        }
    }

    /**
     * Rows use the view-holder pattern: a recycled row takes its child views from its tag instead
     * of calling findViewById again.
     */
    class NavigationListAdapter extends BaseListAdapter<NamedOption> {

        public NavigationListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(
                        R.layout.navigation_list_item, null);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.navigation_list_item_icon);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.navigation_list_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are read from the outer menuItems field by position, not from the adapter's own
            // stored data.
            NamedOption option = menuItems.get(position);

            // NamedOption's id doubles as the drawable resource for the row icon, as set in
            // addMenuItem.
            holder.icon.setImageResource(option.getId());
            holder.nameText.setText(option.getName());
            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView nameText;
        }

    }

    /**
     * Shared by both side containers. The view identity check picks the action, and any other view
     * is ignored.
     */
    private class TitleBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == leftContainer) {
                if (titleBarCallback != null) {
                    titleBarCallback.onBackClick();
                }
            } else if (view == moreContainer) {
                // A null or empty menu list means the tap does nothing.
                if (menuItems != null && menuItems.size() > 0) {
                    showMenu();
                }
            }
        }

    }

    /**
     * Host hooks: onBackClick for taps on the left strip, and onMenuItemClick with the picked
     * row's index in menuItems.
     */
    public interface TitleBarCallback {
        void onBackClick();
        void onMenuItemClick(int position);
    }

    /**
     * The popup is dismissed before the callback, so it closes even when no callback is set;
     * position is the row index and follows menuItems order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popupWindow.dismiss();
        if (titleBarCallback != null) {
            titleBarCallback.onMenuItemClick(position);
        }
    }
}
