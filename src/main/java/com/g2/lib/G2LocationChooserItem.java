/*
 * Renders one location tile as a view. The tile is a FrameLayout holding a
 * G2ProportionalImageView, and its bitmap is an image from the images database, tinted to a state
 * color, with the item's text centred on it. The LocationItem constructor stores the item
 * parameters and four state colors, then init calls draw. draw sizes the view from parms and
 * scaleFactor and picks the color from parms.selectable, selected and available. setSelected and
 * setAvailable update parms and rebuild the bitmap in place, so they depend on draw having created
 * iv. The circle and rectangle builders draw a labelled shape from colors alone, without any
 * source image.
 */
package com.g2.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.garrorex.app.ImagesDBOpenHelper;

public class G2LocationChooserItem extends FrameLayout {

    FragmentActivity activity;
    Context context;

    /**
     * Caller-defined integer for the item; this class only stores it and hands it back through
     * setValue and getValue.
     */
    public int value = 0;
    G2ProportionalImageView iv;
    String backgroundColor = "#FFFFFFFF";
    /**
     * In dip before the 5× upscale in buildSelectableFromImage, so the default 5 becomes 25 dip of
     * text on the bitmap.
     */
    int fontSize = 5;
    String fontColor = "#FF000000";
    /**
     * Border stroke width in pixels for buildSelectableRectangle; half of it, by integer division,
     * moves each border line inward.
     */
    int borderWidth = 2;
    /**
     * Stays null for the attribute-based constructors, in which case init builds no image view at
     * all.
     */
    public G2LocationChooser.LocationItem parms;
    String selectedColor;
    String availableColor;
    String unavailableColor;
    String nonselectableColor;
    /**
     * Multiplies only the view's layout size; the bitmaps are always built from parms.width and
     * parms.height at a fixed multiple.
     */
    double scaleFactor;

    public G2LocationChooserItem(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public G2LocationChooserItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public G2LocationChooserItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public G2LocationChooserItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    public G2LocationChooserItem(Context context, G2LocationChooser.LocationItem parms,
                                 String selectedColor,
                                 String availableColor,
                                 String unavailableColor,
                                 String nonselectableColor,
                                 double scaleFactor) {
        super(context);

        this.parms = parms;
        this.selectedColor = selectedColor;
        this.availableColor = availableColor;
        this.unavailableColor = unavailableColor;
        this.nonselectableColor = nonselectableColor;
        this.scaleFactor = scaleFactor;

        // Parameters and colors must be assigned before init, because init draws only when parms
        // is already non-null.
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // The context must be a FragmentActivity; any other Context makes this cast throw
        // ClassCastException.
        activity = (FragmentActivity) getContext();

        if (this.parms != null)
            draw();

    }

    private void draw()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both sizes go through G2ScreenLib.dpToPx and gain one extra pixel before scaling; for
        // example a result of 100 with scaleFactor 1.5 gives (int)(101 × 1.5) = 151.
        int height = G2ScreenLib.dpToPx(context, this.parms.height) + 1;
        int width = G2ScreenLib.dpToPx(context, this.parms.width) + 1;


        int h = (int)(height * scaleFactor);
        int w = (int)(width * scaleFactor);

        // The same w by h is given to this FrameLayout and, below, to the image view, so the image
        // occupies the whole item.
        android.widget.FrameLayout.LayoutParams p = new LayoutParams(
                w,
                h);
        this.setLayoutParams(p);

        // Built with the one-argument constructor, so it keeps its default proportional mode; iv
        // exists only after draw has run.
        iv = new G2ProportionalImageView(context);
        iv.setId(View.generateViewId());

        LinearLayout.LayoutParams ivp = new LinearLayout.LayoutParams(w, h);


        // Color choice: selected takes priority over available, and a non-selectable item uses
        // nonselectableColor with no label drawn.
        if (parms.selectable)
        {
            if (parms.selected) {

                Bitmap b = buildSelectableFromImage(context, parms.imageId,
                        selectedColor, parms.imageName, parms.width, parms.height, parms.text, fontSize, fontColor);
                iv.setImageBitmap(b);


            } else {
                if (parms.available) {

                    Bitmap b = buildSelectableFromImage(context, parms.imageId,
                            availableColor, parms.imageName, parms.width, parms.height, parms.text, fontSize, fontColor);
                    iv.setImageBitmap(b);
                } else {
                    Bitmap b = buildSelectableFromImage(context, parms.imageId,
                            unavailableColor, parms.imageName, parms.width, parms.height, parms.text, fontSize, fontColor);
                    b = buildSelectableFromImage(context, parms.imageId,
                            unavailableColor, parms.imageName, parms.width, parms.height, parms.text, fontSize, fontColor);
                    iv.setImageBitmap(b);
                }
            }
        } else {

            Bitmap b = buildNonSelectableFromImage(context, parms.imageId,
                    nonselectableColor, parms.width, parms.height, parms.text);
            iv.setImageBitmap(b);
        }

        this.addView(iv, ivp);
    }

