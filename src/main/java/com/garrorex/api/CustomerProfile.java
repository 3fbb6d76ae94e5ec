/*
 * Gathers a customer's basic record, status, profile lists, MyZone flags, QR-code settings and
 * per-club services; unlike most of its parts, it is not Serializable.
 */
package com.garrorex.api;

import java.util.ArrayList;

public class CustomerProfile {

	public CustomerBasic customerBasic;
	public MemberStatus memberStatus;
	public ArrayList<AccountProfile> accountProfile;
	public MyZone MyZone;
	public boolean isCustomerDeviceActiveForQRCode;
	public boolean isQRCodeAvailableToMember;
	public String SecretKey;
	public int MobileBarcodeID;
	public ArrayList<CustomerServicesWithClub> customerServicesByClub;
	public String qRPageMessage;
}
