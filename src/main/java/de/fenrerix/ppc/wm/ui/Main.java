/*
 * Builds and runs the main SWT window. open creates the display and shell, adds a menu bar whose
 * two push items pop up menus for the month, graph, preference and about dialogs, and lays out a
 * grid of per-interval trend labels. It then loads stored data and runs the event loop until the
 * shell is disposed. Whenever the shell is activated, update reads a trend for each interval in
 * _days from the shared weight list and refills the labels. On close, the preferences and the
 * weight list are saved. open must run first, because update, the dialogs and the close handler
 * all use the _shell it sets.
 */
package de.fenrerix.ppc.wm.ui;

import de.fenrerix.ppc.wm.WeightMonitor;
import de.fenrerix.ppc.wm.model.Preferences;
import de.fenrerix.ppc.wm.model.WeightList;

import java.text.NumberFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Main window.
 * 
 */
public class Main {
    public static final String VERSION="0.1";
	public static final String RELEASEDATE="20060731";

	/** color red. */
	private static Color _red;
	/** color green. */
	private static Color _green;
	/**
	 * Shared formatter that uses the default locale and always prints exactly two fraction digits,
	 * so 1.5 becomes "1.50" where the locale uses a point.
	 */
	private static final NumberFormat _nf = NumberFormat.getNumberInstance();

	static {
		_nf.setMaximumFractionDigits(2);
		_nf.setMinimumFractionDigits(2);
	}

	/**
	 * Each entry yields one table row, and the four label arrays below are sized from it, so
	 * adding an interval here adds a row without other changes.
	 */
	private int[] _days = new int[] { 7, 14, 30, 60 };

	private Label[] _trendLabels = new Label[_days.length];
	private Label[] _absLabels = new Label[_days.length];
	private Label[] _dayLabels = new Label[_days.length];
	private Label[] _calLabels = new Label[_days.length];

	Shell _shell;

