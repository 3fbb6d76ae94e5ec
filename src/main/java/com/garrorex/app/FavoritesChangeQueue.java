package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Favorite changes made on the device and not yet sent to the server, saved as
 * "fileFavoritesChangeQueue". Each entry names its table ("CLASS", "CLUB" or "INSTRUCTOR"), its
 * action ("A" add, "D" delete) and the favorite's fields as text.
 */
public class FavoritesChangeQueue implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<Entry> queue = new ArrayList<Entry>();

	public static class Entry implements Serializable {

		private static final long serialVersionUID = 1L;

		public String table = "";
		public String action = "";
		public HashMap<String, String> data = new HashMap<String, String>();
	}
}
