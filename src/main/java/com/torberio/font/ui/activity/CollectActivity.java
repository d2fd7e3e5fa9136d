/*
 * Lists the signed-in user's collected fonts through FontCollectionHelper and FontListAdapter,
 * with DataLoadUtil showing the loading, failure and empty states. Each resume checks the login
 * first. Without a login it calls AccountInfo.register and closes this screen; otherwise it starts
 * a new query. onItemClick reads fonts by the clicked position, so it relies on the adapter
 * showing that same list in the same order.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.adapter.FontListAdapter;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.bean.Font;
import com.torberio.font.helper.FontCollectionHelper;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.DataLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's favourite fonts (/user/favor/view), newest first; a tap opens the preview.
 * Reloaded on every resume, so a font uncollected in the preview leaves the list.
 */
public class CollectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private FontListAdapter adapter;
    private DataLoadUtil dataLoadUtil;
    /**
     * Refilled in place on each successful query; because the field is final, the callbacks and
     * the click handler always read this one list.
     */
    private final List<Font> fonts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_list_by_tag);
        setTitle(R.string.account_collect_title);
        ListView listView = (ListView) findViewById(R.id.list_font);
        dataLoadUtil = new DataLoadUtil(findViewById(R.id.load_layout), this);
        dataLoadUtil.setNoDataMessageText(getString(R.string.account_collect_empty));
        adapter = new FontListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Favourites belong to an account: without one, log in first.
        if (!AccountInfo.isLogin()) {
            AccountInfo.register(this, false);
            finish();
            return;
        }
        loadData();
    }

    private void loadData() {
        FontCollectionHelper.loadCollectedFonts(new FontCollectionHelper.QueryCollectedFontsCallback() {
            @Override
            public void onQueryStart() {
                // The loading view appears only over an empty list, so a reload keeps fonts that
                // are already shown.
                if (fonts.isEmpty()) {
                    dataLoadUtil.showLoading();
                }
            }

            @Override
            public void onQueryFailed() {
                // A failure after an earlier success keeps the old list and shows no error.
                if (fonts.isEmpty()) {
                    dataLoadUtil.showLoadFail(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                }
            }

            @Override
            public void onQuerySuccess(List<Font> result) {
                fonts.clear();
                // A null result is treated as empty, which leads to the no-data view with a retry.
                if (result != null) {
                    fonts.addAll(result);
                }
                adapter.setFont(fonts);
                if (fonts.isEmpty()) {
                    dataLoadUtil.showLoadNoData(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                } else {
                    dataLoadUtil.hideLoad();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FontPreviewActivity.class);
        intent.putExtra("source", "collect");
        intent.putExtra("font", fonts.get(position));
        startActivity(intent);
    }
}
