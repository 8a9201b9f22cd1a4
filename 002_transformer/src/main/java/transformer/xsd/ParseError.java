package transformer.xsd;

/**
 * a parse error of a validation, made from a SAXParseException.
 */
public class ParseError {

	/** type of an error found in the validated xml document */
	public static int TYPE_XML = 0;

	/** which file the error belongs to */
	public int type = -1;

	public String message = null;

	public int line = -1;

	public int column = -1;

	/**
	 * constructor.
	 *
	 * @param type
	 *        which file the error belongs to.
	 * @param message
	 *        the message of the parser.
	 * @param line
	 *        the line of the error.
	 * @param column
	 *        the column of the error.
	 */
	public ParseError(int type, String message, int line, int column) {
		this.type = type;
		this.message = message;
		this.line = line;
		this.column = column;
	}

}
