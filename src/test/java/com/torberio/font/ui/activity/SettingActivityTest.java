/*
 * Covers four SettingActivity actions: clearing the cache, restoring the backed-up system font,
 * downloading the default font from the server, and checking for an update. Each is driven through
 * the dialogs it opens and checked on disk, in the latest toast, or in the next dialog. The
 * restore test works under the directory named by the PHONE_ROOT environment variable, copying
 * host fonts into it, and deletes the directory at the end. The update test edits the JSON from
 * StandIn.seed(), then calls checkUpdateAfterAStart, which starts SplashActivity first so the
 * changed online config is fetched before Settings checks.
 */
package com.torberio.font.ui.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.controller.BaseChange;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.StorageUtil;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void clearCacheEmptiesTheCacheFolders() throws IOException {
        // The activity is built first because the files directory and the share directory are
        // taken from it.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File kept = new File(activity.getFilesDir(), "api/banner.data");
        File shot = new File(StorageUtil.getShareDirectory(activity), "shot.png");
        for (File f : new File[]{kept, shot}) {
            f.getParentFile().mkdirs();
            // Parent folders are made first, so each write creates a small non-empty file.
            Files.write(f.toPath(), "cached".getBytes());
        }
        activity.findViewById(R.id.tv_setting_clearcache).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the clearing time to finish before the files are checked.
        StandIn.run(1500);

        assertFalse(kept.exists());
        assertFalse(shot.exists());
        // all that was counted is gone (100%); with ads ignored the app only says so
        assertEquals(activity.getString(R.string.clearing_cuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreBringsTheBackedUpSystemFontBack() throws IOException {
        // PHONE_ROOT must be set; if it is missing, getenv returns null and new File(null) throws
        // a NullPointerException.
        File phone = new File(System.getenv("PHONE_ROOT"));
        File systemFont = new File(phone, "system/fonts/DroidSansFallback.ttf");
        File hifont = new File(phone, "system/fonts/hifont.ttf");
        File fontsXml = new File(phone, "system/etc/fonts.xml");
        // Two different host fonts, so original and applied differ in content and a restore can be
        // told apart from no change; both files must exist on the host.
        File original = new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf");
        File applied = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        FileUtils.copyFile(original, systemFont);
        // The backup is taken while the system font still holds the original content.
        new BaseChange().backUpFontForRoot(RuntimeEnvironment.getApplication()); // as MainActivity does at start
        FileUtils.copyFile(applied, systemFont);
        // An applied font sits both as hifont.ttf and as an entry in fonts.xml; the restore must
        // remove both.
        FileUtils.copyFile(applied, hifont);
        FileUtils.writeStringToFile(fontsXml, "<familyset>\n    <family lang=\"zh-Hans\">\n"
                + "        <font weight=\"400\" style=\"normal\">hifont.ttf</font>\n    </family>\n</familyset>\n", "UTF-8");

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.tv_setting_defaultfont).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.run(2000);

        // The restored system font must match the original byte for byte.
        assertTrue(FileUtils.contentEquals(original, systemFont));
        assertFalse(hifont.exists());
        assertFalse(FileUtils.readFileToString(fontsXml, "UTF-8").contains("hifont"));
        assertEquals(activity.getString(R.string.string_mes_recorverfont_success),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // Removing the phone root means the next run starts again from fresh copies.
        FileUtils.deleteDirectory(phone);
    }

    @Test
    public void theDefaultFontIsDownloadedFromTheServerThenOfferedForInstall() {
        StandIn.online();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.tv_setting_defaultfont).performClick();
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 1 selects getting the default font from the server.
        choose.setSelectedIndex(1);
        choose.getActionButton(DialogAction.POSITIVE).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        ((AlertDialog) download).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.run(4000);

        String name = MD5Generate.getMD5Pass("http://upaicdn.fontvendor.example/fonts/90001.zip");
        // The extracted font is named getMD5Pass of the zip URL plus "-zh.ttf", appended directly
        // to FOLDER_FONT.
        assertTrue(new File(Constant.FOLDER_FONT + name + "-zh.ttf").exists());
        Dialog install = ShadowDialog.getLatestDialog();
        // The install offer must be a new dialog, not the download one, and must be showing.
        assertTrue(install != download && install.isShowing());
    }

    /** Starts the app (the splash fetches the online parameters), then Settings -> check update. */
    private static SettingActivity checkUpdateAfterAStart() {
        // Only the splash is set up; the run afterwards gives it time to fetch the online
        // parameters.
        Robolectric.buildActivity(SplashActivity.class).setup();
        StandIn.run(1000);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_checkupdate).performClick();
        // Gives the update check time to answer before the caller reads the dialog or toast.
        StandIn.run(100);
        return settings;
    }

    @Test
    public void checkUpdateOffersTheServersNewerVersionElseSaysThisIsTheLatest() throws Exception {
        StandIn.online();
        // The seed's onlineConfig object is changed in place, so the splash fetch that follows
        // sees the new app_update.
        JsonObject config = StandIn.seed().getAsJsonObject("onlineConfig");
        JsonElement current = config.get("app_update");
        String apk = "http://upaicdn.fontvendor.example/fontapp/font-4.0.6.apk";
        // A versionCode of 406 must count as newer, and its versionName fills the
        // update_new_version title.
        config.add("app_update", JsonParser.parseString("{\"versionCode\":406,\"versionName\":\"4.0.6\",\"downUrl\":\"" + apk + "\"}"));
        SettingActivity settings = checkUpdateAfterAStart();
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.update_new_version, "4.0.6"), offer.getTitleView().getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the offer starts an activity whose data is the apk URL.
        assertEquals(apk, shadowOf(settings).getNextStartedActivity().getDataString());

        // Putting the seed's original app_update back makes the second start find no newer
        // version.
        config.add("app_update", current);
        checkUpdateAfterAStart();
        // With no newer version, the check only shows the update_is_newest toast.
        assertEquals(settings.getString(R.string.update_is_newest), ShadowToast.getTextOfLatestToast());
    }
}
