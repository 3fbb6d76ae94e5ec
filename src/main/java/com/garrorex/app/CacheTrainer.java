package com.garrorex.app;

import java.io.Serializable;

/**
 * A trainer's photo bytes in a CacheTrainerPhoto list.
 */
public class CacheTrainer implements Serializable {

	private static final long serialVersionUID = 1L;

	public int trainerID = 0;
	public byte[] photo;
}
