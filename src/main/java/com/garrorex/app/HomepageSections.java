package com.garrorex.app;

import java.io.Serializable;

/**
 * One section of a homepage, read from the club database's HomePageSection table. type is for
 * example "homepage", "buttons", "navbar", "speciality" or "banner"; layoutName "grid", "h-list",
 * "v-list", "single" or "table".
 */
public class HomepageSections implements Serializable {

	private static final long serialVersionUID = 1L;

	public int sectionId = 0;
	public String sectionName = "";
	public String type = "";
	public String layoutName = "";
	public int columns = 5;
	public boolean UserCanCustomize = false;
	public String backgroundStartColor = "";
	public String backgroundEndColor = "";
}
