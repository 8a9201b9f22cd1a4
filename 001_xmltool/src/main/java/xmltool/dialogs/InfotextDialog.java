package xmltool.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import xmltool.lang.L;

/**
 * Shows an information text with an OK button and a "do not show again" checkbox. Read the
 * checkbox with getDisableDialog after open() returns.
 */
public class InfotextDialog extends Dialog
{
	/** dialog title */
	String title;

	/** information text */
	String text;

	/** Checkbox do not show again */
	Button disableDialogButton;

	/** Checkbox state, copied when a button is pressed */
	boolean disableDialog = false;

	public InfotextDialog(Shell parent, String title, String text)
	{
		super(parent);
		this.title = title;
		this.text = text;
	}

	/**
	 * Configure Shell
	 */
	protected void configureShell(Shell newShell)
	{
		newShell.setText(title);
		super.configureShell(newShell);
	}

	/**
	 * Create dialog area
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite)super.createDialogArea(parent);

		Label textLabel = new Label(composite, SWT.WRAP);
		textLabel.setText(text);
		GridData data = new GridData();
		// Long texts wrap at this width instead of widening the dialog.
		data.widthHint = 400;
		textLabel.setLayoutData(data);

		disableDialogButton = new Button(composite, SWT.CHECK);
		disableDialogButton.setText(L.get("DO_NOT_SHOW_AGAIN"));
		return composite;
	}

	/**
	 * Only an OK button: the dialog just informs.
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * The checkbox is read before okPressed closes the dialog and disposes the widgets.
	 */
	protected void buttonPressed(int buttonId)
	{
		disableDialog = disableDialogButton.getSelection();
		super.buttonPressed(buttonId);
	}

	/**
	 * Stays false when the dialog was closed without a button.
	 */
	public boolean getDisableDialog()
	{
		return disableDialog;
	}
}
