package transformer.tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

import transformer.JDialogLicense;
import transformer.errors.ProcessError;
import transformer.misc.XmlUtils;

/**
 * represents a transformtask. Can be explicitly executed, or automatically time triggered, or by file save event.
 */
public abstract class Task {

	/**
	 * Values for state; each doWork sets one of them after a run.
	 */
	public static int STATE_UNKNOWN = -1;
	public static int STATE_OK = 0;
	public static int STATE_ERROR = 1;
	public static int STATE_OPERATION_FAILED = 2;
	public static int STATE_RUNNING = 3;

	/** optional xml document */
	public File xml = null;

	/** optional xsd-file */
	public File xsd = null;

	/** optional xslt file */
	public File xsl = null;

	/** optional result file */
	public File result = null;

	public boolean autoExecuteActivated = false;

	/** the state of the task */
	public int state = STATE_UNKNOWN;

	/** last run of this task */
	public Date lastRun = null;

	/** run on file saved event of the xml, xsd or xsl file */
	public boolean runOnFileChanged = false;

	/** run every x seconds */
	public int runInterval = 5;

	/** true if interval is activated */
	public boolean intervalActivated = false;

	/** the lastmodified date of the xml file */
	public long xmlLastModified = -1;

	/** the lastmodified date of the xsd file */
	public long xsdLastModified = -1;

	/** the lastmodified date of the xsl file */
	public long xslLastModified = -1;

	/** the errors of the task */
	private ArrayList<ProcessError> errors = new ArrayList<ProcessError>();

	// xml2xml specific properties -----------------------------------------------

	public String group = null;
	/**
	 * Defaults used when the task xml lacks these elements. toXml writes indentWith as "space" or
	 * "tab" and newline as "windows", "linux" or "mac".
	 */
	public String encoding = "UTF-8";
	public String indentWith = " ";
	public int indentWidth = 4;
	public String newline = "\r\n";

	/**
	 * refreshes the license count.
	 */
	public void run() {
		// The counter is incremented before the work, so a failing run still counts.
		JDialogLicense.inst.incAccount();
		doWork();
		// Set after doWork returns, so the interval counts from the end of a run. If doWork
		// throws, lastRun is not updated.
		lastRun = new Date();
	}

	/**
	 * does the work.
	 */
	protected abstract void doWork();

	/**
	 * adds a task error.
	 *
	 * @param error
	 *        the task error.
	 */
	protected void addError(ProcessError error) {
		synchronized (errors) {
			// Newest first: index 0 holds the latest message.
			errors.add(0, error);
		}
	}

	/**
	 * @return Returns a copy of the errors of this task.
	 */
	public ArrayList<ProcessError> getErrorsCopy() {
		// Copied under the lock so callers can iterate while other threads add errors.
		ArrayList<ProcessError> copy = new ArrayList<ProcessError>();
		synchronized (errors) {
			copy.addAll(errors);
		}
		return copy;
	}

	/**
	 * determines if a file changed event has occured since last check, using lastmodified dates.
	 *
	 * @return true if one of the files changed.
	 */
	public boolean fileChanged() {
		// cancel check if this is not active
		if (!runOnFileChanged) {
			return false;
		}

		if (xml != null) {
			// no last modified yet? then run.
			if (xmlLastModified == -1) {
				// -1 means no date recorded yet, so the first check always reports a change.
				return true;
			}
			long currLastModified = xml.lastModified();
			// Only a strictly later timestamp counts. File.lastModified returns 0 for a missing
			// file, so a deleted file is not reported.
			if (currLastModified > xmlLastModified) {
				return true;
			}
		}
		if (xsd != null) {
			if (xsdLastModified == -1) {
				return true;
			}
			long currLastModified = xsd.lastModified();
			if (currLastModified > xsdLastModified) {
				return true;
			}
		}
		if (xsl != null) {
			if (xslLastModified == -1) {
				return true;
			}
			long currLastModified = xsl.lastModified();
			if (currLastModified > xslLastModified) {
				return true;
			}
		}

		return false;
	}

	/**
	 * updates the last modified dates after run.
	 */
	public void updateLastModifiedDates() {
		if (xml != null) {
			// Must follow a run; otherwise fileChanged keeps reporting the same change.
			xmlLastModified = xml.lastModified();
		}
		if (xsd != null) {
			xsdLastModified = xsd.lastModified();
		}
		if (xsl != null) {
			xslLastModified = xsl.lastModified();
		}
	}

	/**
	 * @return true if the time has been reached.
	 */
	public boolean intervalReached() {
		// cancel check if this is not active
		if (!intervalActivated) {
			return false;
		}
		// if never run, run.
		if (lastRun == null) {
			// The first check records now and returns true, so the next interval counts from this
			// check.
			lastRun = new Date();
			return true;
		}
		Calendar lastRunCalendar = Calendar.getInstance();
		// add lastRun + runInternvall
		lastRunCalendar.setTime(lastRun);
		// E.g. lastRun 12:00:00 with runInterval 5 fires only once now is after 12:00:05.
		lastRunCalendar.add(Calendar.SECOND, runInterval);
		// now get today
		Calendar now = Calendar.getInstance();
		// if today is after lastRun + Intervall, then run.
		if (now.after(lastRunCalendar)) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		String ret = "TASK\n";
		ret += "xml: " + xml + "\n";
		ret += "xsd: " + xsd + "\n";
		ret += "xsl: " + xsl + "\n";
		ret += "result: " + result + "\n";
		ret += "runOnFileChanged: " + runOnFileChanged + "\n";
		ret += "intervalActivated: " + intervalActivated + "\n";
		ret += "runInterval: " + runInterval + "\n";
		ret += "lastRun: " + lastRun + "\n";
		ret += "state: " + state + "\n";
		return ret;
	}

