/*
 * Serializable story entry pairing a name with a YouTube video ID.
 */
package com.garrorex.api;

import java.io.Serializable;

public class SuccessStories implements Serializable{
	public String YouTubeID = "";
	public String Name  = "";
}
