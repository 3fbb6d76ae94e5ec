/*
 * Serializable basic customer record with public fields only: identity, contact details, status,
 * alert flags, session counts and feature flags. No field is initialised, so strings and Alerts
 * start null and numbers start at zero.
 */
package com.garrorex.api;

public class CustomerBasic implements java.io.Serializable {
 public int ID;
 public int ClubID;
 public String FirstName;
 public String LastName;
 public String BarcodeID;
 public String LoginBarcodeID;
 public String Email;
 public int CurrentStatus;
 public String HomePhone;
 public String WorkPhone;
 public String MobilePhone;
 public String Address;
 public String Address2;
 public String City;
 public String State;
 public String Zipcode;
 public String MemberSince;
 /**
  * Alert flags for the account; null until assigned.
  */
 public AccountAlerts Alerts;
 public int Total60MinSessions;
 public int Total30MinSessions;
 public int SourceID;
 public boolean HasGuests;
 public boolean HasPremium;
 public boolean HasTraining;
 public boolean HasTracking;
 public boolean HasCourts;
 public boolean HasUnlimitedTraining;
 public boolean HasUnlimitedPrivateTraining;
 public String UnlimitedTrainingURL;
 public int PerSessionPt25;
 public int PerSessionPt50;
 public int PTWeeklyLimited;
 public String EncryptedID;
 public String MemberAccessList;
}
