/*
 * Holds one favorited instructor as an id and display name, both starting as empty strings.
 */
package com.garrorex.app;

import java.io.Serializable;

public class FavoriteInstructor implements Serializable {

  public String InstructorId = "";
  public String InstructorName = "";

  public FavoriteInstructor() {

  }

  public FavoriteInstructor(String InstructorId, String InstructorName){
	  this.InstructorId = InstructorId;
	  this.InstructorName = InstructorName;
  }
}
