package com.garrorex.api;

/**
 * Rating request pairing a video id with a rating value.
 */
public class VideoRatingRequest {
	public int VideoID = 0;
	public int Rating = 0;
}
