/*
 * Builds the side menu: a user area, a privacy-protection switch, and three grids for financial
 * services, credit card applications and system settings. The first two grids are parsed from XML
 * files that FileUtil prepares and opens. Each is padded with placeholder cells to a multiple of
 * three, and onItemClick skips those placeholders by their id -1 or null bank name. Views are
 * inflated and the grids loaded once per kept view. Privacy and login state are read at setup and
 * read again when the privacy or login screen returns through onActivityResult.
 */
package com.android.wangcai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.activity.BrowserActivity;
import com.android.wangcai.activity.CollectionActivity;
import com.android.wangcai.activity.PrivacyProtectionActivity;
import com.android.wangcai.activity.SoftwareSettingActivity;
import com.android.wangcai.activity.UserRegisterActivity;
import com.android.wangcai.adapter.MenuIconAdapter;
import com.android.wangcai.adapter.MenuImageAdapter;
import com.android.wangcai.adapter.MenuItemAdapter;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.CreditCardItem;
import com.android.wangcai.model.FinancialServicesModel;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.model.Tag;
import com.android.wangcai.parser.BusinessInfoParser;
import com.android.wangcai.parser.CreditCardListParser;
import com.android.wangcai.util.FileUtil;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.FixedGridView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜单
 */
public class MenuFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * File names handed to FileUtil; only BUSINESS_INFO_FILE and APPLY_CARD_FILE are read here.
     */
    public static final String BUSINESS_INFO_FILE = "business_info.xml";
    public static final String TEMP_BUSINESS_INFO_FILE = "temp_business_info.xml";
    public static final String APPLY_CARD_FILE = "apply_card.xml";
    public static final String TEMP_APPLY_CARD_FILE = "temp_apply_card.xml";

    /**
     * Request codes that onActivityResult uses to choose which state to read again.
     */
    private static final int REQUEST_PRIVACY = 5;  //隐私保护请求码

    private static final int REQUEST_LOGIN = 88;

    private Activity activity;

    private View rootView;

    private LinearLayout userLayout;

    private ImageView userPhoto;

    private TextView userStatus;

    private LinearLayout privacyLayout;

    private TextView privacySwitch;

    private FixedGridView businessGrid;

    private FixedGridView applyCardGrid;

    private FixedGridView systemGrid;

    /**
     * Holds the state last shown on the switch, as set by refreshPrivacyState.
     */
    private boolean privacyOn = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and kept; a retained view is detached from its old parent,
        // if it still has one, before being returned again.
        if(this.rootView != null){
            if(this.rootView.getParent() != null) ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
        }else{
            this.rootView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_fragment_layout, null);
            initViews(this.rootView);
            // Menus are loaded only with a newly inflated view, so a reused view keeps its grids.
            loadMenus();
        }
        return this.rootView;
    }

    /**
     * 初始化控件和隐私保护开关
     */
    private void initViews(View view) {

        userLayout = (LinearLayout) view.findViewById(R.id.user_layout);
        userPhoto = (ImageView) view.findViewById(R.id.user_photo);
        userStatus = (TextView) view.findViewById(R.id.user_status);

        // init privacy switch
        privacyLayout = (LinearLayout) view.findViewById(R.id.private_protect_layout);
        privacySwitch = (TextView) view.findViewById(R.id.private_protect_switch);

        businessGrid = (FixedGridView) view.findViewById(R.id.business_grid_view);
        applyCardGrid = (FixedGridView) view.findViewById(R.id.apply_card_grid_view);
        systemGrid = (FixedGridView) view.findViewById(R.id.system_grid_view);

        // set listener
        privacyLayout.setOnClickListener(this);

        // When privacy is on, refreshPrivacyState already refreshes login state, which is then
        // refreshed a second time here.
        refreshPrivacyState();
        refreshLoginState();
    }
    
    /**
     * 加载个金理财、信用卡申请、系统设置菜单
     */
    private void loadMenus() {
        setupBusinessGrid();
        setupApplyCardGrid();
        setupSystemGrid();
    }

    /**
     * 设置系统设置菜单
     */
    private void setupSystemGrid() {
        // Two fixed entries plus an empty Tag fill one row of three. onItemClick opens settings
        // for position 0 and favourites for position 1, and does nothing for position 2.
        List<Tag> menuItems = new ArrayList<Tag>();
        Tag settingItem = new Tag();
        settingItem.setLabel("设置");
        settingItem.setIconResId(R.drawable.menu_setting);
        menuItems.add(settingItem);

        Tag myFavorItem = new Tag();
        myFavorItem.setLabel("我的收藏");
        myFavorItem.setIconResId(R.drawable.menu_my_favorite);
        menuItems.add(myFavorItem);

        Tag tempItem = new Tag();
        menuItems.add(tempItem);
        
        MenuImageAdapter systemAdapter = new MenuImageAdapter(activity, menuItems);
        systemGrid.setAdapter(systemAdapter);
        systemGrid.setOnItemClickListener(this);
    }

    /**
     * 设置信用卡申请菜单
     */
    private void setupApplyCardGrid() {
        FileUtil.prepareFile(activity, APPLY_CARD_FILE);
        InputStream is = FileUtil.openFileStream(activity, APPLY_CARD_FILE);

        CreditCardListParser listParser = new CreditCardListParser(activity);
        listParser.parseXml(is);
        List<CreditCardItem> creditCards = listParser.getCreditCards();
        // Pads to full rows of three. For example, 7 cards give 7 % 3 = 1, so diff = 2 blank cards
        // are added for 9 cells. A null bank name marks a blank that onItemClick skips.
        if (creditCards != null && creditCards.size() % 3 != 0) {
            int diff = 3 - creditCards.size() % 3;
            for (int i = 0; i < diff; i++) {
                CreditCardItem creditCard = new CreditCardItem();
                creditCard.setBankName(null);
                creditCards.add(creditCard);
            }
        }

        MenuIconAdapter cardAdapter = new MenuIconAdapter(activity, creditCards);
        applyCardGrid.setAdapter(cardAdapter);
        applyCardGrid.setOnItemClickListener(this);
    }

    /**
     * 设置个金理财菜单
     */
    private void setupBusinessGrid() {
        FileUtil.prepareFile(activity, BUSINESS_INFO_FILE);
        InputStream is = FileUtil.openFileStream(activity, BUSINESS_INFO_FILE);

        BusinessInfoParser bizParser = new BusinessInfoParser(activity);
        bizParser.parseXml(is);
        List<FinancialServicesModel> fsModels = bizParser.getBusinesses();
        // With no parsed services, no adapter or click listener is set on this grid.
        if (fsModels == null || fsModels.size() == 0) {
            return;
        }
        // The first entry is dropped unless its type is 2. The rest is padded like the card grid:
        // 4 services get 2 placeholders, and a list left empty gets none, since 0 % 3 is 0.
        if (fsModels != null && fsModels.get(0).getType() != 2) {
            fsModels.remove(0);
        }

        if (fsModels != null && fsModels.size() % 3 != 0) {
            int diff = 3 - fsModels.size() % 3;
            for (int i = 0; i < diff; i++) {
                FinancialServicesModel fsModel = new FinancialServicesModel();
                // An id of -1 marks a placeholder that onItemClick skips.
                fsModel.setId(-1);
                fsModels.add(fsModel);
            }
        }
        MenuItemAdapter itemAdapter = new MenuItemAdapter(activity, fsModels);
        businessGrid.setAdapter(itemAdapter);
        businessGrid.setOnItemClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not checked; returning from either screen just reads the state
        // again from PreferenceStore.
        if (requestCode == REQUEST_PRIVACY) {
            refreshPrivacyState();
        } else if (requestCode == REQUEST_LOGIN) {
            refreshLoginState();
        }
    }

    private void refreshPrivacyState() {
        // The switch shows on or off according to PreferenceStore.isLogin; when it is on, the
        // login area is refreshed as well.
        privacyOn = PreferenceStore.isLogin(activity);
        if (privacyOn) {
            privacyLayout.setBackgroundResource(R.drawable.private_protect_on);
            privacySwitch.setTextColor(getResources().getColor(R.color.text_color_d86e50));
            privacySwitch.setText("on");
            refreshLoginState();
        } else {
            privacyLayout.setBackgroundResource(R.drawable.private_protect_off);
            privacySwitch.setTextColor(getResources().getColor(R.color.text_color_b8aa7b));
            privacySwitch.setText("off");
        }
    }

    /**
     * 刷新登录状态
     */
    private void refreshLoginState() {
        // Once a password has been entered, the user area shows the logged-in look and stops
        // taking clicks; otherwise a click opens registration.
        if(PreferenceStore.hasEnterPwd(activity)) {
            userPhoto.setBackgroundResource(R.drawable.login_on);
            userStatus.setText("已登录");
            userLayout.setOnClickListener(null);
        } else {
            userLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grids are told apart by view id, and each item is read back from that grid's adapter by
        // position.
        switch (parent.getId()) {
            case R.id.business_grid_view:
                FinancialServicesModel model = (FinancialServicesModel) businessGrid.getAdapter().getItem(position);
                if (model.getId() != -1) {
                    sendClickEvent("business_service", model.getId() + "");
                    BrowserActivity.start(activity, model.getItemUrl(), model.getName());
                }
                break;
            case R.id.apply_card_grid_view:
                CreditCardItem cardItem = (CreditCardItem) applyCardGrid.getAdapter().getItem(
                        position);
                if (cardItem.getBankName() != null) {
                    sendClickEvent("apply_credit_card", cardItem.getBankName());
                    BrowserActivity.start(activity, cardItem.getRequestUrl(), cardItem.getBankName());
                }
                break;
            case R.id.system_grid_view:
                if (position == 0) {
                    SoftwareSettingActivity.start(activity);
                } else if (position == 1) {
                    CollectionActivity.start(activity);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_layout:
                // Started for a result so that onActivityResult can read the login state again
                // when registration closes.
                startActivityForResult(new Intent(activity,UserRegisterActivity.class), REQUEST_LOGIN);
                break;
            case R.id.private_protect_layout:
                startActivityForResult(new Intent(activity,
                        PrivacyProtectionActivity.class), REQUEST_PRIVACY);
                break;
        }
    }

    /**
     * 用户点击统计
     * 
     * @param key 事件key
     * @param value 事件value
     */
    private void sendClickEvent(String key, String value) {
        // Saves the event locally through StatisticDao, with the single key "value" and the
        // current time in milliseconds as a string.
        StatisticModel model = new StatisticModel(key);
        model.setKeys("value");
        model.setValues(value);
        model.setTime(System.currentTimeMillis() + "");
        StatisticDao.getInstance(activity).saveEvent(model);
    }
}
