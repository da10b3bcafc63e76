/*
 * Shows the weight graph in a modal, resizable shell and lets the user page through time windows
 * of entries. open splits today's date into _year, _month and _day, then createContents builds the
 * arrow buttons, the date-range headline, the Graph and a row of mode buttons. Each mode button
 * loads a new entry list, refreshes the headline, sets marks on or off, hands the list to the
 * Graph and records _mode. The arrow buttons call decrement or increment, which shift the stored
 * date by the current mode's step, reload _entries and then refresh the headline and the graph in
 * the same order.
 */
package de.fenrerix.ppc.wm.ui;

import de.fenrerix.ppc.wm.Util;
import de.fenrerix.ppc.wm.WeightMonitor;
import de.fenrerix.ppc.wm.model.WeightEntry;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to display the weight graph.
 * 
 */
public class GraphDialog extends Dialog
{
	/** 30 entries mode. */
	public static final int MODE_LAST30 = 0;

	/** Month mode. */
	public static final int MODE_MONTH = 1;
	
	/** 6 Month mode. */
	public static final int MODE_6MONTH = 2;
	
	/** 1 Year mode. */
	public static final int MODE_YEAR = 3;


	/** Date format for the headline. */
	private static final DateFormat _df = DateFormat.getDateInstance();

	/**
	 * Set by splitDate; _month is zero-based like Calendar.MONTH, so 0 is January and 11 is
	 * December, which the wrap checks in increment and decrement depend on.
	 */
	int _year; // year of the current date
	int _month; // month of the current date
	private int _day; // day of the current month

	/**
	 * Decides both the step size of the arrow buttons and which query they run; the mode buttons
	 * set it after loading their data.
	 */
	int _mode = MODE_LAST30; // one of the mode codes

	/**
	 * Static, so all dialogs share one Calendar; splitDate is its only user here.
	 */
	private static Calendar _calendar = GregorianCalendar.getInstance();

	List _entries; // entries to be displayed
	
	Graph _graph;
	
	private Label _headlineLabel;
	
	/**
	 * Default constructor.
	 * 
	 * @param parent parent shell
	 * @param style dialog style
	 */
	public GraphDialog(Shell parent, int style)
	{
		super(parent, style);
	}

