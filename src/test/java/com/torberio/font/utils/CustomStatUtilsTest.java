/*
 * Checks that CustomStatUtils gathers ad events into a file under FOLDER_CUSTOM_STATISTIS and
 * sends it once a configured count is reached. The test mounts external storage and sets the
 * online config to count-based batches of three. Two events must leave one non-empty file. A third
 * must remove that file and leave one empty file in the folder.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.os.Environment;

import com.torberio.font.StandIn;
import com.torberio.module.tracker.XMTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomStatUtilsTest {

    @Test
    public void fullBatchReachesTheStandInAndItsFileIsRemoved() {
        StandIn.online();
        // External storage is set to mounted so the statistics folder can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        // online config: send by record count, three records a batch
        app.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
                .putString("statistics_type", "0").putString("statistics_for_num", "3").commit();
        File folder = new File(Constant.FOLDER_CUSTOM_STATISTIS);
        CustomStatUtils.statisticsAds(app, "firstPage", XMTracker.CLICK, "Reader");
        CustomStatUtils.statisticsAds(app, "firstPage", XMTracker.CLICK, "Reader");
        StandIn.run(500);
        // After two of the three events the folder's only file is the batch being filled.
        File batch = folder.listFiles()[0];
        assertTrue(batch.length() > 0);

        CustomStatUtils.statisticsAds(app, "firstPage", XMTracker.DOWNLOAD_START, "Reader");
        // 1.5 s let the full batch be sent and its file be removed.
        StandIn.run(1500);
        File[] left = folder.listFiles();
        assertFalse(batch.exists());
        assertEquals(1, left.length);
        assertEquals(0, left[0].length());
    }
}
