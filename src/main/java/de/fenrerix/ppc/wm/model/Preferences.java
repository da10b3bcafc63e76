package de.fenrerix.ppc.wm.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** 
 * Preferences of the WeightMonitoor.
 * 
 * 
 */
public class Preferences extends Properties {
	/** name of the property file. */
	public static final String PROPERTYFILENAME = "weightmo.properties";
	/** protect old values property. */
	public static final String PROTECTOLDVALUES = "protectOldValues";
	/** data file property. */
	public static final String DATAFILE = "dataFile";
	/** plan plot property. */
	public static final String DRAWPLAN = "drawPlan";
	/** draw projection property. */
	public static final String DRAWPROJECTION = "drawProjection";
	/** show absolute trend property. */
	public static final String SHOWABSTREND = "showAbsTrend";

	/** set some default values. */
	public void setDefaults() {
		// The data file name is relative and resolves against the working directory. showAbsTrend
		// is not set here, so it stays absent and reads as false.
		setDataFile("weightmon.data");
		setDrawPlan(false);
		setDrawProjection(false);
		setProtectOldValues(true);
	}

	/**
	 * convenience method. return the boolean value of the property.
	 * 
	 * @param key key of property
	 * @return true if the property value string equals("true"), otherwise
	 *         false.
	 */
	public boolean getBoolProperty(String key) {
		// Only the exact, case-sensitive string "true" counts. A missing key, "TRUE" or "yes" all
		// read as false.
		return getProperty(key) != null ? getProperty(key).equals("true") : false;
	}

	/**
	 * convenience method: store a boolean property.
	 * 
	 * @param key key(name) of the property
	 * @param value value to be stored
	 */
	public void setBoolProperty(String key, boolean value) {
		// Stores "true" or "false", the only form getBoolProperty reads back as true.
		setProperty(key, "" + value);
	}

	/**
	 * convenience accessor: get name of the data file.
	 * 
	 * @return name of the data file
	 */
	public String getDataFile() {
		return getProperty(DATAFILE);
	}

	/**
	 * convenience method: set the name of the data file.
	 * 
	 * @param dataFile
	 *            name
	 */
	public void setDataFile(String dataFile) {
		setProperty(DATAFILE, dataFile);
	}

	/**
	 * convenience accessor: get drawPlan property.
	 * 
	 * @return drawPlan flag
	 */
	public boolean getDrawPlan() {
		return getBoolProperty(DRAWPLAN);
	}

	/**
	 * convenience method: set the drawPlan flag.
	 * 
	 * @param drawPlan
	 *            boolean flag
	 */
	public void setDrawPlan(boolean drawPlan) {
		setBoolProperty(DRAWPLAN, drawPlan);
	}

	/**
	 * convenience accessor: get drawProjection property.
	 * 
	 * @return drawProjection flag
	 */
	public boolean getDrawProjection() {
		return getBoolProperty(DRAWPROJECTION);
	}

	/**
	 * convenience method: set the drawProjection flag.
	 * 
	 * @param drawProjection
	 *            boolean flag
	 */
	public void setDrawProjection(boolean drawProjection) {
		setBoolProperty(DRAWPROJECTION, drawProjection);
	}

	/**
	 * convenience accessor: get protectOldValues property.
	 * 
	 * @return protectOldValues flag
	 */
	public boolean getProtectOldValues() {
		return getBoolProperty(PROTECTOLDVALUES);
	}

	/**
	 * convenience method: set the protectOldValues flag.
	 * 
	 * @param protectOldValues
	 *            boolean flag
	 */
	public void setProtectOldValues(boolean protectOldValues) {
		setBoolProperty(PROTECTOLDVALUES, protectOldValues);
	}

	/**
	 * convenience accessor: get ShowAbsTrend property.
	 * 
	 * @return ShowAbsTrend flag
	 */
	public boolean getShowAbsTrend() {
		return getBoolProperty(SHOWABSTREND);
	}

	/**
	 * convenience method: set the ShowAbsTrend flag.
	 * 
	 * @param showAbsTrend
	 *            boolean flag
	 */
	public void setShowAbsTrend(boolean showAbsTrend) {
		setBoolProperty(SHOWABSTREND, showAbsTrend);
	}

	/**
	 * load the properties from the property file. If no file exists, set
	 * default values.
	 */
	public void load() {
		File f = new File(PROPERTYFILENAME);
		InputStream inStream = null;
		try {
			inStream = new FileInputStream(f);
			// Merges into the current entries. Keys absent from the file keep their values, and
			// defaults are applied only when reading fails, not for keys a readable file lacks.
			load(inStream);
		} catch (FileNotFoundException e) {
			// possibly the first call. Set defaults
			setDefaults();
		} catch (IOException e) {
			// some error in contrast to file not found exception. Set defaults
			setDefaults();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					// ignore
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Save the properties to the properties file.
	 * 
	 * @return null if everything went ok otherwice a string describing the
	 *         error
	 */
	public String save() {
		File f = new File(PROPERTYFILENAME);
		OutputStream outStream = null;
		String error = null;
		try {
			outStream = new FileOutputStream(f);
			// On failure the in-memory settings stay as they are; the error is returned.
			store(outStream, "properties of the weightmonitor");
		} catch (FileNotFoundException e) {
			// give up, report it
			error = "Error writing preferences to file '" + f.getAbsolutePath() + "' (" + e.getLocalizedMessage() + ")";
		} catch (IOException e) {
			// give up, report it
			error = "Error writing preferences to file '" + f.getAbsolutePath() + "' (" + e.getLocalizedMessage() + ")";
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					// ignore
					e.printStackTrace();
				}
			}
		}
		return error;
	}
}