    public void setValue(int value) { this.value = value; }
    public int getValue() { return this.value; }
    public G2LocationChooser.LocationItem getParms() { return this.parms; }

    /**
     * Reads parms directly, so this and the other parms-based methods throw NullPointerException
     * on an item built without a LocationItem.
     */
    public boolean getSelected() { return this.parms.selected; }
    public boolean isAvailable() {

        // A non-selectable item reports false whatever parms.available holds.
        if (this.parms.selectable) {
            return this.parms.available;
        } else {
            return false;
        }

    }

    public boolean isSelectable() { return this.parms.selectable;}

    /**
     * This sets parms.available, and the image bitmap is rebuilt for a selectable item that is not
     * selected.
     */
    public void setAvailable() {
        this.parms.available = true;
        // A selected item keeps its selected bitmap; only the flag changes, and the available
        // color shows once it is deselected.
        if (parms.selectable && !parms.selected)
            iv.setImageBitmap(buildSelectableFromImage(this.context, parms.imageId, availableColor, parms.imageName, parms.width, parms.height, parms.text, fontSize, fontColor));
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // Deselecting repaints with availableColor without consulting parms.available; both
        // branches need iv from draw.
        parms.selected = selected;


        if (selected)
            iv.setImageBitmap(buildSelectableFromImage(this.context, parms.imageId, selectedColor, parms.imageName, parms.width, parms.height, parms.text, fontSize, fontColor));
        else
            iv.setImageBitmap(buildSelectableFromImage(this.context, parms.imageId, availableColor, parms.imageName, parms.width, parms.height, parms.text, fontSize, fontColor));
    }

    private Bitmap getImage(String imageName) {
        // Looks the drawable up by name in the app's own package and decodes it; the bitmap
        // builders use the int overload instead.
        int resourceId = getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resourceId);

