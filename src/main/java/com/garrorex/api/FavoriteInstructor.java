/*
 * Favorite instructor record with the same dates and int IsActive as FavoriteClub.
 */
package com.garrorex.api;

public class FavoriteInstructor {
	public int InstructorId = 0;
	public String CreateDate = "";
	public String ModifiedDate = "";
	public int IsActive = 0;
}
