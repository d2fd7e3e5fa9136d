package com.torberio.font.ui.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import java.util.List;

/**
 * Finds the home screen's favorites provider, whose table lists the shortcuts already placed.
 */
public class LauncherUtil {

    /**
     * The authority of the first installed content provider whose read or write permission ends
     * with the given name (e.g. "READ_SETTINGS" matches com.android.launcher.permission.READ_SETTINGS),
     * or null when no launcher offers one.
     */
    public static String getAuthorityFromPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return null;
        }
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packs == null) {
            return null;
        }
        for (PackageInfo pack : packs) {
            ProviderInfo[] providers = pack.providers;
            if (providers == null) {
                continue;
            }
            for (ProviderInfo provider : providers) {
                if (matches(provider.readPermission, permission) || matches(provider.writePermission, permission)) {
                    return provider.authority;
                }
            }
        }
        return null;
    }

    private static boolean matches(String providerPermission, String permission) {
        return providerPermission != null
                && (providerPermission.equals(permission) || providerPermission.endsWith("." + permission));
    }
}
