package com.torberio.font.ui.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;


import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void clearCacheEmptiesTheCacheFolders() throws IOException {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File kept = new File(activity.getFilesDir(), "api/banner.data");
        File shot = new File(StorageUtil.getShareDirectory(activity), "shot.png");
        for (File f : new File[]{kept, shot}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), "cached".getBytes());
        }
        activity.findViewById(R.id.tv_setting_clearcache).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.run(1500);

        assertFalse(kept.exists());
        assertFalse(shot.exists());
        // all that was counted is gone (100%); with ads ignored the app only says so
        assertEquals(activity.getString(R.string.clearing_cuccess), ShadowToast.getTextOfLatestToast());
    }
}
