package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.App;
import com.g2.lib.G2TextLib;
import com.garrorex.api.Lib;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.garrorex.R;

/**
 * Common base of the homepage tiles. The constructors only store the style and parameters; each
 * tile draws itself from its own init, usually through draw(int), which inflates the layout of the
 * style and fills it from parameters.
 */
public class HomepageTileWidgetBase extends LinearLayout {

    /**
     * Where a tile is shown: a homepage tile, a card, a drawer row, a bottom navigation button, a
     * grid button, a section button, a stand-alone widget, or none (tile without parameters).
     */
    public enum Style {
        homepage,
        card,
        drawer,
        bottom,
        gridButton,
        button,
        widget,
        none
    }

    /**
     * Colour of the icon and text of the bottom button that stands for the current screen.
     */
    public static final String ACTIVE_COLOR = "#F37124";

    public Style style = Style.homepage;
    public HomePageParameter parameters;
    /**
     * Set for tiles that are only shown while configuring a layout; their taps do nothing.
     */
    public boolean forLayout = false;
    /**
     * True when the tile's target is the activity showing it (see setActivityName).
     */
    public boolean isActiveButton = false;
    public Class activityToStart;
    protected boolean loggedIn = false;
    protected Context context;
    /**
     * The icon view of the drawn layout.
     */
    protected ImageView imgIcon;

    private View drawnView;

    public HomepageTileWidgetBase(Context context) {
        super(context);
        init(context);
    }

    public HomepageTileWidgetBase(Context context, Style style) {
        super(context);
        this.style = style;
        init(context);
    }

    public HomepageTileWidgetBase(Context context, Style style, HomePageParameter parameters) {
        super(context);
        this.style = style;
        this.parameters = parameters;
        init(context);
    }

    public HomepageTileWidgetBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HomepageTileWidgetBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        loggedIn = new Lib().IsUserLoggedIn(context);
    }

    /**
     * Inflates the layout of the current style into this view and sets it up with the given icon.
     * Every layout has btnAction as a LinearLayout, which the tiles use for their click handler.
     */
    protected View draw(int iconResId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        switch (style) {
            case drawer:
                view = inflater.inflate(R.layout.drawer_list, this, true);
                setupDrawer(view, iconResId);
                break;
            case bottom:
                view = inflater.inflate(R.layout.bottomnav_widget, this, true);
                setupDrawer(view, iconResId);
                break;
            case gridButton:
            case button:
                view = inflater.inflate(R.layout.gridbutton_widget, this, true);
                setupGridButton(view, iconResId);
                break;
            default:
                view = inflater.inflate(R.layout.homepage_card_item, this, true);
                setupCard(view, iconResId);
                break;
        }
        drawnView = view;
        imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        return view;
    }

    /**
     * Fills a card: both text lines, the stored tile image (the layout's icon stays when none is
     * stored) and the border and background colours.
     */
    protected void setupCard(View view) {
        setupCard(view, 0);
    }

    private void setupCard(View view, int iconResId) {
        drawnView = view;
        if (parameters == null) return;

        TextView tvLine1 = (TextView) view.findViewById(R.id.tvLine1);
        TextView tvLine2 = (TextView) view.findViewById(R.id.tvLine2);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        View btnAction = view.findViewById(R.id.btnAction);

        if (tvLine1 != null) {
            tvLine1.setText(G2TextLib.formatText(parameters.textLine1));
            setTextColor(tvLine1, parameters.text1Color);
        }
        if (tvLine2 != null) {
            if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                tvLine2.setText(G2TextLib.formatText(parameters.textLine2));
                setTextColor(tvLine2, parameters.text2Color);
                tvLine2.setVisibility(View.VISIBLE);
            } else {
                tvLine2.setVisibility(View.GONE);
            }
        }
        if (imgIcon != null) {
            Bitmap bitmap = getTileImage();
            if (bitmap != null)
                imgIcon.setImageBitmap(bitmap);
            else if (iconResId != 0)
                imgIcon.setImageResource(iconResId);
            if (isColor(parameters.iconColor))
                imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));
        }
        if (btnAction != null) {
            if (isColor(parameters.backgroundColor))
                btnAction.setBackgroundColor(Color.parseColor(parameters.backgroundColor));
            else if (isColor(parameters.borderColor) && btnAction.getBackground() != null)
                btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Fills a drawer row or a bottom navigation button: one text line (both text lines joined)
     * and the icon, the stored tile image when there is one.
     */
    protected void setupDrawer(View view, int iconResId) {
        drawnView = view;
        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

        Bitmap bitmap = getTileImage();
        if (imgIcon != null) {
            if (bitmap != null)
                imgIcon.setImageBitmap(bitmap);
            else
                imgIcon.setImageResource(iconResId);
        }
        if (parameters == null) return;

        if (txtName != null) {
            if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0)
                txtName.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
            else
                txtName.setText(G2TextLib.formatText(parameters.textLine1));
        }
        applyColors();
    }

    /**
     * Fills a grid button: the icon and the first text line.
     */
    protected void setupGridButton(View view, int iconResId) {
        drawnView = view;
        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

        Bitmap bitmap = getTileImage();
        if (imgIcon != null) {
            if (bitmap != null)
                imgIcon.setImageBitmap(bitmap);
            else
                imgIcon.setImageResource(iconResId);
        }
        if (parameters == null) return;

        if (txtName != null)
            txtName.setText(G2TextLib.formatText(parameters.textLine1));
        applyColors();
    }

    /**
     * Marks the tile active when its target activity is the named one (the simple class name of
     * the hosting activity) and shows it in the active colour.
     */
    public void setActivityName(String activityName) {
        isActiveButton = activityToStart != null && activityName != null
                && activityToStart.getSimpleName().equals(activityName);
        if (drawnView != null && (style == Style.bottom || style == Style.drawer || style == Style.gridButton))
            applyColors();
    }

    /**
     * Replaces parameters with the row of the named control for the given variant (for example 1
     * when the tile has something to show, 0 otherwise), from the same section.
     */
    protected void getHomePageParameter(String name, int variant) {
        if (parameters == null) return;

        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        HomePageParameter p = db.getHomePageParameter(name, parameters.sectionId, App.ClubBrandId, App.VariantId, 0, parameters.alternate, variant);
        if (p != null)
            parameters = p;
    }

    private void applyColors() {
        if (drawnView == null || parameters == null) return;
        TextView txtName = (TextView) drawnView.findViewById(R.id.txtName);
        ImageView imgIcon = (ImageView) drawnView.findViewById(R.id.imgIcon);

        String iconColor = isActiveButton ? ACTIVE_COLOR : parameters.iconColor;
        String textColor = isActiveButton ? ACTIVE_COLOR : parameters.text1Color;
        if (imgIcon != null && isColor(iconColor))
            imgIcon.setColorFilter(Color.parseColor(iconColor));
        if (txtName != null)
            setTextColor(txtName, textColor);
    }

    private Bitmap getTileImage() {
        if (parameters == null || parameters.imageId <= 0) return null;
        byte[] bytes = ImagesDBOpenHelper.getInstance(getContext()).GetImageBinary(parameters.imageId, ImagesDBOpenHelper.imageType.HomePage.ordinal());
        if (bytes == null) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static void setTextColor(TextView tv, String color) {
        if (isColor(color))
            tv.setTextColor(Color.parseColor(color));
    }

    private static boolean isColor(String color) {
        if (color == null || color.trim().length() == 0) return false;
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
}
