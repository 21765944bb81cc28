/*
 * Starts a quick scan when the image on ScanMainFragment is tapped, unless the app_ready
 * preference is not yet true. When the app is not ready, it asks MainActivity to show its
 * not-ready hint, with the static flag preventing repeats while it stays set. When ready, it
 * clears the stored scan status so QuickScanAnalysisFragment neither replays nor finishes a
 * previous scan. It then shows that fragment with newscan true, which makes its onResume restart
 * QuickScanService. The replace adds no back stack entry.
 */
package com.quavozo.quickscan.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quavozo.R;
import com.quavozo.activities.MainActivity;
import com.quavozo.utils.SettingsManager;

final class StartScanClickListener implements View.OnClickListener {
    final ScanMainFragment owner;
    StartScanClickListener(ScanMainFragment fragment) { owner = fragment;}
    @Override
    public void onClick(final View view) {
                if(!SettingsManager.getInstance().getPrefs(owner.getActivity().getApplicationContext()).
                        getBoolean(owner.getActivity().getApplicationContext().getString(R.string.app_ready), false)){
                    if(!MainActivity.notReadyHintShown) {
                        MainActivity.notReadyHintShown = true;
                        ((MainActivity)owner.getActivity()).showNotReadyHint(R.id.scanTop);
                    }
                }
                else{
                    SettingsManager.getInstance().clearStatus(owner.getActivity().getApplicationContext());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("newscan", true);
                    Fragment fragment = new QuickScanAnalysisFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = owner.getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_main, fragment).commit();
                    // The toast is prefixed with the first-scan-needs-more-time line until the
                    // firstScanDone preference becomes true.
                    if(SettingsManager.getInstance().getPrefs(owner.getActivity().getApplicationContext()).getBoolean(owner.getString(R.string.firstScanDone), false)) {
                        Toast.makeText(owner.getActivity().getApplicationContext(), owner.getResources().getString(R.string.quick_scan_done_notify), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(owner.getActivity().getApplicationContext(), owner.getString(R.string.firstScanNeedsMoreTime) + "\n" + owner.getResources().getString(R.string.quick_scan_done_notify), Toast.LENGTH_LONG).show();
                    }
                }
            }
}
