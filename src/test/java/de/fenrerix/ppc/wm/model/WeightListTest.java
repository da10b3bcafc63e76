package de.fenrerix.ppc.wm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.fenrerix.ppc.wm.Program;
import de.fenrerix.ppc.wm.Util;
import de.fenrerix.ppc.wm.WeightMonitor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/**
 * The list of weights: loading, saving, trend and ranges.
 */
public class WeightListTest {
	/**
	 * Make a list of a data file, loaded as the program does.
	 * 
	 * @param data
	 *            content of the data file, null for none
	 * @return the list
	 * @throws Exception
	 *             on file errors
	 */
	static WeightList list(String data) throws Exception {
		Program.prepare(null, data);
		WeightMonitor.getInstance().getPreferences().load();
		return WeightMonitor.getInstance().getWeightList();
	}

	/**
	 * Loading says when there is no file; a bad line is reported and the lines before it stay.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void loadReportsMissingFileAndBadLine() throws Exception {
		assertEquals("No data to be loaded - possibly first use", list(null).load());

		WeightList wl = list(Program.line(Util.createDate(2026, 0, 1), 80) + "bad\n" + Program.line(Util.createDate(2026, 0, 3), 80));
		String error = wl.load();
		assertTrue(error, error.startsWith("Error reading file"));
		assertEquals(80.0, wl.getEntry(2026, 0, 1).getWeight(), 0);
		assertNull(wl.getEntry(2026, 0, 3));
	}

	/**
	 * Save writes a line a day in date order; a second entry for a day replaces the first. dump
	 * prints the same lines.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void saveAndDumpWriteOneLineADayInDateOrder() throws Exception {
		WeightList wl = list(null);
		WeightEntry[] entries = new WeightEntry[] { new WeightEntry(2026, 1, 1), new WeightEntry(2025, 11, 31),
				new WeightEntry(2026, 1, 1) };
		for (int i = 0; i < entries.length; i++) {
			entries[i].setWeight(80 + i);
			wl.registerEntry(entries[i]);
		}
		String lines = entries[1].toLine() + "\n" + entries[2].toLine() + "\n";
		assertNull(wl.save());
		assertEquals(lines, new String(Files.readAllBytes(Paths.get(Program.DATAFILE))));

		PrintStream out = System.out;
		ByteArrayOutputStream dumped = new ByteArrayOutputStream();
		System.setOut(new PrintStream(dumped, true));
		try {
			wl.dump();
		} finally {
			System.setOut(out);
		}
		assertEquals(lines.replace("\n", System.lineSeparator()), dumped.toString());
	}

	/**
	 * The trend moves a tenth towards each weight, also when a weight is changed; the days of a
	 * range without weight carry the trend of the day before them, and none before the first.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void trendIsSmoothedAndCarriedOverEmptyDays() throws Exception {
		WeightList wl = list(Program.line(Util.createDate(2026, 0, 2), 80) + Program.line(Util.createDate(2026, 0, 4), 81));
		assertNull(wl.load());
		assertEquals(80.0, wl.getEntry(2026, 0, 2).getAvgWeigth(), 1e-9);
		WeightEntry last = wl.getEntry(2026, 0, 4);
		assertEquals(80.1, last.getAvgWeigth(), 1e-9);
		last.setWeight(82);
		wl.updateTrend(last);
		assertEquals(80.2, last.getAvgWeigth(), 1e-9);

		List range = wl.getEntries(Util.createDate(2026, 0, 5), 4);
		assertEquals(5, range.size());
		double[] trend = new double[] { 0, 80.0, 80.0, 80.2, 80.2 };
		for (int i = 0; i < trend.length; i++) {
			WeightEntry we = (WeightEntry) range.get(i);
			assertEquals(i + 1, we.getDay().intValue());
			assertEquals(trend[i], we.getAvgWeigth(), 1e-9);
		}
		assertEquals(0, ((WeightEntry) range.get(2)).getWeight(), 0);
	}
}
