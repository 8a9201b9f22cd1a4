package xmltool.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jdom.Namespace;

import xmltool.lang.L;

/**
 * Dialog for editing the prefix and URI of one JDOM namespace, with a checkbox that chooses
 * whether the change also applies to child elements. Read the results with getValue1, getValue2
 * and getApplyToChildren after open() returns.
 */
public class EditNamespaceDialog extends Dialog
{
	/** Prefix text field */
	Text prefixText; 

	/** URI text field */
	Text uriText; 

	/** Prefix value entered */
	String prefixValue=null; 

	/** URI value entered */
	String uriValue=null; 

	/** Description */
	String prefixDesc; 
 
	/** Description */
	String uriDesc; 

	/** label static text */
	Label prefixLabel;

	/** label static text */
	Label uriLabel;

	/** label apply to children namespace */
	Label applyToChildrenLabel;

	/** Checkbox apply to children */
	Button applyToChildrenButton;
	
	/** dialog title */
	String title;

	/** Prefix cannot be changed */
	boolean prefixDisabled = false;

	/** Apply to children */
	boolean applyToChildren = true;

	/** Namespace being edited */
	Namespace namespace = null;

	/** Original prefix */
	String orgPrefix = null;
	
	/**
	 *	Edit namespace dialog
	 */
	public EditNamespaceDialog(Shell parent, Namespace namespace, String title, String desc1, String desc2)
	{
		super(parent);
		this.namespace = namespace;
		this.title = title;
		this.prefixDesc = desc1;
		this.uriDesc = desc2;
		// The starting prefix is kept so refreshCheckbox can compare the edited text against it.
		// The namespace passed in must not be null.
		orgPrefix = namespace.getPrefix();
		this.setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * The user will be not able to change the prefix
	 */
	public void disableValue1()
	{
		prefixDisabled = true;
	}
	

	/**
	 * What the user entered as value 1.
	 */
	public String getValue1()
	{
		return prefixValue;
	}

	/**
	 * What the user entered as value 2.
	 */
	public String getValue2()
	{
		return uriValue;
	}

	/**
	 * Configure Shell
	 */
	protected void configureShell(Shell newShell)
	{
		newShell.setText(title);
		super.configureShell(newShell);
	}

	private void refreshCheckbox()
	{
		// The checkbox is enabled only while the typed prefix differs from the original.
		applyToChildrenButton.setEnabled(!orgPrefix.equals(prefixText.getText()));
	}
	
	/**
	 * Create dialog area
	 */
	protected Control createDialogArea(Composite parent) 
	{
		// create the top level composite for the dialog area
		Layout parentLayout = parent.getLayout();
		// Widgets are built only when the parent uses a GridLayout. The two columns pair each
		// label with its field.
		if (parentLayout instanceof GridLayout)
		{
			GridLayout layout=(GridLayout)parentLayout;
			layout.numColumns=2;
			layout.verticalSpacing=6;
			layout.horizontalSpacing=15;
			layout.marginLeft=10;
			layout.marginRight=10;
			layout.marginTop=10;

			prefixLabel = new Label(parent,SWT.NULL);
			prefixLabel.setText(prefixDesc+":");

			prefixText = new Text(parent,SWT.BORDER);
			prefixText.setText(namespace.getPrefix());
			// The check runs on both press and release so the checkbox follows the text while the
			// user types.
			prefixText.addKeyListener(new KeyListener()
			{
				public void keyReleased(KeyEvent e)
				{
					refreshCheckbox();
				}

				public void keyPressed(KeyEvent e)
				{
					refreshCheckbox();
				}
				
			});
			
			uriLabel = new Label(parent,SWT.NULL);
			uriLabel.setText(uriDesc+":");

			uriText = new Text(parent,SWT.BORDER);
			uriText.setText(namespace.getURI());

			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			data.horizontalAlignment = GridData.FILL;
			// Both text fields stretch when the resizable shell grows; each has its own GridData.
			prefixText.setLayoutData(data);
			uriText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			if (prefixDisabled)
			{
				prefixLabel.setEnabled(false);
				prefixText.setEnabled(false);
			}

			// Apply to children
			applyToChildrenLabel = new Label(parent,SWT.NULL);
			applyToChildrenLabel.setText(L.get("UPDATE_CHILD_NS"));

			applyToChildrenButton = new Button(parent,SWT.CHECK);
			applyToChildrenButton.setSelection(true);
			applyToChildrenButton.setText(L.get("UPDATE_CHILD_NS_DESC"));
			applyToChildrenButton.setToolTipText(L.get("APPLY_TO_CHILDREN_TT"));
			
			// This must run after applyToChildrenButton is created, because refreshCheckbox reads
			// it.
			refreshCheckbox();
		}	
		return super.createDialogArea(parent);
	}

	/**
	 * buttonpressed was called. It is called even before okPressed, cancelPressed methods
	 */
	protected void buttonPressed(int buttonId)
	{
		// The fields are read before okPressed or cancelPressed closes the dialog and disposes the
		// widgets. They are filled on Cancel too, so callers must check the open() result.
		prefixValue = prefixText.getText();
		uriValue = uriText.getText();
		applyToChildren = applyToChildrenButton.getSelection();
		if (buttonId==OK)
		{
			okPressed();
		}	
		else if (CANCEL==buttonId)
		{
			cancelPressed();
		}
	}
	
	/**
	 * This is true until a button press copies the checkbox state.
	 */
	public boolean getApplyToChildren()
	{
		return applyToChildren;
	}
}
