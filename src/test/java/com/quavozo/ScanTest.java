/*
 * Robolectric tests of the scan pipeline: the fetch and cache of feature names at startup,
 * handling of the remote validation secret, the scan button and the background scan service, the
 * readiness hint, risk thresholds, classifier feature order and per-APK analysis. Several tests
 * replace static or private state through reflection and restore it afterwards, since
 * SettingsManager, AesCipher and the value cache are shared between tests. The damaged helper
 * rewrites a built APK so that analysis meets a dex it cannot read.
 */
package com.quavozo;


import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.google.gson.Gson;
import com.quavozo.activities.MainActivity;
import com.quavozo.featuresextraction.App;
import com.quavozo.featuresextraction.AppsManager;
import com.quavozo.quickscan.ui.ScanMainFragment;
import com.quavozo.scan.Classifier;
import com.quavozo.services.QuickScanService;
import com.quavozo.utils.RemoteValidator;
import com.quavozo.utils.SettingsManager;
import com.quavozo.utils.apk.ScanStrings;
import com.quavozo.utils.crypto.AesCipher;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.realm.Realm;
import io.realm.RealmList;
import it.sephiroth.android.library.tooltip.Tooltip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {
    @Test
    public void startFetchesAndStoresTheFeatureNames() throws Exception {
        SettingsManager settings = SettingsManager.getInstance();
        // When a test starts, the app is ready and the fetched names are stored as a JSON list
        // under this key: 15 names, with the SMS-sending permission first.
        assertTrue(settings.getPrefs(app).getBoolean(app.getString(R.string.app_ready), false));
        List<?> names = new Gson().fromJson(settings.getPrefs(app).getString(app.getString(R.string.a), ""), List.class);
        assertEquals(15, names.size());
        assertEquals("per_android.permission.SEND_SMS", names.get(0));
        assertTrue(SettingsManager.getApiNames().contains("Landroid/telephony/SmsManager;sendTextMessage"));

        // A remote secret that can't be decrypted leaves the packaged validation string.
        String secret = AesCipher.secret;
        try {
            new RemoteValidator.SecretListener(app).onDataChange(new com.google.firebase.database.DataSnapshot("not encrypted"));
            assertEquals(app.getString(R.string.validation), AesCipher.secret);
            // So does a node with no value.
            AesCipher.secret = secret;
            new RemoteValidator.SecretListener(app).onDataChange(new com.google.firebase.database.DataSnapshot(null));
            assertEquals(app.getString(R.string.validation), AesCipher.secret);
        } finally {
            AesCipher.secret = secret;
        }

        // One value that can't be decrypted leaves the cache as it was.
        List<String> cached = SettingsManager.getCachedValues();
        List<String> raw = (List<String>) field(settings, "rawValues");
        // Keeps the first valid raw value and adds one that cannot be decoded. The call still
        // returns the decodable value, but the cached list must stay the very same instance.
        setField(settings, "rawValues", new ArrayList<>(Arrays.asList(raw.get(0), "bad")));
        assertEquals(Arrays.asList("per_android.permission.SEND_SMS"), settings.decodeRawValues(app));
        assertSame(cached, SettingsManager.getCachedValues());

        // Before any list is stored nothing is loaded, and the list is read once it is there.
        String stored = settings.getPrefs(app).getString(app.getString(R.string.a), "");
        // With the cache emptied and an empty string stored, loading leaves the cache null.
        // Storing the JSON back and loading again gives the 15 names.
        setStatic(SettingsManager.class, "cachedValues", null);
        settings.putString(app, app.getString(R.string.a), "");
        settings.loadValues(app);
        assertNull(SettingsManager.getCachedValues());
        settings.putString(app, app.getString(R.string.a), stored);
        settings.loadValues(app);
        assertEquals(15, SettingsManager.getCachedValues().size());
    }

    @Test
    public void scanButtonScansInstalledApps() throws Exception {
        installApps();
        // An adaptive icon, as current phones give, instead of a bitmap.
        shadowOf(app.getPackageManager()).addDrawableResolution("com.example.notes", 1, new ColorDrawable(0xff3366cc));
        // Comparing open Realm instances before and after checks that the scan closes every
        // instance it opens.
        int open = Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration());
        MainActivity activity = scan();
        assertEquals(open, Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration()));
        assertEquals(app.getString(R.string.analysis_finished_found) + ": 1", shown(activity, R.id.txsFoundStatus));
        assertEquals(app.getString(R.string.progress_finished), shown(activity, R.id.txsAnalysisStatus));
        List<App> stored = Realm.getDefaultInstance().where(App.class).equalTo("flagged", true).findAll();
        assertEquals(2, stored.size());
        for (App app : stored) {
            // Expected scores are 94 for the SMS app and 4 for the notes app, so one app counts as
            // risky.
            assertEquals(app.getPackageName().equals("com.example.sms") ? 94 : 4, app.getRiskScore());
        }
        assertEquals(1, SettingsManager.getInstance().getPrefs(app).getInt(app.getString(R.string.settingsnumRiskyApps), -1));
        // The last scan date is stored as two numbers and a four-digit year, joined by hyphens.
        assertTrue(SettingsManager.getInstance().getPrefs(app).getString(app.getString(R.string.settingslastScan), "").matches("\\d+-\\d+-\\d{4}"));

        // A second scan takes the unchanged apps from the store by their digest.
        scan();
        // There are still two records after a second scan, so unchanged apps are not stored again.
        assertEquals(2, Realm.getDefaultInstance().where(App.class).findAll().size());
    }

    @Test
    public void scanLeftInTheBackgroundEndsWithADismissableResult() {
        // Starts the service directly, with flags 0 and start id 1 and no activity on screen.
        QuickScanService service = Robolectric.buildService(QuickScanService.class, new Intent(app, QuickScanService.class))
                .create().startCommand(0, 1).get();
        ScanStrings strings = ScanStrings.getInstance().load(app);
        await(() -> strings.finished.equals(SettingsManager.getInstance().getPrefs(app).getString(strings.status, "")));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no apps installed by this test, result notification 1 reports no risky app, and the
        // service has left the foreground and stopped itself.
        assertEquals(app.getString(R.string.Woohoo_No_risky_app), shadowOf(shadowOf(manager).getNotification(1)).getContentText());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void scanBeforeReadyShowsTheHintOnce() {
        SettingsManager.getInstance().putBoolean(app, app.getString(R.string.app_ready), false);
        Tooltip.shownTexts.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two taps while not ready must show the not-ready hint only once and stay on the start
        // screen.
        activity.findViewById(R.id.startScanImageView).performClick();
        activity.findViewById(R.id.startScanImageView).performClick();
        await(() -> true);
        assertEquals(Arrays.asList(app.getString(R.string.not_ready)), Tooltip.shownTexts);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof ScanMainFragment);
    }

    @Test
    public void riskLevelThresholds() {
        App stored = new App();
        stored.setPermissionRecords(new RealmList());
        App app = new App("com.example", this.app);
        AppsManager manager = AppsManager.forContext(this.app);
        int[] scores = {44, 45, 59, 60};
        // 44 is low risk, 45 and 59 are medium and 60 is high. Each score is copied from a stored
        // record into the fresh App, which sets its level.
        App.RiskLevel[] levels = {App.RiskLevel.LOW_RISK, App.RiskLevel.MED_RISK, App.RiskLevel.MED_RISK, App.RiskLevel.HIGH_RISK};
        for (int i = 0; i < scores.length; i++) {
            stored.setRiskScore(scores[i]);
            app.copyFrom(stored);
            assertEquals(levels[i], app.riskLevel);
            App counted = new App();
            counted.setRiskScore(scores[i]);
            manager.apps.add(counted);
        }
        // The medium and high entries count as risky: 45, 59 and 60 give 3.
        assertEquals(3, manager.countRisky());
    }

    @Test
    public void classifierOrdersFeaturesByTheFetchedNames() throws Exception {
        Classifier classifier = new Classifier(app);
        Map<String, Float> features = new HashMap<>();
        features.put("per_android.permission.INTERNET", 2f);
        features.put("api_Lcom/example/Unknown;call", 5f);
        classifier.setFeatures(features);
        float[] expected = new float[15];
        // Only INTERNET appears among the 15 fetched names, at index 3. The unknown API call is
        // dropped and every other slot stays 0.
        expected[3] = 2f;
        assertArrayEquals(expected, (float[]) field(classifier, "features"), 0f);
    }

    @Test
    public void analyzeCountsCustomNamesAndFlagsTheKnownClass() throws Exception {
        String hidden = ScanStrings.getInstance().load(app).hiddenText;
        // Declares one custom permission and uses the custom action com.example.SYNC in two intent
        // filters, one on a service and one on a receiver.
        File file = apk("com.example.own", INTERNET + "<uses-permission android:name=\"com.example.OWN\"/>",
                MAIN_ACTIVITY + "<service android:name=\".S\"><intent-filter><action android:name=\"com.example.SYNC\"/>"
                        + "</intent-filter></service><receiver android:name=\".R\"><intent-filter>"
                        + "<action android:name=\"com.example.SYNC\"/></intent-filter></receiver>", null, hidden);
        App own = new App(file.getPath(), "com.example.own", "Own", app);
        own.analyze(new Classifier(app));
        Map<String, Float> scores = ((com.quavozo.featuresextraction.FeatureSet) field(own, "featureSet")).scores;
        assertEquals(1f, scores.get("stat_num_custom_permissions"), 0f);
        // The action counts once per filter, giving 2 custom intents and 2 for its own feature.
        // The resulting score of 80 is high risk.
        assertEquals(2f, scores.get("stat_num_custom_intents"), 0f);
        assertEquals(2f, scores.get("int_com.example.SYNC"), 0f);
        assertEquals(80, own.getRiskScore());
        assertEquals(App.RiskLevel.HIGH_RISK, own.riskLevel);
    }

    /** The APK with its classes.dex first: cut to its header, or whole with its deflated data broken. */
    private static File damaged(File apk, boolean cut) throws Exception {
        File out = File.createTempFile("damaged", ".apk");
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(apk);
             ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(out.toPath()))) {
            byte[] dex = in.getInputStream(in.getEntry("classes.dex")).readAllBytes();
            // classes.dex is written first, so its local header starts at offset 0 and the
            // position of its data can be computed below.
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // 0x70 bytes is the size of a dex header, so the cut file keeps the header and nothing
            // after it.
            zip.write(cut ? Arrays.copyOf(dex, 0x70) : dex);
            for (ZipEntry entry : Collections.list(in.entries())) {
                if (!entry.getName().equals("classes.dex")) {
                    // New entries use the default DEFLATED method, so every entry, classes.dex
                    // included, is compressed again.
                    zip.putNextEntry(new ZipEntry(entry.getName()));
                    zip.write(in.getInputStream(entry).readAllBytes());
                }
            }
        }
        if (!cut) {
            try (RandomAccessFile file = new RandomAccessFile(out, "rw")) {
                // The first deflate block, right after the local header and the name, gets the reserved type.
                file.seek(30 + "classes.dex".length());
                file.write(0xff);
            }
        }
        return out;
    }

    @Test
    public void analyzeMarksTheAppFailedWhenItsDexCannotBeRead() throws Exception {
        File file = apk("com.example.cut", SMS_PERMISSIONS, MAIN_ACTIVITY, "Landroid/telephony/SmsManager;sendTextMessage");
        for (boolean cut : new boolean[] {true, false}) {
            App damaged = new App(damaged(file, cut).getPath(), "com.example.cut", "Cut", app);
            damaged.analyze(new Classifier(app));
            // Both the cut dex and the broken deflate data must leave the app marked failed rather
            // than ending the analysis with an exception.
            assertTrue(damaged.getFailed());
        }
    }
}
