package de.fenrerix.ppc.wm.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs the program's main window on the test's thread and drives it from its event loop.
 */
public abstract class WindowCase {
	/** the main window of the run. */
	Main _main;

	/**
	 * Run a program on this thread and post the driver into its event loop once its display
	 * exists. The driver ends the program.
	 * 
	 * @param program
	 *            opens the display and runs its loop
	 * @param driver
	 *            drives the program and closes its window
	 */
	static void run(Runnable program, final Runnable driver) {
		final Thread ui = Thread.currentThread();
		Thread poster = new Thread() {
			public void run() {
				while (true) {
					Display display = Display.findDisplay(ui);
					try {
						if (display != null) {
							display.asyncExec(driver);
							return;
						}
					} catch (RuntimeException e) {
						// the display is still being created
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		poster.setDaemon(true);
		poster.start();
		try {
			program.run();
		} finally {
			Display display = Display.getCurrent();
			if (display != null && !display.isDisposed()) {
				display.dispose();
			}
		}
	}

	/**
	 * Open the main window as WeightMonitor.main does, drive it, then close it.
	 * 
	 * @param driver
	 *            drives the main window
	 */
	void open(final Runnable driver) {
		_main = new Main();
		run(new Runnable() {
			public void run() {
				_main.open();
			}
		}, new Runnable() {
			public void run() {
				try {
					driver.run();
				} finally {
					_main._shell.close();
				}
			}
		});
	}

	/**
	 * Run r in the event loop of the dialog about to be opened.
	 * 
	 * @param r
	 *            drives the dialog and closes it
	 */
	static void later(Runnable r) {
		Display.getCurrent().asyncExec(r);
	}

	/**
	 * Select a button or menu item as a click does.
	 * 
	 * @param widget
	 *            button or menu item
	 */
	static void click(org.eclipse.swt.widgets.Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Select the OK item of a dialog's menu bar.
	 * 
	 * @param shell
	 *            shell of the dialog
	 */
	static void ok(Shell shell) {
		click(shell.getMenuBar().getItem(0));
	}

	/**
	 * Leave a control as focusing another one does.
	 * 
	 * @param control
	 *            control
	 */
	static void leave(Control control) {
		control.notifyListeners(SWT.FocusOut, new Event());
	}
}
