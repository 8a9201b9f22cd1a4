package xmltool.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog with three labelled text fields. Read the entries with getValue1 to getValue3 after
 * open() returns.
 */
public class ThreeValuesInputDialog extends Dialog
{
	/** First text field */
	Text firstText; 

	/** Second text field */
	Text secondText; 

	/** Third text field */
	Text thirdText; 

	/** First value entered */
	String firstValue=null; 

	/** Second value entered */
	String secondValue=null; 

	/** Third value entered */
	String thirdValue=null; 

	/** Description */
	String firstDesc; 
 
	/** Description */
	String secondDesc; 
 
	/** Description */
	String thirdDesc; 
 
	/** Default value */
	String firstDefault; 
 
	/** Default value */
	String secondDefault; 
 
	/** Default value */
	String thirdDefault; 
 
	/** dialog title */
	String title;

	/**
	 *	Three values input dialog
	 */
	public ThreeValuesInputDialog(Shell parent, String title, String desc1, String desc2, String desc3, String defaultValue1, String defaultValue2, String defaultValue3)
	{
		super(parent);
		this.title = title;
		this.firstDesc = desc1;
		this.secondDesc = desc2;
		this.thirdDesc = desc3;
		// The defaults go straight into Text.setText, which rejects null, so callers pass "" for
		// an empty field.
		this.firstDefault = defaultValue1;
		this.secondDefault = defaultValue2;
		this.thirdDefault = defaultValue3;
		// Resizing is allowed; the shared GridData below makes the fields widen with the shell.
		this.setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * What the user entered as value 1.
	 */
	public String getValue1()
	{
		return firstValue;
	}

	/**
	 * What the user entered as value 2.
	 */
	public String getValue2()
	{
		return secondValue;
	}

	/**
	 * What the user entered as value 3.
	 */
	public String getValue3()
	{
		return thirdValue;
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
		// create the top level composite for the dialog area
		Layout parentLayout = parent.getLayout();
		// Fields are built only when the parent uses a GridLayout. The two columns pair each label
		// with its text field.
		if (parentLayout instanceof GridLayout)
		{
			GridLayout layout=(GridLayout)parentLayout;
			layout.numColumns=2;
			layout.marginLeft=10;
			layout.marginRight=10;
			layout.marginTop=10;

			Label firstLabel = new Label(parent,SWT.NULL);
			firstLabel.setText(firstDesc+":");

			firstText = new Text(parent,SWT.BORDER);
			firstText.setText(firstDefault);

			Label secondLabel = new Label(parent,SWT.NULL);
			secondLabel.setText(secondDesc+":");

			secondText = new Text(parent,SWT.BORDER);
			secondText.setText(secondDefault);

			Label thirdLabel = new Label(parent,SWT.NULL);
			thirdLabel.setText(thirdDesc+":");

			thirdText = new Text(parent,SWT.BORDER);
			thirdText.setText(thirdDefault);

			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			data.horizontalAlignment = GridData.FILL;
			// Each field gets a GridData of its own; all three fill the second column.
			firstText.setLayoutData(data);
			secondText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			thirdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}	
		return super.createDialogArea(parent);
	}

	/**
	 * buttonpressed was called. It is called even before okPressed, cancelPressed methods
	 */
	protected void buttonPressed(int buttonId)
	{
		// The values are read before okPressed or cancelPressed disposes the widgets. They are set
		// on Cancel as well, so callers must check the open() result before using them.
		firstValue = firstText.getText();
		secondValue = secondText.getText();
		thirdValue = thirdText.getText();
		if (buttonId==OK)
		{
			okPressed();
		}	
		else if (CANCEL==buttonId)
		{
			cancelPressed();
		}
	}
}
