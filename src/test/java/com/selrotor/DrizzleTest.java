/*
 * Runs Drizzle.start in a Robolectric app with one extra installed package and waits for StandIn
 * to record a new report. It compares that report with DeviceInfoCollector's map plus the
 * installed apps list. reports parses every recorded body as a JSON object. holds scans one app
 * entry for any primitive equal to a given text, so the check does not rely on the entry's key
 * names. A second start must add no report.
 */
package com.selrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torberio.font.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Drizzle starts once per process, so its whole job is one test. */
@RunWith(RobolectricTestRunner.class)
public class DrizzleTest {

    /** What the stand-in server got at /drizzle/report (the manifest's DRIZZLE_REPORT_URL). */
    private static List<JsonObject> reports() throws Exception {
        // Parses every recorded body again on each call; a body that is not a JSON object fails
        // here.
        List<JsonObject> out = new ArrayList<>();
        for (String report : StandIn.reports()) {
            out.add(new JsonParser().parse(report).getAsJsonObject());
        }
        return out;
    }

    private static boolean holds(JsonObject app, String value) {
        for (Map.Entry<String, JsonElement> e : app.entrySet()) {
            // Only primitives are compared, through their string form, so "2.1" matches whether
            // the version was stored as a string or as a number.
            if (e.getValue().isJsonPrimitive() && value.equals(e.getValue().getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startSendsTheDeviceMapAndTheInstalledAppsOnce() throws Exception {
        StandIn.online();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.example.reader";
        reader.versionName = "2.1";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        // Gives the apps list one entry that the test can find by package name and version.
        shadowOf(app.getPackageManager()).installPackage(reader);
        // Reports from earlier runs may already be recorded, so only the ones after this count are
        // examined.
        int before = reports().size();

        Drizzle.start(app);
        // Up to 150 rounds of 100 ms, about 15 s, ending as soon as one new report appears.
        for (int i = 0; i < 150 && reports().size() == before; i++) {
            StandIn.run(100);
        }
        assertEquals(before + 1, reports().size());
        JsonObject report = reports().get(before);

        Map<?, ?> device = DeviceInfoCollector.getInstance().buildInfoMap();
        // The report has one member more than the device map: the apps array under
        // PersistentPostTask.APPS_KEY.
        assertEquals(device.size() + 1, report.size());
        for (Map.Entry<?, ?> e : device.entrySet()) {
            String key = (String) e.getKey();
            assertTrue(key, report.has(key));
            if (!(e.getValue() instanceof Number)) { // the numbers are clock readings
                assertEquals(key, String.valueOf(e.getValue()), report.get(key).getAsString());
            }
        }
        JsonObject found = null;
        for (JsonElement a : report.getAsJsonArray(PersistentPostTask.APPS_KEY)) {
            if (holds(a.getAsJsonObject(), "com.example.reader")) {
                found = a.getAsJsonObject();
            }
        }
        assertNotNull(found);
        assertTrue(holds(found, "2.1"));

        // A second start in the same process, given 1 s to run, must send nothing more.
        Drizzle.start(app);
        StandIn.run(1000);
        assertEquals(before + 1, reports().size());
    }
}
