/*
 * Checks SecuredPreferences, which wraps the shared preferences file "secured" and encrypts it
 * with a SecureUtility built from a secret. Each test writes through one wrapper and reads through
 * a new one with the same secret or another. It then inspects the raw file through the plain
 * SharedPreferences API. The encryptKeys flag decides whether keys are stored as given or hidden
 * as well.
 */
package com.selnofen.core.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnofen.core.security.SecureUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SecuredPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns a new wrapper on every call, so the reading instance shares only the file name and
     * the secret with the writer.
     */
    private SecuredPreferences prefs(String secret, boolean encryptKeys) {
        return new SecuredPreferences(context, "secured", new SecureUtility(secret), encryptKeys);
    }

    @Test
    public void valuesRoundTripAndNoneIsStoredInPlainText() {
        SecuredPreferences written = prefs("secret", true);
        written.putString("installation", "f00d-cafe");
        written.putInt("count", 42);
        written.putBoolean("enabled", true);
        written.putLong("since", 1234567890123L);
        written.putString("gone", "soon");
        // The entry must leave the file entirely, because the raw count below is 4, one for each
        // kept value.
        written.removeValue("gone");

        SecuredPreferences read = prefs("secret", true);
        assertEquals("f00d-cafe", read.getString("installation", null));
        assertEquals(Integer.valueOf(42), read.getInt("count", 0));
        assertEquals(Boolean.TRUE, read.getBoolean("enabled", false));
        assertEquals(Long.valueOf(1234567890123L), read.getLong("since", 0L));
        assertFalse(read.containsKey("gone"));
        assertEquals("dflt", read.getString("gone", "dflt"));

        Map<String, ?> raw = context.getSharedPreferences("secured", Context.MODE_PRIVATE).getAll();
        assertEquals(4, raw.size());
        for (Map.Entry<String, ?> e : raw.entrySet()) {
            // Every raw key and raw value must hide each plain key and each value's text, so a
            // stored 42 may not show "42" anywhere.
            for (String plain : new String[]{"installation", "f00d-cafe", "count", "42", "enabled", "true", "since", "1234567890123"}) {
                assertFalse(e.getKey().contains(plain));
                assertFalse(String.valueOf(e.getValue()).contains(plain));
            }
        }
    }

    /** Another secret cannot find or read the entries; without key encryption the keys are plain but the values not. */
    @Test
    public void anotherSecretReadsTheDefaults() {
        prefs("secret", true).putString("installation", "f00d-cafe");
        assertEquals("dflt", prefs("other", true).getString("installation", "dflt"));

        // With encryptKeys false the key "count" is stored as given, but its value must still
        // differ from "42". A reader with another secret then gets its default 7 and not a wrong
        // number.
        prefs("secret", false).putInt("count", 42);
        SharedPreferences raw = context.getSharedPreferences("secured", Context.MODE_PRIVATE);
        assertTrue(raw.contains("count"));
        assertFalse("42".equals(raw.getString("count", null)));
        assertEquals(Integer.valueOf(7), prefs("other", false).getInt("count", 7));
    }

    @Test
    public void aNullValueIsRefusedAndNothingWritten() {
        try {
            prefs("secret", true).putString("installation", null);
            fail();
        } catch (NullPointerException expected) {
            // Reached only if the NullPointerException is thrown. The file must still be empty, so
            // the refusal comes before anything is written.
            assertTrue(context.getSharedPreferences("secured", Context.MODE_PRIVATE).getAll().isEmpty());
        }
    }
}
