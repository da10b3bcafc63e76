package de.fenrerix.ppc.wm.ui;

import static org.junit.Assert.assertEquals;

import de.fenrerix.ppc.wm.Program;
import de.fenrerix.ppc.wm.model.WeightEntry;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The graph's ranges.
 */
public class GraphDialogTest extends WindowCase {
	/** the graph of the dialog. */
	Graph _graph;

	/**
	 * Check the range loaded into the dialog.
	 * 
	 * @param dialog
	 *            dialog
	 * @param size
	 *            number of days
	 * @param first
	 *            expected first day
	 */
	static void assertRange(GraphDialog dialog, int size, Calendar first) {
		assertEquals(size, dialog._entries.size());
		WeightEntry we = (WeightEntry) dialog._entries.get(0);
		assertEquals(first.get(Calendar.YEAR), we.getYear().intValue());
		assertEquals(first.get(Calendar.MONTH), we.getMonth().intValue());
		assertEquals(first.get(Calendar.DATE), we.getDay().intValue());
	}

	/**
	 * Year, 6 Month, Month and Last30 load their ranges, and the arrows step them; a single
	 * weight gets a y axis.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void buttonsAndArrowsLoadTheirRanges() throws Exception {
		Program.prepare(null, Program.line(Program.today(-3), 80.0));
		open(new Runnable() {
			public void run() {
				final GraphDialog dialog = new GraphDialog(_main._shell);
				later(new Runnable() {
					public void run() {
						Shell shell = dialog._graph.getShell();
						Control dec = shell.getChildren()[0];
						Control inc = shell.getChildren()[2];
						Control[] buttons = ((Composite) shell.getChildren()[4]).getChildren();
						Calendar c = Calendar.getInstance();
						c.add(Calendar.DATE, -30);
						assertRange(dialog, 31, c);

						c = Calendar.getInstance();
						c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1);
						click(buttons[0]);
						assertRange(dialog, 365, c);
						click(dec);
						c.add(Calendar.YEAR, -1);
						assertRange(dialog, 365, c);

						c.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
						click(buttons[1]);
						assertRange(dialog, 182, c);
						click(inc);
						c.add(Calendar.MONTH, 6);
						assertRange(dialog, 182, c);

						click(buttons[2]);
						assertRange(dialog, 31, c);
						click(dec);
						c.add(Calendar.MONTH, -1);
						assertRange(dialog, 31, c);

						click(buttons[3]);
						c = Calendar.getInstance();
						c.add(Calendar.DATE, -30);
						assertRange(dialog, 31, c);
						_graph = dialog._graph;
						ok(shell);
					}
				});
				dialog.open();
			}
		});
		// the only weight, 80.0, still spans a kg of the y axis, so it sits at the 80.0 label
		Field max = Graph.class.getDeclaredField("_maxWeight");
		max.setAccessible(true);
		assertEquals(81.0, max.getDouble(_graph), 0);
	}
}
