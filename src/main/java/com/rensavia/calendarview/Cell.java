/*
 * Cell keeps one calendar day: its date, its on-screen rectangle and its styling state. It paints
 * that day onto a canvas. Setters record selection and mark colors, style bit sets, line widths
 * and an icon. draw() then paints layers in a fixed order: the selected-cell style, then the
 * mark-cell and mark-date styles, then the day number placed by the alignment code, then the
 * CellText entries, either as text lines below the date or as concentric rings. Styles are tested
 * as bit masks of G2CalendarView.DateStyle values, so one style value can request several effects
 * at once. hitTest and getBound let the owning view map touch points to this cell.
 */
package com.rensavia.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Represents a cell - date position, present one day of a month
 *
 *Show dates in calendar
 */
public class Cell {
	// Log tag
		private static final String TAG = "Cell";
		
	 /**
	  * Cell rectangle in canvas coordinates; every drawing offset, hitTest and getBound are
	  * measured against it.
	  */
	 protected Rect _bound = null;
	 protected int _day=1;
	 /**
	  * Paint for the day number, shared across draw calls; when a bold style applies, draw
	  * overwrites its size, color and typeface.
	  */
	 protected Paint _paint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
	 protected int _selectedCellColor =Color.TRANSPARENT;
	 /**
	  * Bit set of DateStyle values for the selection layer; if it equals DateStyle.none, that
	  * layer is skipped.
	  */
	 protected int _selectedCellStyle = 0;
	 /**
	  * The three line-width defaults here are replaced in the constructor by a density-scaled
	  * width.
	  */
	 protected int _selectedCellLineWidth = 2;
	 protected int _markDateColor=Color.BLACK;
	 protected int _markDateStyle=0;
	 protected int _markDateLineWidth=2;
	 protected int _markedDayLineSpacing=2;
	 /**
	  * _markDate and _markCell together choose which mark branch draw() runs: both, cell only, or
	  * date only.
	  */
	 protected boolean _markDate;
	 protected int _markCellColor=Color.TRANSPARENT;
	 protected int _markCellStyle=0;
	 protected int _markCellLineWidth=2;
	 protected boolean _markCell;
	 protected Drawable _DateIcon = null;
	 protected Drawable _CellIcon=null;
	 protected boolean _currentMonth=true;
	 protected int _dateFontColor=Color.BLACK;
	 protected boolean _dateFontBold=false;
	 /**
	  * 0 left, 1 right, 2 center, 3 top-center; any other value is drawn like right alignment.
	  */
	 protected int _dateAlignment;	
	 protected float _dateFontPx;
	 protected int _textFontColor=Color.BLACK;
		protected int _textFontBackgroundColor = Color.TRANSPARENT;
	 protected int _textFontSize=0;
	 protected boolean _textFontBold=false;
	 /**
	  * Base date text size; a bold style draws the date at this size plus 8 px.
	  */
	 protected float _textSize=0;
	 /**
	  * Extra texts drawn in list order below the date, or as rings when _showTextAsRing is set.
	  */
	 protected ArrayList<CellText> _text = new ArrayList<CellText>();
	 /**
	  * Display density; it scales line widths, the cell-text size and the gap between rings.
	  */
	 protected float densityMultiplier;
	 protected int defaultFontSize;
	 private Context context;
	 protected int defaultLinwWidth;
	 protected boolean _wrapText=false;
	 protected boolean _showTextAsRing=false;
	 /**
	  * Cell-text size of 9 density units, e.g. 18 px at density 2.
	  */
	 protected float _textFontPx;
	 protected int _month;
	 protected int _year;
	 /**
	  * Scratch coordinates written by draw() for the last date or text position.
	  */
	 int dx;
	 int dy;
		/**
		 * Constructs a day of a month to represent by cell.
		 * @param context
		 * @param day
		 * @param month
		 * @param year
		 * @param rect Cell's bounds
		 * @param textSize Date text size
		 * @param textFontBold Whether the date text is bold
		 * @param dateAlign Date alignment (0 left, 1 right, 2 center, 3 top-center)
		 * @param wrapText
		 * @param showTextAsRing Whether cell texts are shown as rings around the date
		 * @param currentMonth Whether the day belongs to the displayed month
		 * @param textColor Date text color
		 */
	public Cell(Context context,int day,int month,int year,Rect rect, float textSize,boolean textFontBold,int dateAlign,boolean wrapText,boolean showTextAsRing,
			boolean currentMonth,int textColor) {
		this.context = context;
        this.densityMultiplier = context.getResources().getDisplayMetrics().density;
		Paint pt=new Paint();
		// Takes a fresh Paint's default text size and scales it by density.
		defaultFontSize=(int)((pt.getTextSize())*densityMultiplier);
		// One density unit rounded to whole pixels, e.g. density 1.5 gives 2 px; used as the
		// default width for all three stroke styles.
		defaultLinwWidth=Math.round(densityMultiplier*1);
		_selectedCellLineWidth=defaultLinwWidth;
		_markDateLineWidth=defaultLinwWidth;
		_markCellLineWidth=defaultLinwWidth;
		_textFontPx=densityMultiplier*9;
		_bound = rect;
		this._paint.setTextSize(textSize);
		this._paint.setColor(textColor);
		this._wrapText=wrapText;
		this._showTextAsRing=showTextAsRing;
		this._dateFontBold=textFontBold;
		this._textSize=textSize;
		// The date typeface follows textFontBold; a bold mark or selection style can still switch
		// it to bold later in draw().
		if(textFontBold)
			this._paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		else
		
		this._paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		this._dateAlignment=dateAlign;
		this._currentMonth=currentMonth;
		this._month=month;
		this._day=day;
		this._year=year;
	}

	
	/**
	 * Draws the selection and mark styles, the date and the cell texts.
	 */
	protected void draw(final Canvas c) {
		// Any applied style with the bold bit sets this flag, and the date text is then restyled
		// once after all style layers.
		boolean bold=false;
		// selected cell
				if(_selectedCellStyle!=G2CalendarView.DateStyle.none.value){
					// Within each layer the order is spot fill, shade fill, icon, circle stroke,
					// outline stroke, so strokes stay visible over fills.
					if((_selectedCellStyle&G2CalendarView.DateStyle.bold.value)==G2CalendarView.DateStyle.bold.value)
						bold=true;
					
					//circle around date
					if((_selectedCellStyle&G2CalendarView.DateStyle.spot.value)==G2CalendarView.DateStyle.spot.value){
						circleDate(c,_selectedCellColor,true,_selectedCellLineWidth,0);
					}	
	               //shade cell
					if((_selectedCellStyle&G2CalendarView.DateStyle.shade.value)==G2CalendarView.DateStyle.shade.value)
					{
						shadeCell(c,_selectedCellColor,true,false,_selectedCellLineWidth);
					}
					// The icon bit draws nothing unless a cell icon has been set.
					if((_selectedCellStyle&G2CalendarView.DateStyle.icon.value)==G2CalendarView.DateStyle.icon.value&&_CellIcon!=null){
						drawIcon(c,_CellIcon);
					}
					//select border
					if((_selectedCellStyle&G2CalendarView.DateStyle.circle.value)==G2CalendarView.DateStyle.circle.value){
					   circleDate(c,_selectedCellColor,false,_selectedCellLineWidth,0);
					}
					//select cell border
					if((_selectedCellStyle&G2CalendarView.DateStyle.outline.value)==G2CalendarView.DateStyle.outline.value){
						shadeCell(c,_selectedCellColor,false,false,_selectedCellLineWidth);
					}
				}
				//mark cell & date
				if(_markDate&&_markCell){
					//cell style only
					if(_markDateStyle==G2CalendarView.DateStyle.none.value&&_markCellStyle!=G2CalendarView.DateStyle.none.value){
						// Both flags set and only the cell style active: the cell style is
						// applied. If both styles are none, no mark is drawn.
						if((_markCellStyle&G2CalendarView.DateStyle.bold.value)==G2CalendarView.DateStyle.bold.value)
							bold=true;
						
						//circle around date
						if((_markCellStyle&G2CalendarView.DateStyle.spot.value)==G2CalendarView.DateStyle.spot.value){
							circleDate(c,_markCellColor,true,_markCellLineWidth,0);
						}	
		               //shade cell
						if((_markCellStyle&G2CalendarView.DateStyle.shade.value)==G2CalendarView.DateStyle.shade.value)
						{
							shadeCell(c,_markCellColor,true,false,_markCellLineWidth);
						}
						if((_markCellStyle&G2CalendarView.DateStyle.icon.value)==G2CalendarView.DateStyle.icon.value&&_CellIcon!=null){
							drawIcon(c,_CellIcon);
						}
						//select border
						if((_markCellStyle&G2CalendarView.DateStyle.circle.value)==G2CalendarView.DateStyle.circle.value){
						   circleDate(c,_markCellColor,false,_markCellLineWidth,0);
						}
						//select cell border
						if((_markCellStyle&G2CalendarView.DateStyle.outline.value)==G2CalendarView.DateStyle.outline.value){
							shadeCell(c,_markCellColor,false,false,_markCellLineWidth);
						}
					}
					//date style only
					if(_markCellStyle==G2CalendarView.DateStyle.none.value&&_markDateStyle!=G2CalendarView.DateStyle.none.value){
						// Both flags set and only the date style active: the date style is applied
						// with the date color and width.
						if(_markDateStyle!=G2CalendarView.DateStyle.none.value){
							if((_markDateStyle&G2CalendarView.DateStyle.bold.value)==G2CalendarView.DateStyle.bold.value)
								bold=true;
							
							//circle around date
							if((_markDateStyle&G2CalendarView.DateStyle.spot.value)==G2CalendarView.DateStyle.spot.value){
								circleDate(c,_markDateColor,true,_markDateLineWidth,0);
							}	
			               //shade cell
							if((_markDateStyle&G2CalendarView.DateStyle.shade.value)==G2CalendarView.DateStyle.shade.value)
							{
								shadeCell(c,_markDateColor,true,false,_markDateLineWidth);
							}
							if((_markDateStyle&G2CalendarView.DateStyle.icon.value)==G2CalendarView.DateStyle.icon.value&&_CellIcon!=null){
								drawIcon(c,_CellIcon);
							}
							//select border
							if((_markDateStyle&G2CalendarView.DateStyle.circle.value)==G2CalendarView.DateStyle.circle.value){
							   circleDate(c,_markDateColor,false,_markDateLineWidth,0);
							}
							//select cell border
							if((_markDateStyle&G2CalendarView.DateStyle.outline.value)==G2CalendarView.DateStyle.outline.value){
								shadeCell(c,_markDateColor,false,false,_markDateLineWidth);
							}
						}
					}
					//mark cell and date
					if(_markCellStyle!=G2CalendarView.DateStyle.none.value&&_markDateStyle!=G2CalendarView.DateStyle.none.value){
						// Both styles active: the date style is painted first and the cell style
						// on top, each with its own color and width.
						if((_markDateStyle&G2CalendarView.DateStyle.bold.value)==G2CalendarView.DateStyle.bold.value)
							bold=true;
						
						//circle around date
						if((_markDateStyle&G2CalendarView.DateStyle.spot.value)==G2CalendarView.DateStyle.spot.value){
							circleDate(c,_markDateColor,true,_markDateLineWidth,0);
						}	
		               //shade cell
						if((_markDateStyle&G2CalendarView.DateStyle.shade.value)==G2CalendarView.DateStyle.shade.value)
						{
							shadeCell(c,_markDateColor,true,false,_markDateLineWidth);
						}
						if((_markDateStyle&G2CalendarView.DateStyle.icon.value)==G2CalendarView.DateStyle.icon.value&&_CellIcon!=null){
							drawIcon(c,_CellIcon);
						}
						//select border
						if((_markDateStyle&G2CalendarView.DateStyle.circle.value)==G2CalendarView.DateStyle.circle.value){
						   circleDate(c,_markDateColor,false,_markDateLineWidth,0);
						}
						//select cell border
						if((_markDateStyle&G2CalendarView.DateStyle.outline.value)==G2CalendarView.DateStyle.outline.value){
							shadeCell(c,_markDateColor,false,false,_markDateLineWidth);
						}
						
						//CELL
						if((_markCellStyle&G2CalendarView.DateStyle.bold.value)==G2CalendarView.DateStyle.bold.value)
							bold=true;
						
						//circle around date
						if((_markCellStyle&G2CalendarView.DateStyle.spot.value)==G2CalendarView.DateStyle.spot.value){
							circleDate(c,_markCellColor,true,_markCellLineWidth,0);
						}	
		               //shade cell
						if((_markCellStyle&G2CalendarView.DateStyle.shade.value)==G2CalendarView.DateStyle.shade.value)
						{
							shadeCell(c,_markCellColor,true,false,_markCellLineWidth);
						}
						if((_markCellStyle&G2CalendarView.DateStyle.icon.value)==G2CalendarView.DateStyle.icon.value&&_CellIcon!=null){
							drawIcon(c,_CellIcon);
						}
						//select border
						if((_markCellStyle&G2CalendarView.DateStyle.circle.value)==G2CalendarView.DateStyle.circle.value){
						   circleDate(c,_markCellColor,false,_markCellLineWidth,0);
						}
						//select cell border
						if((_markCellStyle&G2CalendarView.DateStyle.outline.value)==G2CalendarView.DateStyle.outline.value){
							shadeCell(c,_markCellColor,false,false,_markCellLineWidth);
						}
					}
				}
				//mark cell only
				else if(_markCell){
					// Reached only when _markDate is false, because the case with both flags set
					// is handled above.
					if(_markCellStyle!=G2CalendarView.DateStyle.none.value){
						if((_markCellStyle&G2CalendarView.DateStyle.bold.value)==G2CalendarView.DateStyle.bold.value)
							bold=true;
						
						//circle around date
						if((_markCellStyle&G2CalendarView.DateStyle.spot.value)==G2CalendarView.DateStyle.spot.value){
							circleDate(c,_markCellColor,true,_markCellLineWidth,0);
						}	
		               //shade cell
						if((_markCellStyle&G2CalendarView.DateStyle.shade.value)==G2CalendarView.DateStyle.shade.value)
						{
							shadeCell(c,_markCellColor,true,false,_markCellLineWidth);
						}
						if((_markCellStyle&G2CalendarView.DateStyle.icon.value)==G2CalendarView.DateStyle.icon.value&&_CellIcon!=null){
							drawIcon(c,_CellIcon);
						}
						//select border
						if((_markCellStyle&G2CalendarView.DateStyle.circle.value)==G2CalendarView.DateStyle.circle.value){
						   circleDate(c,_markCellColor,false,_markCellLineWidth,0);
						}
						//select cell border
						if((_markCellStyle&G2CalendarView.DateStyle.outline.value)==G2CalendarView.DateStyle.outline.value){
							shadeCell(c,_markCellColor,false,false,_markCellLineWidth);
						}
					}
				}
				//mark date only
				else if(_markDate&&_markDateStyle!=G2CalendarView.DateStyle.none.value){
					// Date-only marking needs a style other than none, otherwise nothing is drawn.
					if(_markDateStyle!=G2CalendarView.DateStyle.none.value){
						if((_markDateStyle&G2CalendarView.DateStyle.bold.value)==G2CalendarView.DateStyle.bold.value)
							bold=true;
						
						//circle around date
						if((_markDateStyle&G2CalendarView.DateStyle.spot.value)==G2CalendarView.DateStyle.spot.value){
							circleDate(c,_markDateColor,true,_markDateLineWidth,0);
						}	
		               //shade cell
						if((_markDateStyle&G2CalendarView.DateStyle.shade.value)==G2CalendarView.DateStyle.shade.value)
						{
							shadeCell(c,_markDateColor,true,false,_markDateLineWidth);
						}
						if((_markDateStyle&G2CalendarView.DateStyle.icon.value)==G2CalendarView.DateStyle.icon.value&&_CellIcon!=null){
							drawIcon(c,_CellIcon);
						}
						//select border
						if((_markDateStyle&G2CalendarView.DateStyle.circle.value)==G2CalendarView.DateStyle.circle.value){
						   circleDate(c,_markDateColor,false,_markDateLineWidth,0);
						}
						//select cell border
						if((_markDateStyle&G2CalendarView.DateStyle.outline.value)==G2CalendarView.DateStyle.outline.value){
							shadeCell(c,_markDateColor,false,false,_markDateLineWidth);
						}
					}
				}
				// bold date text
				if(bold){
					// Bold enlarges the date by 8 px and switches to _dateFontColor; without bold
					// the date keeps the constructor's color, so setTextColor only shows up here.
					this._paint.setTextSize(_textSize+8);
					this._paint.setColor(_dateFontColor);
					this._paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
					
				}
			if( _dateAlignment!=0)
			{
				switch(_dateAlignment){
				case 1:{//right
					// Half the width of "22" reserves a two-digit slot, so one- and two-digit days
					// line up. Example: "22" width 40 gives 20, day "5" width 20 gives 10, right
					// 300 gives dx = 300-20-10-12 = 258.
					int fontLen_9=(int)(this._paint.measureText("22")/2);
					int dw=(int)(this._paint.measureText(String.valueOf(_day))/ 2);
					// Ascent plus descent is one line height; adding it to top puts the baseline
					// one line below the cell top.
					int dh=(int)(-_paint.ascent() + _paint.descent());
					dx=_bound.right -fontLen_9-dw-12;
					dy= _bound.top+dh; 
					c.drawText(String.valueOf(_day), dx, dy, this._paint);
					break;
				}
				
				case 2:{//center
					int dw=(int)(this._paint.measureText(String.valueOf(_day))/ 2);
					// Half of (-top - bottom) from the font metrics moves the baseline down so the
					// glyphs sit centered on centerY.
					int dh1=(int) (-_paint.getFontMetrics().top - _paint.getFontMetrics().bottom)/2;
					dx = dw;		//half text width
					dy = dh1;	//vertical text adjustment
					
					c.drawText(String.valueOf(_day), _bound.centerX() - dx, _bound.centerY() + dy, this._paint);
				    break;
				}
				case 3:{//top-center
					int dw=(int)(this._paint.measureText(String.valueOf(_day))/ 2);					
					int dh=(int)(-_paint.ascent() + _paint.descent());
					dx = dw ;		
					dy = _bound.top+dh;	
					c.drawText(String.valueOf(_day), _bound.centerX() - dx, dy, this._paint);
				    break;
				}
				// Unknown alignment values fall through to the same placement as right alignment.
				default:{//right
					int fontLen22=(int)(this._paint.measureText("22")/2);
					int dw=(int)(this._paint.measureText(String.valueOf(_day))/ 2);
					int dh=(int)(-_paint.ascent() + _paint.descent());
					dx = _bound.right-fontLen22- dw  - 12;
					dy=_bound.top+dh; 
					c.drawText(String.valueOf(_day), dx, dy, this._paint);
					break;
				}
					
				}
			}
			else{
				//date at left
				int fontLen22=(int)(this._paint.measureText("22")/2);
				int dw=(int)(this._paint.measureText(String.valueOf(_day))/ 2);
				int dh=(int)(-_paint.ascent() + _paint.descent());
				// Mirror of right alignment: the two-digit slot's center sits half a "22" width
				// plus 12 px in from the left edge.
				dx = _bound.left+fontLen22- dw  + 12;
				dy=_bound.top+dh; 
				c.drawText(String.valueOf(_day), dx, dy, this._paint);
				}
			int i;
			
			// A centered date without rings fills the cell, so the cell texts are skipped
			// entirely.
			if(_dateAlignment==2&&_showTextAsRing==false){				
				return;
			}
			//text rendering
			if(_text.size()>0){				
				Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG);				
				p1.setTextSize(_textFontPx);
				// The width of "|" serves as a small horizontal unit. n2 is two units, and text
				// starts four units (2*n2) in from the left edge.
				float n1= p1.measureText("|"); //pixels not characters
				float n2=n1*2;
				if(_showTextAsRing==false)
				{
					float lineHeight=0;
					for(i=0;i<_text.size();i++)
					{
						CellText cellTxt = _text.get(i);
						// A font color of 0 (which is also Color.TRANSPARENT) means no per-text
						// color, so the cell's default text color is used.
						if(cellTxt._fontColor==0){
							p1.setColor(_textFontColor);
						}
						else{
							p1.setColor(cellTxt._fontColor);
						}					
						dx =_bound.left+(int)n2*2;
						// With a circled marked cell, the first text line is placed below the
						// circle's diameter (0.8 × ascent × 2) instead of below the date line; 5
						// px of gap is added either way.
						if(_markCell&&(_markCellStyle&G2CalendarView.DateStyle.circle.value)==G2CalendarView.DateStyle.circle.value)
							dy = _bound.top + (int) (-_paint.ascent() * 0.8F*2) + (int) (-p1.ascent() + p1.descent())+5;
						else
							dy = _bound.top + (int) (-_paint.ascent() + _paint.descent())+ (int) (-p1.ascent() + p1.descent())+5;
						// w runs from the text start to the right edge, and w1 removes a further
						// 2*n2 margin. h is the height left below the date line, h1 one text line,
						// and h2 the step between lines taken from the font's top and bottom.
						float w =_bound.right-dx;
						float w1=w-n2*2;
						float h = _bound.bottom-_bound.top-(int) (-_paint.ascent() + _paint.descent());
						float h1 = (int) (-p1.ascent() + p1.descent());
						float h2=-p1.getFontMetrics().top- p1.getFontMetrics().bottom;
						_wrapText=true;
						// Text that fits in w1 takes one line. It is drawn only if the line ends
						// above the cell bottom; otherwise the entry is skipped, but the 10 px gap
						// below is still added.
						if(p1.measureText(cellTxt._text)<=w1)
						{
							if(_bound.bottom>dy+lineHeight+h1)
							{
								// A background color of 0 draws no band. Otherwise a band from the
								// line's ascent to its descent is drawn behind the text, inset n2
								// on the left and 2*n2 on the right.
								if(cellTxt._backgroundColor!=0){
									Paint paint=new Paint();
									paint.setColor(cellTxt._backgroundColor);
									c.drawRect(_bound.left+n2,dy+lineHeight-(-p1.ascent()),
											_bound.right-n2*2,dy+lineHeight+(p1.descent()), paint);
								}									
								// Lib.truncateText receives the width limit w1 and the text size.
								c.drawText(Lib.truncateText(cellTxt._text,w1, _textFontPx), dx, dy+lineHeight, p1);
								lineHeight+=h2;
							}
						}
						else
						{
							if(_bound.bottom>dy+lineHeight+h1)
							{
								// Lib.wrapText's result is read as two parts: [0] for the current
								// line and [1] for the next, so each entry uses at most two lines.
								String[] oneAndRemain=Lib.wrapText(cellTxt._text,w1,h,_textFontPx);
								if(cellTxt._backgroundColor!=0){
									Paint paint=new Paint();
									paint.setColor(cellTxt._backgroundColor);
									c.drawRect(_bound.left+n2,dy+lineHeight-(-p1.ascent()),
											_bound.right-n2*2,dy+lineHeight+(p1.descent()), paint);
									// The second band is drawn only when a second part exists and
									// one more line step still fits inside the cell.
									if(oneAndRemain[1].length()>0&&_bound.bottom>dy+lineHeight+h1+h2)
									c.drawRect(_bound.left+n2,dy+lineHeight+h2-(-p1.ascent()),
											_bound.right-n2*2,dy+lineHeight+h2+(p1.descent()), paint);
								}
								c.drawText(Lib.truncateText(oneAndRemain[0],w1, _textFontPx), dx, dy+lineHeight, p1);
								lineHeight+=h2;
								// The second part is drawn only if it is non-empty and its line
								// still ends above the cell bottom.
								if(oneAndRemain[1].length()>0&&_bound.bottom>dy+lineHeight+h1)
								{
									c.drawText(Lib.truncateText(oneAndRemain[1],w1,_textFontPx), dx, dy+lineHeight, p1);
									lineHeight+=h2;
								}								
							}
						}
						// 10 px separates entries. Example: h2 of 15 gives one-line entries at
						// offsets 0, 25 and 50.
						lineHeight+=10;
					}	
				}
				else{
					// Ring mode draws one stroked circle per entry in that entry's background
					// color, passing the index as the ring number.
					for(i=0;i<_text.size();i++){
						CellText cellTxt = _text.get(i);
						circleDate(c,cellTxt._backgroundColor,false,_markDateLineWidth,i);
					}
						
				}
			}
		}
		
	 /**
	  * Stretches the drawable to the full cell rectangle by setting its bounds, then draws it.
	  */
	 private void drawIcon(final Canvas c, final Drawable d) {

			d.setBounds(_bound);

			d.draw(c);
		}
		
	 /**
	  * fill chooses a solid disc; otherwise a stroke of lineWidth is drawn. The radius is 0.8 of
	  * the date ascent, with the center 4 px inside the date's corner; num only changes the
	  * centered case. Example: ascent 30 gives radius 24, and left 100 gives a center x of 128.
	  */
	 private void circleDate(Canvas c,int cellBackColor,boolean fill,int lineWidth,int num){
		
			Paint pt=new Paint();
			pt.setColor(cellBackColor);
			pt.setAntiAlias(true);
			if(fill==false){
				pt.setStyle(Paint.Style.STROKE);
				pt.setStrokeWidth(lineWidth);
			}
			if(_dateAlignment==0){//left
				int Xpoint=(int)(-_paint.ascent() * 0.8F); 
				c.drawCircle(_bound.left+Xpoint+4,(_bound.top+Xpoint+4), Xpoint, pt);
			}
			if(_dateAlignment==1){//right
				int Xpoint=(int)(-_paint.ascent() * 0.8F); 
				c.drawCircle(_bound.right-Xpoint-4,(_bound.top+Xpoint+4), Xpoint, pt);
			}
			// The centered circle uses 40% of the smaller side as its radius, e.g. a 100x120 cell
			// gives 40.
			if(_dateAlignment==2){//center
				int width=_bound.right-_bound.left;
				int height=_bound.bottom-_bound.top;
				float radius=0f;
				if(height>width)
					radius= (width*0.8F)/2;
				else
					radius=(height*0.8F)/2;
				// each further ring is drawn inside the previous one
				if(num>0)
					radius=radius-(lineWidth+(densityMultiplier+2))*num;

				c.drawCircle(_bound.centerX(),_bound.exactCenterY(), radius, pt);
			}
			if(_dateAlignment==3){//topcenter
				int Xpoint=(int)(-_paint.ascent() * 0.8F); 
				c.drawCircle(_bound.centerX(),(_bound.top+Xpoint+4), Xpoint, pt);
			}			
	 }
	 
	 /**
	  * fill covers the whole rectangle. A stroke is inset from the edges, more so when full is
	  * set; every call in draw() passes full as false.
	  */
	 private void shadeCell(Canvas c,int cellBackColor,boolean fill,boolean full,int lineWidth){
			
			Paint pt=new Paint();
			pt.setColor(cellBackColor);
			if(fill){
				c.drawRect(_bound.left,_bound.top,_bound.right,_bound.bottom, pt);
			}
			else{
				pt.setStyle(Paint.Style.STROKE);
				pt.setStrokeWidth(lineWidth);
				if(full)
					c.drawRect(_bound.left+3,_bound.top+6,_bound.right-7,_bound.bottom-3, pt);
				else
				c.drawRect(_bound.left+1,_bound.top+4,_bound.right-5,_bound.bottom-1, pt);
			}
		}	
	 
	// Accessor methods for dealing with cellular stuff.
		/**
		 * 取日历中的日(单个月)
		 */
		public int getDayOfMonth(){
		return _day;
		}
		/**
		 * 取日历中的日
		 */
		public int getDay(){
			return _day;
			}
		public int getMonth(){
			return _month;
			}
		public int getYear(){
			return _year;
			}
		
		/**
		 * _month is passed straight to Calendar.set, so it is read as Calendar's 0-based month.
		 * The lenient default rolls an over-range day into the next month, and the time of day is
		 * taken from the current time.
		 */
		public Date getDate(){
			Calendar cal = Calendar.getInstance();
			cal.set(_year, _month, _day);
			return cal.getTime();
		}
		/**
		 * 是否被日期网格中的单元格test到
		 * @param x X coordinate
		 * @param y Y coordinate
		 * @return true if the point lies inside the cell
		 */
		public boolean hitTest(int x, int y) {
			// Rect.contains includes the left and top edges but not the right and bottom ones, so
			// a point on a shared border hits only one of two adjacent cells.
			return _bound.contains(x, y);
		}
		/**
		 * 取日期网格中的单元
		 */
		public Rect getBound() {
			// Returns the stored Rect object itself, so changing it moves the cell for both
			// drawing and hit testing.
			return _bound;
		}
		/**
		 * 转换为字串型式的日
		 */
		@Override
		public String toString() {
			return String.valueOf(_day) + "(" + _bound.toString() + ")";
		}
		public void setMarkDate(boolean markDate) {
			this._markDate = markDate;
		}
		public void setMarkDateColor(int _markDateColor) {
			this._markDateColor = _markDateColor;
		}
		public void setMarkDateStyle(int _markDateStyle) {
			this._markDateStyle = _markDateStyle;
		}
		public void setMarkDateLineWidth(int _markDateLineWidth) {
			this._markDateLineWidth = _markDateLineWidth;
		}
		public void setMarkedDayLineSpacing(int _markedDayLineSpacing) {
			this._markedDayLineSpacing = _markedDayLineSpacing;
		}
		
		/**
		 * Color and width for the selection layer drawn at the start of draw().
		 */
		public void setCellColor(int _selectedCellColor) {
			this._selectedCellColor = _selectedCellColor;
		}
		public void setCellLineWidth(int _selectedCellLineWidth) {
			this._selectedCellLineWidth = _selectedCellLineWidth;
		}
		public void setMarkCell(boolean _markCell) {
			this._markCell = _markCell;
		}
		public void setMarkCellColor(int _markCellColor) {
			this._markCellColor = _markCellColor;
		}
		public void setMarkCellStyle(int _markCellStyle) {
			this._markCellStyle = _markCellStyle;
		}
		public void setMarkCellLineWidth(int _markCellLineWidth) {
			this._markCellLineWidth = _markCellLineWidth;
		}
		public void set_CellIcon(Drawable icon) {
			this._CellIcon = icon;
		}
		public void set_DateIcon(Drawable icon) {
			this._DateIcon = icon;
		}
		/**
		 * Sets the date color, which draw() applies only when a bold style is active.
		 */
		public void setTextColor(int _dateFontColor) {
			this._dateFontColor = _dateFontColor;
		}
		
		public boolean isCurrentMonth() {
			return this._currentMonth;
		}
}
