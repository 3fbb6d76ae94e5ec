/*
 * Serializable alert holder carried as CustomerBasic.Alerts, with one public flag, NeedEFT.
 */
package com.garrorex.api;

public class AccountAlerts implements java.io.Serializable{
 public boolean NeedEFT;
}
