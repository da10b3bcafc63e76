package de.fenrerix.ppc.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Scrolled composite of the ppc ui, as served by SWT.
 * 
 */
public class ScrolledComposite extends org.eclipse.swt.custom.ScrolledComposite {
	/**
	 * Create the scrolled composite.
	 * 
	 * @param parent
	 *            parent composite
	 * @param style
	 *            style, e.g. SWT.H_SCROLL | SWT.V_SCROLL
	 */
	public ScrolledComposite(Composite parent, int style) {
		super(parent, style);
	}
}
