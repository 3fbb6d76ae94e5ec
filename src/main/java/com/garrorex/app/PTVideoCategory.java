package com.garrorex.app;

import java.io.Serializable;

/**
 * A training video category. Image holds the Base64 image text; TextColor is hex without "#".
 */
public class PTVideoCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	public int CategoryID = 0;
	public String CategoryName;
	public String Description;
	public String TextColor;
	public String Image;
	public int Seq = 0;
}
