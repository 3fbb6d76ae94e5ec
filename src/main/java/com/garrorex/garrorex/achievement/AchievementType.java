package com.garrorex.garrorex.achievement;

import java.io.Serializable;

/**
 * One achievement that can be earned within a category. AchievedStatus and DisplayMessage are
 * copied from the member's Achievement when there is one; the badge shown is AchievementBadgeID
 * when achieved, else DefaultBadgeID.
 */
public class AchievementType implements Serializable {
    public int CategoryID;
    public int TypeID;
    public String TypeName;
    public String TrophyDescription;
    public int AchievementBadgeID;
    public int DefaultBadgeID;
    public int AchievedStatus;
    public String DisplayMessage;
}
