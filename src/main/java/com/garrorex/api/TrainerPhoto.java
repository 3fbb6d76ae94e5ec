/*
 * Holds raw trainer photo bytes; Photo is null until set.
 */
package com.garrorex.api;

public class TrainerPhoto {
	public byte[] Photo;
}
