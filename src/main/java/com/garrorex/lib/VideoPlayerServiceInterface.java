package com.garrorex.lib;

/**
 * Told by VideoPlayerService when the video has played to its end.
 */
public interface VideoPlayerServiceInterface {
	void OnVideoDone();
}
