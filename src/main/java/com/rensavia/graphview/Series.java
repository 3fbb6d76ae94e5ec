package com.rensavia.graphview;

import java.util.ArrayList;

/**
 * One data series of a GraphView: its points in order, a colour (0 takes the graph's next plot
 * colour) and a line width in pixels.
 */
public class Series {

	public static class Point {
		public double _x;
		public double _y;
		public String _label;

		public Point(double x, double y, String label) {
			_x = x;
			_y = y;
			_label = label;
		}
	}

	public ArrayList<Point> points = new ArrayList<Point>();
	public int color = 0;
	public float lineWidth = 2;

	public void addPoint(double x, double y, String label) {
		points.add(new Point(x, y, label));
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
}
