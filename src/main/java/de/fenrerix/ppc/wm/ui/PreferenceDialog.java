package de.fenrerix.ppc.wm.ui;

import de.fenrerix.ppc.ui.ScrolledComposite;
import de.fenrerix.ppc.wm.WeightMonitor;
import de.fenrerix.ppc.wm.model.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * A Dialog to edit the preferences.
 * 
 */
public class PreferenceDialog extends Dialog {
	/** Scrolled composite serving as top level. */
	ScrolledComposite _scrolledComposite;

	/** Reference to the preferences object. */
	Preferences _prefs;

	/** Checkbox for ProtectOldValues. */
	Button _protectOldValues;

	/** Checkbox for DrawPlan. */
	Button _drawPlan;

	/** Checkbox for AbsTrendValues. */
	Button _absTrendValues;

	/** Checkbox for Draw Projection. */
	Button _drawProjection;

	/** Checkbox for ShowAbsTrend. */
	Button _showAbsTrend;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 *            parent shell
	 * @param style
	 *            style
	 */
	public PreferenceDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 *            parent shell
	 */
	public PreferenceDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return always null
	 */
	public Object open() {
		// The shared preferences object; OK writes into it directly.
		_prefs = WeightMonitor.getInstance().getPreferences();
		Shell parent = getParent();
		final Shell shell = new Shell(parent, SWT.PRIMARY_MODAL | SWT.RESIZE);

		// menu bar with ... the ok item
		final Menu mb = new Menu(shell, SWT.BAR);
		shell.setMenuBar(mb);
		final MenuItem okItem = new MenuItem(mb, SWT.PUSH);
		okItem.setText("OK");
		// Only OK stores values; closing the shell any other way discards checkbox changes.
		okItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// not used
			}

			public void widgetSelected(SelectionEvent e) {
				// Must run before dispose, while the checkboxes can still be read.
				storeValues();
				shell.dispose();
			}
		});
		// create the gui
		createContents(shell);
		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return null;
	}

	/**
	 * Store the preferences back into the preferences store.
	 * 
	 */
	private void storeValues() {
		_prefs.setDrawPlan(_drawPlan.getSelection());
		_prefs.setDrawProjection(_drawProjection.getSelection());
		_prefs.setProtectOldValues(_protectOldValues.getSelection());
		_prefs.setShowAbsTrend(_showAbsTrend.getSelection());
	}

	/**
	 * Create and fill the dialog gui.
	 * 
	 * @param parent
	 *            parent composite
	 */
	private void createContents(Composite parent) {

		// One column: title above the scrolled area.
		parent.setLayout(new GridLayout(1, false));
		// label with title
		Label titleLabel = new Label(parent, SWT.CENTER);
		titleLabel.setText("Preferences");
		GridData tlgd = new GridData(SWT.CENTER, SWT.BOTTOM, true, false);
		titleLabel.setLayoutData(tlgd);

		_scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData scgd = new GridData(GridData.FILL_BOTH);
		_scrolledComposite.setLayoutData(scgd);

		// use a panel as parent to get proper layout ....
		Composite panel = new Composite(_scrolledComposite, 0);
		_scrolledComposite.setContent(panel);
		// Label and value pairs; each row must add exactly two controls or later rows shift.
		GridLayout gl = new GridLayout(2, false);
		panel.setLayout(gl);

		Label l = new Label(panel, SWT.NONE);
		l.setText("DataFile:");
		GridData gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		l.setLayoutData(gd);
		l = new Label(panel, SWT.NONE);
		// SWT Label.setText rejects null, so a data file must be set.
		l.setText(_prefs.getDataFile());

		l = new Label(panel, SWT.NONE);
		l.setText("Protect values");
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		l.setLayoutData(gd);
		_protectOldValues = new Button(panel, SWT.CHECK);
		_protectOldValues.setSelection(_prefs.getProtectOldValues());

		l = new Label(panel, SWT.NONE);
		l.setText("Draw plan");
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		l.setLayoutData(gd);
		_drawPlan = new Button(panel, SWT.CHECK);
		_drawPlan.setSelection(_prefs.getDrawPlan());
		// Disabled: shows the stored value, and storeValues writes that same value back.
		_drawPlan.setEnabled(false);

		l = new Label(panel, SWT.NONE);
		l.setText("Draw projection");
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		l.setLayoutData(gd);
		_drawProjection = new Button(panel, SWT.CHECK);
		_drawProjection.setSelection(_prefs.getDrawProjection());
		// Disabled as well; its stored value passes through unchanged.
		_drawProjection.setEnabled(false);

		l = new Label(panel, SWT.NONE);
		l.setText("Absolute trend values");
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		l.setLayoutData(gd);
		_showAbsTrend = new Button(panel, SWT.CHECK);
		_showAbsTrend.setSelection(_prefs.getShowAbsTrend());

		// packing the panel is a good idea ....
		panel.setSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

}
