/*
 * Draws the messages tile in one of several styles and badges it with the stored notification
 * count. Each constructor calls init, which calls draw. draw inflates a layout chosen by the style
 * into this view and reads the count from NotificationsOpenHelper. It then fills the icons, text
 * and badge from the parameters inherited from the base class, and points the tile's btnAction
 * view at processOnClick. A click broadcasts the drawer-close action and opens
 * NotificationsActivity. update() clears the children and runs draw again, so the badge can be
 * refreshed after the count changes.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2TextLib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

public class HomepageTileMessagesWidget extends HomepageTileWidgetBase {

    /**
     * Context passed to the constructor; draw uses it for inflation, the image database and badge
     * bitmaps, and processOnClick uses it for the broadcast and startActivity.
     */
    private Context context;
    /**
     * Set in init by casting getContext(), so the widget can only live inside a FragmentActivity.
     */
    FragmentActivity activity;

    public HomepageTileMessagesWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileMessagesWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileMessagesWidget(Context context, Style style, HomePageParameter parameter) {
        super(context, style, parameter);
        init(context, null);
    }

    public HomepageTileMessagesWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMessagesWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMessagesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException. With no
     * parameters the homepage style becomes none, so a tile built from XML gets the
     * homepage_tile_messages3 layout, while a tile built with a style keeps it.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity)getContext();
        if (parameters == null && style == Style.homepage) {
            style = Style.none;
        }

        //initial draw
        draw();
    }

    /**
     * Picks the layout from the style first, because each later branch looks up view ids that only
     * that layout is expected to provide. The bottom, card and drawer branches return early. For
     * the remaining styles, the image, text and click listener are set only when parameters is
     * non-null, so a tile without parameters is inflated but gets no click listener in those
     * styles.
     */
    private void draw() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myFragmentView;
        if (style == Style.bottom) {
            // The layout is inflated with attachToRoot true, so it is added directly as a child of
            // this widget; update relies on removeAllViews to avoid stacking a second copy.
            myFragmentView = inflater.inflate(R.layout.bottomnav_messages_widget, this, true);
        }
        else if (style == Style.drawer) {
            myFragmentView = inflater.inflate(R.layout.drawer_list, this, true);
        }
        else if (style == Style.gridButton) {
            myFragmentView = inflater.inflate(R.layout.homepage_tile_messages_button, this, true);
        }
        else if (style == Style.card) {
            myFragmentView = inflater.inflate(R.layout.homepage_card_item, this, true);
        }
        else if (style == Style.none) {
            myFragmentView = inflater.inflate(R.layout.homepage_tile_messages3, this, true);
        }
        else {
            myFragmentView = inflater.inflate(R.layout.homepage_tile_messages, this, true);
        }

        // Total count from NotificationsOpenHelper.getNotificationCount, read through the
        // application context rather than the view's context; every branch below uses this one
        // value.
        int notificationCount = checkNotifications();

        ImageView imgMsgCount = (ImageView) myFragmentView.findViewById(R.id.imgMsgCount);
        ImageView imgMsg0 = (ImageView) myFragmentView.findViewById(R.id.imgMsg0);
        ImageView imgMsg1 = (ImageView) myFragmentView.findViewById(R.id.imgMsg1);

        if (notificationCount > 0) {
            // Passes 1 when at least one notification exists and 0 otherwise, so three
            // notifications and one notification give the same argument.
            getHomePageParameter("messages",1);
        }
        else {
            getHomePageParameter("messages",0);
        }

        if (style == Style.bottom) {
            LinearLayout linearLayout = (LinearLayout) myFragmentView.findViewById(R.id.btnAction);

            linearLayout.setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            processOnClick();
                        }
                    }
            );
            // The bottom bar shows a numeric badge only when the count is positive, for example
            // the text "3" for three notifications, and removes the badge with GONE at zero so it
            // takes no space.
            if (notificationCount > 0) {
                if (parameters == null) {
                    // Without parameters the badge uses the fixed colour strings given here
                    // instead of parameters.iconColor.
                    imgMsgCount.setImageBitmap(Lib.buildNoticeCountImage(context,Integer.toString(notificationCount),"#FFED1C24",1,"#FFFFFFFF","#FFED1C24"));
                }
                else {
                    imgMsgCount.setImageBitmap(Lib.buildNoticeCountImage(context,Integer.toString(notificationCount),parameters.iconColor,1,"#FFFFFFFF",parameters.iconColor));
                }
                imgMsgCount.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgMsgCount.setVisibility(View.VISIBLE);
            }
            else {
                imgMsgCount.setVisibility(View.GONE);
            }
            return;
        }
        else if (style == Style.card) {
            LinearLayout linearLayout;


            // Card styling is left to the base class's setupCard; this branch only adds the click
            // handler on btnAction.
            setupCard(myFragmentView);

            linearLayout = (LinearLayout) myFragmentView.findViewById(R.id.btnAction);

            linearLayout.setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            processOnClick();
                        }
                    }
            );
            return;
        }
        else if (style != Style.homepage && style != Style.gridButton && style != Style.drawer) {
            if (parameters != null) {
                byte[] bitmapImage = ImagesDBOpenHelper.getInstance(this.context).GetImageBinary(parameters.imageId, 1);
                if (bitmapImage != null) {
                    BitmapFactory.decodeByteArray(bitmapImage, 0, bitmapImage.length);
                }

                FrameLayout outerframe = (FrameLayout) myFragmentView.findViewById(R.id.btnAction);

                // Zero notifications show the plain icon imgMsg0 and hide the badge; otherwise
                // imgMsg1 and the badge are shown, with the count drawn in parameters.iconColor.
                if (notificationCount == 0) {
                    imgMsg0.setVisibility(View.VISIBLE);
                    imgMsg1.setVisibility(View.INVISIBLE);
                    imgMsgCount.setVisibility(View.INVISIBLE);
                    // Tinting is skipped when iconColor is null, leaving the icon's own colours.
                    if (parameters.iconColor != null) {
                        imgMsg0.setColorFilter(Color.parseColor(parameters.iconColor));
                    }
                }
                else {
                    imgMsg0.setVisibility(View.INVISIBLE);
                    imgMsg1.setVisibility(View.VISIBLE);
                    imgMsgCount.setVisibility(View.VISIBLE);
                    imgMsgCount.setImageBitmap(Lib.buildNoticeCountImage(context, Integer.toString(notificationCount), parameters.iconColor, 1, "#FFFFFFFF", parameters.iconColor));
                    imgMsgCount.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                outerframe.setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                processOnClick();
                            }
                        }
                );
                return;
            }
        }
        else {
            if (parameters != null) {
                // Size argument 1 is passed to GetImageBinary; when no binary comes back, bitmap
                // stays null and the layout's default icons are kept.
                int imageSize = 1;
                byte[] bitmapBinary = ImagesDBOpenHelper.getInstance(this.context).GetImageBinary(parameters.imageId, imageSize);

                Bitmap bitmap = null;
                if (bitmapBinary != null) {
                    bitmap = BitmapFactory.decodeByteArray(bitmapBinary, 0, bitmapBinary.length);
                }

                // The drawer row uses its own ids (txtName, imgIcon) and a LinearLayout btnAction,
                // so it returns before the tile code below.
                if (style == Style.drawer) {
                    TextView title = (TextView) myFragmentView.findViewById(R.id.txtName);
                    ImageView img = (ImageView) myFragmentView.findViewById(R.id.imgIcon);
                    if (bitmap != null) {
                        img.setImageBitmap(bitmap);
                    }
                    else {
                        img.setImageResource(R.drawable.messages_small);
                    }
                    if (parameters.iconColor != null) {
                        img.setColorFilter(Color.parseColor(parameters.iconColor));
                    }
                    // The second text line is appended with a space only if it has non-blank
                    // content; for example "My" and "Messages" become "My Messages".
                    if (parameters.textLine2 != null && parameters.textLine2.trim().length() > 0) {
                        title.setText(G2TextLib.formatText(parameters.textLine1 + " " + parameters.textLine2));
                    }
                    else {
                        title.setText(G2TextLib.formatText(parameters.textLine1));
                    }
                    // The title colour signals pending messages: borderColor when the count is
                    // positive, text1Color when it is zero, each applied only if non-blank.
                    if (notificationCount > 0) {
                        if (parameters.borderColor != null && parameters.borderColor.trim().length() > 0) {
                            title.setTextColor(Color.parseColor(parameters.borderColor));
                        }
                    }
                    else {
                        if (parameters.text1Color != null && parameters.text1Color.trim().length() > 0) {
                            title.setTextColor(Color.parseColor(parameters.text1Color));
                        }
                    }

                    LinearLayout outerframe = (LinearLayout) myFragmentView.findViewById(R.id.btnAction);
                    outerframe.setOnClickListener(
                            new OnClickListener() {
                                public void onClick(View v) {
                                    processOnClick();
                                }
                            }
                    );
                    return;
                }

                FrameLayout outerframe = (FrameLayout) myFragmentView.findViewById(R.id.btnAction);

                // Only the homepage style tints the frame background to draw a border; other
                // styles keep the layout's background.
                if (style == Style.homepage) {
                    //border around frame
                    outerframe.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }
                //Main text
                TextView txtLine1 = (TextView) myFragmentView.findViewById(R.id.tvLine1);
                txtLine1.setText(G2TextLib.formatText(parameters.textLine1));
                txtLine1.setTextColor(Color.parseColor(parameters.text1Color));


                //Subtext
                if (parameters.textLine2.length() > 0) {
                    TextView txtLine2 = (TextView) myFragmentView.findViewById(R.id.tvLine2);
                    txtLine2.setText(G2TextLib.formatText(parameters.textLine2));
                    txtLine2.setTextColor(Color.parseColor(parameters.text2Color));
                }


                if (notificationCount > 0) {
                    // Grid buttons draw the badge in a fixed colour string rather than
                    // parameters.iconColor.
                    if (style == Style.gridButton) {
                        imgMsgCount.setImageBitmap(Lib.buildNoticeCountImage(context, Integer.toString(notificationCount), "#1E90FF", 1, "#FFFFFFFF", "#1E90FF"));
                    }
                    else {
                        imgMsgCount.setImageBitmap(Lib.buildNoticeCountImage(context, Integer.toString(notificationCount), parameters.iconColor, 1, "#FFFFFFFF", parameters.iconColor));
                    }
                    imgMsgCount.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgMsgCount.setVisibility(VISIBLE);
                    // With notifications, grid buttons keep the plain icon visible under the
                    // badge, while the homepage tile hides imgMsg0 and removes imgMsg1 so that
                    // only the badge shows.
                    if (style == Style.gridButton) {
                        imgMsg0.setVisibility(View.VISIBLE);
                        imgMsg1.setVisibility(View.INVISIBLE);
                    }
                    else {
                        imgMsg0.setVisibility(View.INVISIBLE);
                        imgMsg1.setVisibility(View.GONE);
                    }
                }
                else {
                    imgMsgCount.setVisibility(View.INVISIBLE);
                    imgMsg0.setVisibility(View.VISIBLE);
                    imgMsg1.setVisibility(View.INVISIBLE);
                }
                // Tinting both icons here means a custom bitmap set below is tinted too, because
                // the colour filter stays on the ImageView.
                if (parameters.iconColor != null) {
                    imgMsg0.setColorFilter(Color.parseColor(parameters.iconColor));
                    imgMsg1.setColorFilter(Color.parseColor(parameters.iconColor));
                }
                if (bitmap != null) {
                    imgMsg0.setImageBitmap(bitmap);
                    imgMsg1.setImageBitmap(bitmap);
                }

                //click listener on outer tile
                outerframe.setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                processOnClick();
                            }
                        }
                );
            }
        }
    }

    /**
     * forLayout stops all click handling. The drawer-close broadcast is sent before the
     * isActiveButton check, so tapping the current screen's button still closes the drawer without
     * starting anything.
     */
    private void processOnClick() {
        if (forLayout) {
            return;
        }
        Intent drawerIntent = new Intent();
        drawerIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(drawerIntent);
        if (isActiveButton) {
            return;
        }
        // Analytics is recorded before the activity is started, on every click that gets past both
        // guards.
        AnalyticsLib.TrackHome("home", "messages", "");
        Intent i = new Intent(context, NotificationsActivity.class);

        // In the drawer the start is posted 300 ms later on the main looper so the press animation
        // can be seen; other styles start immediately.
        if (HomepageTileWidgetBase.Style.drawer == style) {
            //delay to view button click animation
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(i);
                }
            }, 300);
        } else {
            context.startActivity(i);
        }
    }

    /**
     * Removes all child views before drawing again, since draw inflates with attachToRoot true and
     * would otherwise add a second layout beside the first.
     */
    public void update() {
        removeAllViews();
        draw();
    }

    /**
     * Reads the unread count, unlike checkNotifications below, which returns the total that draw
     * uses.
     */
    private int checkUnreadNotifications() {
        return NotificationsOpenHelper.getInstance(App.AppContext()).getUnreadNotificationCount();
    }

    private int checkNotifications() {
        return NotificationsOpenHelper.getInstance(App.AppContext()).getNotificationCount();
    }
}
