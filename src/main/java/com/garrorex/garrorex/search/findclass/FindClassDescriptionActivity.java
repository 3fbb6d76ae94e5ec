/*
 * Hosts the class description screen by passing the AerobicClass serialized under "classDetail" in
 * the launching intent to FindClassDescriptionFragment.
 */
package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.AerobicClass;

public class FindClassDescriptionActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        AerobicClass classDetail = (AerobicClass) getIntent()
                .getSerializableExtra("classDetail");
        return FindClassDescriptionFragment.newInstance(classDetail);
    }

}
