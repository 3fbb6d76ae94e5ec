package com.garrorex.garrorex.reserve;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day of a trainer's open slots, with the trainer's name and picture.
 */
public class PTFullSchedule implements Serializable {
    public String date;
    public String trainerName;
    public byte[] trainerPicture;
    public ArrayList<PTAvailableSchedule> schedule;
}
