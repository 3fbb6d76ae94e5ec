package com.garrorex.garrorex.search;

import com.garrorex.app.Club;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Club search state shared by SearchForClubMiniFragment and the reserve screens, which save it
 * with Util.SaveObject. searchMethod says how the clubs were found; searchingFor what the club is
 * picked for.
 */
public class SearchForClubCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum SearchMethod {
        unknown,
        gps,
        csz,
        club
    }

    public enum SearchingFor {
        classes,
        training,
        courts,
        pickleball
    }

    public SearchMethod searchMethod = SearchMethod.unknown;
    public SearchingFor searchingFor = SearchingFor.classes;

    public int clubId = 0;
    public double latitude = 0;
    public double longitude = 0;
    public String name = "";
    /**
     * -1 means no brand filter.
     */
    public int brandId = -1;
    public List<Club> clubs = new ArrayList<Club>();
}
