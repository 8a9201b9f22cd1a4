package xmltool;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.examples.rcp.texteditor.editors.xml.XMLEditor;

import xmltool.misc.App;
import xmltool.misc.AppOptions;
import xmltool.rcp.views.FileView;

/**
 * GUI logik. z.B. reaktionen auf gui events, sync view states usw.
 *
 */
public class GuiOperator {

	/**
	 * Konstruktor, erstellt einfach einen Listener
	 * 
	 * @param site
	 */
	public GuiOperator(IWorkbenchPartSite site) {

		// The listener is registered on the page of the given site, so only part events of that
		// page reach it.
		site.getPage().addPartListener(new IPartListener() {

			public void partActivated(IWorkbenchPart part) {
				// Activating a file view makes it the globally selected view before it is told
				// about the change, so handleViewChange sees itself in App.viewSelected.
				if (part instanceof FileView) {
					App.viewSelected = (FileView)part;
					App.viewSelected.handleViewChange();
				}
			}

			public void partBroughtToTop(IWorkbenchPart part) {
			}

			public void partClosed(IWorkbenchPart part) {
				if (part instanceof FileView) {
					FileView thisView = (FileView)part;
					// Closing a file view also closes its text editor. getEditor(false) does not
					// restore an editor that was never instantiated, so one that never opened is
					// not created just to be closed.
					if (thisView.o.textedit != null) {
						XMLEditor textEdit=(XMLEditor)thisView.o.textedit.getEditor(false);
						if (textEdit != null) {
							textEdit.forceClose();
						}
					}
					// Preference edits are only applied locally while the view is open, so the
					// preferences are reread when it closes.
					if (thisView.o.fileType == Operator.FILE_TYPE_PREFERENCES) {
						//Preferences ge√§ndert
						AppOptions.rereadUserPreferences(false);
					}
				}
				else if (part instanceof XMLEditor) {
					// Its file view opens a new editor the next time.
					((XMLEditor) part).o.textedit = null;
				}
			}

			public void partDeactivated(IWorkbenchPart part) {
			}

			public void partOpened(IWorkbenchPart part) {
			}

		});

	}

}
