/*
 * Asks the system to uninstall the app shown in AppDetailFragment. The package URI is the pack
 * string followed by the package name. EXTRA_RETURN_RESULT together with request code 1 sends the
 * outcome to AppDetailFragment.onActivityResult. If starting the activity throws, a cannot-delete
 * toast appears, but only when an app is set.
 */
package com.quavozo.quickscan.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.quavozo.R;

final class UninstallClickListener implements View.OnClickListener {
    final AppDetailFragment owner;
    UninstallClickListener(AppDetailFragment fragment) { owner = fragment; }
    @Override
    public void onClick(final View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    // With no app, the intent is started without data.
                    if (owner.app != null) {
                        intent.setData(Uri.parse(owner.getString(R.string.pack)
                                + owner.app.getPackageName()));
                    }
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    owner.startActivityForResult(intent, 1);

                } catch (Exception e) {
                    if (owner.app != null) {
                        Toast.makeText(owner.getActivity().getApplicationContext(),
                                        owner.app.getPackageName() + " " + owner.getString(R.string.cannot_delete),
                                        Toast.LENGTH_SHORT).show();
                    }
                }
            }
}
