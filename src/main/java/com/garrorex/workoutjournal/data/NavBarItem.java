package com.garrorex.workoutjournal.data;

/**
 * One Nav_Item row: the label, the action it triggers and its icon name.
 */
public class NavBarItem {
	public String text;
	public String action;
	public String iconName;
}
