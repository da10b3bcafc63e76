package de.fenrerix.ppc.wm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.fenrerix.ppc.wm.Program;

import java.io.File;

import org.junit.Test;

/**
 * The preferences.
 */
public class PreferencesTest {
	/**
	 * Without a file the defaults hold; only "true" reads as true.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void defaultsWithoutFileAndOnlyTrueIsTrue() throws Exception {
		Program.prepare(null, null);
		Preferences prefs = new Preferences();
		prefs.load();
		assertEquals("weightmon.data", prefs.getDataFile());
		assertTrue(prefs.getProtectOldValues());
		assertFalse(prefs.getDrawPlan() || prefs.getDrawProjection() || prefs.getShowAbsTrend());

		prefs.setProperty(Preferences.DRAWPLAN, "TRUE");
		assertFalse(prefs.getDrawPlan());
	}

	/**
	 * A save that can't write the file says so and keeps the settings.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void failedSaveSaysSoAndKeepsTheSettings() throws Exception {
		Program.prepare(null, null);
		new File(Preferences.PROPERTYFILENAME).mkdir();
		Preferences prefs = new Preferences();
		prefs.setDataFile("my.data");
		assertNotNull(prefs.save());
		assertEquals("my.data", prefs.getDataFile());
	}
}
