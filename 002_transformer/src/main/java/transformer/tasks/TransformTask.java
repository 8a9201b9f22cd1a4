/*
 * Runs the XSLT transform of the task's files, retries through transformAsString if that throws,
 * and sets the state and messages from the outcome.
 */
package transformer.tasks;

import transformer.errors.ProcessError;
import xmltool.lang.L;
import transformer.misc.XmlUtils;

/**
 * an xslt transformation task.
 */
public class TransformTask extends Task {

	@Override
	public void doWork() {
		boolean ok = true;

		// compute indentation string
		String indentString = "";
		// Width 4 with a space gives four spaces; width 0 gives an empty string.
		for (int i = 0; i < indentWidth; i++) {
			indentString += indentWith;
		}
		
		try {			
			XmlUtils.transform(xml, xsl, result, encoding, indentString, newline);
			addError(new ProcessError(L.get("SUCCESSFUL")));
		}
		catch (Exception e) {
			ok = false;
			// try again and transform it as a string.
			try {
				XmlUtils.transformAsString(xml, xsl, result, encoding);
				ok = true;
				addError(new ProcessError(L.get("SUCCESSFUL")));
			}
			catch (Exception ex) {
				// Both failure messages are kept; addError inserts at the front, so the fallback's
				// message ends up first.
				addError(new ProcessError(e.getMessage()));
				addError(new ProcessError(ex.getMessage()));
			}
		}

		if (ok) {
			state = STATE_OK;
		} else {
			state = STATE_OPERATION_FAILED;
		}
	}

}
