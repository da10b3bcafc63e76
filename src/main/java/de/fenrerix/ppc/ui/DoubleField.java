package de.fenrerix.ppc.ui;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.eclipse.swt.widgets.Text;

/**
 * Serves a Text as a field for a double value within a range, shown with a
 * fixed number of fraction digits in the default locale.
 * 
 */
public class DoubleField {
	/** the text serving as field. */
	private Text _text;

	/** lowest valid value. */
	private double _min;

	/** highest valid value. */
	private double _max;

	/** format of the values. */
	private NumberFormat _nf = NumberFormat.getNumberInstance();

	/**
	 * Constructor.
	 * 
	 * @param fractionDigits
	 *            number of fraction digits shown
	 * @param min
	 *            lowest valid value
	 * @param max
	 *            highest valid value
	 */
	public DoubleField(int fractionDigits, double min, double max) {
		_min = min;
		_max = max;
		_nf.setMaximumFractionDigits(fractionDigits);
		_nf.setMinimumFractionDigits(fractionDigits);
	}

	/**
	 * set the text serving as field.
	 * 
	 * @param text
	 *            text
	 */
	public void setText(Text text) {
		_text = text;
	}

	/**
	 * get the text serving as field.
	 * 
	 * @return text
	 */
	public Text getText() {
		return _text;
	}

	/**
	 * show a value in the text.
	 * 
	 * @param value
	 *            value to be shown
	 */
	public void setValue(double value) {
		_text.setText(_nf.format(value));
	}

	/**
	 * get the value of the text.
	 * 
	 * @return the value, or 0 if the text is empty, no number or out of range
	 */
	public double getValue() {
		String s = _text.getText().trim();
		ParsePosition pos = new ParsePosition(0);
		Number n = _nf.parse(s, pos);
		// The whole text must be the number; "80x" is no input.
		if (n == null || pos.getIndex() != s.length()) {
			return 0;
		}
		double value = n.doubleValue();
		return value < _min || value > _max ? 0 : value;
	}
}
