package com.quavozo.utils.apk;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.m;
import com.google.android.gms.measurement.internal.p;
import com.quavozo.R;
import com.quavozo.featuresextraction.App;
import com.quavozo.utils.MyApplicationUtils;
import com.quavozo.utils.SettingsManager;

import java.util.HashSet;
import java.util.Set;

public final class AppReporter {
    /**
     * Logs one select_content event per app hash and then records the hash as reported. A hash
     * that is already in the reported set skips everything.
     */
    public static void reportApp(App app, String isAutomatic, Context context) {
        int errorCode = 2;
        boolean fallback = false;
        boolean alreadyReported = SettingsManager.getInstance().getPrefs(context).
                getStringSet(context.getString(R.string.settingsreportedApps), new HashSet<String>()).contains(app.getHash());

        if(!alreadyReported) {
            Bundle bundle = new Bundle();
            // The event carries the risk score, package name, app name and hash under the standard
            // parameter keys.
            bundle.putString("item_id", Integer.toString(app.getRiskScore()));
            bundle.putString("item_category", app.getPackageName());
            bundle.putString("item_name", app.getAppName());
            bundle.putString("content_type", app.getHash());

            // Logs the "select_content" analytics event
            AppMeasurement appMeasurement = MyApplicationUtils.measurement.a.f_3;
            p.N();
            com.google.android.gms.measurement.internal.d eventLogger;
            if (!"_iap".equals("select_content")) {
                m utils = appMeasurement.a.i();
                if (utils.a("event", "select_content")) {
                    if (!utils.a("event", ((AppMeasurement.a) null).a, "select_content")) {
                        // errorCode starts at 2. Any non-zero value takes the error branch below
                        // instead of logging the event.
                        errorCode = 13;
                    } else if (utils.a("event", p.c(), "select_content")) {
                        errorCode = 0;
                    }
                }
                if (errorCode != 0) {
                    appMeasurement.a.i();
                    String eventName = m.a("select_content", p.c(), true);
                    appMeasurement.a.i().a(errorCode, "_ev", eventName);
                } else {
                    eventLogger = appMeasurement.a.h();
                    eventLogger.g();
                    eventLogger.a("app", "select_content", bundle, eventLogger.a_5 == null || m.f("select_content") ? true : fallback, true);
                }
            } else {
                eventLogger = appMeasurement.a.h();
                eventLogger.g();
                eventLogger.a("app", "select_content", bundle, eventLogger.a_5 == null || m.f("select_content") ? true : fallback, true);
            }

            // The hash is stored only after logging. If logging throws, nothing is recorded and
            // the app will be reported again next time.
            // A copy: the set that the preferences return must not be changed.
            Set<String> reportedApps = new HashSet<String>(SettingsManager.getInstance().getPrefs(context).
                    getStringSet(context.getString(R.string.settingsreportedApps), new HashSet<String>()));
            reportedApps.add(app.getHash());
            SettingsManager.getInstance().putStringSet(context, context.getString(R.string.settingsreportedApps), reportedApps);

            // Only the exact string "report_risky_apps_automatic" also adds the hash to the risky
            // set. isAutomatic must not be null.
            if(isAutomatic.equals("report_risky_apps_automatic")) {
                reportedApps = new HashSet<String>(SettingsManager.getInstance().getPrefs(context).
                        getStringSet(context.getString(R.string.settingsriskyApps), new HashSet<String>()));
                reportedApps.add(app.getHash());
                SettingsManager.getInstance().putStringSet(context, context.getString(R.string.settingsriskyApps), reportedApps);
            }
        }
    }
}
