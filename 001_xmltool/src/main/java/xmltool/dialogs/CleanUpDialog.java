/*
 * Asks which kinds of content to clean. A radio pair chooses between deleting and removing
 * contents, and six checkboxes pick attributes, elements, text, comments, CDATA and processing
 * instructions. One more checkbox adds recursion into children. Initial selections come from the
 * defaults/cleanupDialog option element, and OK writes the current choices back there. When any
 * button is pressed, the widget states are copied into boolean fields, and the getters return
 * those fields after the dialog has closed.
 */
package xmltool.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.jdom.Element;

import xmltool.lang.L;
import xmltool.misc.AppOptions;
import xmltool.misc.XmlUtils;

public class CleanUpDialog extends Dialog {
	Label label1;
	Label label2;
	Label label3;
	
	String title;
	
	Button checkAttributes = null;
	Button checkChildren = null;
	Button checkText = null;
	Button checkComment = null;
	Button checkCDATA = null;
	Button checkPI = null;
	
	/**
	 * Snapshots taken in buttonPressed; they stay false until a button is pressed.
	 */
	boolean cleanAttributes = false;
	boolean cleanChildren = false;
	boolean cleanText = false;
	boolean cleanComment = false;
	boolean cleanCDATA = false;
	boolean cleanPI = false;

	Button checkWithChildren = null;
	boolean withChildren = false;

	/**
	 * Kept in sync by the radio listener and overwritten from radioDelete in buttonPressed.
	 */
	boolean delete = false;
	Button radioDelete = null;
	Button radioRemoveContents = null;
	
