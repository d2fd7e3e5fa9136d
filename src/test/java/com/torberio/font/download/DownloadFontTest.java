/*
 * Downloads fonts through FontPreviewActivity against StandIn and checks the files written to
 * FOLDER_FONT, which are named by the md5 of each package URL. downloadFrom opens the preview for
 * a font id, presses rl_online_font and runs the looper long enough for the download and the
 * unpacking. Two tests instead seed a paused download, a .tmp file plus a SingleDownloadInfo row
 * saved through SingleDownloadSQLHelper, before opening the preview. count reads a font's download
 * count straight from the server's detail endpoint, so the increase sent by a later splash start
 * can be seen.
 */
package com.torberio.font.download;

import android.content.Intent;
import android.os.Environment;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.FontConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.ui.activity.SplashActivity;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.MD5Generate;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A font of the stand-in server downloaded from its preview screen, and its download count. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFontTest {

    @Before
    public void phone() {
        // Online, with mounted external storage and 100000 blocks for the data directory, so the
        // downloads are not refused for lack of storage.
        StandIn.online();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    private FontPreviewActivity downloadFrom(String fontIdNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontPreviewActivity.class).putExtra("fontIdNo", fontIdNo);
        FontPreviewActivity screen = Robolectric.buildActivity(FontPreviewActivity.class, intent).setup().get();
        StandIn.run(800);
        screen.findViewById(R.id.rl_online_font).performClick();
        StandIn.run(2500);
        return screen;
    }

    @Test
    public void downloadWritesBothFontsAndTheMetaAndTheLocalListShowsItAndTheCountIsSent() throws Exception {
        File cache = new File(FontConstants.FONT_DOWNLOAD_COUNT_CACHE_PATH);
        // Deleted first because the count cache may still hold ids from other tests' downloads.
        cache.delete(); // other tests' downloads
        FontPreviewActivity screen = downloadFrom("10101");
        String base = Constant.FOLDER_FONT + MD5Generate.getMD5Pass("http://upaicdn.fontvendor.example/fonts/10101_2.zip");
        assertTrue(new File(base + "-zh.ttf").length() > 0);
        assertTrue(new File(base + "-en.ttf").length() > 0);
        assertTrue(new File(base + ".meta").isFile());
        // The first local font must be this download, pointing at its -zh.ttf file.
        Font local = DataCenter.get().getLocalFonts().get(0);
        assertEquals("10101", local.getFontIdNo());
        assertEquals(base + "-zh.ttf", local.getZhLocalPath());
        assertTrue(screen.findViewById(R.id.bt_use).isShown());
        // the download is counted: cached, then sent by the next start
        StandIn.run(300);
        // After the download, the cache holds a JSON array containing only this id.
        assertEquals("[\"10101\"]", FileUtils.getStrFromFile(cache.getPath()));
        int before = count("10101");
        // A new splash start must send the cached id, raising the server's count by one and
        // deleting the cache file.
        Robolectric.buildActivity(SplashActivity.class).setup();
        StandIn.run(800);
        assertEquals(before + 1, count("10101"));
        assertFalse(cache.exists());
    }

    private static int count(String fontIdNo) throws Exception {
        // Reads data.fontDownloadCount from the detail JSON for this id.
        return new JSONObject(IOUtils.toString(new URL("http://port1.fontapp.example/cdndata/fontdetail/fontdetail?ft_id=" + fontIdNo), "UTF-8"))
                .getJSONObject("data").getInt("fontDownloadCount");
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        String url = "http://upaicdn.fontvendor.example/fonts/10102_1.zip";
        byte[] full = IOUtils.toByteArray(new URL(url).openStream());
        String apk = Constant.FOLDER_FONT + MD5Generate.getMD5Pass(url) + ".apk";
        // the first half as a paused download left it; its zip time stamp (bytes 10-13) marked, so a fresh start would show
        byte[] part = Arrays.copyOf(full, full.length);
        // The second half is zeroed, so only a resumed download can fill it in.
        Arrays.fill(part, full.length / 2, full.length, (byte) 0);
        // Bytes 10 to 13 are set to 0x21; a restart from zero would overwrite them, so finding
        // 0x21 at byte 12 shows that the first half was kept.
        part[10] = part[11] = part[12] = part[13] = 0x21;
        new File(Constant.FOLDER_FONT).mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk + ".tmp")) {
            out.write(part);
        }
        DownloadManager.getInstance();
        // For a package of 1000 bytes the row carries 999 and 500, matching its last byte and the
        // 500-byte half already in the .tmp file.
        SingleDownloadSQLHelper.getInstance().saveInfos(Collections.singletonList(
                new SingleDownloadInfo(0, 0, full.length - 1, full.length / 2, url, 3, apk + ".tmp")));

        downloadFrom("10102");
        byte[] got = Files.readAllBytes(new File(apk).toPath());
        assertEquals(0x21, got[12]);
        // With the four marked bytes put back, the result must equal the server's package byte for
        // byte.
        got[10] = full[10]; got[11] = full[11]; got[12] = full[12]; got[13] = full[13];
        assertArrayEquals(full, got);
        // The resumed package is unpacked as well, so its -zh.ttf exists beside the .apk.
        assertTrue(new File(apk.replace(".apk", "-zh.ttf")).length() > 0);
    }

    @Test
    public void aPackageThatIsNotAZipEndsAsADecompressionFailure() throws Exception {
        String url = "http://upaicdn.fontvendor.example/fonts/10104_1.zip";
        int length = IOUtils.toByteArray(new URL(url).openStream()).length;
        String apk = Constant.FOLDER_FONT + MD5Generate.getMD5Pass(url) + ".apk";
        // a paused download whose saved first half holds zeros instead of the package's start
        new File(Constant.FOLDER_FONT).mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk + ".tmp")) {
            // All zeros at full length, so the resumed second half is joined to a start that is
            // not a zip.
            out.write(new byte[length]);
        }
        DownloadManager.getInstance();
        SingleDownloadSQLHelper.getInstance().saveInfos(Collections.singletonList(
                new SingleDownloadInfo(0, 0, length - 1, length / 2, url, 3, apk + ".tmp")));

        FontPreviewActivity screen = downloadFrom("10104");
        // The failure shows as the decompression_failure toast, and the screen offers the download
        // again in place of bt_use.
        assertEquals(screen.getString(R.string.decompression_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.bt_use).isShown());
        assertTrue(screen.findViewById(R.id.rl_online_font).isShown());
    }
}
