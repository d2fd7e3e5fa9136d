/*
 * Shows a font list whose content and tracking labels depend on the type string given to the
 * constructor. onViewCreated wires the list, registers one broadcast receiver and starts a POST
 * request built from that type. onDataPrepared either shows the adapter's fonts or the failure
 * view, with a retry that repeats the request. A language-change broadcast reloads the list, while
 * onResume and a local-font-loaded broadcast resync each font's downloaded flag. Tapping a row
 * opens FontPreviewActivity for that font.
 */
package com.torberio.font.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.adapter.FontListAdapter;
import com.torberio.font.data.FontUrlConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.fragment.scrolltab.ScrollTabHolderFragment;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.font.utils.FontUtil;
import com.torberio.font.utils.NetworkTools;
import com.torberio.module.tracker.XMTracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 所有字体，热门字体，最新字体, 都会使用这个fragment来显示数据。
 *
 */
public class OnlineFontFragment extends ScrollTabHolderFragment implements AdapterView.OnItemClickListener {

    /**
     * Chooses the request URL and the event and source labels in onItemClick; it stays null when
     * the no-argument constructor is used.
     */
    private String type;
    /**
     * Kept across view re-creation so the list and its header are reused rather than inflated
     * again.
     */
    private View content_View;
    private ListView listView;
    private FontListAdapter adapter;
    private LanguageChangedBroadcastReceiver receiver;
    private DataLoadUtil dataLoadUtil;

    @SuppressWarnings("UnusedDeclaration")
    public OnlineFontFragment() {
    }

    @SuppressLint("ValidFragment")
    public OnlineFontFragment(String type, int pos, int headerHeight) {
        this.type = type;
        setmPosition(pos);
        setHeaderHeight(headerHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (content_View == null) {
        	content_View = inflater.inflate(R.layout.fragment_font_list, container, false);
        }
      
        // A reused view may still be attached to its old container and must be detached before it
        // is returned again.
        ViewGroup parent = (ViewGroup) content_View.getParent();
        if (parent != null) {
            parent.removeView(content_View);
        }
        return content_View;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because setmListView and the later calls depend on listView,
        // adapter and dataLoadUtil.
        initView();
        setmListView(listView);
        registerReceiver();
        loadFontList();
        dataLoadUtil.showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusIfNeeded();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("changeLanguage");
        intentFilter.addAction("loadLocalFontFinish");
        // The early return keeps one registration per fragment instance even when the view is
        // created again.
        if (receiver != null) {
            return;
        }
        receiver = new LanguageChangedBroadcastReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in registerReceiver, since the receiver lives as long
        // as the fragment.
        getActivity().unregisterReceiver(receiver);
    }

    public void initView() {
        listView = (ListView) content_View.findViewById(R.id.list);
        dataLoadUtil = new DataLoadUtil(content_View.findViewById(R.id.load_layout), getActivity());
        // The reused ListView already holds the header after the first pass, so it is added only
        // once.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(getHeaderView());
        }
        // A new adapter is built on every view creation, so loaded fonts do not carry over into a
        // re-created view.
        adapter = new FontListAdapter(getActivity(), type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 加载字体的信息。
     */
    private void loadFontList() {
        String url = FontUrlConstants.getFontListUrl(type);
        OkHttpUtils.post().url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        showFail();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        List<Font> fontList = Font.createList(s);
                        // An empty or unparsable response keeps the adapter's previous fonts, and
                        // onDataPrepared then shows those if there are any.
                        if (fontList != null && !fontList.isEmpty()) {
                            adapter.setFont(fontList);
                        }
                        onDataPrepared();
                    }
                });
    }

    /**
     * 加载完成之后，如果有数据，就刷新数据，如果没有网络加载失败，就给出提示信息。
     */
    private void onDataPrepared() {

        // Success is judged by the adapter's current list, not by the latest response alone.
        if (!adapter.getFontList().isEmpty()) {
            dataLoadUtil.hideLoad();
            adapter.notifyDataSetChanged();
            return;
        }
        showFail();
        // The no-network message is extra to the failure view and appears only while the fragment
        // is attached.
        boolean flag = NetworkTools.isNetworkConnected(getActivity());
        if (!flag && isAdded()) {
            showAlertMsg(getString(R.string.network_unavailable));
        }
    }

    /**
     * 加载失败的时候，显示提示。
     */
    private void showFail() {
        // The retry reuses loadFontList, so a failed retry comes back here through onError or
        // onDataPrepared.
        dataLoadUtil.showLoadFail(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFontList();
                dataLoadUtil.showLoading();
            }
        });
    }

    /**
     * Sets each font's local flag to match FontUtil.isFontDownloaded and refreshes the list only
     * when at least one flag changed.
     */
    private void updateStatusIfNeeded() {
        boolean need = false;
        List<Font> fonts = adapter.getFontList();
        for (Font font : fonts) {
            boolean localFont = font.isLocalFont();
            boolean downloaded = FontUtil.isFontDownloaded(font);
            if (localFont != downloaded) {
                font.setLocalFont(downloaded);
                need = true;
            }
        }
        if (need) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 对ListView中的item的点击进行监听，点击后，会跳转到对应的字体的详情页。
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Position 0 is the header view, so font rows start at position 1 and map to index
        // position - 1.
        if(position < 1) {
            return;
        }
        Font font = adapter.getFontList().get(position - 1);
        String umEvent = "";
        String source = "";
        // A type other than hot, new or all leaves both the event prefix and the source empty.
        if ("hot".equals(type)) {
            umEvent = "zh_click_hot_fontList_item_";
            source = "hot";
        } else if ("new".equals(type)) {
            umEvent = "zh_click_new_fontList_item_";
            source = "new";
        } else if ("all".equals(type)) {
            umEvent = "zh_click_all_fontList_item_";
            source = "all";
        }
        intent.putExtra("source", source);
        intent.putExtra("font", font);
        CustomStatUtils.statisticsFont(getActivity(), source, "\u70b9\u51fb", font.getFontName());

        intent.setClass(getActivity(), FontPreviewActivity.class);
        getActivity().startActivity(intent);
        // The event suffix is the font id modulo 4: font id 10 with type hot gives
        // "zh_click_hot_fontList_item_2".
        XMTracker.onEvent(getActivity(), umEvent + (font.getFontId() % 4), font.getFontName() + "_" + font.getFontId());
        XMTracker.clickOnlineFont(getActivity(), font.getFontName());
    }

    private class LanguageChangedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A language change reloads the whole list, while the local-font broadcast only
            // resyncs downloaded flags.
            if ("changeLanguage".equals(action)) {
                dataLoadUtil.showLoading();
                loadFontList();
            } else if ("loadLocalFontFinish".equals(action)) {
                updateStatusIfNeeded();
            }
        }
    }
}
