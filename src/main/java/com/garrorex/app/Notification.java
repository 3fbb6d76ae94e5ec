/*
 * Holds one notification record: ids, category, title and button captions, summary and detail
 * text, extra info, a link, and view and popup flags stored as ints. It also carries reminder
 * settings, expiry and creation times, and icon bytes. The full constructor sets every field. The
 * two shorter ones pass through to it with _id, Viewed, ShowPopup and ReminderDt at 0, a one-slot
 * ReminderPeriod, and the current time as CreateDt.
 */
package com.garrorex.app;

import java.util.Calendar;
import java.util.Locale;

public class Notification {

	/**
	 * A boxed Long: null after the no-argument constructor, and 0 from the two shorter
	 * constructors.
	 */
	public Long _id;
	public int NoticeId;
	public int MemberId;
	public String Category;
	public String Title;
	public String ActionTitle;
	public String RemindTitle;
	public String DismissTitle;
	public String Summary;
	public String Detail;
	public String ExtraInfo = "";
	public String URL;
	public int Viewed = 0;
	public int ShowPopup = 0;
	public int[] ReminderPeriod;
	public long ReminderDt = 0;
	public long ExpDt = 0;
	public long CreateDt = Calendar.getInstance().getTimeInMillis();
	/**
	 * Starts as an empty array, not null, so a record with no icon still has Icon.length 0.
	 */
	public byte[] Icon = new byte[0];

	public Notification() {
		
	}
	public Notification(long _id, int NoticeId, int MemberId, String Category, String Title, 
			String ActionTitle, String RemindTitle, String DismissTitle, String Summary, String Detail, 
			String ExtraInfo, String URL, int Viewed, int ShowPopup, int[] ReminderPeriod, 
			long ReminderDt, long ExpDt, long CreateDt, byte[] Icon){
		this._id = _id;
		this.NoticeId = NoticeId;
		this.MemberId = MemberId;	
		this.Category = Category;
		this.Title = Title;
		this.ActionTitle = ActionTitle;
		this.RemindTitle = RemindTitle;
		this.DismissTitle = DismissTitle;
		this.Summary = Summary;
		this.Detail = Detail;
		this.ExtraInfo = ExtraInfo;
		this.URL = URL;
		this.Viewed = Viewed;
		this.ShowPopup = ShowPopup;
		this.ReminderPeriod = ReminderPeriod;
		this.ReminderDt = ReminderDt;
		this.ExpDt = ExpDt;
		this.CreateDt = CreateDt;
		this.Icon = Icon;
	}

	public Notification(int NoticeId, int MemberId, String Category, String Title, 
			String ActionTitle, String RemindTitle, String DismissTitle, String Summary, String Detail,
			String ExtraInfo, String URL, long ExpDt, long CreateDt, byte[] Icon){
		this(0, NoticeId, MemberId, Category, Title, 
				ActionTitle, RemindTitle, DismissTitle, Summary, Detail, 
				ExtraInfo, URL, 0, 0, new int[1], 
				0, ExpDt, Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), Icon);
	}

	public Notification(int NoticeId, String Category, String Title, 
			String ActionTitle, String RemindTitle, String DismissTitle, String Summary, String Detail,
			String ExtraInfo, String URL, long ExpDt, long CreateDt, byte[] Icon){
		// Matches the constructor above, except that MemberId is fixed at 0.
		this(0, NoticeId, 0, Category, Title, 
				ActionTitle, RemindTitle, DismissTitle, Summary, Detail, 
				ExtraInfo, URL, 0, 0, new int[1], 
				0, ExpDt, Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), Icon);
	}

}
