package com.rensavia.graphview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrorex.garrorex.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * ImageView that draws every added Series as a line, bar, scatter or smooth chart in onDraw. Data
 * and settings are only read while drawing, so the setters change nothing until the view is next
 * redrawn.
 */
public class GraphView extends ImageView {
	/**
	 * These codes are what the graph_type attribute and setGraphType take. Any other value still
	 * draws the frame, grid and axis labels, but no series.
	 */
	public static final int LINECHART = 0;
	public static final int BARCHART = 1;
	public static final int PIECHART = 2;
	public static final int SCATTERCHART = 3;
	public static final int SMOOTH = 4;
	
	/**
	 * Double.MIN_VALUE marks "not set". Once setYMax stores another value, onDraw uses it in place
	 * of the scanned maximum.
	 */
	private double _yMax = Double.MIN_VALUE;
	/**
	 * Double.MAX_VALUE marks "not set" for setYMin, the same way _yMax does.
	 */
	private double _yMin = Double.MAX_VALUE;
	private double _minY;
	private double _minX;
	private double _maxY;
	private double _maxX;
	private ArrayList<Series> _series = new ArrayList<Series>();
	private ArrayList<String> _xLabels = new ArrayList<String>();
	private ArrayList<String> _yLabels = new ArrayList<String>();

	protected Rect _controlBounds = null;

	private int[] _plotColors = { Color.BLUE, Color.RED, Color.GREEN,
			Color.YELLOW, Color.MAGENTA, Color.CYAN };
	private int _plotColorIdx = 0;
	private int _background_color = 0xFFDDDDDD; // light grey
	private int _borderWidth = 2;
	private int _borderColor = 0xFFBBBBBB;
	private boolean _verticalGrid = true;
	private int _verticalGridColor = 0xFFBBBBBB;
	private int _verticalLinesPerIn = 4;
	private boolean _horizontalGrid = true;
	private int _horizontalGridColor = 0xFFBBBBBB;
	private int _horizontalLinesPerIn = 5;
	private int _graphType = LINECHART;
	private boolean _xLabelPoint = false;
	private int _xPointLabelColor = Color.BLACK;
	private float _xPointLabelFontsize = 1;
	private boolean _yLabelPoint = false;
	private int _yPointLabelColor = Color.BLACK;
	private float _yPointLabelFontsize = 1;
	private boolean _verticalGridLines = false;
	private boolean _horizontalGridLines = false;
	private String _xAxisTitle = "";
	private int _xAxisTitleColor = Color.BLACK;
	private float _xAxisTitleFontsize = 1;
	private boolean _xAxisLabels = true;
	private int _xAxisLabelColor = Color.BLACK;
	private float _xAxisLabelFontsize = 1;
	private String _yAxisTitle = "";
	private int _yAxisTitleColor = Color.BLACK;
	private float _yAxisTitleFontsize = 1;
	private boolean _yAxisLabels = true;
	private int _yAxisLabelColor = Color.BLACK;
	private float _yAxisLabelFontsize = 1;
	private int _xAxisTitleFontPX;
	private int _yAxisTitleFontPX;
	private int _xAxisLabelFontPX;
	private int _yAxisLabelFontPY;
	private int _xSpacing;
	private int _ySpacing;

