package de.fenrerix.ppc.wm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.fenrerix.ppc.wm.Program;
import de.fenrerix.ppc.wm.Util;
import de.fenrerix.ppc.wm.WeightMonitor;
import de.fenrerix.ppc.wm.model.WeightEntry;
import de.fenrerix.ppc.wm.model.WeightList;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The month sheet.
 */
public class MonthDialogTest extends WindowCase {
	/** number format of the sheet. */
	static final NumberFormat NF = NumberFormat.getNumberInstance();

	static {
		NF.setMinimumFractionDigits(1);
		NF.setMaximumFractionDigits(1);
	}

	/**
	 * Get a control of a day's row.
	 * 
	 * @param shell
	 *            shell of the sheet
	 * @param day
	 *            day of the month
	 * @param column
	 *            0 day, 1 weekday, 2 weight, 3 trend, 4 mark, 5 comment
	 * @return the control
	 */
	static Control cell(Shell shell, int day, int column) {
		Composite panel = (Composite) ((ScrolledComposite) shell.getChildren()[3]).getContent();
		return panel.getChildren()[6 * (day - 1) + column];
	}

	/**
	 * Type into a text and leave it.
	 * 
	 * @param text
	 *            text field
	 * @param input
	 *            typed text
	 */
	static void type(Control text, String input) {
		((Text) text).setText(input);
		leave(text);
	}

	/**
	 * Open a sheet on January 2026, unprotected, drive it, then close it with OK.
	 * 
	 * @param driver
	 *            gets the sheet's shell from its headline
	 * @param dialog
	 *            the sheet
	 */
	static void january(final MonthDialog dialog, final Runnable driver) {
		later(new Runnable() {
			public void run() {
				driver.run();
				ok(dialog._headlineLabel.getShell());
			}
		});
		dialog.open(2026, Calendar.JANUARY);
	}

	/**
	 * A typed weight makes the day's entry with its trend, and then takes mark and comment; no
	 * number, a number out of range, no input or a comment alone make none.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void dayTakesWeightMarkAndComment() throws Exception {
		Program.prepare("dataFile=" + Program.DATAFILE + "\n", Program.line(Util.createDate(2025, 11, 31), 80.0));
		open(new Runnable() {
			public void run() {
				final MonthDialog dialog = new MonthDialog(_main._shell);
				january(dialog, new Runnable() {
					public void run() {
						Shell shell = dialog._headlineLabel.getShell();
						type(dialog._weightFields[0].getText(), NF.format(81.0));
						type(cell(shell, 2, 2), "abc");
						type(cell(shell, 3, 2), "400");
						type(cell(shell, 4, 2), "");
						type(cell(shell, 5, 5), "no entry");
						assertEquals(NF.format(0.9), ((Label) cell(shell, 1, 3)).getText());
						Button mark = (Button) cell(shell, 1, 4);
						assertTrue(mark.isEnabled() && cell(shell, 1, 5).isEnabled());
						mark.setSelection(true);
						click(mark);
						type(cell(shell, 1, 5), "good; day");
					}
				});
				WeightList list = WeightMonitor.getInstance().getWeightList();
				WeightEntry we = list.getEntry(2026, Calendar.JANUARY, 1);
				assertEquals(81.0, we.getWeight(), 0);
				assertEquals(80.1, we.getAvgWeigth(), 1e-9);
				assertTrue(we.isMark());
				assertEquals("good; day", we.getComment());
				for (int day = 2; day <= 5; day++) {
					assertNull(list.getEntry(2026, Calendar.JANUARY, day));
				}
			}
		});
	}

	/**
	 * The trend column shows the difference or the trend itself, as the preference says when the
	 * sheet is opened.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void trendColumnFollowsThePreferencePerSheet() throws Exception {
		Program.prepare(null, Program.line(Util.createDate(2026, 0, 1), 80.0) + Program.line(Util.createDate(2026, 0, 2), 81.0));
		open(new Runnable() {
			public void run() {
				final String[] shown = new String[2];
				for (int i = 0; i < 2; i++) {
					final int sheet = i;
					WeightMonitor.getInstance().getPreferences().setShowAbsTrend(i == 1);
					final MonthDialog dialog = new MonthDialog(_main._shell);
					january(dialog, new Runnable() {
						public void run() {
							shown[sheet] = ((Label) cell(dialog._headlineLabel.getShell(), 2, 3)).getText();
						}
					});
				}
				assertEquals(NF.format(0.9), shown[0]);
				assertEquals(NF.format(80.1), shown[1]);
			}
		});
	}

	/**
	 * The arrows step the months across the turn of the year, every weekday shows in full after a
	 * step, and a short month disables its last rows.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void arrowsStepMonthAndYear() throws Exception {
		Program.prepare(null, "");
		open(new Runnable() {
			public void run() {
				final MonthDialog dialog = new MonthDialog(_main._shell);
				later(new Runnable() {
					public void run() {
						Shell shell = dialog._headlineLabel.getShell();
						String[] months = new DateFormatSymbols().getMonths();
						Control dec = shell.getChildren()[0];
						Control inc = shell.getChildren()[2];
						click(inc);
						assertEquals(months[0] + " 2027", dialog._headlineLabel.getText());
						for (int day = 1; day <= 31; day++) {
							Control weekday = cell(shell, day, 1);
							assertTrue(weekday.getSize().x >= weekday.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
						}
						click(inc);
						assertEquals(months[1] + " 2027", dialog._headlineLabel.getText());
						assertEquals("-", ((Label) cell(shell, 29, 0)).getText());
						assertFalse(cell(shell, 29, 2).isEnabled());
						click(dec);
						click(dec);
						assertEquals(months[11] + " 2026", dialog._headlineLabel.getText());
						assertEquals("31", ((Label) cell(shell, 31, 0)).getText());
						ok(shell);
					}
				});
				dialog.open(2026, Calendar.DECEMBER);
			}
		});
	}

	/**
	 * Dialog > Month opens on the current month; with "Protect values" the days that are over are
	 * locked, without it they are open.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void opensOnTheCurrentMonthWithPastDaysProtected() throws Exception {
		Program.prepare(null, "");
		open(new Runnable() {
			public void run() {
				later(new Runnable() {
					public void run() {
						Shell shell = _main._shell.getShells()[0];
						Calendar now = Calendar.getInstance();
						String month = new DateFormatSymbols().getMonths()[now.get(Calendar.MONTH)];
						assertEquals(month + " " + now.get(Calendar.YEAR), ((Label) shell.getChildren()[1]).getText());
						assertTrue(cell(shell, now.get(Calendar.DATE), 2).isEnabled());
						click(shell.getChildren()[0]);
						assertFalse(cell(shell, 1, 2).isEnabled());
						WeightMonitor.getInstance().getPreferences().setProtectOldValues(false);
						click(shell.getChildren()[2]);
						click(shell.getChildren()[0]);
						assertTrue(cell(shell, 1, 2).isEnabled());
						ok(shell);
					}
				});
				_main.showMonthDialog(_main._shell);
			}
		});
	}
}
