package com.torberio.font.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torberio.font.FontApp;

/**
 * Package name, version and channel of the running app. The channel comes from the manifest
 * meta-data UMENG_CHANNEL and is kept in preferences, so statistics stay on the channel the app
 * was first installed from until removeChannelBySharedPreferences drops it (after an upgrade).
 */
public class PackageHelper {

    private static final String CHANNEL_PREFS = "channel_prefs";
    private static final String CHANNEL_KEY = "channel";

    /** Channels of stores that forbid launching other apps and showing sponsored apps. */
    private static final String OPPO_CHANNEL = "oppo";
    /** Channel of the AnZhi store, which forbids ads. */
    private static final String ANZHI_CHANNEL = "anzhi";

    private static String sChannel;

    /**
     * Never null: "" when neither the preferences nor the manifest hold a channel.
     */
    public static synchronized String getChannel() {
        if (sChannel == null) {
            Context context = FontApp.getInstance();
            SharedPreferences sp = context.getSharedPreferences(CHANNEL_PREFS, Context.MODE_PRIVATE);
            String channel = sp.getString(CHANNEL_KEY, null);
            if (TextUtils.isEmpty(channel)) {
                channel = new ManifestHelper(context).getChannel();
                if (TextUtils.isEmpty(channel)) {
                    // Nothing stored, so the next call reads the manifest again.
                    return "";
                }
                sp.edit().putString(CHANNEL_KEY, channel).apply();
            }
            sChannel = channel;
        }
        return sChannel;
    }

    /**
     * Forgets the stored channel; the next getChannel reads the manifest of the installed version.
     */
    public static synchronized void removeChannelBySharedPreferences(Context context) {
        context.getSharedPreferences(CHANNEL_PREFS, Context.MODE_PRIVATE).edit()
                .remove(CHANNEL_KEY).apply();
        sChannel = null;
    }

    /**
     * Statistics are reported under the app's channel: it is fixed (and stored) before the first
     * event is sent.
     */
    public static void umengConfig() {
        getChannel();
    }

    public static boolean isOPPOFillter() {
        return getChannel().toLowerCase().startsWith(OPPO_CHANNEL);
    }

    public static boolean isAnZhiFillterAd() {
        return getChannel().toLowerCase().startsWith(ANZHI_CHANNEL);
    }

    public static String getPackageName() {
        return FontApp.getInstance().getPackageName();
    }

    /**
     * The version name, "" when it cannot be read.
     */
    public static String getVersion() {
        Context context = FontApp.getInstance();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 0 when the version cannot be read.
     */
    public static int getVersionCode(Context context) {
        return new ManifestHelper(context).getVersionCode();
    }
}
