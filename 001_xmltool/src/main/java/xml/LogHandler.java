/*
 * Writes timestamped WARN and ERROR entries, each with an optional message and stack trace, as one
 * block. initLogHandler sets the file and line separator that all later calls share. Until it
 * runs, or when the file cannot be written, entries go to System.err instead. log and
 * initLogHandler both lock the class, so entries from several threads never interleave.
 */
package xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends warnings and errors to the log file with the configured line separator. Before
 * initLogHandler entries go to System.err.
 */
public class LogHandler {

	/**
	 * The platform default until initLogHandler replaces it.
	 */
	private static String lineSeparator = System.getProperty("line.separator");
	private static File logFile = null;

	/**
	 * Sets separator and file; the directory of the file (the configuration directory) is created
	 * when missing.
	 */
	public static synchronized void initLogHandler(String lineSeparator, File logFile) {
		LogHandler.lineSeparator = lineSeparator;
		LogHandler.logFile = logFile;
		File dir = logFile.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
	}

	public static void error(Throwable t) {
		log("ERROR", null, t);
	}

	public static void error(String msg, Throwable t) {
		log("ERROR", msg, t);
	}

	public static void warn(String msg) {
		log("WARN", msg, null);
	}

	public static void warn(String msg, Throwable t) {
		log("WARN", msg, t);
	}

	private static synchronized void log(String level, String msg, Throwable t) {
		StringBuffer sb = new StringBuffer();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		sb.append(" " + level);
		if (msg != null)
			sb.append(" " + msg);
		sb.append(lineSeparator);
		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			// Trace lines are split on either line ending and rejoined with the configured
			// separator, so a three-line trace ends in three separators.
			for (String line : sw.toString().split("\r?\n"))
				sb.append(line + lineSeparator);
		}

		if (logFile == null) {
			System.err.print(sb);
			return;
		}
		Writer out = null;
		try {
			// The file is opened in append mode and closed after each entry, so nothing stays open
			// between calls.
			out = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
			out.write(sb.toString());
		} catch (IOException e) {
			System.err.print(sb);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
