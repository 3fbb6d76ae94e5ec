/*
 * Holds raw member photo bytes; Photo is null until set.
 */
package com.garrorex.api;

public class MemberPhoto {
	public byte[] Photo;
}
