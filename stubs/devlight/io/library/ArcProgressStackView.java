// Stand-in for the arc progress view (devlight.io.library.ArcProgressStackView): draws one ring per
// model, its arc swept to the model's progress.
package devlight.io.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ArcProgressStackView extends View {

    private static final int TRACK_COLOR = 0xFFE0E0E0;
    /**
     * Every ring uses these fixed colours, while the library's Model carries colours of its own.
     */
    private static final int PROGRESS_COLOR = 0xFF2E7D32;

    private List<Model> models = new ArrayList<>();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ArcProgressStackView(Context context) {
        this(context, null);
    }

    public ArcProgressStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.getResources().getDisplayMetrics()));
    }

    /** One ring of the view: a title and a progress from 0 to 100. */
    public static class Model {
        private final String title;
        private float progress;

        /**
         * Takes only a title; the library's Model constructors also take the progress and colours.
         */
        public Model(String title) {
            this.title = title;
        }

        /** Sets the progress, kept within 0..100. */
        public void setProgress(float progress) {
            this.progress = Math.max(0f, Math.min(100f, progress));
        }

        public float getProgress() {
            return progress;
        }

        public String getTitle() {
            return title;
        }
    }

    public void setModels(List<Model> models) {
        this.models = models == null ? new ArrayList<Model>() : models;
        invalidate();
    }

    public List<Model> getModels() {
        return models;
    }

    /** Redraws the rings at the models' current progress (the stand-in does not animate). */
    public void animateProgress() {
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = models.size();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (count == 0 || size <= 0) {
            return;
        }
        // The rings share the radius: each gets a band, the arc's stroke fills most of it.
        float band = size / 2f / count;
        float stroke = band * 0.7f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        for (int index = 0; index < count; index++) {
            Model model = models.get(index);
            float radius = size / 2f - band * index - stroke / 2f;
            bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawArc(bounds, 0f, 360f, false, trackPaint);
            canvas.drawArc(bounds, -90f, 360f * model.getProgress() / 100f, false, progressPaint);
            if (model.getTitle() != null && !model.getTitle().isEmpty()) {
                canvas.drawText(model.getTitle(), centerX + stroke, centerY - radius + textPaint.getTextSize() / 3f, textPaint);
            }
        }
    }
}
