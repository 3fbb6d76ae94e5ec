/*
 * Serializable VIP guest record with guest pass details; the no-argument constructor moves all
 * three dates to one fixed instant, while the full constructor takes every field from the caller.
 */
package com.garrorex.api;

import java.util.Date;

public class VIPGuestBasic  implements java.io.Serializable {
     
	public int GuestID = 0;
	public int ClubID = 0;
	public String FirstName = "";
	public String LastName = "";
	public String Phone = "";
	public String CellPhone = "";
	public String Email = "";
	public int JoinOutcomeID = 0;
	public Date CreateDate = new Date();
	public int GuestPassID = 0;
	public int GuestPassTypeID = 0;
	public Date IssueDate = new Date();
	public Date ExpireDate = new Date();
	
	public VIPGuestBasic() { 
		// Each field holds its own Date instance, so setting the same millisecond value on all
		// three leaves them independent objects.
		CreateDate.setTime(-62135568000000L);
		ExpireDate.setTime(-62135568000000L);
		IssueDate.setTime(-62135568000000L);
	}
	
	public VIPGuestBasic(int guestID, int clubID, String firstName, String lastName, String phone, 
			String cellPhone, String email, int joinOutcomeID, Date createDate, int guestPassID, 
			int guestPassTypeID, Date issueDate, Date expireDate) {
		
		this.GuestID = guestID;
		this.ClubID = clubID;
		this.FirstName = firstName;
		this.LastName = lastName;
		this.Phone = phone;
		this.CellPhone = cellPhone;
		this.Email = email;
		this.JoinOutcomeID = joinOutcomeID;
		// The caller's Date objects are kept by reference, so changing one later changes this
		// record; null dates are stored as given.
		this.CreateDate = createDate;
		this.GuestPassID = guestPassID;
		this.GuestPassTypeID = guestPassTypeID;
		this.IssueDate = issueDate;
		this.ExpireDate = expireDate;
	}
}
