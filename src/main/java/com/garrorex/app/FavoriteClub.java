/*
 * Holds one favorited club: its id plus name, phone and hours for display. Every field starts as
 * an empty string, so unset ones are empty rather than null.
 */
package com.garrorex.app;

import java.io.Serializable;

public class FavoriteClub implements Serializable {

  public String ClubId = "";
  public String ClubName = "";
  public String ClubPhone = "";
  public String ClubHours = "";

  public FavoriteClub() {
	  
  }
  
  public FavoriteClub(String ClubId) {
	  this.ClubId = ClubId;
  }
  
  public FavoriteClub(String ClubId, String ClubName, String ClubPhone, String ClubHours) {
	  this.ClubId = ClubId;
	  this.ClubName = ClubName;
	  this.ClubPhone = ClubPhone;
	  this.ClubHours = ClubHours;
  }
}
