/*
 * Favorite class record keyed by club, class, day and time; IsActive is an int, not a boolean.
 */
package com.garrorex.api;

public class FavoriteClass {
	public int ClubId = 0;
	public int ClassId = 0;
	public int ClassDay = 0;
	public String ClassTime = "";
	public String CreateDate = "";
	public String ModifiedDate = "";
	public int IsActive = 0;
}
