package com.quavozo.utils.apk;

import android.content.res.Resources;

/**
 * The screen height that the screens size their images and loaders by.
 */
public final class ScreenMetrics {
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
}
