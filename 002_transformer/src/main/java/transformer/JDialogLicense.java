package transformer;

/**
 * STAND-IN for the transformer's licence dialog, which is not part of this source. It shows no
 * dialog and reads no licence; it only counts the task runs, as Task.run asks it to.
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
