/*
 * Builds a static sample view: a two-column banner of bold captions and plain values above a
 * multi-line text that fills the remaining space. The only interactive control is a link in the
 * banner, which opens an information dialog.
 */
package xmltool.rcp.views;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Sample workbench view showing a static message.
 */

public class View extends ViewPart {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "xmltool.rcp.views.view";

	public View() {
	}

	/**
	 * This is a callback that will allow us
	 * to create the view's controls.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The outer composite has zero margins, so the banner and the text reach the edges of the
		// view.
		Composite top = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		top.setLayout(layout);

		Composite banner = new Composite(top, SWT.NONE);
		// The banner fills the width but keeps its natural height.
		banner.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		// Two columns pair each bold caption with the control created right after it, in creation
		// order.
		layout.numColumns = 2;
		banner.setLayout(layout);

		// The bold font comes from the JFace font registry, which manages its lifetime, so it is
		// not disposed here.
		Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);

		Label l = new Label(banner, SWT.WRAP);
		l.setText("Subject:");
		l.setFont(boldFont);
		l = new Label(banner, SWT.WRAP);
		l.setText("This is a message about the cool Eclipse RCP!");
		l = new Label(banner, SWT.WRAP);
		l.setText("From:");
		l.setFont(boldFont);
		Link link = new Link(banner, SWT.NULL);
		link.setText("<a>user@mail.example</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clicking the link shows an information dialog and nothing else.
				MessageDialog.openInformation(getSite().getShell(), "Not Implemented", "Imagine the address book or a new message being created now.");
			}
		});
		l = new Label(banner, SWT.WRAP);
		l.setText("Date:");
		l.setFont(boldFont);
		l = new Label(banner, SWT.WRAP);
		l.setText("10:34 am");

		Text text = new Text(top, SWT.MULTI | SWT.WRAP);
		text.setText("This RCP Application was generated from the PDE Plug-in Project wizard. This sample shows how to:\n"
				+ "- add a top-level menu and toolbar with actions\n"
				+ "- add keybindings to actions\n"
				+ "- create views that can't be closed and\n  multiple instances of the same view\n"
				+ "- perspectives with placeholders for new views\n"
				+ "- use the default about dialog\n"
				+ "- create a product definition\n");
		// FILL_BOTH lets the text take all the space left below the banner.
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	/**
	 * Does nothing on focus, and no control is given focus here.
	 */
	@Override
	public void setFocus() {

	}

}
