/*
 * Hosts the app's screens in one container. onCreate starts the notification service each time it
 * runs, but only on a fresh start picks the first fragment from the intent's extra and hands it
 * all the intent extras. While resumed, the activity is stored as the current activity in the
 * application singleton so other code can reach it, and onPause clears it. The options menu pushes
 * the settings screen, and two helpers let fragments set the bar title and show the not-ready
 * tooltip.
 */
package com.quavozo.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.quavozo.R;
import com.quavozo.fragments.SettingsFragment;
import com.quavozo.quickscan.ui.AppDetailFragment;
import com.quavozo.quickscan.ui.QuickScanAnalysisFragment;
import com.quavozo.quickscan.ui.ScanMainFragment;
import com.quavozo.services.NotificationsKillerService;
import com.quavozo.utils.MyApplicationUtils;
import com.quavozo.utils.apk.TooltipHelper;

/**
 * Hosts the screens in content_main. The intent's fragment extra picks the first one: quickscan,
 * settings or app (by hash); anything else opens the start screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The not-ready hint is shown once per process.
     */
    public static boolean notReadyHintShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, NotificationsKillerService.class));
        // On re-creation the fragment manager restores the previous fragment by itself, so
        // replacing here would put a new one over the restored screen.
        if (savedInstanceState != null) {
            return;
        }
        String screen = getIntent().getStringExtra(getString(R.string.fragment));
        Fragment fragment;
        if (getString(R.string.quickscan).equals(screen)) {
            fragment = new QuickScanAnalysisFragment();
        } else if (getString(R.string.settings).equals(screen)) {
            fragment = new SettingsFragment();
        } else if ("app".equals(screen)) {
            fragment = new AppDetailFragment();
        } else {
            fragment = new ScanMainFragment();
        }
        // The extras carry the quick-scan flags or the app's hash.
        fragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplicationUtils.getInstance().currentActivity = this;
    }

    @Override
    protected void onPause() {
        // Cleared on pause, so the singleton only points at this activity between onResume and
        // onPause.
        MyApplicationUtils.getInstance().currentActivity = null;
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // On the back stack, so Back returns to the screen that was showing instead of leaving
            // the activity.
            getFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.content_main, new SettingsFragment()).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void showNotReadyHint(int viewId) {
        TooltipHelper.show(this, findViewById(viewId), getString(R.string.not_ready), "CENTER");
    }
}
