package com.garrorex.app;

import java.io.Serializable;

/**
 * One control of a homepage section, read from the club database's HomePageParameter table.
 * The capitalised text and colour fields carry the same values as their lower-case forms, for
 * the older tiles that read them under those names.
 */
public class HomePageParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	public int itemParmId = 0;
	public int paramId = 0;
	public int sectionId = 0;
	public String controlType = "";
	public int row = 0;
	public int col = 0;
	public int alternate = 0;
	public String allowedForService = "";
	public String data;
	public int imageId = 0;
	public int urlId = 0;
	public String itemId = "";
	public String action = "";
	public String iconName = "";

	public String textLine1 = "";
	public String textLine2 = "";
	public String text1Color = "";
	public String text2Color = "";
	public String iconColor = "";
	public String borderColor = "";
	public String backgroundColor = "";

	public String TextLine1 = "";
	public String TextLine2 = "";
	public String Text1Color = "";
	public String Text2Color = "";
	public String IconColor = "";
	public String BorderColor = "";
}
