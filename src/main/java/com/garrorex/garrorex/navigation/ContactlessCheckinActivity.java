/*
 * Shows a contactless check-in tile widget as the screen's content and runs its click action
 * whenever the activity resumes. onCreate enables the action bar's up button, adds the widget to
 * the flHolder frame and, when the user is not logged in, opens LoginActivity with an extra naming
 * this screen. onResume calls processOnClick on the widget, so the action runs each time the
 * screen comes to the foreground, including after returning from login.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.BaseNonFragmentActivity;
import com.garrorex.api.Lib;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileContactlessWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

public class ContactlessCheckinActivity extends BaseNonFragmentActivity {
    ActionBar ab;
    Context context;
    HomepageTileContactlessWidget homepageTileContactlessWidget;


    FrameLayout flHolder;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        setContentView(com.garrorex.garrorex.R.layout.activity_contactless_checkin);
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);


        homepageTileContactlessWidget = new HomepageTileContactlessWidget(context, HomepageTileWidgetBase.Style.widget);

        flHolder = findViewById(com.garrorex.garrorex.R.id.flHolder);

        flHolder.addView(homepageTileContactlessWidget);

        if(!new Lib().IsUserLoggedIn(context))
        {
            Intent i = new Intent(context, LoginActivity.class);
            // Tells LoginActivity which screen sent the user there.
            i.putExtra("camefrom", "contactlesscheckinactivity");
            startActivity(i);
        }




    }

    @Override
    public void onResume() {
        super.onResume();

        homepageTileContactlessWidget.processOnClick();

    }



}
