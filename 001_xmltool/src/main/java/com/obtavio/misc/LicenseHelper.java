/*
 * Finds and reads license files in the application directory. Each file ending in .license or .bin
 * is read fully as bytes, decrypted with StringEncryption and split on '#'. The first field must
 * equal one of two expected strings, the second holds three name lines separated by '<br>', the
 * third a date and the fourth a count. checkLicense returns the first file that parses, in the
 * order listFiles yields them.
 */
package com.obtavio.misc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import xml.LogHandler;

public class LicenseHelper {
	
	
	/**
	 * Plain holder filled by parseLicense; every field stays null until it is set there.
	 */
	public static class LicenseInfo{
		public String name1=null;
		public String name2=null;
		public String name3=null;
		public String licenseDate=null;
		public String licenseCount=null;
	}
	
	// returns the info of the first valid license file in the directory, or null
	public static LicenseInfo checkLicense(File applicationDir, String stringExpected1,
			String stringExpected2, String unlimitedText) {
		// listFiles gives null when the path is not a readable directory, which is reported as no
		// license.
		File[] files = applicationDir.listFiles();
		if (files == null)
			return null;
		for (File file : files) {
			if (!(file.getName().endsWith(".license") || file.getName().endsWith(".bin"))){
				continue;
			}
			// check if license is valid
			
			LicenseInfo license=parseLicense(file,stringExpected1,stringExpected2,unlimitedText);
			if (license!=null) {
				
				return license;
			}
		}

		return null;

	}
	
	/**
	 * Returns null when the file does not exist.
	 */
	public static GregorianCalendar readFileDate(File licenseDatFile) {
		if (!licenseDatFile.exists())
			return null;

		long modified = licenseDatFile.lastModified();
		GregorianCalendar installDate = new GregorianCalendar();
		installDate.setTimeInMillis(modified);
		// Truncates the modification time to the hour while keeping milliseconds, e.g.
		// 14:37:52.400 becomes 14:00:00.400.
		installDate.set(Calendar.MINUTE, 0);
		installDate.set(Calendar.SECOND, 0);

		return installDate;
	}
	
	
	
	/***************************************************************************************************************/
	/* ENCRYPTION */	
	/***************************************************************************************************************/					
	
	

	private static void writeLineFileEncoded(File file, String text) {
		// The encrypted characters are written with the platform default charset, and I/O errors
		// are logged rather than thrown.
		char[] encrypted = StringEncryption.encryptString(text);
		BufferedWriter bw;
		try {
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(encrypted);
			bw.close();
		} catch (IOException ex) {
			LogHandler.error(ex);
		}
	}		
	
	private static LicenseInfo parseLicense(File file, String stringExpected1,
			String stringExpected2, String unlimitedText) {

		String line=readFileEncoded(file);
		String[] splitted=line.split("#");
		boolean ok=false;
		// Both expected strings are optional; a null one is skipped, and a first field matching
		// neither makes the file invalid.
		if (stringExpected1!=null && splitted[0].equals(stringExpected1)) {
			ok=true;
		}
		if (stringExpected2!=null && splitted[0].equals(stringExpected2)) {
			ok=true;
		}
		if (!ok) return null;
		
		LicenseInfo info=new LicenseInfo();
		// address
		if (splitted[1]!=null){
			// Example: 'A<br>B<br>C' gives name1 A, name2 B and name3 C.
			String[] addressParts=splitted[1].split("<br>");
			info.name1=addressParts[0];
			info.name2=addressParts[1];
			info.name3=addressParts[2];
		}
		// license date
		info.licenseDate=splitted[2];
		// license count
		info.licenseCount=splitted[3];
		
		// A count of '-1' marks an unlimited license and is replaced by the caller's text for
		// display.
		if ("-1".equals(info.licenseCount))
			info.licenseCount=unlimitedText;
		
		return info;
		
	}	
	
	public static String readFileEncoded(File file){
		String line = readFile(file);
		// The file bytes are decoded with the platform default charset before decryption.
		return new String(StringEncryption.decryptString(line));		
	}
	
	private static String readFile(File file) {
		byte[] bytes = (byte[])null;
		try {
			bytes = getBytesFromFile(file);
		} catch (IOException ex) {
			LogHandler.error(ex);
		}

		return new String(bytes);
	}
	
	private static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // Loops because read may return fewer bytes than requested, stopping when the array is
        // full or read returns -1 at end of stream.
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            // If the stream ended before file.length() bytes arrived, the read is reported as
            // incomplete.
            throw new IOException("Could not completely read file "+file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }	
	
	
}
