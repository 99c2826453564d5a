/*
 * Static lookups for SDK configuration and identity. The app id and access token come first from
 * private shared preferences and otherwise from manifest meta-data, preferring the ocm- keys.
 * readProperty reads a bundled properties file. getUniqueUserId keeps a random UUID in a private
 * file, and fetchCategoryBundle asks the server for the app's category, status and package name.
 * The id, token and user-id lookups swallow exceptions, and fetchCategoryBundle lets JSONException
 * propagate.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class SdkConfig {

    private SdkConfig() {
    }

    /**
     * -1 marks "no stored id", so a stored -1 reads as absent. A missing "ocm-application-id"
     * reads as 0 and falls back to "application-id". Meta-data with only application-id 42 gives
     * "42"; with neither key the result is "0".
     */
    static String getAppId(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);
        int storedId = -1;
        String id = "NotAvailable";

        try {
            // A stored value that is not an int throws and is caught, leaving the sentinel -1.
            storedId = prefs.getInt("ANCHO_PREFS_SECRET_APP_ID", -1);
        } catch (Exception e) {
        }

        if (storedId == -1) {
            try {
                ApplicationInfo applicationInfo = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);

                int ocmId = applicationInfo.metaData.getInt("ocm-application-id");

                if (ocmId == 0) {
                    id = String.valueOf(applicationInfo.metaData.getInt("application-id"));
                } else {
                    id = String.valueOf(ocmId);
                }
            } catch (Exception e) {
            }
        } else {
            id = String.valueOf(storedId);
        }

        return id;
    }

    static String readProperty(String key) {
        Properties properties = new Properties();

        try {
            // The classpath root is tried first, then /assets/. If neither file exists, load
            // receives a null stream and throws; the exception is caught, and every key then reads
            // as null.
            String propertyPath = "/anchosdk.properties";
            URL configURL = SdkConfig.class.getResource(propertyPath);

            if (configURL == null) {
                propertyPath = "/assets/anchosdk.properties";
                configURL = SdkConfig.class.getResource(propertyPath);
            }

            try (InputStream in = SdkConfig.class.getResourceAsStream(propertyPath)) {
                properties.load(in);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return properties.getProperty(key);
    }

    static String getAccessToken(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);
        String storedToken = "-1";
        String token = "NotAvailable";

        try {
            storedToken = prefs.getString("ANCHO_PREFS_SECRET_ACCESS_TOKEN", "-1");
        } catch (Exception e) {
        }

        // "-1" is the "no stored token" sentinel, mirroring the int sentinel in getAppId.
        if ("-1".equals(storedToken)) {
            try {
                ApplicationInfo applicationInfo = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);

                token = applicationInfo.metaData.getString("ocm-access-token");

                // When neither meta-data key exists, the method returns null rather than
                // "NotAvailable".
                if (token == null) {
                    token = applicationInfo.metaData.getString("access-token");
                }
            } catch (Exception e) {
            }
        } else {
            token = storedToken;
        }

        return token;
    }

    /**
     * Synchronized so that concurrent first calls in one process create a single id file. After
     * creation, the file content is returned as stored on every later call.
     */
    static synchronized String getUniqueUserId(Context c) {
        String uuid = "NotAvailable";

        try {
            File uid = new File(c.getFilesDir(), "UniqueUserId");

            if (!uid.exists()) {
                FileOutputStream fos = new FileOutputStream(uid);
                fos.write(UUID.randomUUID().toString().getBytes());
                fos.close();
            }

            RandomAccessFile file = new RandomAccessFile(uid, "r");
            // The whole file is read, with its length narrowed to int.
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            file.close();

            uuid = new String(bytes);
        } catch (Exception e) {
        }

        return uuid;
    }

    static Bundle fetchCategoryBundle(Context c) throws JSONException {

        String request = new RequestBuilder(c).buildAppInfoRequest();

        HttpResponse response = new HttpClient(c).send(request);
        int status = response.getStatus();

        String category = null;
        String appStatus = null;
        String packageName = null;

        // A non-200 status gives "NotAvailable" for all three values; on 200, each missing key
        // falls back to the same text.
        if (status == HttpURLConnection.HTTP_OK) {
            JSONObject json = response.getJson();

            category = json.has("categoryName") ? json.getString("categoryName") : null;
            if (category == null) {
                category = "NotAvailable";
            }

            appStatus = json.has("status") ? json.getString("status") : null;
            if (appStatus == null) {
                appStatus = "NotAvailable";
            }

            packageName = json.has("packageName") ? json.getString("packageName") : null;
            if (packageName == null) {
                packageName = "NotAvailable";
            }
        } else {
            category = "NotAvailable";
            appStatus = "NotAvailable";
            packageName = "NotAvailable";
        }

        Bundle b = new Bundle();
        b.putString("category", category);
        b.putString("status", appStatus);
        b.putString("packageName", packageName);

        return b;
    }
}
