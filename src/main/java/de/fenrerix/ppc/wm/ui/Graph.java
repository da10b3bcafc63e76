package de.fenrerix.ppc.wm.ui;

import de.fenrerix.ppc.wm.model.WeightEntry;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Simple graph for drawing the weight values.
 * 
 */
public class Graph extends Canvas
{
	/** DateFormat used to display the date. */
	private static final DateFormat _df = new SimpleDateFormat("dd.MM");

	/** NumberFormat to display the weight values. */
	private static NumberFormat _nf = NumberFormat.getNumberInstance();


	/** Distance of the y-axis to the leftmargin. */
	private static final int YAXISPOS = 30;

	/** Distance to add to the graphs x axis to be able to write labels beneath. */
	private static final int XAXISOFF = 30;

	/** Space to reserve on the right side. */
	private static final int RIGHTMARGIN = 3;

	/** Entries to be displayed. */
	private List _entries;

	/** Minimum value to display. */
	private double _minWeight = -1;

	/** Maximum value to display. */
	private double _maxWeight = -1;

	/** Position of the x axis. */
	private int _xAxisPosY;

	/** Width of a label on the x axis (in pixels). */
	private int _xLabelWidth = -1;

	/** Height of the font. */
	private int _fontHeight = -1;
	
	/** marks to be drawn? */
	private boolean _drawMarks = true;
	
