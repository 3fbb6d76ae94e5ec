/*
 * Serializable titled list of strings: the title is fixed in the constructor, and the list stays
 * null until setProfileValues stores the caller's list by reference.
 */
package com.garrorex.api;

import java.util.ArrayList;

public class AccountProfile implements java.io.Serializable {
	private String mTitle;
	private ArrayList<String> mList;
	public AccountProfile(String title){
		mTitle = title;
	}
	public String getTitle(){
		return mTitle;
	}
	public void setProfileValues (ArrayList<String> al){
		mList = al;
	}
	public ArrayList<String> getListofValues(){
		return mList;
	}
	

}
