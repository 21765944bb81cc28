/*
 * Shows the live progress of a quick scan run by QuickScanService. The service's local broadcasts
 * on the intentProgress action reach AnalysisReceiver, which hands them to handleIntent; that
 * method maps the status extra to text in the switchers and to the arc progress. All extra keys,
 * preference keys and status values come from ScanStrings, so the service, the stored preferences
 * and this fragment must agree on them. On resume, the status saved in preferences is replayed as
 * a synthetic intent so a re-shown view catches up. A finished scan goes through
 * showFinishedState, which stops the service, unregisters the receiver and wires the result and
 * back buttons.
 */
package com.quavozo.quickscan.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.quavozo.R;
import com.quavozo.activities.MainActivity;
import com.quavozo.featuresextraction.AppsManager;
import com.quavozo.services.QuickScanService;
import com.quavozo.utils.SettingsManager;
import com.quavozo.utils.apk.NotificationHelper;
import com.quavozo.utils.apk.ScanStrings;
import com.quavozo.utils.apk.ScreenMetrics;

import devlight.io.library.ArcProgressStackView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class QuickScanAnalysisFragment extends android.app.Fragment
{
    /**
     * Registered in onCreateView and unregistered on the finished path; each new view gets a fresh
     * receiver in place of the old one.
     */
    AnalysisReceiver receiver;
    NotificationHelper progressHelper;
    /**
     * True until the first onStop. onResume uses it to restart the service only on the first
     * showing, and to detect a scan that finished while the fragment was stopped.
     */
    private boolean isActive = true;
    /**
     * Holds the single model set in onCreateView, whose progress handleIntent and
     * showFinishedState update.
     */
    private ArcProgressStackView progressStack;
    private ArcProgressStackView.Model progressModel;
    TextSwitcher statusSwitcher, foundSwitcher, analysisSwitcher;
    /**
     * The arguments as read in onResume. The finished flag that showFinishedState puts into this
     * same bundle makes later resumes show the final state.
     */
    Bundle args;

    /**
     * Runs for live broadcasts and for the intent replayed by onResume. It compares the status
     * extra with four status strings, and an unknown status changes nothing. It returns early
     * unless this fragment occupies content_main, because it looks up views through the activity.
     */
    private void handleIntent(Intent intent){
        Activity context = getActivity();
        if ((context == null) ||
                !(getActivity().getFragmentManager().findFragmentById(R.id.content_main) instanceof QuickScanAnalysisFragment) ){
            return;
        }
        TextSwitcher mSwitcher = (TextSwitcher) context.findViewById(R.id.txsStatus);
        String statusStr = intent.getStringExtra(ScanStrings.getInstance().load(getActivity()).status);
        if(statusStr.equals(ScanStrings.getInstance().load(getActivity()).init))
            mSwitcher.setText(getResources().getString(R.string.analysis_initializing));
        else  if(statusStr.equals(ScanStrings.getInstance().load(getActivity()).gather))
            mSwitcher.setText(getResources().getString(R.string.qs_gather));
        else if(statusStr.equals(ScanStrings.getInstance().load(getActivity()).analyze)){
            // In the analyze state, the progress extra drives both the arc and the status text.
            // The text rounds it, so 42.6 shows as 43 followed by the percent string in
            // default-locale digits; a missing extra counts as 0.
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
            if (progressStack != null) {
                progressModel = progressStack.getModels().get(0);
                progressModel.setProgress(intent.getFloatExtra(ScanStrings.getInstance().load(getActivity()).progress, 0));
                progressStack.animateProgress();
            }
            if (mSwitcher != null) {
                mSwitcher.setText(getResources().getString(R.string.qs_analysis) + "  " + format.format(Math.round(intent.getFloatExtra(ScanStrings.getInstance().load(getActivity()).progress, 0))) + getString(R.string.percent));
            }
            if (analysisSwitcher != null) {
                analysisSwitcher.setText(intent.getStringExtra(ScanStrings.getInstance().load(getActivity()).name));
            }

            // The found count defaults to 0 when the extra is absent.
            foundSwitcher.setText(getString(R.string.analysis_finished_found) + ": " + format.format(intent.getIntExtra(ScanStrings.getInstance().load(getActivity()).found, 0)));
        }
        else if(statusStr.equals(ScanStrings.getInstance().load(getActivity()).finished)){
            //Stop Scanner
            Intent scanIntent = new Intent(getActivity(), QuickScanService.class);
            getActivity().stopService(scanIntent);
            //Deregister
            LocalBroadcastManager.getInstance(getActivity().getBaseContext()).unregisterReceiver(receiver);
            // The finished state reads results from the shared appsManager held by
            // SettingsManager, not from the intent.
            Bundle extras = new Bundle();
            extras.putParcelable(ScanStrings.getInstance().load(getActivity()).appsInfo, SettingsManager.getInstance().appsManager);
            showFinishedState(extras);
        }

    }
    //If scan finished
    private void showFinishedState(Bundle extras){
        // Reached from a live finished broadcast, or from onResume when the scan finished while
        // this fragment was stopped. It stops the service, unregisters the receiver and clears the
        // stored status; the arguments keep the finished flag for a view rebuilt later.
        Intent scanIntent = new Intent(getActivity(), QuickScanService.class);
        getActivity().stopService(scanIntent);
        //Deregister
        LocalBroadcastManager.getInstance(getActivity().getBaseContext()).unregisterReceiver(receiver);
        //Clear status
        SettingsManager.getInstance().clearStatus(getActivity().getBaseContext());
        getArguments().putBoolean(ScanStrings.getInstance().load(getActivity()).finished, true);

        // The manager may be null; in that case the found count keeps its previous text.
        final AppsManager manager = (AppsManager) extras.get(ScanStrings.getInstance().load(getActivity()).appsInfo);
        progressModel = progressStack.getModels().get(0);
        progressModel.setProgress(100);
        progressStack.animateProgress();
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        // Shows the analysis label, then 100 in default-locale digits, then the percent string,
        // separated by spaces.
        statusSwitcher.setText(String.format("%s %s %s", getResources().getString(R.string.qs_analysis), format.format(100), getString(R.string.percent)));
        if(manager != null) {
            foundSwitcher.setText(getString(R.string.analysis_finished_found) + ": " + format.format(manager.countRisky()));
        }
        analysisSwitcher.setText(getResources().getString(R.string.progress_finished));
        // txtDetail opens ResultsFragment with the manager in its arguments under the appsInfo
        // key, and txtBack returns to ScanMainFragment. Both push onto the back stack.
        TextView view = (TextView) getActivity().findViewById(R.id.txtDetail);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view){
                Bundle bundle = new Bundle();
                bundle.putParcelable(ScanStrings.getInstance().load(getActivity()).appsInfo, manager);
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new ResultsFragment();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.content_main, fragment).commit();
            }
        });
        view = (TextView) getActivity().findViewById(R.id.txtBack);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view){
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new ScanMainFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.content_main, fragment).commit();
            }
        });
        // The bottom bar holding these two buttons is made visible only in the finished state.
        RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.bottomLayout);
        layout.setVisibility(View.VISIBLE);

        // cancel notifications
        NotificationManager mNotifyMgr = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the scan's progress
        // one.
        mNotifyMgr.cancelAll();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.quick_scan_analysis_fragment, container, false);
        // Set action bar label
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.action_av));

        //Intent filter for receiver
        IntentFilter intentFilter = new IntentFilter(ScanStrings.getInstance().load(getActivity()).intentProgress);
        // A new receiver is registered on every view creation, in place of the previous one. It is
        // unregistered on the finished path.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getBaseContext()).unregisterReceiver(receiver);
        }
        receiver = new QuickScanAnalysisFragment.AnalysisReceiver();
        LocalBroadcastManager.getInstance(getActivity().getBaseContext()).registerReceiver(receiver, intentFilter);
        progressHelper = new NotificationHelper(getActivity());
        // Retaining the instance keeps fields such as isActive and receiver across activity
        // recreation, while onCreateView still runs again to build the new view.
        setRetainInstance(true);
        RelativeLayout loaderLayout = (RelativeLayout) view.findViewById(R.id.loaderLayout);
        // The loader takes the screen height divided by 2.5, e.g. 400 px on a 1000 px screen; the
        // cast truncates any fraction.
        loaderLayout.getLayoutParams().height = (int) (ScreenMetrics.screenHeight / 2.5);
        loaderLayout.requestLayout();
        Animation leftIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        Animation rightOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        analysisSwitcher = (TextSwitcher) view.findViewById(R.id.txsAnalysisStatus);
        analysisSwitcher.setInAnimation(leftIn);
        analysisSwitcher.setOutAnimation(rightOut);
        statusSwitcher = (TextSwitcher) view.findViewById(R.id.txsStatus);
        foundSwitcher = (TextSwitcher) view.findViewById(R.id.txsFoundStatus);
        Animation in = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_out);
        foundSwitcher.setInAnimation(in);
        foundSwitcher.setOutAnimation(out);


        // One model with an empty title; its text color is made transparent below so only the arc
        // shows.
        List<ArcProgressStackView.Model> models = new ArrayList<>();
        models.add(new ArcProgressStackView.Model(""));
        progressStack = (ArcProgressStackView) view.findViewById(R.id.apsv);
        progressStack.setModels(models);
        progressStack.animateProgress();
        progressStack.setTextColor(Color.TRANSPARENT);

        return view;
    }

    @Override
    public void onResume(){
        // The arguments are read without a null check here; StartScanClickListener sets newscan in
        // them before showing this fragment.
        args = getArguments();
        // finished is true only when the stored status equals the finished string; an absent
        // status reads as an empty string.
        Boolean finished = SettingsManager.getInstance().getPrefs(getActivity().getBaseContext()).getString(ScanStrings.getInstance().load(getActivity()).status, "").equals(ScanStrings.getInstance().load(getActivity()).finished);
        // A new scan restarts the service only while isActive is true. Returning to this fragment
        // after onStop therefore does not start another scan, even though newscan stays in the
        // arguments.
        if((Boolean)args.getBoolean("newscan", false) && isActive){
            Intent scanIntent = new Intent(getActivity(), QuickScanService.class);
            getActivity().stopService(scanIntent);
            getActivity().startService(scanIntent);
        }
        // The final state is shown in two cases: the fragment was stopped and the stored status
        // says finished, or showFinishedState has already marked the arguments.
        if((!isActive && finished) || (args != null && args.getBoolean(ScanStrings.getInstance().load(getActivity()).finished))){
            Bundle extras = new Bundle();
            extras.putParcelable(ScanStrings.getInstance().load(getActivity()).appsInfo, SettingsManager.getInstance().appsManager);
            showFinishedState(extras);
        }
        //If Service is already running (or just finished scanning)
        if(args != null && (SettingsManager.getInstance().getPrefs(getActivity().getBaseContext()).getString(ScanStrings.getInstance().load(getActivity()).status, "").equals(ScanStrings.getInstance().load(getActivity()).analyze) ||
                SettingsManager.getInstance().getPrefs(getActivity().getBaseContext()).getString(ScanStrings.getInstance().load(getActivity()).status, "").equals(ScanStrings.getInstance().load(getActivity()).init) ||
                SettingsManager.getInstance().getPrefs(getActivity().getBaseContext()).getString(ScanStrings.getInstance().load(getActivity()).status, "").equals(ScanStrings.getInstance().load(getActivity()).gather)
            )){
            //Send Dummy Intent
            Intent intent = new Intent();
            // When the stored status is init, gather or analyze, a synthetic intent is built and
            // passed to handleIntent as if the service had just broadcast it. It carries the
            // stored status, progress, name and found values, defaulting to empty, 0, empty and 0.
            intent.putExtra(ScanStrings.getInstance().load(getActivity()).status, SettingsManager.getInstance().getPrefs(getActivity().getBaseContext()).getString(ScanStrings.getInstance().load(getActivity()).status, ""));
            intent.putExtra(ScanStrings.getInstance().load(getActivity()).progress, SettingsManager.getInstance().getPrefs(getActivity().getBaseContext()).getFloat(ScanStrings.getInstance().load(getActivity()).progress, 0));
            intent.putExtra(ScanStrings.getInstance().load(getActivity()).name, SettingsManager.getInstance().getPrefs(getActivity().getBaseContext()).getString(ScanStrings.getInstance().load(getActivity()).name, ""));
            intent.putExtra(ScanStrings.getInstance().load(getActivity()).found, SettingsManager.getInstance().getPrefs(getActivity().getBaseContext()).getInt(ScanStrings.getInstance().load(getActivity()).found, 0));
            handleIntent(intent);
        }

        // super.onResume runs last, after the shown state has been restored.
        super.onResume();
    }

    @Override
    public void onStop(){
        // Once false, isActive stays false for this retained instance, so later resumes rely on
        // the stored finished status.
        isActive = false;
        super.onStop();
    }

    //For dealing with the broadcast from QuickScanService
    public final class AnalysisReceiver extends BroadcastReceiver
    {
        /**
         * As an inner class, the receiver calls its enclosing fragment's handleIntent.
         * LocalBroadcastManager delivers on the main thread, so the view updates there are
         * allowed.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handleIntent(intent);
        }
    }
}
