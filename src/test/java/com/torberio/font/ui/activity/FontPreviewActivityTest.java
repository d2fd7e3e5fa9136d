package com.torberio.font.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.bean.Font;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen, opened as the picker mode opens it (font://...?id=X); the picker: once downloaded, back returns the font, stay opens Main. */
@RunWith(RobolectricTestRunner.class)
public class FontPreviewActivityTest {

    @Before
    public void online() {
        StandIn.online();
    }

    @Test
    public void detailShowsEntryAndSimilarFonts() {
        Activity preview = Robolectric.buildActivity(FontPreviewActivity.class,
                new Intent().setData(Uri.parse("font://fontmanager?id=10105"))).setup().get();
        StandIn.run(2000);
        assertEquals("DejaVu Serif", ((TextView) preview.findViewById(R.id.tv_font_name)).getText().toString());
        assertTrue(((TextView) preview.findViewById(R.id.tv_font_uploader)).getText().toString().contains("DejaVu"));
        AdapterView<?> similar = preview.findViewById(R.id.cgv_similar_font);
        assertEquals("DejaVu Sans", ((Font) similar.getItemAtPosition(0)).getFontName());
    }

    @Test
    public void pickedFontIsReturnedAfterDownloadAndStayOpensMain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // from in the Uri and the appname extra make this a pick, and the back button's label is
        // the back string followed by the app name.
        Intent pick = new Intent(Intent.ACTION_VIEW, Uri.parse("font://fontmanager?id=10107&from=x")).putExtra("appname", "Notes");
        Activity picker = Robolectric.buildActivity(FontPreviewActivity.class, pick).setup().get();
        StandIn.run(1500);
        Button back = picker.findViewById(R.id.bt_back);
        assertEquals(picker.getString(R.string.back) + "Notes", back.getText().toString());
        // Back stays hidden until the font has been downloaded.
        assertFalse(back.isShown());
        picker.findViewById(R.id.rl_online_font).performClick();
        StandIn.run(3000);
        back.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String data = shadowOf(picker).getResultIntent().getDataString();
        // The JSON follows a fixed prefix in the result Uri, and cutting at the prefix length only
        // works if the prefix is exactly that; otherwise the JSON parse fails.
        JSONObject font = new JSONObject(data.substring("font://download?JSON=".length()));
        assertEquals("10107", font.getString("fontIdNo"));
        // zhLocalPath must point at a non-empty file, so the result names a real download.
        assertTrue(new File(font.getString("zhLocalPath")).length() > 0);
        assertTrue(picker.isFinishing());

        // picked again, the font is local at once: stay leaves the other app for the font manager
        Activity again = Robolectric.buildActivity(FontPreviewActivity.class, pick).setup().get();
        StandIn.run(1500);
        again.findViewById(R.id.bt_stay).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aClosedPreviewNoLongerListensToItsFontsDownload() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ActivityController<FontPreviewActivity> controller = Robolectric.buildActivity(FontPreviewActivity.class,
                new Intent().setData(Uri.parse("font://fontmanager?id=10104"))).setup();
        StandIn.run(1500);
        controller.get().findViewById(R.id.rl_online_font).performClick();
        // The downloader is looked up by the zip url the click started, which must match the url
        // font 10104 has on the server.
        Downloader downloader = DownloadManager.getInstance().getDownloader("http://upaicdn.fontvendor.example/fonts/10104_1.zip");
        assertTrue(downloader.getListeners().contains(controller.get()));
        // The listener list is checked against this same activity object before and after pause,
        // stop and destroy.
        controller.pause().stop().destroy();
        assertFalse(downloader.getListeners().contains(controller.get()));
    }
}
