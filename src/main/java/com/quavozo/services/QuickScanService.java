/*
 * Runs the app risk scan as a started service, either over every installed app or over the single
 * package named by an install or replace broadcast. The work runs in a ScanTask AsyncTask: runScan
 * on a background thread loads apps, hashes each one, reuses a stored result for a known hash or
 * analyses it with a Classifier and stores it in Realm. Progress maps go through onProgressUpdate
 * to local broadcasts, preferences and a notification under id 1. onPostExecute saves the summary
 * and decides whether the user sees a notification, a system dialog or nothing. The static
 * scanning and scanDone flags let other components read the state of the scan.
 */
package com.quavozo.services;

import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.google.firebase.crash.FirebaseCrash;
import com.quavozo.R;
import com.quavozo.activities.MainActivity;
import com.quavozo.featuresextraction.App;
import com.quavozo.featuresextraction.AppsManager;
import com.quavozo.quickscan.ui.QuickScanAnalysisFragment;
import com.quavozo.scan.Classifier;
import com.quavozo.utils.MyApplicationUtils;
import com.quavozo.utils.SettingsManager;
import com.quavozo.utils.apk.NotificationHelper;
import com.quavozo.utils.apk.ScanStrings;

import io.realm.Realm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class QuickScanService extends IntentService {

    /**
     * Static so that NewAppBroadcastReceiver can check for a running scan; only a full scan sets
     * it.
     */
    private static boolean scanning = false;
    /**
     * Set when a full scan's loop ends; sent with the progress notification's tap intent.
     */
    private static boolean scanDone = false;

    public static boolean isScanning() {
        return scanning;
    }

    public static boolean isScanDone() {
        return scanDone;
    }

    /**
     * Holds the most recently built notification, whether progress, summary or single-app result.
     */
    Notification foregroundNotification;
    NotificationHelper notificationHelper;

    public QuickScanService() {
        super("QuickScanService");
    }

    /**
     * onStartCommand is overridden without calling super, so the IntentService queue never
     * delivers here; the work runs in ScanTask instead.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
    }

    private ScanTask scanTask;

    /**
     * Each start resets both flags and runs a new ScanTask for the given intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        scanDone = false;
        scanning = false;

        notificationHelper = new NotificationHelper(getBaseContext());

        scanTask = new ScanTask(intent);
        scanTask.execute();

        // If the process is killed the scan is not restarted.
        return START_NOT_STICKY;
    }

    /**
     * Raw AsyncTask: params are unused, progress values are arrays holding one HashMap, and the
     * result is the AppsManager that runScan returns.
     */
    private final class ScanTask extends AsyncTask {

        /**
         * An empty package name marks a full scan; the constructor sets a name only for an added
         * or replaced package, and runScan branches on it.
         */
        App appScanned = new App("", getApplicationContext());
        /**
         * True for a replace broadcast; onPostExecute then stays quiet when the updated app is low
         * risk.
         */
        Boolean replaced = false;
        Boolean singleAppScan = false;
        /**
         * Collects the risky count from scanApps and, in onPostExecute, the AppsManager.
         */
        Bundle extras = new Bundle();

        Classifier classifier;

        public ScanTask(Intent newAppIntent) {

            super();

            // An intent with no action, such as one started from inside the app, leaves the task
            // as a full scan.
            if (newAppIntent.getAction() != null) {

                if (newAppIntent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || newAppIntent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED))
                    appScanned.setPackageName(newAppIntent.getData().getSchemeSpecificPart());

                if (newAppIntent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED))
                    replaced = true;
            }
        }

        /**
         * Runs on the background thread. The Realm instance and the classifier's inference session
         * are opened here and closed before returning, on both branches, since a Realm instance
         * belongs to the thread that opened it.
         */
        private AppsManager runScan() {

            classifier = new Classifier(getBaseContext());

            Realm realm = Realm.getDefaultInstance();

            AppsManager appsManager = AppsManager.forContext(getBaseContext());

            if (!appScanned.getPackageName().equals("")) {
                String packageName = appScanned.getPackageName();
                // The list may be unset on a fresh AppsManager; the single app is appended to
                // whatever it holds.
                if (appsManager.apps == null)
                    appsManager.apps = new ArrayList<>();

                PackageManager packageManager = appsManager.context.getPackageManager();
                // If the package can't be read, nothing is added and scanApps below runs over the
                // list unchanged.
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    App app = new App(applicationInfo.sourceDir, applicationInfo.packageName,
                            applicationInfo.loadLabel(packageManager).toString(), appsManager.context);
                    app.setIconBitmap(AppsManager.iconBitmap(applicationInfo.loadIcon(appsManager.context.getPackageManager())));
                    appsManager.apps.add(app);
                } catch (Exception ignored) {
                }

                // No progress is reported for a single app, so the null map is never read.
                scanApps(realm, appsManager, null, 0, 0, 0, false);
                try {
                    // Takes a copy of the list's first entry as the result; if the list is empty
                    // the exception is ignored and appScanned keeps only the package name.
                    appScanned = (App) appsManager.apps.get(0).clone();
                } catch (Exception ignored) {
                }

                singleAppScan = true;
            } else {
                // Only the full scan runs in the foreground, with its progress notification under
                // id 1 that onProgressUpdate later replaces.
                foregroundNotification = notificationHelper.buildNotification(R.string.app_name, R.string.scanning, 0);
                startForeground(1, foregroundNotification);

                initScan(realm, appsManager);
            }

            classifier.inference.close();
            realm.close();

            return appsManager;
        }

        /**
         * Walks the list, fills each app from its stored record or from a new analysis, and counts
         * risky apps. progress and totalRiskyApps are local copies, so the caller's values do not
         * change; only the final count leaves through extras.
         */
        private void scanApps(Realm realm, AppsManager appsManager, HashMap<String, Object> progressMap, float progress, float deltaProgress,
                              int totalRiskyApps, boolean report) {

            App appToScan;
            for (Iterator<App> it = appsManager.apps.iterator(); it.hasNext(); ) {
                appToScan = it.next();
                if (!isCancelled()) {
                    // The name goes out before the app is analysed, while progress and the risky
                    // count are added to the map afterwards, so they travel with the next app's
                    // update.
                    if (report) {
                        progressMap.put(ScanStrings.getInstance().load(getApplicationContext()).name, appToScan.getAppName());
                        publishProgress(new HashMap[]{progressMap});
                    }

                    appToScan.computeDigest();

                    // Apps are matched by content digest, so an app whose file is unchanged reuses
                    // its stored analysis.
                    App appInDb = realm.where(App.class).equalTo(ScanStrings.getInstance().load(getApplicationContext()).sha256Label, appToScan.getDigest()).findFirst();

                    if (appInDb == null) {

                        try {
                            // Throws NameNotFoundException for an app uninstalled since the list
                            // was built, which removes it from the list below.
                            getPackageManager().getPackageInfo(appToScan.getPackageName(), 0);
                            appToScan.analyze(classifier);

                            // The flag marks records seen in this scan; initScan clears it on the
                            // previous scan's records first.
                            appToScan.setFlagged(true);

                            realm.beginTransaction();
                            realm.copyToRealm(appToScan);
                            realm.commitTransaction();

                        } catch (PackageManager.NameNotFoundException e) {
                            // Removing through the iterator keeps the loop valid and keeps the
                            // uninstalled app out of later counts such as countRisky.
                            it.remove();
                        } catch (Exception ignored) {
                            // A failed store leaves no write open for the next app.
                            if (realm.isInTransaction())
                                realm.cancelTransaction();
                        }
                    } else {
                        // appInDb is a managed Realm object, so changing its flag needs a write
                        // transaction.
                        appToScan.copyFrom(appInDb);
                        realm.beginTransaction();
                        appInDb.setFlagged(true);
                        realm.commitTransaction();
                    }

                    if (appToScan.isRisky())
                        totalRiskyApps++;

                    if (report) {
                        // Example: with 8 apps deltaProgress is 12.5, so after the third app
                        // progress is 37.5.
                        progress += deltaProgress;
                        progressMap.put(ScanStrings.getInstance().load(getApplicationContext()).progress, progress);
                        progressMap.put(ScanStrings.getInstance().load(getApplicationContext()).found, totalRiskyApps);
                    }

                    // Failed analyses are still counted and kept in the list; they are only
                    // reported to crash reporting.
                    if (appToScan.getFailed())
                        FirebaseCrash.report(new Exception(appToScan.getAppName() + ScanStrings.getInstance().load(getApplicationContext()).errorLabel));
                }
            }

            extras.putInt(ScanStrings.getInstance().load(getApplicationContext()).found, totalRiskyApps);

        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return runScan();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // Stops the service without posting any result notification.
            classifier.inference.close();

            stopSelf();
        }

        @Override
        protected final void onPostExecute(Object o) {

            AppsManager appsManager= (AppsManager) o;

            // The risky count comes from the final list, from which uninstalled apps were removed.
            SettingsManager.getInstance().putInt(getApplicationContext(), getString(R.string.settingsnumRiskyApps), appsManager.countRisky());

            SettingsManager settingsManager = SettingsManager.getInstance();
            Context context = getApplicationContext();
            SharedPreferences.Editor editor = settingsManager.getPrefs(context).edit();
            Calendar cal = Calendar.getInstance();

            // Calendar months start at 0, hence the +1. Fields are not zero-padded, so day 7 and
            // month index 2 give "7-3-…", the day-month-year order that ScanMainFragment reads.
            String scanDate = String.format("%s-%s-%s", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));

            editor.putString(context.getString(R.string.settingslastScan), scanDate);
            editor.apply();

            SharedPreferences prefs = SettingsManager.getInstance().getPrefs(getApplicationContext());
            if (!prefs.getBoolean(getString(R.string.firstScanDone), false))
                SettingsManager.getInstance().putBoolean(getApplicationContext(), getString(R.string.firstScanDone), true);

            // Persisted so the UI can tell the scan has ended even if it missed the broadcast.
            SettingsManager.getInstance().putString(getBaseContext(), ScanStrings.getInstance().load(getApplicationContext()).status, ScanStrings.getInstance().load(getApplicationContext()).finished);

            // True means the user is told of the result outside the app; the checks below can turn
            // it off.
            boolean activityResumed = true;
            if (MyApplicationUtils.getInstance().currentActivity != null) {
                SettingsManager.getInstance().appsManager = appsManager;

                extras.putParcelable(ScanStrings.getInstance().load(getApplicationContext()).appsInfo, appsManager);

                android.app.Fragment main = (android.app.Fragment) MyApplicationUtils.getInstance().currentActivity.getFragmentManager().findFragmentById(R.id.content_main);
                // A full scan with the analysis screen showing only gets the finished broadcast,
                // since that screen shows the result itself.
                if (main instanceof QuickScanAnalysisFragment && !singleAppScan) {

                    activityResumed = false;

                    Intent intent = new Intent(ScanStrings.getInstance().load(getApplicationContext()).intentProgress);
                    intent.putExtra(ScanStrings.getInstance().load(getApplicationContext()).status, ScanStrings.getInstance().load(getApplicationContext()).finished);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

                } else activityResumed = true;

                // Whatever the fragment, the user is told when the app is not ready.
                if (!MyApplicationUtils.isReady())
                    activityResumed = true;

            }

            // We don't bother the user if the updated app is safe
            if (replaced && appScanned.riskLevel == App.RiskLevel.LOW_RISK)
                activityResumed = false;

            // On this path a full scan always ends the service; a single-app scan returns only if
            // the package is still installed.
            if (activityResumed) {

                SettingsManager.getInstance().appsManager = appsManager;

                // Full scan. The service leaves the foreground first, which takes the progress
                // notification under id 1 with it, so the result posted under id 1 stays, for the
                // user to dismiss, when the service stops.
                if (appScanned.getPackageName().equals("")) {
                    stopForeground(true);
                    // Only the notification's text differs by whether any risky app was found.
                    if (appsManager.countRisky() == 0) {
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
                        foregroundNotification = notificationHelper.buildNotification(R.string.Quick_scan_finished, R.string.Woohoo_No_risky_app, Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                        mNotifyMgr.notify(1, foregroundNotification);
                    } else {
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
                        foregroundNotification = notificationHelper.buildNotification(R.string.Quick_scan_finished, R.string.analysis_finished_found, Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                        mNotifyMgr.notify(1, foregroundNotification);
                    }
                    stopSelf();
                    return;
                } else {

                    try {

                        // An app removed before the result is shown throws here, and the result is
                        // dropped.
                        getPackageManager().getPackageInfo(appScanned.getPackageName(), 0);

                        if (appScanned.riskLevel != App.RiskLevel.LOW_RISK) {

                            // From Android 6.0 the overlay permission is granted at runtime, so
                            // without it the result goes to a notification instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                // Drawing the dialog over other apps needs the overlay permission
                                if (Settings.canDrawOverlays(getApplicationContext()))
                                    showRiskDialog(appScanned);
                                else
                                    notifyResult();

                            } else
                                showRiskDialog(appScanned);

                        } else
                            notifyResult();

                        // Leaves without stopForeground; a single-app scan never entered the
                        // foreground.
                        return;

                    } catch (PackageManager.NameNotFoundException e) {
                        // do nothing
                    }

                }
            }

            // Reached when the result is not shown or the app was uninstalled; removes the
            // foreground progress notification if any.
            stopForeground(true);
        }

        /**
         * Builds a dialog from the service's application context showing the app's risk label as
         * title, with Details opening the app's result screen and Ignore closing it.
         */
        private void showRiskDialog(final App appScanned) {

            String message;

            message = buildResultText();

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getApplicationContext());
            builder.setTitle(appScanned.riskLevel.stringResId)
                    .setMessage(message);
            builder.setPositiveButton(R.string.details, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    Intent checkPermsIntent = new Intent(QuickScanService.this, MainActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("hash", appScanned.getDigest());
                    // MainActivity gets the app's digest and the "app" fragment name, the same
                    // extras notifyResult sends.
                    bundle.putString(getApplicationContext().getString(R.string.fragment), "app");

                    checkPermsIntent.putExtras(bundle);

                    // Needed because the activity is started from a service rather than from an
                    // activity.
                    checkPermsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(checkPermsIntent);
                }
            });
            builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // Called only for levels other than LOW_RISK; HIGH_RISK and MED_RISK get an icon, any
            // other level keeps none.
            if (appScanned.riskLevel == App.RiskLevel.HIGH_RISK)
                builder.setIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_quavozo_svg_risky, null));
            if (appScanned.riskLevel == App.RiskLevel.MED_RISK)
                builder.setIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_quavozo_svg_suspicious, null));

            AlertDialog dialogInstance = builder.create();
            // A dialog with no activity window needs a system alert window type to appear over
            // other apps.
            dialogInstance.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            dialogInstance.show();
        }

        /**
         * Posts the single-app result as a tappable notification opening the app's result screen
         * in MainActivity.
         */
        private void notifyResult() {

            final String message = buildResultText();
            String title = getString(appScanned.riskLevel.stringResId);
            NotificationManager mNotifyMgr =
                    (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);

            Intent resultIntent = new Intent(notificationHelper.context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hash", appScanned.getDigest());
            bundle.putString(notificationHelper.context.getString(R.string.fragment), "app");
            resultIntent.putExtras(bundle);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A new request code each time gives a separate PendingIntent, so an earlier one with
            // the same intent does not keep its old extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(notificationHelper.context, (int) System.currentTimeMillis(), resultIntent, 0);

            // Before Android 5.0 the launcher icon is used; from 5.0 the dedicated notification
            // vector.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                notificationHelper.notification = new Notification.Builder(notificationHelper.context).setContentTitle(title).setContentText(message)
                        .setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).build();
            else
                notificationHelper.notification = new Notification.Builder(notificationHelper.context).setContentTitle(title).setContentText(message)
                        .setSmallIcon(R.drawable.ic_quavozo_svg_noti).setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).build();

            notificationHelper.notificationManager = (NotificationManager) notificationHelper.context.getSystemService(NOTIFICATION_SERVICE);
            notificationHelper.notification.flags |= Notification.FLAG_AUTO_CANCEL;
            foregroundNotification = notificationHelper.notification;
            // Id 2 keeps this result apart from the id 1 progress and summary notifications.
            mNotifyMgr.notify(2, foregroundNotification);
        }

        /**
         * Joins the app name, the R.string.is text and the risk label; with a default locale of
         * "fa" the label comes before the R.string.is text.
         */
        private String buildResultText() {
            if (Locale.getDefault().toString().equals("fa"))
                return String.format("%s %s %s", appScanned.getAppName(), getString(appScanned.riskLevel.stringResId), getString(R.string.is));
            else
                return String.format("%s %s %s", appScanned.getAppName(), getString(R.string.is), getString(appScanned.riskLevel.stringResId));
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onProgressUpdate(Object[] progress) {

            HashMap<String, Object>[] data = (HashMap<String, Object>[]) progress;

            Intent intent = new Intent(ScanStrings.getInstance().load(getApplicationContext()).intentProgress);

            intent.putExtra(ScanStrings.getInstance().load(getApplicationContext()).status, data[0].get(ScanStrings.getInstance().load(getApplicationContext()).status).toString());

            SettingsManager.getInstance().putString(getBaseContext(), ScanStrings.getInstance().load(getApplicationContext()).status, data[0].get(ScanStrings.getInstance().load(getApplicationContext()).status).toString());

            if (data[0].get(ScanStrings.getInstance().load(getApplicationContext()).status).toString().equals(ScanStrings.getInstance().load(getApplicationContext()).analyze)) {
                intent.putExtra(ScanStrings.getInstance().load(getApplicationContext()).progress, (float) data[0].get(ScanStrings.getInstance().load(getApplicationContext()).progress));
                SettingsManager settingsManager = SettingsManager.getInstance();
                SharedPreferences.Editor editor = settingsManager.getPrefs(getBaseContext()).edit();
                editor.putFloat(ScanStrings.getInstance().load(getApplicationContext()).progress, (float) data[0].get(ScanStrings.getInstance().load(getApplicationContext()).progress));
                editor.apply();
                intent.putExtra(ScanStrings.getInstance().load(getApplicationContext()).name, data[0].get(ScanStrings.getInstance().load(getApplicationContext()).name).toString());
                SettingsManager.getInstance().putString(getBaseContext(), ScanStrings.getInstance().load(getApplicationContext()).name, data[0].get(ScanStrings.getInstance().load(getApplicationContext()).name).toString());
                intent.putExtra(ScanStrings.getInstance().load(getApplicationContext()).found, (int) data[0].get(ScanStrings.getInstance().load(getApplicationContext()).found));
                SettingsManager.getInstance().putInt(getBaseContext(), ScanStrings.getInstance().load(getApplicationContext()).found, (int) data[0].get(ScanStrings.getInstance().load(getApplicationContext()).found));

                NotificationManager mNotifyMgr =
                        (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);

                // Example: progress 37.5 rounds to 38, shown as "38%" in the default locale's
                // digits and as 38 out of 100 on the bar.
                int percent = Math.round((float) data[0].get(ScanStrings.getInstance().load(getApplicationContext()).progress));
                NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
                String title = notificationHelper.context.getString(R.string.app_name);
                String text = notificationHelper.context.getString(R.string.scanning);

                Intent progressIntent = new Intent(notificationHelper.context, MainActivity.class);
                progressIntent.putExtra(notificationHelper.context.getString(R.string.fragment), notificationHelper.context.getString(R.string.quickscan));
                // Tapping opens the quick scan screen with the current scanDone value, which stays
                // false while this loop runs.
                progressIntent.putExtra(notificationHelper.context.getString(R.string.finished), isScanDone());
                PendingIntent pendingIntent = PendingIntent.getActivity(notificationHelper.context, (int) System.currentTimeMillis(), progressIntent, 0);

                // setDefaults(0) keeps each progress update silent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    notificationHelper.notification = new Notification.Builder(notificationHelper.context).setContentTitle(title)
                            .setContentText(text + " - " + numberFormat.format(percent) + "%")
                            .setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pendingIntent).setDefaults(0)
                            .setProgress(100, percent, false).build();
                else
                    notificationHelper.notification = new Notification.Builder(notificationHelper.context).setContentTitle(title)
                            .setContentText(text + " - " + numberFormat.format(percent) + "%")
                            .setSmallIcon(R.drawable.ic_quavozo_svg_noti).setContentIntent(pendingIntent).setDefaults(0)
                            .setProgress(100, percent, false).build();

                notificationHelper.notificationManager = (NotificationManager) notificationHelper.context.getSystemService(NOTIFICATION_SERVICE);
                notificationHelper.notification.flags |= Notification.FLAG_AUTO_CANCEL;
                foregroundNotification = notificationHelper.notification;
                // Id 1 matches startForeground, so this replaces the foreground notification in
                // place.
                mNotifyMgr.notify(1, foregroundNotification);
            }

            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

        }

        /**
         * Runs the full scan: publishes the init and gather states, loads the installed apps,
         * resets last scan's flags, then scans with progress reporting.
         */
        private void initScan(Realm realm, AppsManager appsManager) {

            // Stays true after the scan ends, until the next onStartCommand.
            scanning = true;

            float progress = 0;
            int totalRiskyApps = 0;
            float deltaProgress = 0;

            HashMap<String, Object> progressMap = new HashMap<>();
            progressMap.put(getString(R.string.status), ScanStrings.getInstance().load(getApplicationContext()).init);
            publishProgress(new HashMap[]{progressMap});

            progressMap.put(ScanStrings.getInstance().load(getApplicationContext()).status, ScanStrings.getInstance().load(getApplicationContext()).gather);
            publishProgress(new HashMap[]{progressMap});

            // Replaces any list the AppsManager already held.
            appsManager.apps = appsManager.loadInstalledApps();

            progressMap.put(ScanStrings.getInstance().load(getApplicationContext()).status, ScanStrings.getInstance().load(getApplicationContext()).analyze);
            // Splits 100 percent evenly over the apps, e.g. 200 apps give 0.5 per app.
            deltaProgress = 100F / (float) appsManager.apps.size();
            progressMap.put(ScanStrings.getInstance().load(getApplicationContext()).progress, progress);
            progressMap.put(ScanStrings.getInstance().load(getApplicationContext()).name, "");
            progressMap.put(ScanStrings.getInstance().load(getApplicationContext()).found, totalRiskyApps);

            // Clear the flag of the apps found by the previous scan
            Iterator installedApps = realm.where(App.class)
                    .equalTo(ScanStrings.getInstance().load(getApplicationContext()).lastScan, Boolean.valueOf(true))
                    .findAll().iterator();

            // Each record's flag is cleared in its own transaction.
            while (installedApps.hasNext()) {
                realm.beginTransaction();
                ((App) installedApps.next()).setFlagged(false);
                realm.commitTransaction();
            }

            scanApps(realm, appsManager, progressMap, progress, deltaProgress, totalRiskyApps, true);

            // Set before onPostExecute runs, and only if the loop ran to its end without an
            // exception.
            scanDone = true;
        }
    }

}
