/*
 * Checks three font lists against the StandIn server: FontListActivity for category 11,
 * FontListByTagActivity for a tag, and SearchActivity. names reads every adapter item's font name,
 * and tapped clicks a position and returns the name of the Font passed to the FontPreviewActivity
 * it starts. Each test compares the whole list, in order, and the font a tap opens. The @Before
 * method puts StandIn online before any activity is built.
 */
package com.torberio.font.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.bean.Font;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Category fonts, a tag's fonts, search: each list holds what the server found, and a tap opens the preview. */
@RunWith(RobolectricTestRunner.class)
public class FontListsTest {

    @Before
    public void online() {
        StandIn.online();
    }

    /**
     * Reads the adapter rather than the child views, so rows off screen count too. Every item must
     * be a Font, or the cast fails.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((Font) list.getAdapter().getItem(i)).getFontName());
        }
        return out;
    }

    private static String tapped(ListView list, int position) {
        // The position is passed as both position and id with a null view, so the item listener
        // must not need the row view.
        list.performItemClick(null, position, position);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FontPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the whole Font under the font extra.
        return ((Font) next.getSerializableExtra("font")).getFontName();
    }

    @Test
    public void categoryShowsOnlyItsFonts() {
        Activity list = Robolectric.buildActivity(FontListActivity.class,
                new Intent().putExtra("id", 11).putExtra("name", "Bold")).setup().get();
        StandIn.run(1500);
        ListView fonts = list.findViewById(R.id.list_font);
        assertEquals(Arrays.asList("DejaVu Sans Bold", "DejaVu Serif Condensed Bold"), names(fonts));
        assertEquals("DejaVu Serif Condensed Bold", tapped(fonts, 1));
    }

    @Test
    public void tagShowsItsFonts() {
        Activity list = Robolectric.buildActivity(FontListByTagActivity.class, new Intent().putExtra("tagName", "classic")).setup().get();
        StandIn.run(1500);
        ListView fonts = list.findViewById(R.id.list_font);
        assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Serif", "DejaVu Sans Mono"), names(fonts));
        assertEquals("DejaVu Sans Mono", tapped(fonts, 2));
    }

    @Test
    public void searchFindsByKeywordAndEmptyQueryOnlyToasts() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        StandIn.run(1500);
        // Called directly with a RoboMenuItem while the search bar is empty: it only toasts,
        // starts no search, and leaves the recommendations visible.
        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(search.getString(R.string.search_no_content), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_recommend).getVisibility());
        // searchBar is read as a field of SearchActivity, so this test depends on that field being
        // reachable from the package.
        search.searchBar.setText("italic");
        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        StandIn.run(1500);
        ListView result = search.findViewById(R.id.lv_search_result);
        assertEquals(Arrays.asList("DejaVu Serif Italic"), names(result));
        assertEquals("DejaVu Serif Italic", tapped(result, 0));
    }
}
