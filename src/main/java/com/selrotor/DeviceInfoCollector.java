/*
 * Builds a keyed map of device and app attributes for one shared collector: tracking state,
 * package name, a hashed device identifier, two time values, OS release, a persistent installation
 * ID, the client token, a root check, device model, tracking settings and, when available,
 * advertising data. Callers must first call initialize with a context, then setPreferences and
 * setClientToken. buildInfoMap then pulls each value through private helpers, two of which cache
 * their result in fields for later calls. Every map key is rebuilt at runtime by decodeString from
 * the static byte table. The cursor fields are static and shared by every call.
 */
package com.selrotor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.log.Logger;
import com.selnofen.core.security.SecureUtility;
import com.selnofen.core.storage.SecuredPreferences;
import com.selnofen.core.util.ContextHelper;
import com.selnofen.core.util.IContext;
import com.selnofen.core.util.Utility;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

final class DeviceInfoCollector {

    /**
     * Single shared instance, created lazily by getInstance and never replaced.
     */
    private static DeviceInfoCollector instance = null;
    /**
     * Source bytes for decodeString; individual entries are also read directly to supply the
     * numeric arguments passed to it.
     */
    private static final byte[] encodedTable = {58, -81, 75, -70, -8, 4, -3, 13, -10, 60, -75, 20, -9, -7, 61, -15, 8, -16, 1, 4, 3, 52, -55, -14, -1, -8, 13, -11, -8, 68, -23, -46, -1, -8, 13, -21, 2, -25, -2, -1, 66, -86, 3, 77, -82, -4, 1, -9, 11, 3, -3, 67, -69, -14, -1, -8, 13, -21, 2, 82, -67, -15, 8, 66, -85, 2, -8, 1, 13, -4, 67, -75, 3, 66, -72, -5, -11, -3, -3, 0, -17, 49, -37, -20, 15, -15, -4, 9, -12, 8, -7, 5, 28, -29, 58, -3, 7, -15, 11, -73, 0, -17, 82, -67, -5, -20, 43, -29, 40, 19, -80, 69, -69, -3, -6, 35, -40, -1, 45, -43, 11, -3, -12, 5, 41, 19, -80, 3, -7, 3, -7, 3, -13, 10, 3, -6, -5, 0, -17, 46, -35, -19, 11, 4, -4, 14, -27, 3, -10, -6, 14, 26, -29, 58, -3, 7, -15, 11, -73, 0, -11, 7, -15, 15, -21, 13, 67, -80, 7, -20, 85, -70, -7, 3, 11, -16, -3, 3, -5, 11, 20, -31, 6, 30, -35, -19, 11, 4, -4, 14, -27, 3, -10, -6, 14, 26, -29, 58, -3, 7, -15, 11, -84, 11, -16, -3, 3, -5, 11, 67, -77, 4, -22, 87, -72, -14, 1, 0, 75, -80, -3, -7, 82, -85, 12, 0, -20, 1, 11, 67, -82, -4, 11, -3, 54, -56, -7, 3, 40, 19, -80, -43, 2, -1, 76, -84, 11, -13, -1, -5, -4, 0, -17, 47, -46, -1, -8, 13, -11, -8, 32, -21, -16, 2, 1, -12, 15, -15, -55, 1, -21, 17, 48, -63, -5, 10, 0, -13, 59, -53, -9, -7, 61, -4, 9, -3, -9, -70, 15, -9, -7, 61, 10, 3, 40, -3, -4, -43, 2, -1, 26, -21, -13, -1, -5, -4, 34, -36, 11, -3, -15, -1, 15, -6, -70, -8, 4, -3, 13, -10, 60, -53, -9, -7, 61, 11, -16, -3, 3, -5, 11, 20, -31, 6, 30, -35, -19, 11, 4, -4, 14, -27, 3, -10, -6, 14, 26, -29, 58, -3, 7, -15, 11, -84, 11, -16, -3, 3, -5, 11, 67, -77, 4, -22, 87, -72, -14, 1, 0, 75, -85, 12, 0, -20, 1, 11, 67, -82, -4, 11, -3, 54, -56, -7, 3, 40, 19, -80, -55, 1, -21, 17, 48, -63, -5, 10, 0, -13, 59, -75, 20, -9, -7, 61, -55, 1, -21, 17, 48, -63, -5, 10, 0, -13, 59, 0, -17, 49, -37, -20, 15, -15, -4, 9, -12, 8, -7, 5, 28, -29, 58, -3, 7, -15, 11, -71, -15, -2, 1, -5, 66, -47, 8, -16, 1, 4, 3, -70, -8, 4, -3, 13, -10, 60, -53, -9, -7, 61, -57, 3, -10, -5, -9, 16, -7, -1, 52, -5, -20, -3, -6, -21, -3, -19, 11, 4, -4, 14, -27, 3, -10, -6, 14, 26, -29, 0, -17, 46, -35, -19, 11, 4, -4, 14, -27, 3, -10, -6, 14, 26, -29, 58, -3, 7, -15, 11, -70, -7, 3, 40, 19, -80, 3, 2, -9, 11, -14, 6, -70, -8, 4, -3, 13, -10, 60, -70, 13, 51, -75, 20, -9, -7, 61, 0, -17, 34, -19, -4, -10, 8, -8, 0, 21, -21, -14, 6, 1, -13, -15, 8, -16, 1, 4, 3, 3, -12, 3, -1, 18, -10, -8, -9, -7, 3, -1};
    /**
     * Combined with a bitwise OR into many decodeString offsets. For example, keyBase | 221 is
     * 253, so decodeString starts reading at index 563 - 253 = 310.
     */
    private static int keyBase = 32;

