/*
 * Checks how GuideActivity hands over to MainActivity in three setups: a guide ad config in the
 * "umeng_online_config" preferences with nothing downloaded yet, the same with the ad's apk
 * already on disk, and no ad at all. The config is written as a JSON string before the activity is
 * built, because setup() runs onCreate, which reads it. Each test ends in
 * assertMainOpenedWithVersionStored, which consumes one started intent from the application. When
 * an install intent is also expected, the tests take the two intents in an order chosen to match.
 */
package com.torberio.font.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.XMSpKey;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /**
     * The application that Robolectric creates for the test; preferences and started intents are
     * read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks that the guide is finishing, that VERSION_CODE holds 405, and that the next started
     * activity is MainActivity; it takes that intent off the queue, so any other started intent
     * must be taken first.
     */
    private void assertMainOpenedWithVersionStored(Activity guide) {
        assertTrue(guide.isFinishing());
        assertEquals(405, SPHelper.getInstance().get(XMSpKey.VERSION_CODE, 0));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goButtonStoresTheVersionOpensMainAndDownloadsTheCheckedApp() {
        StandIn.online();
        String apk = "http://upaicdn.fontvendor.example/fontapp/reader.apk";
        // The value is a JSON object in a string, with "open" given as the string "true", plus
        // channel, package name, app name, download URL and image URL.
        app.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit().putString("guide_ad",
                "{\"open\":\"true\",\"channel\":\"other,standin\",\"packageName\":\"com.torberio.reader\",\"appName\":\"Reader\","
                        + "\"downUrl\":\"" + apk + "\",\"imageUrl\":\"http://upaicdn.fontvendor.example/banner/guide.png\"}").commit();
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View go = guide.findViewById(R.id.guide_go_iv);
        assertEquals(View.VISIBLE, go.getVisibility());
        // The check mark's state is the view's selected flag.
        assertTrue(guide.findViewById(R.id.guide_down_check_iv).isSelected()); // checked on Wi-Fi
        go.performClick();
        assertMainOpenedWithVersionStored(guide);
        // The download is only checked after the guide has finished, so its install intent is
        // still queued after MainActivity's has been consumed.
        StandIn.run(3000); // the checked app is downloaded from the server and offered for install
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only a non-empty file is required here; its exact size is not checked.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void theCheckedAppDownloadedBeforeIsOfferedForInstallAtOnce() throws Exception {
        StandIn.online();
        // This URL differs from the first test's, so its derived file name differs and a download
        // left by that test cannot satisfy this one.
        String apk = "http://upaicdn.fontvendor.example/fontapp/reader-saved.apk";
        app.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit().putString("guide_ad",
                "{\"open\":\"true\",\"channel\":\"other,standin\",\"packageName\":\"com.torberio.reader\",\"appName\":\"Reader\","
                        + "\"downUrl\":\"" + apk + "\",\"imageUrl\":\"http://upaicdn.fontvendor.example/banner/guide.png\"}").commit();
        // Named the way the app names downloads (getMD5Pass of the URL plus ".apk" under
        // FOLDER_SOFTWARE), so the guide finds it as already downloaded.
        File saved = new File(Constant.FOLDER_SOFTWARE, MD5Generate.getMD5Pass(apk) + ".apk");
        saved.getParentFile().mkdirs();
        // A minimal zip holding one AndroidManifest.xml entry of one byte, enough for the file to
        // be a non-empty zip archive.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(saved));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(1);
        zip.close();
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // No StandIn.run follows the click, so the saved file must be offered for install without
        // waiting on the network.
        guide.findViewById(R.id.guide_go_iv).performClick();
        Intent install = shadowOf(app).getNextStartedActivity(); // the latest first
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved, new File(install.getData().getPath()));
        assertMainOpenedWithVersionStored(guide);
    }

    @Test
    public void withoutTheGuideAdItGoesOnToMainByItself() {
        // With no guide_ad key in the preferences, setup() alone must end in MainActivity.
        assertMainOpenedWithVersionStored(Robolectric.buildActivity(GuideActivity.class).setup().get());
    }
}
