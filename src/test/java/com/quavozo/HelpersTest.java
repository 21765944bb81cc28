/*
 * Drives single services and helpers directly under Robolectric and checks what they leave in
 * shadows, the Realm database, notifications or preferences. customScan wraps a CustomScanService
 * run in a local-broadcast receiver and also checks that no Realm instance is left open. The
 * country test routes the JVM's HTTP traffic to a local server through proxy properties, which are
 * cleared again in finally. The last test runs on the plain application class with the key store
 * provider removed.
 */
package com.quavozo;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import androidkeystore.AndroidKeyStoreProvider;
import com.quavozo.activities.MainActivity;
import com.quavozo.featuresextraction.App;
import com.quavozo.services.CustomScanService;
import com.quavozo.services.MyFirebaseMessagingService;
import com.quavozo.services.NotificationsKillerService;
import com.quavozo.utils.MyApplicationUtils;
import com.quavozo.utils.SettingsManager;
import com.quavozo.utils.StoragePermissionHelper;
import com.quavozo.utils.apk.CountryCheck;
import com.quavozo.utils.apk.JsonDownloader;
import com.quavozo.utils.crypto.keystore.KeyStorage;
import com.securepreferences.SecurePreferences;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HelpersTest extends AppTestBase {
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    private Intent customScan(String path) {
        List<Intent> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        };
        // Registered before the service starts, so the finished broadcast can't be missed. It is
        // unregistered in finally even if the wait times out.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(app.getString(R.string.intentCustom)));
        // The open count before the run; an equal count after it shows the service closed each
        // Realm it opened.
        int open = Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration());
        try {
            Robolectric.buildService(CustomScanService.class, new Intent(app, CustomScanService.class)
                    .putExtra(app.getString(R.string.file), path)).create().startCommand(0, 1);
            await(() -> !got.isEmpty());
        } finally {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
        assertEquals(app.getString(R.string.finished), got.get(0).getStringExtra(app.getString(R.string.status)));
        assertEquals(open, Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration()));
        return got.get(0);
    }

    private App scanned(File file) {
        return customScan(file.getPath()).getParcelableExtra(app.getString(R.string.app));
    }

    @Test
    public void customScanAnalysesStoresOrCopiesAndBroadcasts() throws Exception {
        File sms = apk("com.test.sms", SMS_PERMISSIONS, SMS_RECEIVER + MAIN_ACTIVITY, "Landroid/telephony/SmsManager;sendTextMessage");
        App risky = scanned(sms);
        assertEquals("com.test.sms", risky.getPackageName());
        assertTrue(risky.getRiskScore() >= 60);
        assertTrue(scanned(apk("com.test.plain", INTERNET, MAIN_ACTIVITY, null)).getRiskScore() < 45);
        // One stored row per distinct APK.
        assertEquals(2, Realm.getDefaultInstance().where(App.class).findAll().size());
        // The same file again: the stored result is copied, not computed anew.
        ((App) Realm.getDefaultInstance().where(App.class).equalTo(app.getString(R.string.sha256), risky.getDigest()).findFirst()).setRiskScore(50);
        assertEquals(50, scanned(sms).getRiskScore());
        assertEquals(2, Realm.getDefaultInstance().where(App.class).findAll().size());
        // A missing path still broadcasts the finished status, but without an app extra.
        assertNull(customScan("/no/such.apk").getParcelableExtra(app.getString(R.string.app)));
    }

    private Notification push(String body) {
        // The body travels as an extra named body. The test then reads notification id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("body", body)).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void pushMessageNotifiesOpeningMain() {
        // A message with data only has no notification part to show.
        assertNull(push(null));
        Notification notification = push("Update available");
        assertEquals("Update available", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void taskRemovedCancelsNotifications() {
        push("hello");
        // Called directly, as the system does when the task is removed.
        Robolectric.buildService(NotificationsKillerService.class).create().get().onTaskRemoved(new Intent());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void storagePermissionRequestsThenSendsToSettingsOrExplains() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        StoragePermissionHelper helper = StoragePermissionHelper.create(activity, fragment);
        // First call, with no grant and no rationale: the helper starts the system permission
        // request and returns false.
        assertFalse(helper.ensureReadPermission());
        assertArrayEquals(new String[]{READ}, shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf(activity).clearNextStartedActivities();

        // A second call, still without rationale, shows a dialog whose positive button opens this
        // app's details page in settings.
        assertFalse(helper.ensureReadPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.quavozo", settings.getDataString());

        // With rationale wanted, the helper toasts the cannot-scan text and shows a dialog whose
        // positive button requests the permission again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        assertFalse(helper.ensureReadPermission());
        assertEquals(app.getString(R.string.cannot_scan_file), ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(READ);
        assertTrue(helper.ensureReadPermission());
    }

    @Test
    public void countryCheckThroughJsonDownloader() throws Exception {
        List<String> asked = new ArrayList<>();
        // A one-element array, so the handler lambda sees the values the test sets later.
        String[] country = {"IR"};
        // Port 0 lets the system pick a free port. The handler records each request URI and
        // answers with the current country[0] as countryCode.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = ("{\"countryCode\":\"" + country[0] + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        try {
            assertEquals("IR", new JsonDownloader("http://127.0.0.1:" + port + "/json").download().getString("countryCode"));
            // The local server acts as the HTTP proxy, so the address in the code is never reached.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            // Confirms the default selector now returns the local proxy before the test relies on
            // it.
            assertEquals(server.getAddress().getPort(), ((InetSocketAddress) ProxySelector.getDefault().select(URI.create("http://ip-api.com/json")).get(0).address()).getPort());
            assertFalse(CountryCheck.isAllowedCountry());
            // Through a proxy, the request line carries the absolute URL, so the second recorded
            // request shows the full address.
            assertEquals("http://ip-api.com/json", asked.get(1));
            country[0] = "CN";
            assertFalse(CountryCheck.isAllowedCountry());
            country[0] = "IT";
            assertTrue(CountryCheck.isAllowedCountry());
            // A body that isn't JSON: any failure counts as allowed (a closed proxy would make the JDK try the host).
            country[0] = "\"";
            assertTrue(CountryCheck.isAllowedCountry());
            // One direct download plus four checks gives five requests, so each check fetched
            // anew.
            assertEquals(5, asked.size());
        } finally {
            server.stop(0);
            // Cleared so later tests connect directly.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void keyStorageKeepsKeyUntilFileDeletedAndKeysThePrefs() throws Exception {
        String key = KeyStorage.create(app, "k").getKey();
        // The key is Base64 of 64 bytes. The same alias returns the stored key until its file
        // under filesDir is deleted, and then a new key is made.
        assertEquals(64, Base64.decode(key, Base64.DEFAULT).length);
        assertEquals(key, KeyStorage.create(app, "k").getKey());
        assertTrue(new File(app.getFilesDir(), "k").delete());
        assertNotEquals(key, KeyStorage.create(app, "k").getKey());
        // SettingsManager's preferences file, opened with the app's key.
        String supported = app.getString(R.string.supported_device);
        assertTrue(new SecurePreferences(app, KeyStorage.create(app, app.getPackageName()).getKey(), "ZKGjGrXwls").getBoolean(supported, false));
    }

    @Test
    @Config(application = MyApplicationUtils.class)
    public void withoutKeyStoreDeviceIsUnsupportedAndPrefsWork() throws Exception {
        Security.removeProvider("AndroidKeyStore");
        try {
            // Cleared so getPrefs opens the preferences again under the missing key store.
            setField(SettingsManager.getInstance(), "prefs", null);
            app.onCreate();
            SettingsManager.getInstance().putString(app, "k", "v");
            assertFalse(SettingsManager.getInstance().getPrefs(app).getBoolean(app.getString(R.string.supported_device), true));
            assertEquals("v", SettingsManager.getInstance().getPrefs(app).getString("k", null));
        } finally {
            // Put back so later tests in the JVM still find the provider.
            AndroidKeyStoreProvider.install();
        }
    }
}
