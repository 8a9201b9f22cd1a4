/*
 * Checks that the task's xml file parses, records a success message or the exception's message,
 * and sets the state from whether a document was obtained.
 */
package transformer.tasks;

import org.jdom.Document;

import transformer.errors.ProcessError;
import xmltool.lang.L;
import transformer.misc.XmlUtils;

/**
 * a well-formedness task.
 */
public class WellFormedTask extends Task {

	@Override
	public void doWork() {
		Document doc = null;

		try {
			doc = XmlUtils.getDocumentMustExist(xml);
			addError(new ProcessError(L.get("SUCCESSFUL")));
		}
		catch (Exception e) {
			addError(new ProcessError(e.getMessage()));
		}

		if (doc == null) {
			state = STATE_ERROR;
		} else {
			state = STATE_OK;
		}
	}

}
