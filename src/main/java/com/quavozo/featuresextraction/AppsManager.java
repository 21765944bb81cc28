/*
 * Lists the device's installed apps, minus system apps and this app, as App objects carrying path,
 * label and icon and ready for analyze, and counts how many apps in a held list score as risky.
 * forContext is the normal way in. loadInstalledApps returns a new list without storing it in
 * apps, so callers assign apps themselves before countRisky reads it.
 */
package com.quavozo.featuresextraction;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavozo.utils.SettingsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppsManager implements Parcelable
{
    public ArrayList<App> apps;
    public Context context;
    /**
     * Ten mutable statics holding the powers of two 1 through 512, set in the static block.
     */
    public static int flagBit1;
    public static int flagBit2;
    public static int flagBit4;
    public static int flagBit8;
    public static int flagBit16;
    public static int flagBit32;
    public static int flagBit64;
    public static int flagBit128;
    public static int flagBit256;
    public static int flagBit512;
    public static final Parcelable.Creator<AppsManager> CREATOR;

    static
    {
        AppsManager.flagBit1 = 1;
        AppsManager.flagBit2 = 2;
        AppsManager.flagBit4 = 4;
        AppsManager.flagBit8 = 8;
        AppsManager.flagBit16 = 16;
        AppsManager.flagBit32 = 32;
        AppsManager.flagBit64 = 64;
        AppsManager.flagBit128 = 128;
        AppsManager.flagBit256 = 256;
        AppsManager.flagBit512 = 512;
        // createFromParcel reads nothing, matching writeToParcel, which writes nothing, and
        // returns the no-argument instance.
        CREATOR = new Parcelable.Creator<AppsManager>() {
            public final AppsManager createFromParcel(final Parcel parcel) {
                return new AppsManager();
            }
            
            public final AppsManager[] newArray(final int n) {
                return new AppsManager[n];
            }
        };
    }
    
    private AppsManager(final Context context) {
        this.apps = new ArrayList<App>();
        this.context = context;
    }
    
    public static AppsManager forContext(final Context context) {
        return new AppsManager(context);
    }
    
    public final ArrayList<App> loadInstalledApps() {
        final PackageManager packageManager = this.context.getPackageManager();
        // Flag 0 asks for the basic ApplicationInfo of each package with no extra metadata.
        final List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
        final Iterator<ApplicationInfo> iterator = installedApplications.iterator();
        while (iterator.hasNext()) {
            final ApplicationInfo applicationInfo = iterator.next();
            // drop system apps and this app itself
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || applicationInfo.packageName.equals(this.context.getApplicationInfo().packageName)) {
                iterator.remove();
            }
        }
        final ArrayList<App> list = new ArrayList<App>();
        for (final ApplicationInfo installedApplication : installedApplications) {
            // Any exception while building one App or its icon skips only that app.
            try {
                final App app = new App(installedApplication.sourceDir, installedApplication.packageName, installedApplication.loadLabel(packageManager).toString(), this.context);
                app.setIconBitmap(iconBitmap(installedApplication.loadIcon(this.context.getPackageManager())));
                list.add(app);
            }
            catch (Exception ex) {}
        }
        return list;
    }
    
    /**
     * The icon as a bitmap: a bitmap drawable's own, and any other drawable, such as an adaptive
     * or vector icon, drawn at its intrinsic size.
     */
    public static Bitmap iconBitmap(final Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Intrinsic size is -1 for drawables without one, and createBitmap rejects sides below 1,
        // so each side is clamped to at least 1 pixel.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        // Bounds must match the bitmap, or the drawable draws at whatever bounds it had before.
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts scores at or above the medium threshold, the same boundary where updateRiskLevel stops
     * returning LOW.
     */
    public final int countRisky() {
        // Example with a medium threshold of 40: scores 39, 40 and 85 give 2; an unscored app at
        // -1 counts only when the threshold is -1 or lower.
        int n = 0;
        for (final App value : this.apps) {
            if (value.getRiskScore() < SettingsManager.getMediumRiskThreshold()) {
                continue;
            }
            ++n;
        }
        return n;
    }
    
    /**
     * Leaves apps and context null; CREATOR uses it.
     */
    protected AppsManager() {
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
    }
}
