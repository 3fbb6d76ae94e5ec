/*
 * Turns a favorite class or instructor change into a queue entry of text values and appends it to
 * the saved queue. Each public Add fills an entry's table, action and data map, then the private
 * Add loads the queue from storage, appends the entry and writes the whole queue back.
 */
package com.garrorex.app;

import com.App;
import com.garrorex.lib.Util;

/**
 * Appends favorite changes to the saved FavoritesChangeQueue, which UpdateFavoritesService sends.
 */
public class FavoritesChangeQueueManager {

	/**
	 * Storage name under which Util saves and loads the queue.
	 */
	public static final String fileFavoritesChangeQueue = "fileFavoritesChangeQueue";

	public void Add(String action, FavoriteClass2 favorite) {
		FavoritesChangeQueue.Entry entry = new FavoritesChangeQueue.Entry();
		entry.table = "CLASS";
		entry.action = action;
		entry.data.put("ClubId", favorite.ClubId);
		entry.data.put("ClassId", favorite.ClassId);
		// Numeric fields are stored as their decimal text, so a ClassDay of 3 becomes "3".
		entry.data.put("ClassDay", String.valueOf(favorite.ClassDay));
		entry.data.put("ClassHours", favorite.ClassHours);
		entry.data.put("ModifiedDate", String.valueOf(favorite.ModifiedDate));
		Add(entry);
	}

	public void Add(String action, FavoriteInstructor2 favorite) {
		FavoritesChangeQueue.Entry entry = new FavoritesChangeQueue.Entry();
		entry.table = "INSTRUCTOR";
		entry.action = action;
		entry.data.put("InstructorId", String.valueOf(favorite.InstructorId));
		entry.data.put("ModifiedDate", String.valueOf(favorite.ModifiedDate));
		Add(entry);
	}

	/**
	 * Static and synchronized, so every load, append and save pair runs under the class lock and
	 * two concurrent adds cannot both load the same queue and drop each other's entry.
	 */
	private static synchronized void Add(FavoritesChangeQueue.Entry entry) {
		Util util = new Util();
		FavoritesChangeQueue queue = (FavoritesChangeQueue) util.LoadObject(App.AppContext(), fileFavoritesChangeQueue);
		// On first use nothing has been saved yet, so a new empty queue is started.
		if (queue == null) queue = new FavoritesChangeQueue();
		queue.queue.add(entry);
		util.SaveObject(App.AppContext(), fileFavoritesChangeQueue, queue);
	}
}