	/**
	 * Open the window...
	 */
	public void open() {
		Display display = new Display();
		// Only the resize style is given, so the window is built from this style alone.
		_shell = new Shell(display, SWT.RESIZE);
		_shell.addShellListener(new ShellAdapter() {
			/**
			 * Activate: update the info.
			 */
			public void shellActivated(ShellEvent e) {
				update();
			}
			
			/**
			 * Catch close to store everything.
			 */
			public void shellClosed(ShellEvent e) {
				// Preferences are saved first. Both saves report failure as a non-null message,
				// which is shown while the shell still exists.
				String prefError = WeightMonitor.getInstance().getPreferences().save();
				String error = WeightMonitor.getInstance().getWeightList().save();
				if(prefError != null)
				{
					// Joins both messages with a newline, so "A" and "B" become "A\nB", while "A"
					// with no weight-list error stays "A".
					error = prefError + (error == null ? "" : "\n" + error);
				}
				if(error != null)
				{
					MessageBox mb = new MessageBox(_shell, SWT.ICON_ERROR);
					mb.setMessage(error);
					mb.setText("Error");
					mb.open();
				}
			}
		});
		_shell.setText("WeightMonitor");
		Menu mb = new Menu(_shell, SWT.BAR);
		_shell.setMenuBar(mb);

		// The popup menus are shown only when their push item on the bar is selected, because push
		// items on a bar carry no dropdown of their own.
		final Menu dialogMenu = new Menu(_shell, SWT.POP_UP);
		MenuItem item = new MenuItem(dialogMenu, SWT.CASCADE);
		item.setText("Month");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showMonthDialog(_shell);
			}
		});
		item = new MenuItem(dialogMenu, SWT.CASCADE);
		item.setText("Graph");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showGraphDialog(_shell);
			}
		});
		item = new MenuItem(dialogMenu, SWT.CASCADE);
		item.setText("Preferences");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showPreferenceDialog(_shell);
			}
		});

		MenuItem dialogMenuTop = new MenuItem(mb, SWT.PUSH);
		dialogMenuTop.setText("Dialog");
		dialogMenuTop.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialogMenu.setVisible(true);
			}
		});

		final Menu fileMenu = new Menu(_shell, SWT.POP_UP);
		item = new MenuItem(fileMenu, SWT.CASCADE);
		item.setText("About");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showAboutDialog(_shell);
			}
		});
		item = new MenuItem(fileMenu, SWT.CASCADE);
		item.setText("Exit");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_shell.close();
			}
		});

		MenuItem fileMenuTop = new MenuItem(mb, SWT.PUSH);
		fileMenuTop.setText("File");
		fileMenuTop.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fileMenu.setVisible(true);
			}
		});

		createContents(_shell);

		load(_shell);

		// The colors are fetched before the shell is opened, so they are set by the time the first
		// activation calls update.
		_red = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		_green = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);

		_shell.open();

		// Standard SWT loop: it dispatches pending events and sleeps when none are queued, until
		// the close handler has run and the shell is gone.
		while (!_shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}// if
		}// while

		display.dispose();
	}

	private void createContents(Shell shell) {
		final int cols = 5;
		// GridLayout fills cells row by row, so the order in which labels are created fixes their
		// columns: interval, absolute change, kg per day, kCal per day and an empty fifth cell.
		shell.setLayout(new GridLayout(cols, false));

		Label l;
		GridData gd;
		// The headline spans all five columns and so takes a row of its own.
		Label headlineLabel = new Label(shell, SWT.CENTER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = cols;
		headlineLabel.setLayoutData(gd);
		headlineLabel.setText("WeightMonitor");

		l = new Label(shell, SWT.NONE);
		gd = new GridData();
		l.setLayoutData(gd);
		l.setText("Interval");

		l = new Label(shell, SWT.NONE);
		gd = new GridData(GridData.END, GridData.CENTER,
				false, false);
		l.setLayoutData(gd);
		l.setText("Abs");

		l = new Label(shell, SWT.NONE);
		gd = new GridData(GridData.END, GridData.CENTER,
				false, false);
		l.setLayoutData(gd);
		l.setText("kg/day");

		l = new Label(shell, SWT.NONE);
		gd = new GridData(GridData.END, GridData.CENTER,
				false, false);
		l.setLayoutData(gd);
		l.setText("kCal/day");

		// The empty label fills the fifth column of the header row so that each data row starts in
		// the first column.
		l = new Label(shell, SWT.NONE);
		gd = new GridData(GridData.END, GridData.CENTER,
				false, false);
		l.setLayoutData(gd);
		l.setText("");

		// Every row creates exactly five labels in the header's column order, which keeps the grid
		// aligned. The fifth label in each row is left empty.
		for (int i = 0; i < _days.length; i++) {
			l = new Label(shell, SWT.NONE);
			gd = new GridData();
			l.setLayoutData(gd);
			_dayLabels[i] = l;

			l = new Label(shell, SWT.NONE);
			gd = new GridData(GridData.END, GridData.CENTER,
					false, false);
			l.setLayoutData(gd);
			_absLabels[i] = l;

			l = new Label(shell, SWT.NONE);
			gd = new GridData(GridData.END, GridData.CENTER,
					false, false);
			l.setLayoutData(gd);
			_trendLabels[i] = l;

			l = new Label(shell, SWT.NONE);
			gd = new GridData(GridData.END, GridData.CENTER,
					false, false);
			l.setLayoutData(gd);
			_calLabels[i] = l;

			l = new Label(shell, SWT.NONE);
			gd = new GridData(GridData.END, GridData.CENTER,
					false, false);
			l.setLayoutData(gd);
			l.setText("");
		}
	}

	/**
	 * Update the trend labels.
	 */
	final void update() {
		WeightList wl = WeightMonitor.getInstance().getWeightList();
		WeightList.Trend t = null;
		for (int i = 0; i < _days.length; i++) {
			int days = _days[i];
			_dayLabels[i].setText("Last " + days + " days:");

			t = wl.getTrend(_days[i]);
			// An invalid trend shows "--" in all three value columns.
			if (t.valid) {
				// A zero or falling trend is drawn green and a rising one red.
				Color fg = t.kgPerDay <= 0 ? _green : _red;
				_absLabels[i].setText(_nf.format(t.kgAbs));
				_trendLabels[i].setForeground(fg);
				_trendLabels[i].setText(_nf.format(t.kgPerDay));
				_trendLabels[i].redraw();

				// The kg-per-day value is scaled by a fixed factor, so -0.10 kg/day is shown as
				// -730.00.
				double calPerDay = t.kgPerDay * 7300;
				_calLabels[i].setText(_nf.format(calPerDay));
			} else {
				_absLabels[i].setText("--");
				_trendLabels[i].setText("--");
				_calLabels[i].setText("--");
			}
		}
		// The labels were laid out empty; flush the cached sizes so the texts show in full.
		_shell.layout(true);
	}

	private void load(final Shell shell) {
		Runnable r = new Runnable() {
			public void run() {
				Preferences prefs = WeightMonitor.getInstance().getPreferences();
				prefs.load();
				
				// Only the weight list's load reports an error message; it is shown in a box that
				// belongs to the shell.
				String error = WeightMonitor.getInstance().getWeightList().load();
				if(error != null)
				{
					MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(error);
					mb.setText("Error");
					mb.open();
				}
			}
		};

		// The runnable runs at once on the calling UI thread, before the shell is opened.
		r.run();
	}

	final void showAboutDialog(Shell shell) {
		MessageBox dialog = new MessageBox(shell);
		dialog.setText("About");
		// The empty-string concatenation turns the numeric SWT version into text.
		String swtVersion = "" + SWT.getVersion();
		dialog.setMessage("WeightMonitor v"
				+ VERSION
				+ "\n(c) 2006 by Alex Sample\nLicense: EPL, see files in distribution\n\n" +
				"Releasedate " + RELEASEDATE + "\n" + "SWT version:" + swtVersion);
		dialog.open();
	}

	final void showGraphDialog(Shell shell) {
		GraphDialog dialog = new GraphDialog(shell);
		dialog.open();
	}

	final void showMonthDialog(Shell shell) {
		MonthDialog dialog = new MonthDialog(shell);
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero (January is 0), and the dialog receives the value as it
		// is, together with the current year.
		dialog.open(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
	}

	final void showPreferenceDialog(Shell shell) {
		PreferenceDialog dialog = new PreferenceDialog(shell);
		dialog.open();
	}
}
