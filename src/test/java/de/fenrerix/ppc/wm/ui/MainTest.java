package de.fenrerix.ppc.wm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.fenrerix.ppc.wm.Program;
import de.fenrerix.ppc.wm.WeightMonitor;
import de.fenrerix.ppc.wm.model.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The main window: start, trend summary, About and saving on close.
 */
public class MainTest extends WindowCase {
	/** text of the About box. */
	String _about;

	/**
	 * main loads the preferences and the data; closing the window writes both back.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void startLoadsTheFilesAndClosingSavesThem() throws Exception {
		String data = Program.line(Program.today(-1), 80.0) + Program.line(Program.today(0), 81.0);
		Program.prepare("showAbsTrend=true\ndataFile=" + Program.DATAFILE + "\n", data);
		run(new Runnable() {
			public void run() {
				WeightMonitor.main(new String[0]);
			}
		}, new Runnable() {
			public void run() {
				Shell shell = Display.getCurrent().getShells()[0];
				assertEquals("WeightMonitor", shell.getText());
				WeightMonitor wm = WeightMonitor.getInstance();
				assertTrue(wm.getPreferences().getShowAbsTrend());
				assertEquals(80.1, wm.getWeightList().getEntry(Program.today(0)).getAvgWeigth(), 1e-9);
				new File(Preferences.PROPERTYFILENAME).delete();
				new File(Program.DATAFILE).delete();
				// File > Exit closes the window the same way
				shell.close();
			}
		});
		assertEquals(data, new String(Files.readAllBytes(Paths.get(Program.DATAFILE))));
		Preferences saved = new Preferences();
		saved.load();
		assertTrue(saved.getShowAbsTrend());
	}

	/**
	 * update() fills the rows: a trend from 82.0 down to 80.6 in 7 days, "--" where the first day
	 * has no trend.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void updateShowsTheTrendOfEachInterval() throws Exception {
		Program.prepare(null, Program.line(Program.today(-7), 82.0) + Program.line(Program.today(0), 68.0));
		final NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		open(new Runnable() {
			public void run() {
				_main.update();
				Control[] c = _main._shell.getChildren();
				// headline and header row, then five labels a row
				assertEquals("Last 7 days:", ((Label) c[6]).getText());
				assertTrue(c[6].getSize().x > 0);
				assertEquals(nf.format(-1.4), ((Label) c[7]).getText());
				assertEquals(nf.format(-0.2), ((Label) c[8]).getText());
				assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN), c[8].getForeground());
				assertEquals(nf.format(-1460), ((Label) c[9]).getText());
				assertEquals("Last 14 days:", ((Label) c[11]).getText());
				assertEquals("--", ((Label) c[12]).getText());
				assertEquals("--", ((Label) c[14]).getText());
			}
		});
	}

	/**
	 * File > About shows version and release date.
	 * 
	 * @throws Exception
	 *             on file errors
	 */
	@Test
	public void aboutShowsVersionAndReleaseDate() throws Exception {
		Program.prepare(null, "");
		open(new Runnable() {
			public void run() {
				later(new Runnable() {
					public void run() {
						// the native message box: read its text and close it
						long list = GTK.gtk_window_list_toplevels();
						for (long l = list; l != 0; l = OS.g_list_next(l)) {
							long window = OS.g_list_data(l);
							if (string(OS.G_OBJECT_TYPE_NAME(window)).equals("GtkMessageDialog")) {
								long[] text = new long[1];
								OS.g_object_get(window, "secondary-text\0".getBytes(), text, 0);
								_about = string(text[0]);
								OS.g_signal_emit_by_name(window, "close\0".getBytes());
							}
						}
						OS.g_list_free(list);
					}
				});
				_main.showAboutDialog(_main._shell);
			}
		});
		assertNotNull(_about);
		assertTrue(_about, _about.startsWith("WeightMonitor v0.1\n"));
		assertTrue(_about, _about.contains("Releasedate 20060731\n"));
	}

	/**
	 * Read a C string.
	 * 
	 * @param pointer
	 *            pointer to the string
	 * @return the string
	 */
	static String string(long pointer) {
		byte[] bytes = new byte[(int) OS.g_utf8_strlen(pointer, -1)];
		C.memmove(bytes, pointer, bytes.length);
		return new String(bytes);
	}
}
