/*
 * Shows one scanned app's details and offers uninstall and report actions. onResume resolves the
 * app in one of two ways: it takes an App stored under the "app" argument, or it looks up the
 * Realm record whose sha256 field equals the "hash" argument. showApp then fills the activity's
 * views with a sectioned list of summary lines and permission names, a risk icon, a colored risk
 * label and optional tooltips. onResume attaches UninstallClickListener and ReportClickListener
 * only after an app was resolved, since both read the app field. An uninstall started with request
 * code 1 comes back to onActivityResult, which on success clears the record's flag and moves to
 * ResultsFragment.
 */
package com.quavozo.quickscan.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.R;
import com.quavozo.activities.MainActivity;
import com.quavozo.ui.adapters.SectionedAdapter;
import com.quavozo.featuresextraction.App;
import com.quavozo.utils.SettingsManager;
import com.quavozo.utils.apk.TooltipHelper;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.Locale;

public final class AppDetailFragment extends Fragment {
    /**
     * The app shown; set by onResume before showApp, and read by the uninstall and report
     * listeners and by onActivityResult.
     */
    App app;
    /**
     * score stays -1 until showApp copies the app's risk score into it.
     */
    int score = -1, displayMode = 1;
    /**
     * Views are found through the activity rather than through this fragment's view, so this
     * relies on the detail layout being attached in content_main. Calling it again rebuilds the
     * list body.
     */
    private void showApp(App appIn) {
        app = appIn;
        Activity context = getActivity();
        // Only fill in the views while this fragment is the one shown
        if ((context == null) ||
                (app == null) ||
                !(getActivity().getFragmentManager().findFragmentById(R.id.content_main) instanceof AppDetailFragment)) {
            return;
        }
        score = app.getRiskScore();
        TextView riskLevelView = (TextView) context.findViewById(R.id.appScore);
        EditText appNameView = (EditText) context.findViewById(R.id.app_input_file);
        appNameView.setText(app.getAppName());
        RelativeLayout innerLayout = (RelativeLayout) getActivity().findViewById(R.id.appInfo);
        // Inflate a body component, in place of the one an earlier resume added
        LayoutInflater inflator = getActivity().getLayoutInflater();
        View bodyView = inflator.inflate(R.layout.dialog, null);
        innerLayout.removeAllViews();
        innerLayout.addView(bodyView);
        ListView listView = (ListView) innerLayout.findViewById(R.id.dialog_list);
        // Sections are added in this order: general summary lines first, then the app's
        // permissionNames.
        SectionedAdapter adapter = new SectionedAdapter(getActivity());
        ArrayAdapter<String> generalInfoAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_appsinfo_item, app.getSummaryLines(getActivity().getApplicationContext()));
        // Set Permissions
        ArrayAdapter<String> permissionsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_appsinfo_item, app.permissionNames);
// Add Sections
        adapter.addSection(getString(R.string.app_general_info), generalInfoAdapter);
        adapter.addSection(getString(R.string.applications_permissions), permissionsAdapter);
        listView.setAdapter(adapter);
        ImageView iv = (ImageView)getActivity().findViewById(R.id.riskScoreHint);
        RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.bottomLayout);
        layout.setBackgroundColor(Color.BLACK);
        // Set risk scores
        if (app.riskLevel == App.RiskLevel.LOW_RISK) {
            iv.setImageResource(R.drawable.ic_quavozo_svg_safe);
            riskLevelView.setText(app.riskLevel.stringResId);
            riskLevelView.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.safe));
        } else if (app.riskLevel == App.RiskLevel.HIGH_RISK) {
            iv.setImageResource(R.drawable.ic_quavozo_svg_risky);
            riskLevelView.setText(app.riskLevel.stringResId);
            riskLevelView.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.risky));
        } else {
            iv.setImageResource(R.drawable.ic_quavozo_svg_suspicious);
            riskLevelView.setText(app.riskLevel.stringResId);
            riskLevelView.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.suspicious));
        }
        layout.setVisibility(View.VISIBLE);
        // Set delete image button
        ImageView deleteImageView = (ImageView) getActivity().findViewById(R.id.btnDelete);
        // With hints on, the delete tooltip is placed to the right when the default language is
        // "fa" and to the left otherwise. The report tooltip below is always on top.
        if(SettingsManager.getInstance().isHintsEnabled(getActivity().getApplicationContext())){
            if(Locale.getDefault().getLanguage().equals("fa")){
                TooltipHelper.show(getActivity(), deleteImageView, getString(R.string.remove),"RIGHT");
            }else{
                TooltipHelper.show(getActivity(), deleteImageView, getString(R.string.remove),"LEFT");
            }
        }
        // Set report image button
        ImageView reportImageView = (ImageView) getActivity().findViewById(R.id.btnReport);
        if(SettingsManager.getInstance().isHintsEnabled(getActivity().getApplicationContext())){
            TooltipHelper.show(getActivity(), reportImageView, getString(R.string.report),"TOP");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getActivity().getApplicationContext(), this.app.getAppName() + " " + getString(R.string.uninstalled), Toast.LENGTH_SHORT).show();
                // On success, the matching Realm record is found by digest in the field named by
                // the sha256 string. Its flag is cleared inside a write transaction, which Realm
                // requires for changing a managed object, and the Realm is closed afterwards.
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<App> query = realm.where(App.class).equalTo(getString(R.string.sha256), app.getDigest());
                App forEdit = query.findFirst();
                realm.beginTransaction();
                forEdit.setFlagged(false);
                realm.commitTransaction();
                realm.close();
                // The results screen replaces this one, and the back stack entry lets Back return
                // here.
                Fragment fragment = new ResultsFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.content_main, fragment).commit();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.uninstall_cancelled, Toast.LENGTH_SHORT).show();
                Log.d(getString(R.string.tag), getString(R.string.user_canc));
            }
            else if (resultCode == Activity.RESULT_FIRST_USER) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.uninstall_failed, Toast.LENGTH_SHORT).show();
                Log.d(getString(R.string.tag), getString(R.string.failed_un));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.quick_scan_app_fragment,
                container, false);
        // Set action bar label
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.action_av));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final View view = getView();
        // The keyboard is kept hidden even though the app name field is an EditText.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImageView deleteImageView = (ImageView) view.findViewById(R.id.btnDelete);
        Bundle args = getArguments();
        // When both keys exist, an App passed directly in the arguments takes priority over a
        // "hash" lookup.
        if(args != null && args.containsKey("app")) {
            app = (App) args.get("app");
            showApp(app);
        }
        else if (args != null && args.containsKey("hash")){
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<App> query = realm.where(App.class).equalTo(getString(R.string.sha256), args.get("hash").toString());
            app = (App) query.findFirst();
            // Permission names are loaded on the Realm-fetched record before showApp, which builds
            // the permissions section from permissionNames.
            app.loadPermissionNames();
            showApp(app);
        }else {
            // With neither key there is no app, so the delete and report buttons get no listeners.
            return;
        }
        // Listeners are attached only after app is set, since both read owner.app when clicked.
        deleteImageView.setOnClickListener(new UninstallClickListener(this));
        ImageView reportImageView = (ImageView) view.findViewById(R.id.btnReport);
        reportImageView.setOnClickListener(new ReportClickListener(this));
    }
}
