/*
 * Shows the user's fonts in four lists: fonts still downloading, downloaded fonts, downloaded
 * fonts with a newer version, and custom fonts found on the device; tapping a row opens
 * FontPreviewActivity with that font. onCreateView builds the views and adapters and fills the
 * lists from DataCenter and DownloadManager. onResume refreshes the downloading list and
 * subscribes to DownloadManager callbacks, and onPause drops that subscription. When DataCenter
 * holds no local fonts, a background task loads them and sends the "loadLocalFontFinish"
 * broadcast, and the receiver registered in onCreate then rebuilds the lists. Custom-font scans
 * are posted to HandlerFactory and report back through the handler field with message codes 1 and
 * 2.
 */
package com.torberio.font.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.adapter.DownloadedFontAdapter;
import com.torberio.font.adapter.DownloadingFontAdapter;
import com.torberio.font.adapter.LocalFontAdapter;
import com.torberio.font.adapter.UpdatableFontAdapter;
import com.torberio.font.ads.AdsController;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.bean.Font;
import com.torberio.font.download.DownloadInfo;
import com.torberio.font.download.DownloadListener;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;
import com.torberio.font.helper.BroadcastHelper;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.ui.base.BaseFragment;
import com.torberio.font.ui.base.HandlerFactory;
import com.torberio.font.utils.AdsUtils;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.views.FontCustomListView;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadedFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DownloadListener, DownloadManager.DownloadManagerListener {

    private FontCustomListView localFontLv, updatableFontLV, downloadingFontLV, downloadedFontLV;
    private LinearLayout updateTitle;
    private DownloadingFontAdapter downloadingAdapter;
    private UpdatableFontAdapter updateListAdapter;
    private View view, btn_Scan;
    private RelativeLayout defaultFontRL;
    private LocalFontAdapter localFontAdapter;
    /**
     * Holds the Downloader list returned by DownloadManager; the download callbacks add and remove
     * entries in place, and initUpdatableFonts reads it, so it must be set before any local-font
     * refresh.
     */
    private List<Downloader> downloadingFontList;
    private DownloadedFontAdapter downloadedAdapter;
    /**
     * Passed to DownloadedFontAdapter when the adapter is built, so it is always cleared and
     * refilled in place rather than replaced, and notifyDataSetChanged makes the adapter show the
     * new contents.
     */
    private List<Font> downloadedFontList = new ArrayList<>();
    private List<Font> updatableFontList = new ArrayList<>();
    /**
     * Custom fonts on the device, reassigned on each reload; onItemClick indexes it with position
     * - 1 because localFontLv carries one header row.
     */
    private List<Font> sdList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private boolean isAddLastFont = false;
    /**
     * True only while the "loadLocalFontFinish" broadcast is being handled, so that an empty
     * result there does not start another load-and-broadcast cycle.
     */
    private boolean skipLocalFontScan = false;

    /**
     * Created on the thread that builds the fragment, so messages are handled there; code 1 comes
     * from the scan button and also dismisses the progress dialog, and code 2 comes from
     * initLocalFonts and only refreshes the custom list.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateLocalFont();
                    break;
                case 2:
                    localFontAdapter.setList(sdList = DataCenter.get().getCustomFonts());
                    break;
            }
        }
    };

    /**
     * Reads the custom fonts that the scan runnable stored in DataCenter, then closes the scan
     * dialog if it is still on screen.
     */
    private void updateLocalFont() {
        localFontAdapter.setList(sdList = DataCenter.get().getCustomFonts());
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Kept so that onDestroy can unregister the same receiver instance that onCreate registered.
     */
    private Broadcast myReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    /**
     * 注册广播，监听本地字体加载完成和更新字体下载完成
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // These action strings must match the senders: broadcastLocalFonts sends
        // "loadLocalFontFinish".
        filter.addAction("loadLocalFontFinish");
        filter.addAction("downloadUpdateFontFinish");
        myReceiver = new Broadcast();
        getActivity().registerReceiver(myReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume, so download callbacks reach this fragment only between
        // onResume and onPause.
        DownloadManager.getInstance().removeDownloadManagerListener(this, Font.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the downloading list before listening again, so downloads that started while the
        // fragment was paused appear.
        updateDownloadingFonts();
        DownloadManager.getInstance().addDownloadManagerListener(this, Font.class);
        XMTracker.onEvent(getActivity(), "zh_manage_myfont_show");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_local, container, false);
        // findViews must run first, because setListeners and initData use the fields it assigns.
        findViews();
        setListeners();
        initData();
        return view;
    }

    class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("loadLocalFontFinish".equals(action)) {
                // Setting the flag around the call means that if DataCenter is still empty after
                // the load, no new scan starts; resetting it lets later refreshes, such as after a
                // download, scan again.
                skipLocalFontScan = true;
                updateLocalFonts();
                skipLocalFontScan = false;
            } else if ("downloadUpdateFontFinish".equals(action)) {
                //下载更新字体成功后重新加载已下载字体和更新字体
                updateLocalFonts();
            }
        }
    }

    /**
     * 初始化视图组件
     */
    private void findViews() {
        defaultFontRL = (RelativeLayout) view.findViewById(R.id.rl_root_font);
        TextView tv_tips = (TextView) view.findViewById(R.id.tv_name);
        updateTitle = (LinearLayout) view.findViewById(R.id.ll_update_title);
        downloadedFontLV = (FontCustomListView) view.findViewById(R.id.list_local);
        updatableFontLV = (FontCustomListView) view.findViewById(R.id.list_update);
        downloadingFontLV = (FontCustomListView) view.findViewById(R.id.list_local_down);
        localFontLv = (FontCustomListView) view.findViewById(R.id.list_localself);

        // The header is inflated without a parent and added as non-selectable, which shifts every
        // localFontLv position by one.
        View localHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.item_localhead_layout, null);
        btn_Scan = localHeadView.findViewById(R.id.ll_scan);
        localFontLv.addHeaderView(localHeadView, null, false);

        String tips = getResources().getString(R.string.root_utils_tips);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tips);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        // Colors the tip from character index 10 to the end, so the string must be at least 10
        // characters long; a 30-character tip gets characters 10 to 29 colored.
        spannableStringBuilder.setSpan(colorSpan, 10, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tips.setText(spannableStringBuilder);

        // The root-help entry is shown unless AdsController reports that ads are ignored, in which
        // case it is set to GONE.
        int visible = View.VISIBLE;
        boolean hasIgnoreAds = AdsController.getInstance().hasIgnoreAds();
        if(hasIgnoreAds){
            visible = View.GONE;
        }
        defaultFontRL.setVisibility(visible);
    }

    private void setListeners() {
        defaultFontRL.setOnClickListener(this);
        downloadedFontLV.setOnItemClickListener(this);//已下载
        updatableFontLV.setOnItemClickListener(this);//可更新
        downloadingFontLV.setOnItemClickListener(this);//正在下载
        localFontLv.setOnItemClickListener(this);
        btn_Scan.setOnClickListener(this);
    }

    private void initData() {
        // Order matters: the adapters must exist first, and updateDownloadingFonts must set
        // downloadingFontList before updateLocalFonts, because initUpdatableFonts loops over that
        // list.
        initListAdapter();//初始化列表的适配器，并为其添加item数据
        updateDownloadingFonts();//更新正在下载的字体列表
        updateLocalFonts();
        initLocalFonts();
    }

    /**
     * 初始化已下载、正在下载、可更新、自定义字体适配器
     */
    private void initListAdapter() {
        //正在下载字体适配器
        downloadingAdapter = new DownloadingFontAdapter(getActivity());
        downloadingFontLV.setAdapter(downloadingAdapter);
        //已下载 适配器
        downloadedAdapter = new DownloadedFontAdapter(getActivity(), downloadedFontList);
        downloadedFontLV.setAdapter(downloadedAdapter);
        //可更新字体适配器
        updateListAdapter = new UpdatableFontAdapter(getActivity());
        updatableFontLV.setAdapter(updateListAdapter);

        if(sdList != null)
            sdList.clear();
        // The custom-font adapter receives this list instance; later reloads pass a new list
        // through setList.
        sdList = DataCenter.get().getCustomFonts();
        localFontAdapter = new LocalFontAdapter(getActivity(), sdList);
        localFontLv.setAdapter(localFontAdapter);
    }

    /**
     * 更新正在下载字体列表并设置到适配器
     */
    private void updateDownloadingFonts() {
        downloadingFontList = DownloadManager.getInstance().getDownloaderList(Font.class);
        downloadingAdapter.setData(downloadingFontList);
    }

    /**
     * 更新已下载、可更新字体
     */
    private void updateLocalFonts() {
        // An empty or null result clears the downloaded list and may start a background load;
        // otherwise it refills the list and derives the updatable fonts.
        List<Font> localFonts = DataCenter.get().getLocalFonts();
        if (localFonts == null || localFonts.isEmpty()) {
            setUpdateViewsVisibility(View.GONE);//隐藏可更新列表视图
            downloadedFontList.clear();
            downloadedAdapter.notifyDataSetChanged();
            if (!skipLocalFontScan)
                loadAndBroadcastLocalFonts();//加载扫描本地字体并发送广播，加载完成即sendBroadcast
        } else {
            // The downloaded list is filled before initUpdatableFonts, which removes from it every
            // font that also needs an update, so such a font is listed only once.
            downloadedFontList.clear();
            downloadedFontList.addAll(localFonts);
            initUpdatableFonts();//初始化可更新字体列表
            downloadedAdapter.setIsAddLastFont(isAddLastFont);
            downloadedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化当前系统存在的自定义字体
     */
    private void initLocalFonts() {
        // Loads the custom fonts into DataCenter inside the posted runnable, then sends message 2
        // with a 320 ms delay so the handler shows them.
        HandlerFactory.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DataCenter.get().setCustomFonts(DataCenter.get().loadCustomFonts());
                Message message = handler.obtainMessage();
                message.what = 2;
                handler.sendMessageDelayed(message, 320);
            }
        });
    }

    /**
     * 初始化可更新字体列表
     */
    private void initUpdatableFonts() {
        // Refills the updatable list from DataCenter's need-update fonts on each call, keeping the
        // same list instance that the adapter receives.
        if(updatableFontList != null) {
            updatableFontList.clear();
            updatableFontList.addAll(DataCenter.get().getNeedUpdateFonts());
        }
        if (null != updatableFontList && !updatableFontList.isEmpty()) {
            setUpdateViewsVisibility(View.VISIBLE);
            // Drops downloaded fonts whose id matches an updatable font; with downloaded ids 3, 5
            // and 7 and updatable id 5, the downloaded list becomes 3 and 7.
            Iterator<Font> iterator = downloadedFontList.iterator();
            while (iterator.hasNext()) {
                Font font = iterator.next();
                for (int i = 0; i < updatableFontList.size(); i++) {
                    if (font.getFontId() == updatableFontList.get(i).getFontId()) {
                        iterator.remove();
                    }
                }
            }

            // Then drops updatable fonts that already have a downloader, matched by the font id of
            // each download object; visibility was set before this step, so it does not depend on
            // what remains.
            Iterator<Font> iterator2 = updatableFontList.iterator();
            while (iterator2.hasNext()) {
                Font font = iterator2.next();
                for (int i = 0; i < downloadingFontList.size(); i++) {
                    Font info = (Font) downloadingFontList.get(i).getLoadInfo().getDownloadObj();
                    if (info != null && info.getFontId() == font.getFontId()) {
                        iterator2.remove();
                    }
                }
            }

            updateListAdapter.setFontList(updatableFontList);
            updateListAdapter.notifyDataSetChanged();
        } else {
            setUpdateViewsVisibility(View.GONE);
        }
    }

    /**
     * 设置更新字体列表视图状态
     */
    private void setUpdateViewsVisibility(int state) {
        // The update title and its list are always shown or hidden together.
        updateTitle.setVisibility(state);
        updatableFontLV.setVisibility(state);
    }

    /**
     * 后台加载本地字体，完成后发送广播
     */
    private void loadAndBroadcastLocalFonts() {
        // Loads local fonts off the main thread; the getActivity check skips the load and the
        // broadcast once the fragment is detached.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (getActivity() != null) {
                    DataCenter.get().setLocalFonts(DataCenter.get().loadLocalFonts());
                    broadcastLocalFonts();
                }
                return null;
            }
        }.execute();
    }

    /**
     * 发送本地字体加载完成的广播
     */
    private void broadcastLocalFonts() {
        // The Broadcast receiver registered in onCreate handles this action and refreshes the
        // lists with skipLocalFontScan set.
        BroadcastHelper.sendBroadcast(getActivity(), "loadLocalFontFinish");
    }

    /**
     * 发送广播，通知下载字体发生变化
     */
    private void updateDownloadManagerTip() {
        // Announces a change in the download set with the "downloadFontChange" action; no receiver
        // in this fragment listens for it.
        Intent intent = new Intent();
        intent.setAction("downloadFontChange");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Each DownloadManagerListener callback sends the change broadcast, updates
     * downloadingFontList in place and refreshes its adapter.
     */
    @Override
    public void onDownloadStart(final Downloader downloader) {
        updateDownloadManagerTip();
        downloadingFontList.add(downloader);
        downloadingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadCancel(Downloader downloader) {
        updateDownloadManagerTip();
        downloadingFontList.remove(downloader);
        downloadingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadSuccess(final Downloader downloader) {
        updateDownloadManagerTip();
        downloadingFontList.remove(downloader);
        downloadingAdapter.notifyDataSetChanged();
        // A finished download can add a downloaded font or clear a pending update, so the
        // downloaded and updatable lists are rebuilt.
        updateLocalFonts();
    }

    @Override
    public void onDownloadFailed(final Downloader downloader) {
        updateDownloadManagerTip();
        downloadingFontList.remove(downloader);
        downloadingAdapter.notifyDataSetChanged();
        // A failed download leaves its list, and the downloaded and updatable lists are rebuilt as
        // after a success.
        updateLocalFonts();
    }


    /**
     * Returns true only when the font's id is in DataCenter's need-update list and getNeedDownload
     * finds a downloader for it; for example, font id 5 that needs an update and is downloading
     * yields true.
     */
    public boolean getNeedFlag(Font tempFont) {
        List<Font> needUpdateFont = DataCenter.get().getNeedUpdateFonts();
        if (needUpdateFont != null && !needUpdateFont.isEmpty()) {
            for (Font font : needUpdateFont) {
                if (tempFont.getFontId() == font.getFontId() && getNeedDownload(tempFont)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans the current Font downloaders in DownloadManager and matches them against the given
     * font by font id.
     */
    public boolean getNeedDownload(Font tempFont) {
        List<Downloader> list = DownloadManager.getInstance().getDownloaderList(Font.class);
        for (Downloader downloader : list) {
            Font innerFont = (Font) downloader.getLoadInfo().getDownloadObj();
            if (tempFont.getFontId() == innerFont.getFontId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FontPreviewActivity.class);
        Font font;
        if (adapterView == updatableFontLV) {
            if (position < updatableFontList.size()) {
                intent.putExtra("updateFont", updatableFontList.get(position));
                intent.putExtra("source", "update");
                CustomStatUtils.statisticsFont(getActivity(), "update", "点击", updatableFontList.get(position).getFontName());
                XMTracker.onEvent(getActivity(), "zh_discover_item_click", "update");
            }
        } else if (adapterView == downloadedFontLV) {
            if (position < downloadedFontList.size()) {
                font = downloadedFontList.get(position);
                intent.putExtra("font", font);
                intent.putExtra("source", "downloaded");
                CustomStatUtils.statisticsFont(getActivity(), "downloaded", "点击", font.getFontName());
                XMTracker.onEvent(getActivity(), "zh_discover_item_click", "downloaded");
            }
        } else if (adapterView == downloadingFontLV) {
            if (position < downloadingFontList.size()) {
                Downloader downloader = downloadingFontList.get(position);
                font = (Font) downloader.getLoadInfo().getDownloadObj();
                // A downloading entry named like the default font does not open the preview.
                if (getString(R.string.default_font).equals(font.getFontName())) {
                    return;
                }
                // Fonts that are downloading as an update go to the preview as "updateFont", and
                // all others as "font".
                if (getNeedFlag(font)) {
                    intent.putExtra("updateFont", font);
                } else {
                    intent.putExtra("font", font);
                }
                intent.putExtra("source", "downloading");
                CustomStatUtils.statisticsFont(getActivity(), "downloading", "点击", font.getFontName());
                XMTracker.onEvent(getActivity(), "zh_discover_item_click", "downloading");
            }
        } else if(adapterView == localFontLv){//自身字体窗口
            //点击分析
            font = sdList.get(position-1);
            XMTracker.customeFont(getActivity(),font.getFontName());
            // Sets id -10 on the object held in sdList itself before it is sent as "customFont".
            font.setFontId(-10);
            intent.putExtra("customFont",font);
            intent.putExtra("source", "custom");
            intent.setClass(getActivity(), FontPreviewActivity.class);
            CustomStatUtils.statisticsFont(getActivity(), "custom", "点击", font.getFontName());
            XMTracker.onEvent(getActivity(), "zh_discover_item_click", "custom");
        }
        getActivity().startActivity(intent);
    }

    /**
     * The DownloadListener callbacks below do no list work; list changes arrive through the
     * DownloadManagerListener methods above.
     */
    @Override
    public void processing(DownloadInfo loadInfo) {
    }

    @Override
    public void successed(Downloader downloader, DownloadInfo loadInfo) {
        // A success without a download object is forwarded to failed, which has an empty body.
        if ((Font) loadInfo.getDownloadObj() == null) {
            failed(downloader, loadInfo, 0);
        }
        if (isAdded() && getActivity() == null)
            return;
    }

    @Override
    public void failed(Downloader downloader, DownloadInfo loadInfo, int errorNo) {
    }

    @Override
    public void paused(Downloader downloader, DownloadInfo loadInfo) {
    }

    @Override
    public void canceled(Downloader downloader, DownloadInfo loadInfo) {
    }

    @Override
    public void waited(DownloadInfo loadInfo) {
    }

    @Override
    public void prepared(DownloadInfo loadInfo) {
    }

    /**
     * Handles the scan button and the root-help entry.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_scan:
                // Each scan creates a new dialog and stores it in the field, which updateLocalFont
                // dismisses when message 1 arrives.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("正在扫描....");
                progressDialog.show();
                HandlerFactory.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Loads the custom fonts into DataCenter, then sends message 1 after 1000
                        // ms so the handler refreshes the list and closes the dialog.
                        DataCenter.get().setCustomFonts(DataCenter.get().loadCustomFonts());
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessageDelayed(message, 1000);
                    }
                });
                break;
            case R.id.rl_root_font:
                XMTracker.onEvent(getActivity(), "zh_click_mine_root", "一键root手机");
                // Opens the root-help flow after the click is logged.
                AdsUtils.rootHelp(getActivity());
                break;
        }
    }
}
