package com.garrorex.app;

/**
 * An instructor from the club database's Instructor table.
 */
public class Instructor {

	public int InstructorID;
	public String Name;
	public String Title;
	public String Bio;

	public Instructor(int instructorID, String name, String title, String bio) {
		this.InstructorID = instructorID;
		this.Name = name;
		this.Title = title;
		this.Bio = bio;
	}
}
