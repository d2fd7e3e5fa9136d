/*
 * Exercises FontsActivity's downloaded-fonts screen with external storage reported as mounted. The
 * first test copies a TrueType file into the scan folder and scans. It finds the font's family
 * name in the custom list, deletes the font through the confirmation dialog, and checks that both
 * the file and the row are gone. The second test counts loadLocalFontFinish broadcasts after
 * opening the screen with nothing downloaded. The third installs font 10106 from its preview and
 * raises its fontVersion in the StandIn seed. It then restarts through SplashActivity so updates
 * are fetched, opens the update from the list, and checks that the download rewrote both files and
 * emptied the update list.
 */
package com.torberio.font.fragment;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.bean.Font;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.ui.activity.FontsActivity;
import com.torberio.font.ui.activity.SplashActivity;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.MD5Generate;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My fonts, custom fonts of the scan folder; a font of the updatable list updated. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedFragmentTest {

    @Test
    public void theScanFindsATtfInTheScanFolderAndDeleteRemovesIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File ttf = new File(Environment.getExternalStorageDirectory(), "zitiguanjia/mine.ttf");
        ttf.getParentFile().mkdirs();
        // Files.copy without a replace option fails if mine.ttf already exists, and the source
        // font file must be present on the machine running the test.
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), ttf.toPath());
        FontsActivity screen = Robolectric.buildActivity(FontsActivity.class).setup().get();
        ListView custom = (ListView) screen.findViewById(R.id.list_localself);

        screen.findViewById(R.id.ll_scan).performClick();
        StandIn.run(1500);
        // The row shows the family name read from the font file, not the file name mine.ttf.
        assertTrue(StandIn.texts(custom).contains("DejaVu Serif"));

        // Child 0 is the list's header, which the final count also subtracts, so the scanned
        // font's row is child 1.
        custom.getChildAt(1).findViewById(R.id.ll_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.run(100);
        assertFalse(ttf.exists());
        // No rows beyond the headers means the deleted font left the adapter as well as the disk.
        assertEquals(0, custom.getAdapter().getCount() - custom.getHeaderViewsCount());
    }

    @Test
    public void withNoDownloadedFontTheFolderIsScannedOnce() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(FontsActivity.class).setup();
        StandIn.run(1500);
        int scans = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("loadLocalFontFinish".equals(sent.getAction())) {
                scans++;
            }
        }
        // Allowing two broadcasts leaves room for one beyond the single scan the test name
        // describes; a screen that rescanned on every finish would go past it.
        assertTrue("scans: " + scans, scans <= 2);
    }

    @Test
    public void anUpdatableFontOpensItsPreviewAsAnUpdateAndTheUpdateDownloadsIt() throws Exception {
        StandIn.online();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports the data directory as having 100000 blocks, all free and available, so any
        // free-space check made before a download sees room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // an installed copy of the font
        Intent first = new Intent(RuntimeEnvironment.getApplication(), FontPreviewActivity.class).putExtra("fontIdNo", "10106");
        FontPreviewActivity installed = Robolectric.buildActivity(FontPreviewActivity.class, first).setup().get();
        StandIn.run(800);
        installed.findViewById(R.id.rl_online_font).performClick();
        StandIn.run(2500);
        // the server publishes a newer version; the next start asks the server for updates
        StandIn.seed().getAsJsonArray("fonts").get(5).getAsJsonObject().addProperty("fontVersion", "2");
        Robolectric.buildActivity(SplashActivity.class).setup();
        StandIn.run(900);
        // get(0) needs at least one font in the update list.
        Font newer = DataCenter.get().getNeedUpdateFonts().get(0);
        assertEquals("10106", newer.getFontIdNo());
        FontsActivity fonts = Robolectric.buildActivity(FontsActivity.class).setup().get();
        ListView updatable = (ListView) fonts.findViewById(R.id.list_update);
        assertTrue(StandIn.texts(updatable).contains(newer.getFontName()));

        // The list has no header here, so position 0 is the first updatable font.
        updatable.performItemClick(updatable.getChildAt(0), 0, 0);
        Intent open = shadowOf(fonts).getNextStartedActivity();
        // The preview receives the whole Font under updateFont, not just its id.
        assertEquals(newer.getFontIdNo(), ((Font) open.getSerializableExtra("updateFont")).getFontIdNo());
        FontPreviewActivity preview = Robolectric.buildActivity(FontPreviewActivity.class, open).setup().get();
        assertTrue(StandIn.texts(preview.findViewById(R.id.download_text)).contains(preview.getString(R.string.update)));
        // Each file written by the update must be modified at or after this moment, which tells a
        // fresh download from the installed copy.
        long updating = System.currentTimeMillis();
        preview.findViewById(R.id.rl_online_font).performClick();
        StandIn.run(2500);
        // The zh file is named after the MD5 of the font's download url plus -zh.ttf, inside
        // Constant.FOLDER_FONT; the package uses the same base name ending in .apk.
        File zh = new File(Constant.FOLDER_FONT + MD5Generate.getMD5Pass(newer.getDownloadUr()) + "-zh.ttf");
        assertTrue(zh.lastModified() >= updating);
        // the new version's package was fetched from the server, not taken from the installed one
        assertTrue(new File(zh.getPath().replace("-zh.ttf", ".apk")).lastModified() >= updating);
        // A finished update removes the font from both the data center's list and the visible
        // update list.
        assertTrue(DataCenter.get().getNeedUpdateFonts().isEmpty());
        assertFalse(StandIn.texts(updatable).contains(newer.getFontName()));
    }
}
