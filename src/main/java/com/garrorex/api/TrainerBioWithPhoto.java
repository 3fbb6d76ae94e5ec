/*
 * Serializable trainer profile with the same fields as TrainerBio plus photo bytes; the empty
 * constructor leaves every string and Photo null and EmployeeID zero.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrainerBioWithPhoto implements Serializable{
	public String Certificates;
	public int EmployeeID;
	public String Hobbies;
	public String Name;
	public byte[] Photo;
	public String Title;

	public TrainerBioWithPhoto(String Certificate, int EmployeeID, String Hobbies, String Name, byte[] Photo, String Title)
	{
		this.Certificates = Certificate;
		this.EmployeeID = EmployeeID;
		this.Hobbies = Hobbies;
		this.Name = Name;
		// Keeps the caller's array by reference, so later changes to it show through Photo.
		this.Photo = Photo;
		this.Title = Title;
	}
	public TrainerBioWithPhoto()
	{
		
	}
}
