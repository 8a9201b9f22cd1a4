package xmltool.dialogs;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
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

import xml.LogHandler;

import xmltool.lang.L;
import xmltool.misc.App;

public class AboutDialog extends Dialog {

	public AboutDialog (Shell shell) {
		super (shell);
		// Adds SWT.RESIZE to the default shell style so the box can be resized.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	protected void configureShell(Shell newShell) {
		newShell.setText(L.get("ABOUT_TITLE"));
	    super.configureShell(newShell);
	  }
	
	protected Control createDialogArea (Composite parent) {
		Layout l = parent.getLayout();
		// Widgets are added directly to parent, so they appear only when its layout is a
		// GridLayout; otherwise only the superclass area is created.
		if (l instanceof GridLayout) {
			GridLayout layout = (GridLayout)l;
			layout.numColumns = 1;
			layout.verticalSpacing = 4;
			layout.marginTop = 13;
			layout.marginLeft = 10;
			layout.marginRight = 10;
			
			final Label label1 = new Label(parent, SWT.NONE);
			label1.setText(L.get("APP_TITLE"));
			// SWT does not free Font and Color objects automatically; these four are disposed in
			// the listener below when parent is disposed.
			final Font font1 = new Font (App.fontDevice, new FontData ("Tahoma", 15, SWT.NORMAL));
			label1.setFont(font1);
			final Color color1 = new Color (parent.getDisplay(), 64, 134, 186);
			label1.setForeground(color1);
			Label label2 = new Label(parent, SWT.NONE);
			label2.setText(L.get("COPYRIGHT"));
			Label label3 = new Label(parent, SWT.NONE);	
			label3.setText(L.get("URL_HOME"));
			final Color color3 = new Color (parent.getDisplay(), 0, 0, 204);
			label3.setForeground(color3);
			label3.setToolTipText(L.get("CLICK_TO_OPEN"));
			final Font font2 = new Font (App.fontDevice, new FontData ("Tahoma", 8, SWT.NORMAL));
			label3.setFont(font2);
			parent.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					font1.dispose();
					font2.dispose();
					color1.dispose();
					color3.dispose();
				}
			});

			label3.addMouseListener(new MouseListener () {
			public void mouseDoubleClick(MouseEvent e) {
			}

			// A single press opens the home URL in a browser obtained from the workbench browser
			// support. A malformed URL or a browser failure is only logged.
			public void mouseDown(MouseEvent e) {
			try {
				IWorkbenchBrowserSupport browserSupport = PlatformUI
			         .getWorkbench().getBrowserSupport();
				IWebBrowser browser;
			       browser = browserSupport.createBrowser("mybrowserwindow");
			       browser.openURL(new URL (L.get("URL_HOME")));
			     } catch (PartInitException ex) {
			       LogHandler.error(ex);
				 } catch (MalformedURLException ex) {
					 LogHandler.error(ex);
				 }
			}

			public void mouseUp(MouseEvent e) {
			}});
			
			Composite table = new Composite(parent, SWT.NONE);
			
			// Caption in the left cell and value in the right, so each row must add exactly two
			// labels to stay aligned.
			GridLayout tableLayout = new GridLayout(2, false);
			tableLayout.numColumns = 2;
			tableLayout.horizontalSpacing = 7;
			tableLayout.verticalSpacing = 6;
			tableLayout.marginTop = 10;
			table.setLayout(tableLayout);
			
			String[] nameLines = new String[0];
			
			// licensingName is split on <br>, and parts 0 to 2 fill three consecutive rows; the
			// second and third rows get blank left cells.
			if (!App.unregistered) {
				nameLines = App.licensingName.split("<br>");
			}
			
			Label label = new Label(table, SWT.NONE);	
			label.setText(L.get("LICENSED_FOR"));
			
			label = new Label(table, SWT.NONE);
			// Placeholder for unregistered use, replaced by the first name line when registered.
			label.setText("[" + L.get("NOT_LICENZED") + "]");
			if (!App.unregistered)
				label.setText(nameLines[0]);

			label = new Label(table, SWT.NONE);
			label.setText("");
			label = new Label(table, SWT.NONE);
			if (!App.unregistered)
				label.setText(nameLines[1]);
			
			label = new Label(table, SWT.NONE);
			label.setText("");
			label = new Label(table, SWT.NONE);
			if (!App.unregistered)
				label.setText(nameLines[2]);
			
			label = new Label(table, SWT.NONE);
			label.setText(L.get("DATE_OF_LICENSING"));
			label = new Label(table, SWT.NONE);
			label.setText("");
			
			// Date and count cells stay empty for unregistered use.
			if (!App.unregistered)
				label.setText(App.licensingDate);
			
			label = new Label(table, SWT.NONE);
			label.setText(L.get("NUMBER_OF_LICENSES"));
			label = new Label(table, SWT.NONE);
			label.setText("");
			if (!App.unregistered)
				label.setText(App.licensingCount);
			
		}
		// The superclass call comes after all the widgets above have been added to parent.
		return super.createDialogArea(parent);
	}
	
	protected void createButtonsForButtonBar (Composite parent) {
		// OK is the only button and is the default.
		createButton (parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	
}