	/**
	 * Instance initializers run after the superclass constructor, so getContext() already returns
	 * the view's context here.
	 */
	final float _densityMultiplier = getContext().getResources().getDisplayMetrics().density;
	final int _dpi = getContext().getResources().getDisplayMetrics().densityDpi;
	/**
	 * Fonts scale the default Paint text size by screen density. At 12 px and density 2, small is
	 * 24, medium 31.2, large 38.4, xsmall 19.2, xxsmall 14.4.
	 */
	final float _smallFont = new Paint().getTextSize() * _densityMultiplier;
	final float _mediumFont = 1.3f * _smallFont;
	final float _largeFont = 1.6f * _smallFont;
	final float _xsmallFont = .8f * _smallFont;
	final float _xxsmallFont = .6f * _smallFont;
	private boolean _zeroBaseYAxis = true;
	private boolean _zeroBaseXAxis = true;
	private float _pointRadius = 10f;
	/**
	 * The barchart_separation attribute selects a value by its position here, so the order Normal,
	 * Small, None must not change.
	 */
	public enum barcodeSeperation{ Normal, Small, None };
	private barcodeSeperation _barchartSeparation = barcodeSeperation.Normal;
	private boolean _lineChartShowNodes = false;
	private String axisLabelFormat = "#0.#";

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedarray = context.obtainStyledAttributes(attrs,
				R.styleable.g2Graphview, defStyle, 0);
		_background_color = typedarray.getInt(
				R.styleable.g2Graphview_background_color, _background_color);
		_borderWidth = typedarray.getInt(R.styleable.g2Graphview_border_width,
				_borderWidth);
		_borderColor = typedarray.getInt(R.styleable.g2Graphview_border_color,
				_borderColor);
		_graphType = typedarray.getInt(R.styleable.g2Graphview_graph_type,
				_graphType);
		_verticalGrid = typedarray.getBoolean(
				R.styleable.g2Graphview_vertical_grid, _verticalGrid);
		_verticalGridColor = typedarray.getInt(
				R.styleable.g2Graphview_vertical_grid_color, _verticalGridColor);
		_verticalLinesPerIn = typedarray.getInt(
				R.styleable.g2Graphview_vertical_lines_per_in,
				_verticalLinesPerIn);
		_horizontalGrid = typedarray.getBoolean(
				R.styleable.g2Graphview_vertical_grid, _horizontalGrid);
		_horizontalGridColor = typedarray.getInt(
				R.styleable.g2Graphview_vertical_grid_color,
				_horizontalGridColor);
		_horizontalLinesPerIn = typedarray.getInt(
				R.styleable.g2Graphview_horizontal_lines_per_in,
				_horizontalLinesPerIn);
		_xLabelPoint = typedarray.getBoolean(
				R.styleable.g2Graphview_x_label_point, _xLabelPoint);
		_xPointLabelColor = typedarray.getInt(
				R.styleable.g2Graphview_x_point_label_color, _xPointLabelColor);
		_xPointLabelFontsize = typedarray.getDimension(
				R.styleable.g2Graphview_x_point_label_fontsize, _xsmallFont);
		_yLabelPoint = typedarray.getBoolean(
				R.styleable.g2Graphview_y_label_point, _yLabelPoint);
		_yPointLabelColor = typedarray.getInt(
				R.styleable.g2Graphview_y_point_label_color, _yPointLabelColor);
		_yPointLabelFontsize = typedarray.getDimension(
				R.styleable.g2Graphview_y_point_label_fontsize, _xsmallFont);
		_verticalGridLines = typedarray.getBoolean(
				R.styleable.g2Graphview_vertical_grid_lines, _verticalGridLines);
		_horizontalGridLines = typedarray.getBoolean(
				R.styleable.g2Graphview_horizontal_grid_lines,
				_horizontalGridLines);
		// getString gives null when the attribute is absent. Every use of the titles checks for
		// null first.
		_xAxisTitle = typedarray
				.getString(R.styleable.g2Graphview_x_axis_title);
		_xAxisTitleColor = typedarray.getInt(
				R.styleable.g2Graphview_x_axis_title_color, _xAxisTitleColor);
		_xAxisTitleFontsize = typedarray.getDimension(
				R.styleable.g2Graphview_x_axis_title_fontsize, _mediumFont);
		_xAxisLabels = typedarray.getBoolean(
				R.styleable.g2Graphview_x_axis_labels, _xAxisLabels);
		_xAxisLabelColor = typedarray.getInt(
				R.styleable.g2Graphview_x_axis_label_color, _xAxisLabelColor);
		_xAxisLabelFontsize = typedarray.getDimension(
				R.styleable.g2Graphview_x_axis_label_fontsize, _smallFont);
		_yAxisTitle = typedarray
				.getString(R.styleable.g2Graphview_y_axis_title);
		_yAxisTitleColor = typedarray.getInt(
				R.styleable.g2Graphview_y_axis_title_color, _yAxisTitleColor);
		_yAxisTitleFontsize = typedarray.getDimension(
				R.styleable.g2Graphview_y_axis_title_fontsize, _mediumFont);
		_yAxisLabels = typedarray.getBoolean(
				R.styleable.g2Graphview_y_axis_labels, _yAxisLabels);
		_yAxisLabelColor = typedarray.getInt(
				R.styleable.g2Graphview_y_axis_label_color, _yAxisLabelColor);
		_yAxisLabelFontsize = typedarray.getDimension(
				R.styleable.g2Graphview_y_axis_label_fontsize, _smallFont);
		
		int ordinal = typedarray.getInt(R.styleable.g2Graphview_barchart_separation, _barchartSeparation.ordinal());
		// An attribute value outside 0..2 throws ArrayIndexOutOfBoundsException here.
		_barchartSeparation = barcodeSeperation.values()[ordinal];
		_lineChartShowNodes = typedarray.getBoolean(R.styleable.g2Graphview_line_chart_show_nodes, _lineChartShowNodes);
		_zeroBaseXAxis = typedarray.getBoolean(R.styleable.g2Graphview_zero_base_x_axis, _zeroBaseXAxis);
		_zeroBaseYAxis = typedarray.getBoolean(R.styleable.g2Graphview_zero_base_y_axis, _zeroBaseYAxis);
		typedarray.recycle();
		
