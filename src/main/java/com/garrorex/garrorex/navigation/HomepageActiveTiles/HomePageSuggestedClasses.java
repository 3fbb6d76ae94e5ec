package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import java.io.Serializable;

/**
 * A class suggested on the home page: a scheduled class near the device, by a favourite
 * instructor or of a favourite class. The ids and classTime are the keys of
 * ClubDBOpenHelper.getClassDetail; startTime is the start date and time as text.
 */
public class HomePageSuggestedClasses implements Serializable {
    public String clubId;
    public String classId;
    public int classDayId;
    public String classTime;
    public String startTime;
    public String className;
    public String clubName;
    public String instructorName;
}
