// Stand-in for the tooltip library's entry class (it.sephiroth.android.library.tooltip.Tooltip):
// shows the builder's text in a PopupWindow beside the anchor view.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Tooltip {

    private static final String TAG = "Tooltip";

    /** The text of every tooltip shown in this process, oldest first. */
    public static final List<CharSequence> shownTexts = Collections.synchronizedList(new ArrayList<CharSequence>());

    private Tooltip() {
    }

    /** Makes a tooltip from the builder; show it with {@link TooltipView#show()}. */
    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /** Where the tooltip goes relative to its anchor. */
    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    /** Close policy; bits of {@link #policy}. */
    public static final class ClosePolicy {
        /** Close when the tooltip itself is touched. */
        public static final int TOUCH_INSIDE = 2;
        /** Close when the screen outside the tooltip is touched. */
        public static final int TOUCH_OUTSIDE = 4;
        /** Keep a touch inside the tooltip from reaching the views below. */
        public static final int CONSUME_INSIDE = 8;
        /** Keep a touch outside the tooltip from reaching the views below. */
        public static final int CONSUME_OUTSIDE = 16;

        public int policy;
    }

    /** Animation settings; the stand-in does not animate. */
    public static final class AnimationBuilder {
        /** The default settings. */
        public static final AnimationBuilder DEFAULT = new AnimationBuilder(true);

        /** Whether the settings are complete. */
        public boolean completed;

        public AnimationBuilder(boolean complete) {
            completed = complete;
        }
    }

    /** Tooltip settings. */
    public static final class Builder {
        /** A fixed position; the stand-in always uses the anchor view. */
        public Object point;
        /** The anchor view. */
        public View view;
        /** The side of the anchor. */
        public Gravity gravity = Gravity.BOTTOM;
        /** Close policy bits (see {@link ClosePolicy}). */
        public int closePolicy;
        /** How long the tooltip shows, in ms; 0 keeps it until closed. */
        public long showDuration;
        /** Delay before the tooltip reacts to touches, in ms (not used by the stand-in). */
        public long activateDelay;
        /** Delay before showing, in ms (not used by the stand-in). */
        public long showDelay;
        /** The text. */
        public CharSequence text;
        /** Maximum width in pixels; 0 for none. */
        public int maxWidth;
        /** Whether an overlay is drawn on the anchor (not used by the stand-in). */
        public boolean overlay;
        /** Whether an arrow is drawn (not used by the stand-in). */
        public boolean hasArrow;
        /** Animation settings. */
        public AnimationBuilder floatingAnimation;
        /** Whether the settings are complete; then they can no longer be changed. */
        public boolean completed;

        /** Checks that the settings can still be changed. */
        public void throwIfCompleted() {
            if (completed) {
                throw new IllegalStateException("Builder already used");
            }
        }
    }

    /** A tooltip made from a builder. */
    public static final class TooltipView {
        private final Context context;
        private final Builder builder;

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        /** Shows the tooltip now, or once the anchor is attached to a window. */
        public void show() {
            final View anchor = builder.view;
            if (anchor.getWindowToken() != null) {
                show(anchor);
                return;
            }
            anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    // Shown after the attach pass, when the anchor has its window and position.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            show(anchor);
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }

        private void show(View anchor) {
            if (anchor.getWindowToken() == null) {
                Log.w(TAG, "anchor has no window, tooltip not shown: " + builder.text);
                return;
            }
            TextView textView = new TextView(context);
            textView.setText(builder.text);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(0xDD333333);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = textView.getMeasuredWidth();
            int height = textView.getMeasuredHeight();

            final PopupWindow popup = new PopupWindow(textView, width, height);
            popup.setOutsideTouchable((builder.closePolicy & ClosePolicy.TOUCH_OUTSIDE) != 0);
            if ((builder.closePolicy & ClosePolicy.TOUCH_INSIDE) != 0) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                });
            }

            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            switch (builder.gravity) {
                case LEFT:
                    x -= width;
                    y += (anchor.getHeight() - height) / 2;
                    break;
                case RIGHT:
                    x += anchor.getWidth();
                    y += (anchor.getHeight() - height) / 2;
                    break;
                case TOP:
                    x += (anchor.getWidth() - width) / 2;
                    y -= height;
                    break;
                case BOTTOM:
                    x += (anchor.getWidth() - width) / 2;
                    y += anchor.getHeight();
                    break;
                default:
                    x += (anchor.getWidth() - width) / 2;
                    y += (anchor.getHeight() - height) / 2;
                    break;
            }
            popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
            shownTexts.add(builder.text);
            Log.i(TAG, "shown " + builder.gravity + " of anchor: " + builder.text);

            if (builder.showDuration > 0) {
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, builder.showDuration);
            }
        }
    }
}
