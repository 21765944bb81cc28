package com.quavozo.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.R;
import com.quavozo.activities.MainActivity;
import com.quavozo.utils.SettingsManager;

import java.util.Locale;

/**
 * It is a fragment which is used to display the settings.
 */
public final class SettingsFragment extends Fragment {

    /**
     * It is used to store the selected language.
     */
    static int languageIndex;

    /**
     * It is used to store the button save value.
     */
    public TextView saveButton;

    /**
     * Current context.
     */
    Context context;

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public SettingsFragment() {}

    /**
     * It is used to create the fragment.
     * @param savedInstanceState It is the instance used to restore the status.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
    }

    /**
     * Display the fragment.
     * @param inflater It is the inflater used to load the static interface.
     * @param container It is the root container where the layout should be attached.
     * @param savedInstanceState It is the instance used to restore the status.
     * @return It returns the loaded UI.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException.
        MainActivity activity = (MainActivity) this.getActivity();
        activity.setActionBarTitle( getString( R.string.action_settings ) );
        View rootView = inflater.inflate( R.layout.fragment_settings, container, false );

        // The application context outlives this fragment and is used for preferences and toasts.
        this.context = getActivity().getApplicationContext();

        final Switch chkSettingsShowHints = rootView.findViewById(R.id.chkSettingsShowHints);
        final Switch chkSettingsSendRiskyApp = rootView.findViewById(R.id.chkSettingsSendRiskyApp);
        final Switch chkSettingsAutoScan = rootView.findViewById(R.id.chkSettingsAutoScan);

        boolean showHints = SettingsManager.getInstance().getPrefs(context).getBoolean(context.getApplicationContext().getString(R.string.settingsShowHints), false);
        boolean sendRiskyApp = SettingsManager.getInstance().getPrefs(context).getBoolean(context.getApplicationContext().getString(R.string.settingsSendRiskyApp), false);
        boolean autoScan = SettingsManager.getInstance().getPrefs(context).getBoolean(context.getApplicationContext().getString(R.string.auto_scan), false);
        // languageIndex is static, so every instance shares it. It is reloaded from preferences
        // each time the view is built and is -1 when no language has been saved.
        languageIndex = SettingsManager.getInstance().getPrefs(context).getInt(getActivity().getApplicationContext().getString(R.string.lang), -1);

        chkSettingsShowHints.setChecked( showHints );
        chkSettingsSendRiskyApp.setChecked( sendRiskyApp );
        chkSettingsAutoScan.setChecked( autoScan );

        final TextView language = rootView.findViewById(R.id.language);
        language.setOnClickListener(new View.OnClickListener() {
            /**
             * Set a language to the application by using a popup dialog.
             * @param view It is the view.
             */
            @Override
            public final void onClick(View view) {
                // it is used to create a popup dialog
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

                // it is the currently selected language position
                final int checkedItem = languageIndex;

                // it is used to set the tittle etc..
                builder.setTitle(builder.getContext().getText(R.string.language));
                // Positions in this array are the indices later saved and mapped to a locale in
                // the save handler, so its order must match those switch cases.
                final CharSequence[] languages = builder.getContext().getResources().getTextArray(R.array.languages_list);

                // selecting an item only moves the check mark
                DialogInterface.OnClickListener onItemClick = new DialogInterface.OnClickListener() {
                    // languageIndex is left untouched here, so Cancel or dismissing the dialog
                    // keeps the previous choice.
                    public void onClick(DialogInterface dialog, int item) {
                        // do nothing...
                    }
                };

                builder.setSingleChoiceItems(languages, checkedItem, onItemClick);
                CharSequence okText = builder.getContext().getText(R.string.ok);
                // register the ok button
                builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    /**
                     * It is used to retrieve the selected item value.
                     * @param dialog It is the popup interface.
                     * @param which It is the button selected by the user.
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((android.support.v7.app.AlertDialog)dialog).getListView();
                        // Only OK updates the static index; nothing reaches preferences until Save
                        // is pressed. With no item checked the position is
                        // ListView.INVALID_POSITION, -1.
                        languageIndex = lw.getCheckedItemPosition();
                    }
                });

                CharSequence cancelText = builder.getContext().getText(R.string.cancel);

                // register the cancel button
                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    /**
                     * It is used to dismiss the popup.
                     * @param dialog It is the popup interface.
                     * @param which It is the source button.
                     */
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // it is used to create the popup
                final android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    /**
                     * It is used to customize the popup interface.
                     * @param dialog It is the dialog popup interface.
                     */
                    public void onShow(DialogInterface dialog) {
                        final Button btnOk = ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                        btnOk.setTextColor(getResources().getColor(R.color.black));
                        btnOk.setBackground( getResources().getDrawable( R.drawable.button_border) );
                        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.ink));
                    }
                });

                // it is used to display the popup
                dialog.show();
            }
        });

        // it is used to set the onClickListener of the risky option
        final Switch riskySwitch = rootView.findViewById(R.id.chkSettingsSendRiskyApp);
        // Turning the switch off asks for confirmation. No calls setChecked(true), which fires
        // this listener again with isChecked true and shows the thanks toast. Closing the dialog
        // any other way leaves the switch off. Either state is stored only on Save.
        riskySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /**
             * Check if the switch is on or off.
             * @param buttonView It is the switch.
             * @param isChecked It checks if the switch is already used.
             */
            @Override
            public final void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if( isChecked ) {
                    // if the user turns on the switch, a toast message is displayed
                    // to display a message of thank's
                    Toast.makeText(context, getResources().getString(R.string.thanks), Toast.LENGTH_SHORT).show();
                } else {
                    // if the user turns off the switch, a dialog is displayed to ask for confirmation
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder( getActivity() );
                    alertDialog.setTitle(getResources().getString(R.string.please));
                    alertDialog.setMessage(getResources().getString(R.string.deactivate_report));
                    // if the user clicks on the yes button, the switch stays off
                    alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        /**
                         * It is used to listen if the user clicks on the yes button.
                         * @param dialog It is the alert dialog.
                         * @param which It is the clicked button id.
                         */
                        public void onClick(final DialogInterface dialog, final int which) {
                            Toast.makeText(context, getResources().getString(R.string.pity_deactivate), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    // if the user presses the no button the switch is turned on again.
                    alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        /**
                         * It is used to close the dialog.
                         * @param dialog It is the dialog.
                         * @param which It is the clicked button id.
                         */
                        public void onClick(final DialogInterface dialog, final int which) {
                            buttonView.setChecked(true);
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        // it is used to store the save button
        this.saveButton = rootView.findViewById(R.id.btnSave);
        this.saveButton.setOnClickListener(new View.OnClickListener() {

            /**
             * It is used to save the new settings.
             * @param view It is the current view.
             */
            public final void onClick(View view) {
                // The switches are looked up through the activity, whose view hierarchy contains
                // this fragment's layout while it is attached.
                final Switch chkSettingsShowHints = getActivity().findViewById(R.id.chkSettingsShowHints);
                final Switch chkSettingsSendRiskyApp = getActivity().findViewById(R.id.chkSettingsSendRiskyApp);
                final Switch chkSettingsAutoScan = getActivity().findViewById(R.id.chkSettingsAutoScan);
                // This is read before the edit below, so it still holds the last saved language
                // and can be compared with languageIndex.
                int previousLanguage = SettingsManager.getInstance().getPrefs(context).getInt(getActivity().getApplicationContext().getString(R.string.lang), -1);

                // The values pass through a Bundle first. The language is keyed there by
                // languagePosition but stored in preferences under lang, which is the key read on
                // load.
                Bundle settings = new Bundle();
                settings.putBoolean(context.getApplicationContext().getString(R.string.settingsShowHints), chkSettingsShowHints.isChecked());
                settings.putBoolean(context.getApplicationContext().getString(R.string.settingsSendRiskyApp), chkSettingsSendRiskyApp.isChecked());
                settings.putInt(context.getApplicationContext().getString(R.string.languagePosition), languageIndex);
                settings.putBoolean(context.getApplicationContext().getString(R.string.auto_scan), chkSettingsAutoScan.isChecked());

                // store the settings in the shared preferences
                SettingsManager settingsManager = SettingsManager.getInstance();
                boolean showHints = settings.getBoolean(context.getApplicationContext().getString(R.string.settingsShowHints));
                boolean sendRiskyApp = settings.getBoolean(context.getApplicationContext().getString(R.string.settingsSendRiskyApp));
                int languagePosition = settings.getInt(context.getApplicationContext().getString(R.string.languagePosition));
                boolean autoScan = settings.getBoolean(context.getApplicationContext().getString(R.string.auto_scan));
                SharedPreferences.Editor editor = settingsManager.getPrefs(context).edit();
                editor.putBoolean(context.getApplicationContext().getString(R.string.settingsShowHints), showHints);
                editor.putBoolean(context.getApplicationContext().getString(R.string.settingsSendRiskyApp), sendRiskyApp);
                editor.putInt(context.getApplicationContext().getString(R.string.lang), languagePosition);
                editor.putBoolean(context.getApplicationContext().getString(R.string.auto_scan), autoScan);
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so the read in the switch below already sees the new language.
                editor.apply();

                // if the user change the language to benefit from the selected language.
                Configuration config = getResources().getConfiguration();

                Locale locale;
                // Indices 0 to 4 select a locale, in the order of languages_list, as the new-app
                // receiver maps them. Any other value, such as the unset -1, takes the system's
                // locale, which the process default no longer holds once a language was applied.
                switch( SettingsManager.getInstance().getPrefs(context).getInt(getActivity().getApplicationContext().getString(R.string.lang), -1) ) {
                    case 0: // english
                        locale = new Locale("en");
                        break;
                    case 1: // persian
                        locale = new Locale("fa");
                        break;
                    case 2: // italian
                        locale = new Locale("it");
                        break;
                    case 3: // sardinian
                        locale = new Locale("sc");
                        break;
                    case 4: // czech
                        locale = new Locale("cs");
                        break;
                    default: // system default
                        locale = Resources.getSystem().getConfiguration().locale;
                }
                // This also changes the default used by locale-sensitive formatting elsewhere,
                // such as the score text in the results list, not only the resource configuration
                // below.
                Locale.setDefault(locale);

                config.setLocale(locale);
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                // The relaunched activity receives the settings string under the fragment key.
                Intent intent = getActivity().getIntent();
                intent.putExtra(getString(R.string.fragment), getString(R.string.settings));
                // reload if the language was changed
                if( languageIndex != previousLanguage ) {
                    startActivity(intent);
                    getActivity().recreate();
                } else {
                    startActivity(intent);
                }

                // This uses the application context, which stays valid while the activity is
                // recreated.
                Toast.makeText(context, getString(R.string.settings_saved), Toast.LENGTH_SHORT).show();
            }

        });

        return rootView;
    }

}
