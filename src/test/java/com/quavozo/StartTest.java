/*
 * Checks that starting MainActivity shows ScanMainFragment in the content area, with the title
 * "Quick scan", "never" as the last scan, zero risky apps, the touch hint and a start image. It
 * also checks that startup starts NotificationsKillerService.
 */
package com.quavozo;

import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.activities.MainActivity;
import com.quavozo.quickscan.ui.ScanMainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    @Test
    public void startShowsScanScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The framework fragment manager is queried, so this holds only while ScanMainFragment is
        // an android.app.Fragment; a support-library fragment would not be found here and the
        // check would fail.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof ScanMainFragment);
        assertEquals("Quick scan", activity.getSupportActionBar().getTitle());
        assertEquals(app.getString(R.string.never), ((TextView) activity.findViewById(R.id.txtLastQuickScanVal)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.txtNumberOfRiskyAppsVal)).getText().toString());
        assertEquals(app.getString(R.string.scan_touch_hint), ((TextView) activity.findViewById(R.id.hintTouch)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.startScanImageView)).getDrawable());
        // getNextStartedService removes and returns the oldest start request not yet taken. This
        // therefore asserts that NotificationsKillerService is the first service the activity
        // started during setup.
        assertEquals(com.quavozo.services.NotificationsKillerService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
