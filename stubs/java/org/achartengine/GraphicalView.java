// Plain stand-in for achartengine, which is not served here; called members only.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;
import java.util.TreeSet;

/**
 * A view that draws an XY dataset as simple lines (or bars, for the "Bar" type) with axes,
 * labels and a legend. Renderer settings are read on every draw, so changes made after the view
 * was created show on the next repaint().
 */
public class GraphicalView extends View {

    private static final int DEFAULT_HEIGHT_DP = 200;
    private static final int Y_TICKS = 5;

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final String[] mTypes;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    /**
     * Unlike achartengine, whose view wraps a chart object and handles touch zoom and pan when the
     * renderer enables them, this view takes the dataset and renderer directly and has no touch
     * handling.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            String[] types) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mTypes = types;
    }

    /** Redraws the chart; safe to call from any thread. */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? defaultHeight * 3 / 2 : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? defaultHeight : MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, defaultHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        XYSeries[] series = mDataset.getSeries();

        int[] margins = mRenderer.getMargins();
        int legendHeight = mRenderer.getLegendHeight();
        if (legendHeight <= 0) {
            legendHeight = (int) (mRenderer.getLegendTextSize() * 2);
        }
        float left = margins[1];
        float top = margins[0];
        float right = width - margins[3];
        float bottom = height - margins[2] - legendHeight;

