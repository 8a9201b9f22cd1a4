/*
 * Shows one of two heading-and-text pairs, each drawn in its own color, above a shared text, and
 * picks a different pair each time a dialog is opened. The pick comes from a static counter that
 * configureShell advances. JFace calls configureShell while creating the shell, before
 * createDialogArea, so the labels always use the index that was just advanced. The button bar
 * holds OK and an order button. The order button opens the order URL from the language table in
 * the workbench browser, reports any failure in a message box, and then closes the dialog as OK
 * does.
 */
package xmltool.dialogs;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

import xmltool.lang.L;
import xmltool.misc.App;

/**
 * Licensing dialog shows licensing information and lets the user open the
 * order page.
 */
public class LicensingDialog extends Dialog
{
	/** order */
	private static final int ORDER_BUTTON_ID=999;

	/**
	 * Static, so the index persists across dialog instances. It starts at 0 and is advanced before
	 * first use, so the first dialog shows pair 1, the next shows pair 0, and so on alternately.
	 */
	private static int currentId=0;
	
	/** headings */
	String[] headings = new String[2];

	/** texts */
	String[] texts = new String[2];

	/** colors */
	Color[] colors = new Color[2];

	/** common text */
	String commonText = L.get("LIC_TEXT1");
	
	/**
	 *	Licensing dialog
	 */
	public LicensingDialog(Shell parent)
	{
		super(parent);

		headings[0]=L.get("LIC_TEXT2a");
		texts[0]=L.get("LIC_TEXT2b");
		colors[0]=new Color(parent.getDisplay(),150,50,50);

		headings[1]=L.get("LIC_TEXT3a");
		texts[1]=L.get("LIC_TEXT3b");
		colors[1]=new Color(parent.getDisplay(), 50, 200, 50);

		this.setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Configure Shell
	 */
	protected void configureShell(Shell newShell)
	{
		newShell.setText(App.licensingText);
		
		// display a different text every time
		currentId++;
		// Wraps the index back to 0 once it reaches the array length. For example, 1 becomes 2,
		// and 2 >= 2 resets it to 0.
		if (currentId >= headings.length)
			currentId=0;
		
		super.configureShell(newShell);
	}


	/**
	 * Create dialog area
	 */
	protected Control createDialogArea(Composite parent) 
	{
		// create the top level composite for the dialog area
		Layout parentLayout = parent.getLayout();
		// If the parent does not use GridLayout, no labels are added and only the default dialog
		// area is returned.
		if (parentLayout instanceof GridLayout)
		{
			GridLayout layout=(GridLayout)parentLayout;
			layout.numColumns=1;
			layout.marginLeft=10;
			layout.marginRight=10;
			layout.marginTop=10;

			Label headingLabel = new Label(parent,SWT.NULL);
			headingLabel.setText(headings[currentId]);
			
			// Heading font is 15 point and is built on App.fontDevice rather than on this dialog's
			// display.
			Font titleFont=new Font(App.fontDevice, new FontData("Tahoma",15,SWT.NORMAL));
			headingLabel.setFont(titleFont);
			headingLabel.setForeground(colors[currentId]);
			
			Label textLabel = new Label(parent,SWT.NULL);
			textLabel.setText(texts[currentId]);

			Label commonLabel = new Label(parent,SWT.NULL);
			commonLabel.setText(commonText);

			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			data.horizontalAlignment = GridData.FILL;
		}	
		return super.createDialogArea(parent);
	}

	/**
	 * buttonpressed was called. It is called even before okPressed, cancelPressed methods
	 */
	protected void buttonPressed(int buttonId)
	{
		if (buttonId==OK)
		{
			okPressed();
		}	
		else if (ORDER_BUTTON_ID==buttonId)
		{
			// A browser-creation failure or a malformed URL only shows a message box. Either way
			// the dialog is then closed with OK.
			try
			{
				IWorkbenchBrowserSupport browserSupport=PlatformUI.getWorkbench().getBrowserSupport();
				IWebBrowser browser=browserSupport.createBrowser("bla");
				browser.openURL(new URL(L.get("URL_ORDER")));
			}
			catch (PartInitException e)
			{
				App.errorWithMessageBox(e);
			}
			catch (MalformedURLException e)
			{
				App.errorWithMessageBox(e);
			}
			
			// after the order dialog lets close this dialog
			okPressed();
		}
	}
	
	/**
	 * Create standard buttons used by this dialog. 
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		// create the buttons
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		// Both buttons are created as default. The later call sets the shell's default button, so
		// Enter triggers the order button.
		createButton(parent, ORDER_BUTTON_ID, L.get("ORDER"), true);
	}	
	
}
