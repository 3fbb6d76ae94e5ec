package com.garrorex.app;

/**
 * A web page a homepage tile opens, from the club database's WebLink table.
 */
public class WebLink {

	public String url;
}
