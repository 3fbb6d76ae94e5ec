package com.garrorex.app;

import java.io.Serializable;

/**
 * A club with its 1-based rank in a result list.
 */
public class ClubExtended implements Serializable {

	private static final long serialVersionUID = 1L;

	public int rank;
	public Club club;

	public ClubExtended(int rank, Club club) {
		this.rank = rank;
		this.club = club;
	}
}
