package de.fenrerix.ppc.wm;

import de.fenrerix.ppc.wm.model.Preferences;
import de.fenrerix.ppc.wm.model.WeightList;
import de.fenrerix.ppc.wm.ui.Main;

/** Singleton Weight Monitor main class. */
public class WeightMonitor {
	/** Singleton. */
	private static WeightMonitor _instance;

	/** preferences. */
	private static Preferences _preferences;

	/** weight data. */
	private static WeightList _weightList;

	/**
	 * main method. Just calls Main.open().
	 * 
	 * @param args
	 *            dummy
	 */
	public static void main(String[] args) {
		// Must be set before the UI opens: WeightList.load() and save() reach the preferences
		// through getInstance(), which returns null until this line runs.
		_instance = new WeightMonitor();
		Main main = new Main();
		main.open();
	}

	/**
	 * singleton accessor.
	 * 
	 * @return the singleton instance
	 */
	public static WeightMonitor getInstance() {
		return _instance;
	}

	/**
	 * Get preferences.
	 * 
	 * @return preferences
	 */
	public Preferences getPreferences() {
		// Created lazily but not loaded, so getDataFile() returns null until load() or
		// setDefaults() runs on this instance.
		if (_preferences == null) {
			_preferences = new Preferences();
		}
		return _preferences;
	}

	/**
	 * Get the Weightlist.
	 * 
	 * @return weightlist
	 */
	public WeightList getWeightList() {
		if (_weightList == null) {
			_weightList = new WeightList();
		}
		return _weightList;
	}
}
