/*
 * A homepage tile that opens ContactUsActivity on the contact-us tab. Every constructor goes
 * through init, which stores the context, casts getContext() to FragmentActivity, sets the target
 * activity and draws the tile with its icon and click handler. A tap first broadcasts the
 * drawer-close action. Then, when this tile is not the active button, it starts the target
 * activity and passes along any data from the homepage parameters.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.about.ContactUsActivity;
import com.garrorex.garrorex.membership.MembershipActivity;

public class HomepageTileContactUsWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileContactUsWidget(Context context){
        super(context);
        init(context, null);
    }

    public HomepageTileContactUsWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileContactUsWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileContactUsWidget(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileContactUsWidget(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileContactUsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Called from every constructor; the cast throws ClassCastException unless the hosting context
     * is a FragmentActivity.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        this.activityToStart = ContactUsActivity.class;
        draw();
    }

    private void draw() {
        View view = this.draw(R.drawable.contactless_checkin_small);

        final LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(v -> {
            processOnClick();
        });
    }

    /**
     * Taps on a layout-only tile do nothing. The close broadcast goes out even when the tile is
     * the active button, but the activity only starts when it is not.
     */
    private void processOnClick() {
        if(forLayout){
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if (!isActiveButton) {
            final Intent activityIntent = new Intent(this.context, activityToStart);
            // Passes the contact-us value of MembershipActivity.tabNames under the key tab; the
            // data extra is added only when the parameters carry non-null data.
            activityIntent.putExtra("tab", MembershipActivity.tabNames.contactus);

            if(parameters.data != null)
                activityIntent.putExtra("data", parameters.data);

            // In drawer style the start is posted to the main looper 300 ms later, after the close
            // broadcast has been sent; every other style starts the activity immediately.
            if(style == Style.drawer){
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(activityIntent);
                    }
                }, 300);
            }else{
                context.startActivity(activityIntent);
            }
        }
    }
}
