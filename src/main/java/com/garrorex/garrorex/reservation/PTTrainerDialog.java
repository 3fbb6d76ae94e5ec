package com.garrorex.garrorex.reservation;

import java.io.Serializable;

/**
 * The slot a member picked on a trainer's schedule, with that trainer's name and photo, as passed
 * to and back from PTReserveConfirmDialogFragment.
 */
public class PTTrainerDialog implements Serializable {
	public PTAvailableSchedule schedule;
	public String trainerName;
	public byte[] trainerPhoto;
}
