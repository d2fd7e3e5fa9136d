/*
 * Runs the widget's quick-switch path under Robolectric after first fetching a font from its
 * preview page. The widget button must start WindowDialogActivity, whose dialog lists DejaVu Serif
 * first. That row's use button must then reopen the preview with the same font id, so the download
 * has to finish before the widget is created.
 */
package com.torberio.font.views;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.bean.Font;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.ui.activity.WindowDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Quick switch from the desktop widget: the local fonts, a tap opens the preview. */
@RunWith(RobolectricTestRunner.class)
public class FontAppWidgetTest {

    @Test
    public void theWidgetListsTheLocalFontsAndATapOpensThePreview() {
        StandIn.online();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted external storage and a data directory that reports free blocks, for code that
        // checks storage before saving the font.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Intent font = new Intent(RuntimeEnvironment.getApplication(), FontPreviewActivity.class).putExtra("fontIdNo", "10105");
        Activity preview = Robolectric.buildActivity(FontPreviewActivity.class, font).setup().get();
        StandIn.run(800);
        preview.findViewById(R.id.rl_online_font).performClick();
        StandIn.run(2500);

        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(widgets).createWidget(FontAppWidget.class, R.layout.appwidgetlayout);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.iv_appwidget).performClick();
        // The widget click starts its activity through the application, so the intent is read from
        // the application's shadow rather than from an activity.
        Intent quick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WindowDialogActivity.class.getName(), quick.getComponent().getClassName());
        Activity window = Robolectric.buildActivity(WindowDialogActivity.class, quick).setup().get();
        StandIn.run(500);
        // The list sits in the latest shown dialog, not in the activity's own view tree.
        ListView fonts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_fonts);
        assertEquals("DejaVu Serif", StandIn.texts(fonts).get(0));

        fonts.getChildAt(0).findViewById(R.id.ll_window_use_font).performClick();
        Intent open = shadowOf(window).getNextStartedActivity();
        assertEquals(FontPreviewActivity.class.getName(), open.getComponent().getClassName());
        // The preview gets the whole Font serialized under the font extra, and its id must equal
        // the one the first preview was opened with.
        assertEquals("10105", ((Font) open.getSerializableExtra("font")).getFontIdNo());
    }
}
