/*
 * Drives a font search screen that switches among recommendation, related-word, result, loading
 * and idle panels. On creation it binds its views, starts idle and asks SearchRequestHelper for
 * recommended fonts and hot words, which are shown as tappable tags in two flow layouts. A search
 * starts from the toolbar search action or from tapping a hot word. Its callback fills
 * resultFonts, and onDataReady then shows the result list, or the hot words as related suggestions
 * when nothing matched, or nothing. The three lists are shared between the request callbacks, the
 * tag builders and the click handlers, and updateState hides every panel before showing one.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torberio.font.R;
import com.torberio.font.adapter.FontListAdapter;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.bean.HotWord;
import com.torberio.font.helper.FontHelper;
import com.torberio.font.helper.SearchRequestHelper;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.font.utils.SoftInputUtil;
import com.torberio.font.utils.TextViewFactory;
import com.torberio.font.views.FlowLayout;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Filled by ButterKnife.bind in onCreate, and the setup steps after it dereference these
     * fields.
     */
    @Bind(R.id.search_bar)
    AppCompatEditText searchBar;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Looked up by id in findViews, so they stay null until onCreate reaches that step, and
     * updateState dereferences all of them.
     */
    private View recommendView, relateView;
    private TextView recommendFontsTV, recommendWordsTV;
    private FlowLayout recommendFontsFL, recommendWordsFL;

    private FlowLayout relateWordsFL;
    private ListView searchResultLV;

    private FontListAdapter adapter;
    private DataLoadUtil dataLoadUtil;

    /**
     * Modes for updateState. RECOMMEND, RELATE and RESULT each show one panel, LOADING shows only
     * the loading layout, and IDLE shows none.
     */
    private static enum State {
        RECOMMEND, RELATE, RESULT, LOADING, IDLE
    }

    /**
     * Kept across requests, because recommendWords also feeds the related-word panel when a search
     * finds nothing.
     */
    private final List<Font> recommendFonts = new ArrayList<>();
    private final List<HotWord> recommendWords = new ArrayList<>();
    /**
     * Row positions in onItemClick index this list, which onDataReady passes to the adapter after
     * each search.
     */
    private final List<Font> resultFonts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Binding must come before setUpActionBar, which uses mToolbar.
        ButterKnife.bind(this);

        setUpActionBar();
        // The order matters: findViews creates the views and dataLoadUtil that updateState in
        // initViews touches, and initData needs searchResultLV.
        findViews();
        initViews();
        initData();
        setListeners();
        loadRecommend();
    }

    private void setUpActionBar() {
        setSupportActionBar(mToolbar);
        // Shows the home button. onOptionsItemSelected makes it act as back or as clear, depending
        // on the search bar text.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void findViews() {
        // recommend
        recommendView = findViewById(R.id.search_recommend);
        recommendFontsTV = (TextView) findViewById(R.id.tv_search_font);
        recommendFontsFL = (FlowLayout) findViewById(R.id.fl_recommend_fonts);
        recommendWordsTV = (TextView) findViewById(R.id.tv_search_tag);
        recommendWordsFL = (FlowLayout) findViewById(R.id.fl_recommend_tags);

        // relate hot words
        relateView = findViewById(R.id.search_relate);
        relateWordsFL = (FlowLayout) findViewById(R.id.fl_relate_tags);

        // result list
        searchResultLV = (ListView) findViewById(R.id.lv_search_result);

        // misc
        dataLoadUtil = new DataLoadUtil(findViewById(R.id.load_layout), this);
    }

    private void initViews() {
        // Every panel stays hidden until the recommendation query reports back.
        updateState(State.IDLE);
    }

    private void initData() {
        adapter = new FontListAdapter(this);
        searchResultLV.setAdapter(adapter);
    }

    private void setListeners() {
        searchBar.addTextChangedListener(this);
        searchResultLV.setOnItemClickListener(this);
    }

    /**
     * Hiding all three panels and the loading view first leaves at most one of them visible. For
     * example, LOADING leaves only the loading layout shown.
     */
    private void updateState(final State state) {
        recommendView.setVisibility(View.GONE);
        relateView.setVisibility(View.GONE);
        searchResultLV.setVisibility(View.GONE);
        dataLoadUtil.hideLoad();

        switch (state) {
            case RECOMMEND:
                recommendView.setVisibility(View.VISIBLE);
                break;
            case RELATE:
                relateView.setVisibility(View.VISIBLE);
                break;
            case RESULT:
                searchResultLV.setVisibility(View.VISIBLE);
                break;
            case LOADING:
                dataLoadUtil.showLoading();
                break;
            case IDLE:
            default:
                break;
        }
    }

    private void loadRecommend() {
        SearchRequestHelper.queryRecommend(new SearchRequestHelper.RecommendCallback() {

            @Override
            public void onQueryStart() {
                // Old tags are removed first because updateRecommendFontsView and
                // updateRecommendWordView add to the flow layouts without clearing them.
                clearFlowLayoutChildViews();
                updateState(State.LOADING);
            }

            @Override
            public void onQuerySuccess(List<Font> fonts, List<HotWord> hotWords) {
                // A null or empty list keeps the earlier recommendations rather than wiping them.
                if (fonts != null && !fonts.isEmpty()) {
                    recommendFonts.clear();
                    recommendFonts.addAll(fonts);
                }

                if (hotWords != null && !hotWords.isEmpty()) {
                    recommendWords.clear();
                    recommendWords.addAll(hotWords);
                }

                // The panel is shown first and then filled. The three visibility steps then hide
                // any section, or the whole panel, whose flow layout got no children. With three
                // fonts and no words, the words title and layout are hidden while the panel stays
                // visible.
                updateState(State.RECOMMEND);
                updateRecommendFontsView();
                updateRecommendWordView();
                updateRecommendFontsVisibility();
                updateRecommendWordsVisibility();
                updateRecommendVisibility();
            }

            @Override
            public void onQueryFailed() {
                // On failure every panel is hidden, and any earlier recommendation lists are left
                // as they were.
                updateState(State.IDLE);
            }
        });
    }

    private void updateRecommendFontsView() {
        // Each font tag is drawn in its own typeface, so the tag previews the font it names.
        for (final Font font : recommendFonts) {
            final TextView tv = TextViewFactory.create(this, font.getFontName(),
                    R.drawable.recommend_font_bg,
                    android.R.color.white);
            FontHelper.getInstance().setTypeface(font, tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //字体hot点击
                    XMTracker.onEvent(SearchActivity.this, "ch_search_recommend_font", font.getFontName());
                    CustomStatUtils.statisticsFont(SearchActivity.this, "tag", "点击", font.getFontName());

                    // The keyboard is closed before the preview screen opens with this font and
                    // the source set to "tag".
                    SoftInputUtil.hideInputMethod(SearchActivity.this);
                    Intent intent = new Intent();
                    intent.putExtra("source", "tag");
                    intent.putExtra("font", font);
                    intent.setClass(SearchActivity.this, FontPreviewActivity.class);
                    startActivity(intent);
                }
            });

            recommendFontsFL.addView(tv);
        }
    }

    private void updateRecommendWordView() {
        // Returning here only skips building tags. updateRecommendWordsVisibility later hides the
        // empty word section.
        if (recommendWords.isEmpty()) {
            return;
        }

        for (HotWord hotWord : recommendWords) {
            final String word = hotWord.getWord();
            final TextView tv = TextViewFactory.create(this, word,
                    R.drawable.recommend_tag_bg, android.R.color.white);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 文字热点点击
                    XMTracker.onEvent(SearchActivity.this, "ch_search_recommend_hot_word", word);
                    // Puts the word in the search bar with the cursor at its end. This also fires
                    // afterTextChanged, which switches the home icon to close, before the search
                    // starts.
                    searchBar.setText(word);
                    searchBar.setSelection(word.length());
                    startSearch(word);
                }
            });
            recommendWordsFL.addView(tv);
        }
    }

    private void updateRecommendFontsVisibility() {
        // Visibility follows the child count rather than the lists, so a section shows only if
        // tags were actually added.
        if (recommendFontsFL.getChildCount() > 0) {
            recommendFontsTV.setVisibility(View.VISIBLE);
            recommendFontsFL.setVisibility(View.VISIBLE);
        } else {
            recommendFontsTV.setVisibility(View.GONE);
            recommendFontsFL.setVisibility(View.GONE);
        }
    }

    private void updateRecommendWordsVisibility() {
        if (recommendWordsFL.getChildCount() > 0) {
            recommendWordsTV.setVisibility(View.VISIBLE);
            recommendWordsFL.setVisibility(View.VISIBLE);
        } else {
            recommendWordsTV.setVisibility(View.GONE);
            recommendWordsFL.setVisibility(View.GONE);
        }
    }

    private void updateRecommendVisibility() {
        // The panel stays visible if either section has at least one tag.
        if (recommendFontsFL.getChildCount() > 0
                || recommendWordsFL.getChildCount() > 0) {
            recommendView.setVisibility(View.VISIBLE);
        } else {
            recommendView.setVisibility(View.GONE);
        }
    }

    /**
     * The callback order is start, then either success or failure. Both outcomes end in
     * onDataReady, so the loading state is always replaced.
     */
    private void startSearch(String query) {
        SearchRequestHelper.searchFonts(query, new SearchRequestHelper.SearchCallback() {
            @Override
            public void onQueryStart() {
                // clear previous result
                resultFonts.clear();
                // The emptied list is handed to the adapter at once, so the previous results are
                // not kept while the new search loads.
                adapter.setFont(resultFonts);

                // do UI updates
                SoftInputUtil.hideInputMethod(SearchActivity.this);
                updateState(State.LOADING);
            }

            @Override
            public void onQuerySuccess(List<Font> list) {
                // Null and empty responses both end with an empty list, which onDataReady turns
                // into the related-word or idle view.
                if (list != null && !list.isEmpty()) {
                    resultFonts.clear();
                    resultFonts.addAll(list);
                } else {
                    resultFonts.clear();
                }

                onDataReady();
            }

            @Override
            public void onQueryFailed() {
                // A failed search is handled the same way as an empty result.
                resultFonts.clear();
                onDataReady();
            }
        });
    }

    /**
     * Picks the panel by what is available: results first, otherwise the recommended hot words as
     * suggestions, otherwise idle. For example, a search with 0 results and 5 recommended words
     * shows 5 related tags.
     */
    private void onDataReady() {
        adapter.setFont(resultFonts);

        if (!resultFonts.isEmpty()) {
            updateState(State.RESULT);
            adapter.notifyDataSetChanged();
        } else if (!recommendWords.isEmpty()) {
            updateState(State.RELATE);
            // Old related tags are cleared because this branch rebuilds them on every search that
            // finds nothing.
            relateWordsFL.clearAllView();
            relateWordsFL.removeAllViews();

            for (HotWord hotWord : recommendWords) {
                final String word = hotWord.getWord();
                final TextView tv = TextViewFactory.create(this, word,
                        R.drawable.recommend_tag_bg, android.R.color.white);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses a different event name from the recommendation tags, so related
                        // taps can be told apart. Otherwise it behaves like a recommended hot-word
                        // tap.
                        XMTracker.onEvent(SearchActivity.this, "ch_search_relate_hot_word", word);
                        searchBar.setText(word);
                        searchBar.setSelection(word.length());
                        startSearch(word);
                    }
                });
                relateWordsFL.addView(tv);
            }
        } else {
            updateState(State.IDLE);
        }
    }

    private void onSearchClick() {
        final String query = searchBar.getText().toString();
        // Empty input shows a toast and starts no request.
        if (isEmpty(query)) {
            Toast.makeText(this, R.string.search_no_content, Toast.LENGTH_SHORT).show();
            return;
        }
        startSearch(query);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The font is read by row position from resultFonts, the list last passed to the adapter.
        Font font = resultFonts.get(position);
        intent.putExtra("source", "search");
        intent.putExtra("font", font);
        CustomStatUtils.statisticsFont(this, "search", "点击", font.getFontName());

        intent.setClass(this, FontPreviewActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the tags, along with their click listeners that refer back to this activity.
        clearFlowLayoutChildViews();
    }

    private void clearFlowLayoutChildViews() {
        recommendFontsFL.clearAllView();
        recommendFontsFL.removeAllViews();

        recommendWordsFL.clearAllView();
        recommendWordsFL.removeAllViews();

        relateWordsFL.clearAllView();
        relateWordsFL.removeAllViews();
    }


    @Override
    protected boolean showToolBar() {
        // Returns false for BaseActivity's toolbar hook, because this screen sets up its own
        // toolbar in setUpActionBar.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text of length 1 or more shows the close icon, and text cleared back to length 0
        // restores the back arrow.
        boolean showClear = (searchBar.getText().toString().length() >= 1);
        if(showClear) {
            mToolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        } else {
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When there is text, home clears it and returns false instead of using the
                // default handling. Clearing also restores the back arrow through
                // afterTextChanged, so a second tap on the empty bar takes the default path.
                if(!isEmptyString(searchBar.getText().toString())) {
                    XMTracker.onEvent(SearchActivity.this, "zh_click_search", "清除");
                    searchBar.setText("");
                    return false;
                } else {
                    return super.onOptionsItemSelected(item);
                }
            case R.id.action_search:
                XMTracker.onEvent(SearchActivity.this, "zh_click_search", "搜索");
                onSearchClick();
                // After the search starts, the default menu handling still runs.
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
