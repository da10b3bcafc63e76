/*
 * Checks the preferences dialog end to end: the main window opens the dialog, a runnable posted
 * with later switches two buttons inside the dialog's event loop and selects OK, and after open
 * has closed the main window, a fresh Preferences read from the file must show the switched
 * values.
 */
package de.fenrerix.ppc.wm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenrerix.ppc.wm.Program;
import de.fenrerix.ppc.wm.model.Preferences;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The preferences dialog.
 */
public class PreferenceDialogTest extends WindowCase {
	/**
	 * OK stores the switched boxes; the window's close saves them to the file they load from.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void okStoresTheBoxesAndTheFileKeepsThem() throws Exception {
		Program.prepare(null, "");
		open(new Runnable() {
			public void run() {
				later(new Runnable() {
					public void run() {
						Shell shell = _main._shell.getShells()[0];
						// The controls sit on the content of the scrolled composite that is the
						// shell's second child.
						Control[] c = ((Composite) ((ScrolledComposite) shell.getChildren()[1]).getContent()).getChildren();
						assertEquals(Program.DATAFILE, ((Label) c[1]).getText());
						assertFalse(c[5].isEnabled() || c[7].isEnabled());
						((Button) c[3]).setSelection(false);
						((Button) c[9]).setSelection(true);
						ok(shell);
					}
				});
				// later must be posted before this call, because the runnable only runs once the
				// dialog's loop is going.
				_main.showPreferenceDialog(_main._shell);
			}
		});
		// Only a new instance read from disk shows that closing the window wrote the file.
		Preferences saved = new Preferences();
		saved.load();
		assertFalse(saved.getProtectOldValues());
		assertTrue(saved.getShowAbsTrend());
		assertFalse(saved.getDrawPlan());
	}
}
