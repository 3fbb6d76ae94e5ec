/*
 * A serializable view model holding a club id, a class type string, a class id string and a
 * category, with defaults 0, "0" and empty.
 */
package com.garrorex.garrorex.reserve;

import androidx.lifecycle.ViewModel;

import com.garrorex.app.ClassCategory;

import java.io.Serializable;

public class ReserveViewModel extends ViewModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public int clubId = 0;
    public String classType = "0";
    public String classIds = "";
    ClassCategory cat;
}
