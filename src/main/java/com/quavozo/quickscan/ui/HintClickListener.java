/*
 * Shows the scan-touch hint as a long toast when the hint text on ScanMainFragment is tapped; it
 * holds that fragment only to reach its activity and resources.
 */
package com.quavozo.quickscan.ui;

import android.view.View;
import android.widget.Toast;

import com.quavozo.R;

final class HintClickListener implements View.OnClickListener {
    final ScanMainFragment owner;
    HintClickListener(ScanMainFragment fragment) { owner = fragment;}
    @Override
    public void onClick(final View view) {
                Toast.makeText(owner.getActivity().getApplicationContext(),
                        owner.getResources().getString(R.string.scan_touch_hint), Toast.LENGTH_LONG).show();
            }
}
