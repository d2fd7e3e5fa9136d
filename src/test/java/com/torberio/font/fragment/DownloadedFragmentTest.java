package com.torberio.font.fragment;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.ui.activity.FontsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** D3: my fonts, custom fonts of the scan folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedFragmentTest {

    @Test
    public void theScanFindsATtfInTheScanFolderAndDeleteRemovesIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File ttf = new File(Environment.getExternalStorageDirectory(), "zitiguanjia/mine.ttf");
        ttf.getParentFile().mkdirs();
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), ttf.toPath());
        FontsActivity screen = Robolectric.buildActivity(FontsActivity.class).setup().get();
        ListView custom = (ListView) screen.findViewById(R.id.list_localself);

        screen.findViewById(R.id.ll_scan).performClick();
        StandIn.run(1500);
        assertTrue(StandIn.texts(custom).contains("DejaVu Serif"));

        custom.getChildAt(1).findViewById(R.id.ll_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.run(100);
        assertFalse(ttf.exists());
        assertEquals(0, custom.getAdapter().getCount() - custom.getHeaderViewsCount());
    }
}
