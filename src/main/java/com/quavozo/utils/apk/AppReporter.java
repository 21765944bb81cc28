/*
 * Logs a one-time analytics event for each app hash and records the hash in a string-set
 * preference, so later calls for the same hash do nothing. When the caller passes the
 * automatic-risky marker, the hash also goes into a second preference set. Both sets are read and
 * written through the shared settings manager.
 */
package com.quavozo.utils.apk;

import android.content.Context;
import android.os.Bundle;

import com.quavozo.R;
import com.quavozo.featuresextraction.App;
import com.quavozo.utils.MyApplicationUtils;
import com.quavozo.utils.SettingsManager;

import java.util.HashSet;
import java.util.Set;

public final class AppReporter {
    public static void reportApp(App app, String isAutomatic, Context context) {
        // The check is by hash, so two apps that share a hash count as one report.
        boolean alreadyReported = SettingsManager.getInstance().getPrefs(context).
                getStringSet(context.getString(R.string.settingsreportedApps), new HashSet<String>()).contains(app.getHash());

        if(!alreadyReported) {
            Bundle bundle = new Bundle();
            // The risk score is sent as a decimal string in item_id; for example, a score of 7
            // becomes "7".
            bundle.putString("item_id", Integer.toString(app.getRiskScore()));
            bundle.putString("item_category", app.getPackageName());
            bundle.putString("item_name", app.getAppName());
            bundle.putString("content_type", app.getHash());

            // Logs the "select_content" analytics event
            MyApplicationUtils.analytics.logEvent("select_content", bundle);

            // The hash is stored only after logging. If logging throws, nothing is recorded and
            // the app will be reported again next time.
            // A copy: the set that the preferences return must not be changed.
            Set<String> reportedApps = new HashSet<String>(SettingsManager.getInstance().getPrefs(context).
                    getStringSet(context.getString(R.string.settingsreportedApps), new HashSet<String>()));
            reportedApps.add(app.getHash());
            SettingsManager.getInstance().putStringSet(context, context.getString(R.string.settingsreportedApps), reportedApps);

            // Only this exact string adds the hash to the risky-apps set, and any other value
            // skips it. A null isAutomatic throws here, after the report has already been stored.
            if(isAutomatic.equals("report_risky_apps_automatic")) {
                // Reuses the variable for a fresh copy of the risky-apps set, because the reported
                // set was already saved above.
                reportedApps = new HashSet<String>(SettingsManager.getInstance().getPrefs(context).
                        getStringSet(context.getString(R.string.settingsriskyApps), new HashSet<String>()));
                reportedApps.add(app.getHash());
                SettingsManager.getInstance().putStringSet(context, context.getString(R.string.settingsriskyApps), reportedApps);
            }
        }
    }
}
