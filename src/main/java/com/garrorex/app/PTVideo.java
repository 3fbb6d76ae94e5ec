package com.garrorex.app;

import java.io.Serializable;

/**
 * A training video. ID is its number, VideoID its key, which also names its downloaded file.
 * Thumbnail holds the Base64 image text; sizes are in bytes.
 */
public class PTVideo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int ID = 0;
	public String VideoID = "";
	public String Name = "";
	public String Description = "";
	public String Duration = "";
	public byte[] Thumbnail;
	public String StreamLink = "";
	public String SDVideoLink = "";
	public String HDVideoLink = "";
	public long SDVideoSize = 0;
	public long HDVideoSize = 0;
	public int Seq = 0;
	public int Rating = 0;
}
