package xmltool.misc;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.misc.Pair;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.jdom.Document;
import org.jdom.Element;

import xml.LogHandler;

import xmltool.Operator;
import xmltool.rules.DisplayRule;

/**
 * Static helpers for comma lists, display rule lookup, the clipboard, file reading and writing,
 * line-based key/value text and key/value pair lists.
 */
public class Utils {

	/**
	 * returns string like "2,3,5,8,9"
	 *  
	 * @param ints
	 * @return
	 */
	public static String dumpInts(ArrayList<Integer> ints) {
		StringBuffer sb= new StringBuffer();
		// The flag puts a comma only between values. [2,3,5] gives "2,3,5", and an empty list
		// gives "".
		boolean first= true;
		for(Integer i : ints) {
			if (!first)
				sb.append(",");
			sb.append(i);
			first=false;
		}
		return sb.toString();
	}


	static public ArrayList<DisplayRule> getMatchingDisplayRules(
			ArrayList<DisplayRule> displayRules, Element element) {
		// Keeps the order of displayRules. The result is empty when no rule matches.
		ArrayList<DisplayRule> ret= new ArrayList<DisplayRule>();
		for (DisplayRule rule : displayRules) 
			if (rule.matches(element))
				ret.add(rule);
		return ret;
	}

	static public DisplayRule getLastDisplayRuleMatching(
			ArrayList<DisplayRule> displayRules, Element element) {
		// Returns the matching rule that comes latest in displayRules, or null when none match.
		ArrayList<DisplayRule> ruleList= getMatchingDisplayRules(displayRules, element);
		if (ruleList.size() > 0)
			return ruleList.get(ruleList.size()-1);
		return null;
	}


	static public String getClipboardContents(Display display) {
		// A new clipboard is opened and disposed on each call. The result is null when it holds no
		// text, and tryToParseTextForPaste reports that as an empty clipboard.
		Clipboard clipboard= new Clipboard(display);
		TextTransfer textTransfer = TextTransfer.getInstance();
		String textData = (String)clipboard.getContents(textTransfer);
		clipboard.dispose();
		return textData;
	}


	public static void setClipboardContents(Display display, String text) {

		// convert line breaks to the platform line separator
		text=text.replaceAll("\n", AppSpecific.getLineSeparator());

		// text must not be null, because replaceAll above would throw first.
		Clipboard clipboard= new Clipboard(display);
		TextTransfer textTransfer = TextTransfer.getInstance();
		clipboard.setContents(new Object[]{ text}, new Transfer[]{textTransfer});
		clipboard.dispose();
	}



	/***
	 * writes string into file
	 * @param file
	 * @param text
	 * @throws IOException 
	 */
	static public void writeToFile(File file, String text, String encoding) throws IOException {
		// A null text is only logged. The file is then neither created nor truncated.
		if (text==null) {
			System.err.println("Utils.writeToFile: text == null");
			return;
		}
		
		Writer out= null;
		try {
			// Opening truncates an existing file. An unknown encoding name throws
			// UnsupportedEncodingException, which is an IOException and reaches the caller.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding));
			out.write(text);
			out.close();
		}
		catch (IOException e) {
			// Write failures are rethrown to the caller. A failing close in finally goes to
			// App.errorWithMessageBox instead.
			throw e;
		}
		finally {
			try {
				// Runs after a failed write as well. After a successful close, closing again has
				// no effect.
				if (out!=null)
					out.close();
			} catch (IOException e) {
				App.errorWithMessageBox(e);
			}
		}
	}
	
	
	public static String replaceInvalidCharsForFilename(String text) {
		// Every character outside the class becomes "_". ASCII letters, digits, '-', '.', ':',
		// '_', the umlauts, 'ß', apostrophe and space are kept. The repeated '^' are literal
		// inside a class, so '^' is kept too. "a/b?.xml" gives "a_b_.xml".
		return text.replaceAll("[^a-z^A-Z^0-9^\\-^.^:^_^\u00f6^\u00e4^\u00fc^\u00d6^\u00c4^\u00dc^\u00df^'^ ]", "_");
	}
	
	
	/***
	 * returns value of a string like Content=All your Base
	 * 
	 * @param multiLineKeyValues
	 * @param key
	 * @return
	 */
	static public String getValueOfString(String multiLineKeyValues, String key) {
		if (multiLineKeyValues==null)
			return null;
		// CRLF is folded to LF so both line endings split the same way.
		multiLineKeyValues= multiLineKeyValues.trim().replaceAll("\r\n", "\n");
		String[] lines= multiLineKeyValues.split("\n");
		for (String line : lines) {
			// All after the first '=' is the value, so "a=b=c" yields "b=c".
			// The key is compared untrimmed. A line "key=" has no second part and is skipped. The
			// first matching line wins.
			String[] pair= line.split("=", 2);
			if (pair.length >= 2)
			if (pair[0].equals(key))
				return pair[1].trim();
		}
		return null;
	}


	
	/***
	 * returns true if one of the trimmed lines equals the given value
	 * 
	 * @param multiLineValues
	 * @param value
	 * @return
	 */
	static public boolean containsValue(String multiLineValues, String value) {
		if (multiLineValues==null)
			return false;
		// Each line is trimmed before comparing, but value is not.
		multiLineValues= multiLineValues.trim().replaceAll("\r\n", "\n");
		String[] lines= multiLineValues.split("\n");
		for (String line : lines) {
			if (line.trim().equals(value))
				return true;
		}
		return false;
	}


	
	
