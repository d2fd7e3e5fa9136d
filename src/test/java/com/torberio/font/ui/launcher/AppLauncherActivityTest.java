/*
 * Opens AppLauncherActivity the way a desktop shortcut for folder 1 does, then checks the app list
 * it loads and what a tap on each row does. One listed package is registered with the package
 * manager shadow as installed and launchable, and the other is not. Tapping the installed one must
 * start its launcher activity. Tapping the other must end in an install intent for a downloaded
 * file, polled for in 200 ms steps up to 50 times.
 */
package com.torberio.font.ui.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;

import com.torberio.font.R;
import com.torberio.font.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherActivityTest {

    @Test
    public void folderListsTheServersAppsOpensAnInstalledOneAndDownloadsAnother() {
        StandIn.online();
        ComponentName goMain = new ComponentName("com.gau.go.launcherex", "com.gau.go.launcherex.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package gets an activity with a MAIN plus LAUNCHER filter, so lookups for its launch
        // entry find this component and the app counts as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(goMain);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(goMain, launcher);
        // the intent that ShortcutUtil.addShortCut puts on the desktop for folder (gId) 1
        Intent shortcut = new Intent(Intent.ACTION_MAIN).putExtra("launch_from", 1)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), AppLauncherActivity.class));
        AppLauncherActivity activity = Robolectric.buildActivity(AppLauncherActivity.class, shortcut).setup().get();
        // Gives the folder's app list request time to answer before the rows are read.
        StandIn.run(1500);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycerview_list);
        // Row 0 is the app that is not installed and row 1 is the registered one, which the two
        // taps below rely on.
        assertEquals(Arrays.asList("Reader", "Go Launcher"), StandIn.texts(list));
        list.getChildAt(1).performClick();
        // The launch is read from the activity's shadow and must target the registered component.
        assertEquals(goMain, shadowOf(activity).getNextStartedActivity().getComponent());

        // An app not installed is downloaded through FileDownloader, then offered for installing
        list.getChildAt(0).performClick();
        Intent install = null;
        for (int i = 0; i < 50 && install == null; i++) {
            StandIn.run(200);
            // The install intent is read from the application's shadow, and the loop stops at the
            // first intent found.
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data path must point at a downloaded file that is not empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }
}
