package de.fenrerix.ppc.wm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * small util class for common tasks.
 * 
 */
public class Util {
	/** calendar to use for manipulation. */
	private static Calendar _calendar = GregorianCalendar.getInstance();

	/**
	 * create a Date for a given year, month and day.
	 * 
	 * @param year
	 *            Date to be set
	 * @param month
	 *            Date to be set
	 * @param day
	 *            Date to be set
	 * @return new Date instance with date set to yyyy, mm, dd (time of day is
	 *         taken from the shared calendar)
	 */
	public static Date createDate(int year, int month, int day) {
		// Month is zero-based (0 = January). The calendar is lenient, so extra days roll over:
		// (2021, 1, 30) yields 2 March 2021.
		_calendar.set(Calendar.YEAR, year);
		_calendar.set(Calendar.MONTH, month);
		_calendar.set(Calendar.DATE, day);
		return _calendar.getTime();
	}
}
