package transformer.misc;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import xmltool.lang.L;

/**
 * configuration, constants etc.
 */
public class Config {

	/**
	 * Set by initCurrentDir and null until then; the "old" file getters and the license file
	 * resolve against it.
	 */
	public static File applicationDir = null;

	/**
	 * Holds window bounds, column widths, string lists and other settings. readConfig loads it
	 * from getConfigFile and writeConfig stores it there.
	 */
	public static Properties properties = new Properties();

	public static String URL_ORDER = null;
	public static String URL_DOKU = null;
	public static String URL = null;

	public static String licenseName = null;
	public static String licenseDate = null;
	public static String licenseCount = null;

	/**
	 * Each entry pairs a display label with a charset name. initEncodings appends to this list, so
	 * calling it twice lists every entry twice.
	 */
	public static ArrayList<TwoStrings> encodings = new ArrayList<TwoStrings>();

	/**
	 * init the available encodings
	 */
	public static void initEncodings() {
		encodings.add(new TwoStrings(L.get("ENC_UNICODE"), "UTF-8"));
		encodings.add(new TwoStrings(L.get("ENC_UNICODE16"), "UTF-16"));
		encodings.add(new TwoStrings(L.get("ENC_WEST_EU"), "ISO-8859-1"));
		encodings.add(new TwoStrings(L.get("ENC_EAST_EU"), "ISO-8859-2"));
		encodings.add(new TwoStrings(L.get("ENC_SOUTH_EU"), "ISO-8859-3"));
		encodings.add(new TwoStrings(L.get("ENC_BALTIC1"), "ISO-8859-4"));
		encodings.add(new TwoStrings(L.get("ENC_KYRIL"), "ISO-8859-5"));
		encodings.add(new TwoStrings(L.get("ENC_ARAB"), "ISO-8859-6"));
		encodings.add(new TwoStrings(L.get("ENC_GREEK"), "ISO-8859-7"));
		encodings.add(new TwoStrings(L.get("ENC_HEB"), "ISO-8859-8"));
		encodings.add(new TwoStrings(L.get("ENC_TURKEY"), "ISO-8859-9"));
		encodings.add(new TwoStrings(L.get("ENC_THAI"), "ISO-8859-11"));
		encodings.add(new TwoStrings(L.get("ENC_BALTIC2"), "ISO-8859-13"));
		encodings.add(new TwoStrings(L.get("ENC_WEST_EU2"), "ISO-8859-15"));
		encodings.add(new TwoStrings(L.get("ENC_W_EAST_EU"), "Windows-1250"));
		encodings.add(new TwoStrings(L.get("ENC_W_KYRIL"), "Windows-1251"));
		encodings.add(new TwoStrings(L.get("ENC_W_LATIN"), "Windows-1252"));
		encodings.add(new TwoStrings(L.get("ENC_W_GREEK"), "Windows-1253"));
		encodings.add(new TwoStrings(L.get("ENC_W_TURKEY"), "Windows-1254"));
		encodings.add(new TwoStrings(L.get("ENC_W_HEB"), "Windows-1255"));
		encodings.add(new TwoStrings(L.get("ENC_W_ARABIC"), "Windows-1256"));
		encodings.add(new TwoStrings(L.get("ENC_W_BALTIC"), "Windows-1257"));
		encodings.add(new TwoStrings(L.get("ENC_W_VIET"), "Windows-1258"));
		encodings.add(new TwoStrings(L.get("ENC_ASCII"), "ASCII"));
		encodings.add(new TwoStrings(L.get("ENC_UKR"), "KOI8-R"));
		encodings.add(new TwoStrings(L.get("ENC_CHINA_SIMPLE"), "GB18030"));
		encodings.add(new TwoStrings(L.get("ENC_CHINA_TRADITIONAL"), "Big5"));
		encodings.add(new TwoStrings(L.get("ENC_THAI"), "TIS-620"));
		encodings.add(new TwoStrings(L.get("ENC_JAPAN"), "ISO-2022-JP"));
		encodings.add(new TwoStrings(L.get("ENC_KOREAN"), "ISO-2022-KR"));
	}

	/**
	 * stores the given rect as properties to the given window name.
	 *
	 * @param rect
	 *        the bounds of the window
	 * @param key
	 *        the name of the window
	 */
	public static void storeWindowBounds(Rectangle rect, String key) {
		// Stored as "x,y,width,height", e.g. "10,20,800,600". getWindowBounds splits on commas in
		// the same order.
		properties.setProperty(key, rect.x + "," + rect.y + "," + rect.width + "," + rect.height);
	}

