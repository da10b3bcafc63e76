package de.fenrerix.ppc.wm.ui;

import de.fenrerix.ppc.ui.DoubleField;
import de.fenrerix.ppc.ui.ScrolledComposite;
import de.fenrerix.ppc.wm.WeightMonitor;
import de.fenrerix.ppc.wm.model.WeightEntry;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to allow for entering weight values for a single month.
 * 
 */
public class MonthDialog extends Dialog
		implements FocusListener, SelectionListener {
	/** boolean storing the presentation mode for trend values (abs or relative). */
	private final boolean _showAbs = WeightMonitor.getInstance()
			.getPreferences().getShowAbsTrend();

	/**
	 * Shared by all instances; DateFormatSymbols uses the default locale for weekday names.
	 */
	private static final DateFormatSymbols _dateFormatSymbols = new DateFormatSymbols();

	/**
	 * Shared by all instances; every constructor sets it to exactly one fraction digit.
	 */
	private static final NumberFormat _nf = NumberFormat.getNumberInstance();

	/** year for which the data is input. */
	private int _year;
	/** month for which the data is input in the format of java.util.GregorianCalendar. */
	private int _month;
	/** index of the day that currently (last) got focus. */
	int _day;

	/** colors used for week days and trend values. */
	private static final Color _red = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
	/**
	 * Display.getCurrent() is null off the UI thread, so this class must first be loaded on the
	 * thread running the display; system colors belong to the display and are never disposed here.
	 */
	private static final Color _green = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
	private static final Color _black = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

	/** scrolled composite as parent panel. */
	private ScrolledComposite _scrolledComposite;

	/** labels for the day of the month (1..31). */
	private Label[] _dayLabels = new Label[31];
	/** labels for the week day for a certain day of the month. */
	private Label[] _dayOfWeekLabels = new Label[31];

	/** fields for entering the weight values. */
	DoubleField[] _weightFields = new DoubleField[31];

	/** label for the average values (the trend). */
	private Label[] _avgLabels = new Label[31];

	/** checkboxes to mark single values. */
	private Button[] _markChecks = new Button[31];

	/** an entry for every day (may be null if no data is available for the given date). */
	private WeightEntry[] _weightEntries = new WeightEntry[31];

	/** text fields for comments. */
	private Text[] _commentTexts = new Text[31];

	/** headline label for the dialog. */
	Label _headlineLabel;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 *            parent shell
	 * @param style
	 *            dialog style
	 */
	public MonthDialog(Shell parent, int style) {
		super(parent, style);
		// Trend labels always show one decimal in the default locale, e.g. 0.0 formats as "0.0"
		// and -1.26 as "-1.3".
		_nf.setMaximumFractionDigits(1);
		_nf.setMinimumFractionDigits(1);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 *            parent
	 */
	public MonthDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Open the dialog for the given year and month.
	 * 
	 * @param year
	 *            year
	 * @param month
	 *            month (GregorianCalendar like range, i.e. [0..11])
	 * 
	 * @return always null
	 */
	public Object open(int year, int month) {
		_year = year;
		_month = month;
		Shell parent = getParent();
		final Shell shell = new Shell(parent, SWT.PRIMARY_MODAL | SWT.RESIZE);

		// menu bar with ... the ok item
		final Menu mb = new Menu(shell, SWT.BAR);
		shell.setMenuBar(mb);
		final MenuItem okItem = new MenuItem(mb, SWT.PUSH);
		okItem.setText("OK");
		okItem.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Moving focus away first fires focusLost on the focused field, so its value
				// reaches the entry before the widgets are disposed.
				shell.forceFocus();
				shell.dispose();
			}
		});
		// create the gui
		createContents(shell);
		shell.open();
		Display display = parent.getDisplay();
		// Blocks until the shell is disposed; edits are written into the weight list while the
		// dialog is open.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return null;
	}

	/**
	 * Create the gui.
	 * 
	 * @param parent
	 *            parent composite
	 */
	private void createContents(Composite parent) {
		// the dialog layout has 3 columns (dec/headline/inc)
		parent.setLayout(new GridLayout(3, false));
		// the decrement button
		Button dec = new Button(parent, SWT.ARROW | SWT.LEFT);
		GridData gd = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
		dec.setLayoutData(gd);
		dec.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				decrement();
			}
		});

		// the headline label (month and year)
		_headlineLabel = new Label(parent, SWT.CENTER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		_headlineLabel.setLayoutData(gd);
		updateHeadline();

		// the increment button
		Button inc = new Button(parent, SWT.ARROW | SWT.RIGHT);
		gd = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
		inc.setLayoutData(gd);
		inc.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				increment();
			}
		});

		/*
		 * The scrolled composite that contains the fields for the
		 * days.
		 */
		_scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		_scrolledComposite.setLayoutData(gd);

		/*
		 * install a control listener to ensure visibility of a text field
		 * with focus during resize
		 */
		_scrolledComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Control c = e.display.getFocusControl();
				// _day stays 0 until a field has gained focus, so no row index is derived before
				// then.
				if (c instanceof Text && _day > 0) {
					scrollToVisible((Text) c);
					// Applied last, so the weight field of the focused row decides the final
					// scroll origin.
					scrollToVisible(_weightFields[_day - 1].getText());
				}
			}
		});

		// generate the fields for the single dates
		Composite panel = new Composite(_scrolledComposite, 0);
		_scrolledComposite.setContent(panel);
		GridLayout gl = new GridLayout(6, false);
		panel.setLayout(gl);
		// assumed width of a single char in pixels
		int digitWidth = 8;
		// Always 31 rows; rows past the month length are disabled in populateFields, so index i -
		// 1 stays within 0..30 for every month.
		for (int i = 1; i <= 31; i++) {
			final Label day = new Label(panel, SWT.RIGHT);
			_dayLabels[i - 1] = day;
			gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
			day.setLayoutData(gd);

			// the day of week
			final Label dayOfWeek = new Label(panel, SWT.LEFT);
			_dayOfWeekLabels[i - 1] = dayOfWeek;

			// the text field for the weight
			Text weightText = new Text(panel, SWT.BORDER);
			// The 1-based day is how the listeners find the row in the arrays.
			weightText.setData("day", new Integer(i));
			weightText.addFocusListener(this);
			// restrict the length
			weightText.setTextLimit(5);
			// set a width hint (digitWidth pixel per char)
			GridData weightGD = new GridData();
			weightGD.widthHint = digitWidth * weightText.getTextLimit();
			weightText.setLayoutData(weightGD);
			DoubleField df = new DoubleField(1, 0.0, 300.0);
			df.setText(weightText);
			_weightFields[i - 1] = df;
			
			// the label for the trend
			Label avgLabel = new Label(panel, SWT.NONE);
			GridData avgGD = new GridData();
			avgGD.widthHint = digitWidth * 5;
			avgLabel.setLayoutData(avgGD);
			_avgLabels[i - 1] = avgLabel;

			// the checkbox for a mark
			Button markCheck = new Button(panel, SWT.CHECK);
			_markChecks[i - 1] = markCheck;
			markCheck.addSelectionListener(this);
			markCheck.setData("day", new Integer(i));

			// and a comment text field
			Text commentText = new Text(panel, SWT.BORDER);
			commentText.setTextLimit(40);
			gd = new GridData(200, SWT.DEFAULT);
			_commentTexts[i - 1] = commentText;
			commentText.setData("day",new Integer(i));
			// Weight fields carry no "comment" data, so focusLost tells the two field kinds apart
			// by a null check.
			commentText.setData("comment","x");
			commentText.addFocusListener(this);
			
			commentText.setLayoutData(gd);

		}
		// Needs every array slot filled by the loop above.
		populateFields();
		// Computed after populating, so the size accounts for the label texts.
		panel.setSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// set the focus
		Calendar cal = GregorianCalendar.getInstance();
		// Focus goes to today's day of the month whatever month is shown; d is 1..31, so the index
		// is always valid.
		int d = cal.get(Calendar.DATE);
		final Text field = _weightFields[d - 1].getText();
		field.forceFocus();
		// GTK drops this focus when the first layout of the opened shell hides and shows the rows,
		// so it is set once more after that.
		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!field.isDisposed()) {
					field.forceFocus();
				}
			}
		});
	}

	/**
	 * Populate the date fields (i.e. labels, fields and buttons) with data.
	 */
	private void populateFields() {
		boolean protectOldValues = WeightMonitor.getInstance().getPreferences()
				.getProtectOldValues();
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(Calendar.YEAR, _year);
		calendar.set(Calendar.MONTH, _month);
		// DATE must be 1 before any field is read, or a current day 31 with a 30-day month would
		// roll into the next month.
		calendar.set(Calendar.DATE, 1);
		// At 23:59:59 a day counts as over only from its last second on, so today stays editable.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		// February in a non-leap year gives 28, so rows 29..31 show "-".
		int numDays = calendar.getActualMaximum(Calendar.DATE);

		Date today = new Date();
		for (int i = 1; i <= 31; i++) {
			// set fields protected if protection is enabled and the day is over
			boolean protect = protectOldValues && today.compareTo(calendar.getTime()) >= 0;

			WeightEntry we = null;
			if (i <= numDays) {
				we = WeightMonitor.getInstance().getWeightList().getEntry(
						_year, _month, i);
				// updateTrend and the listeners read this slot, so it must be set or cleared for
				// all 31 rows.
				_weightEntries[i - 1] = we;
			} else {
				_weightEntries[i - 1] = null;
			}

			/*
			 * day label
			 */
			Label day = _dayLabels[i - 1];
			if (i <= numDays) {
				day.setText(Integer.toString(i));
			} else {
				day.setText("-");
			}

			/*
			 * day of week label
			 */
			Label dayOfWeek = _dayOfWeekLabels[i - 1];
			if (i <= numDays) {
				// get the needed data
				int dow = calendar.get(Calendar.DAY_OF_WEEK);
				// set the label text
				dayOfWeek.setText(_dateFormatSymbols.getShortWeekdays()[dow]);
				if (dow == Calendar.SUNDAY) {
					dayOfWeek.setForeground(_red);
				} else {
					dayOfWeek.setForeground(_black);
				}
			} else {
				dayOfWeek.setForeground(_black);
				dayOfWeek.setText("-");
			}

			// the weight field depends on the fact that it is enabled and
			// whether a data object exists
			Text weightText = _weightFields[i - 1].getText();
			DoubleField df = _weightFields[i - 1];
			if (we != null) {
				df.setValue(we.getWeight());
			} else {
				weightText.setText("");
			}
			// enablement depends on fact that we are in range (some months have
			// less than 31 days)
			// and whether protectOldValues is switched on.
			if ((i <= numDays) && !protect) {
				weightText.setEnabled(true);
			} else {
				weightText.setEnabled(false);
			}
			// trend depends only on the fact the we got data
			updateTrend(i);
			// the checkbox
			Button markCheck = _markChecks[i - 1];
			if (we != null) {
				markCheck.setSelection(we.isMark());
				markCheck.setEnabled(!protect);
			} else {
				markCheck.setSelection(false);
				// Without an entry, mark and comment stay disabled until a weight creates one in
				// focusLost.
				markCheck.setEnabled(false);
			}
			// the comment field
			Text commentText = _commentTexts[i - 1]; 
			if (we != null) {
				commentText.setText(we.getComment() != null ? we.getComment() : "");
				commentText.setEnabled(!protect);
			} else {
				commentText.setEnabled(false);
				commentText.setText("");
			}
			
			/*
			 * prepare for next round
			 */
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Each label keeps the width of its first text until the panel is laid out again.
		((Composite) _scrolledComposite.getContent()).layout();

	}

	/**
	 * Update the headline.
	 */
	private void updateHeadline() {
		// _month must be 0..11 to index the month names.
		String monthName = new DateFormatSymbols().getMonths()[_month];
		_headlineLabel.setText(new StringBuffer(monthName).append(" ").append(
				_year).toString());
		_headlineLabel.redraw();
		// the label takes the size of its new text, then its row again, so all of it shows
		_headlineLabel.pack();
		_headlineLabel.getParent().layout();
	}

	/**
	 * Switch to the previous month and update the data.
	 */
	final void decrement() {
		_month--;
		// January (0) going back becomes December (11) of the previous year.
		if (_month < 0) {
			_month = 11;
			_year--;
		}
		populateFields();
		updateHeadline();
	}

	/**
	 * Switch to the next month and update the data.
	 */
	final void increment() {
		_month++;
		// December (11) going forward becomes January (0) of the next year.
		if (_month > 11) {
			_month = 0;
			_year++;
		}
		populateFields();
		updateHeadline();
	}

	/**
	 * Update the trend fields.
	 * 
	 * @param i
	 *            day to update (1..31)
	 */
	private void updateTrend(int i) {
		WeightEntry we = _weightEntries[i - 1];
		Label avgLabel = _avgLabels[i - 1];
		if (we != null) {
			// Example: weight 80.0, average 80.6 gives -0.6, shown green; zero or above is red.
			double dif = we.getWeight() - we.getAvgWeigth();
			// Read when the dialog is created.
			if (_showAbs) {
				avgLabel.setText(_nf.format(we.getAvgWeigth()));
			} else {
				avgLabel.setText(_nf.format(dif));
			}
			if (dif < 0) {
				avgLabel.setForeground(_green);
			} else {
				avgLabel.setForeground(_red);
			}
		} else {
			avgLabel.setForeground(_black);
			avgLabel.setText("-");
		}
	}

	/**
	 * Scroll the given control into visible area if it is not already visible.
	 * 
	 * @param text
	 *            control
	 */
	final void scrollToVisible(Text text) {
		Point pos = text.getLocation();
		pos.y += text.getSize().y;
		// Bottom edge of the control minus the viewport height; positive means the control ends
		// below the visible area.
		pos.y -= _scrolledComposite.getSize().y;
	
		if (_scrolledComposite.getHorizontalBar() != null) {
			// Example: y 400, height 20, viewport 300, bar 15 gives 400 + 20 - 300 + 15 = 135 as
			// the new origin.
			pos.y += _scrolledComposite.getHorizontalBar().getSize().y;
		}
		// Scrolls down to reveal a control; one in the top rows scrolls back to the top.
		if (pos.y > 0) {
			_scrolledComposite.setOrigin(0, pos.y);
		} else {
			_scrolledComposite.setOrigin(0, 0);
		}
	}

	// ////////////////////////swt listener implementation
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		// Only Text widgets register this listener, so the cast holds.
		scrollToVisible((Text) e.widget);
		// Remembered for the resize listener.
		_day = ((Integer) e.widget.getData("day")).intValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		int day = ((Integer) e.widget.getData("day")).intValue();
		if(e.widget.getData("comment") == null) {
			double input = _weightFields[day-1].getValue();
			// A value of 0 is ignored: no entry is created and an existing entry keeps its weight.
			if (input != 0) {
				WeightEntry we = _weightEntries[day - 1];
				if (we == null) {
					// The entry is registered before its weight is set; the trend is recomputed
					// afterwards.
					we = new WeightEntry(_year, _month, day);
					WeightMonitor.getInstance().getWeightList()
							.registerEntry(we);
					_weightEntries[day - 1] = we;
					// Mark and comment become usable once an entry exists.
					_markChecks[day - 1].setEnabled(true);
					_commentTexts[day-1].setEnabled(true);
				}
				we.setWeight(input);
				// The list recomputes the trend before the label reads it.
				WeightMonitor.getInstance().getWeightList().updateTrend(we);
				updateTrend(day);
			}
		}
		else {
			WeightEntry we = _weightEntries[day - 1];
			// Typed comments are kept only when the day already has an entry.
			if(we != null){
				String input = _commentTexts[day-1].getText();
				we.setComment(input);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// not used
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// update the mark
		int day = ((Integer) e.widget.getData("day")).intValue();
		WeightEntry we = _weightEntries[day - 1];
		// Guards rows without an entry, whose checkbox is disabled anyway.
		if (we != null) {
			we.setMark(_markChecks[day - 1].getSelection());
		}
	}
}
