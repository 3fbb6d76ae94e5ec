/*
 * Serializable testimonial with name, text and YouTube ID; the empty constructor leaves all three
 * as empty strings.
 */
package com.garrorex.api;

import java.io.Serializable;

public class Testimonal implements Serializable{
	public String Name = "";
	public String Text = "";
	public String YouTubeID = "";
	
	public Testimonal(){}
	
	public Testimonal(String name, String text, String youtubeId)
	{
		this.Name = name;
		this.Text = text;
		this.YouTubeID = youtubeId;
	}
}
