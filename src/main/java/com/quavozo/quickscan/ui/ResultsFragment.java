/*
 * Shows the results of the last scan. It reads the stored App objects flagged for that scan from
 * Realm, sorts them by risk score from highest down and rebuilds each one's permission names and
 * risk level. It then lists them through ResultsAdapter. Tapping a row replaces the content area
 * with an AppDetailFragment that gets the tapped App as a Parcelable argument, and Back returns to
 * the list.
 */
package com.quavozo.quickscan.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavozo.R;
import com.quavozo.activities.MainActivity;
import com.quavozo.ui.adapters.ResultsAdapter;
import com.quavozo.featuresextraction.App;
import com.quavozo.featuresextraction.AppsManager;
import com.quavozo.utils.SettingsManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ResultsFragment extends Fragment {
    ResultsAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.quick_scan_results_fragment, container, false);
        ((MainActivity) this.getActivity()).setActionBarTitle(getString(R.string.action_av));
        // The hint toast shows only while hints are enabled in settings.
        if (SettingsManager.getInstance().isHintsEnabled(this.getActivity().getApplicationContext())) {
            Toast.makeText(this.getActivity().getApplicationContext(), R.string.hint_risks, Toast.LENGTH_LONG)
                .show();
        }
        Realm realm = Realm.getDefaultInstance();
        AppsManager appsManager = AppsManager.forContext(this.getActivity().getApplicationContext());
        // Keeps only App objects whose boolean field, named by the settingslastScan string, is
        // true; the Realm results are copied into a plain list so they can be sorted.
        appsManager.apps = new ArrayList<>(realm.where(App.class).equalTo(getString(R.string.settingslastScan), true).findAll());
        // highest risk score first
        Collections.sort(appsManager.apps, new Comparator() {
            @Override
            public final int compare(Object obj1, Object obj2) {
                App app1 = (App) obj1;
                App app2 = (App) obj2;
                // Example: app1 at 90 and app2 at 20 give 20 - 90 = -70, so the app scored 90
                // sorts first.
                return app2.getRiskScore() - app1.getRiskScore();
            }
        });
        // Fills permissionNames and sets riskLevel from each stored score before the adapter gets
        // the list.
        for (App app : appsManager.apps) {
            app.loadPermissionNames();
        }
        ListView lv = (ListView) rootView.findViewById(R.id.listview);
        this.adapter = new ResultsAdapter(this.getActivity().getApplicationContext(), appsManager.apps);
        lv.setAdapter(this.adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment newFragment = new AppDetailFragment();
                App app = ResultsFragment.this.adapter.getItem(position);
                Bundle extras = new Bundle();
                // The key "app" carries the tapped App as a Parcelable.
                extras.putParcelable("app", app);
                newFragment.setArguments(extras);
                FragmentTransaction transaction = ResultsFragment.this.getFragmentManager().beginTransaction();
                // No enter animation; the exit animator plays on the outgoing list, and the
                // back-stack entry lets Back bring it back.
                transaction.setCustomAnimations(0, R.animator.exit);
                transaction.addToBackStack(null);
                transaction.replace(R.id.content_main, newFragment).commit();
            }
        });
        return rootView;
    }
}
