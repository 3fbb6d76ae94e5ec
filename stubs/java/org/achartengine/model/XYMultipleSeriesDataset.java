// Plain stand-in for achartengine, which is not served here; called members only.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series shown together in one chart.
 */
public class XYMultipleSeriesDataset {

    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }

    public synchronized XYSeries[] getSeries() {
        return mSeries.toArray(new XYSeries[mSeries.size()]);
    }
}
