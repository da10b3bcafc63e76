package de.fenrerix.ppc.wm.model;

import de.fenrerix.ppc.wm.WeightMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The List of all the weights.<br>
 * This list is internally managed as a map of maps to allow for fast lookup of
 * entries. Layer one is the year, layer two is the month and layer three the
 * day. Each layer is a Map.
 * 
 */
public class WeightList {
	/** the year map. */
	Map _yearMap = new HashMap(5);

	/** first date. */
	private Date _firstDate;

	/** last date. */
	private Date _lastDate;

	/**
	 * register an entry.
	 * 
	 * @param entry
	 *            entry
	 */
	public void registerEntry(WeightEntry entry) {
		// Rule: one entry per calendar day. Registering a second entry for the same day replaces
		// the first, while the first and last dates still count the new date.
		Integer year = entry.getYear();
		Map monthMap = (Map) _yearMap.get(year);
		if (monthMap == null) {
			// create the map
			monthMap = new HashMap(17);
			_yearMap.put(year, monthMap);
		}
		Integer month = entry.getMonth();
		Map dayMap = (Map) monthMap.get(month);
		if (dayMap == null) {
			// create the map
			dayMap = new HashMap(53);
			monthMap.put(month, dayMap);
		}
		Integer day = entry.getDay();
		dayMap.put(day, entry);
		checkFirstAndLastDate(entry.getDate());
	}

	/**
	 * Check if we have to update the first and last dates.
	 * 
	 * @param date
	 *            date
	 */
	private void checkFirstAndLastDate(Date date) {
		// Compares full dates including time of day. Both bounds only widen, and nothing in this
		// class narrows them again.
		if (_firstDate == null || date.before(_firstDate)) {
			_firstDate = date;
		}
		if (_lastDate == null || date.after(_lastDate)) {
			_lastDate = date;
		}
	}

	/**
	 * get an entry.
	 * 
	 * @param year
	 *            year
	 * @param month
	 *            month (0-11)
	 * @param day
	 *            day (1-31)
	 * @return the WeightEntry or null if no entry exists.
	 */
	public WeightEntry getEntry(int year, int month, int day) {
		Map monthMap = (Map) _yearMap.get(new Integer(year));
		if (monthMap == null) {
			return null;
		}
		Map dayMap = (Map) monthMap.get(new Integer(month));
		if (dayMap == null) {
			return null;
		}
		return (WeightEntry) dayMap.get(new Integer(day));
	}

	/** calendar for internal use. */
	static Calendar _calendar = GregorianCalendar.getInstance();

	/**
	 * get an entry.
	 * 
	 * @param date date of the entry(only year, month and day will be used)
	 * @return the WeightEntry or null if no entry exists.
	 */
	public WeightEntry getEntry(Date date) {
		// The time of day is ignored; only year, month and day select the entry.
		_calendar.setTime(date);
		int year = _calendar.get(Calendar.YEAR);
		int month = _calendar.get(Calendar.MONTH);
		int day = _calendar.get(Calendar.DATE);
		return getEntry(year, month, day);
	}

