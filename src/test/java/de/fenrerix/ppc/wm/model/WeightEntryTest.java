package de.fenrerix.ppc.wm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.fenrerix.ppc.wm.Util;

import java.text.DateFormat;

import org.junit.Test;

/**
 * The line format of the data file.
 */
public class WeightEntryTest {
	/**
	 * toLine writes date;weight;mark;"comment", and the line reads back, a ';' in the comment
	 * included; an empty comment reads back as none.
	 */
	@Test
	public void lineReadsBackWhatToLineWrites() {
		WeightEntry we = new WeightEntry(2026, 11, 17);
		we.setWeight(80.5);
		we.setMark(true);
		we.setComment("good; day");
		String date = DateFormat.getDateInstance().format(Util.createDate(2026, 11, 17));
		assertEquals(date + ";80.5;true;\"good; day\"", we.toLine());

		WeightEntry read = new WeightEntry(we.toLine());
		assertEquals(17, read.getDay().intValue());
		assertEquals(11, read.getMonth().intValue());
		assertEquals(80.5, read.getWeight(), 0);
		assertTrue(read.isMark());
		assertEquals("good; day", read.getComment());

		we.setComment(null);
		assertNull(new WeightEntry(we.toLine()).getComment());
	}

	/** A date that can't be read is reported. */
	@Test
	public void badDateIsReported() {
		try {
			new WeightEntry("17/12/2026;80.5;false;\"\"");
			fail();
		} catch (RuntimeException e) {
			assertEquals("illegal Date 17/12/2026", e.getMessage());
		}
	}
}
