/*
 * Validates the task's xml file against its xsd and keeps the per-line parse errors from the error
 * handler for later copying, with every access to that list locked on it. The state becomes OK,
 * ERROR or OPERATION_FAILED depending on whether validation ran and whether it reported
 * exceptions.
 */
package transformer.tasks;

import java.util.ArrayList;

import org.xml.sax.SAXParseException;

import transformer.errors.ProcessError;
import xmltool.lang.L;
import transformer.misc.ErrorHandlerImpl;
import transformer.misc.XmlUtils;
import transformer.xsd.ParseError;

/**
 * an xsd-validation task.
 */
public class ValidateTask extends Task {

	private ArrayList<ParseError> xsdErrors = new ArrayList<ParseError>();

	/**
	 * the work.
	 */
	@Override
	public void doWork() {
		boolean ok = true;
		ErrorHandlerImpl errorHandler = null;

		// Cleared first so that errors from an earlier run do not mix with this run's.
		synchronized (xsdErrors) {
			xsdErrors.clear();
		}

		try {
			errorHandler = XmlUtils.validate(xml, xsd);
			// A null handler counts as a failed operation, not as validation errors.
			if (errorHandler == null) {
				ok = false;
				addError(new ProcessError(L.get("ERROR_UNKNOWN")));
			} else {
				synchronized (xsdErrors) {
					xsdErrors.addAll(errorHandler.getErrors());
				}
				if (errorHandler.exceptions.size() == 0) {
					addError(new ProcessError(L.get("SUCCESSFUL")));
				} else {
					addError(new ProcessError(getStringForErrors(errorHandler.exceptions)));
				}
			}
		}
		catch (Exception e) {
			ok = false;
			// The handler is non-null here only when validate returned and a later step threw.
			if (errorHandler != null) {
				synchronized (xsdErrors) {
					xsdErrors.addAll(errorHandler.getErrors());
				}
				addError(new ProcessError(getStringForErrors(errorHandler.exceptions)));
			} else {
				addError(new ProcessError(e.getMessage()));
			}
		}

		if (ok) {
			// Reached only when validate returned a handler, so errorHandler is not null here.
			if (errorHandler.exceptions.size() == 0) {
				state = STATE_OK;
			} else {
				state = STATE_ERROR;
			}
		} else {
			state = STATE_OPERATION_FAILED;
		}
	}

	/**
	 * @return a readable string for the given exceptions.
	 */
	private String getStringForErrors(ArrayList<SAXParseException> exceptions) {
		StringBuffer sb = new StringBuffer();
		for (SAXParseException exception : exceptions) {
			sb.append(L.get("ERROR_STRING", exception.getLineNumber(), exception.getColumnNumber()) + "\n");
			sb.append(exception.getMessage());
			sb.append("\n");
			sb.append("\n");
		}
		return sb.toString();
	}

	public ArrayList<ParseError> getParseErrorsCopy() {
		ArrayList<ParseError> copy = new ArrayList<ParseError>();
		synchronized (xsdErrors) {
			copy.addAll(xsdErrors);
		}
		return copy;
	}

}
