package com.garrorex.app;

/**
 * One row of a training video list: a video or a sub-category, in list order Seq.
 */
public class PTVideoAndCategory {

	public PTVideo Video;
	public PTVideoCategory Category;
	public int Seq = 0;
}
