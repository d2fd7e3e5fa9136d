/*
 * Follows one flow across three activities: a MainActivity banner click starts
 * ForeignRecomSoftActivity, a tap on its strip starts SoftAdImgPreviewActivity, and its download
 * button ends in an install intent. Robolectric does not launch started activities, so each next
 * activity is built from the intent the application recorded. StandIn.online() comes first, and
 * StandIn.run is called between steps so that content fetched from the network has arrived before
 * views are read. External storage is set to mounted and data-directory stats are registered so
 * the download path sees mounted storage with free blocks.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.MD5Generate;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home grid's app banner (kind 14) opens the app's page; a tap on its strip opens the image preview there; download fetches the apk and offers its install. */
@RunWith(RobolectricTestRunner.class)
public class ForeignRecomSoftActivityTest {

    @Test
    public void appBannerShowsTheAppAndDownloadOffersTheInstall() throws Exception {
        StandIn.online();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String url = "http://upaicdn.fontvendor.example/fontapp/reader.apk";
        // The expected file name is getMD5Pass of the download URL plus ".apk" under
        // FOLDER_SOFTWARE; the test derives the same path to compare with the install intent and
        // to clean up.
        File apk = new File(Constant.FOLDER_SOFTWARE + "/" + MD5Generate.getMD5Pass(url) + ".apk");
        apk.delete(); // the software folder is the JVM's: another test may have left the same app there
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home grid has loaded, so the banner view exists and has a click target.
        StandIn.run(2000);
        main.findViewById(R.id.recommend_iv_banner3).performClick();
        ForeignRecomSoftActivity page = Robolectric.buildActivity(ForeignRecomSoftActivity.class, app.getNextStartedActivity()).setup().get();
        StandIn.run(500);
        // The whole decor view's texts are compared in view order, so adding, removing or
        // reordering a text view on this page fails the test.
        assertEquals(Arrays.asList("Reader", "Reader", "下载次数：1037   大小：1.95MB", "Read novels in your font.", page.getString(R.string.download)),
                StandIn.texts(page.getWindow().getDecorView()));

        // a tap on the strip's second image
        AdapterView<?> strip = page.findViewById(R.id.hs_banner);
        View second = strip.getChildAt(1);
        // x is the horizontal centre of the second child and y stays near the strip's top; a real
        // down/up pair is sent so the strip's own touch handling picks the item.
        float x = second.getLeft() + second.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        StandIn.run(500);
        SoftAdImgPreviewActivity images = Robolectric.buildActivity(SoftAdImgPreviewActivity.class, app.getNextStartedActivity()).setup().get();
        ViewPager pager = images.findViewById(R.id.vp_img);
        // Two pages means the preview received the strip's image list, and current item 1 matches
        // the tapped child's index.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        page.findViewById(R.id.rl_download).performClick();
        // Gives the download time to finish before the install intent is taken.
        StandIn.run(3000);
        Intent install = app.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk, new File(install.getData().getPath()));
        // the stand-in builds the package anew for each request (its zip time stamps differ): same size
        assertEquals(IOUtils.toByteArray(new URL(url)).length, apk.length());
        // The folder is not reset between tests, so the file is removed again at the end.
        apk.delete();
    }
}
