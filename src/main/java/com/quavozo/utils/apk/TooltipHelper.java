package com.quavozo.utils.apk;

import android.content.Context;
import android.view.View;

import it.sephiroth.android.library.tooltip.Tooltip;

public final class TooltipHelper {
    /**
     * position must exactly match a constant name of the gravity enum. Any other string makes
     * valueOf throw IllegalArgumentException, and null throws NullPointerException.
     */
    public static void show(Context mContext, View view, String text, String position) {
        boolean enable = true;

        // Create and show the tooltip
        Tooltip.Builder builder = new Tooltip.Builder();
        Tooltip.Gravity gravity = Tooltip.Gravity.valueOf(position);

        // Settings
        builder.throwIfCompleted();
        builder.point = null;
        builder.view = view;
        builder.gravity = gravity;

        Tooltip.ClosePolicy closePolicy = new Tooltip.ClosePolicy();
        // Closes on a touch inside or outside and consumes neither. All other bits keep their
        // defaults.
        closePolicy.policy |= Tooltip.ClosePolicy.TOUCH_INSIDE;
        closePolicy.policy &= ~Tooltip.ClosePolicy.CONSUME_INSIDE;
        closePolicy.policy |= Tooltip.ClosePolicy.TOUCH_OUTSIDE;
        closePolicy.policy &= ~Tooltip.ClosePolicy.CONSUME_OUTSIDE;

        builder.throwIfCompleted();
        builder.closePolicy = closePolicy.policy;
        builder.showDuration = 3000L;

        builder.throwIfCompleted();
        builder.activateDelay = 800L;

        builder.throwIfCompleted();
        builder.showDelay = 300L;

        builder.throwIfCompleted();
        builder.text = text;

        builder.throwIfCompleted();
        builder.maxWidth = 500;

        builder.throwIfCompleted();
        builder.overlay = false;

        builder.throwIfCompleted();
        builder.hasArrow = true;

        Tooltip.AnimationBuilder animation = Tooltip.AnimationBuilder.DEFAULT;
        builder.throwIfCompleted();
        builder.floatingAnimation = animation;

        builder.throwIfCompleted();
        if (builder.floatingAnimation != null && !builder.floatingAnimation.completed) {
            throw new IllegalStateException("Builder not closed");
        }
        builder.completed = true;
        // hasArrow was set to true above and enable is always true, so this leaves it false only
        // when the gravity is CENTER.
        builder.hasArrow = !builder.hasArrow || builder.gravity == Tooltip.Gravity.CENTER ? false : enable;

        Tooltip.make(mContext, builder).show();
    }
}
