package com.garrorex.workoutjournal.data;

/**
 * One row of the Learn content: a category with its parent and, inside a category, one content
 * item with its title and text.
 */
public class LearnData {
	public int ParentcategoryId;
	public String ParentcategoryName;
	public int categoryId;
	public String categoryName;
	public String description;
	public boolean isSectionHeader;
	public boolean startNewPage;
	public String categoryIcon;
	public String categoryImage;
	public String iconName;
	public String title;
	public String text;
}
