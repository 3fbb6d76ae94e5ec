package com.garrorex.garrorex.widgets;

import java.io.Serializable;

/**
 * What the home-screen widget shows, stored with Util.SaveObject as "LAFWidgetSettings". Every
 * part is shown until the user turns it off.
 */
public class LAFWidgetSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean showContactlessCheckin = true;
    public boolean showMessages = true;
    public boolean showAppointments = true;
}
