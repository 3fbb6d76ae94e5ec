/*
 * Hosts ClassDescriptionFragment for the AerobicClass sent as the serializable "selectedClass"
 * extra, and hands it on unchanged as the fragment argument.
 */
package com.garrorex.garrorex.search.classes;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.AerobicClass;

public class ClassDescriptionActivity extends BaseActivity 
{
	private AerobicClass classSelected;
		
	@Override
	protected Fragment createFragment() 
	{		
		classSelected = (AerobicClass)getIntent().getSerializableExtra("selectedClass");	
		return ClassDescriptionFragment.newInstance(classSelected);
	}
}
