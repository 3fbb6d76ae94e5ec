/*
 * Serializable MyZone settings: a message, int flags for member and employee status, text opt-in
 * and each class or video feature, and landing-page URLs for several class types.
 */
package com.garrorex.api;

public class MyZone implements java.io.Serializable {

	public String Message;
	public int IsAvailableToMember;
	public int IsEmployee;
	public int IsTextOptIn;
	public int IsPTVideosEnabled;
	public int IsVideoSessionAvailable;
	public int IsClubReservationAvailable;
	public int IsStretchAvailable;
	public int IsHIITAvailable;
	public int IsHotYogaAvailable;
	public int IsPilatesAvailable;
	public int IsGroupTrainingAvailable;
	public int IsNCFITAvailable;
	public String StretchLandingPageURL;
	public String HIITLandingPageURL;
	public String HotYogaLandingPageURL;
	public String PilatesLandingPageURL;
	public String GroupTrainingLandingPageURL;
}
