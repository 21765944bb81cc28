package com.quavozo.utils.apk;

import android.content.Context;
import android.view.View;

public final class TooltipHelper {
    /**
     * position must exactly match a constant name of the gravity enum. Any other string makes
     * valueOf throw IllegalArgumentException, and null throws NullPointerException.
     */
    public static void show(Context mContext, View view, String text, String position) {
        boolean enable = true;

        // Create and show the tooltip
        it.sephiroth.android.library.tooltip.b.b_2 builder = new it.sephiroth.android.library.tooltip.b.b_2();
        it.sephiroth.android.library.tooltip.b.e gravity = it.sephiroth.android.library.tooltip.b.e.valueOf(position);

        // Settings
        builder.a();
        builder.i = null;
        builder.c_3 = view;
        builder.d = gravity;

        it.sephiroth.android.library.tooltip.b.d closePolicy = new it.sephiroth.android.library.tooltip.b.d();
        // Sets bits 2 and 4 and clears 8 and 0x10 of the close policy. All other bits keep their
        // defaults.
        closePolicy.a |= 2;
        closePolicy.a &= ~8;
        closePolicy.a |= 4;
        closePolicy.a &= ~0x10;

        builder.a();
        builder.g = closePolicy.a;
        builder.h = 3000L;

        builder.a();
        builder.o = 800L;

        builder.a();
        builder.j = 300L;

        builder.a();
        builder.b_3 = text;

        builder.a();
        builder.l = 500;

        builder.a();
        builder.k = false;

        builder.a();
        builder.u = true;

        it.sephiroth.android.library.tooltip.b.a animation = it.sephiroth.android.library.tooltip.b.a.e;
        builder.a();
        builder.v = animation;

        builder.a();
        if (builder.v != null && !builder.v.d) {
            throw new IllegalStateException("Builder not closed");
        }
        builder.t = true;
        // u was set to true above and enable is always true, so this leaves u false only when the
        // gravity is CENTER.
        builder.u = !builder.u || builder.d == it.sephiroth.android.library.tooltip.b.e.CENTER ? false : enable;

        it.sephiroth.android.library.tooltip.b.a(mContext, builder).a();
    }
}
