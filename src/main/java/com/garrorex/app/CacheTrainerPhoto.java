package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cached trainer photos, saved as "cachedTrainerPictures"; date is when the list was built, in
 * epoch milliseconds.
 */
public class CacheTrainerPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	public long date = 0;
	public ArrayList<CacheTrainer> photos;
}
