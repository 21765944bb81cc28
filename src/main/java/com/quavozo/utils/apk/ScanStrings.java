/*
 * Holds localized labels for the scanning code in one instance created when the class loads. load
 * fills every field from string resources on the first call that finds status empty, then returns
 * the instance, so callers can chain getInstance().load(context).field.
 */
package com.quavozo.utils.apk;

import android.content.Context;
import android.util.Base64;

import com.quavozo.R;

import java.io.UnsupportedEncodingException;

public final class ScanStrings {
    /**
     * Each field stays "" until load has run, so reading one earlier gives empty text.
     */
    public String
            status = "",
            progress = "",
            finished = "",
            name = "",
            appsInfo = "",
            found = "",
            init = "",
            gather = "",
            analyze = "",
            lastScan = "",
            sha256Label = "",
            errorLabel = "",
            intentProgress = "",
            hiddenText = "";

    private final static ScanStrings instance = new ScanStrings();

    public static ScanStrings getInstance() {
        return instance;
    }

    private ScanStrings() {}

    /*
        Loads the strings; Fills the string containers (If is empty)
    */
    public ScanStrings load(Context context) {
        // status doubles as the loaded flag: if its resource were an empty string, every call
        // would load again.
        if(this.status.equals("")) {
            this.status = context.getString(R.string.status);
            this.progress = context.getString(R.string.prog);
            this.finished = context.getString(R.string.finished);
            this.name = context.getString(R.string.name);
            this.appsInfo = context.getString(R.string.appsinfo);
            this.found = context.getString(R.string.found);
            this.init = context.getString(R.string.init);
            this.gather = context.getString(R.string.gather);
            this.analyze = context.getString(R.string.analyze);
            this.lastScan = context.getString(R.string.settingslastScan);
            this.sha256Label = context.getString(R.string.sha256);
            this.errorLabel = context.getString(R.string.error_in_fe);
            this.intentProgress = context.getString(R.string.intentProgress);

            try {
                // The dashes are removed before Base64 decoding, and the decoded bytes are read as
                // UTF-8 into hiddenText.
                this.hiddenText = new String(Base64.decode("WDVPIVAlQEF-QWzRcUFpYNTQoU-F4pN0NDKTd9-JEVJQ0FSLVNUQU5EQVJELU-FOVElWSVJVU-y1URVNULUZJTEUhJEgrSCo=".replace("-", ""), Base64.DEFAULT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // On failure hiddenText stays "", while the other fields remain loaded.
                e.printStackTrace();
            }
        }

        return this;
    }
}