	/**
	 * Construct the graph.
	 * 
	 * @param parent
	 *            parent composite
	 * @param style
	 *            controland widget style
	 */
	public Graph(Composite parent, int style)
	{
		super(parent, style);
		
		// _nf is static, so every Graph sets the same shared formatter; values always show one
		// decimal, e.g. 72 prints as 72.0.
		_nf.setMaximumFractionDigits(1);
		_nf.setMinimumFractionDigits(1);

		addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				paint(e);
			}
		});
	}

	/**
	 * Set the entries to be displayed.
	 * 
	 * @param entries
	 *            list of weight entries
	 */
	public void setData(List entries)
	{
		_entries = entries;
		// Reset to -1 before calcMinMax, which only widens the range from the current values;
		// without it a new data set would keep the old extremes.
		_minWeight = -1;
		_maxWeight = -1;
		calcMinMax();
		redraw();
	}

	/**
	 * Switch on/off drawing of the weight entry marks.
	 * @param drawMarks true: draw marks, false: don't draw marks
	 */
	public void setDrawMark(boolean drawMarks)
	{
		_drawMarks = drawMarks;
		redraw();
	}
	
	/**
	 * Paint (draw) the graph.
	 * 
	 * @param e
	 *            corresponding paint event
	 */
	protected void paint(PaintEvent e)
	{
		GC gc = e.gc;

		// Font height is measured once from the first GC and reused afterwards.
		if (_fontHeight == -1)
		{
			_fontHeight = gc.getFontMetrics().getHeight();
		}

		// Nothing is drawn until setData has supplied a list.
		if (_entries != null)
		{
			// drawXAxis must run first: it sets _xAxisPosY, which drawYAxis and yForWeight then
			// read.
			drawXAxis(gc);

			drawYAxis(gc);

			drawValues(gc);

		}

	}

	/**
	 * Draw the lines for the values.
	 * 
	 * @param gc
	 *            gc to draw in
	 */
	private void drawValues(GC gc)
	{
		Iterator it = _entries.iterator();
		Point lastPoint = null;
		int idx = 0;
		while (it.hasNext())
		{
			WeightEntry we = (WeightEntry) it.next();

			int x = xForIndex(idx);

			// Entries without an average are skipped, and the line joins the neighbouring points
			// across the gap.
			if (we.getAvgWeigth() > 0)
			{
				int y = yForWeight(we.getAvgWeigth());

				if (lastPoint != null)
				{
					gc.drawLine(lastPoint.x, lastPoint.y, x, y);
				}
				lastPoint = new Point(x, y);

			}
			if (we.getWeight() > 0)
			{
				int y = yForWeight(we.getWeight());

				Color fg = gc.getForeground();
				Color bg = gc.getBackground();
				
				// weight above the average is drawn red, otherwise green
				double diff = we.getAvgWeigth() - we.getWeight();
				// With no average (0), diff is negative, so such a weight is drawn red.
				Color color;
				if (diff < 0)
				{
					color = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
				}
				else
				{
					color = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
				}
				
				gc.setForeground(color);
				// When the entry has an average, lastPoint is that point, so this is a vertical
				// stroke from average to weight; otherwise it starts at the last earlier average.
				if (lastPoint != null)
				{
					gc.drawLine(lastPoint.x, lastPoint.y, x, y);
				}
				if (_drawMarks)
				{
					if (we.isMark())
					{
						gc.setBackground(color);
						// A 4x4 oval centred on the point: filled for marked entries, outline
						// otherwise.
						gc.fillOval(x-2, y-2, 4, 4);
					}
					else
					{
						gc.drawOval(x-2, y-2, 4, 4);
						 
					}
				}
				// Restore the colours so the next average segment uses the original foreground.
				gc.setForeground(fg);
				gc.setBackground(bg);
			}
			idx++;
		}
	}

	/**
	 * Draw the x axis.
	 * 
	 * @param gc
	 *            gc to draw in
	 */
	private void drawXAxis(GC gc)
	{

		if (_xLabelWidth == -1)
		{
			// Five average-width characters, the length of a "dd.MM" label.
			_xLabelWidth = gc.getFontMetrics().getAverageCharWidth() * 5;
		}

		Rectangle r = getClientArea();

		_xAxisPosY = r.y + r.height - XAXISOFF;

		gc.drawLine(YAXISPOS, _xAxisPosY, r.x + r.width, _xAxisPosY);

		// Width per entry, e.g. a client width of 330 gives (330 - 30 - 3) / 30 entries = 9.9 px.
		double pixPerDay = (double) (r.x + r.width - YAXISPOS - RIGHTMARGIN)
				/ _entries.size();
		// Label only every labelMod-th entry so labels don't overlap: label width 30 + 10 gap =
		// 40, and 40 / 9.9 = 4.04 rounds up to 5.
		int labelMod = (int) Math.ceil((_xLabelWidth + 10) / pixPerDay);

		double x = YAXISPOS;

		for (int d = 0; d < _entries.size(); d++)
		{
			if (d % labelMod == 0)
			{
				WeightEntry we = (WeightEntry) _entries.get(d);

				gc.drawString(_df.format(we.getDate()), (int) x - 4,
						_xAxisPosY + 5);
				gc.drawLine((int) x, _xAxisPosY, (int) x, _xAxisPosY + 5);
			}
			else
			{
				gc.drawLine((int) x, _xAxisPosY, (int) x, _xAxisPosY + 3);
			}
			x += pixPerDay;
		}
	}

	/**
	 * Calculate the x position for the given index.
	 * 
	 * @param idx
	 *            index of the entry
	 * @return x position
	 */
	private int xForIndex(int idx)
	{
		Rectangle r = getClientArea();

		// Same formula as drawXAxis so points line up with the ticks; x is truncated to whole
		// pixels.
		double pixPerDay = (double) (r.x + r.width - YAXISPOS - RIGHTMARGIN)
				/ _entries.size();

		double x = YAXISPOS + idx * pixPerDay;
		return (int) x;

	}

	/**
	 * Draw the Y axis.
	 * 
	 * @param gc
	 *            gc to draw in
	 */
	private void drawYAxis(GC gc)
	{
		Rectangle r = getClientArea();

		gc.drawLine(YAXISPOS, r.y, YAXISPOS, _xAxisPosY);

		// Pixels per kg over the axis height, e.g. range 71..75 over 200 px gives 50 px per kg.
		double pixPerKg = (_xAxisPosY - r.y)
				/ (_maxWeight - _minWeight);

		double y = r.y;
		int diff = (int) (_maxWeight - _minWeight);

		gc.drawString(_nf.format(_maxWeight), r.x, r.y);

		// One tick per whole kg from the maximum down, e.g. range 71..75 gives 5 ticks.
		for (int d = 0; d <= diff; d++)
		{
			gc.drawLine(YAXISPOS - 4, (int) y, YAXISPOS, (int) y);
			// The top label stays at the top edge; the others are centred on their tick by half
			// the font height.
			if (d > 0)
			{
				gc.drawString(_nf.format(_maxWeight - d), r.x, (int) (y - 0.5
						* _fontHeight));
			}

			y += pixPerKg;
		}

	}

	/**
	 * Calculate the y position for a given weight value.
	 * 
	 * @param weight
	 *            weight to calculate the y position for
	 * @return y position
	 */
	private int yForWeight(double weight)
	{
		Rectangle r = getClientArea();

		double pixPerKg = (_xAxisPosY - r.y)
				/ (_maxWeight - _minWeight);

		double diff = weight - _minWeight;

		// Screen y grows downward, so heavier values sit higher above the axis.
		return (_xAxisPosY - (int) (pixPerKg * diff));

	}

	/**
	 * Calculate the minimum and maximum weight value.
	 * 
	 */
	private void calcMinMax()
	{
		Iterator it = _entries.iterator();
		while (it.hasNext())
		{
			WeightEntry we = (WeightEntry) it.next();
			// Values <= 0 count as missing; -1 means no value has been found yet.
			if (we.getAvgWeigth() > 0)
			{
				if (_minWeight < 0 || we.getAvgWeigth() < _minWeight)
				{
					_minWeight = we.getAvgWeigth();
				}
				if (_maxWeight < 0 || we.getAvgWeigth() > _maxWeight)
				{
					_maxWeight = we.getAvgWeigth();
				}
			}
			if (we.getWeight() > 0)
			{
				if (_minWeight < 0 || we.getWeight() < _minWeight)
				{
					_minWeight = we.getWeight();
				}
				if (_maxWeight < 0 || we.getWeight() > _maxWeight)
				{
					_maxWeight = we.getWeight();
				}

			}
		}
		// Widen to whole kg, e.g. 71.3..74.6 becomes 71..75, so the axis ticks fall on integers.
		// If no value is positive, both stay -1.
		_minWeight = Math.floor(_minWeight);
		_maxWeight = Math.ceil(_maxWeight);
		// Values of one whole kg, e.g. only 80.0, give 80..81 rather than a range of zero.
		if (_minWeight > 0 && _maxWeight == _minWeight)
		{
			_maxWeight++;
		}
	}

}
