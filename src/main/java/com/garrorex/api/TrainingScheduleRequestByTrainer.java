package com.garrorex.api;

/**
 * Training schedule request by club id and a DexRowID.
 */
public class TrainingScheduleRequestByTrainer {
	public int ClubID = 0;
	public int DexRowID = 0;
}