	/**
	 * xml to config file.
	 *
	 * @return Element that represents the task
	 */
	public Element toXml() {
		Element ret = new Element("task");
		// A subclass other than these three gets no type attribute, and fromXml relies on that
		// attribute to recreate the task.
		if (this instanceof WellFormedTask) {
			ret.setAttribute("type", "wellFormed");
		} else if (this instanceof ValidateTask) {
			ret.setAttribute("type", "validate");
		} else if (this instanceof TransformTask) {
			ret.setAttribute("type", "transform");
		}
		if (xml != null) {
			ret.addContent(XmlUtils.getElement("xml", xml.getAbsolutePath()));
		}
		if (xsd != null) {
			ret.addContent(XmlUtils.getElement("xsd", xsd.getAbsolutePath()));
		}
		if (xsl != null) {
			ret.addContent(XmlUtils.getElement("xsl", xsl.getAbsolutePath()));
		}
		if (result != null) {
			ret.addContent(XmlUtils.getElement("result", result.getAbsolutePath()));
		}
		ret.addContent(XmlUtils.getElement("runOnFileChanged", runOnFileChanged + ""));
		ret.addContent(XmlUtils.getElement("intervalActivated", intervalActivated + ""));
		ret.addContent(XmlUtils.getElement("runInterval", runInterval + ""));
		if (group != null) {
			ret.addContent(XmlUtils.getElement("group", group));
		}
		ret.addContent(XmlUtils.getElement("encoding", encoding));
		String with = "space";
		// Any indentWith other than a tab is written as "space".
		if (indentWith.equals("\t")) {
			with = "tab";
		}
		ret.addContent(XmlUtils.getElement("indentWith", with));
		ret.addContent(XmlUtils.getElement("indentWidth", indentWidth + ""));
		// Anything but "\n" or "\r" is written as "windows".
		String newlinestring = "windows";
		if (newline.equals("\n")) {
			newlinestring = "linux";
		}
		if (newline.equals("\r")) {
			newlinestring = "mac";
		}
		ret.addContent(XmlUtils.getElement("newline", newlinestring));
		return ret;
	}

	/**
	 * constructs xml task from xml.
	 *
	 * @param element
	 *        the xml as element.
	 * @return a new Task element from the config.
	 */
	public static Task fromXml(Element element) {
		Task newTask = null;
		String typeString = element.getAttributeValue("type");
		// The type attribute selects the subclass; the accepted values are the ones toXml writes.
		if (typeString.equals("wellFormed")) {
			newTask = new WellFormedTask();
		} else if (typeString.equals("validate")) {
			newTask = new ValidateTask();
		} else if (typeString.equals("transform")) {
			newTask = new TransformTask();
		}
		String xmlFile = element.getChildText("xml");
		if (xmlFile != null) {
			newTask.xml = new File(xmlFile);
		}
		String xsdFile = element.getChildText("xsd");
		if (xsdFile != null) {
			newTask.xsd = new File(xsdFile);
		}
		String xslFile = element.getChildText("xsl");
		if (xslFile != null) {
			newTask.xsl = new File(xslFile);
		}
		String resultFile = element.getChildText("result");
		if (resultFile != null) {
			newTask.result = new File(resultFile);
		}
		String runOnFileChangedString = element.getChildText("runOnFileChanged");
		if (runOnFileChangedString != null) {
			newTask.runOnFileChanged = Boolean.parseBoolean(runOnFileChangedString);
		}
		String intervalActivatedString = element.getChildText("intervalActivated");
		if (intervalActivatedString != null) {
			newTask.intervalActivated = Boolean.parseBoolean(intervalActivatedString);
		}
		String runIntervalString = element.getChildText("runInterval");
		if (runIntervalString != null) {
			// runInterval and indentWidth must be integers when present; other text throws
			// NumberFormatException.
			newTask.runInterval = Integer.parseInt(runIntervalString);
		}
		String groupString = element.getChildText("group");
		if (groupString != null) {
			newTask.group = groupString;
		}
		String encoding = element.getChildText("encoding");
		if (encoding != null) {
			newTask.encoding = encoding;
		}
		String indentWith = element.getChildText("indentWith");
		if (indentWith != null) {
			// Unrecognised values keep the default.
			if (indentWith.equals("space")) {
				newTask.indentWith = " ";
			} else if (indentWith.equals("tab")) {
				newTask.indentWith = "\t";
			}
		}
		String indentWidth = element.getChildText("indentWidth");
		if (indentWidth != null) {
			newTask.indentWidth = Integer.parseInt(indentWidth);
		}
		String newline = element.getChildText("newline");
		if (newline != null) {
			if (newline.equals("windows")) {
				newTask.newline = "\r\n";
			} else if (newline.equals("linux")) {
				newTask.newline = "\n";
			} else if (newline.equals("mac")) {
				newTask.newline = "\r";
			}
		}
		return newTask;
	}

}