        if (mRenderer.isApplyBackgroundColor()) {
            canvas.drawColor(mRenderer.getMarginsColor());
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mRenderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        if (right <= left || bottom <= top) {
            return;
        }

        // Ranges: x from the data, y from the renderer when set, otherwise from the data.
        double minX = Double.MAX_VALUE;
        // The x range always comes from the data, padded by 5% on each side. Renderer X axis
        // limits are not read, unlike achartengine, where a set X axis minimum or maximum fixes
        // the range.
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        TreeSet<Double> xValues = new TreeSet<Double>();
        for (XYSeries s : series) {
            for (int i = 0; i < s.getItemCount(); i++) {
                xValues.add(s.getX(i));
            }
            if (s.getItemCount() > 0) {
                minX = Math.min(minX, s.getMinX());
                maxX = Math.max(maxX, s.getMaxX());
                minY = Math.min(minY, s.getMinY());
                maxY = Math.max(maxY, s.getMaxY());
            }
        }
        if (xValues.isEmpty()) {
            minX = 0;
            maxX = 1;
            minY = 0;
            maxY = 1;
        }
        if (!Double.isNaN(mRenderer.getYAxisMin())) {
            minY = mRenderer.getYAxisMin();
        }
        if (!Double.isNaN(mRenderer.getYAxisMax())) {
            maxY = mRenderer.getYAxisMax();
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        double padX = maxX > minX ? (maxX - minX) * 0.05 : 1;
        minX -= padX;
        maxX += padX;

        boolean axisOnRight = mRenderer.getYAxisAlign(0) == Paint.Align.RIGHT;
        float axisX = axisOnRight ? right : left;

        // Axes.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(mRenderer.getLabelsColor());
        canvas.drawLine(axisX, top, axisX, bottom, mPaint);
        canvas.drawLine(left, bottom, right, bottom, mPaint);

        // Y labels.
        float labelSize = mRenderer.getLabelsTextSize();
        mTextPaint.setTextSize(labelSize);
        mTextPaint.setColor(mRenderer.getYLabelsColor(0));
        mTextPaint.setTextAlign(axisOnRight ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float labelGap = 4 + mRenderer.getYLabelsPadding() / 4;
        // Always six evenly spaced y labels; the renderer's y label count is ignored, unlike
        // achartengine.
        for (int i = 0; i <= Y_TICKS; i++) {
            double value = minY + (maxY - minY) * i / Y_TICKS;
            float y = toScreenY(value, minY, maxY, top, bottom);
            float x = axisOnRight ? axisX + labelGap : axisX - labelGap;
            canvas.drawText(format(value), x, y + labelSize / 3, mTextPaint);
        }

        // X labels.
        mTextPaint.setColor(mRenderer.getXLabelsColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // One label at every distinct x value in the data, unlike achartengine, which spaces about
        // as many labels as the renderer's x label count.
        for (Double value : xValues) {
            float x = toScreenX(value, minX, maxX, left, right);
            canvas.drawText(format(value), x, bottom + labelSize + 4, mTextPaint);
        }

        // Axis titles.
        float titleSize = mRenderer.getAxisTitleTextSize();
        mTextPaint.setTextSize(titleSize);
        mTextPaint.setColor(mRenderer.getLabelsColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (mRenderer.getXTitle() != null && mRenderer.getXTitle().length() > 0) {
            canvas.drawText(mRenderer.getXTitle(), (left + right) / 2, bottom + labelSize + titleSize + 8,
                    mTextPaint);
        }
        if (mRenderer.getYTitle() != null && mRenderer.getYTitle().length() > 0) {
            float titleX = axisOnRight ? width - titleSize / 2 : titleSize;
            float titleY = (top + bottom) / 2;
            canvas.save();
            canvas.rotate(axisOnRight ? 90 : -90, titleX, titleY);
            canvas.drawText(mRenderer.getYTitle(), titleX, titleY, mTextPaint);
            canvas.restore();
        }

        // Series.
        XYSeriesRenderer fallback = new XYSeriesRenderer();
        for (int s = 0; s < series.length; s++) {
            XYSeriesRenderer seriesRenderer = s < mRenderer.getSeriesRendererCount()
                    ? mRenderer.getSeriesRendererAt(s) : fallback;
            String type = mTypes != null && s < mTypes.length ? mTypes[s] : "Line";
            if ("Bar".equalsIgnoreCase(type)) {
                drawBars(canvas, series[s], seriesRenderer, s, series.length, xValues.size(),
                        minX, maxX, minY, maxY, left, top, right, bottom);
            } else {
                drawLine(canvas, series[s], seriesRenderer, minX, maxX, minY, maxY, left, top, right, bottom);
            }
        }

        // Legend: a colour swatch and the title of each series, left to right.
        float legendSize = mRenderer.getLegendTextSize();
        mTextPaint.setTextSize(legendSize);
        mTextPaint.setColor(mRenderer.getLabelsColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float legendY = height - legendHeight / 2f;
        float legendX = left;
        for (int s = 0; s < series.length; s++) {
            XYSeriesRenderer seriesRenderer = s < mRenderer.getSeriesRendererCount()
                    ? mRenderer.getSeriesRendererAt(s) : fallback;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(seriesRenderer.getColor());
            canvas.drawRect(legendX, legendY - legendSize / 2, legendX + legendSize, legendY + legendSize / 2,
                    mPaint);
            legendX += legendSize * 1.5f;
            String title = series[s].getTitle() != null ? series[s].getTitle() : "";
            canvas.drawText(title, legendX, legendY + legendSize / 3, mTextPaint);
            legendX += mTextPaint.measureText(title) + legendSize * 2;
        }
    }

    private void drawLine(Canvas canvas, XYSeries series, XYSeriesRenderer renderer, double minX, double maxX,
            double minY, double maxY, float left, float top, float right, float bottom) {
        int count = series.getItemCount();
        if (count == 0) {
            return;
        }
        mPath.reset();
        for (int i = 0; i < count; i++) {
            float x = toScreenX(series.getX(i), minX, maxX, left, right);
            float y = toScreenY(series.getY(i), minY, maxY, top, bottom);
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        mPaint.setColor(renderer.getColor());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(renderer.getLineWidth());
        canvas.drawPath(mPath, mPaint);

        float radius = Math.max(3, renderer.getLineWidth() * 1.5f);
        for (int i = 0; i < count; i++) {
            float x = toScreenX(series.getX(i), minX, maxX, left, right);
            float y = toScreenY(series.getY(i), minY, maxY, top, bottom);
            // Only circles are drawn as point markers; other point styles draw no marker here,
            // unlike achartengine, which draws each style's shape.
            if (renderer.getPointStyle() == PointStyle.CIRCLE) {
                mPaint.setStyle(renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(x, y, radius, mPaint);
            }
            drawValue(canvas, renderer, series.getY(i), x, y - radius);
        }
    }

    private void drawBars(Canvas canvas, XYSeries series, XYSeriesRenderer renderer, int seriesIndex,
            int seriesCount, int slots, double minX, double maxX, double minY, double maxY, float left,
            float top, float right, float bottom) {
        int count = series.getItemCount();
        if (count == 0) {
            return;
        }
        float slotWidth = (right - left) / Math.max(1, slots);
        float barWidth = slotWidth / (seriesCount + 1);
        float base = toScreenY(Math.max(minY, Math.min(maxY, 0)), minY, maxY, top, bottom);
        mPaint.setColor(renderer.getColor());
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            float center = toScreenX(series.getX(i), minX, maxX, left, right);
            float x0 = center - barWidth * seriesCount / 2 + barWidth * seriesIndex;
            float y = toScreenY(series.getY(i), minY, maxY, top, bottom);
            mRect.set(x0, Math.min(y, base), x0 + barWidth, Math.max(y, base));
            canvas.drawRect(mRect, mPaint);
            drawValue(canvas, renderer, series.getY(i), x0 + barWidth / 2, Math.min(y, base));
        }
    }

    private void drawValue(Canvas canvas, XYSeriesRenderer renderer, double value, float x, float y) {
        if (!renderer.isDisplayChartValues()) {
            return;
        }
        mTextPaint.setTextSize(renderer.getChartValuesTextSize());
        mTextPaint.setColor(renderer.getColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(format(value), x, y - renderer.getChartValuesSpacing(), mTextPaint);
    }

    private static float toScreenX(double value, double min, double max, float left, float right) {
        return (float) (left + (value - min) / (max - min) * (right - left));
    }

    private static float toScreenY(double value, double min, double max, float top, float bottom) {
        return (float) (bottom - (value - min) / (max - min) * (bottom - top));
    }

    private static String format(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        return String.format(Locale.US, "%.2f", value);
    }
}
