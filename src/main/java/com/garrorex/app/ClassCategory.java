package com.garrorex.app;

import java.io.Serializable;

/**
 * A class category from the club database's ClassCategory table.
 */
public class ClassCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	public int ClassCategoryID = 0;
	public String ClassCategoryName = "";
}