	/**
	 * returns an array list of all values in a 
	 * multi-lines text which is separated by \n
	 *   
	 * @param multiLineValues
	 * @return
	 */
	static public ArrayList<String> getValues(String multiLineValues) {
		return getValues(multiLineValues, "\n");
	}


	
	
	/**
	 * returns an array list of all non-empty values in a 
	 * text which is separated by the given delimiter
	 *   
	 * @param delimitedValues
	 * @param delimiter
	 * @return            
	 */
	static public ArrayList<String> getValues(String delimitedValues, String delimiter) {
		ArrayList<String> ret= new ArrayList<String>();
		if (delimitedValues==null)
			return ret;
		// delimiter is a regular expression for String.split, so "." or "|" need escaping. With
		// ",", " a, ,b " gives [a, b]. Null input gives an empty list.
		delimitedValues= delimitedValues.trim().replaceAll("\r\n", "\n");
		String[] values= delimitedValues.split(delimiter);
		for (String value : values)
			if (value.trim().length() != 0)
				ret.add(value.trim());
		return ret;
	}



	public static void addIfNotExisting(ArrayList<String> list, String newValue) {
		// Duplicates are detected with equals, by a linear scan.
		if (!list.contains(newValue))
			list.add(newValue);
	}


	
	
	public static ArrayList<String> getListOfFonts() {
		ArrayList<String> fonts= new ArrayList<String>();
		GraphicsEnvironment ge= GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] possibleFontNames= ge.getAvailableFontFamilyNames();
		for (int i=0; i<possibleFontNames.length; i++)
			fonts.add(possibleFontNames[i]);
		return fonts;
	}



	/***
	 * returns index of the pair with the given key or -1 if not found
	 */
	public static int findIndexOfKey(ArrayList<Pair<String,String>> list, String key) {
		// Returns the first pair whose key equals key. Each pair's first value must be non-null.
		for (int i=0; i<list.size(); i+=1) {
			Pair<String,String> pair= list.get(i);
			if (pair.getFirst().equals(key))
				return i;
		}
		return -1;
	}




	/**
	 * {@link #findKeyOfValue(ArrayList, String)}

	 * @param list list of key value pairs
	 * @param value value one wants gto have the the key
	 * @return returns index of key or if not found returns -1
	 */
	public static int findIndexOfValue(ArrayList<Pair<String,String>> list, String value) {
		// Same as findIndexOfValue's first match rule. Each pair's second value must be non-null.
		for (int i=0; i<list.size(); i+=1) {
			Pair<String,String> pair= list.get(i);
			if (pair.getSecond().equals(value))
				return i;
		}
		return -1;
	}




	/**
	 * returns key to given value in a key value list
	 * 
	 * @param list list of key-value pairs
	 * @param value value to search the matching key for
	 * @return if found returns key value, if not return null
	 */
	public static String findKeyOfValue(ArrayList<Pair<String,String>> list, String value) {
		// The -1 "not found" index is mapped to null.
		int index= findIndexOfValue(list, value);
		if (index==-1)
			return null;
		else
			return list.get(index).getFirst();
	}




	/**
	 * returns whole file content as string
	 * @param file
	 * @return
	 */
	static public String getFile(File file, String encoding){
		try {
			// The file is decoded as encoding. A null encoding reads it with the platform default
			// charset.
			return getFile(file, encoding==null ? Charset.defaultCharset() : Charset.forName(encoding));
		} catch (IllegalArgumentException e) {
			// An unsupported encoding is shown in a message box and yields null.
			App.errorWithMessageBox(e);
			return null;
		}
	}

	
	/**
	 * returns whole file content as string
	 * @param file
	 * @return
	 */
	static private String getFile(final File file, final Charset charset){
		// Every line, including the last, gets AppSpecific.getLineSeparator() appended, so the
		// original line endings are replaced. An empty file gives "". A missing or unreadable file
		// gives null.
		StringBuffer sb= new StringBuffer();
		FileReader fr= null;
		BufferedReader br= null;
		try {
			fr = new FileReader(file, charset);
			br= new BufferedReader(fr);
			while (br.ready()) {
				sb.append(br.readLine()+AppSpecific.getLineSeparator());
			}
			br.close();
			fr.close();
		}
		catch (FileNotFoundException e) {
			System.err.println("Exception in Utils.getFile: "+e);
			return null;
		}
		catch (IOException e) {
			System.err.println("Exception in Utils.getFile: "+e);
			return null;
		}
		finally {
			try {
				if (br!=null)
					br.close();
				if (fr!=null)
					fr.close();
			} catch (IOException e) {
					App.errorWithMessageBox(e);
			}
		}
		return sb.toString();
	}

	
	
	

	public static void pasteFromClipboard(
		Operator o,
		Element firstElement,
		ArrayList<Element> destinations,
		String encoding,
		boolean insertMode )
	{
		// The clipboard is parsed once. getListOfContents clones on every call, so each
		// destination receives its own copies.
		String clipboard= Utils.getClipboardContents(PlatformUI.getWorkbench().getDisplay());
		
		// The whole document is serialized so parseInline can parse the pasted text in the context
		// of firstElement.
		Document doc= XmlUtils.tryToParseTextForPaste(
			o.fileView.getSite().getShell(),
			clipboard,
			encoding,
			firstElement,
			XmlUtils.getDocumentAsText(o.xmlManager.getDocument(), encoding),
			insertMode);

		// On a null doc the error dialog has already been shown, and nothing is pasted.
		if (doc!=null) {
			for (Element curr : destinations)
				XmlUtils.addDocumentContentsToElement(o, doc, curr);
		}
	}


	
	/**
	 * replaces all occurrences of searchFor with replaceWith
	 * without using regular expressions
	 * 
	 * @param s
	 * @param searchFor
	 * @param replaceWith
	 */
	static public void replaceAll(StringBuffer s, String searchFor, String replaceWith) {
		// A null replacement becomes "unknown" and is logged with a stack trace.
		if (replaceWith==null) {
			replaceWith= "unknown";
			LogHandler.error("Replace all with null value", new Exception());
		}
		int matchIndex= s.indexOf(searchFor);
		if (matchIndex==-1)
			return;
		int replaceWithLength= replaceWith.length();
		int searchForLength= searchFor.length();
		int pos= 0;
		do {
			s.replace(matchIndex, matchIndex + searchForLength, replaceWith);
			// Searching resumes after the inserted text, so a replacement that contains searchFor
			// is not matched again. Replacing "a" with "aa" in "aa" gives "aaaa".
			pos= matchIndex+replaceWithLength;
			matchIndex= s.indexOf(searchFor, pos);
		} while (matchIndex != -1);
	}
	

	
	/**
	 * replaces all occurrences of searchFor with replaceWith
	 * without using regular expressions
	 * 
	 * @param text
	 * @param searchFor
	 * @param replaceWith
	 */
	static public String replaceAllNoRegex(String text, String searchFor, String replaceWith) {
		// Null text gives null. Otherwise the work is done on a copy.
		if (text==null)
			return null;
		StringBuffer sb= new StringBuffer(text);
		replaceAll(sb, searchFor, replaceWith);
		return sb.toString();
	}
	


	static public boolean isVista() {
		// Case-insensitive substring test on os.name.
		return System.getProperty("os.name").toLowerCase().contains("vista");
	}



	public static void safelyDeleteFile(File file) {
		try {
			// File.delete reports failure by returning false, and that result is ignored. Only
			// thrown exceptions are printed.
			file.delete();
		}
		catch (Exception e) {
			System.out.println("Error on deletion: "+file.getAbsolutePath()+", "+e.getMessage());
		}
	}


}
