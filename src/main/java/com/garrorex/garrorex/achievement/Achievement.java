package com.garrorex.garrorex.achievement;

import java.io.Serializable;

/**
 * A member's progress on one achievement type, stored in the Achievement table. AchievedStatus 1
 * means achieved; an inactive achievement (Active false) is removed locally.
 */
public class Achievement implements Serializable {
    public int CustomerID;
    public int CategoryID;
    public int TypeID;
    public long AchievedDate;
    public int AchievedStatus;
    public long ModifiedDate;
    public String DisplayMessage;
    public boolean Active;
}
