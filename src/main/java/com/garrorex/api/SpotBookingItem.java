/*
 * One spot placed in a SpotBookingRoomData layout: position X, Y and size, label and image, and
 * selected, available and selectable flags.
 */
package com.garrorex.api;

public class SpotBookingItem {
	public int Id = 0;
	public int ImageId = 0;
	public String ImageName = "";
	public String Text = "";
	public int X = 0;
	public int Y = 0;
	public int Width = 0;
	public int Height = 0;
	public boolean Selected = false;
	public boolean Available = false;
	public boolean Selectable = false;
}
