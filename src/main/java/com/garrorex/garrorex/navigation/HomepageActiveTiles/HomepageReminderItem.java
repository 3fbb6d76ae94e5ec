package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import java.io.Serializable;
import java.util.Date;

/**
 * One upcoming item of the reminder lists. type: 1 personal training, 2 court time, 3 class
 * reservation pass. id is the appointment id (types 1 and 2) or the pass id (type 3).
 */
public class HomepageReminderItem implements Serializable {
    public Date date;
    public long time;
    public String className;
    public int type;
    public int id;
    public int classId;
    public boolean isCancelled;
    public int passId;
    public int clubId;
    public int reservationId;

    public HomepageReminderItem(Date date, String className, int type, int id) {
        this.date = date;
        this.time = date.getTime();
        this.className = className;
        this.type = type;
        this.id = id;
    }

    public HomepageReminderItem(Date date, String className, int type, int id, int classId, boolean isCancelled, int passId, int clubId, int reservationId) {
        this(date, className, type, id);
        this.classId = classId;
        this.isCancelled = isCancelled;
        this.passId = passId;
        this.clubId = clubId;
        this.reservationId = reservationId;
    }
}
