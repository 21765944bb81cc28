/*
 * Reports the app shown in AppDetailFragment through AppReporter under the
 * "report_risky_apps_manual" label, then thanks the user with a short toast. It reads owner.app at
 * click time; onResume sets that field before attaching this listener.
 */
package com.quavozo.quickscan.ui;

import android.view.View;
import android.widget.Toast;

import com.quavozo.R;
import com.quavozo.utils.apk.AppReporter;

final class ReportClickListener implements View.OnClickListener {
    final AppDetailFragment owner;
    ReportClickListener(AppDetailFragment fragment) { owner = fragment;}
    @Override
    public void onClick(final View view) {
                AppReporter.reportApp(owner.app, "report_risky_apps_manual",
                        owner.getActivity().getApplicationContext());
                Toast.makeText(owner.getActivity().getApplicationContext(),
                        owner.getString(R.string.thanks_report), Toast.LENGTH_SHORT).show();
            }
}
