/*
 * Groups permission name strings as constants under a nested permission class.
 */
package com.garrorex.lafitnesslib;

public final class Manifest {
	
	    public final static class permission {
	        
	    	public final static String MAPS_RECEIVE="com.garrorex.permission.MAPS_RECEIVE";
     	
	    	public final static String C2D_MESSAGE="com.example.gcm.permission.C2D_MESSAGE";
	    	
    }

}
