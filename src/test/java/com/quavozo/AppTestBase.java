/*
 * Robolectric test base. Each test runs on an application subclass that installs a key store
 * provider before the app's own startup, then waits until the app reports ready. Afterwards it
 * resets the static and singleton state that would otherwise carry into the next test in the same
 * JVM. Helpers build real APK files from aapt output plus a generated classes.dex and register
 * them with the shadow package manager. Other helpers run the services the app asked for and drive
 * the main screen through a full scan. Reflection helpers reach private fields that have no
 * setters.
 */
package com.quavozo;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;
import com.quavozo.activities.MainActivity;
import com.quavozo.quickscan.ui.QuickScanAnalysisFragment;
import com.quavozo.utils.MyApplicationUtils;
import com.quavozo.utils.SettingsManager;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableMethod;
import org.jf.dexlib2.writer.io.FileDataStore;
import org.jf.dexlib2.writer.pool.DexPool;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test on a ready app (the remote values fetched and stored, as at a phone's start) and
 * puts the process-wide state back afterwards. Builds and installs test APKs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.Device.class)
public abstract class AppTestBase {
    /**
     * Set in startApp before each test. The install and service helpers read it.
     */
    protected Application app;

    /** The app on a device, which has an AndroidKeyStore before the app starts. */
    public static class Device extends MyApplicationUtils {
        @Override
        public void onCreate() {
            // Installed before super.onCreate so the provider already exists when the app's own
            // startup runs.
            AndroidKeyStoreProvider.install();
            super.onCreate();
        }
    }

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // Readiness comes from background work, so the main looper is pumped until isReady holds.
        await(MyApplicationUtils::isReady);
    }

    @After
    public void stopApp() throws Exception {
        // Each line undoes state kept in statics or singletons, which outlive one test. The locale
        // goes back to US because a test can switch the default language.
        MyApplicationUtils.clearReady();
        MyApplicationUtils.getInstance().currentActivity = null;
        MainActivity.notReadyHintShown = false;
        Locale.setDefault(Locale.US);
        setStatic(SettingsManager.class, "cachedValues", null);
        ((Set<?>) SettingsManager.getApiNames()).clear();
        setField(SettingsManager.getInstance(), "prefs", null);
        SettingsManager.getInstance().appsManager = null;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, as the phone would while background work goes on. */
    protected static void await(BooleanSupplier condition) {
        // A 30-second limit: the assertion fails the test instead of letting it hang on a
        // condition that never comes true.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the main-thread tasks posted so far, and the short sleep gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs the tasks posted in the same step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An APK: the permissions and the application's components compiled by aapt, and a classes.dex
     * with the API method ("Lpkg/Type;method", or null) and the other given class types.
     */
    protected static File apk(String pkg, String permissions, String application, String api, String... types) throws Exception {
        // Each call gets its own temporary directory, so one test can build several APKs for the
        // same package.
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\">" + permissions + "<application>" + application + "</application></manifest>").getBytes("UTF-8"));
        File plain = new File(dir, "plain.apk");
        // Needs an aapt binary on the PATH and the framework resources at this fixed path. A
        // non-zero exit fails the test.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", plain.getPath()).inheritIO().start();
        assertTrue(aapt.waitFor() == 0);
        DexPool pool = new DexPool(Opcodes.forApi(20));
        if (api != null) {
            // For "Landroid/telephony/SmsManager;sendTextMessage", type becomes
            // "Landroid/telephony/SmsManager;" (up to and including the semicolon) and the method
            // name is "sendTextMessage".
            String type = api.substring(0, api.indexOf(';') + 1);
            // Flag 1 makes the class public. 0x101 makes the method public and native, so it needs
            // no code body. Its return type is V and it has no parameters.
            pool.internClass(new ImmutableClassDef(type, 1, "Ljava/lang/Object;", null, null, null, null, Collections.singletonList(
                    new ImmutableMethod(type, api.substring(type.length()), null, "V", 0x101, null, null, null))));
        }
        for (String type : types) {
            pool.internClass(new ImmutableClassDef(type, 1, "Ljava/lang/Object;", null, null, null, null, null));
        }
        File dex = new File(dir, "classes.dex");
        pool.writeTo(new FileDataStore(dex));
        File out = new File(dir, pkg + ".apk");
        // Copies aapt's entries one by one, then appends classes.dex, which aapt did not package.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(out.toPath()));
             java.util.zip.ZipFile in = new java.util.zip.ZipFile(plain)) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(in.getInputStream(entry).readAllBytes());
            }
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(Files.readAllBytes(dex.toPath()));
        }
        return out;
    }

    /** Installs a user app from the given file, with a bitmap icon as a launcher would load it. */
    protected void install(String pkg, String label, File file) {
        // The shadow package manager takes this PackageInfo as given. sourceDir is the file a scan
        // reads, and the label is non-localized, so no resources are needed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = file.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        // Icon id 1 matches the drawable registered for this package just below.
        info.applicationInfo.icon = 1;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addDrawableResolution(pkg, 1,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** Starts the services that the app asked for, as the system would. */
    protected List<Intent> runStartedServices() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        // Loops until the queue is empty, so services started from another service's
        // onStartCommand run too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent);
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return started;
    }

    /**
     * Manifest pieces for apk(): permissions go before the application element, and components go
     * inside it.
     */
    static final String SMS_PERMISSIONS = "<uses-permission android:name=\"android.permission.SEND_SMS\"/>"
            + "<uses-permission android:name=\"android.permission.RECEIVE_SMS\"/>";
    static final String MAIN_ACTIVITY = "<activity android:name=\".Main\"><intent-filter>"
            + "<action android:name=\"android.intent.action.MAIN\"/></intent-filter></activity>";
    static final String SMS_RECEIVER = "<receiver android:name=\".Sms\"><intent-filter>"
            + "<action android:name=\"android.provider.Telephony.SMS_RECEIVED\"/></intent-filter></receiver>";
    static final String INTERNET = "<uses-permission android:name=\"android.permission.INTERNET\"/>";

    /** Installs a risky SMS app, a plain app and a broken one, as a user's phone might have them. */
    protected void installApps() throws Exception {
        install("com.example.sms", "Sms Sender", apk("com.example.sms", SMS_PERMISSIONS, MAIN_ACTIVITY + SMS_RECEIVER,
                "Landroid/telephony/SmsManager;sendTextMessage"));
        install("com.example.notes", "Notes", apk("com.example.notes", INTERNET, MAIN_ACTIVITY, null));
        // Holds plain text, so reading it as an APK fails.
        File broken = File.createTempFile("broken", ".apk");
        Files.write(broken.toPath(), "not an apk".getBytes());
        install("com.example.broken", "Broken", broken);
    }

    /** Taps the scan image and lets the scan run to its finished screen. */
    protected MainActivity scan() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.startScanImageView).performClick();
        // Tapping switches to the analysis fragment, and the scan services are requested only
        // after that. Running them earlier would find nothing queued.
        await(() -> activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof QuickScanAnalysisFragment);
        runStartedServices();
        await(() -> activity.findViewById(R.id.bottomLayout).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The text last set: Robolectric's ViewAnimator shadow keeps its own current child, so setText always fills getNextView. */
    static String shown(MainActivity activity, int switcher) {
        return ((TextView) ((TextSwitcher) activity.findViewById(switcher)).getNextView()).getText().toString();
    }

    /**
     * getDeclaredField searches only the runtime class of owner, not its superclasses, so a field
     * declared on a parent throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
