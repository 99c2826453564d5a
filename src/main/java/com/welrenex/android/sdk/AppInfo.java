/*
 * Static helpers that read facts about the host app for SDK events. The installer and category
 * lookups never return null and fall back to "NotAvailable"; the version lookup can return null.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

final class AppInfo {

    /**
     * Upper-cases the installer package name. An app with no recorded installer, or any lookup
     * failure, gives "NotAvailable".
     */
    static String getInstallerName(Context c) {
        String installerName = null;

        try {
            String packageName = c.getPackageName();
            PackageManager pkgManager = c.getPackageManager();
            installerName = pkgManager.getInstallerPackageName(packageName);
        } catch (Exception ex) {
        }

        if (installerName == null) {
            installerName = "NotAvailable";
        } else {
            installerName = installerName.toUpperCase();
        }

        return installerName;
    }

    static String getCategory(Context context) {

        String category = null;

        try {
            // Reads the category from the JSON app info held on OCService, which may be null while
            // unset. A missing "category" key throws JSONException, which is reported and yields
            // "NotAvailable".
            if (OCService.appInfo != null) {
                category = OCService.appInfo.getString("category");
            }

            if (category == null) {
                category = "NotAvailable";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            SdkManager.reportError(context, ex);
            category = "NotAvailable";
        }

        return category;
    }

    static String getVersionName(Context c) {
        String versionName = "NotAvailable";

        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);

            // versionName is null when the manifest declares none, and null is then returned
            // instead of "NotAvailable".
            versionName = info.versionName;

        } catch (Exception ignore) {
        }

        return versionName;
    }
}
