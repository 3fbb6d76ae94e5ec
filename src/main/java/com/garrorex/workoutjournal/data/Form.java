/*
 * Holds one form's details and its ordered list of questions, and gives each new form a random
 * UUID as its ResponseId. Cloning first copies every field and then rebuilds the question list
 * from per-question clones, so questions in the copy can be edited without changing the original.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class Form implements Serializable, Cloneable {
	public String Name;
	public int FormId;
	public int FormTypeId;
	public String FormType;
	public String FormDescription;
	public ArrayList<Question> Questions;
	public String StartDate;
	public String EndDate;
	public String ResponseId;
	public boolean IsCompleted;
	public String DeviceCreateDate;
	
	public Form(){
		ResponseId = UUID.randomUUID().toString();
	}
	/**
	 * Clone
	 */
	
	@Override
    public Object clone() {
        Form obj = null;
		try {
			// super.clone does not run the constructor, so the copy keeps this form's ResponseId
			// instead of getting a new UUID.
			obj = (Form)super.clone();
			obj.Questions = new  ArrayList<Question> ();
			// Questions must be non-null here; the new list keeps the same order and size.
			for (int i=0; i<this.Questions.size(); i++){
				obj.Questions.add( (Question)(this.Questions.get(i).clone()));
			}
			return obj;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return obj;
    }
	
}
