/*
 * Collects application-wide helpers that map node types to and from '#CDATA'-style markers and to
 * localized labels, build the JDOM pretty-print Format from user preferences, and route errors to
 * dialogs. getPrettyFormat reads the indent preference and, through getLineSeparator, the
 * line-separator mode from AppOptions. initTest seeds a fresh preferences document with both of
 * those keys so formatting can run outside the full application.
 */
package com.obtavio.appspecific;

import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.XmlUtilsCommon.NODE_TYPE;

import org.eclipse.jface.dialogs.MessageDialog;
import org.jdom.output.Format;

import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.AppOptions;

public class AppSpecific {

	public static boolean debug=true;

	public static String getDefaultEncoding() {
		return "UTF-8";
	}

	/**
	 * Returns null for ELEMENT and any other type without a marker; getNodeTypeFromString reverses
	 * this mapping for the four markers.
	 */
	public static String getNodeTypeString(NODE_TYPE type) {
		if (type == NODE_TYPE.CDATA) {
			return "#CDATA";
		}
		if (type == NODE_TYPE.COMMENT) {
			return "#COMMENT";
		}
		if (type == NODE_TYPE.TEXT) {
			return "#TEXT";
		}
		if (type == NODE_TYPE.PI) {
			return "#PI";
		}

		return null;
	}

	/**
	 * Matching is exact and case-sensitive, so '#cdata' or any unknown string gives null, as does
	 * null.
	 */
	public static NODE_TYPE getNodeTypeFromString(String string) {
		if (string == null)
			return null;

		if (string.equals("#CDATA")) {
			return NODE_TYPE.CDATA;
		}
		if (string.equals("#COMMENT")) {
			return NODE_TYPE.COMMENT;
		}
		if (string.equals("#TEXT")) {
			return NODE_TYPE.TEXT;
		}
		if (string.equals("#PI")) {
			return NODE_TYPE.PI;
		}

		return null;
	}

	/**
	 * Unlike the marker methods this also covers ELEMENT; the label text comes from the language
	 * table through L.
	 */
	public static String getTextForNodeType(NODE_TYPE type) {
		if (type == NODE_TYPE.ELEMENT) {
			return L.get("ELEMENT");
		} else if (type == NODE_TYPE.TEXT) {
			return L.get("TEXT");
		} else if (type == NODE_TYPE.COMMENT) {
			return L.get("COMMENT");
		} else if (type == NODE_TYPE.CDATA) {
			return L.get("CDATA");
		} else if (type == NODE_TYPE.PI) {
			return L.get("PROCESSING_INSTRUCTION");
		}

		return null;
	}

	/**
	 * A null encoding leaves the XML declaration without an encoding attribute instead of naming
	 * one.
	 */
	public static Format getPrettyFormat(String encoding) {
		Format format = Format.getPrettyFormat();
		
		if (encoding != null) {
			format.setEncoding(encoding);
		} else {
			format.setOmitEncoding(true);
		}
		
		format.setLineSeparator(getLineSeparator());
						
		// set output formatting; placeholders [space] and [tab] in the preference are expanded
		format.setIndent("    ");
		String indentString = AppOptions.getUserPreference("output.indentString");
		// Example: a preference of '[tab][space]' becomes a tab followed by one space.
		indentString=indentString.replaceAll("\\[space\\]", " ");
		indentString=indentString.replaceAll("\\[tab\\]", "\t");
		format.setIndent(indentString);

		return format;
	}
	
	public static String getLineSeparator(){
		String lineSep;
		
		// A missing preference defaults to 'system', and any unrecognised mode also falls back to
		// the JVM line.separator property.
		String lineSepMode=AppOptions.getUserPreference("output.lineSeparator","system");
		if ("windows".equals(lineSepMode)){
			lineSep="\r\n";
		} else if ("linux".equals(lineSepMode)){
			lineSep="\n";
		} else if ("mac".equals(lineSepMode)){
			lineSep="\r";
		} else {
			lineSep = System.getProperty("line.separator");
		}
		
		return lineSep;
		
	}	

	/**
	 * Replaces the global preferences document, so any preferences loaded earlier are discarded.
	 */
	public static void initTest() {
		AppOptions.preferencesDocument = XmlUtilsCommon
				.createEmptyDocument("preferences");
		AppOptions.setUserPreference("output.lineSeparator",
				"system");
		AppOptions.setUserPreference("output.indentString",
				"    ");
	}

	public static void errorWithMessageBox(Throwable e) {
		App.errorWithMessageBox(e);
	}
	
	public static void showErrorMessageOnly(Throwable e, String desc)
	{
		// A null exception message is shown as 'unknown'; the dialog has no parent shell, and desc
		// follows on its own line.
		String exceptionMsg = e.getMessage();
		if (exceptionMsg == null) {
			exceptionMsg = "unknown";
		}
		MessageDialog.openError(null, L.get("ERROR"),
				L.get("ERROR_OCCURED", exceptionMsg) + "\n"
						+ desc);
	}

	public static String getLangString(String key) {
		return L.get(key);
	}

	public static String getLangString(String key, String optional) {
		return L.get(key, optional);
	}	
		
}
