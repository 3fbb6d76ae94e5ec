package com.garrorex.garrorex.achievement;

import java.io.Serializable;

/**
 * A newly achieved achievement not yet congratulated, with its badge and trophy text.
 */
public class Congrat implements Serializable {
    public int CategoryID;
    public int TypeID;
    public int AchievementBadgeID;
    public String TrophyDescription;
}
