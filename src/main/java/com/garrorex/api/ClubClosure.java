/*
 * Serializable closure record for one club, with date strings and a TBD flag.
 */
package com.garrorex.api;

public class ClubClosure implements java.io.Serializable {
		public int ClubID = 0;
		public String Reason = "";
		public String StartDate = "";
		public String EndDate = "";
		public boolean TBDFlag = false;
}
