package com.garrorex.workoutjournal.calendar;

import java.io.Serializable;

/**
 * One legend row: an id, a colour string Color.parseColor accepts, and the label. Serializable
 * because the list travels in the dialog's arguments.
 */
public class LegendItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public int LegentID;
    public String IconColor;
    public String IconText;
}
