/*
 * Shows one font subject: a banner and description header above a list of its fonts. onCreate
 * reads the volume from the start intent and queries it through SubjectRequestHelper. Success and
 * failure both land in onDataReady, which either fills the header and the shared subjectFonts list
 * or shows a no-data view whose click queries again. Each font's downloaded and collected flags
 * are rechecked in onResume and when a "loadLocalFontFinish" broadcast arrives. A row click opens
 * FontPreviewActivity for that font.
 */
package com.torberio.font.subject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.helper.SubjectRequestHelper;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.font.utils.FontUtil;
import com.torberio.font.views.RatioImageView;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.List;

public class SubjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String SUBJECT_VOLUME = "subject_volume";

    /**
     * Subject volume to query; stays 1 unless the start intent carries SUBJECT_VOLUME.
     */
    private int volume = 1;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private Broadcast myReceiver;

    private ListView subjectFontLV;
    private RatioImageView bannerIV;
    private TextView descTV;

    private Subject subject;
    /**
     * The same list instance is handed to the adapter in findViews, so onDataReady refills it in
     * place and then notifies the adapter, instead of replacing it.
     */
    private final List<SubjectFont> subjectFonts = new ArrayList<>();
    private SubjectFontAdapter adapter;
    private DataLoadUtil dataLoadUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent startIntent = getIntent();
        if (startIntent.hasExtra(SUBJECT_VOLUME)) {
            volume = startIntent.getIntExtra(SUBJECT_VOLUME, 1);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        setTitle("");
        findViews();
        setListeners();
        // The loading view stays until onDataReady hides it or swaps it for the no-data view.
        dataLoadUtil.showLoading();
        loadSubject();
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loadLocalFontFinish");
        myReceiver = new Broadcast();
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatusIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    private void findViews() {
        subjectFontLV = (ListView) findViewById(R.id.lv_subject_font);
        dataLoadUtil = new DataLoadUtil(findViewById(R.id.load_layout), this);

        View headerView = View.inflate(this, R.layout.list_subject_header, null);
        bannerIV = (RatioImageView) headerView.findViewById(R.id.iv_subject_banner);
        descTV = (TextView) headerView.findViewById(R.id.tv_subject_desc);

        // The header is added before setAdapter, because ListView on older platform versions
        // rejects headers added afterwards.
        subjectFontLV.addHeaderView(headerView);
        adapter = new SubjectFontAdapter(this);
        adapter.setData(subjectFonts);
        subjectFontLV.setAdapter(adapter);
    }

    private void setListeners() {
        subjectFontLV.setOnItemClickListener(this);
    }

    /**
     * Also used as the retry action of the no-data view, so it may run more than once.
     */
    private void loadSubject() {
        SubjectRequestHelper.querySubject(volume, new SubjectRequestHelper.SubjectCallback() {
            @Override
            public void onQuerySuccess(Subject result) {
                // A null result keeps any subject loaded earlier, and onDataReady decides from
                // that.
                if (result != null) {
                    subject = result;
                }
                onDataReady();
            }

            @Override
            public void onQueryFailed() {
                onDataReady();
            }

            @Override
            public void onQueryStart() {

            }
        });
    }

    /**
     * Fills the screen only for a legal subject. For example, a banner of 800x400 gives ratio 2.0,
     * which is applied to bannerIV.
     */
    private void onDataReady() {
        if (subject != null && subject.isLegal()) {
            dataLoadUtil.hideLoad();
            // A width or height of 0 (absent in the JSON) skips the ratio, which avoids division
            // by zero and keeps the view's own ratio.
            if (!(subject.getBannerWidth() == 0 || subject.getBannerHeight() == 0)) {
                float ratio = subject.getBannerWidth() * 1.0f / subject.getBannerHeight();
                // only override the view's default banner ratio when it differs
                if (Float.compare(ratio, 2.5714285F) != 0) {
                    bannerIV.setRatio(ratio);
                }
            }
            ImageLoaderHelper.loadImage(bannerIV, subject.getSubjectBanner(), this);
            descTV.setText(subject.getSubjectDesc());
            // Clearing first keeps a repeated load from duplicating rows.
            subjectFonts.clear();
            subjectFonts.addAll(subject.getSubjectFonts());
            adapter.notifyDataSetChanged();
        } else {
            dataLoadUtil.showLoadNoData(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSubject();
                }
            });
        }
    }

    /**
     * Compares each font's cached downloaded and collected flags with FontUtil's current answers
     * and copies over any that changed. The adapter is notified only if at least one flag changed,
     * and an empty list before data arrives does nothing.
     */
    private void updateStatusIfNeeded() {
        boolean refresh = false;
        for (SubjectFont subjectFont : subjectFonts) {
            Font font = subjectFont.getFont();
            boolean originLocal = font.isLocalFont();
            boolean nowLocal = FontUtil.isFontDownloaded(font);
            if (originLocal != nowLocal) {
                font.setLocalFont(nowLocal);
                refresh = true;
            }
            boolean originCollect = font.isCollected();
            boolean nowCollect = FontUtil.isCollected(font);
            if (originCollect != nowCollect) {
                font.setIsCollected(nowCollect);
                refresh = true;
            }
        }
        if (refresh) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if (position < 1) {
            return;
        }
        // ListView positions count the header, so 1 is subtracted to index subjectFonts; position
        // 1 maps to index 0.
        SubjectFont subjectFont = subjectFonts.get(position - 1);
        Font font = subjectFont.getFont();
        Intent intent = new Intent(this, FontPreviewActivity.class);
        intent.putExtra("source", "subject");
        intent.putExtra("font", font);
        startActivity(intent);
        XMTracker.onEvent(this, "ch_font_subject_list", font.getFontName());
    }

    /**
     * Listens for the action added in registerReceiver and reruns the status check.
     */
    private class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("loadLocalFontFinish".equals(action)){
                updateStatusIfNeeded();
            }
        }
    }
}
