/*
 * Serializable holder of four strings and one integer, with no behavior of its own.
 */
package com.garrorex.app;

import java.io.Serializable;

public class ClassScheduleStatus implements Serializable {

    public String ButtonText;
    public String TextColor;
    public String TextIndicator;
    public String MessageText;
    public int UserInteractionEnable;

}
