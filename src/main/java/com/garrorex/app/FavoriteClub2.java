package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

/**
 * A favorite club keyed by ClubId. ModifiedDate is epoch milliseconds.
 */
public class FavoriteClub2 extends FavoriteClub implements Serializable {

	private static final long serialVersionUID = 2;

	public long ModifiedDate = 0;

	public FavoriteClub2() {
	}

	/**
	 * ModifiedDate is stamped with the current time.
	 */
	public FavoriteClub2(String clubId) {
		ClubId = clubId;
		ModifiedDate = new Date().getTime();
	}
}
