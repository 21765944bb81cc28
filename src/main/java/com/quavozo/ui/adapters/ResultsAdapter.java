package com.quavozo.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.R;
import com.quavozo.featuresextraction.App;
import com.quavozo.utils.SettingsManager;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * It is an adapter used to display the result of the application analysis.
 */
public final class ResultsAdapter extends ArrayAdapter<App> {

    /**
     * It is used to store the current context.
     */
    Context context;

    /**
     * It is used to store the inflater.
     */
    private LayoutInflater inflater;

    /**
     * It is used to store the adapter layout.
     */
    private int layoutRes;

    /**
     * Constructor.
     * @param context It is the context of the adapter.
     * @param list It is a list which contains the data presented by the adapter.
     */
    public ResultsAdapter(Context context, List<App> list) {
        super( context, R.layout.row_results, list );
        this.layoutRes = R.layout.row_results;
        this.inflater = LayoutInflater.from( context );
        this.context = context;
    }

    /**
     * Build a row view to display the application information.
     * @param position It is the position of the item with respect to the root view.
     * @param convertView It is the old view to reuse, if possible.
     * @param parent It is the parent that this view will be attached to.
     * @return It returns a row view which displays the data at the specified position in the data set.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        App app = this.getItem(position);

        // A recycled row is expected to carry the ViewHolder set at inflation, so the findViewById
        // lookups run only once per row view.
        if( convertView != null ) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row. The list attaches the row itself.
            convertView = this.inflater.inflate( this.layoutRes, parent, false );
            holder.name = convertView.findViewById(R.id.txt_res_name);
            holder.riskIcon = convertView.findViewById(R.id.risk_type);
            holder.icon = convertView.findViewById(R.id.icon_res);
            convertView.setTag( holder );
        }

        // Both branches set the icon, so a recycled row never keeps the previous app's image.
        if (app.getIconBitmap() != null) {
            holder.icon.setImageBitmap(app.getIconBitmap());
        } else {
            holder.icon.setImageResource(R.mipmap.ic_app_default);
        }

        holder.name.setText(app.getAppName());
        int riskScore = app.getRiskScore();
        // The score is formatted with the default locale, so its digits follow the locale; 75
        // gives "75", then "75%".
        final NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        String formattedNumber = numberFormat.format(riskScore);
        String scoreRes = String.format("%s%s", formattedNumber, "%");
        final Resources resources = this.context.getResources();

        // set the safe risk icon
        if( riskScore < SettingsManager.getMediumRiskThreshold() ) {
            // Safe covers every score strictly below the medium threshold.
            holder.riskIcon.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.ic_quavozo_svg_safe, null));

            // set the suspicious risk icon
        } else if( riskScore >= SettingsManager.getMediumRiskThreshold() && riskScore < SettingsManager.getHighRiskThreshold() ) {
            // Suspicious covers scores from the medium threshold up to, but not including, the
            // high one.
            holder.riskIcon.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.ic_quavozo_svg_suspicious, null));

            // set the risky risk icon
        } else {
            // Risky covers scores at or above the high threshold, or every score from medium up
            // when high is not above medium.
            holder.riskIcon.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.ic_quavozo_svg_risky, null));
        }

        return convertView;
    }

    /**
     * It is used to store information about the application.
     */
    private static final class ViewHolder {

        TextView name; // it is the application name
        ImageView riskIcon; // it is the risk level
        ImageView icon; // it is the icon

    }

}
