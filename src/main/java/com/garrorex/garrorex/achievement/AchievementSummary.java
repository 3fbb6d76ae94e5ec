package com.garrorex.garrorex.achievement;

import java.io.Serializable;

/**
 * How many classes of one category the member attended, with the category's icon image id.
 */
public class AchievementSummary implements Serializable {
    public String CategoryName;
    public int CategoryIcon;
    public int ClassAttendanceCount;
}
