// Plain stand-in for achartengine, which is not served here; called members only.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Creates chart views.
 */
public final class ChartFactory {

    private ChartFactory() {
    }

    /**
     * One type per series, in dataset order: "Bar" draws bars, anything else draws a line.
     */
    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String[] types) {
        return new GraphicalView(context, dataset, renderer, types);
    }
}
