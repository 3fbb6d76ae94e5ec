/*
 * Hosts NotificationsGeneralFragment, which reads its id from this activity's "msgId" extra.
 */
package com.garrorex.garrorex.notifications;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class NotificationsGeneralActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new NotificationsGeneralFragment();
	}

}