	/**
	 * Easier constructor.
	 * 
	 * @param parent
	 *            parent shell
	 */
	public GraphDialog(Shell parent)
	{
		this(parent, 0);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return dialog return value
	 */
	public Object open()
	{
		// Must run before createContents, because the button handlers read _year, _month and _day.
		splitDate(new Date());
		Shell parent = getParent();
		final Shell shell = new Shell(parent, SWT.PRIMARY_MODAL | SWT.RESIZE);
		shell.setText("Graph");
		
		// add a menubar to display the OK Button
		Menu mb = new Menu(shell, SWT.BAR);
		shell.setMenuBar(mb);
		MenuItem okItem = new MenuItem(mb, SWT.PUSH);
		okItem.setText("OK");
		okItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Disposing the shell ends the event loop below, so open returns.
				shell.dispose();
			}
		});
		
		
		createContents(shell);
		
		shell.open();
		Display display = parent.getDisplay();
		
		// Blocks open until the shell is disposed; the result is always null.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		return null;
	}

	/**
	 * Divides the given date into year month of the month and day of month to
	 * ensure consistent incrementing and decrementing.
	 * 
	 * @param date
	 *            date to split
	 */
	private void splitDate(Date date)
	{
		_calendar.setTime(date);
		_year = _calendar.get(Calendar.YEAR);
		_month = _calendar.get(Calendar.MONTH);
		_day = _calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Create the dialog contents.
	 * 
	 * @param shell
	 *            parent shell
	 */
	private void createContents(Shell shell)
	{
		// The first view is the 30 entries up to today, matching the MODE_LAST30 default of _mode.
		_entries = WeightMonitor.getInstance().getWeightList().getEntries(new Date(), 30);

		shell.setLayout(new GridLayout(3, false));

		// decrement button
		Button dec = new Button(shell, SWT.ARROW | SWT.LEFT);

		GridData gd = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
		dec.setLayoutData(gd);

		dec.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				decrement();
			}
		});

		// label in the middle
		_headlineLabel = new Label(shell, SWT.CENTER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		
		_headlineLabel.setLayoutData(gd);
		// Needs _entries already loaded and the label created, since it reads the first and last
		// entry.
		updateHeadline();

		// increment button
		Button inc = new Button(shell, SWT.ARROW | SWT.RIGHT);
		
		gd = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
		inc.setLayoutData(gd);

		inc.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				increment();
			}
		});

		// the graph
		_graph = new Graph(shell, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		_graph.setLayoutData(gd);

		_graph.setData(_entries);
		
		// buttons
		
		Composite buttonPanel = new Composite(shell, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		buttonPanel.setLayoutData(gd);
		buttonPanel.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Button b = new Button(buttonPanel, SWT.PUSH);
		b.setText("Year");
		b.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// One year is 365 entries from January 1 of _year; marks are switched off for this
				// many points.
				_entries = WeightMonitor.getInstance().getWeightList().getEntriesFirst(Util.createDate(_year, Calendar.JANUARY, 1), 365);
				updateHeadline();
				_graph.setDrawMark(false);
				_graph.setData(_entries);
				_mode = MODE_YEAR;
			}
		});

		b = new Button(buttonPanel, SWT.PUSH);
		b.setText("6 Month");
		b.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Six months are taken as 30*6+2 = 182 entries starting on the first of _month.
				_entries = WeightMonitor.getInstance().getWeightList().getEntriesFirst(Util.createDate(_year, _month, 1), 30*6+2);
				updateHeadline();
				_graph.setDrawMark(false);
				_graph.setData(_entries);
				_mode = MODE_6MONTH;
			}
		});

		b = new Button(buttonPanel, SWT.PUSH);
		b.setText("Month");
		b.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// A month is 31 entries from the first of _month, with marks drawn.
				_entries = WeightMonitor.getInstance().getWeightList().getEntriesFirst(Util.createDate(_year, _month, 1), 31);
				updateHeadline();
				_graph.setDrawMark(true);
				_graph.setData(_entries);
				_mode = MODE_MONTH;
			}
		});

		b = new Button(buttonPanel, SWT.PUSH);
		b.setText("Last30");
		b.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				_entries = WeightMonitor.getInstance().getWeightList().getEntries(new Date(), 30);
				updateHeadline();
				_graph.setDrawMark(true);
				_graph.setData(_entries);
				_mode = MODE_LAST30;
			}
		});

	}

	/**
	 * Update the headline label.
	 *
	 */
	final void updateHeadline()
	{
		// Requires at least one entry; get(0) on an empty list throws IndexOutOfBoundsException.
		Date begin = ((WeightEntry)_entries.get(0)).getDate();
		Date end = ((WeightEntry)_entries.get(_entries.size()-1)).getDate();

		_headlineLabel.setText(_df.format(begin) + " - " + _df.format(end));
		// the label takes the size of its new text, then its row again, so all of it shows
		_headlineLabel.pack();
		_headlineLabel.getParent().layout();
	}
	
	/**
	 * Decrement the current timeframe.
	 * 
	 */
	final void decrement()
	{
		switch (_mode)
		{
		case MODE_LAST30:
			// Last30 mode moves back a whole month but keeps _day, then loads the 30 entries up to
			// that date; January (0) wraps to December (11) of the previous year.
			_month--;
			if (_month < 0)
			{
				_month = 11;
				_year--;
			}
			_entries = WeightMonitor.getInstance().getWeightList().getEntries(Util.createDate(_year, _month, _day), 30);
			break;
		case MODE_MONTH:
			_month--;
			if (_month < 0)
			{
				_month = 11;
				_year--;
			}
			_entries = WeightMonitor.getInstance().getWeightList().getEntriesFirst(Util.createDate(_year, _month, 1), 31);
			break;
		case MODE_6MONTH:
			// Example: March (2) minus 6 gives -4, which becomes -4 + 12 = 8 (September) of the
			// previous year.
			_month = _month - 6;
			if (_month < 0)
			{
				_month = _month + 12;
				_year--;
			}
			_entries = WeightMonitor.getInstance().getWeightList().getEntriesFirst(Util.createDate(_year, _month, 1), 30*6+2);
			break;
		case MODE_YEAR:
			_year--;
			_entries = WeightMonitor.getInstance().getWeightList().getEntriesFirst(Util.createDate(_year, Calendar.JANUARY, 1), 365);
			break;
		default:
			// Only the four MODE_ codes are valid; any other value stops the step before _entries
			// or the display changes.
			throw new RuntimeException("illegal mode");
		}
		// The headline is refreshed from the new list before the graph gets it, so both show the
		// same range.
		updateHeadline();
		_graph.setData(_entries);
	}
	
	/**
	 * Increment the current timeframe.
	 * 
	 */
	final void increment()
	{
		switch (_mode)
		{
		case MODE_LAST30:
			_month++;
			if (_month > 11)
			{
				_month = 0;
				_year++;
			}
			// Steps one month forward keeping _day, e.g. December (11) becomes January (0) of the
			// next year.
			_entries = WeightMonitor.getInstance().getWeightList().getEntries(Util.createDate(_year, _month, _day), 30);
			break;
		case MODE_MONTH:
			_month++;
			if (_month > 11)
			{
				_month = 0;
				_year++;
			}
			_entries = WeightMonitor.getInstance().getWeightList().getEntriesFirst(Util.createDate(_year, _month, 1), 31);
			break;
		case MODE_6MONTH:
			_month = _month + 6;
			if (_month > 11)
			{
				// Example: September (8) plus 6 gives 14, and 14 % 12 = 2 is March of the next
				// year.
				_month = _month % 12;
				_year++;
			}
			_entries = WeightMonitor.getInstance().getWeightList().getEntriesFirst(Util.createDate(_year, _month, 1), 30*6+2);
			break;
		case MODE_YEAR:
			// Year mode always starts on January 1, so the step changes only the year.
			_year++;
			_entries = WeightMonitor.getInstance().getWeightList().getEntriesFirst(Util.createDate(_year, Calendar.JANUARY, 1), 365);
			break;
		default:
			throw new RuntimeException("illegal mode");
		}
		updateHeadline();
		_graph.setData(_entries);
	}
}
