package com.garrorex.app;

import java.io.Serializable;

/**
 * A reservation pass kept on the device. For TYPE_CLASS, id is the class schedule id and time the
 * class start in epoch milliseconds.
 */
public class ReservationPass implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_CLASS = 1;

	public int type;
	public long time;
	public int id;
	public String data;
	public int classID;
	public int reservationId;
	public boolean IsCancelledClass;
	public int clubId;

	public ReservationPass(int type, long time, int id, String data, int classID, int reservationId,
			boolean isCancelledClass, int clubId) {
		this.type = type;
		this.time = time;
		this.id = id;
		this.data = data;
		this.classID = classID;
		this.reservationId = reservationId;
		this.IsCancelledClass = isCancelledClass;
		this.clubId = clubId;
	}
}
