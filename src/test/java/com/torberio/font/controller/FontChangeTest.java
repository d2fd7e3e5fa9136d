/*
 * Opens FontPreviewActivity for font 10103, downloads the font in @Before, then presses bt_use on
 * different simulated phones and checks where the font files end up. Each phone is shaped through
 * Robolectric: system properties, StatFs sizes, the package manager and a tree under PHONE_ROOT
 * holding system/fonts and system/etc/fonts.xml. The dialogs that bt_use opens are driven directly
 * as MaterialDialog or AlertDialog objects, with StandIn.run letting background work finish
 * between steps. Because DataCenter and SPHelper keep their state across tests, @Before first
 * clears the chosen changer and the stored mode.
 */
package com.torberio.font.controller;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.DataCenter;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.ui.activity.MainActivity;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.RootUtils;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.XMSpKey;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apply a font (bt_use) and the replacement mode, on the phones the changers are made for. */
@RunWith(RobolectricTestRunner.class)
public class FontChangeTest {

    /**
     * Root directory taken from the PHONE_ROOT environment variable; the tests build system/fonts
     * and system/etc/fonts.xml under it. If the variable is unset, new File(null) throws a
     * NullPointerException and the test cannot be created.
     */
    private final File phone = new File(System.getenv("PHONE_ROOT"));
    private FontPreviewActivity screen;

    @Before
    public void aDownloadedFont() throws Exception {
        // Starts from no tree, so files left behind by a failing test do not reach the next one.
        FileUtils.deleteDirectory(phone);
        // the app's singletons outlive a test: no changer and no mode carried over
        DataCenter.get().getDeviceHelper().setChangefont(null);
        SPHelper.getInstance().put(XMSpKey.FLASH_MODE, 0);
        StandIn.online();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks as total, free and available for both the data directory and the
        // system font folder; the low-space test later overrides the font folder's figures.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(new File(Constant.SYSTEM_FONT_DIR), 100000, 100000, 100000);
        // fontIdNo chooses the previewed font; the downloaded file names come from the md5 of its
        // package URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontPreviewActivity.class).putExtra("fontIdNo", "10103");
        screen = Robolectric.buildActivity(FontPreviewActivity.class, intent).setup().get();
        StandIn.run(800);
        // rl_online_font starts the download, and 2.5 s of looper time lets the download and the
        // unpacking finish.
        screen.findViewById(R.id.rl_online_font).performClick();
        StandIn.run(2500);
    }

    @Test
    public void onMiuiTheFontBecomesAnMtzAndTheThemeAppOpens() {
        // A MIUI version property plus a launcher entry for the theme app set up the MTZ route
        // this test expects.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        ComponentName themes = new ComponentName("com.android.thememanager", "com.android.thememanager.ThemeResourceTabActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(themes);
        shadowOf(pm).addIntentFilterForActivity(themes, launcher);

        screen.findViewById(R.id.bt_use).performClick();
        StandIn.run(2000);
        String[] mtz = new File(Constant.FOLDER_MIUI_SYSTEM_FONT).list();
        // Exactly one file must be in the MIUI font folder, and it must end in .mtz.
        assertEquals(1, mtz.length);
        assertTrue(mtz[0].endsWith(".mtz"));
        // The next started activity must be the launcher activity registered above.
        assertEquals(themes, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void onARootedPhoneTheFontLandsInSystemFonts() throws Exception {
        File fonts = new File(phone, "system/fonts");
        fonts.mkdirs();
        // The same DejaVu file is copied to both names, so the content checks below pass only if
        // these files were overwritten with the downloaded ones.
        FileUtils.copyFile(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), new File(fonts, "DroidSansFallback.ttf"));
        FileUtils.copyFile(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), new File(fonts, "Roboto-Regular.ttf"));
        // A fonts.xml with one zh-Hans family and no hifont entry, which the install has to add.
        FileUtils.writeStringToFile(new File(phone, "system/etc/fonts.xml"),
                "<familyset>\n    <family lang=\"zh-Hans\">\n        <font>NotoSansCJK-Regular.ttc</font>\n    </family>\n</familyset>\n", "UTF-8");

        screen.findViewById(R.id.bt_use).performClick();
        StandIn.run(1500);
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Selects the first two items of the choice dialog before confirming; afterwards the
        // Chinese file must replace hifont.ttf and DroidSansFallback, and the English file
        // Roboto-Regular.
        choose.setSelectedIndices(new Integer[]{0, 1});
        choose.getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.run(3000);
        // Downloaded files sit in FOLDER_FONT, named by the md5 of the package URL with a -zh.ttf
        // or -en.ttf suffix.
        File zh = new File(Constant.FOLDER_FONT + MD5Generate.getMD5Pass("http://upaicdn.fontvendor.example/fonts/10103_1.zip") + "-zh.ttf");
        File en = new File(zh.getPath().replace("-zh.ttf", "-en.ttf"));
        assertTrue(FileUtils.contentEquals(zh, new File(fonts, "hifont.ttf")));
        assertTrue(FileUtils.contentEquals(zh, new File(fonts, "DroidSansFallback.ttf")));
        assertTrue(FileUtils.contentEquals(en, new File(fonts, "Roboto-Regular.ttf")));
        assertTrue(FileUtils.readFileToString(new File(phone, "system/etc/fonts.xml"), "UTF-8").contains("hifont.ttf"));
        FileUtils.deleteDirectory(phone);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aFontWithOnlyAnEnglishFileInstallsThatFile() throws Exception {
        File fonts = new File(phone, "system/fonts");
        fonts.mkdirs();
        FileUtils.copyFile(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), new File(fonts, "Roboto-Regular.ttf"));
        File zh = new File(Constant.FOLDER_FONT + MD5Generate.getMD5Pass("http://upaicdn.fontvendor.example/fonts/10103_1.zip") + "-zh.ttf");
        File en = new File(zh.getPath().replace("-zh.ttf", "-en.ttf"));
        // Deleting the Chinese file leaves only the English one; the dialog is then confirmed with
        // whatever it selects by default.
        assertTrue(zh.delete());

        screen.findViewById(R.id.bt_use).performClick();
        StandIn.run(1500);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.run(3000);
        assertTrue(FileUtils.contentEquals(en, new File(fonts, "Roboto-Regular.ttf")));
        FileUtils.deleteDirectory(phone);
    }

