package com.torberio.font.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.bean.Font;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B8 the detail screen, opened as the picker mode opens it (font://...?id=X). */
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
}
