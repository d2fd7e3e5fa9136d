/*
 * Lists the fonts carrying one tag, named by the "tagName" extra, and opens a font's preview on
 * tap. loadData shows the loading view and requests the tag's fonts. Both the success and failure
 * callbacks end in checkData. That either hands the fonts list to the adapter or shows a no-data
 * view whose retry calls loadData again. The activity itself is the list's item click listener.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.adapter.FontListAdapter;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.FontsService;
import com.torberio.font.helper.ManifestHelper;
import com.torberio.font.helper.PackageHelper;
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

public class FontListByTagActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private FontListAdapter adapter;
    private DataLoadUtil dataLoadUtil;

    private String tagName;
    /**
     * Passed to the adapter and indexed by item clicks; it is refilled in place on each load
     * rather than replaced.
     */
    private final List<Font> fonts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate; when it is absent or empty finish() is
        // requested, but the rest of onCreate still runs.
        Intent intent = getIntent();
        if (intent.hasExtra("tagName"))
            tagName = intent.getStringExtra("tagName");
        if (TextUtils.isEmpty(tagName))
            finish();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_list_by_tag);
        initView();
        initData();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_font);
        dataLoadUtil = new DataLoadUtil(findViewById(R.id.load_layout), this);
        setTitle(tagName);
    }

    private void initData() {
        adapter = new FontListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadData();
    }

    private void loadData() {
        dataLoadUtil.showLoading();
        ManifestHelper manifestHelper = DataCenter.get().getMainfestHelper();
        FontRetrofit.getInstance().setBaseUrl(UrlConstants.CDN_HOST)
                .saveCache(true).getRetrofit().create(FontsService.class)
                .loadFontListByTag(tagName, manifestHelper.getPhoneLang(), PackageHelper.getChannel(), UrlConstants.getFontSupportVersion())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // A null or non-JSON body throws here, before the clear, so fonts from
                            // an earlier load are kept and shown again by checkData.
                            JSONObject root = new JSONObject(response.body());
                            JSONArray data = root.getJSONArray("data");
                            // Cleared only once the "data" array is found, then filled with
                            // whatever Font.createList returns.
                            fonts.clear();
                            List<Font> list = Font.createList(data);
                            if (list != null && !list.isEmpty()) {
                                fonts.addAll(list);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        checkData();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        checkData();
                    }
                });
    }

    private void checkData() {
        // An empty list covers failed requests, bad bodies and tags with no fonts alike; each
        // shows the no-data view with retry.
        if (!fonts.isEmpty()) {
            adapter.setFont(fonts);
            dataLoadUtil.hideLoad();
        } else {
            dataLoadUtil.showLoadNoData(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The position indexes fonts directly, so the adapter's rows must follow this list's
        // order.
        Font font = fonts.get(position);
        XMTracker.onEvent(this, "ch_font_tag_list", font.getFontName());
        CustomStatUtils.statisticsFont(this, "tag", "点击", font.getFontName());
        intent.putExtra("source", "tag");
        intent.putExtra("font", font);
        intent.setClass(this, FontPreviewActivity.class);
        startActivity(intent);
    }

}
