package de.fenrerix.ppc.wm;

import de.fenrerix.ppc.wm.model.Preferences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Sets the program going for a test the way WeightMonitor.main does it, with its own files in the
 * tests' working directory.
 */
public class Program {
	/** name of the default data file. */
	public static final String DATAFILE = "weightmon.data";

	/**
	 * Write the two files (null removes one) and start the singleton afresh, as main does.
	 * 
	 * @param properties
	 *            content of weightmo.properties
	 * @param data
	 *            content of the data file
	 * @throws Exception
	 *             if a file can't be written
	 */
	public static void prepare(String properties, String data) throws Exception {
		write(Preferences.PROPERTYFILENAME, properties);
		write(DATAFILE, data);
		String[] fields = new String[] { "_preferences", "_weightList", "_instance" };
		for (int i = 0; i < fields.length; i++) {
			Field f = WeightMonitor.class.getDeclaredField(fields[i]);
			f.setAccessible(true);
			f.set(null, i == 2 ? new WeightMonitor() : null);
		}
	}

	/**
	 * Write a file of the working directory.
	 * 
	 * @param name
	 *            file name
	 * @param text
	 *            content, null removes the file
	 * @throws IOException
	 *             if it can't be written
	 */
	public static void write(String name, String text) throws IOException {
		File f = new File(name);
		f.delete();
		if (text != null) {
			FileWriter writer = new FileWriter(f);
			writer.write(text);
			writer.close();
		}
	}

	/**
	 * A date some days from today.
	 * 
	 * @param days
	 *            days from today, negative for the past
	 * @return the date
	 */
	public static Date today(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * A line of the data file, unmarked and without comment.
	 * 
	 * @param date
	 *            date
	 * @param weight
	 *            weight
	 * @return the line with its line end
	 */
	public static String line(Date date, double weight) {
		return DateFormat.getDateInstance().format(date) + ";" + weight + ";false;\"\"\n";
	}
}
