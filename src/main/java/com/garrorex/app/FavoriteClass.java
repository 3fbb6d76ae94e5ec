/*
 * Holds one favorited class: the club id and class id pair that identifies it, plus class name,
 * club name and hours for display.
 */
package com.garrorex.app;

import java.io.Serializable;

public class FavoriteClass implements Serializable {

  public String ClubId = "";
  public String ClassId = "";
  public String ClassName = "";
  public String ClubName = "";
  public String ClassHours = "";

  public FavoriteClass() {

  }

  /**
   * Sets only the identifying pair; the display fields stay empty strings, so such an entry sorts
   * ahead of named ones by class name.
   */
  public FavoriteClass(String ClubId, String ClassId){
	  this.ClubId = ClubId;
	  this.ClassId = ClassId;
  }
  
  public FavoriteClass(String ClubId, String ClubName, String ClassId, String ClassName, String ClassHours){
	  this.ClubId = ClubId;
	  this.ClassId = ClassId;
	  this.ClassName = ClassName;
	  this.ClubName = ClubName;
	  this.ClassHours = ClassHours;
  }
}
