package com.torberio.font.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.adapter.SimilarFontAdapter;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.FontsService;
import com.torberio.font.helper.ManifestHelper;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.ui.activity.FontListByTagActivity;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.FontUtil;
import com.torberio.font.utils.MemoryStatus;
import com.torberio.font.views.CustomGridView;
import com.torberio.font.views.FlowLayout;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FontMessageFragment extends Fragment implements View.OnClickListener{
    /**
     * The root view is cached on the instance and reused by later onCreateView calls until
     * onDestroyView clears it.
     */
    View view;
    private TextView fontName;
    private ImageView copyright;
    private TextView fontSize;
    private TextView fontUploader;
    private TextView downloadCount;
    private LinearLayout fontTagBox;
    private FlowLayout fontTags;
    private LinearLayout similarBox;
    private SimilarFontAdapter similarFontAdapter;
    private Context context;
    /**
     * The same list instance is given to the adapter and read by the grid click handler, so a grid
     * position indexes directly into it.
     */
    private List<Font> similarFonts = new ArrayList<Font>();
    /**
     * This is null until setData or state restoration supplies a font, and initData and its
     * helpers read it without checks.
     */
    private Font currentFont;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting context here is what lets later setData calls render at once; before this point
        // setData only stores the font.
        context = getActivity();

        if(view == null)
            view = inflater.inflate(R.layout.font_message_fragment_layout, container, false);
        // A cached view may still be attached to its old parent, and a view can have only one
        // parent. It is therefore detached before being returned to the new container.
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null){
            parent.removeView(view);
        }
        // Views are looked up again on every creation, so the fields point into the current root
        // view.
        initView(view);
        if(currentFont != null)
            initData();
        return view;
    }

    /**
     * Works before or after the view exists: afterwards it refreshes the views immediately, and
     * before, onCreateView renders the stored font later.
     */
    public void setData(Font font){
        currentFont = font;
        if(context != null)
            initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the font stored under the same key by onSaveInstanceState, so the shown font
        // survives recreation.
        if(savedInstanceState != null && savedInstanceState.containsKey("currentFont")){
            currentFont = (Font) savedInstanceState.getSerializable("currentFont");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(currentFont != null)
            outState.putSerializable("currentFont",currentFont);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the dynamically added tag and similar-font views before dropping the cached root.
        similarBox.removeAllViews();
        fontTags.clearAllView();
        view = null;
    }

    private void initView(View v){
        fontName = (TextView) v.findViewById(R.id.tv_font_name);
        copyright = (ImageView) v.findViewById(R.id.iv_copyright);
        fontSize = (TextView) v.findViewById(R.id.tv_font_size);
        fontUploader = (TextView) v.findViewById(R.id.tv_font_uploader);
        downloadCount = (TextView) v.findViewById(R.id.tv_download_count);
        fontTagBox = (LinearLayout)v.findViewById(R.id.ll_font_tag);
        fontTags = (FlowLayout) v.findViewById(R.id.fl_font_tags);
        CustomGridView similarFontGridView = (CustomGridView) v.findViewById(R.id.cgv_similar_font);
        similarBox = (LinearLayout) v.findViewById(R.id.ll_similar_box);

        // Keeps the grid from taking focus within the scrolling detail layout.
        similarFontGridView.setFocusable(false);
        similarFontAdapter = new SimilarFontAdapter(getActivity());
        similarFontGridView.setAdapter(similarFontAdapter);

        copyright.setOnClickListener(this);

        similarFontGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The empty check keeps get(position) from running on a list that has not been
                // loaded yet.
                if(similarFonts != null && !similarFonts.isEmpty()) {
                    Intent intent = new Intent();
                    Font font = similarFonts.get(position);
                    CustomStatUtils.statisticsFont(FontMessageFragment.this.context,"similar","点击",font.getFontName());
                    // The preview activity receives the tapped font together with a source marker.
                    intent.putExtra("source", "similar");
                    intent.putExtra("font", font);
                    intent.setClass(FontMessageFragment.this.context, FontPreviewActivity.class);
                    FontMessageFragment.this.startActivity(intent);
                }
            }
        });
    }

    private void initData(){
        initFontTag();
        initCopr();
        loadSimilarFontList(currentFont.getFontIdNo());
        fontName.setText(currentFont.getFontName());
        fontSize.setText(MemoryStatus.formatSize(currentFont.getFontSize()));
        fontUploader.setText(currentFont.getAuthor());
        downloadCount.setText(currentFont.getFontDownloadCount()+"");
    }

    /**
     * The similar section is shown only when there is at least one font and a context; otherwise
     * the whole section is hidden.
     */
    private void initSimilarData(List<Font> similar){
        if(similar != null && !similar.isEmpty() && context != null){
            similarBox.setVisibility(View.VISIBLE);
            similarFontAdapter.setFonts(similar);
            similarFontAdapter.notifyDataSetChanged();
        }else{
            similarBox.setVisibility(View.GONE);
        }
    }

    private void initFontTag(){
        final List<String> fontTag = currentFont.getFontTags();
        // Tags are cleared in both ways before rebuilding, so showing a new font does not append
        // its tags to the previous font's tags.
        fontTags.clearAllView();
        fontTags.removeAllViews();
        if(fontTag != null && !fontTag.isEmpty()){
            fontTagBox.setVisibility(View.VISIBLE);
            for(int i = 0; i< fontTag.size(); i++){
                TextView tv = new TextView(context);
                tv.setText(fontTag.get(i));
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                // Margins are raw pixel values, 8 on every side.
                lp.setMargins(8,8,8,8);
                tv.setBackgroundResource(R.drawable.font_tag_shape);
                // A final copy of the tag text is captured because the anonymous listener needs
                // the text at click time, not the loop index.
                final String temp = fontTag.get(i);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tag click sends two tracker events, then opens the tag list
                        // activity with the tag name.
                        XMTracker.onEvent(context, "zh_click_font_tag", temp);
                        XMTracker.onEvent(context, "zh_font_preview_tag", temp);
                        Intent intent = new Intent(context, FontListByTagActivity.class);
                        intent.putExtra("tagName", temp);
                        context.startActivity(intent);
                    }
                });
                tv.setLayoutParams(lp);
                fontTags.addView(tv);
            }
        }else{
            fontTagBox.setVisibility(View.GONE);
        }
    }

    private void initCopr(){
        if(currentFont.getFontIdNo() != null && currentFont.getCopyrightType() == 0) {
            FontRetrofit.getInstance().setBaseUrl(UrlConstants.OL_HOST).saveCache(true).getRetrofit().create(FontsService.class).getFontMessageByFontNum(currentFont.getFontIdNo()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !TextUtils.isEmpty(response.body())) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            String status = json.getString("status");
                            if (status != null && !"fail".equals(status)) {
                                JSONObject jData = json.getJSONObject("data");

                                if (jData.has("fontCopyrightType")) {
                                    currentFont.setCopyrightType(jData.optInt("fontCopyrightType"));
                                }

                                if (jData.has("fontCopyrightAuthor")) {
                                    currentFont.setCopyrightAuthor(jData.optString("fontCopyrightAuthor"));
                                }

                                if (jData.has("fontCopyrightLicense")) {
                                    // An empty license string leaves the stored license unchanged.
                                    if (!TextUtils.isEmpty(jData.optString("fontCopyrightLicense"))) {
                                        currentFont.setCopyrightLicense(jData.optString("fontCopyrightLicense"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body hides the icon here, but the type check that
                            // follows still decides the final visibility.
                            copyright.setVisibility(View.GONE);
                        }
                        // Visibility follows the possibly updated type. A response setting
                        // fontCopyrightType to 1 shows the icon, while a type still at 0 keeps it
                        // hidden.
                        if (currentFont.getCopyrightType() != 0) {
                            copyright.setVisibility(View.VISIBLE);
                        } else {
                            copyright.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On a network failure the icon stays hidden and the font keeps type 0.
                    copyright.setVisibility(View.GONE);
                }
            });
        }else{
            if (currentFont.getCopyrightType() != 0) {
                copyright.setVisibility(View.VISIBLE);
            } else {
                copyright.setVisibility(View.GONE);
            }
        }
    }

    private void loadSimilarFontList(String fontNo){
        // A null or empty id sends no request, and the similar section is left untouched.
        if(fontNo == null || "".equals(fontNo))
            return;
        ManifestHelper mainfestHelper = DataCenter.get().getMainfestHelper();
        // Sends the font id, phone language, channel and supported version to the CDN host, with
        // caching enabled.
        FontRetrofit.getInstance().setBaseUrl(UrlConstants.CDN_HOST).saveCache(true).getRetrofit().create(FontsService.class).loadSimilarFontList(fontNo, mainfestHelper.getPhoneLang(), PackageHelper.getChannel(), UrlConstants.getFontSupportVersion()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful() && !TextUtils.isEmpty(response.body())){
                    try {
                        JSONObject json = new JSONObject(response.body());
                        // These getters throw when the data or recommend key is missing; control
                        // then jumps to the outer catch and the grid keeps its previous contents.
                        JSONObject data = json.getJSONObject("data");
                        JSONArray similar = null;
                        if (data != null) {
                            similar = data.getJSONArray("recommend");
                        }
                        if (similar != null) {
                            // The list is cleared only after a recommend array has arrived. During
                            // refill, a bad entry is skipped by the inner catch without dropping
                            // the others.
                            similarFonts.clear();
                            for (int i = 0; i < similar.length(); i++) {
                                try {
                                    Font f = Font.createOnlineBean(similar.getJSONObject(i));
                                    if(f != null)
                                        similarFonts.add(f);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Passes the shared list itself, so the adapter and the click handler
                        // always see the same entries.
                        initSimilarData(similarFonts);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // A network error leaves the similar section as it was.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_copyright){
            FontUtil.showCoprWindow(context,currentFont);
        }
    }
}
