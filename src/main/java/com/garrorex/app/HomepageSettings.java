package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The member's order of one homepage section, saved as "homepageSettings_" + section id: the
 * itemParmId of each control in display order.
 */
public class HomepageSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<Integer> items = new ArrayList<Integer>();
}
