/*
 * Checks that RootUtils.checkChangeFontType picks the font changer from the manufacturer and ROM
 * properties set through ShadowBuild and ShadowSystemProperties. It stores that changer on
 * DataCenter's device helper. Three cases run in order within one test, so each step has to undo
 * the properties the step before it set.
 */
package com.torberio.font.utils;

import android.os.Build;

import com.torberio.font.controller.HuaweiThemeFontChange;
import com.torberio.font.controller.MIUIChange;
import com.torberio.font.controller.NormalChange;
import com.torberio.font.data.DataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RootUtilsTest {

    @Test
    public void theChangerFollowsTheRom() {
        // the mode preference outlives a test in the app's SPHelper: detect automatically
        SPHelper.getInstance().put(XMSpKey.FLASH_MODE, 0);
        ShadowBuild.setManufacturer("Google");
        RootUtils.checkChangeFontType();
        assertTrue(DataCenter.get().getDeviceHelper().getChangefont() instanceof NormalChange);

        ShadowBuild.setManufacturer("HUAWEI");
        // An emui version property makes HuaweiThemeFontChange the choice.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_3.1");
        RootUtils.checkChangeFontType();
        assertTrue(DataCenter.get().getDeviceHelper().getChangefont() instanceof HuaweiThemeFontChange);

        ShadowBuild.setManufacturer("Xiaomi");
        // The emui override from the previous step is still in place, so it is emptied before the
        // MIUI case.
        ShadowSystemProperties.override("ro.build.version.emui", "");
        // With the emui property empty and a MIUI version name set, MIUIChange is chosen.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        RootUtils.checkChangeFontType();
        assertTrue(DataCenter.get().getDeviceHelper().getChangefont() instanceof MIUIChange);
    }
}
