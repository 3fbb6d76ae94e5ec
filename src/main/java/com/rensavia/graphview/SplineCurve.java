package com.rensavia.graphview;

import java.util.List;

/**
 * Monotone cubic (Fritsch-Carlson) interpolation through a set of points: the curve passes
 * through every point and does not overshoot between them, so a rising run of data never dips.
 */
public class SplineCurve {

	private final float[] mX;
	private final float[] mY;
	private final float[] mM;

	private SplineCurve(float[] x, float[] y, float[] m) {
		mX = x;
		mY = y;
		mM = m;
	}

	/**
	 * x must be strictly increasing and the two lists of equal length, with at least two points.
	 */
	public static SplineCurve createMonotoneCubicSpline(List<Float> x, List<Float> y) {
		if (x == null || y == null || x.size() != y.size() || x.size() < 2) {
			throw new IllegalArgumentException("There must be at least two control points and the arrays must be of equal length.");
		}

		final int n = x.size();
		float[] xs = new float[n];
		float[] ys = new float[n];
		for (int i = 0; i < n; i++) {
			xs[i] = x.get(i);
			ys[i] = y.get(i);
		}

		float[] d = new float[n - 1]; // secant slopes
		float[] m = new float[n];     // tangents

		for (int i = 0; i < n - 1; i++) {
			float h = xs[i + 1] - xs[i];
			if (h <= 0f) {
				throw new IllegalArgumentException("The control points must all have strictly increasing X values.");
			}
			d[i] = (ys[i + 1] - ys[i]) / h;
		}

		m[0] = d[0];
		for (int i = 1; i < n - 1; i++) {
			m[i] = (d[i - 1] * d[i] <= 0f) ? 0f : (d[i - 1] + d[i]) * 0.5f;
		}
		m[n - 1] = d[n - 2];

		// Limit the tangents so each piece stays monotone.
		for (int i = 0; i < n - 1; i++) {
			if (d[i] == 0f) {
				m[i] = 0f;
				m[i + 1] = 0f;
			} else {
				float a = m[i] / d[i];
				float b = m[i + 1] / d[i];
				float h = (float) Math.hypot(a, b);
				if (h > 3f) {
					float t = 3f / h;
					m[i] = t * a * d[i];
					m[i + 1] = t * b * d[i];
				}
			}
		}
		return new SplineCurve(xs, ys, m);
	}

	/**
	 * The curve's y at x; x outside the points gives the nearest end point's y.
	 */
	public float interpolate(float x) {
		final int n = mX.length;
		if (Float.isNaN(x)) {
			return x;
		}
		if (x <= mX[0]) {
			return mY[0];
		}
		if (x >= mX[n - 1]) {
			return mY[n - 1];
		}

		int i = 0;
		while (x >= mX[i + 1]) {
			i += 1;
			if (x == mX[i]) {
				return mY[i];
			}
		}

		float h = mX[i + 1] - mX[i];
		float t = (x - mX[i]) / h;
		return (mY[i] * (1 + 2 * t) + h * mM[i] * t) * (1 - t) * (1 - t)
				+ (mY[i + 1] * (3 - 2 * t) + h * mM[i + 1] * (t - 1)) * t * t;
	}
}
