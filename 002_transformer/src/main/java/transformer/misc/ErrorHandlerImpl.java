package transformer.misc;

import java.util.ArrayList;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import transformer.xsd.ParseError;

/**
 * Errorhandler, just like DefaultHandler, but collects the exceptions in an arraylist.
 */
public class ErrorHandlerImpl extends DefaultHandler {

	/**
	 * Keeps every error and fatal error, duplicates included; errors holds the deduplicated list.
	 * Warnings go into neither.
	 */
	public ArrayList<SAXParseException> exceptions = new ArrayList<SAXParseException>();

	private ArrayList<ParseError> errors = new ArrayList<ParseError>();

	/** the type given to each parse error */
	int type = -1;

	/**
	 * constructor.
	 *
	 * @param type
	 *        the type given to each parse error.
	 */
	public ErrorHandlerImpl(int type) {
		this.type = type;
	}

	/**
	 * @return returns the calculated errors.
	 */
	public ArrayList<ParseError> getErrors() {
		return errors;
	}

	/**
	 * error event.
	 */
	@Override
	public void error(SAXParseException exception) throws SAXException {
		exceptions.add(exception);
		addError(exception);
	}

	/**
	 * fatal error event.
	 */
	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		exceptions.add(exception);
		addError(exception);
	}

	/**
	 * Warnings are dropped, so they never change the outcome of a validation.
	 */
	@Override
	public void warning(SAXParseException exception) throws SAXException {}

	/**
	 * adds a parse error to internal list.
	 */
	private void addError(SAXParseException e) {
		// only add a parseerror if it was not added before.
		for (ParseError error : errors) {
			// Same line and same message count as one error even if the columns differ. E.g. one
			// message on line 5 at columns 3 and 9 is stored only once, with column 3.
			if ((e.getLineNumber() == error.line) && (e.getMessage().equals(error.message))) {
				return;
			}
		}
		errors.add(new ParseError(type, e.getMessage(), e.getLineNumber(), e.getColumnNumber()));
	}
}
