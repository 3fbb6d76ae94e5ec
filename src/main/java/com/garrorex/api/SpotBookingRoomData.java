/*
 * Spot booking data: a room layout and the spot items placed on it; the nested layout holds size,
 * margins, border and a color string per spot state.
 */
package com.garrorex.api;

public class SpotBookingRoomData {
	public SpotBookingRoomLayout RoomLayout = new SpotBookingRoomLayout();
	/**
	 * Empty array, not null, so a loop over it runs zero times until set.
	 */
	public SpotBookingItem[] Items = new SpotBookingItem[0];

	public static class SpotBookingRoomLayout {
		public int RoomId = 0;
		public String RoomName = "";
		public int RoomWidth = 0;
		public int RoomHeight = 0;
		public int TopMargin = 0;
		public int LeftMargin = 0;
		public int BottomMargin = 0;
		public int RightMargin = 0;
		public int BorderWidth = 0;
		public String BorderColor = "";
		public String SelectedColor = "";
		public String AvailableColor = "";
		public String UnavailableColor = "";
		public String NonselectableColor = "";
	}
}