    @Test
    public void anEnglishInstallDropsTheHifontFamilyAndKeepsATwoFontCjkFamilyWhole() throws Exception {
        new File(phone, "system/fonts").mkdirs();
        File xml = new File(phone, "system/etc/fonts.xml");
        // Two zh-Hans families: one that holds only hifont.ttf and one that holds two CJK fonts.
        FileUtils.writeStringToFile(xml, "<familyset>\n"
                + "    <family lang=\"zh-Hans\">\n        <font weight=\"400\" style=\"normal\">hifont.ttf</font>\n    </family>\n"
                + "    <family lang=\"zh-Hans\">\n        <font>NotoSansCJK-Regular.ttc</font>\n        <font>NotoSerifCJK-Regular.ttc</font>\n    </family>\n"
                + "</familyset>\n", "UTF-8");

        screen.findViewById(R.id.bt_use).performClick();
        StandIn.run(1500);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.run(3000);
        // The hifont family must be gone, the two-font family must be kept whole, and every line
        // must now end in CRLF.
        assertEquals("<familyset>\r\n"
                + "    <family lang=\"zh-Hans\">\r\n        <font>NotoSansCJK-Regular.ttc</font>\r\n        <font>NotoSerifCJK-Regular.ttc</font>\r\n    </family>\r\n"
                + "</familyset>\r\n", FileUtils.readFileToString(xml, "UTF-8"));
        FileUtils.deleteDirectory(phone);
    }

    @Test
    public void withLittleSystemSpaceTheOtherWaysButtonOpensTheAdapterScreen() throws Exception {
        new File(phone, "system/fonts").mkdirs();
        File zh = new File(Constant.FOLDER_FONT + MD5Generate.getMD5Pass("http://upaicdn.fontvendor.example/fonts/10103_1.zip") + "-zh.ttf");
        long fontSize = zh.length() + new File(zh.getPath().replace("-zh.ttf", "-en.ttf")).length();
        // Room for 1.5 times both font files: for 2,000,000 bytes of fonts and a 4096-byte block
        // that is 3,000,000 / 4096 = 732 blocks, which the test expects to be too little.
        int blocks = (int) (fontSize * 3 / 2 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(new File(Constant.SYSTEM_FONT_DIR), blocks, blocks, blocks);

        screen.findViewById(R.id.bt_use).performClick();
        StandIn.run(1500);
        MaterialDialog tight = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The button is found by its gotoadapter text in whichever action slot holds it.
        for (DialogAction action : DialogAction.values()) {
            if (screen.getString(R.string.gotoadapter).equals(tight.getActionButton(action).getText().toString())) {
                tight.getActionButton(action).performClick();
            }
        }
        StandIn.run(1500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity must be asked to open the adapter screen through the notify_task extra.
        assertEquals("adapter", next.getStringExtra("notify_task"));
        FileUtils.deleteDirectory(phone);
    }

    @Test
    public void onAPhoneWithoutRootTheNoRootMessageComes() {
        // No root and no MIUI property are set up here, so bt_use must end in the no_root_mes
        // alert.
        screen.findViewById(R.id.bt_use).performClick();
        StandIn.run(1500);
        assertEquals(screen.getString(R.string.no_root_mes),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void theChosenModeIsStoredAndUsedOverTheRomsOwn() {
        // The MIUI property gives the ROM its own choice, which the stored mode has to override.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        shadowOf(screen).clickMenuItem(R.id.action_changemode);
        MaterialDialog modes = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choosing index 6 must be saved as FLASH_MODE 6, and checkChangeFontType must then pick
        // NormalChange despite the MIUI property.
        modes.setSelectedIndex(6);
        modes.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(6, SPHelper.getInstance().get(XMSpKey.FLASH_MODE, 0));
        RootUtils.checkChangeFontType();
        assertTrue(DataCenter.get().getDeviceHelper().getChangefont() instanceof NormalChange);
    }
}
