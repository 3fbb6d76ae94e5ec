// Plain stand-in for achartengine, which is not served here; called members only.
package org.achartengine.chart;

/**
 * Shape drawn at each data point.
 */
public enum PointStyle {
    CIRCLE
}
