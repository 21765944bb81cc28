/*
 * Scans apps as they are installed or updated: on a package broadcast it filters out this app
 * itself, system apps and the cases where auto scan or app readiness is off. It then applies the
 * language chosen in settings to the default locale and resources, warns with a toast on a fresh
 * install, and hands the broadcast's action and package data to QuickScanService. A scan already
 * running is stopped and started again with the new intent.
 */
package com.quavozo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import com.quavozo.R;
import com.quavozo.services.QuickScanService;
import com.quavozo.utils.SettingsManager;

import java.util.Locale;

public class NewAppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Passes every replaced broadcast and the added or other broadcasts whose EXTRA_REPLACING
        // is false, so the added broadcast that is part of an update does not start a second scan
        // beside the replaced one.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) ||
                !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

            try {
                // Throws NameNotFoundException when the package is no longer installed, which the
                // catch below swallows so nothing is scanned.
                int mask = context.getPackageManager().getApplicationInfo(intent.getData().getSchemeSpecificPart(), 0).flags;
                // Both preference flags default to false, so a missing auto_scan or app_ready
                // value means no scan.
                if (!intent.getData().getSchemeSpecificPart().equals(context.getApplicationInfo().packageName) &&
                        (mask & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                        SettingsManager.getInstance().getPrefs(context.getApplicationContext()).getBoolean(context.getApplicationContext().getString(R.string.auto_scan), false) &&
                        SettingsManager.getInstance().getPrefs(context.getApplicationContext()).getBoolean(context.getApplicationContext().getString(R.string.app_ready), false)) {

                    final Configuration configuration = context.getResources().getConfiguration();

                    Locale locale;
                    // Indexes 0 to 4 pick a language. An unset value (-1) or any other value takes
                    // the device's locale.
                    switch (SettingsManager.getInstance().getPrefs(context.getApplicationContext()).getInt(context.getApplicationContext().getString(R.string.lang), -1)) {
                        case 0:
                            locale = new Locale("en");
                            break;
                        case 1:
                            locale = new Locale("fa");
                            break;
                        case 2:
                            locale = new Locale("it");
                            break;
                        case 3:
                            locale = new Locale("sc");
                            break;
                        case 4:
                            locale = new Locale("cs");
                            break;
                        default:
                            locale = Resources.getSystem().getConfiguration().locale;
                    }

                    // Setting the default locale and the resources' configuration makes the toast
                    // below, and any later Locale.getDefault() call in the same process, use the
                    // chosen language.
                    Locale.setDefault(locale);
                    configuration.setLocale(locale);

                    context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

                    // Shown only for a fresh install, not for an update.
                    if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
                        Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(R.string.dont_open), Toast.LENGTH_LONG).show();

                    // The service reads the action to tell a replace from an install and takes the
                    // package name from the data.
                    Intent scan = new Intent(context, QuickScanService.class);
                    scan.setAction(intent.getAction());
                    scan.setData(intent.getData());

                    // Restart the service if a scan is already running
                    if (QuickScanService.isScanning()) {
                        // isScanning turns true in a full scan's initScan and is reset only by the
                        // next onStartCommand.
                        context.stopService(scan);
                        context.startService(scan);
                    } else
                        context.startService(scan);

                }

            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }

        }

    }
}
