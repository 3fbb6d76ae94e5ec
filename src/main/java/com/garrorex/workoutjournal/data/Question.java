/*
 * Describes one question on a form: how its answer is typed and formatted, its unit of measure,
 * the category it belongs to, and the answers collected for it. Each new question gets its own
 * random ResponseDataId and an empty response list. Form.clone calls clone on each question to
 * build a deep copy of a form.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class Question implements Cloneable, Serializable{
	private static final long serialVersionUID = 1L;
	public int maxThatCanBeSelected;
	public int responseSetId;
	public ArrayList<String> response;
	/**
	 * Unit fields start as empty strings rather than null, so they can be compared or shown
	 * without a null check.
	 */
	public boolean hasUnitOfMeasure=false;
	public String unitOfMeasure="";
	public String defaultUnitOfMeasure="";
	public String selectedUnitOfMeasure="";
	public String defaultValue;
	public String reaponseSetDescription;
	public float ResponseNumber;
	public int responseDataTypeId;
	public int responseFormatTypeId;
	public String responseList;
	
	public int categoryQuestionSeq;
	public int ParentCategoryID;
	public String ParentCategoryName;
	public String categoryName;

	public int required;
	public boolean showCategoryHeader;
	public int categoryId;
	public String questionText;
	
	public int questionId;
	public String ResponseDataId;
	
	public boolean ShowCategoryHeader;
	public boolean StartNewPage;
	
	
	public Question(){
		response = new ArrayList<String>();
		ResponseDataId=UUID.randomUUID().toString();
		maxThatCanBeSelected=0;
	}
	
	/**
	 * Clone
	 */
	
	@Override
    public Object clone() {
        Question obj = null;
		try {
			// The field-by-field copy keeps this question's ResponseDataId, because the
			// constructor is not run for a clone.
			obj = (Question)super.clone();
			// A fresh list stops the copy and the original from sharing one response list; the
			// String elements themselves are immutable, so sharing them is harmless.
			obj.response = new  ArrayList<String> ();
			for (int i=0; i<this.response.size(); i++){
				obj.response.add(this.response.get(i));
			}
			return obj;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return obj;
    }

}
