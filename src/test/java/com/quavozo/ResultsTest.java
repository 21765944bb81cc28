/*
 * Robolectric tests that drive MainActivity through the results list, the app detail screen and
 * its uninstall and report buttons. They also check SectionedAdapter and ResultsAdapter on their
 * own. Most tests install apps and run a scan, then open a screen in one of two ways: by tapping
 * the last-scan box, or by starting MainActivity with the "app" fragment extra and a stored
 * digest. Each screen is checked by turning its rows and detail views into plain strings of name,
 * text and icon resource name, and comparing them with expected lists. Recorded analytics events
 * and tooltip texts are kept in static lists, so every test ends by clearing both.
 */
package com.quavozo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavozo.activities.MainActivity;
import com.quavozo.featuresextraction.App;
import com.quavozo.quickscan.ui.AppDetailFragment;
import com.quavozo.quickscan.ui.QuickScanAnalysisFragment;
import com.quavozo.quickscan.ui.ResultsFragment;
import com.quavozo.quickscan.ui.ScanMainFragment;
import com.quavozo.ui.adapters.ResultsAdapter;
import com.quavozo.ui.adapters.SectionedAdapter;
import com.quavozo.utils.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.realm.Realm;
import it.sephiroth.android.library.tooltip.Tooltip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultsTest extends AppTestBase {
    @After
    public void clearLogs() {
        // Both lists are static and outlive a test, so without clearing them a later test's counts
        // and order would include this test's entries.
        FirebaseAnalytics.logged.clear();
        Tooltip.shownTexts.clear();
    }

    private static App stored(String pkg) {
        // Walks every stored App and returns null when no record has the package. detailByHash
        // dereferences the result, so the package must already have been stored by a scan.
        for (App app : Realm.getDefaultInstance().where(App.class).findAll()) {
            if (app.getPackageName().equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    private static Object shownFragment(Activity activity) {
        await(() -> true);
        // Reads the framework fragment manager by container id, so it returns whichever screen the
        // last transaction put in content_main.
        return activity.getFragmentManager().findFragmentById(R.id.content_main);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The resource the drawable was loaded from, among the risk icons and the default icon. */
    private String icon(View view, int id) {
        // getCurrent resolves state or level drawables to the one actually drawn, so the
        // comparison below sees the picture the view shows.
        Drawable drawable = ((ImageView) view.findViewById(id)).getDrawable().getCurrent();
        for (int res : new int[] {R.drawable.ic_quavozo_svg_safe, R.drawable.ic_quavozo_svg_suspicious, R.drawable.ic_quavozo_svg_risky, R.mipmap.ic_app_default}) {
            // Drawables loaded from the same resource share one constant state, so identity of
            // constant states tells which resource is shown.
            if (drawable.getConstantState() == app.getDrawable(res).getConstantState()) {
                return app.getResources().getResourceEntryName(res);
            }
        }
        // Any other drawable, such as an installed app's icon, is named by its class. That is why
        // expected rows read "BitmapDrawable" for installed apps.
        return drawable.getClass().getSimpleName();
    }

    /** The detail screen's name, risk text, its colour and risk icon. */
    private String detail(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // A result reads like "Notes Safe <colour int> ic_quavozo_svg_safe", found from the decor
        // view wherever the fragment placed those views.
        return text(screen, R.id.app_input_file) + " " + text(screen, R.id.appScore) + " "
                + ((TextView) screen.findViewById(R.id.appScore)).getCurrentTextColor() + " " + icon(screen, R.id.riskScoreHint);
    }

    /** Each row's name, icon and risk icon. */
    private List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a fresh row for each position, so every
            // row is read whether or not the list has laid it out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.txt_res_name) + " " + icon(row, R.id.icon_res) + " " + icon(row, R.id.risk_type));
        }
        return rows;
    }

    /** Opens the detail as the result notification does. */
    private ActivityController<MainActivity> detailByHash(String pkg) {
        // The stored record's digest identifies the app, so this works only after a scan has
        // stored the package.
        Intent intent = new Intent(app, MainActivity.class).putExtra(app.getString(R.string.fragment), "app")
                .putExtra("hash", stored(pkg).getDigest());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // setup runs create, start and resume, and this check confirms the extras opened the
        // detail screen rather than the start screen.
        assertTrue(shownFragment(controller.get()) instanceof AppDetailFragment);
        return controller;
    }

    private MainActivity lastScan() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.txtLastQuickScanBox).performClick();
        await(() -> true);
        return activity;
    }

    @Test
    public void resultsListTheLastScanRiskiestFirstAndOpenTheTappedApp() throws Exception {
        // Before any scan, the last-scan box leaves the start screen in place.
        assertTrue(shownFragment(lastScan()) instanceof ScanMainFragment);
        installApps();
        MainActivity scanned = scan();
        scanned.findViewById(R.id.txtDetail).performClick();
        assertTrue(shownFragment(scanned) instanceof ResultsFragment);
        // Riskiest first: the risky SMS app comes before the safe notes app.
        List<String> expected = Arrays.asList("Sms Sender BitmapDrawable ic_quavozo_svg_risky", "Notes BitmapDrawable ic_quavozo_svg_safe");
        assertEquals(expected, rows(scanned));
        // Back (popping the entry as Activity.onBackPressed does on a phone; Robolectric's shadow only
        // finishes) returns to the finished scan, which still shows its result and the way to the list.
        assertTrue(scanned.getFragmentManager().popBackStackImmediate());
        assertTrue(shownFragment(scanned) instanceof QuickScanAnalysisFragment);
        assertEquals(View.VISIBLE, scanned.findViewById(R.id.bottomLayout).getVisibility());
        // The finished scan still reports one risky app found.
        assertEquals(app.getString(R.string.analysis_finished_found) + ": 1", shown(scanned, R.id.txsFoundStatus));

        MainActivity activity = lastScan();
        assertTrue(shownFragment(activity) instanceof ResultsFragment);
        assertEquals(expected, rows(activity));
        ((ListView) activity.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        assertSame(stored("com.example.notes"), ((AppDetailFragment) shownFragment(activity)).getArguments().get("app"));
    }

    @Test
    public void detailShowsTheAppFromTheListOrByHash() throws Exception {
        installApps();
        scan();
        // Hints are turned on and the recorded texts cleared, so only tooltips shown by the detail
        // screen are counted: remove before report.
        SettingsManager.getInstance().putBoolean(app, app.getString(R.string.settingsShowHints), true);
        Tooltip.shownTexts.clear();
        ActivityController<MainActivity> controller = detailByHash("com.example.sms");
        MainActivity activity = controller.get();
        assertEquals("Sms Sender Risky " + app.getColor(R.color.risky) + " ic_quavozo_svg_risky", detail(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(Arrays.asList(app.getString(R.string.remove), app.getString(R.string.report)), Tooltip.shownTexts);
        // Expected rows: a general-info header, the app's summary lines, a permissions header and
        // its two SMS permissions, each rendered as one TextView.
        List<Object> lines = new ArrayList<>();
        lines.add(app.getString(R.string.app_general_info));
        lines.addAll(stored("com.example.sms").getSummaryLines(app));
        lines.addAll(Arrays.asList(app.getString(R.string.applications_permissions), "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS"));
        ListView list = activity.findViewById(R.id.dialog_list);
        assertEquals(lines.size(), list.getAdapter().getCount());
        for (int i = 0; i < lines.size(); i++) {
            assertEquals(lines.get(i), ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        // Leaving the screen and coming back keeps one list.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.appInfo)).getChildCount());

        // The same screen, reached by tapping the second row of the last scan, shows the notes app
        // as safe.
        activity = lastScan();
        ((ListView) activity.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        assertTrue(shownFragment(activity) instanceof AppDetailFragment);
        assertEquals("Notes Safe " + app.getColor(R.color.safe) + " ic_quavozo_svg_safe", detail(activity));
    }

    @Test
    public void uninstallAsksTheSystemAndActsOnItsAnswer() throws Exception {
        installApps();
        scan();
        MainActivity activity = detailByHash("com.example.sms").get();
        // The answers run in this order because only RESULT_OK removes the app. The flag check at
        // the top of each round proves that the cancelled and failed answers leave it flagged.
        int[] results = {Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER, Activity.RESULT_OK};
        String[] toasts = {app.getString(R.string.uninstall_cancelled), app.getString(R.string.uninstall_failed), "Sms Sender " + app.getString(R.string.uninstalled)};
        for (int i = 0; i < results.length; i++) {
            assertTrue(stored("com.example.sms").isFlagged());
            activity.findViewById(R.id.btnDelete).performClick();
            // Tapping delete must start the system uninstall for the app's package and ask for the
            // result back.
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, request.getAction());
            assertEquals("package:com.example.sms", request.getDataString());
            assertTrue(request.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
            shadowOf(activity).receiveResult(request, results[i], null);
            await(() -> true);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // After the OK answer the record is unflagged, and the screen returns to a results list
        // holding only the notes app.
        assertFalse(stored("com.example.sms").isFlagged());
        assertTrue(shownFragment(activity) instanceof ResultsFragment);
        assertEquals(Arrays.asList("Notes BitmapDrawable ic_quavozo_svg_safe"), rows(activity));
    }

    @Test
    public void reportLogsEachAppOnceByHandOrByItself() throws Exception {
        // With sending of risky apps turned on, the scan itself reports the risky app, which is
        // the single event expected right after it.
        SettingsManager.getInstance().putBoolean(app, app.getString(R.string.settingsSendRiskyApp), true);
        FirebaseAnalytics.logged.clear();
        installApps();
        scan();
        App[] apps = {stored("com.example.sms"), stored("com.example.notes")};
        assertEquals(1, FirebaseAnalytics.logged.size());
        // Reports by hand once for the SMS app, which the scan already reported, and twice for the
        // notes app. Each tap thanks the user, but only the first notes report adds an event,
        // making two in total.
        for (String pkg : new String[] {"com.example.sms", "com.example.notes", "com.example.notes"}) {
            detailByHash(pkg).get().findViewById(R.id.btnReport).performClick();
            assertEquals(app.getString(R.string.thanks_report), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, FirebaseAnalytics.logged.size());
        for (int i = 0; i < apps.length; i++) {
            // Events follow report order, the SMS app first and then the notes app. Each carries
            // score, package, name and hash in these four parameters.
            FirebaseAnalytics.Event event = FirebaseAnalytics.logged.get(i);
            assertEquals("select_content", event.name);
            assertEquals(Integer.toString(apps[i].getRiskScore()), event.params.getString("item_id"));
            assertEquals(apps[i].getPackageName(), event.params.getString("item_category"));
            assertEquals(apps[i].getAppName(), event.params.getString("item_name"));
            assertEquals(apps[i].getHash(), event.params.getString("content_type"));
        }
        // Both hashes end up in the reported set, while the risky set holds only the SMS app's
        // hash.
        assertEquals(new HashSet<>(Arrays.asList(apps[0].getHash(), apps[1].getHash())),
                SettingsManager.getInstance().getPrefs(app).getStringSet(app.getString(R.string.settingsreportedApps), null));
        assertEquals(new HashSet<>(Arrays.asList(apps[0].getHash())),
                SettingsManager.getInstance().getPrefs(app).getStringSet(app.getString(R.string.settingsriskyApps), null));
    }

    @Test
    public void sectionedAdapterPlacesHeadersAndShiftsViewTypes() {
        SectionedAdapter adapter = new SectionedAdapter(app);
        adapter.addSection("A", new ArrayAdapter<>(app, R.layout.list_appsinfo_item, Arrays.asList("a1", "a2")));
        adapter.addSection("B", new ArrayAdapter<>(app, R.layout.list_appsinfo_item, new ArrayList<String>()));
        adapter.addSection("C", new ArrayAdapter<>(app, R.layout.list_appsinfo_item, Arrays.asList("c1")));
        ListView parent = new ListView(app);
        // Six positions are three headers plus three items. The four view types are type 0 for
        // headers plus one type per section.
        assertEquals(6, adapter.getCount());
        assertEquals(4, adapter.getViewTypeCount());
        Object[] items = {"A", "a1", "a2", "B", "C", "c1"};
        // Items take their section's index plus one, so c1 has type 3 even though empty section B
        // still reserves type 2. Headers are type 0 and are not enabled.
        int[] types = {0, 1, 1, 0, 0, 3};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], adapter.getItem(i));
            assertEquals(types[i], adapter.getItemViewType(i));
            assertEquals(types[i] != 0, adapter.isEnabled(i));
            assertEquals(items[i], ((TextView) adapter.getView(i, null, parent)).getText().toString());
        }
        // Past the end the adapter returns no item, type -1 and no view.
        assertNull(adapter.getItem(6));
        assertEquals(-1, adapter.getItemViewType(6));
        assertNull(adapter.getView(6, null, parent));
    }

    @Test
    public void riskIconsFollowTheScoreBoundaries() {
        List<App> apps = new ArrayList<>();
        // Scores on each side of the boundaries: 44 is safe, 45 and 59 are suspicious, and 60 is
        // risky.
        for (int score : new int[] {44, 45, 59, 60}) {
            App scored = new App();
            scored.setAppName("App " + score);
            scored.setRiskScore(score);
            apps.add(scored);
        }
        ResultsAdapter adapter = new ResultsAdapter(app, apps);
        String[] icons = {"safe", "suspicious", "suspicious", "risky"};
        View row = null;
        for (int i = 0; i < icons.length; i++) {
            // A recycled row is filled again; an app without an icon gets the default one.
            row = adapter.getView(i, row, new ListView(app));
            assertEquals(apps.get(i).getAppName() + " ic_app_default ic_quavozo_svg_" + icons[i],
                    text(row, R.id.txt_res_name) + " " + icon(row, R.id.icon_res) + " " + icon(row, R.id.risk_type));
        }
    }
}
