/*
 * Covers what happens when the system reports a package added or replaced. The manifest receivers
 * decide whether to start QuickScanService for that package. The service scans it and writes a
 * finished status to preferences. The result appears as a notification or, with overlays allowed,
 * a system dialog that opens the app's details in MainActivity. deliver hands the broadcast
 * straight to matching receivers, scan waits on the status the service writes, and the service's
 * static flags and the overlay setting are reset after each test.
 */
package com.quavozo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quavozo.activities.MainActivity;
import com.quavozo.quickscan.ui.AppDetailFragment;
import com.quavozo.quickscan.ui.QuickScanAnalysisFragment;
import com.quavozo.services.QuickScanService;
import com.quavozo.utils.SettingsManager;
import com.quavozo.utils.apk.NotificationHelper;
import com.quavozo.utils.apk.ScanStrings;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewAppTest extends AppTestBase {

    @After
    public void stopNewApp() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        setStatic(QuickScanService.class, "scanning", false);
        setStatic(QuickScanService.class, "scanDone", false);
    }

    /**
     * The system's package broadcast, handed to the manifest receivers that match it. Robolectric's
     * sendBroadcast misses them: it registers manifest receivers with their actions only, not the scheme.
     */
    void deliver(String action, String pkg, boolean replacing) throws Exception {
        // EXTRA_REPLACING tells the receivers whether an added broadcast belongs to an update.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    /** Delivers the broadcast with auto scan on and runs the single-app scan it starts to its end. */
    NotificationManager scan(String action, String pkg) throws Exception {
        SettingsManager.getInstance().putBoolean(app, app.getString(R.string.auto_scan), true);
        // Cleared first so the wait below can't pass on a finished status left by an earlier scan.
        SettingsManager.getInstance().clearStatus(app);
        deliver(action, pkg, false);
        runStartedServices();
        ScanStrings strings = ScanStrings.getInstance().load(app);
        // ScanStrings supplies both the preference key and the finished value that the wait
        // compares.
        await(() -> strings.finished.equals(SettingsManager.getInstance().getPrefs(app).getString(strings.status, "")));
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    MainActivity open(Intent intent, Class<?> screen) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(screen.isInstance(activity.getFragmentManager().findFragmentById(R.id.content_main)));
        return activity;
    }

    void assertDetailsOfSms(Intent intent) {
        MainActivity activity = open(intent, AppDetailFragment.class);
        assertEquals("Sms Sender", ((EditText) activity.findViewById(R.id.app_input_file)).getText().toString());
        assertEquals(app.getString(R.string.risky), ((TextView) activity.findViewById(R.id.appScore)).getText().toString());
    }

    @Test
    public void receiverScansOnlyUserAppsWhenAutoScanAndReady() throws Exception {
        // No scan runs in this test, so these files are never read.
        install("com.example.notes", "Notes", new File("notes.apk"));
        install("com.example.system", "System", new File("system.apk"));
        // Flags the package as a system app after install.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.system").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        SettingsManager settings = SettingsManager.getInstance();
        // Auto scan is off at first.
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", false);
        assertNull(shadowOf(app).getNextStartedService());
        settings.putBoolean(app, app.getString(R.string.auto_scan), true);
        // Not ready: no scan even with auto scan on. The next three deliveries cover a system app,
        // this app itself and a package that isn't installed.
        settings.putBoolean(app, app.getString(R.string.app_ready), false);
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", false);
        settings.putBoolean(app, app.getString(R.string.app_ready), true);
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.system", false);
        deliver(Intent.ACTION_PACKAGE_REPLACED, app.getPackageName(), false);
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.gone", false);
        // The added broadcast of an update is left to the replaced one.
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", true);
        // None of the deliveries above started a service or showed a toast.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, ShadowToast.shownToastCount());

        // An update starts a scan of that package without a toast.
        deliver(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes", true);
        assertEquals(0, ShadowToast.shownToastCount());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(QuickScanService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.notes", started.getData().getSchemeSpecificPart());

        // A new app: the chosen language, the toast, and a running full scan restarted.
        settings.putInt(app, app.getString(R.string.lang), 2);
        setStatic(QuickScanService.class, "scanning", true);
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", false);
        assertEquals("it", Locale.getDefault().getLanguage());
        assertEquals(app.getString(R.string.dont_open), ShadowToast.getTextOfLatestToast());
        assertEquals(QuickScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(Intent.ACTION_PACKAGE_ADDED, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void riskyAppRaisesDialogOrNotificationOpeningItsDetails() throws Exception {
        install("com.example.sms", "Sms Sender", apk("com.example.sms", SMS_PERMISSIONS, MAIN_ACTIVITY + SMS_RECEIVER,
                "Landroid/telephony/SmsManager;sendTextMessage"));
        // An adaptive icon, as current phones give, instead of a bitmap.
        shadowOf(app.getPackageManager()).addDrawableResolution("com.example.sms", 1, new ColorDrawable(0xffcc3333));
        // No overlay permission, so the result comes as notification id 2 titled risky. Its tap
        // intent opens the details screen.
        NotificationManager manager = scan(Intent.ACTION_PACKAGE_ADDED, "com.example.sms");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals(app.getString(R.string.risky), notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        assertDetailsOfSms(shadowOf(app).getNextStartedActivity());

        // With overlays allowed an update of a risky app raises the dialog over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        // Cleared so the null check below shows the update raised no notification.
        manager.cancelAll();
        scan(Intent.ACTION_PACKAGE_REPLACED, "com.example.sms");
        assertNull(shadowOf(manager).getNotification(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // TYPE_SYSTEM_ALERT lets the dialog show over other apps without an activity.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
        assertEquals("Sms Sender " + app.getString(R.string.is) + " " + app.getString(R.string.risky), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button dismisses the dialog and starts MainActivity on the details.
        await(() -> !dialog.isShowing());
        assertDetailsOfSms(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void safeAppNotifiesWhenNewAndStaysSilentWhenUpdated() throws Exception {
        install("com.example.notes", "Notes", apk("com.example.notes", INTERNET, MAIN_ACTIVITY, null));
        ShadowSettings.setCanDrawOverlays(true);
        // Overlays are allowed, yet a new safe app still gets notification id 2 titled safe and no
        // dialog.
        NotificationManager manager = scan(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.safe), shadowOf(manager).getNotification(2).extras.getString(Notification.EXTRA_TITLE));

        manager.cancelAll();
        scan(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes");
        // An update of a safe app leaves neither a notification nor a dialog.
        assertEquals(0, shadowOf(manager).size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void scanNotificationsOpenTheQuickScanScreenAsTheyFoundIt() throws Exception {
        // Built while no scan is done, so its intent opens the analysis screen without the
        // finished bottom layout.
        Notification running = new NotificationHelper(app).buildNotification(R.string.app_name, R.string.scanning, 0);
        // Its request code is the time: in the same millisecond the first PendingIntent would come back.
        Thread.sleep(2);
        // scanDone is read when the notification is built, so the flag only has to hold around
        // that call.
        setStatic(QuickScanService.class, "scanDone", true);
        Notification done = new NotificationHelper(app).buildNotification(R.string.Quick_scan_finished, R.string.Woohoo_No_risky_app, 0);
        setStatic(QuickScanService.class, "scanDone", false);

        MainActivity activity = open(shadowOf(running.contentIntent).getSavedIntent(), QuickScanAnalysisFragment.class);
        assertTrue(activity.findViewById(R.id.bottomLayout).getVisibility() != View.VISIBLE);
        activity = open(shadowOf(done.contentIntent).getSavedIntent(), QuickScanAnalysisFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLayout).getVisibility());
    }
}