	/**
	 * Save the data.
	 * 
	 * @return null if everything went ok otherwice a string describing the
	 *         error
	 */
	public String save() {
		List entries = getEntryList();
		String error = null;
		// The preferences must hold a data file name. A null name throws here, before the try
		// block.
		File f = new File(WeightMonitor.getInstance().getPreferences().getDataFile());
		FileWriter writer = null;
		try {
			// Truncates the existing file. An error part way through leaves only the lines written
			// so far.
			writer = new FileWriter(f);
			Iterator it = entries.iterator();
			while (it.hasNext()) {
				WeightEntry we = (WeightEntry) it.next();
				writer.write(we.toLine() + "\n");
			}
		} catch (Exception e) {
			error = "Error writing data to file '" + f.getAbsolutePath() + "' (" + e.getLocalizedMessage() + ")";
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					error = (error == null ? "" : error) + "\nFATAL: could not close writer("
							+ e.getLocalizedMessage() + ")";
				}
			}
		}
		return error;
	}

	/**
	 * load the data.
	 * 
	 * @return null if everything went ok otherwice a string describing the
	 *         error
	 */
	public String load() {
		WeightEntry lastEntry = null;
		String error = null;
		File f = new File(WeightMonitor.getInstance().getPreferences().getDataFile());
		// A missing file returns a message rather than null, so callers see an error string on
		// first use.
		if (!f.exists()) {
			return "No data to be loaded - possibly first use";
		}
		FileReader reader = null;
		BufferedReader breader = null;
		try {
			reader = new FileReader(f);
			breader = new BufferedReader(reader);
			while (breader.ready()) {
				String line = breader.readLine();

				// A malformed line aborts the loop. Entries registered before it stay in the list.
				WeightEntry we = new WeightEntry(line);
				registerEntry(we);

				// Averages are computed in file order, and save() writes in date order, so the
				// previous line is the previous dated entry. Example: 80.0 gives 80.0, then 81.0
				// gives 80.0 + 0.1 * 1.0 = 80.1.
				calculateTrend(lastEntry, we);

				lastEntry = we;
			}
		} catch (Exception e) {
			error = "Error reading file '" + f.getAbsolutePath() + "' :" + e.getLocalizedMessage();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					error = (error == null ? "" : error) + "\nFATAL: could not close reader("
							+ e.getLocalizedMessage() + ")";
				}
			}
		}
		return error;
	}

	/**
	 * calculate the trend as an exponentially smoothed average (factor 0.1).
	 * 
	 * @param lastEntry
	 *            last entry
	 * @param we
	 *            current entry
	 */
	private void calculateTrend(WeightEntry lastEntry, WeightEntry we) {
		// With no predecessor the trend starts at the entry's own weight.
		double trendNminus1 = lastEntry != null ? lastEntry.getAvgWeigth() : we.getWeight();
		double curTrend = trendNminus1 + 0.1 * (we.getWeight() - trendNminus1);
		we.setAvgWeigth(curTrend);
	}

	/**
	 * generate a sorted list of all entries.
	 * 
	 * @return list of all weight entries sorted by date.
	 */
	public List getEntryList() {
		List entries = new ArrayList();
		List years = new ArrayList();
		years.addAll(_yearMap.keySet());
		// Integer keys sort numerically, giving chronological order together with the month sort
		// and the day loop.
		Collections.sort(years);
		Iterator yIt = years.iterator();
		while (yIt.hasNext()) {
			Integer year = (Integer) yIt.next();
			Map monthMap = (Map) _yearMap.get(year);
			List months = new ArrayList();
			months.addAll(monthMap.keySet());
			Collections.sort(months);
			Iterator mIt = months.iterator();
			while (mIt.hasNext()) {
				Integer month = (Integer) mIt.next();
				Map dayMap = (Map) monthMap.get(month);
				// Days are probed 1 to 31 in order. Calendar day numbers never leave this range.
				for (int i = 1; i <= 31; i++) {
					WeightEntry we = (WeightEntry) dayMap.get(new Integer(i));
					if (we != null) {
						entries.add(we);
					}
				}
			}
		}
		return entries;
	}

	/**
	 * dump the data to stdout.
	 */
	public void dump() {
		List entries = getEntryList();
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			WeightEntry we = (WeightEntry) it.next();
			System.out.println(we.toLine());
		}
	}

	/**
	 * Get the preceding weightentry.
	 * 
	 * @param we
	 *            current entry
	 * @return the preceding weightentry or null if there was none
	 */
	private WeightEntry getPredecessor(WeightEntry we) {
		return getPredecessor(we.getDate());
	}

	/**
	 * Get the preceding weightentry.
	 * 
	 * @param date
	 *            current date
	 * @return the preceding weightentry or null if there was none
	 */
	private WeightEntry getPredecessor(Date date) {
		WeightEntry result = null;

		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(date);
		// Starts on the day before, so an entry is never its own predecessor. The walk goes back
		// one day at a time as far as the first date, costing one lookup per empty day.
		calendar.add(Calendar.DATE, -1);
		while (_firstDate != null && !calendar.getTime().before(_firstDate)) {
			WeightEntry entry = getEntry(calendar.getTime());
			if (entry != null) {
				result = entry;
				break;
			} else {
				calendar.add(Calendar.DATE, -1);
			}
		}
		return result;
	}

	/**
	 * Update the trend value of an entry. The entry has to be already contained
	 * in the list. The averaged weight will be recalculated and set to the entry.
	 * 
	 * @param we
	 *            entry to be updated
	 */
	public void updateTrend(WeightEntry we) {
		// updates the trend of this entry assuming the weight field is already
		// updated...
		WeightEntry predecessor = getPredecessor(we);
		// Only this entry is recalculated. Averages of later entries keep their old values.
		calculateTrend(predecessor, we);
	}

	/**
	 * get a list of weightentries representing the last n days up to a given date.
	 * 
	 * @param last
	 *            last date of the list
	 * @param n
	 *            number of days to be included in the list
	 * @return weight Entries with the last entry set to the given date which may
	 *         be empty. If there is no weight data there is still an
	 *         representation of weight, weight = 0 and agv = value of predecessor
	 *         or 0 if none. If there is no weight value for a date there is still
	 *         a dummy entry where weight = 0 and agv = value of predecessor or 0
	 *         if none.
	 */
	public List getEntries(Date last, int n) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(last);
		// Returns n + 1 entries, from n days before last up to last inclusive. With n = 7 that is
		// 8 entries.
		calendar.add(Calendar.DATE, -n);
		return getEntriesFirst(calendar.getTime(), n + 1);
	}

	/**
	 * get a list of weightentries representing n days starting at a given date.
	 * 
	 * @param first
	 *            first date of the list
	 * @param n
	 *            number of days to be included in the list
	 * @return weight Entries with the first entry set to the given date which may
	 *         be empty. If there is no weight data there is still an
	 *         representation of weight, weight = 0 and agv = value of predecessor
	 *         or 0 if none.If there is no weight value for a date there is still a
	 *         dummy entry where weight = 0 and agv = value of predecessor or 0 if
	 *         none.
	 */
	public List getEntriesFirst(Date first, int n) {
		List result = new ArrayList(n);

		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(first);

		for (int i = 0; i < n; i++) {
			WeightEntry we = getEntry(calendar.getTime());
			// Placeholder entries have weight 0 and are not registered in the list.
			if (we == null) {
				// remember the value of the predecessor to have a closed curve in the plot
				WeightEntry pred = getPredecessor(calendar.getTime());

				we = new WeightEntry(calendar.getTime());

				if (pred != null) {
					we.setAvgWeigth(pred.getAvgWeigth());
				}
			}
			result.add(we);
			calendar.add(Calendar.DATE, 1);
		}

		return result;
	}

	/** internal trend inner class. */
	public class Trend {
		/** trend data is valid. */
		public boolean valid;
		/** number of days. */
		public int days;
		/** average weight/day. */
		public double kgPerDay;
		/** average weight/day calculated in calories. */
		public double calPerDay;
		/** absolute trend. */
		public double kgAbs;
	}

	/**
	 * get the trend values for the last days before today.
	 * 
	 * @param days
	 *            number of days to be taken into account
	 * @return trend instance with data stored in
	 */
	public Trend getTrend(int days) {
		Trend t = new Trend();

		List entries = getEntries(new Date(), days);
		// Valid only if the first day has a nonzero average, which needs a measurement on or
		// before that day. calPerDay is never set here.
		if (((WeightEntry) entries.get(0)).getAvgWeigth() != 0) {
			t.valid = true;
			t.days = days;

			WeightEntry weFirst = (WeightEntry) entries.get(0);
			WeightEntry weLast = (WeightEntry) entries.get(entries.size() - 1);

			t.kgAbs = weLast.getAvgWeigth() - weFirst.getAvgWeigth();
			// Divides by days, the number of intervals between the days+1 entries. Example: 82.0
			// to 80.6 over 7 days gives -1.4 kg and -0.2 kg per day. days = 0 gives 0/0, which is
			// NaN.
			t.kgPerDay = t.kgAbs / days;
		}

		return t;
	}

}
