package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

/**
 * A promotional banner from the banner service, kept in BannersOpenHelper. ImageBinary is filled
 * from the banner image table when the banner is shown.
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = 1L;

	public int BannerID = 0;
	public int ImageID = 0;
	public String ImageName = "";
	public byte[] ImageBinary;
	public int BannerActionTypeID = 0;
	public String BannerActionType = "";
	public String ActionEndPoint = "";
	public String BannerDescription = "";
	public boolean IsManualBanner = false;
	public String ManualBannerTitle = "";
	public String ManualBannerButtonName = "";
	public String ManualBannerDescription = "";
	public String ManualColorCode = "";
	public int Priority = 0;
	public Date StartDate;
	public Date EndDate;
	public int BannerRotateInSeconds = 0;
	public int BannerRefreshInMinutes = 0;
	public int CustomerID = 0;
}
