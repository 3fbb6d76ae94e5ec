/*
 * Serializable trainer profile fields with no explicit constructor; strings start null.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrainerBio implements Serializable{
	public String Certificates;
	public int EmployeeID;
	public String Hobbies;
	public String Name;
	public String Title;
}
