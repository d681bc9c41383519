/*
 * Hosts five activities as tabs of a TabActivity, switched by the buttons of a custom bottom
 * ButtonMenu. Each tab button changes the current tab only when another tab is showing, then calls
 * that tab's *MenuSelected method. That method redraws all five buttons and writes the tab's
 * string resource id as the "to" extra of this activity's own intent. On every onResume,
 * toDestination reads that extra back and selects the matching tab and button styling. A tap or a
 * launch extra therefore decides which tab is shown after the screen returns. onCreate also toasts
 * the connection type and registers the activity and the menu with the application object.
 */
package com.selmero.tshirtdiy.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

import com.selmero.app.EhuaApplication;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.NetWorkStateUtil;
import com.selmero.widget.buttonmenu.ButtonMenu;
import com.selmero.widget.buttonmenu.CustomButtonMenu;

public class MainActivity extends TabActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Shared with the application object in onCreate after its listeners are attached.
     */
    private ButtonMenu buttonMenu;

    private TabHost tabHost;

    private Context context;

    private long firstClickBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used only for the connectivity queries below.
        context = this.getApplicationContext();
        // Must run before setContentView, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any connected network other than Wi-Fi, such as a mobile connection, gets the second
        // message.
        boolean isConnected = NetWorkStateUtil.isConnected(context);
        if (isConnected) {
            int netWorkState = NetWorkStateUtil.getConnectedType(context);
            ActivityUtil.showToast(this, netWorkState == ConnectivityManager.TYPE_WIFI ? "连接网络wifi" : "连接网络2G/3G/4G");
        } else {
            ActivityUtil.showToast(this, "没有连接到网络");
        }
        EhuaApplication.getInstance().getActivityList().add(this);
        setContentView(R.layout.activity_main_layout);
        initializeButtonMenu();
        addBottomMenuListener();
        EhuaApplication.getInstance().setButtonMenu(buttonMenu);
    }

    /**
     * Initialized at construction, before onCreate, so initializeButtonMenu and
     * addBottomMenuListener can use its index, market, my, diy and community entries.
     */
    private final CustomButtonMenu buttonMenuVM = new CustomButtonMenu();

    /**
     * The view model is attached before initialize is called. Tabs are added in the order index,
     * market, my, community, diy, so index is current until toDestination runs.
     */
    private void initializeButtonMenu() {
        buttonMenu = (ButtonMenu) findViewById(R.id.button_menu);
        buttonMenu.setButtonMenuVM(buttonMenuVM);
        buttonMenu.initialize();
        tabHost = getTabHost();
        // The tag fields are declared below this method but are instance initializers, so they are
        // already set when onCreate calls it.
        tabHost.addTab(tabHost.newTabSpec(indexTabTag).setIndicator(indexTabTag).setContent(new Intent(this, IndexActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(marketTabTag).setIndicator(marketTabTag).setContent(new Intent(this, MarketIndexActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(myTabTag).setIndicator(myTabTag).setContent(new Intent(this, MyActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(communityTabTag).setIndicator(communityTabTag).setContent(new Intent(this, QuanziIndexActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(diyTabTag).setIndicator(diyTabTag).setContent(new Intent(this, DiyProxyActivity.class)));
    }

    /**
     * Each tag names its tab both in addTab and in the setCurrentTabByTag and getCurrentTabTag
     * comparisons, so these strings must stay unique.
     */
    private final String indexTabTag = "indexActivity";
    private final String marketTabTag = "marketActivity";
    private final String myTabTag = "myActivity";
    private final String communityTabTag = "communityActivity";
    private final String diyTabTag = "diyActivity";

    /**
     * Reads the "to" extra, which defaults to 0, and compares it with four string resource ids.
     * Any other value, including 0 and activity_name_of_index, selects the index tab. For example,
     * after marketMenuSelected has stored activity_name_of_market, the next resume shows the
     * market tab with its selected icon.
     */
    private void toDestination() {
        // tabHost is assigned in initializeButtonMenu during onCreate, so it is already set by the
        // time onResume calls this.
        if (tabHost != null) {
            int to = getIntent().getIntExtra("to", 0);
            if (to == R.string.activity_name_of_my) {
                tabHost.setCurrentTabByTag(myTabTag);
                myMenuSelected();
            } else if (to == R.string.activity_name_of_diy) {
                tabHost.setCurrentTabByTag(diyTabTag);
                diyMenuSelected();
            } else if (to == R.string.activity_name_of_market) {
                tabHost.setCurrentTabByTag(marketTabTag);
                marketMenuSelected();
            } else if (to == R.string.activity_name_of_comminity) {
                tabHost.setCurrentTabByTag(communityTabTag);
                communityMenuSelected();
            } else {
                tabHost.setCurrentTabByTag(indexTabTag);
                indexMenuSelected();
            }
        }
    }

    /**
     * Each button is found by the clickable resource id of its view-model entry. Tapping the tab
     * that is already current does nothing, so its menu styling and stored "to" extra stay as they
     * are.
     */
    public void addBottomMenuListener() {
        Button index = (Button) findViewById(buttonMenuVM.index.getClickableResId());
        Button my = (Button) findViewById(buttonMenuVM.my.getClickableResId());
        Button diy = (Button) findViewById(buttonMenuVM.diy.getClickableResId());
        Button market = (Button) findViewById(buttonMenuVM.market.getClickableResId());
        Button community = (Button) findViewById(buttonMenuVM.community.getClickableResId());
        index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag comparison relies on the five tabs added in onCreate, which make
                // getCurrentTabTag return one of the tag strings.
                if (!tabHost.getCurrentTabTag().equals(indexTabTag)) {
                    tabHost.setCurrentTabByTag(indexTabTag);
                    indexMenuSelected();
                }
            }
        });
        market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tabHost.getCurrentTabTag().equals(marketTabTag)) {
                    tabHost.setCurrentTabByTag(marketTabTag);
                    marketMenuSelected();
                }
            }
        });
        my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tabHost.getCurrentTabTag().equals(myTabTag)) {
                    tabHost.setCurrentTabByTag(myTabTag);
                    myMenuSelected();
                }
            }
        });
        diy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tabHost.getCurrentTabTag().equals(diyTabTag)) {
                    tabHost.setCurrentTabByTag(diyTabTag);
                    diyMenuSelected();
                }
            }
        });
        community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tabHost.getCurrentTabTag().equals(communityTabTag)) {
                    tabHost.setCurrentTabByTag(communityTabTag);
                    communityMenuSelected();
                }
            }
        });
    }

    /**
     * Gives the index button its selected icon and color and resets the other four to unselected.
     * It then records index as the "to" extra so the next onResume keeps this tab.
     */
    public void indexMenuSelected() {
        buttonMenu.onImageResourceChanged(R.drawable.menu_index_icon_s, buttonMenuVM.index);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_selected), buttonMenuVM.index);
        buttonMenu.onImageResourceChanged(R.drawable.menu_market_icon, buttonMenuVM.market);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.market);
        buttonMenu.onImageResourceChanged(R.drawable.menu_my_icon, buttonMenuVM.my);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.my);
        buttonMenu.onImageResourceChanged(R.drawable.menu_diy_icon, buttonMenuVM.diy);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.diy);
        buttonMenu.onImageResourceChanged(R.drawable.menu_comminity_icon, buttonMenuVM.community);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.community);
        Bundle bundle = new Bundle();
        bundle.putInt("to", R.string.activity_name_of_index);
        // putExtras merges into the existing extras and replaces any earlier "to" value; the
        // change lasts only as long as this activity's intent object.
        getIntent().putExtras(bundle);
    }

    /**
     * Same pattern as indexMenuSelected, with market as the selected button and the stored "to"
     * value.
     */
    public void marketMenuSelected() {
        buttonMenu.onImageResourceChanged(R.drawable.menu_index_icon, buttonMenuVM.index);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.index);
        buttonMenu.onImageResourceChanged(R.drawable.menu_market_icon_s, buttonMenuVM.market);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_selected), buttonMenuVM.market);
        buttonMenu.onImageResourceChanged(R.drawable.menu_my_icon, buttonMenuVM.my);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.my);
        buttonMenu.onImageResourceChanged(R.drawable.menu_comminity_icon, buttonMenuVM.community);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.community);
        buttonMenu.onImageResourceChanged(R.drawable.menu_diy_icon, buttonMenuVM.diy);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.diy);
        Bundle bundle = new Bundle();
        bundle.putInt("to", R.string.activity_name_of_market);
        getIntent().putExtras(bundle);
    }

    /**
     * Same pattern, with my as the selected button; toDestination also calls this when "to" equals
     * activity_name_of_my.
     */
    public void myMenuSelected() {
        buttonMenu.onImageResourceChanged(R.drawable.menu_index_icon, buttonMenuVM.index);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.index);
        buttonMenu.onImageResourceChanged(R.drawable.menu_market_icon, buttonMenuVM.market);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.market);
        buttonMenu.onImageResourceChanged(R.drawable.menu_my_icon_s, buttonMenuVM.my);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_selected), buttonMenuVM.my);
        buttonMenu.onImageResourceChanged(R.drawable.menu_comminity_icon, buttonMenuVM.community);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.community);
        buttonMenu.onImageResourceChanged(R.drawable.menu_diy_icon, buttonMenuVM.diy);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.diy);

        Bundle bundle = new Bundle();
        bundle.putInt("to", R.string.activity_name_of_my);
        getIntent().putExtras(bundle);
    }

    /**
     * Same pattern, with diy as the selected button and the stored "to" value.
     */
    public void diyMenuSelected() {
        buttonMenu.onImageResourceChanged(R.drawable.menu_index_icon, buttonMenuVM.index);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.index);
        buttonMenu.onImageResourceChanged(R.drawable.menu_market_icon, buttonMenuVM.market);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.market);
        buttonMenu.onImageResourceChanged(R.drawable.menu_my_icon, buttonMenuVM.my);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.my);
        buttonMenu.onImageResourceChanged(R.drawable.menu_comminity_icon, buttonMenuVM.community);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.community);
        buttonMenu.onImageResourceChanged(R.drawable.menu_diy_icon_s, buttonMenuVM.diy);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_selected), buttonMenuVM.diy);
        Bundle bundle = new Bundle();
        bundle.putInt("to", R.string.activity_name_of_diy);
        getIntent().putExtras(bundle);
    }

    /**
     * Same pattern, with community as the selected button; its "to" value matches the
     * activity_name_of_comminity check in toDestination.
     */
    public void communityMenuSelected() {
        buttonMenu.onImageResourceChanged(R.drawable.menu_index_icon, buttonMenuVM.index);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.index);
        buttonMenu.onImageResourceChanged(R.drawable.menu_market_icon, buttonMenuVM.market);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.market);
        buttonMenu.onImageResourceChanged(R.drawable.menu_my_icon, buttonMenuVM.my);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.my);
        buttonMenu.onImageResourceChanged(R.drawable.menu_comminity_icon_s, buttonMenuVM.community);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_selected), buttonMenuVM.community);
        buttonMenu.onImageResourceChanged(R.drawable.menu_diy_icon, buttonMenuVM.diy);
        buttonMenu.onSubjectColorChanged(getResources().getColor(R.color.menu_btn_unselect), buttonMenuVM.diy);
        Bundle bundle = new Bundle();
        bundle.putInt("to", R.string.activity_name_of_comminity);
        getIntent().putExtras(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first. Returning to this screen reapplies the last
        // tab recorded in the intent, whether it came from a menu tap or from the launch extra.
        toDestination();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
