/*
 * Decides at startup whether the app runs licensed or as a time-limited trial, and records the
 * outcome in static App fields. checkLicense first asks LicenseHelper for license data; when it
 * gets some, it copies name, date and count and returns. Otherwise it counts the days since the
 * date read from the license data file, then either shows the current trial day or flags the app
 * expired. The private helpers read a whole file into a String, decrypt it and split it on '#'.
 */
package xmltool.misc;

import com.obtavio.misc.LicenseHelper;
import com.obtavio.misc.StringEncryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.MessageDialog;

import xmltool.lang.L;

public class LicenseChecker
	{
	/**
	 * Trial length in days. CORRUPTION_TIME_LIMIT copies this value once at class init, so a later
	 * change to NUMBER_OF_DAYS does not reach it.
	 */
	public static int NUMBER_OF_DAYS = 60;
	public static int CORRUPTION_TIME_LIMIT = NUMBER_OF_DAYS;
	
	public void checkLicense()
		{
		//start with loading license, if available
		LicenseHelper.LicenseInfo info = LicenseHelper.checkLicense(App.currentDir, "BBAADDEEGGXXWWAA", null, L.get("UNLIMITED"));
		if (info != null)
			{
			App.unregistered = false;
			App.licensingName = info.name1+"<br>"+info.name2+"<br>"+info.name3;
			App.licensingDate = info.licenseDate;
			App.licensingCount = info.licenseCount;
			
			return;
			}
		
		App.licensingText = "";
		GregorianCalendar installDate = LicenseHelper.readFileDate(App.getLicenseDatFile());
		GregorianCalendar now = new GregorianCalendar();
		
		if (installDate == null)
			{
			MessageDialog.openError(App.applicationShell, L.get("INVALID_INSTALLATION_TITLE"), L.get("INVALID_INSTALLATION"));
			// Exits here because the day arithmetic below dereferences installDate, so a missing
			// date must not get past this point.
			System.exit(0);
			}
		
		long time = now.getTime().getTime()-installDate.getTime().getTime();
		// Divides the millisecond difference by one day and rounds it: 10.4 days gives 10 and 10.5
		// gives 11. A negative result means the stored date lies in the future.
		long days = (long)(Math.round(time/(double)(24*60*60*1000)));
		if (days < 0)
			{
			MessageDialog.openError(App.applicationShell, L.get("INVALID_INSTALLATION_TITLE"), L.get("INVALID_INSTALLATION"));
			System.exit(0);
			}
		
		//days should be at least 1
		days++;
		
		int daysExpired = -1;
		
		//test was not expired until now
		if (days <= NUMBER_OF_DAYS && days > 0)
			{
			// After the increment, raw ages 0 to 59 become days 1 to 60 and land here; an install
			// 10 days old shows day 11 of 60. A raw age of 60 becomes 61 and takes the expired
			// branch.
			App.licensingText = L.get("TEST_VERSION_ASSISTANT_DAYS", ""+days, ""+NUMBER_OF_DAYS);
			}
		else
			{
			App.licensingText = L.get("TEST_VERSION_EXPIRED_ASSISTANT_TITLE");
			App.expired = true;
			daysExpired = -(int)((NUMBER_OF_DAYS+1)-days);
			int daysLeft = CORRUPTION_TIME_LIMIT-daysExpired;
			if (daysLeft < 0)
				daysLeft = 0;
			}
		}
	
	private String readFileEncoded(File file)
		{
		// readFile
		String line = readFile(file);
		
		// decrypt it
		return new String(StringEncryption.decryptString(line));
		}
	
	private String readFile(File file)
		{
		byte[] bytes = (byte[])null;
		try
			{
			bytes = getBytesFromFile(file);
			}
		catch (IOException e)
			{
			App.errorWithMessageBox(e);
			}
		return new String(bytes);
		}
	
	private static byte[] getBytesFromFile(File file) throws IOException
		{
		InputStream is = new FileInputStream(file);

		long length = file.length();

		// The buffer is sized from file.length() cast to int. The loop keeps reading until the
		// buffer is full or read() returns -1 at end of stream.
		byte[] bytes = new byte[(int)length];
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length	&& (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0)
			offset += numRead;

		if (offset < bytes.length)
			throw new IOException("Could not completely read file "+file.getName());
		is.close();
		
		return bytes;
		}
	
	@SuppressWarnings("unused")
	private boolean parseLicense(File file)
		{
		String line = readFileEncoded(file);
		
		// fields are separated by '#': app code, name, date, count
		String splitted[] = line.split("#");
		if (splitted[0].equals("BBAADDEEGGXXWWAA"))
			{
			App.unregistered = false;
			App.licensingName = splitted[1];
			App.licensingDate = splitted[2];
			App.licensingCount = splitted[3];
			if (App.licensingCount.equals("-1"))	App.licensingCount=L.get("UNLIMITED");
			
			return true;
			}
		return false;
		}
	}
