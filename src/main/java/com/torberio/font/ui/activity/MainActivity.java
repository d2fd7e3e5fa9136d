/*
 * Hosts the app's main screen: a bottom bar of four tabs, each backed by a fragment that is
 * created on first selection and afterwards hidden or shown in the fl_main container, with the
 * selected tab's label tinted and given its pressed icon. onCreate sets up tracking, update
 * checks, push registration and a download monitor, and opens the font tab. It then starts
 * background work whose root-permission result returns to the main thread through MyHandler, which
 * may show a root help dialog. Broadcast receivers let other components finish the screen, switch
 * tabs or refresh the campaign indicator; two of them follow resume and pause, while the push
 * receiver lives from onCreate to onDestroy. The back key needs two presses within two seconds to
 * exit.
 */
package com.torberio.font.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.igexin.sdk.PushManager;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.calroro.fontwidget.dialog.FontDialogBuilder;
import com.calroro.fontwidget.normal.ViewCompatExt;
import com.selrotor.Drizzle;
import com.umeng.fb.FeedbackAgent;
import com.torberio.font.R;
import com.torberio.font.ads.AdsController;
import com.torberio.font.controller.BaseChange;
import com.torberio.font.controller.CampaignController;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.DataCenter;
import com.torberio.font.download.GlobalMonitor;
import com.torberio.font.fragment.DiscoverFragment;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.helper.UpdateHelper;
import com.torberio.font.proxy.InstallProxy;
import com.torberio.font.proxy.LoaclAdProxy;
import com.torberio.font.proxy.ShortCutProxy;
import com.torberio.font.service.HiFontIntentService;
import com.torberio.font.service.HifontPushService;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.ui.fragment.AdaptationFragment;
import com.torberio.font.ui.fragment.CategoryFragment;
import com.torberio.font.ui.fragment.FontFragment;
import com.torberio.font.ui.fragment.PersonCenterFragment;
import com.torberio.font.utils.AdsUtils;
import com.torberio.font.utils.BackgroundHandler;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.NetworkTools;
import com.torberio.font.utils.RootUtils;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.ShareUtils;
import com.torberio.font.utils.XMSpKey;
import com.torberio.module.tracker.XMTracker;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity {

    /**
     * Codes handed to setTabSelection. menuTabOnClick maps the four bottom-bar containers to the
     * first four, and ADAPTER_TAG_CODE is sent only from the GO_ROOT broadcast.
     */
    private static final int FONT_TAB_CODE = 0x1000;
    private static final int CATEGORY_TAB_CODE = 0x1001;
    private static final int DISCOVER_TAB_CODE = 0x1002;
    private static final int WODE_TAB_CODE = 0x1003;
    private static final int ADAPTER_TAG_CODE = 0x1004;
    /**
     * Fragment-manager tags. setTabSelection finds the tab fragments by these tags on every call,
     * so an attached fragment is hidden or shown rather than added a second time.
     */
    private static final String FONT_TAB_TAG = "font_tab_tag";
    private static final String CATEGORY_TAB_TAG = "category_tab_tag";
    private static final String DISCOVER_TAB_TAG = "discover_tab_tag";
    private static final String WODE_TAB_TAG = "wode_tab_tag";
    private static final String ADAPTER_TAB_TAG = "adapter_tab_tag";

    /**
     * Refreshed from the fragment manager at the start of every setTabSelection call; null means
     * no fragment with that tag is attached yet.
     */
    private FontFragment fontFragment;
    private CategoryFragment categoryFragment;
    private DiscoverFragment discoverFragment;
    private PersonCenterFragment personCenterFragment;
    private AdaptationFragment adaptationFragment;

    @Bind(R.id.tv_recommend)
    TextView recommendTV;
    @Bind(R.id.tv_category)
    TextView categoryTV;
    @Bind(R.id.tv_campaign)
    TextView diacoverTV;
    @Bind(R.id.tv_manage)
    TextView mineTV;

    @Bind(R.id.iv_campaign_message_indicator)
    ImageView campaignMessageIndicator;
    @Bind(R.id.rl_campaign)
    View campaignRL;

    private int mCurrentSelectedIndex;

    /**
     * Broadcast actions accepted by TouchModeBroadcastReceiver. Only FINISH, GO_ROOT and
     * GO_CAMPAIGN change anything; the first two are received and ignored.
     */
    public static final String FULLSCREEN_ACTION = "touchmode_fullscreen";
    public static final String NONE_ACTION = "touchmode_none";
    public static final String FINISH = "touchmode_finish";
    public static final String GO_ROOT = "gotoExpand_Root";
    public static final String GO_CAMPAIGN = "gotoCampaign";
    /**
     * Action of the broadcast that makes mUpdatePushReceiver run the push setup again.
     */
    public static final String BroadcastPushStyle = "BroadcastPushStyle";
    private MyHandler mMyHandler;
    private boolean isShowingDialog = false;

    private CampaignMessageReceiver campaignMessageReceiver;
    private TouchModeBroadcastReceiver touchModeBroadcastReceiver;

    /**
     * Time in ms of the last back press that showed the exit hint. Starting at 0 makes the first
     * press always show the hint.
     */
    private long exitTime =
            0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化umengs
        XMTracker.initUMengs(this);
        //检查版本升级
        UpdateHelper.checkupdate(this, false);
        //加载布局
        setContentView(R.layout.activity_main);
        // Must run after setContentView and before setTabSelection, because setTabSelection tints
        // the bound tab labels.
        ButterKnife.bind(this);
        initView();
        initActionBar();
        checkNetwork();
        // Opens the font tab at start, which also resets and tints the labels through
        // clearSelection and the default branch.
        setTabSelection(FONT_TAB_CODE);
        ShareUtils.setRateUsCount(this);
        IntentFilter intentFilter = new IntentFilter(BroadcastPushStyle);
        // Stays registered until onDestroy, unlike the receivers registered in onResume.
        registerReceiver(mUpdatePushReceiver, intentFilter);
        updateNotifyService();
        XMTracker.sendEvent(this, "zh_font_changes", "has_root_permission", RootUtils.isRootSystem() + "");
        FileDownloadMonitor.setGlobalMonitor(GlobalMonitor.getImpl());
        // Must be created before doSomeThingInBackground, because its background runnable posts to
        // this handler. Created on this thread, so its messages are handled on the main thread.
        mMyHandler = new MyHandler(this);
        doSomeThingInBackground();
    }

    @Override
    protected boolean showToolBar() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one rather than the
        // one that first created the activity.
        setIntent(intent);
    }

    /**
     * Runs from onCreate and again whenever mUpdatePushReceiver gets a BroadcastPushStyle
     * broadcast; when a user is logged in it first logs the MD5 of the user id.
     */
    private void updateNotifyService() {
        if (AccountInfo.isLogin()) {
            LOG.d("alias:" + MD5Generate.getMD5Pass(AccountInfo.getUserId()));
        }
        PushManager.getInstance().initialize(this.getApplicationContext(), HifontPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), HiFontIntentService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), HiFontIntentService.class);
    }

    /**
     * Starts Drizzle, ignoring any exception it throws, then queues work on BackgroundHandler.
     * That work backs up the font for root, pulls install, launcher and local ad config, and,
     * unless the channel or a saved preference opts out, requests root permission. The result
     * comes back to mMyHandler as message 19 when root is granted or 20 when it is refused.
     */
    private void doSomeThingInBackground() {
        try {
            Drizzle.start(this);
        } catch (Exception e) {
        }
        BackgroundHandler.post(new Runnable() {

            @Override
            public void run() {
                new BaseChange().backUpFontForRoot(getApplicationContext());
                InstallProxy.async_pull_all_installConfig();
                ShortCutProxy.async_pull_all_launcherConfig();
                LoaclAdProxy.async_loacLoaclAds();
                // Either of two opt-outs skips the root request: the channel flag, or
                // NOTRECOMMEND, which the root dialog's positive and neutral buttons set to true.
                if (DataCenter.get().isOpenAdByChannel("unrecommend_root")) {
                    return;
                } else {

                    if (SPHelper.getInstance().get(XMSpKey.NOTRECOMMEND, false)) {
                        return;
                    } else {
                        // Runs off the main thread, so the result is not used here but passed to
                        // the handler for any UI work.
                        boolean requestRootPermission = RootUtils.requestRootPermission();
                        mMyHandler.obtainMessage(requestRootPermission ? 19 : 20).sendToTarget();

                    }

                }
            }
        });
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    private void initView() {
    }

    /**
     * Receivers go away on every pause and come back on every resume. unregisterReceiverSafe
     * tolerates a receiver that was never registered. The campaign receiver is unregistered
     * whenever one was created, whatever isEnable returns now.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiverSafe(touchModeBroadcastReceiver);
        if (campaignMessageReceiver != null) {
            unregisterReceiverSafe(campaignMessageReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsHidden = false;

        // Marks that the activity has resumed at least once. startNum is written as 1 only while
        // it reads 0, so later resumes leave it at 1.
        SharedPreferences sharedPreferences = this.getSharedPreferences("startCount", 0);
        int startNum = sharedPreferences.getInt("startNum", 0);
        if (startNum == 0) {
            SharedPreferences.Editor editor = this.getSharedPreferences("startCount", 0).edit();
            editor.putInt("startNum", startNum + 1).commit();
        }


        // Registered again on every resume to match the unregistering in onPause; a new receiver
        // object is created each time.
        registerReceiver();
        // Refreshed on resume so the campaign tab and its unread dot reflect changes made while
        // paused.
        updateCampaignStatus();
    }

    private void registerReceiver() {
        registerTouchModeReceiver();
        registerCampaignMessageReceiver();
    }

    private void registerTouchModeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FULLSCREEN_ACTION);
        intentFilter.addAction(NONE_ACTION);
        intentFilter.addAction(FINISH);
        intentFilter.addAction(GO_ROOT);
        intentFilter.addAction(GO_CAMPAIGN);

        touchModeBroadcastReceiver =
                new TouchModeBroadcastReceiver();
        registerReceiver(touchModeBroadcastReceiver, intentFilter);
    }

    private void registerCampaignMessageReceiver() {
        // When campaigns are disabled no receiver is created, and campaignMessageReceiver keeps
        // whatever an earlier call set.
        if (!CampaignController.getInstance().isEnable()) return;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_campaign_message_changed");

        campaignMessageReceiver = new CampaignMessageReceiver();
        registerReceiver(campaignMessageReceiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The game item shows only when ads are not ignored and the menu_ad2_config switch is on.
        // Either package filter forces both flags off, so on a filtered package isShowAd is false
        // and the item is hidden whatever the ad state was.
        boolean hasIgnoreAds = AdsController.getInstance().hasIgnoreAds();
        boolean isShowAd = DataCenter.get().isShowConfig("menu_ad2_config");
        boolean oppoFillter = PackageHelper.isOPPOFillter();
        if (oppoFillter || PackageHelper.isAnZhiFillterAd()) {
            hasIgnoreAds = false;
            isShowAd = false;
        }
        menu.findItem(R.id.action_music).setVisible(true);
        menu.findItem(R.id.action_game).setVisible(!hasIgnoreAds && isShowAd);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Search consumes the event by returning true. The music and game items start their pages
        // and then fall through to super.onOptionsItemSelected.
        if (id == R.id.action_search) {
            XMTracker.onEvent(MainActivity.this, "zh_click_menu", "搜索");
            startActivity(new Intent(this, SearchActivity.class));

            return true;
        } else if (id == R.id.action_music) {//铃声广告
            XMTracker.statisticsRingAdsk(this);
            Intent i = new Intent(MainActivity.this, WebViewActivity.class);
            i.putExtra("url", "http://m.diyring.cc/friend/YOUR_FRIEND_ID");
            i.putExtra("title", getResources().getString(R.string.ads_ling));
            i.putExtra(".mp3", "mp3");
            startActivity(i);
        } else if (id == R.id.action_game) {
            XMTracker.onEvent(this, "zh_miao_game_click");
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("url", "https://engine.tuia.cn/index/activity?appKey=YOUR_APP_KEY&adslotId=1501");
            intent.putExtra("title", getResources().getString(R.string.ads_game));
            startActivity(intent);
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the campaign tab container entirely when campaigns are disabled; the unread indicator
     * is refreshed only while the container is visible.
     */
    private void updateCampaignStatus() {
        if (CampaignController.getInstance().isEnable()) {
            campaignRL.setVisibility(View.VISIBLE);
            updateCampaignMessageIndicatorStatus();
        } else {
            campaignRL.setVisibility(View.GONE);
        }
    }

    private void updateCampaignMessageIndicatorStatus() {
        if (CampaignController.getInstance().hasUnReadCampaignMessages()) {
            campaignMessageIndicator.setVisibility(View.VISIBLE);
        } else {
            campaignMessageIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Reached through the ButterKnife binder for the four bottom-bar containers. Each case logs a
     * tab click event and selects the matching tab, and a click from any other id does nothing.
     */
    @OnClick({R.id.rl_recommend, R.id.rl_category, R.id.rl_campaign, R.id.rl_manage})
    public void menuTabOnClick(View view) {
        switch (view.getId()) {
            case R.id.rl_recommend:
                XMTracker.onEvent(MainActivity.this, "zh_main_tab_click", "字体");
                setTabSelection(FONT_TAB_CODE);
                break;
            case R.id.rl_category:
                XMTracker.onEvent(MainActivity.this, "zh_main_tab_click", "分类");
                setTabSelection(CATEGORY_TAB_CODE);
                break;
            case R.id.rl_campaign:
                XMTracker.onEvent(this, "zh_main_tab_click", "活动");
                setTabSelection(DISCOVER_TAB_CODE);
                break;
            case R.id.rl_manage:
                XMTracker.onEvent(MainActivity.this, "zh_main_tab_click", "我的");
                setTabSelection(WODE_TAB_CODE);
                break;
        }
    }

    /**
     * Selects tab code i. clearSelection resets all four labels, then every tab fragment found by
     * tag is hidden in one transaction. The chosen tab's label is then tinted with colorPrimary,
     * and its fragment is either added to fl_main under its tag on first use or shown. The
     * adaptation fragment is looked up and hidden here, but no branch adds or shows it.
     */
    private void setTabSelection(int i) {
        mCurrentSelectedIndex = i;
        clearSelection();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fontFragment = (FontFragment) fm.findFragmentByTag(FONT_TAB_TAG);
        categoryFragment = (CategoryFragment) fm.findFragmentByTag(CATEGORY_TAB_TAG);
        discoverFragment = (DiscoverFragment) fm.findFragmentByTag(DISCOVER_TAB_TAG);
        adaptationFragment = (AdaptationFragment) fm.findFragmentByTag(ADAPTER_TAB_TAG);
        personCenterFragment = (PersonCenterFragment) fm.findFragmentByTag(WODE_TAB_TAG);
        // Hiding every attached tab first leaves only the one shown below visible; the null checks
        // skip any tab not yet created.
        if (fontFragment != null) transaction.hide(fontFragment);
        if (categoryFragment != null) transaction.hide(categoryFragment);
        if (discoverFragment != null) transaction.hide(discoverFragment);
        if (personCenterFragment != null) transaction.hide(personCenterFragment);
        if (adaptationFragment != null) transaction.hide(adaptationFragment);
        int color = getResources().getColor(R.color.colorPrimary);
        switch (mCurrentSelectedIndex) {
            // the font tab is also shown for any other code, including ADAPTER_TAG_CODE
            default:
                recommendTV.setTextColor(color);
                Drawable selectedRecommendDrawable = ViewCompatExt.getVectorDrawable(MainActivity.this, R.drawable.ic_home_press_24dp);
                recommendTV.setCompoundDrawablesWithIntrinsicBounds(null, selectedRecommendDrawable, null, null);
                if (fontFragment == null) {

                    fontFragment = new FontFragment();
                    transaction.add(R.id.fl_main, fontFragment, FONT_TAB_TAG);
                } else {

                    transaction.show(fontFragment);
                }
                break;
            case CATEGORY_TAB_CODE:
                categoryTV.setTextColor(color);
                Drawable selectedCategoryDrawable = ViewCompatExt.getVectorDrawable(MainActivity.this, R.drawable.ic_category_press_24dp);
                categoryTV.setCompoundDrawablesWithIntrinsicBounds(null, selectedCategoryDrawable, null, null);
                if (categoryFragment == null) {
                    categoryFragment = new CategoryFragment();
                    transaction.add(R.id.fl_main, categoryFragment, CATEGORY_TAB_TAG);
                } else {
                    transaction.show(categoryFragment);
                }
                break;

            case DISCOVER_TAB_CODE:
                diacoverTV.setTextColor(color);
                Drawable selectedCampaignDrawable = ViewCompatExt.getVectorDrawable(MainActivity.this, R.drawable.ic_discover_press_24dp);
                diacoverTV.setCompoundDrawablesWithIntrinsicBounds(null, selectedCampaignDrawable, null, null);
                if (discoverFragment == null) {

                    discoverFragment = new DiscoverFragment();
                    transaction.add(R.id.fl_main, discoverFragment, DISCOVER_TAB_TAG);
                } else {

                    transaction.show(discoverFragment);
                }
                break;
            case WODE_TAB_CODE:
                mineTV.setTextColor(color);
                Drawable selectedMineDrawable = ViewCompatExt.getVectorDrawable(MainActivity.this, R.drawable.ic_mine_press_24dp);
                mineTV.setCompoundDrawablesWithIntrinsicBounds(null, selectedMineDrawable, null, null);
                if (personCenterFragment == null) {
                    personCenterFragment = new PersonCenterFragment();
                    transaction.add(R.id.fl_main, personCenterFragment, WODE_TAB_TAG);
                } else {
                    transaction.show(personCenterFragment);
                }
                break;
        }
        // commitAllowingStateLoss does not throw when called after the activity state has been
        // saved, which matters because broadcast receivers also call setTabSelection.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Resets all four tab labels to dark_black text and their normal icons; setTabSelection calls
     * this before tinting the chosen tab.
     */
    private void clearSelection() {
        int color = getResources().getColor(R.color.dark_black);
        recommendTV.setTextColor(color);
        Drawable normalHomeDrawable = ViewCompatExt.getVectorDrawable(MainActivity.this, R.drawable.ic_home_normal_24dp);
        recommendTV.setCompoundDrawablesWithIntrinsicBounds(null, normalHomeDrawable, null, null);
        categoryTV.setTextColor(color);
        Drawable normalCategoryDrawable = ViewCompatExt.getVectorDrawable(MainActivity.this, R.drawable.ic_category_nomal_24dp);
        categoryTV.setCompoundDrawablesWithIntrinsicBounds(null, normalCategoryDrawable, null, null);
        diacoverTV.setTextColor(color);
        Drawable normalCampaignDrawable = ViewCompatExt.getVectorDrawable(MainActivity.this, R.drawable.ic_discover_normal_24dp);
        diacoverTV.setCompoundDrawablesWithIntrinsicBounds(null, normalCampaignDrawable, null, null);
        mineTV.setTextColor(color);
        Drawable normalMineDrawable = ViewCompatExt.getVectorDrawable(MainActivity.this, R.drawable.ic_mine_normal_24dp);
        mineTV.setCompoundDrawablesWithIntrinsicBounds(null, normalMineDrawable, null, null);
    }

    /**
     * Gives the action bar a flat solid color with no elevation shadow, and does nothing when
     * there is no support action bar.
     */
    public void setActionBarColor(int color) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setElevation(0);
            supportActionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so these broadcasts act only between
     * resume and pause.
     */
    private class TouchModeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (FINISH.equals(action)) {
                finish();
            } else if (GO_ROOT.equals(action)) {
                setTabSelection(ADAPTER_TAG_CODE);
                // After switching tabs, it broadcasts gotoroot again for whichever component
                // listens for it.
                sendBroadcast(new Intent("gotoroot"));
            } else if (GO_CAMPAIGN.equals(action)) {
                setTabSelection(DISCOVER_TAB_CODE);
            }
        }
    }

    private class CampaignMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only the unread dot, not whether the campaign tab is visible.
            if ("action_campaign_message_changed".equals(intent.getAction())) {
                updateCampaignMessageIndicatorStatus();
            }
        }
    }

    /**
     * Stays registered from onCreate to onDestroy, so push setup is redone even while the activity
     * is paused.
     */
    BroadcastReceiver mUpdatePushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotifyService();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Exit needs two back presses within 2000 ms. For example, a press at t=10000 shows
            // the hint and stores exitTime=10000. A press at 11500 gives 1500, which is not over
            // 2000, so the activity finishes. A press at 12500 would give 2500 and show the hint
            // again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showMessage("再点一次退出");
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Search key presses are consumed and do nothing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if(!isFinishing()) {
            super.onBackPressed();
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * destroyed activity reachable. Messages that arrive once the activity is gone, finishing or
     * stopped (mIsHidden) are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MainActivity> mActivityWeakReference;

        public MyHandler(MainActivity mainActivity) {
            mActivityWeakReference = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MainActivity activity = mActivityWeakReference.get();
            if (activity == null || activity.isFinishing() || activity.mIsHidden) {
                return;
            }
            // 19 means root was granted and needs no UI; 20 means it was refused and shows a
            // dialog that cannot be cancelled and offers root help.
            switch (msg.what) {
                case 19:

                    break;
                case 20:
                    // Defaults to false, so the first dialog has no neutral button. The flag is
                    // set to true after every showing, so later dialogs offer the no-remind-again
                    // choice.
                    final boolean isFirstShow = SPHelper.getInstance().get(XMSpKey.IS_FIRST_SHOWRECOMMEND_DIALOG, false);
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                            .title(R.string.title)
                            .content(R.string.no_root_mes)
                            .negativeText(R.string.cancel)
                            .cancelable(false)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Choosing OK opens the root help and also sets NOTRECOMMEND,
                                    // so future launches skip both the root request and this
                                    // dialog.
                                    AdsUtils.rootHelp(activity);
                                    SPHelper.getInstance().put(XMSpKey.NOTRECOMMEND, true);
                                }
                            });
                    if (isFirstShow) {
                        builder.neutralText(R.string.no_remind_again)
                                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        SPHelper.getInstance().put(XMSpKey.NOTRECOMMEND, true);
                                    }
                                })
                                .show();
                    } else {
                        builder.show();
                    }
                    SPHelper.getInstance().put(XMSpKey.IS_FIRST_SHOWRECOMMEND_DIALOG, true);
                    break;
            }
        }
    }

    /**
     * Shows an alert and stops when there is no connection. Otherwise it shows a notice when the
     * reported connection type is neither Wi-Fi nor -1.
     */
    private void checkNetwork() {
        if (!NetworkTools.isNetworkConnected(this)) {
            showAlertMsg(getString(R.string.network_unavailable));
            return;
        }

        if (NetworkTools.checkNetworkStatus(this) != ConnectivityManager.TYPE_WIFI
                && NetworkTools.checkNetworkStatus(this) != -1) {
            showMessage(getString(R.string.net_state));
        }
    }

    @Override
    protected void onStop() {
        // Set before super.onStop so MyHandler ignores root messages while the activity is
        // stopped; onResume clears it again.
        mIsHidden = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiverSafe(mUpdatePushReceiver);
        // Frees Glide's in-memory image cache along with the activity.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    /**
     * Shows the rating dialog only while the rate-us status is still true and the stored count is
     * not a multiple of 4. For example, a count of 5 gives 5 % 4 = 1 and shows the dialog, while a
     * count of 8 gives 0 and does not.
     */
    private void initEvaluateDialog() {
        final boolean rateUsStatus = ShareUtils.getRateUsStatus(this);
        final boolean unMultipleStatus = ShareUtils.getRateUsCount(this) % 4 != 0;
        if (rateUsStatus && unMultipleStatus)
            showEvaluateDialog();
    }

    private void showEvaluateDialog() {
        final FontDialogBuilder dialogBuilder = FontDialogBuilder.newInstance(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_rate_us, null);
        LinearLayout llNotRec = (LinearLayout) view.findViewById(R.id.ll_not_rate);
        LinearLayout llBadRec = (LinearLayout) view.findViewById(R.id.ll_bad_rate);
        LinearLayout llGoodRec = (LinearLayout) view.findViewById(R.id.ll_good_rate);

        // With no dialog buttons, the three rows in the custom view act as the dialog's choices.
        dialogBuilder.withTitle(R.string.rate_title)
                .withNoButtons(true)
                .setCustomView(view)
                .show();

        // This row only dismisses the dialog, leaving the rate-us status true so the dialog can
        // appear again; the other two rows set it to false.
        llNotRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogBuilder.dismiss();
            }
        });

        llGoodRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogBuilder.dismiss();
                ShareUtils.setRateUsStatus(MainActivity.this, false);
            }
        });

        llBadRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                ShareUtils.setRateUsStatus(MainActivity.this, false);
                // A bad rating also opens the feedback screen.
                jumpFeedBack();
            }
        });
    }


    private void jumpFeedBack() {
        Intent i = new Intent(MainActivity.this, FeedbackActivity.class);
        // Passes the id of the feedback agent's default conversation so FeedbackActivity opens
        // that conversation.
        i.putExtra("conversation_id", new FeedbackAgent(this).getDefaultConversation().getId());
        startActivity(i);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Catching it lets onPause and onDestroy call this without tracking whether each receiver is
     * registered.
     */
    private void unregisterReceiverSafe(BroadcastReceiver broadcastReceiver) {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
    }
}
