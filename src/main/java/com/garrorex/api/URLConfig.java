/*
 * Serializable set of public configuration values: API and database names and URLs, page and menu
 * ids, a color string and a brand list, with no logic of its own.
 */
package com.garrorex.api;

import java.io.Serializable;

public class URLConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public String URL_API;

    public String PostalDB_Name;
    public String URL_PostalDB;
    public String ClubDB_Name;
    public String URL_ClubDB;
    public String URL_ClubPicture;
    public String ScheduleDB_Name;
    public String URL_ScheduleDB;
    public String WorkoutlogDB_Name;
    public String URL_WorkoutlogDB;
    public long dateLastChecked = 0L;
    public int SideMenuId = 0;
    public int HomePageId = 0;
    public String NavBarSelectedColor ;
    public int ProfilePageId = 0;

    public String BrandList ="";

}
