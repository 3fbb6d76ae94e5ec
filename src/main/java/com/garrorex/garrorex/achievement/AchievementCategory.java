package com.garrorex.garrorex.achievement;

import java.io.Serializable;

/**
 * A group of achievement types, shown as one card on the achievements screen.
 */
public class AchievementCategory implements Serializable {
    public int CategoryID;
    public String CategoryName;
}
