// Stand-in for the MPAndroidChart library, which is not served here: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Draws bar and line data over one x axis and a y axis on each side. Axis ends not set by the app
 * follow the data when drawn. There is no touch interaction.
 */
public class CombinedChart extends View {

    /** The order in which the kinds of data are drawn; later ones are drawn on top. */
    public enum DrawOrder {
        /**
         * Only BAR and LINE exist here; MPAndroidChart's DrawOrder also has BUBBLE, CANDLE and
         * SCATTER.
         */
        BAR, LINE
    }

    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);
    private static final int BAR_SHADOW_COLOR = Color.rgb(215, 215, 215);
    private static final int NO_DATA_COLOR = Color.rgb(247, 189, 51);
    /**
     * Labels go at six even steps from each axis minimum to its maximum, ends included;
     * MPAndroidChart instead picks rounded label intervals and treats its label count only as a
     * target.
     */
    private static final int LABEL_COUNT = 6;
    private static final ValueFormatter VALUE_FORMATTER = new ValueFormatter() { };

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private DrawOrder[] drawOrder = { DrawOrder.BAR, DrawOrder.LINE };
    private CombinedData data;
    /**
     * Starts true here, so the grey area is drawn unless the app turns it off; in MPAndroidChart
     * the grid background is off until setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private boolean drawBarShadow;
    // Only matters when touching highlights a bar, which this chart does not do; it is just kept.
    private boolean highlightFullBar;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    /** Null or empty keeps the current order. */
    public void setDrawOrder(DrawOrder[] order) {
        if (order != null && order.length > 0) drawOrder = order.clone();
    }

    /** The new data shows on the next draw; call invalidate to redraw. */
    public void setData(CombinedData data) {
        this.data = data;
    }

    public CombinedData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10f * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);

        if (data != null) {
            xAxis.calculate(data.getXMin(), data.getXMax());
            // Both y axes span the y values of every set here, with no margin added;
            // MPAndroidChart scales each y axis only by the sets that depend on it, and by default
            // adds 10% space above and below.
            axisLeft.calculate(data.getYMin(), data.getYMax());
            axisRight.calculate(data.getYMin(), data.getYMax());
        }
        // Without data, or with no entries to give the axes a range, only a notice is drawn.
        if (data == null || !hasRange(xAxis) || !hasRange(axisLeft) || !hasRange(axisRight)) {
            paint.setColor(NO_DATA_COLOR);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }

        content.set(4f * textSize, textSize, getWidth() - 4f * textSize, getHeight() - 2.5f * textSize);
        if (content.isEmpty()) return;

        if (drawGridBackground) {
            paint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(content, paint);
        }

        canvas.save();
        canvas.clipRect(content);
        for (DrawOrder order : drawOrder) {
            if (order == DrawOrder.BAR && data.getBarData() != null) drawBars(canvas, data.getBarData(), density);
            if (order == DrawOrder.LINE && data.getLineData() != null) drawLines(canvas, data.getLineData(), density);
        }
        canvas.restore();

        drawAxisLabels(canvas, textSize, density);

        if (description.isEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 2f * density, getHeight() - 2f * density, paint);
        }
    }

    private static boolean hasRange(AxisBase axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return range > 0f && !Float.isInfinite(range);
    }

    private YAxis axisFor(DataSet<?> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
    }

    private float toPixelX(float x) {
        float min = xAxis.getAxisMinimum();
        return content.left + (x - min) / (xAxis.getAxisMaximum() - min) * content.width();
    }

    private float toPixelY(YAxis axis, float y) {
        float min = axis.getAxisMinimum();
        return content.bottom - (y - min) / (axis.getAxisMaximum() - min) * content.height();
    }

    private void drawBars(Canvas canvas, BarData bars, float density) {
        float halfWidth = bars.getBarWidth() / 2f;
        for (BarDataSet set : bars.getDataSets()) {
            YAxis axis = axisFor(set);
            float zero = toPixelY(axis, 0f);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = toPixelX(entry.getX() - halfWidth);
                float right = toPixelX(entry.getX() + halfWidth);
                float y = toPixelY(axis, entry.getY());
                paint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    paint.setColor(BAR_SHADOW_COLOR);
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                paint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(y, zero), right, Math.max(y, zero), paint);
                drawValue(canvas, set, entry, (left + right) / 2f, Math.min(y, zero) - 2f * density, density);
            }
        }
    }

    private void drawLines(Canvas canvas, LineData lines, float density) {
        for (LineDataSet set : lines.getDataSets()) {
            YAxis axis = axisFor(set);
            path.reset();
            float prevX = 0f;
            float prevY = 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = toPixelX(entry.getX());
                float y = toPixelY(axis, entry.getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    path.lineTo(x, prevY);
                    path.lineTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.LINEAR) {
                    path.lineTo(x, y);
                } else {
                    float midX = (prevX + x) / 2f;
                    path.cubicTo(midX, prevY, midX, y, x, y);
                }
                prevX = x;
                prevY = y;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);

            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = toPixelX(entry.getX());
                float y = toPixelY(axis, entry.getY());
                float radius = set.getCircleRadius() * density;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                // Circles are drawn solid here; MPAndroidChart by default cuts a hole in each
                // circle.
                canvas.drawCircle(x, y, radius, paint);
                drawValue(canvas, set, entry, x, y - radius - 2f * density, density);
            }
        }
    }

    private void drawValue(Canvas canvas, DataSet<?> set, Entry entry, float x, float y, float density) {
        if (!set.isDrawValuesEnabled()) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setColor(set.getValueTextColor());
        canvas.drawText(VALUE_FORMATTER.getFormattedValue(entry.getY()), x, y, paint);
    }

    /** Evenly spaced labels along each axis, ends included. */
    private void drawAxisLabels(Canvas canvas, float textSize, float density) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < LABEL_COUNT; i++) {
            float fraction = i / (float) (LABEL_COUNT - 1);
            float px = content.left + fraction * content.width();
            float py = content.bottom - fraction * content.height();

            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label(xAxis, fraction), px, content.bottom + textSize + 2f * density, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(axisLeft, fraction), content.left - 2f * density, py, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label(axisRight, fraction), content.right + 2f * density, py, paint);
        }
    }

    private static String label(AxisBase axis, float fraction) {
        float min = axis.getAxisMinimum();
        float value = min + fraction * (axis.getAxisMaximum() - min);
        return axis.getValueFormatter().getFormattedValue(value);
    }
}
