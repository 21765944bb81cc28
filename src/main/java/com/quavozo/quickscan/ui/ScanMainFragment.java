/*
 * Builds the quick scan home screen: a cycling scan image that starts a scan through
 * StartScanClickListener, a hint text, the last scan date and the number of risky apps. The date
 * comes from preferences. When a date is present, its box also opens the results through
 * LastScanClickListener. The risky count comes from the Realm records whose last-scan field is
 * true; they are loaded into the AppsManager and counted there.
 */
package com.quavozo.quickscan.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.R;
import com.quavozo.activities.MainActivity;
import com.quavozo.featuresextraction.App;
import com.quavozo.featuresextraction.AppsManager;
import com.quavozo.utils.SettingsManager;
import com.quavozo.utils.apk.ImageCycler;
import com.quavozo.utils.apk.ScreenMetrics;
import com.quavozo.utils.apk.TooltipHelper;

import io.realm.Realm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class ScanMainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Set action bar label
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.action_av));
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.quick_scan_main_fragment,
                container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.startScanImageView);
        // The image takes a third of the screen height, e.g. 400 px on a 1200 px screen.
        imageView.getLayoutParams().height = (int) (ScreenMetrics.screenHeight / 3f);
        imageView.requestLayout();
        ImageCycler.cycleImages(imageView, new int[]{R.drawable.ic_quavozo_svg_fadeout,
                        R.drawable.ic_quavozo_svg
                }, 0, false);
        imageView.setOnClickListener(new StartScanClickListener(this));
        Typeface mFont = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getString(R.string.font));
        TextView textView = (TextView)view.findViewById(R.id.hintTouch);
        textView.setTypeface(mFont);
        textView.setOnClickListener(new HintClickListener(this));
        // Set last scan
        TextView txtLastScan = (TextView) view.findViewById(R.id.txtLastQuickScanVal);
        SettingsManager sm = SettingsManager.getInstance();
        Context context = getActivity().getApplicationContext();
        SharedPreferences sharedPreferences = sm.getPrefs(context);
        String lastScanDate = sharedPreferences.getString(context.getString(R.string.settingslastScan), "");
        String displayedDate;
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        // Grouping is off so that a four-digit year prints without a thousands separator; digits
        // still follow the default locale.
        format.setGroupingUsed(false);
        // An empty stored date means no scan has been recorded, so the never string is shown and
        // the box gets no click listener.
        if(lastScanDate.equals("")){
            txtLastScan.setText(String.format(Locale.getDefault(), "%s", getResources().getString(R.string.never)));
        }
        else{
            if(SettingsManager.getInstance().isHintsEnabled(getActivity().getApplicationContext())){
                TooltipHelper.show(getActivity(), txtLastScan, getString(R.string.last_quick_hint),"TOP");
            }
            // The stored date is split on hyphens into day, month and year; a value without three
            // numeric parts makes parseInt or the array access throw.
            String[] parts = lastScanDate.split("-");
            int day = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int year = Integer.parseInt(parts[2]);
            // When the stored lang preference is 2 or 3 the parts are shown year first, otherwise
            // day first; an absent lang reads as -1 and gives day first.
            if((SettingsManager.getInstance().getPrefs(getActivity().getApplicationContext()).getInt(getString(R.string.lang),-1)) == 2 ||
                (SettingsManager.getInstance().getPrefs(getActivity().getApplicationContext()).getInt(getString(R.string.lang),-1)) == 3)
                displayedDate = String.format("%s-%s-%s", format.format(year), format.format(month), format.format(day));
            else
                displayedDate = String.format("%s-%s-%s", format.format(day), format.format(month), format.format(year));
            txtLastScan.setText(String.format(Locale.getDefault(), "%s", displayedDate));

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.txtLastQuickScanBox);
            layout.setClickable(true);
            layout.setOnClickListener(new LastScanClickListener(this));
        }
        // Set number of risky apps
        TextView numberOfRiskyAppsView = (TextView) view.findViewById(R.id.txtNumberOfRiskyAppsVal);
        Realm realm = Realm.getDefaultInstance();
        AppsManager appsManager = AppsManager.forContext(getActivity().getApplicationContext());
        // The records are copied into a plain list on the context's AppsManager. They are counted
        // before the Realm is closed, since the listed records are read through it.
        appsManager.apps = new ArrayList<App>(
                realm.where(App.class)
                        .equalTo(getString(R.string.settingslastScan), true).findAll());
        numberOfRiskyAppsView.setText(String.format(Locale.getDefault(), "%s", format.format(appsManager.countRisky())));
        realm.close();
        // Like the last-scan tooltip, the image's hint tooltip appears only when hints are
        // enabled.
        if(SettingsManager.getInstance().isHintsEnabled(getActivity().getApplicationContext())){
            TooltipHelper.show(getActivity(), imageView, getString(R.string.scan_touch_hint),"RIGHT");
        }
        return view;
    }
}
