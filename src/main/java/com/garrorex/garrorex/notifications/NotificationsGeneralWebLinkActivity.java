/*
 * Hosts NotificationsGeneralWebLinkFragment. Pressing Back starts the notification list instead of
 * finishing this activity.
 */
package com.garrorex.garrorex.notifications;

import android.content.Intent;
import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class NotificationsGeneralWebLinkActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new NotificationsGeneralWebLinkFragment();
	}
	
    @Override
    public void onBackPressed(){
        Intent i = new Intent(this, NotificationsActivity.class);
        startActivity(i);
    }

}