    static {
        new Logger();
    }
    // Counters advanced along the control flow; the results do not depend on them.
    private static int cursorA = 0;
    private static int cursorB = 1;
    /**
     * Cached result of getAndroidIdHash; once it is set, even to the fallback string, it is never
     * recomputed.
     */
    private String androidIdHash = null;
    /**
     * Must be set before buildInfoMap; only setClientToken assigns it, and that method rejects
     * null.
     */
    private String clientToken;
    private IContext context;
    private SecuredPreferences preferences;
    /**
     * Created in initialize from the same context helper and asked for a value in buildInfoMap.
     */
    private PreferenceStringBuilder trackingSettings;

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged; callers
        // write throw rethrow(t) so the compiler treats the call site as ending the method.
        throw (T) throwable;
    }
    /**
     * Cached installation ID; it stays null until the first getInstallationId call fills it.
     */
    private String installationId = null;
    /**
     * Put into the map as is and compared against 1 to pick the tracking flag, so any other value,
     * including the default 0, counts as off.
     */
    private int trackingState = 0;

    private DeviceInfoCollector() {
    }

    /**
     * Synchronized so concurrent first calls still create exactly one instance.
     */
    static synchronized DeviceInfoCollector getInstance() {
        if (instance == null) {
            instance = new DeviceInfoCollector();
        }
        return instance;
    }

    /**
     * Must run before buildInfoMap, because every context-based helper reads this.context. A null
     * argument throws before any field changes.
     */
    final void initialize(ContextHelper contextHelper) {
        if (contextHelper == null) {
            throw new NullPointerException();
        }
        this.context = contextHelper;
        this.trackingSettings = new PreferenceStringBuilder(contextHelper);
    }

    /**
     * Fails with IllegalAccessException unless both the client token and the context are set. It
     * then fills the map with fixed entries and adds the advertising entries only when advertising
     * info and its ID are both non-null. getInstallationId also needs setPreferences to have run.
     */
    final HashMap buildInfoMap() throws IllegalAccessException {
        if (this.clientToken == null) {
            throw new IllegalAccessException(decodeString((short) 527, (byte) encodedTable[108], (byte) (-encodedTable[37])));
        }
        int i = cursorA + 125;
        cursorB = i % 128;
        // Context is null when initialize has never been called.
        if (context == null) {
            if (i % 2 != 0) {
                int i2 = cursorB + 113;
                cursorA = i2 % 128;
            }
            throw new IllegalAccessException(decodeString((short) 527, (byte) encodedTable[108], (byte) (-encodedTable[37])));
        }
        HashMap hashMap = new HashMap();
        hashMap.put(decodeString((short) (keyBase | 221), (byte) encodedTable[20], (byte) (encodedTable[40] - 1)), Integer.valueOf(this.trackingState));
        hashMap.put(decodeString((short) encodedTable[21], (byte) encodedTable[182], (byte) encodedTable[14]), getPackageName());
        short s2 = (short) (keyBase | 399);
        byte b4 = (byte) encodedTable[18];
        hashMap.put(decodeString(s2, b4, (byte) (b4 | 64)), getAndroidIdHash());
        short s3 = (short) encodedTable[96];
        byte b5 = (byte) encodedTable[36];
        byte b6 = (byte) (b5 | 60);
        String decodeString = decodeString(s3, b5, b6);
        Calendar instance2 = Calendar.getInstance();
        // Current epoch millis minus the Calendar ZONE_OFFSET (15) and DST_OFFSET (16) fields.
        // With a one-hour zone offset of 3,600,000 and no DST, the stored value is 3,600,000 less
        // than the current millis.
        hashMap.put(decodeString, Long.valueOf((instance2.getTimeInMillis() - ((long) instance2.get(15))) - ((long) instance2.get(16))));
        hashMap.put(decodeString((short) encodedTable[79], (byte) encodedTable[36], (byte) encodedTable[40]), Long.valueOf(System.currentTimeMillis()));
        hashMap.put(decodeString((short) (keyBase | 397), (byte) encodedTable[96], (byte) (encodedTable[40] - 1)), Build.VERSION.RELEASE);
        // Reads or creates the persistent ID, so the first call may write to preferences.
        hashMap.put(decodeString((short) encodedTable[36], (byte) encodedTable[558], (byte) (encodedTable[40] - 1)), getInstallationId());
        hashMap.put(decodeString((short) 93, (byte) encodedTable[20], (byte) encodedTable[51]), clientToken);
        hashMap.put(decodeString((short) (keyBase | 65), (byte) encodedTable[5], (byte) encodedTable[51]), Boolean.valueOf(isDeviceRooted()));
        String s8Key = decodeString((short) 79, (byte) encodedTable[79], (byte) encodedTable[51]);
        short s8 = (short) encodedTable[558];
        byte b17 = (byte) encodedTable[111];
        // The value here is a fixed decoded string rather than a device reading, as are the values
        // at the next two entries.
        hashMap.put(s8Key, decodeString(s8, b17, (byte) (b17 - 4)));
        hashMap.put(decodeString((short) 281, (byte) encodedTable[87], (byte) (-encodedTable[273])), Build.MODEL);
        hashMap.put(decodeString((short) (keyBase | 219), (byte) encodedTable[96], (byte) encodedTable[40]), decodeString((short) (keyBase | 91), (byte) (-encodedTable[279]), (byte) encodedTable[14]));
        hashMap.put(decodeString((short) 93, (byte) encodedTable[109], (byte) encodedTable[40]), decodeString((short) (keyBase | 405), (byte) encodedTable[51], (byte) encodedTable[14]));
        String trackingKey = decodeString((short) 269, (byte) encodedTable[20], (byte) encodedTable[40]);
        PreferenceStringBuilder settings = this.trackingSettings;
        boolean tracking;
        // Only a tracking state of exactly 1 asks the settings builder for the enabled form.
        if (trackingState == 1) {
            int i2 = cursorB + 51;
            cursorA = i2 % 128;
            if (i2 % 2 == 0) {
                int i3 = cursorB + 101;
                cursorA = i3 % 128;
            }
            tracking = true;
        } else {
            int i2 = cursorA + 89;
            cursorB = i2 % 128;
            tracking = false;
        }
        hashMap.put(trackingKey, settings.build(tracking));
        // Null here means the provider threw or returned nothing; the map is then returned without
        // advertising entries.
        AdvertisingInfo advisingInfo = getAdvertisingInfo();
        if (advisingInfo == null) {
            return hashMap;
        }
        String advId = advisingInfo.advertisingId;
        if (advId == null) {
            return hashMap;
        }
        int i3 = cursorB + 17;
        cursorA = i3 % 128;
        hashMap.put(decodeString((short) (keyBase | 65), (byte) encodedTable[542], (byte) (encodedTable[40] - 1)), advId);
        String limitKey = decodeString((short) 95, (byte) encodedTable[96], (byte) (encodedTable[40] - 1));
        int limitFlag = 0;
        // The flag is 1 when ad tracking is limited and 0 otherwise; both paths through the else
        // branch store 0 under the same key.
        if (advisingInfo.limitAdTrackingEnabled) {
            limitFlag = 1;
        } else {
            int i4 = cursorB + 21;
            cursorA = i4 % 128;
            if (i4 % 2 != 0) {
                hashMap.put(limitKey, 0);
                return hashMap;
            }
        }
        hashMap.put(limitKey, limitFlag);
        int i5 = cursorA + 51;
        cursorB = i5 % 128;
        return hashMap;
    }

    private String getPackageName() {
        try {
            Context applicationContext = this.context.getContext().getApplicationContext();
            try {
                // Looks up a class and a no-argument method by decoded names and invokes it on the
                // application context, casting the result to String.
                return (String) Class.forName(decodeString((short) (keyBase | 517), (byte) encodedTable[542], (byte) encodedTable[118]))
                        .getMethod(decodeString((short) (-encodedTable[181]), (byte) encodedTable[84], (byte) encodedTable[234]), null)
                        .invoke(applicationContext, null);
            } catch (Throwable e) {
                // Reflection wraps an exception thrown by the invoked method in
                // InvocationTargetException; rethrowing its cause surfaces the original exception.
                throw e.getCause();
            }
        } catch (Throwable throwable) {
            // Rethrows without a throws clause, so failures reach buildInfoMap unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * Lookup order is the in-memory field, then the secured preferences, then a one-time migration
     * from a legacy store, and finally a new random UUID. Whatever is found outside the secured
     * preferences is written back to them.
     */
    private String getInstallationId() {
        if (this.installationId != null) {
            int i = cursorB + 1;
            cursorA = i % 128;
            if ((i % 2 == 0 ? '#' : 'V') == 'V') {
                return this.installationId;
            }
            return this.installationId;
        }
        // This key is decoded with the same arguments at every read and write of the ID below.
        this.installationId = this.preferences.getString(decodeString((short) 92, (byte) encodedTable[558], (byte) encodedTable[234]), null);
        if (this.installationId == null) {
            int i2 = cursorB + 33;
            cursorA = i2 % 128;
            // migrateStoredValue removes the value from the legacy store, so the write-back below
            // keeps the ID from being lost.
            this.installationId = migrateStoredValue(decodeString((short) 92, (byte) encodedTable[558], (byte) encodedTable[234]));
            if (this.installationId == null) {
                boolean countSave = true;
                if (i2 % 2 == 0) {
                    int i3 = cursorA + 19;
                    cursorB = i3 % 128;
                    countSave = i3 % 2 != 0;
                }
                // Generated only when neither store holds an ID; every path from here saves it
                // under the same key before returning.
                this.installationId = UUID.randomUUID().toString();
                if (countSave) {
                    int i4 = cursorB + 45;
                    cursorA = i4 % 128;
                    if (i4 % 2 != 0) {
                        this.preferences.putString(decodeString((short) 92, (byte) encodedTable[558], (byte) encodedTable[234]), this.installationId);
                        return this.installationId;
                    }
                }
            }
            this.preferences.putString(decodeString((short) 92, (byte) encodedTable[558], (byte) encodedTable[234]), this.installationId);
            int i5 = cursorA + 79;
            cursorB = i5 % 128;
        }
        return this.installationId;
    }

    /**
     * Returns the cached value if present. Otherwise it reads the platform secure setting through
     * a reflectively obtained ContentResolver, then stores either an MD5 of a prefix plus that
     * value or, when the value is empty or any step throws, the bare prefix.
     */
    private String getAndroidIdHash() {
        if (this.androidIdHash != null) {
            return this.androidIdHash;
        }
        try {
            Context applicationContext = this.context.getContext().getApplicationContext();
            ContentResolver contentResolver;
            try {
                contentResolver = (ContentResolver) Class.forName(decodeString((short) (keyBase | 517), (byte) encodedTable[542], (byte) encodedTable[118]))
                        .getMethod(decodeString((short) (keyBase | 281), (byte) encodedTable[84], (byte) (keyBase | 18)), null)
                        .invoke(applicationContext, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            // Settings.Secure.getString returns null when the setting is absent, and
            // TextUtils.isEmpty treats null and an empty string alike.
            this.androidIdHash = Settings.Secure.getString(contentResolver, decodeString((short) encodedTable[463], (byte) encodedTable[542], (byte) encodedTable[0]));
            if (!TextUtils.isEmpty(this.androidIdHash)) {
                short s5 = (short) (keyBase | 399);
                byte b11 = (byte) encodedTable[18];
                // The prefix is decoded with the same arguments as the map key used for this value
                // in buildInfoMap.
                this.androidIdHash = Utility.md5(decodeString(s5, b11, (byte) (b11 | 64)) + this.androidIdHash);
            } else {
                int i = cursorA + 21;
                cursorB = i % 128;
                short s3 = (short) (keyBase | 399);
                byte b3 = (byte) encodedTable[18];
                this.androidIdHash = decodeString(s3, b3, (byte) (b3 | 64));
            }
        } catch (Throwable e) {
            // Any throwable, including a reflection failure, is reported and replaced by the
            // fallback. Because the fallback is cached, later calls do not retry.
            CaughtExceptionManager.handleException(e);
            short s7 = (short) (keyBase | 399);
            byte b13 = (byte) encodedTable[18];
            byte b14 = (byte) (b13 | 64);
            this.androidIdHash = decodeString(s7, b13, b14);
            return this.androidIdHash;
        }
        int i2 = cursorB + 63;
        cursorA = i2 % 128;
        return this.androidIdHash;
    }

    public final void setTrackingState(int i) {
        this.trackingState = i;
    }

    /**
     * Null is rejected; both branches throw the same exception, leaving any earlier token in
     * place.
     */
    final void setClientToken(String str) {
        if (str == null) {
            int i = cursorB + 123;
            cursorA = i % 128;
            if (i % 2 == 0) {
                throw new NullPointerException();
            }
            throw new NullPointerException();
        }
        this.clientToken = str;
    }

    final void setPreferences(SecuredPreferences securedPreferences) {
        this.preferences = securedPreferences;
    }

    /**
     * Joins a decoded file name to each of eight decoded directory strings and reports true at the
     * first path that exists. It returns false only after all eight are checked.
     */
    private static boolean isDeviceRooted() {
        String[] strArr = new String[8];
        strArr[0] = decodeString((short) 277, (byte) (-encodedTable[435]), (byte) (keyBase | 30));
        strArr[1] = decodeString((short) (keyBase | 218), (byte) (-encodedTable[435]), (byte) (-encodedTable[235]));
        strArr[2] = decodeString((short) (keyBase | 529), (byte) (-encodedTable[435]), (byte) (-encodedTable[22]));
        strArr[3] = decodeString((short) (keyBase | 144), (byte) (-encodedTable[435]), (byte) encodedTable[527]);
        strArr[4] = decodeString((short) (keyBase | 264), (byte) (-encodedTable[435]), (byte) encodedTable[21]);
        strArr[5] = decodeString((short) encodedTable[139], (byte) (-encodedTable[435]), (byte) encodedTable[21]);
        strArr[6] = decodeString((short) (keyBase | 85), (byte) (-encodedTable[435]), (byte) encodedTable[253]);
        strArr[7] = decodeString((short) (keyBase | 128), (byte) (-encodedTable[435]), (byte) (-encodedTable[235]));
        int i2 = cursorB + 65;
        cursorA = i2 % 128;
        String[] strArr2 = strArr;
        int length = strArr2.length;
        int i = 0;
        while (i < length) {
            if (new File(strArr2[i] + decodeString((short) 268, (byte) encodedTable[20], (byte) encodedTable[40])).exists()) {
                int i3 = cursorB + 29;
                cursorA = i3 % 128;
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Only Exception is caught, so an Error from the provider still propagates to buildInfoMap.
     */
    private AdvertisingInfo getAdvertisingInfo() {
        try {
            return AdvertisingIdProvider.getInfo(this.context.getContext());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a value once from a named legacy SharedPreferences file and deletes it there. A plain
     * entry is checked first; if none exists, the same file is read through SecuredPreferences.
     * Returns null when neither form holds the key.
     */
    private String migrateStoredValue(String str) {
        ContextWrapper contextWrapper = this.context.getContext();
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(decodeString((short) 267, (byte) (keyBase | 12), (byte) (-encodedTable[279])), 0);
        String string;
        if (sharedPreferences.contains(str)) {
            string = sharedPreferences.getString(str, null);
            if (string != null) {
                int i = cursorA + 43;
                cursorB = i % 128;
                // commit writes synchronously, so the removal is persisted before the value is
                // returned.
                sharedPreferences.edit().remove(str).commit();
                if (i % 2 != 0) {
                    int i2 = cursorA + 81;
                    cursorB = i2 % 128;
                }
            }
        } else {
            // This SecureUtility is built from a decoded string and is used only to read and
            // remove the legacy value.
            SecureUtility secureUtility = new SecureUtility(decodeString((short) 323, (byte) (keyBase | 12), (byte) (-encodedTable[458])));
            SecuredPreferences securedPreferences = new SecuredPreferences(sharedPreferences, secureUtility, true);
            string = securedPreferences.getString(str, null);
            if (string != null) {
                securedPreferences.removeValue(str);
            }
        }
        return string;
    }

    // Decodes a string stored as successive deltas in encodedTable.
    private static String decodeString(short s, short s1, byte b2) {
        // Reading starts at table index 563 - s; for example, s = 527 starts at index 36.
        int i = 563 - s;
        int i2 = 0;
        // The output length is 68 - b2, so b2 must be below 68 to produce a non-empty array.
        byte[] bArr = new byte[(68 - b2)];
        // The first output byte is 118 - s1 and does not consume a table entry.
        byte b3 = (byte) (118 - s1);
        while (true) {
            int i3 = i + 1;
            int i4 = i2 + 1;
            bArr[i2] = b3;
            if (i4 != bArr.length) {
                // Each further byte is the previous byte minus the next table entry minus 2,
                // wrapped to a byte. For example, a previous byte of 100 and an entry of 5 give
                // 93.
                b3 = (byte) ((b3 - encodedTable[i3]) - 2);
                i2 = i4;
                i = i3;
            } else {
                // The hibyte constructor with 0 maps each byte b to char b & 0xFF; intern returns
                // the canonical pooled instance.
                return new String(bArr, 0).intern();
            }
        }
    }
}