		// Gives the layout editor sample data, because no code adds series there.
		if( isInEditMode()){
			initTestData();
		}
	}

	public GraphView(Context context) {
		this(context, null);
	}

	public GraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void AddSeries(Series series) {
		_series.add(series);
	}

	public void ClearData() {
		_series.clear();
	}

	@Override
	public void onLayout(boolean change, int left, int top, int right,
			int bottom) {
		// onDraw reads these bounds. Drawing before the first layout pass would dereference null.
		_controlBounds = new Rect(0, 0, right - left, bottom - top);
		super.onLayout(change, left, top, right, bottom);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// do a quick scan of our data to determine the bounding rectangle
		_plotColorIdx = 0;
		// Reset on every draw so the range follows the current series and not an earlier draw.
		_minY = Double.MAX_VALUE;
		_minX = Double.MAX_VALUE;
		_maxY = -Double.MAX_VALUE;
		_maxX = -Double.MAX_VALUE;

		for (int s = 0; s < _series.size(); s++) {
			Series series = _series.get(s);
			for (int idx = 0; idx < series.points.size(); idx++) {
				if (series.points.get(idx)._x < _minX)
					_minX = series.points.get(idx)._x;
				if (series.points.get(idx)._y < _minY)
					_minY = series.points.get(idx)._y;
				if (series.points.get(idx)._x > _maxX)
					_maxX = series.points.get(idx)._x;
				if (series.points.get(idx)._y > _maxY)
					_maxY = series.points.get(idx)._y;
			}
		}
		
		// Explicit limits replace the scanned ones. The zero-base flags come after, so with zero
		// base on, minY is 0 even when setYMin was called.
		if( _yMax != Double.MIN_VALUE ) _maxY = _yMax;
		if( _yMin != Double.MAX_VALUE ) _minY = _yMin;
		if( _zeroBaseXAxis) _minX = 0; // 0,0 will be drawn at the extreme left of x
		if( _zeroBaseYAxis) _minY = 0;//  0,0 will be drawn at the extreme low at right of y

		// first calculate how much space the titles and labels take up

		// we'll need enough height to render the x axis title if it exists
		float xAxisTitleHeight = 0;

		if (_xAxisTitle != null && _xAxisTitle.trim().length() > 0) {
			// measure the text height
			Paint xLabelPaint = new Paint();
			xLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
					Typeface.NORMAL));
			xLabelPaint.setTextSize(_xAxisTitleFontsize);
			// Text height is |ascent| + descent, the full line height for this font size.
			xAxisTitleHeight = (int) (Math.abs(xLabelPaint.ascent())
					+ xLabelPaint.descent());
		}
        float yAxisTitleWidth = 0;
		if (_yAxisTitle != null && _yAxisTitle.trim().length() > 0) {
			Paint yLabelPaint = new Paint();
			yLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
					Typeface.NORMAL));
			yLabelPaint.setTextSize(_yAxisTitleFontsize);
			// the title is drawn rotated, so its height becomes the width taken up
			yAxisTitleWidth = Math.abs(yLabelPaint.ascent()) + yLabelPaint.descent();
		}

		float xAxisLabelHeight = 0;
		float yAxisLabelWidth = 0;
		float xAxisLabelHalfWidth = 0;
		float yAxisLabelHalfHeight = 0;
				
		if (_xAxisLabels) {
			// we'll need to measure the height of our axis labels
			Paint xLabelPaint = new Paint();
			xLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
					Typeface.NORMAL));
			xLabelPaint.setTextSize(_xAxisLabelFontsize);

			// The extra 5 px keeps the x labels off the plot's bottom border.
			xAxisLabelHeight = 5 + (int) (-xLabelPaint.ascent() + xLabelPaint.descent());
			// the last label is centered on the right edge, so half of it needs room there
			double xMaxStr;
			if (_xLabels.size()>0) {
				xMaxStr =  xLabelPaint.measureText(_xLabels.get(_xLabels.size()-1));
			} else {
				xMaxStr = xLabelPaint.measureText(new DecimalFormat(axisLabelFormat).format(_maxX));
			}
			xAxisLabelHalfWidth = (float) ((xMaxStr) / 2. + 2);
		}

		if (_yAxisLabels) {
			// Find the width of the longest label
			Paint yLabelPaint = new Paint();
			yLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
					Typeface.NORMAL));
			yLabelPaint.setTextSize(_yAxisLabelFontsize);
			double yMaxStr = 0;

			yMaxStr = yLabelPaint.measureText(new DecimalFormat(axisLabelFormat).format(_maxY + 0.5));
			yAxisLabelWidth = (int) (yMaxStr) + 5; 
			
			yAxisLabelHalfHeight = Math.abs((int)yLabelPaint.ascent())/2;
		}

		// Moving the top edge down by half a label height keeps the top y label, which is centred
		// on the top grid line, from being clipped.
		float left0 = _controlBounds.top + yAxisLabelHalfHeight; // vertical - top
		
		float right0 = _controlBounds.right - xAxisLabelHalfWidth; // horizontal - right of canvas

		float down0 = _controlBounds.bottom - xAxisTitleHeight - xAxisLabelHeight; // vertical - bottom

		float up0 = _controlBounds.left + yAxisTitleWidth + yAxisLabelWidth; // horizontal - left

		// up0 is our leftmost pixel on first vertical line,
		// right0 is our rightmost pixel on horizontal bottom line
		double height = (down0 - left0);
		double width = (right0 - up0);

		// Pixels per data unit. A 400 px wide plot over x 0..20 gives 20 px per unit. Equal min
		// and max give Infinity or NaN here rather than an exception.
		double xFactor = width / (_maxX - _minX);
		double yFactor = height / (_maxY - _minY);

		// draw the background
		Paint paint = new Paint();
		paint.setColor(_background_color);
		canvas.drawRect(up0, left0, right0, down0, paint);
		// box up the chart itself

		Paint lines = new Paint();
		lines.setColor(_borderColor);
		lines.setStrokeWidth(_borderWidth);
		// top
		canvas.drawLine(up0, left0 + 1, right0, left0 + 1, lines);

		// right
		canvas.drawLine(right0 - _borderWidth, left0, right0 - _borderWidth,
				down0, lines);
		// bottom
		canvas.drawLine(up0, down0 - _borderWidth, right0, down0 - _borderWidth,
				lines);
		// left
		canvas.drawLine(up0 + 1, left0, up0 + 1, down0, lines);

		// draw our X axis title if present in the remaining space on the bottom
		if (_xAxisTitle != null && _xAxisTitle.trim().length() > 0) {
			Paint xLabelPaint = new Paint();
			xLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
			xLabelPaint.setTextSize(_xAxisTitleFontsize);

			// The baseline sits one descent above the bottom, so descenders stay inside the view.
			float yPos = _controlBounds.bottom - xLabelPaint.descent();
			// plot center - half of the text extents
			float xPos = up0 + (float) width / 2 - xLabelPaint.measureText(_xAxisTitle)/2.f;
			canvas.drawText(_xAxisTitle, xPos, yPos, xLabelPaint);
		}

		// draw our Y axis title if present
		if (_yAxisTitle != null && _yAxisTitle.trim().length() > 0) {
			Paint yLabelPaint = new Paint();
			yLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
					Typeface.NORMAL));
			yLabelPaint.setTextSize(_yAxisTitleFontsize);

			// After the -90 degree rotation the text runs upward from this point. Adding half its
			// length centres the title on the plot's vertical middle.
			float yCenter = (float) height / 2.f + left0 + yLabelPaint.measureText(_yAxisTitle) / 2.f;
			float xCenter = Math.abs(yLabelPaint.ascent());
			canvas.rotate(-90, xCenter, yCenter);

			canvas.drawText(_yAxisTitle, xCenter, yCenter, yLabelPaint);
			// The canvas has to be rotated back before anything else is drawn, or all later
			// drawing would be turned as well.
			canvas.rotate(90, xCenter, yCenter); // rotate canvas back
		}
		
		// are we drawing the horizontal lines?
		if (_horizontalGridLines || _yAxisLabels) {
			paint.setColor(_horizontalGridColor);
			paint.setStrokeWidth(_borderWidth);
			paint.setTextSize(_yAxisLabelFontsize);
			
			// Moving the baseline down by half the ascent centres each label on its grid line.
			int centerLabelFromLeft= (int)-paint.ascent()/2;
			// The spacing is dpi / linesPerIn pixels, with integer division. At 320 dpi and 5 per
			// inch that is 64 px, so 400 px of height gives 6 lines. A linesPerIn above the dpi
			// makes the divisor 0 and throws ArithmeticException.
			int numHorizontalLines = (int) height / (_dpi / _horizontalLinesPerIn);

			if (numHorizontalLines < 1) numHorizontalLines = 1;

			// Explicit y labels decide the line count, one line per label, whatever the density
			// would give.
			if (_yLabels.size()>0) {
				numHorizontalLines = _yLabels.size();
			}

			float yI = (float)height / ((float)numHorizontalLines - 1);

			// always draw the top and bottom lines, regardless of
			// horizontalLinesPerInch
			double yAxisPerHorizontalLine = (_maxY - _minY) / (numHorizontalLines - 1);

			NumberFormat numberFormat2 = new DecimalFormat(axisLabelFormat);

			// i runs from the bottom line up to the top line. Label index numHorizontalLines - i -
			// 1 makes _yLabels[0] the bottom label.
			for (int i = numHorizontalLines-1; i >= 0; i--) {
				// first, draw the lines if we're to
				if (_horizontalGridLines) {
					float yL =  left0 + (i*yI);
					paint.setColor(_horizontalGridColor);
					canvas.drawLine(up0, yL, right0, yL, paint);
				}

				if (_yAxisLabels) {
					// now print the label
					String str;					
					if (_yLabels.size() > 0) {
						str = _yLabels.get(numHorizontalLines - i-1);
					} else {
						// With a zero-based y axis the origin label is left blank so it does not
						// collide with the first x label.
						if( (_zeroBaseYAxis) && i==numHorizontalLines-1 )
							str = "";
						else 
							str = numberFormat2.format(_minY + (numHorizontalLines - i-1) * yAxisPerHorizontalLine);
					}

					int w = (int) paint.measureText(str);
					// Labels are right-aligned 5 px to the left of the plot.
					float x = up0  - w - 5;
					float y = left0 + (i * yI) + centerLabelFromLeft;
					paint.setColor(_yAxisLabelColor);
					canvas.drawText(str, x, y, paint);
				}// if draw-y-labels

			}
		}		
		

		if (_graphType == LINECHART || _graphType == SCATTERCHART || _graphType == SMOOTH) {

			float minYf = (float) _minY;
			float maxYf = (float) _maxY;
			float minXf = (float) _minX;
			float maxXf = (float) _maxX;
			
			// The unpadded x range is kept so the x grid and labels line up with the data, not
			// with the padding added below.
			float originalMinX = (float) _minX;
			float originalMaxX = (float) _maxX;
						
			/* the node drawing is clipped at the graph area. Although your data
			    may have a point that is at the floor, the user does not expect to see a circle with only the top
			    half drawn, so room is added at the edges for labels and nodes*/
			Paint pp = null;
			if( _xLabelPoint || _yLabelPoint ) {
				// get the label height
				pp = new Paint();
				pp.setTypeface(Typeface.create(Typeface.DEFAULT,
						Typeface.NORMAL));
				// Pixel room becomes data units by dividing by the factor. An 11 px ascent at 4 px
				// per unit adds 2.75 units above the top.
				maxYf += -pp.ascent()/ yFactor;
				minXf -= pp.measureText(Integer.toString((int)_maxX))/ xFactor;
			}
						
			// Adding three point radii on every side keeps whole node circles inside the plot.
			// With radius 10 that is 30 px per side.
			if( (_graphType == SCATTERCHART) || (_graphType == LINECHART && _lineChartShowNodes) || (_graphType == SMOOTH && _lineChartShowNodes)){
				// for nodes drawing at the edges we'll go with 3 point radii
				minXf -= (3*_pointRadius)/xFactor;
				maxYf += (3*_pointRadius)/yFactor;
				maxXf += (3*_pointRadius)/xFactor;
				minYf -= (3*_pointRadius)/yFactor;
				
				// The factors are recomputed so the padded range fills the same pixel area.
				xFactor = (float) width / (maxXf - minXf);
				yFactor = (float) height / (maxYf - minYf);
			}
	
			// if we're drawing x labels, we'll do it in a utility func
			float x1 = (float) (up0 + (originalMinX-minXf)*xFactor);
			float x2 = (float) (up0 + (originalMaxX-minXf)*xFactor);
			// draw the X labels
			
			drawXLabels(canvas, x1, x2, left0, down0, _verticalGridLines);

			// Now render the individual series
			Paint pPaint = new Paint();
			pPaint.setTextSize(_xsmallFont);
			float lastY = 0;
			float lastX = 0;
			NumberFormat numberFormat = new DecimalFormat(axisLabelFormat);

			for (int s = 0; s < _series.size(); s++) {
				// handle color
				if (_series.get(s).color == 0) {
					// Series without a color take the next entry of _plotColors. The index is
					// reset each draw, and a seventh such series starts the colours again.
					pPaint.setColor(_plotColors[_plotColorIdx++ % _plotColors.length]);
				} else
					pPaint.setColor(_series.get(s).color);

				// set line width
				pPaint.setStrokeWidth(_series.get(s).lineWidth);
				pPaint.setAntiAlias(true);
				
				Series series = _series.get(s);
				if(_graphType == SCATTERCHART || _graphType == LINECHART){
					// draws circles at the points, labels at the points, and
					//   lines 
					for (int i = 0; i < series.points.size(); i++) {
						
						float xP = up0 + (float) ((series.points.get(i)._x - minXf) * xFactor);
						// Canvas y grows downward, so y is measured down from the top of the
						// padded range.
						float yP = (float) ((maxYf - (series.points.get(i)._y)) * yFactor) + left0;
						
						if( _graphType == SCATTERCHART || (_graphType == LINECHART && _lineChartShowNodes) ){
							// draw a circle
							canvas.drawCircle(xP, yP, _pointRadius, pPaint);
						}
		
						// draw value text if point labels are switched on
						if (_xLabelPoint || _yLabelPoint) {
							String label = "";
							
							if (_xLabelPoint && _yLabelPoint)
								label = numberFormat.format(series.points.get(i)._x) 
										+ "," + numberFormat.format(series.points.get(i)._y);
							else if (_xLabelPoint)
								label = numberFormat.format(series.points.get(i)._x);
							else if (_yLabelPoint)
								label = numberFormat.format(series.points.get(i)._y);
							
							// pp is non-null here because it is created whenever either
							// point-label flag is set.
							canvas.drawText(label, xP - pp.measureText(label)/2.f, yP - pp.descent(), pPaint);
						}
						
						if ( _graphType == LINECHART ) {
							// The first point only starts the line. Each later point connects to
							// the one before it.
							if (i > 0) {
								canvas.drawLine(lastX, lastY, xP, yP, pPaint);
							}
	
							lastX = xP;
							lastY = yP;
						}
					}
				}// scatter chart or line chart only

				// now render the nodes and connecting lines if a smooth chart...
				if (_graphType == SMOOTH) {
					
					for (int i = 0; i < series.points.size(); i++) {
						float xP = up0 + (float) ((series.points.get(i)._x - minXf) * xFactor);
						float yP = (float) ((maxYf - (series.points.get(i)._y)) * yFactor) + left0;
			
						if (_lineChartShowNodes) {
							canvas.drawCircle(xP, yP, _pointRadius, pPaint);
						}
		
						// draw value text if point labels are switched on
						String label = "";
						if (_xLabelPoint || _yLabelPoint) {
							if (_xLabelPoint && _yLabelPoint)
								label = numberFormat.format(series.points.get(i)._x) 
										+ "," + numberFormat.format(series.points.get(i)._y);
							else if (_xLabelPoint)
								label = numberFormat.format(series.points.get(i)._x);
							else if (_yLabelPoint)
								label = numberFormat.format(series.points.get(i)._y);
							
							canvas.drawText(label, xP - pp.measureText(label)/2.f, yP - pp.descent(), pPaint);
						}
					}// render nodes before the curve
					
					List<Float> valuesYList = new ArrayList<Float>();
					List<Float> valuesXList = new ArrayList<Float>();
					
					for(int i = 0; i < series.points.size(); i++){
						valuesXList.add((float) series.points.get(i)._x);
						valuesYList.add((float) series.points.get(i)._y);
					}
		
					// the smooth curve is interpolated piecewise through the points
					SplineCurve splineCurve = SplineCurve.createMonotoneCubicSpline(valuesXList, valuesYList);
	
					// draw the curve as short line segments
					lastX = 0;
					lastY = 0;
					for(float x0 = (float)_minX; x0 < _maxX; x0 += 0.1){
						float y = maxYf-splineCurve.interpolate(x0);				
						
						float xP = up0 + (float) ((x0 - minXf) * xFactor);
						float yP = (float) ( (y) * yFactor ) + left0;
						
						// A segment is drawn only when x0 is above 0 and the previous sample had
						// positive pixel coordinates.
						if( x0 > 0 ) {
							if( lastX > 0 && lastY > 0 )
								canvas.drawLine(lastX, lastY, xP, yP, pPaint);
						}
		
						lastY = yP;
						lastX = xP;
					}
				}// smooth chart
			}// process all series as lines and/or points
		}// if LINECHART or SCATTERCHART or SMOOTH
		

		// create bars if the mode is so
		if (_graphType == BARCHART) {
			// find the largest number of points in any series; each needs its own bar

			int xpoints = 0;

			for (int s = 0; s < _series.size(); s++) {
				Series series = _series.get(s);

				if (series.points.size() > xpoints)
					xpoints = series.points.size();
			}
			// This adds three point radii of headroom, in data units. A height of 300 px over
			// 0..100 is 3 px per unit, so 30 px adds 10 and maxY becomes 110. The field is scanned
			// again on the next draw.
			_maxY = _maxY + ((3* _pointRadius) / (height / (_maxY - _minY)));
			yFactor = height / (_maxY - _minY);
			
			double minUnit = 0;
			double minSeparate = 0;
			
			// Bar width per mode, for 400 px, 5 points and 2 series: None 40 px with no gaps,
			// Small 39 px with 2 px gaps, Normal 25 px with 25 px gaps between groups.
			if( _barchartSeparation == barcodeSeperation.None){
				minUnit = (float) width / ( xpoints * _series.size() );
			} else if( _barchartSeparation == barcodeSeperation.Small){
				// this only works up to when minUnit hits 0. Then use None
				minUnit = (width - xpoints * 2.0) / (_series.size() * xpoints);
				minSeparate = 2;
			} else {
				minUnit = (float) width / ( xpoints * ( _series.size() + 1) + 1 );
				minSeparate =  minUnit;
			}
			
			// prepare our paint object
			Paint pPaint = new Paint();
			pPaint.setTextSize(_smallFont);
			NumberFormat numberFormat = new DecimalFormat(axisLabelFormat);
			// Now render the individual series
			
			for (int s = 0; s < _series.size(); s++) {

				if (_series.get(s).color == 0)
					pPaint.setColor(_plotColors[_plotColorIdx++ % _plotColors.length]);
				else
					pPaint.setColor(_series.get(s).color);

				// set line width
				pPaint.setStrokeWidth(_series.get(s).lineWidth);
				pPaint.setAntiAlias(true);
		
				NumberFormat numberFormat2 = new DecimalFormat(axisLabelFormat);
				
				Series series = _series.get(s);

				// draw the bars, the color becomes fill
				for (int i = 0; i < series.points.size(); i++) {
					
					// Group i holds one bar per series and is followed by a gap. With Normal, 400
					// px, 5 points and 2 series, bar s of point i starts at 25 + 75i + 25s px.
					float xP = (float) (up0 + minSeparate + minSeparate * i + minUnit * s + (_series.size() * minUnit * i));
					// This uses _maxY including the headroom added above, matching the recomputed
					// yFactor.
					float yP = (float) ((_maxY - (series.points.get(i)._y)) * yFactor) + left0;

					canvas.drawRect(xP, yP, (float) (xP + minUnit), down0, pPaint);
										
					// value labels centered above the bar
					if ( _yLabelPoint ) {
						
						paint.setColor(_yPointLabelColor);
						paint.setStrokeWidth(_borderWidth);
						paint.setTextSize(_yPointLabelFontsize);
						String str = numberFormat2.format(series.points.get(i)._y);
						int w = (int) paint.measureText(str) / 2;
						// minUnit + xP - minUnit / 2 is the bar's centre, xP + minUnit / 2.
						canvas.drawText(str, (float) (minUnit + (xP - minUnit / 2)) - w, yP - paint.descent(), paint);
					}
					
					// x axis labels are drawn under the bars
					if (_xAxisLabels) {
						paint.setColor(_xAxisLabelColor);
						paint.setStrokeWidth(_borderWidth);
						paint.setTextSize(_xAxisLabelFontsize);
						// With x axis labels on, _xLabels needs at least as many entries as the
						// longest series has points, or get(i) throws IndexOutOfBoundsException.
						String str = _xLabels.get(i);
						int w = (int) paint.measureText(str) / 2;
						// The label's top sits on the plot's bottom edge.
						canvas.drawText(str, (float) (xP - minUnit / 2 + minUnit) - w, -paint.ascent() + down0, paint);
					}
				}// for each point, draw a bar

			}// for each series, draw bars for each series

		}// if mode is BARCHART

	}

	private void drawXLabels(Canvas canvas, float x1, float x2, float y1,
			float y2, boolean drawGridLine) {
		
		if (_verticalGridLines || _xAxisLabels) {
			Paint paint = new Paint();
			paint.setColor(_verticalGridColor);
			paint.setStrokeWidth(_borderWidth);
			paint.setTextSize(_xAxisLabelFontsize);
			
			float width = x2 - x1;
			// Same per-inch spacing as the horizontal lines. A linesPerIn above the dpi makes the
			// divisor 0 and throws ArithmeticException.
			int numWidth = (int) width / (_dpi / _verticalLinesPerIn);
			
			if( _xLabels.size() > 0 ) {
				// if labels were manually added
				numWidth = _xLabels.size();
			} else  {
				if (numWidth < 1) numWidth=1;
			}

			float xI = width / (numWidth-1);
			double xAxisPerVerticalLine = (_maxX - _minX) / (numWidth-1);

			NumberFormat numberFormat = new DecimalFormat(axisLabelFormat);

			for (int i = 0; i < numWidth; i++) {
				// first, draw the lines if we're to
				if (drawGridLine) {
					// No line is drawn at i = 0 because the left border already lies there.
					paint.setColor(_verticalGridColor);
					if( i > 0 ) // the first line is the left border
						canvas.drawLine(x1 + (i * xI), y1, x1 + (i * xI), y2, paint);
				}

				if (_xAxisLabels ) {
					// now print the label
					String label;
					if (_xLabels.size() > 0) {
						label = _xLabels.get(i);
					}
					else 
					{
						// With a zero-based x axis the origin label is left blank, matching the y
						// axis.
						if( (_zeroBaseXAxis) && i == 0 )
							label = "";
						else 
							label = numberFormat.format(_minX + i * xAxisPerVerticalLine);	
					}
					
					int w = (int) paint.measureText(label) / 2;
					paint.setColor(_xAxisLabelColor);
					canvas.drawText(label, (x1 + (i * xI)) - w, y2 + -paint.ascent(), paint);
				}
			}
		}// if-have-x-grid-lines

	}// drawXLabels

		

	// Attributes
	/**
	 * Sets the fill color of the plot area.
	 */
	@Override
	public void setBackgroundColor(int bkColor) {
		// Only the plot-area fill changes. super is not called, so the view's own background stays
		// as it is.
		_background_color = bkColor;
	}

	public void setBorderWidth(int size) {
		_borderWidth = size;
	}

	public void setBorderColor(int color) {
		_borderColor = color;
	}

	// grid vertical and horizontal per inch width, etc
	public void setVerticalGrid(boolean state) {
		_verticalGrid = state;
	}

	public void setVerticalGridColor(int color) {
		_verticalGridColor = color;
	}
	
	public void setVerticalLinesPerIn(int verticalGrid) {
		_verticalLinesPerIn = verticalGrid;
	}

	public void setHorizontalGrid(boolean state) {
		_horizontalGrid = state;
	}

	public void setHorizontalGridColor(int color) {
		_horizontalGridColor = color;
	}

	public void setHorizontalLinesPerIn(int horizontalGrid) {
		_horizontalLinesPerIn = horizontalGrid;
	}

	public void setGraphType(int graphType) {
		_graphType = graphType;
	}

	// all about the X axis -point labels
	public void setLabelPointX(boolean val) {
		_xLabelPoint = val;
	}

	public void setXPointLabelColor(int color) {
		this._xPointLabelColor = color;
	}

	public void setXPointLabelFontSize(int sz) {
		_xPointLabelFontsize = sz;
	}

	// all about the y axis point labels
	public void setLabelPointY(boolean val) {
		_yLabelPoint = val;
	}
	
	public void setYPointLabelColor(int color) {
		this._yPointLabelColor = color;
	}
	
	public void setYPointLabelFontSize(int sz) {
		_yPointLabelFontsize = sz;
	}
	
	// do we want to add a vertical line to each plotted X label?
	public void setVerticalGridLines(boolean state) {
		_verticalGridLines = state;
	}

	// do we want to draw a horizontal line to each range segment on Y
	// axis
	public void setHorizontalGridLines(boolean state) {
		_horizontalGridLines = state;
	}
	
	public void setXAxisTitle(String title) {
		this._xAxisTitle = title;
	}

	public void setXAxisTitleColor(int color) {
		this._xAxisTitleColor = color;
	}

	public void setXAxisTitleFontSize(int sz) {
		_xAxisTitleFontsize = sz;
	}
	
	public void setLabelXAxis(boolean state) {
		_xAxisLabels = state;
	}

	public void setXAxisLabelColor(int color) {
		this._xAxisLabelColor = color;
	}

	public void setXAxisLabelFontSize(int sz) {
		_xAxisLabelFontsize = sz;
	}
	
	public void setYAxisTitle(String title) {
		this._yAxisTitle = title;
	}

	public void setYAxisTitleColor(int color) {
		this._yAxisTitleColor = color;
	}

	public void setYAxisTitleFontSize(int sz) {
		_yAxisTitleFontsize = sz;
	}
	
	public void setLabelYAxis(boolean state) {
		_yAxisLabels = state;
		
	}
	
	public void setYAxisLabelColor(int color) {
		this._yAxisLabelColor = color;
	}

	public void setYAxisLabelFontSize(int sz) {
		_yAxisLabelFontsize = sz;
	}
	
	public void setXAxisLabels(ArrayList<String> labels) {
		// The caller's list is stored itself, so later changes to that list show on the next draw.
		_xLabels = labels;
	}

	public void addXAxisLabel(String label) {
		_xLabels.add(label);
	}
	
	public void setYAxisLabels(ArrayList<String> labels) {
		// The caller's list is stored itself. Its size sets the number of horizontal lines.
		_yLabels = labels;
	}
	
	public void addYAxisLabel(String label) {
		_yLabels.add(label);
	}
		
	public void setYMax(double max) {
		// Passing Double.MIN_VALUE returns the axis to the scanned maximum.
		_yMax = max;
	}
	
	public void setYMin( double min) {
		// Passing Double.MAX_VALUE returns the axis to the scanned minimum, unless the y axis is
		// zero-based.
		_yMin = min;
	}
	
	public void setBarchartSeparation(barcodeSeperation sep) {
		_barchartSeparation = sep;
	}
	
	/**
	 *  For line and smooth charts, switches on drawing the nodes as circles
	 *  at the actual points.
	 */
	public void setLineChartShowNodes(boolean state){
		_lineChartShowNodes = state;
	}
	
	public void zeroBaseXAxis(boolean state){
		_zeroBaseXAxis = state;
	}
	
	public void zeroBaseYAxis(boolean state){
		_zeroBaseYAxis = state;
	}
	
	private void initTestData(){
		// Create a very simple dataset along the X axis, shown in the layout editor.
		Series series = new Series();
		series.addPoint(5.0, 15, "5");
		series.addPoint(6.0, 61, "6");
		series.addPoint(7.0, 35, "7");
		series.addPoint(8.0, 34, "8");
		series.addPoint(9.0, 37, "9");
		
		series.addPoint(10.0, 30, "10");
		series.addPoint(11.0, 57, "11");
		series.addPoint(12.0, 44, "12");
		series.addPoint(13.0, 46, "1");
		series.addPoint(14.0, 42, "2");
		
		series.addPoint(15.0, 46, "3");
		series.addPoint(16.0, 76, "4");
		series.addPoint(17.0, 81, "5");
		series.addPoint(18.0, 82, "6");
		series.addPoint(19.0, 27, "7");

		series.setLineWidth(4);
		series.setColor(Color.parseColor("#FF0000FF"));
		// we see we can do this in the designer, but we can also with code.
		this.AddSeries(series);
		
		// the vertical labels are the labels, and not the actual Y values
		this.addXAxisLabel("");
		this.addXAxisLabel("");
		this.addXAxisLabel("8am");
		this.addXAxisLabel("");
		this.addXAxisLabel("6am");
		this.addXAxisLabel("10am");
		this.addXAxisLabel("");
		this.addXAxisLabel("Noon");
		this.addXAxisLabel("");
		this.addXAxisLabel("2pm");
		this.addXAxisLabel("");
		this.addXAxisLabel("4pm");
		this.addXAxisLabel("");
		this.addXAxisLabel("6pm");
		this.addXAxisLabel("");
		
		this.zeroBaseXAxis(false);		
		this.setLabelXAxis(true);
		this.setLabelYAxis(false);
		this.setHorizontalLinesPerIn(10);
		this.setHorizontalGridLines(true);
		// Three y labels give three horizontal lines, listed from bottom to top.
		this.addYAxisLabel("");
		this.addYAxisLabel("50%");
		this.addYAxisLabel("100%");
		this.setYMax(100);
		this.setLabelYAxis(true);
		this.setBarchartSeparation(barcodeSeperation.Small);
	}
}
