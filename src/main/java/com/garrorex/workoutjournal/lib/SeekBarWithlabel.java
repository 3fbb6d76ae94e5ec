/*
 * A SeekBar that paints its current value as white, bold, centred text over the thumb. The
 * constructors chain to the three-argument one, which reads the thumb size and text size from
 * dimension resources. minimumValue only shifts the number that is shown; progress and max stay
 * raw, so the label is always getProgress() + minimumValue.
 */
package com.garrorex.workoutjournal.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.garrorex.garrorex.R;

public class SeekBarWithlabel extends AppCompatSeekBar {

    private TextPaint textPaint;
    /**
     * Public, and read on every draw. For example, with minimumValue 5 and progress 3 the label
     * shows "8".
     */
    public int minimumValue = 0;
    private int thumbSize = 0;

    public SeekBarWithlabel(Context context) {
        this(context, null);
    }

    public SeekBarWithlabel(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public SeekBarWithlabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.thumbSize = getResources().getDimensionPixelSize(R.dimen.lafSeekbarThumb);
        this.textPaint = new TextPaint();
        this.textPaint.setColor(android.graphics.Color.WHITE);
        this.textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.lafSeekbarThumbText));
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String progressText = "";
        int progressValue = getProgress() + minimumValue;

        progressText = String.valueOf(progressValue);

        Rect bounds = new Rect();
        this.textPaint.getTextBounds(progressText, 0, progressText.length(), bounds);
        int thumbLeftPadding = getPaddingLeft() - getThumbOffset();
        int thumbRightPadding = getPaddingRight() - getThumbOffset();
        int thumbWidth = getWidth() - thumbLeftPadding - thumbRightPadding;
        // When getMax() is 0, the float division gives NaN at progress 0 and infinity otherwise,
        // so the text position is not a usable number.
        float ratioProgress = (float) getProgress() / getMax();
        // Shifts the text by half a thumb toward the centre at the ends so it stays over the
        // thumb. With thumbSize 40, progress 0 adds 20 and full progress subtracts 20.
        float xFactor =  (0.5f - ratioProgress) * thumbSize;
        float x = thumbLeftPadding + xFactor + ((float)thumbWidth * ratioProgress);
        // The baseline is dropped half the text height below the middle, which centres the text
        // vertically.
        float y = ((float) getHeight() / 2) + (bounds.height() / 2.0f);

        canvas.drawText(progressText, x, y, textPaint);
    }
}
