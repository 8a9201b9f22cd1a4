/*
 * Exercises the static Config store. String lists under a key prefix are trimmed, lose blank
 * entries, and are fully replaced by a shorter list. Window bounds round-trip through a
 * comma-separated string, and column widths reach the config file and come back only for a table
 * with the same column count. Config.properties is shared static state, so each test starts from
 * an empty map.
 */
package transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import transformer.misc.Config;

/**
 * The settings kept in Config.properties: string lists, window bounds, column widths.
 */
public class ConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void clearProperties() {
		// Without this, keys written by one test would still be visible in the next, since the map
		// is static.
		Config.properties.clear();
	}

	@Test
	public void stringLists() {
		// " b " comes back as "b" and the blank " " is dropped, as the next assertion shows.
		Config.setStringList(new ArrayList<String>(Arrays.asList("a", " ", " b ", "c")), "recent_", 20);
		assertEquals(Arrays.asList("a", "b", "c"), Config.getStringList("recent_", 20));

		// a shorter list leaves no old entry behind
		Config.setStringList(new ArrayList<String>(Arrays.asList("x")), "recent_", 20);
		assertEquals(Arrays.asList("x"), Config.getStringList("recent_", 20));

		Config.addToStringList("recent_", "y");
		// "x" is already in the list, so adding it again leaves no duplicate, and the blank entry
		// after it is ignored.
		Config.addToStringList("recent_", "x");
		Config.addToStringList("recent_", " ");
		assertEquals(Arrays.asList("x", "y"), Config.getStringList("recent_", 20));
	}

	@Test
	public void windowBounds() {
		assertNull(Config.getWindowBounds("main"));
		Config.storeWindowBounds(new Rectangle(10, 20, 800, 600), "main");
		// Bounds are kept as "x,y,width,height" under the plain name given.
		assertEquals("10,20,800,600", Config.get("main"));
		assertEquals(new Rectangle(10, 20, 800, 600), Config.getWindowBounds("main"));
	}

	@Test
	public void columnWidths() throws Exception {
		String home = System.getProperty("user.home");
		// user.home is replaced before any Config path is asked for and is put back in the finally
		// block, so later tests see the real value.
		System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
		try {
			Config.getConfigDir().mkdirs();
			// Unset JTable columns keep Swing's default width of 75, which is why the middle value
			// stored is 75.
			JTable table = new JTable(1, 3);
			table.getColumnModel().getColumn(0).setWidth(120);
			table.getColumnModel().getColumn(2).setWidth(30);
			Config.storeColWidths(table, "tasks");
			assertEquals("120,75,30", Config.get("tasks_widths"));
			// Storing writes to the config file as well, not only to the in-memory properties.
			assertTrue(new String(java.nio.file.Files.readAllBytes(Config.getConfigFile().toPath())).contains(
					"tasks_widths=120,75,30"));

			JTable restored = new JTable(1, 3);
			Config.restoreColWidths(restored, "tasks", 3);
			assertEquals(120, restored.getColumnModel().getColumn(0).getPreferredWidth());
			assertEquals(30, restored.getColumnModel().getColumn(2).getPreferredWidth());

			// another column count ignores the stored widths
			JTable other = new JTable(1, 2);
			// Three widths are stored but two columns are asked for, so nothing is applied and the
			// default of 75 stays.
			Config.restoreColWidths(other, "tasks", 2);
			assertEquals(75, other.getColumnModel().getColumn(0).getPreferredWidth());
		}
		finally {
			System.setProperty("user.home", home);
		}
	}

}
