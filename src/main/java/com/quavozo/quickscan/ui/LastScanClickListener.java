/*
 * Opens ResultsFragment in content_main with slide-up animations when the last-scan box on
 * ScanMainFragment is tapped. The transaction is added to the back stack, so Back returns to the
 * scan screen. No arguments are passed to the results fragment.
 */
package com.quavozo.quickscan.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

import com.quavozo.R;

final class LastScanClickListener implements View.OnClickListener {
    final ScanMainFragment owner;
    LastScanClickListener(ScanMainFragment fragment) { owner = fragment; }

    @Override
    public void onClick(final View view) {
                FragmentManager fragmentManager = owner.getFragmentManager();
                Fragment fragment = new ResultsFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_up, R.animator.slide_out_up);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.content_main, fragment).commit();
            }
}
