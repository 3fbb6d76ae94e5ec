/*
 * Favorite club record with create and modified dates and an int IsActive.
 */
package com.garrorex.api;

public class FavoriteClub {
	public int ClubId = 0;
	public String CreateDate = "";
	public String ModifiedDate = "";
	public int IsActive = 0;
}
