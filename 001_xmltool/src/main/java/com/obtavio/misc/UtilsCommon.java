package com.obtavio.misc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Small helpers shared by the applications: null-safe comparison and copying of the personal data
 * files into the configuration directory.
 */
public class UtilsCommon {

	// true if both are null or a equals b
	public static boolean equalsNullSafe(Object a, Object b) {
		if (a == null)
			return b == null;
		return a.equals(b);
	}

	/**
	 * Copies a file; the directories of the target are created when missing and an existing
	 * target is overwritten.
	 */
	public static void copyFile(File from, File to) throws IOException {
		File parent = to.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs())
			throw new IOException("Cannot create directory " + parent);
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies the old file to its new place, only if the old one exists and the new one does not
	 * yet. The old file is kept.
	 */
	public static void migrateFile(File oldFile, File newFile) throws IOException {
		if (!oldFile.isFile() || newFile.exists())
			return;
		copyFile(oldFile, newFile);
	}

	/**
	 * Copies the old directory with all its files and subdirectories to its new place, only if the
	 * old one exists and the new one does not yet.
	 */
	public static void migrateToNewDirectory(File oldDir, File newDir) throws IOException {
		if (!oldDir.isDirectory() || newDir.exists())
			return;
		copyDirectory(oldDir, newDir);
	}

	private static void copyDirectory(File from, File to) throws IOException {
		if (!to.mkdirs())
			throw new IOException("Cannot create directory " + to);
		File[] files = from.listFiles();
		if (files == null)
			throw new IOException("Cannot read directory " + from);
		for (File file : files) {
			if (file.isDirectory())
				copyDirectory(file, new File(to, file.getName()));
			else
				copyFile(file, new File(to, file.getName()));
		}
	}
}