        return bmp;
    }

    private Bitmap getImage(int imageId) {
        Bitmap bitmap = null;

        // Fetches the stored bitmap for imageId from the ImagesDBOpenHelper singleton, always
        // under the ordinal of the SpotBooking image type.
        ImagesDBOpenHelper img = ImagesDBOpenHelper.getInstance(this.context);
        ImagesDBOpenHelper.imageType type = ImagesDBOpenHelper.imageType.SpotBooking;
        bitmap = img.GetImage(imageId, type.ordinal());
        return bitmap;
    }


    /**
     * Builds the tinted, labelled tile at five times the parms size; for example width 40 and
     * height 30 give a 200 × 150 bitmap.
     */
    private Bitmap buildSelectableFromImage(Context context, int imageId, String destColor, String imageName, int width, int height, String label, int fontSize, String fontColor) {


        Bitmap bitmapOriginal = null;
        try {
            bitmapOriginal = getImage(imageId);

            int w = width * 5;
            int h = height * 5;

            // Scaling without filtering keeps hard pixel edges; a null image from the lookup makes
            // this call throw, and the catch below turns that into a blank bitmap.
            bitmapOriginal = Bitmap.createScaledBitmap(bitmapOriginal, w, h, false);

            Bitmap newBitmap = Bitmap.createBitmap(
                    w, // Width
                    h, // Height
                    Bitmap.Config.ARGB_8888 // Config
            );

            // Initialize a new Paint instance to draw the Bitmap on Canvas
            Paint paint = new Paint();
            // SRC_IN against a solid color keeps each source pixel's alpha and replaces its color,
            // so the image's shape is filled solid with destColor.
            PorterDuffColorFilter srcIn = new PorterDuffColorFilter(Color.parseColor(destColor), PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(srcIn);

            // Initialize a new Canvas instance
            Canvas canvas = new Canvas(newBitmap);

            // Draw the bitmap on Canvas
            canvas.drawBitmap(bitmapOriginal, 0F, 0F, paint);

            // Font size is multiplied by 5 to match the upscaled bitmap, then converted from dip
            // to pixels for this display.
            int pSize = fontSize * 5;
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pSize, context.getResources().getDisplayMetrics());
            paint.setTextSize(px);

            float x = 0;
            float y = 0;

            // The measured width drives horizontal centering. The baseline is placed so the
            // ascent-to-descent box sits centred vertically; for example h 150, ascent −20 and
            // descent 5 give (150 + 20 − 5) / 2 = 82.5.
            float textWidth = paint.measureText(label);

            // Center the label on the bitmap
            y = (h + (-paint.ascent()) - paint.descent()) / 2f;
            x = (w - textWidth) / 2f;

            // The filter is swapped to fontColor because a color filter overrides the paint's own
            // color, so the text takes fontColor.
            PorterDuffColorFilter srcIn2 = new PorterDuffColorFilter(Color.parseColor(fontColor), PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(srcIn2);

            canvas.drawText(label, x, y, paint);

            return newBitmap;

        } catch (Exception e) {
            // On any exception, such as a color string Color.parseColor rejects, returns a fully
            // transparent bitmap at the unscaled width and height.
            return Bitmap.createBitmap(
                    width, // Width
                    height, // Height
                    Bitmap.Config.ARGB_8888 // Config
            );
        }
    }

    /**
     * Same tinting as buildSelectableFromImage, but it draws no label, so text, font size and font
     * color play no part.
     */
    private Bitmap buildNonSelectableFromImage(Context context, int imageId, String destColor, int width, int height, String label) {
        Bitmap bitmapOriginal = null;
        try {
            bitmapOriginal = getImage(imageId);

            int w = width * 5;
            int h = height * 5;

            bitmapOriginal = Bitmap.createScaledBitmap(bitmapOriginal, w, h, false);

            Bitmap newBitmap = Bitmap.createBitmap(
                    w, // Width
                    h, // Height
                    Bitmap.Config.ARGB_8888 // Config
            );

            // Initialize a new Paint instance to draw the Bitmap on Canvas
            Paint paint = new Paint();
            PorterDuffColorFilter srcIn = new PorterDuffColorFilter(Color.parseColor(destColor), PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(srcIn);

            // Initialize a new Canvas instance
            Canvas canvas = new Canvas(newBitmap);

            // Draw the bitmap on Canvas
            canvas.drawBitmap(bitmapOriginal, 0F, 0F, paint);

            return newBitmap;
        } catch (Exception e) {
            return Bitmap.createBitmap(
                    width, // Width
                    height, // Height
                    Bitmap.Config.ARGB_8888 // Config
            );
        }
    }


    /**
     * Draws a filled circle in a square bitmap four times size, with an optional outline and
     * centred text; for example size 20 gives 80 × 80 with centre and radius 40.
     */
    private Bitmap buildSelectableCircle(Context context, int size, String value, String fillColor, int fontSize, String fontColor, String strokeColor)
    {
        Paint paint = new Paint();

        int w = size * 4;
        int h = w;
        int halfsize = w / 2;
        int pSize = fontSize * 4;

        Bitmap newBitmap = Bitmap.createBitmap(
                w, // Width
                h, // Height
                Bitmap.Config.ARGB_8888 // Config
        );
        Canvas canvas = new Canvas(newBitmap);

        // Draw the border circle and the filled circle on the Canvas
        if (strokeColor != null)
        {
            // With a stroke color, the fill circle is 2 pixels smaller in radius, leaving a ring
            // of strokeColor (radius 38 to 40 in the example).
            paint.setColor(Color.parseColor(strokeColor));
            canvas.drawCircle(halfsize, halfsize, halfsize, paint);
            paint.setColor(Color.parseColor(fillColor));
            canvas.drawCircle(halfsize, halfsize, halfsize - 2, paint);
        } else {
            paint.setColor(Color.parseColor(fillColor));
            canvas.drawCircle(halfsize, halfsize, halfsize, paint);

        }

        // Font size is multiplied by 4 like the bitmap, then converted from dip to pixels.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pSize,
                context.getResources().getDisplayMetrics());
        paint.setTextSize(px);

        // Initialize an array to hold the
        // x and y coordinates of the canvas
        float xy[] = new float[2];

        // Subtract the half of required
        // text width from the x position
        xy[0] = halfsize - (paint.measureText(value) / 2);

        // Add the half of ascent of
        // the paint to y position
        xy[1] = halfsize + (-paint.ascent() / 2);

        // Subtract the half of descent
        // of the paint from y position
        xy[1] -= paint.descent() / 2;

        // Set a new color for the paint
        paint.setColor(Color.parseColor(fontColor));


        canvas.drawText(value, xy[0], xy[1], paint);


        return newBitmap;
    }

    /**
     * Draws a labelled tile at four times width and height, with an optional background from
     * fillColor and optional borders in strokeColor.
     */
    private Bitmap buildSelectableRectangle(Context context, int width, int height, String value, String fillColor, int fontSize, String fontColor, String strokeColor )
    {
        Paint paint = new Paint();

        int w = width * 4;
        int h = height * 4;
        int pSize = fontSize * 4;

        Bitmap newBitmap = Bitmap.createBitmap(
                w, // Width
                w, // Height
                Bitmap.Config.ARGB_8888 // Config
        );
        Canvas canvas = new Canvas(newBitmap);

        // With a null fillColor the background stays transparent.
        if (fillColor != null)
            canvas.drawColor(Color.parseColor(fillColor));

        // Draw the Borders on the Canvas
        if (strokeColor != null)
        {
            paint.setColor(Color.parseColor(strokeColor));
            paint.setStrokeWidth(borderWidth);

            // With the default width of 2 this gives 1, so each line's centre sits one pixel in
            // from the edge and the whole stroke stays inside the bitmap; the vertical lines stop
            // borderWidth short of top and bottom to avoid overlapping the horizontal ones.
            float halfborder = borderWidth / 2;
            // top horizonal
            canvas.drawLine(0, 0 + halfborder, w, 0 + halfborder, paint);

            // bottom horizonal
            canvas.drawLine(0, h - halfborder, w, h - halfborder, paint);

            // left vertical
            canvas.drawLine(0 + halfborder, 0 + borderWidth, 0 + halfborder, h - borderWidth, paint);

            // right vertical
            canvas.drawLine(w - halfborder, 0 + borderWidth, w - halfborder, h - borderWidth, paint);
        }

        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pSize,
                context.getResources().getDisplayMetrics());
        paint.setTextSize(px);

        // Subtract the half of required
        // text width from the x position
        float x = w / 2 - (paint.measureText(value) / 2);

        // Add the half of ascent of
        // the paint to y position
        float y = h / 2 + (-paint.ascent() / 2);

        // Subtract the half of descent
        // of the paint from y position
        y -= paint.descent() / 2;

        // Set a new color for the paint
        paint.setColor(Color.parseColor(fontColor));


        canvas.drawText(value, x, y, paint);


        return newBitmap;
    }

}
