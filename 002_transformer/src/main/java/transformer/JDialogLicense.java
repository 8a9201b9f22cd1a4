package transformer;

/**
 * the license state of the transformer. Counts the task runs.
 */
public class JDialogLicense {

	/** the instance, set by the constructor; must exist before any task runs */
	public static JDialogLicense inst = null;

	/** the count of task runs */
	private int account = 0;

	/**
	 * constructor.
	 */
	public JDialogLicense() {
		inst = this;
	}

	/**
	 * counts one task run.
	 */
	public void incAccount() {
		account++;
	}

}
