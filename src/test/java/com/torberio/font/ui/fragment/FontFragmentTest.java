/*
 * Checks the font tab of MainActivity under Robolectric: the recommendation grid and carousel, and
 * the newest, hottest and all-fonts lists on the pages of its ViewPager. Before each test, start
 * sets StandIn online, builds MainActivity and runs it for two seconds, so the first page is
 * loaded. page finds a pager page through the tab's child fragment manager, tapped returns the
 * Font handed to FontPreviewActivity, and names unwraps a list's adapter to its font names. Later
 * pages exist only after the pager moves near them, so the tests switch pages before reading.
 */
package com.torberio.font.ui.fragment;

import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import com.daimajia.slider.library.SliderLayout;
import com.torberio.font.subject.SubjectActivity;
import com.torberio.font.views.RefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.adapter.FontListAdapter;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The font tab's home grids, carousel, newest / hottest lists and the paged list of all fonts. */
@RunWith(RobolectricTestRunner.class)
public class FontFragmentTest {

    /**
     * Rebuilt by start before every test, along with pager.
     */
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void start() {
        StandIn.online();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(2000);
        pager = main.findViewById(R.id.pager);
    }

    private View page(int position) {
        // FragmentPagerAdapter tags each page's fragment as android:switcher:, the pager id, a
        // colon and the position; the fragment exists only once the pager has created that page.
        return main.getSupportFragmentManager().findFragmentByTag("font_tab_tag").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private Font tapped() {
        // Consumes the next started activity, so each tap can be read only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FontPreviewActivity.class.getName(), next.getComponent().getClassName());
        return (Font) next.getSerializableExtra("font");
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // The list's adapter is a HeaderViewListAdapter because the list has header or footer
        // views; the FontListAdapter inside it holds the fonts in display order.
        for (Font f : ((FontListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getFontList()) {
            out.add(f.getFontName());
        }
        return out;
    }

    @Test
    public void homeGridsShowBannersInOrderAndTapOpensPreview() {
        AdapterView<?> grid = main.findViewById(R.id.recommend_gv1);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            shown.add(((RecommendFont) grid.getItemAtPosition(i)).getBannerName());
        }
        assertEquals(Arrays.asList("Sans", "Serif", "Mono", "Italic"), shown);
        // The view is null and the position is 1, which is the second banner, Serif; its tap must
        // open the preview of DejaVu Serif.
        grid.performItemClick(null, 1, 1);
        assertEquals("DejaVu Serif", tapped().getFontName());
    }

    @Test
    public void carouselShowsBannersInOrderAndTapOpensThem() {
        SliderLayout slider = main.findViewById(R.id.recommend_slider_banner);
        slider.setCurrentPosition(0);
        slider.getCurrentSlider().getView().findViewById(R.id.daimajia_slider_image).performClick();
        Intent subject = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), subject.getComponent().getClassName());
        // The first slide opens SubjectActivity; 0 is only the fallback for a missing extra, so
        // the assertion needs the extra to be present with the value 1.
        assertEquals(1, subject.getIntExtra("subject_volume", 0));
        slider.setCurrentPosition(1);
        slider.getCurrentSlider().getView().findViewById(R.id.daimajia_slider_image).performClick();
        // The second slide opens a font preview instead of a subject page.
        assertEquals("DejaVu Sans Mono", tapped().getFontName());
    }

    @Test
    public void allFontsPageAsksForTheNextStart() {
        // Selecting page 3 makes the pager create the all-fonts page and start its first load.
        pager.setCurrentItem(3);
        StandIn.run(1500);
        ListView all = page(3).findViewById(R.id.list);
        // The first load holds 8 fonts.
        assertEquals(8, names(all).size());
        RefreshLayout refresh = page(3).findViewById(R.id.rl_refresh);
        all.setSelection(all.getCount() - 1);
        // The last row is selected and the scroll handler is called directly, so the refresh
        // layout sees the list at its end and asks for the next start.
        refresh.listViewOnScroll();
        StandIn.run(1500);
        // start=1 is past the 8 fonts: nothing is added (start=0 again would double the list)
        assertEquals(8, names(all).size());
    }

    @Test
    public void failedListShowsRetryAndRetryLoads() throws Exception {
        // A local server on a free port answers every request with 503 and no body.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
        down.start();
        // The http.proxyPort property is pointed at that server, and the pooled connections are
        // evicted so the next request opens a new connection.
        System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        // Page 2 is created and makes its first load against the failing server, which must leave
        // the retry button visible.
        pager.setCurrentItem(2);
        StandIn.run(1500);
        View page = page(2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_load).getVisibility());
        // StandIn is set online again, the server is stopped and the pool is evicted once more, so
        // the retry cannot reuse a connection to the 503 server.
        StandIn.online();
        down.stop(0);
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        page.findViewById(R.id.btn_load).performClick();
        StandIn.run(1500);
        assertEquals(8, names((ListView) page.findViewById(R.id.list)).size());
    }

    @Test
    public void newestAndHottestListsInServerOrder() {
        // ViewPager keeps one page on each side of the current one by default, so moving to page 2
        // creates pages 1 and 3 as well, and both lists can be read.
        pager.setCurrentItem(2);
        StandIn.run(1500);
        ListView newest = page(1).findViewById(R.id.list);
        ListView hottest = page(2).findViewById(R.id.list);
        assertEquals(Arrays.asList("DejaVu Sans Mono", "DejaVu Serif Italic", "DejaVu Sans Light", "DejaVu Sans Condensed",
                "DejaVu Sans Bold", "DejaVu Sans", "DejaVu Serif", "DejaVu Serif Condensed Bold"), names(newest));
        assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Serif", "DejaVu Sans Bold", "DejaVu Sans Mono",
                "DejaVu Sans Condensed", "DejaVu Sans Light", "DejaVu Serif Italic", "DejaVu Serif Condensed Bold"), names(hottest));
        // ListView positions include header rows; here position 2 is the second font in the list,
        // DejaVu Serif, not the third name, DejaVu Sans Bold.
        hottest.performItemClick(null, 2, 2);
        assertEquals("DejaVu Serif", tapped().getFontName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageTitlesFitTheirTabs() {
        // The indicator's first child is the strip with one TextView per tab, and there must be
        // four of them.
        android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            String title = tab.getText().toString();
            // Each title's drawn width must fit inside the tab's width minus its total left and
            // right padding; the title is used as the failure message.
            assertTrue(title, tab.getPaint().measureText(title) <= tab.getWidth() - tab.getTotalPaddingLeft() - tab.getTotalPaddingRight());
        }
    }
}
