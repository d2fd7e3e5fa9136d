/*
 * Shows the fonts of one category, named by the "id" and "name" intent extras, and opens a font's
 * preview on tap. initAdapterData either uses the per-activity cache categoryFonts or starts an
 * asynchronous request. The response callback parses the fonts, stores them under the category id,
 * and signals the handler with what 1 (show list) or 0 (show failure with retry). The fonts field
 * is refreshed from that cache entry before the adapter gets it, and item clicks index into it.
 */
package com.torberio.font.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torberio.font.R;
import com.torberio.font.adapter.FontListAdapter;
import com.torberio.font.ads.AdsController;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.FontsService;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FontListActivity extends BaseActivity {

    private Context context = this;
    private ListView listView;
    private String title;
    private int id;
    private RelativeLayout load_layout;
    private RelativeLayout adsLayout;
    private FontListAdapter adapter;
    private DataLoadUtil dataLoadUtil;
    /**
     * Keyed by category id and held only by this activity, so a new instance starts empty and
     * fetches from the network.
     */
    private SparseArray<List<Font>> categoryFonts = new SparseArray<>();
    private List<Font> fonts;

    AdsController adsController;
    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the stored intent; the id, title and list already loaded stay as they are.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_list);
        initview();
        initData();
        adsController = AdsController.getInstance();
    }

    private void initview() {
        listView = (ListView) findViewById(R.id.list_font);
        load_layout = (RelativeLayout) findViewById(R.id.load_layout);
        adsLayout = (RelativeLayout) findViewById(R.id.rl_ad_font);
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing "id" extra falls back to category 0.
        id = intent.getIntExtra("id", 0);
        title = intent.getStringExtra("name");
        setTitle(title);
        dataLoadUtil = new DataLoadUtil(load_layout, this);

        adapter = new FontListAdapter(FontListActivity.this);
        listView.setAdapter(adapter);
        initAdapterData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before a list has arrived, or after a failed load, are ignored.
                if (fonts == null || fonts.isEmpty())
                    return;
                Intent intent = new Intent();
                Font font = fonts.get(position);
                String type = "category_" + title;
                CustomStatUtils.statisticsFont(context, type, "点击", font.getFontName());
                // The event name ends in the font id modulo 4, so font id 10 logs "..._2" and
                // clicks spread over four event names.
                XMTracker.onEvent(context, "zh_click_category_fontList_item_" + font.getFontId() % 4, font.getFontName());
                intent.putExtra("source", type);
                intent.putExtra("font", font);
                intent.setClass(context, FontPreviewActivity.class);
                startActivity(intent);
                XMTracker.clickOnlineFont(FontListActivity.this,font.getFontName());
            }
        });
    }

    private void initAdapterData() {
        fonts = categoryFonts.get(id);
        // On a cache miss the request is started and the loading view shown; results reach the
        // screen only through the handler, whose messages run after this method returns.
        if (fonts == null || fonts.isEmpty()) {
            loadFontListByCategoryId(id);

            dataLoadUtil.showLoading();
        } else {
            adapter.setFont(fonts);
        }
    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread building the
     * activity, the main thread; callbacks post here so the adapter and load views are touched
     * only from that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Re-reads the cache because the callback stored the new list there, not in
                    // this field.
                    fonts = categoryFonts.get(id);
                    adapter.setFont(fonts);
                    adapter.notifyDataSetChanged();
                    dataLoadUtil.hideLoad();
                    break;
                case 0:
                    // The retry reruns initAdapterData, which finds the cache still empty and
                    // fetches again.
                    dataLoadUtil.showLoadFail(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initAdapterData();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the CDN host with response caching on; the category id is sent as a string with the
     * phone language and the supported font version.
     */
    private void loadFontListByCategoryId(final int id) {
        FontsService loadFontService = FontRetrofit.getInstance().setBaseUrl(UrlConstants.CDN_HOST)
                .saveCache(true).getRetrofit().create(FontsService.class);
        loadFontService.loadFontListByCategoryId("" + id, DataCenter.get().getMainfestHelper().getPhoneLang(),
                UrlConstants.getFontSupportVersion()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful() && !TextUtils.isEmpty(response.body())) {
                        JSONObject data = new JSONObject(response.body());
                        JSONArray fontArray;
                        // Accepts both response shapes: the "fonts" array nested in a "data"
                        // object or at the top level.
                        if (data.has("data"))
                            fontArray = data.getJSONObject("data").getJSONArray("fonts");
                        else
                            fontArray = data.getJSONArray("fonts");
                        final List<Font> fonts = new ArrayList<>();
                        for (int i = 0; i < fontArray.length(); i++) {
                            // An entry that throws or yields null is skipped, so one bad font does
                            // not fail the whole list.
                            try {
                                Font d = Font.createOnlineBean(fontArray.getJSONObject(i));
                                if (d != null) {
                                    fonts.add(d);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A reply with no usable fonts is handled like a failure and shows the
                        // retry view.
                        if (!fonts.isEmpty()) {
                            categoryFonts.put(id, fonts);
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                handler.sendEmptyMessage(0);
            }
        });
    }


}