	public CleanUpDialog (Shell shell, String title) {
		super (shell);
		this.title = title;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	protected void configureShell(Shell newShell) {
		newShell.setText(title);
	    super.configureShell(newShell);
	  }

	protected Control createDialogArea (Composite parent) {
		Layout l = parent.getLayout();
		
		// Each row places one widget in each of the two columns, and blank labels fill the left
		// cell where a row has no caption.
		if (l instanceof GridLayout) {
			GridLayout layout = (GridLayout)l;
			layout.numColumns = 2;
			layout.marginLeft = 10;
			layout.marginRight = 10;
			layout.marginTop = 10;

			Label label4 = new Label(parent, SWT.NONE);
			label4.setText (L.get ("REMOVE_CONTENT_ACTION"));

			radioRemoveContents = new Button(parent, SWT.RADIO);
			radioRemoveContents.setText (L.get ("REMOVE_CONTENT"));

			Label label5 = new Label(parent, SWT.NONE);
			label5.setText ("");
			radioDelete = new Button(parent, SWT.RADIO);
			radioDelete.setText(L.get ("DELETE_CONTENT"));

			// Both radios get the same listener logic, which keeps delete and the pair's selection
			// consistent.
			addRadioButtonListener(radioDelete);
			addRadioButtonListener(radioRemoveContents);

			addEmptyRow(parent);
			checkAttributes = addRow(parent, L.get ("REMOVE_CONTENT_FOR"), L.get ("ATTRIBUTES"));
			checkChildren = addRow (parent, "", L.get ("ELEMENTS"));
			checkText = addRow (parent, "", L.get ("TEXT"));
			checkComment = addRow (parent, "", L.get ("COMMENT"));
			checkCDATA = addRow (parent, "", L.get ("CDATA"));
			checkPI = addRow (parent, "", L.get ("PROCESSING_INSTRUCTION"));

			addEmptyRow(parent);
			Label label1 = new Label(parent, SWT.NONE);
			label1.setText ("");
			Label label2 = new Label(parent, SWT.NONE);
			label2.setText (L.get ("REMOVE_CONTENT_TITLE"));

			addEmptyRow(parent);
			Label label3 = new Label(parent, SWT.NONE);
			label3.setText (L.get ("REMOVE_CONTENT_RECURSIVE2"));

			checkWithChildren = new Button(parent, SWT.CHECK);
			checkWithChildren.setText (L.get ("REMOVE_CONTENT_RECURSIVE"));
			
		}

		// Must run after the widgets above exist, because it sets their selection.
		applyDefaults ();

		return super.createDialogArea (parent);
	}

	/**
	 * Fills both grid cells so that the next row starts in the left column.
	 */
	private void addEmptyRow (Composite parent) {
		Label label1 = new Label(parent, SWT.NONE);
		label1.setText("");
		Label label2 = new Label(parent, SWT.NONE);
		label2.setText("");
	}

	/**
	 * A single label spanning both columns, so it takes a whole row.
	 */
	private void addTextRow (Composite parent, String text) {
		Label label0;
		label0 = new Label(parent, SWT.NONE);
		label0.setText(text);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		label0.setLayoutData(data);
	}
	
	private void addRadioButtonListener(Button radioButton) {
		radioButton.addSelectionListener(new SelectionListener () {
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
			// delete follows radioDelete, then updateButtonSelected clears whichever radio was not
			// chosen.
			public void widgetSelected(SelectionEvent e) {
				if (radioDelete.getSelection())
					delete = true;
				else
					delete = false;
				updateButtonSelected ();
			}
		});	
	}

	private void updateButtonSelected () {
		if (delete)
			radioRemoveContents.setSelection (false);
		else
			radioDelete.setSelection (false);
	}
	
	/**
	 * Caption on the left and checkbox on the right; the checkbox is returned so the caller can
	 * set and read it.
	 */
	private Button addRow(Composite parent, String text, String name) {
		Label label0;
		label0 = new Label(parent, SWT.NONE);
		label0.setText(text);

		Button button0 = new Button(parent, SWT.CHECK);
		button0.setText(name);
		return button0;
	}

	/**
	 * A missing option falls back to the third argument: all checkboxes on and delete off, which
	 * selects the remove-contents radio.
	 */
	private void applyDefaults () {
		Element defaultsElement = AppOptions.getMainElement ("defaults");
		Element cleanUpElement = XmlUtils.getElementOrCreate (defaultsElement, "cleanupDialog");

		checkAttributes.setSelection (AppOptions.getBooleanValue (cleanUpElement, "cleanAttributes", true));
		checkChildren.setSelection (AppOptions.getBooleanValue (cleanUpElement, "cleanChildren", true));
		checkText.setSelection (AppOptions.getBooleanValue (cleanUpElement, "cleanText", true));
		checkComment.setSelection (AppOptions.getBooleanValue (cleanUpElement, "cleanComment", true));
		checkCDATA.setSelection (AppOptions.getBooleanValue (cleanUpElement, "cleanCDATA", true));
		checkPI.setSelection (AppOptions.getBooleanValue (cleanUpElement, "cleanPI", true));
		checkWithChildren.setSelection (AppOptions.getBooleanValue (cleanUpElement, "withChildren", true));
		boolean deleteOn = AppOptions.getBooleanValue (cleanUpElement, "delete", false);
		if (deleteOn)
			radioDelete.setSelection (true);
		else
			radioRemoveContents.setSelection (true);
	}

	/**
	 * Mirror of applyDefaults, using the same element and keys; called only on OK.
	 */
	private void storeDefaults () {
		Element defaultsElement = AppOptions.getMainElement ("defaults");
		Element cleanUpElement = XmlUtils.getElementOrCreate (defaultsElement, "cleanupDialog");

		AppOptions.setOption (cleanUpElement, "cleanAttributes", checkAttributes.getSelection ());
		AppOptions.setOption (cleanUpElement, "cleanChildren", checkChildren.getSelection ());
		AppOptions.setOption (cleanUpElement, "cleanText", checkText.getSelection ());
		AppOptions.setOption (cleanUpElement, "cleanComment", checkComment.getSelection ());
		AppOptions.setOption (cleanUpElement, "cleanCDATA", checkCDATA.getSelection ());
		AppOptions.setOption (cleanUpElement, "cleanPI", checkPI.getSelection ());

		AppOptions.setOption (cleanUpElement, "withChildren", checkWithChildren.getSelection ());
		AppOptions.setOption (cleanUpElement, "delete", radioDelete.getSelection ());
	}

	protected void buttonPressed (int buttonId) {
		// Copied for every button before the dialog closes, because SWT disposes the widgets with
		// the shell and they cannot be read afterwards.
		cleanAttributes = checkAttributes.getSelection ();
		cleanChildren = checkChildren.getSelection ();
		cleanText = checkText.getSelection ();
		cleanComment = checkComment.getSelection ();
		cleanCDATA = checkCDATA.getSelection ();
		cleanPI = checkPI.getSelection ();
		withChildren = checkWithChildren.getSelection ();
		delete = radioDelete.getSelection ();
		
		// Only OK persists the choices; IDs other than OK and Cancel get no further handling.
		if (buttonId == IDialogConstants.OK_ID) {
			storeDefaults ();
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId)
			cancelPressed();
  }
	
	public boolean getCleanText () {
		return cleanText;
	}

	public boolean getCleanComment () {
		return cleanComment;
	}

	public boolean getCleanAttributes () {
		return cleanAttributes;
	}
	
	public boolean getCleanChildren () {
		return cleanChildren;
	}
	
	public boolean getCleanCDATA () {
		return cleanCDATA;
	}

	public boolean getCleanPI () {
		return cleanPI;
	}

	public boolean getWithChildren () {
		return withChildren;
	}

	public boolean getDelete () {
		return delete;
	}

}
