/*
 * Hosts NotificationsQRAvailableFragment, which reads its id from this activity's "msgId" extra.
 */
package com.garrorex.garrorex.notifications;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class NotificationsQRAvailableActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new NotificationsQRAvailableFragment();
	}

}
