package com.garrorex.api;

/**
 * Reply envelope with Success, Message and an untyped Value, the shape DownloadDatabase parses by
 * hand.
 */
public class WSResponse {
	public boolean Success;
	public String Message;
	public Object Value;
}
