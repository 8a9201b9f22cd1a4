package xmltool.dialogs;

import java.io.File;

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
 * Asks whether a file changed outside the editor should be reloaded. Yes reloads, No keeps the
 * document as it is; the checkbox asks to remember the answer. Read the results with getReload and
 * getRememberDecision after open() returns.
 */
public class FileModifiedDialog extends Dialog
{
	/** the modified file */
	File file;

	/** Checkbox remember decision */
	Button rememberDecisionButton;

	/** Yes was pressed */
	boolean reload = false;

	/** Checkbox state, copied when a button is pressed */
	boolean rememberDecision = false;

	public FileModifiedDialog(Shell parent, File file)
	{
		super(parent);
		this.file = file;
	}

	/**
	 * Configure Shell
	 */
	protected void configureShell(Shell newShell)
	{
		newShell.setText(L.get("FILE_MODIFIED_TITLE"));
		super.configureShell(newShell);
	}

	/**
	 * Create dialog area
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite)super.createDialogArea(parent);

		Label textLabel = new Label(composite, SWT.WRAP);
		textLabel.setText(L.get("FILE_MODIFIED", file.getAbsolutePath()));
		GridData data = new GridData();
		// Long paths wrap at this width instead of widening the dialog.
		data.widthHint = 400;
		textLabel.setLayoutData(data);

		rememberDecisionButton = new Button(composite, SWT.CHECK);
		rememberDecisionButton.setText(L.get("REMEMBER_DECISION"));
		return composite;
	}

	/**
	 * Yes (reload, the default) and No instead of OK and Cancel.
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
		createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, false);
	}

	/**
	 * The answer and the checkbox are read before the dialog closes and disposes the widgets.
	 * Closing the window without a button leaves both false: no reload, nothing remembered.
	 */
	protected void buttonPressed(int buttonId)
	{
		reload = (buttonId == IDialogConstants.YES_ID);
		rememberDecision = rememberDecisionButton.getSelection();
		setReturnCode(buttonId);
		close();
	}

	public boolean getReload()
	{
		return reload;
	}

	public boolean getRememberDecision()
	{
		return rememberDecision;
	}
}
