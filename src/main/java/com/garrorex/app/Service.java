package com.garrorex.app;

/**
 * A club service offered at check-in; its icon is the drawable "service_" + ServiceID.
 */
public class Service {

	public int ServiceID = 0;
	public String ServiceName = "";
}
