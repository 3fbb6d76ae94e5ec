package com.garrorex.garrorex.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Supplies the reservation rows of the widget's reminder list.
 */
public class LAFWidgetReservationsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new LAFWidgetReservationsListViewsFactory(this.getApplicationContext(), intent);
    }
}
