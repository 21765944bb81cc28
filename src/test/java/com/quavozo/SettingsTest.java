/*
 * Robolectric tests of the settings screen opened from MainActivity's options menu: saving
 * switches, choosing a language through a dialog, and confirming before risky-app sending is
 * turned off. Saving can start MainActivity again, so the tests idle the main looper after clicks
 * and build a new activity from the started intent to check what was kept. The chosen language
 * index is static and is reset after each test.
 */
package com.quavozo;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.quavozo.activities.MainActivity;
import com.quavozo.fragments.SettingsFragment;
import com.quavozo.utils.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    @After
    public void resetLanguage() throws Exception {
        // Without this reset, a language picked in one test would still be checked in the next.
        setStatic(SettingsFragment.class, "languageIndex", 0);
    }

    /** Starts MainActivity and opens the settings screen from its options menu. */
    private ActivityController<MainActivity> openSettings() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.action_settings));
        // Idling lets the fragment transaction from the menu click run before the settings
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.content_main) instanceof SettingsFragment);
        return controller;
    }

    private static Switch check(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void tap(android.support.v7.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs whatever the click posted before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.support.v7.app.AlertDialog languageDialog(MainActivity activity) {
        activity.findViewById(R.id.language).performClick();
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void saveStoresSwitchesAndRelaunchesOnSettings() {
        SharedPreferences prefs = SettingsManager.getInstance().getPrefs(app);
        prefs.edit().putBoolean(app.getString(R.string.settingsShowHints), true).commit();
        ActivityController<MainActivity> controller = openSettings();
        MainActivity activity = controller.get();
        assertTrue(check(activity, R.id.chkSettingsShowHints).isChecked());
        assertFalse(check(activity, R.id.chkSettingsSendRiskyApp).isChecked());
        // Each click toggles a switch: hints go off and auto scan on, while sending risky apps
        // stays off.
        check(activity, R.id.chkSettingsShowHints).performClick();
        check(activity, R.id.chkSettingsAutoScan).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.getBoolean(app.getString(R.string.settingsShowHints), true));
        assertFalse(prefs.getBoolean(app.getString(R.string.settingsSendRiskyApp), true));
        assertTrue(prefs.getBoolean(app.getString(R.string.auto_scan), false));
        assertEquals(app.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        // Saving these switches keeps the same activity but starts a new MainActivity whose
        // fragment extra names the settings screen. Building from that intent shows the saved
        // switches.
        assertSame(activity, controller.get());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(R.string.settings), next.getStringExtra(app.getString(R.string.fragment)));

        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(check(relaunched, R.id.chkSettingsShowHints).isChecked());
        assertTrue(check(relaunched, R.id.chkSettingsAutoScan).isChecked());
    }

    @Test
    public void languageDialogOkKeepsChoiceCancelDropsIt() {
        SharedPreferences prefs = SettingsManager.getInstance().getPrefs(app);
        prefs.edit().putString(app.getString(R.string.settingslastScan), "5-3-2024").commit();
        ActivityController<MainActivity> controller = openSettings();
        MainActivity activity = controller.get();
        android.support.v7.app.AlertDialog dialog = languageDialog(activity);
        // Nothing is checked before a language is saved. After item 2 is picked and the dialog
        // cancelled, it still opens with nothing checked.
        assertEquals(-1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog.getListView()).performItemClick(2);
        tap(dialog, AlertDialog.BUTTON_NEGATIVE);
        dialog = languageDialog(activity);
        assertEquals(-1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog.getListView()).performItemClick(3);
        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        activity.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Item 3, kept by OK and saved, sets the "sc" locale both as the default and in the
        // resources, and the activity is recreated.
        assertEquals(3, prefs.getInt(app.getString(R.string.lang), -1));
        assertEquals(new Locale("sc"), Locale.getDefault());
        assertEquals(new Locale("sc"), app.getResources().getConfiguration().getLocales().get(0));
        assertNotSame(activity, controller.get());
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        dialog = languageDialog(relaunched);
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        // The start screen shows the last scan date year first in this language.
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stored as "5-3-2024", the date shows with its parts reversed, "2024-3-5", under this
        // locale.
        assertEquals("2024-3-5", ((TextView) start.findViewById(R.id.txtLastQuickScanVal)).getText().toString());
        // English, the first item, switches back from another language.
        shadowOf(dialog.getListView()).performItemClick(0);
        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        relaunched.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new Locale("en"), Locale.getDefault());
    }

    @Test
    public void turningRiskyOffAsksYesKeepsOffNoTurnsOn() {
        SettingsManager.getInstance().getPrefs(app).edit().putBoolean(app.getString(R.string.settingsSendRiskyApp), true).commit();
        Switch risky = check(openSettings().get(), R.id.chkSettingsSendRiskyApp);
        assertTrue(risky.isChecked());
        // Turning the switch off asks first. The negative button keeps it on with a thanks toast,
        // while the positive one turns it off, closes the dialog and shows the other toast.
        risky.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(risky.isChecked());
        assertEquals(app.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());

        risky.performClick();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(risky.isChecked());
        assertFalse(confirm.isShowing());
        assertEquals(app.getString(R.string.pity_deactivate), ShadowToast.getTextOfLatestToast());
    }
}
