// Stand-in for the tooltip library's entry class (it.sephiroth.android.library.tooltip.b, as the
// callers name it): shows the builder's text in a PopupWindow beside the anchor view.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// No field of this class may be named like a nested type (a, d, e, b_2): callers write b.a.e and b.e.X.
public final class b {

    private static final String TAG = "Tooltip";

    /** The text of every tooltip shown in this process, oldest first. */
    public static final List<CharSequence> shownTexts = Collections.synchronizedList(new ArrayList<CharSequence>());

    private b() {
    }

    /** Makes a tooltip from the builder; show it with {@link Tooltip#a()}. */
    public static Tooltip a(Context context, b_2 builder) {
        builder.built = true;
        return new Tooltip(context, builder);
    }

    /** Where the tooltip goes relative to its anchor. */
    public enum e {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    /** Close policy; bits of {@link #a}. */
    public static final class d {
        /** Close when the tooltip itself is touched. */
        public static final int TOUCH_INSIDE = 2;
        /** Close when the screen outside the tooltip is touched. */
        public static final int TOUCH_OUTSIDE = 4;

        public int a;
    }

    /** Animation settings; the stand-in does not animate. */
    public static final class a {
        /** The default settings. */
        public static final a e = new a(true);

        /** Whether the settings are complete. */
        public boolean d;

        public a(boolean complete) {
            d = complete;
        }
    }

    /** Tooltip settings. */
    public static final class b_2 {
        /** A fixed position; the stand-in always uses the anchor view. */
        public Object i;
        /** The anchor view. */
        public View c_3;
        /** The side of the anchor. */
        public e d = e.BOTTOM;
        /** Close policy bits (see {@link b.d}). */
        public int g;
        /** How long the tooltip shows, in ms; 0 keeps it until closed. */
        public long h;
        /** Delay before showing, in ms (not used by the stand-in). */
        public long o;
        /** Fade duration, in ms (not used by the stand-in). */
        public long j;
        /** The text. */
        public CharSequence b_3;
        /** Maximum width in pixels; 0 for none. */
        public int l;
        /** Not used by the stand-in. */
        public boolean k;
        /** Whether an arrow is drawn (not used by the stand-in). */
        public boolean u;
        /** Animation settings. */
        public a v;
        /** Not used by the stand-in. */
        public boolean t;

        boolean built;

        /** Checks that the settings can still be changed. */
        public void a() {
            if (built) {
                throw new IllegalStateException("Builder already used");
            }
        }
    }

    /** A tooltip made from a builder. */
    public static final class Tooltip {
        private final Context context;
        private final b_2 builder;

        Tooltip(Context context, b_2 builder) {
            this.context = context;
            this.builder = builder;
        }

        /** Shows the tooltip now, or once the anchor is attached to a window. */
        public void a() {
            final View anchor = builder.c_3;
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
                Log.w(TAG, "anchor has no window, tooltip not shown: " + builder.b_3);
                return;
            }
            TextView textView = new TextView(context);
            textView.setText(builder.b_3);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(0xDD333333);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            if (builder.l > 0) {
                textView.setMaxWidth(builder.l);
            }
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = textView.getMeasuredWidth();
            int height = textView.getMeasuredHeight();

            final PopupWindow popup = new PopupWindow(textView, width, height);
            popup.setOutsideTouchable((builder.g & d.TOUCH_OUTSIDE) != 0);
            if ((builder.g & d.TOUCH_INSIDE) != 0) {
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
            switch (builder.d) {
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
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            shownTexts.add(builder.b_3);
            Log.i(TAG, "shown " + builder.d + " of anchor: " + builder.b_3);

            if (builder.h > 0) {
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, builder.h);
            }
        }
    }
}
