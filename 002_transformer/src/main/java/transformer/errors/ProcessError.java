package transformer.errors;

/**
 * one status line of a task run: a success text or an exception message.
 */
public class ProcessError {

	/** the text of the line, may be null if an exception had no message */
	public String message = null;

	/**
	 * constructor.
	 *
	 * @param message
	 *        the text of the line.
	 */
	public ProcessError(String message) {
		this.message = message;
	}

}
