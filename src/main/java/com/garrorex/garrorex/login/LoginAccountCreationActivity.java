/*
 * Builds the fragment for the account creation screen. It reads the mode string, the member
 * account and the account summary from the launching intent's extras and passes them to the
 * fragment's factory.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.AccountSummary;
import com.garrorex.api.MemberAccount;

public class LoginAccountCreationActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        String mode = getIntent().getStringExtra("com.garrorex.garrorex.login.Mode");
        // Both objects arrive as Serializable extras and are cast back to their types. A missing
        // extra gives null, and that null is passed straight into the fragment arguments.
        MemberAccount ma = (MemberAccount) getIntent().getSerializableExtra("com.garrorex.garrorex.login.MemberAccount");
        AccountSummary summary = (AccountSummary) getIntent().getSerializableExtra("com.garrorex.garrorex.login.AccountSummary");
        return LoginAccountCreationFragment.newInstance(mode, ma, summary);
    }
}