	/**
	 * returns the property with the given key.
	 *
	 * @param key
	 *        the key of the property.
	 * @return the value of the property with the given key or null, if no property exist.
	 */
	public static String get(String key) {
		return properties.getProperty(key);
	}

	/**
	 * returns the stored bounds to the window with the given name.
	 *
	 * @param key
	 *        the name of the window.
	 * @return the calculated rectangle.
	 */
	public static Rectangle getWindowBounds(String key) {
		String property = properties.getProperty(key);
		if (property == null) {
			return null;
		}
		// Expects exactly the four comma-separated integers written by storeWindowBounds. A
		// non-number here throws instead of returning null.
		String[] splitted = property.split(",");
		return new Rectangle(Integer.parseInt(splitted[0]), Integer.parseInt(splitted[1]), Integer
				.parseInt(splitted[2]), Integer.parseInt(splitted[3]));
	}

	/**
	 * reads the config file xmldog.cfg.
	 */
	public static void readConfig() {
		// These URLs come from the language strings, not from the config file.
		URL_ORDER = L.get("URL_ORDER");
		URL_DOKU = L.get("URL_DOKU");
		URL = L.get("URL");

		// parse the config file if it exists.
		if (!getConfigFile().exists()) {
			return;
		}
		try {
			// Loaded keys are merged into properties, so values set before this call are kept
			// unless the file holds the same key.
			FileInputStream fis = new FileInputStream(getConfigFile());
			properties.load(fis);
			fis.close();
		}
		catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * writes the config to file xmldog.cfg.
	 */
	public static void writeConfig() {
		try {
			// Writes every property, including window bounds and lists, replacing the whole file.
			FileOutputStream fos = new FileOutputStream(getConfigFile());
			properties.store(fos, null);
			fos.close();
		}
		catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * inits the current directorys. this lets the user to move the dir at will.
	 *
	 * @return true if the application directory could be determined.
	 */
	public static boolean initCurrentDir() {
		// get the runtime installation
		applicationDir = new File(System.getProperty("user.dir"));

		// now find out the registered installationdir
		File installDirInfoFile = new File(getConfigDir(), ".xmldog_path.cfg");
		// The working directory counts as the installation when it holds the exe or the jar. That
		// path is then recorded in the config dir, so a later start from another directory can
		// find it.
		File exeFile = new File(applicationDir, "XML_Dog.exe");
		File jarFile = new File(applicationDir, "XML_Dog.jar");

		boolean valid = false;
		boolean exeOrJarExists = exeFile.exists() || jarFile.exists();

		if (exeOrJarExists) {
			// if exe or jar exists in this directory, then it must be the registered installationdir
			valid = true;
			// now write the file
			try {
				// The config directory may not exist on first start, and FileWriter fails on a
				// missing parent.
				installDirInfoFile.getParentFile().mkdirs();
				FileWriter fw = new FileWriter(installDirInfoFile);
				fw.write(applicationDir.getAbsolutePath());
				fw.close();
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			// there is no exe or jar here, so the registered installationdir must be somewhere else
			if (installDirInfoFile.exists()) {
				// so find out where the registered installationdir is
				String line = null;
				try {
					BufferedReader br = new BufferedReader(new FileReader(installDirInfoFile));
					// ready() is false on an empty file; line then stays null and the method
					// returns false.
					if (br.ready()) {
						line = br.readLine();
					}
					br.close();
				}
				catch (FileNotFoundException ex) {
					ex.printStackTrace();
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
				if (line != null) {
					// Only the first line is used, taken as the path as written; whether it exists
					// is not checked.
					applicationDir = new File(line);
					valid = true;
				}
			}
		}
		// False when neither the exe nor the jar is here and no recorded path could be read.
		// applicationDir then stays the working directory.
		return valid;
	}

	/**
	 * stores the col widths to the given table.
	 *
	 * @param table
	 *        the table to read from.
	 * @param key
	 *        the name of the table where to store.
	 */
	public static void storeColWidths(JTable table, String key) {
		Enumeration<TableColumn> cols = table.getColumnModel().getColumns();
		StringBuffer sb = new StringBuffer();
		while (cols.hasMoreElements()) {
			// A comma goes before every width but the first, e.g. "120,80,200" for three columns.
			if (sb.toString().length() != 0) {
				sb.append(",");
			}
			TableColumn col = cols.nextElement();
			sb.append(col.getWidth());
		}
		// Stored under key + "_widths", the suffix restoreColWidths reads. The config file is
		// written at once.
		properties.setProperty(key + "_widths", sb.toString());
		writeConfig();
	}

	/**
	 * restores the col widths of the table from the properties.
	 *
	 * @param table
	 *        the table where to set the widths.
	 * @param key
	 *        the name f the table.
	 */
	public static void restoreColWidths(final JTable table, String key, int countCols) {
		// The resize mode is set before any early return, so it changes even when no widths are
		// stored.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		String widths = properties.getProperty(key + "_widths");

		if (widths == null) {
			return;
		}

		String[] splitted = widths.split(",");
		// If the stored count differs from countCols, all stored widths are ignored and the table
		// keeps its current widths.
		if (splitted.length != countCols) {
			return;
		}

		int i = 0;
		for (String s : splitted) {
			table.getColumnModel().getColumn(i).setPreferredWidth(Integer.parseInt(s));
			i++;
		}
	}

	/**
	 * returns the integer property, if an exception is thrown, then the given default value is returned.
	 */
	public static int getIntProperty(String key, int defaultValue) {
		// A missing key, an empty string and any non-integer text all give defaultValue.
		String value = (String) properties.get(key);
		if (value == null) {
			return defaultValue;
		}
		if (value.length() == 0) {
			return defaultValue;
		}
		int ret = defaultValue;
		try {
			ret = Integer.parseInt(value);
		}
		catch (Exception e) {
			return defaultValue;
		}
		return ret;
	}

	/**
	 * returns each value of properties for key_0, key_1 ....
	 *
	 * @param prefix
	 *        the prefix for each key
	 * @param count
	 *        the count of values to check
	 * @return an arraylist with the strings
	 */
	public static ArrayList<String> getStringList(String prefix, int count) {
		ArrayList<String> list = new ArrayList<String>();
		// Keys are prefix + index with no separator; e.g. prefix "recent_" with count 3 reads
		// recent_0 to recent_2. Blank values are skipped and the rest trimmed, so positions in the
		// result need not match key numbers.
		for (int i = 0; i < count; i++) {
			String value = (String) properties.get(prefix + i);
			if ((value != null) && (value.trim().length() > 0)) {
				list.add(value.trim());
			}
		}
		return list;
	}

	/**
	 * sets each value of properties for key_0, key_1 .....
	 */
	public static void setStringList(ArrayList<String> list, String prefix, int count) {
		// first remove all previous strings
		for (int i = 0; i < count; i++) {
			// Removing the old keys first keeps a shorter list from leaving stale entries of a
			// longer one behind.
			properties.remove(prefix + i);
		}
		for (int i = 0; i < list.size(); i++) {
			properties.put(prefix + i, list.get(i));
		}
	}

	/**
	 * adds the given value to the list.
	 */
	public static void addToStringList(String prefix, String value) {
		if ((value == null) || (value.trim().length() == 0)) {
			return;
		}
		// Reads at most the first 20 keys. A value already in the list leaves the properties
		// unchanged; a new one in a full list takes the place of the oldest.
		ArrayList<String> list = Config.getStringList(prefix, 20);
		if (!list.contains(value)) {
			list.add(value);
			if (list.size() > 20)
				list.remove(0);
			Config.setStringList(list, prefix, 20);
		}
	}

	/**
	 * @return returns the xmldog dir in the users home directory.
	 */
	public static File getConfigDir() {
		// Per-user directory, independent of applicationDir.
		return new File(System.getProperty("user.home"), ".xmldog");
	}

	/**
	 * @return returns the file where the tasks are stored.
	 */
	public static File getTasksFile() {
		return new File(Config.getConfigDir(), "tasks.xml");
	}

	/**
	 * @return returns the old file where the tasks are stored.
	 */
	public static File getTasksFileOld() {
		// The "old" locations resolve against applicationDir, so they are meaningful only after
		// initCurrentDir.
		return new File(applicationDir, "tasks.xml");
	}

	/**
	 * @return the file with the tasks to import when installation gets started.
	 */
	public static File getTasksOfInstallationFile() {
		return new File(applicationDir, "TasksOfInstallation.dat");
	}

	/**
	 * @return returns the configfile.
	 */
	public static File getConfigFile() {
		return new File(getConfigDir(), "xmldog.cfg");
	}

	/**
	 * @return returns the old configfile.
	 */
	public static File getConfigFileOld() {
		return new File(applicationDir, "xmldog.cfg");
	}

	/**
	 * @return returns the log file.
	 */
	public static File getLogFile() {
		return new File(getConfigDir(), ".debug.log");
	}

	/**
	 * @return returns the license file.
	 */
	public static File getLicenseDatFile() {
		return new File(applicationDir, "xmldog.dat");
	}

}
