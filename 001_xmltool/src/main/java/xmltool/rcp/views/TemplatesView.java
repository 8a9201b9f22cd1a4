/*
 * Shows the template files returned by App.getTemplates in a one-column table. The user can open,
 * rename or delete the selected template from a context menu, and a double click opens it. Each
 * entry is a pair of a File and a String, and the String is shown in parentheses after the file
 * name. The list field is reloaded when the view is created, each time it gets focus, and after
 * each rename or delete, and the viewer is then refreshed from it. createPartControl also stores
 * the instance in the static inst field.
 */
package xmltool.rcp.views;

import com.obtavio.misc.Pair;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import xmltool.Operator;
import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.RcpUtils;
import xmltool.misc.Utils;
import xmltool.rcp.main.ApplicationActionBarAdvisor;
import xmltool.rcp.misc.DropHandlerFiles;

public class TemplatesView extends ViewPart {

	public Operator o;

	public static TemplatesView inst = null;

	public static final String ID = "xmltool.rcp.views.templatesView";

	/**
	 * Filled by updateTemplates. The content provider reads this field directly, so it must be
	 * non-null before the viewer's input is set.
	 */
	ArrayList<Pair<File, String>> templates = null;

	TableViewer templatesTableViewer;
	Action deleteTemplateAction;
	Action renameTemplateAction;
	Action openTemplateAction;

	/**
	 * First element of the current table selection, or null before anything is selected. Every
	 * action returns early while it is null.
	 */
	Pair<File, String> selected = null;

	@Override
	public void createPartControl(Composite parent) {

		o = new Operator();
		inst = this;

		// The viewer does not exist yet, so this call only fills the field. setInput below needs
		// the field non-null, because getElements calls templates.toArray().
		updateTemplates();

		Composite right = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		layout.numColumns = 1;
		right.setLayout(layout);
		right.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		Label label = new Label(right, SWT.NONE);
		label.setText(L.get("TEMPLATES") + ":");
		label.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// create viewer for the templates table
		templatesTableViewer = new TableViewer(right, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		templatesTableViewer.setContentProvider(new MyContentProvider());

		MyColumnLabelProvider columnsLabels = new MyColumnLabelProvider();
		columnsLabels.createColumns(templatesTableViewer);

		// Setting the input makes the viewer ask MyContentProvider for its elements. getElements
		// ignores the input object and returns the templates list.
		templatesTableViewer.setInput(getViewSite());
		GridData gridData = new GridData();

		gridData.heightHint = 200;

		templatesTableViewer.getControl().setLayoutData(gridData);

		templatesTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// The table allows multi-selection, but only the first selected pair is kept, so
				// rename and delete act on one file.
				selected = (Pair) selection.getFirstElement();
			}
		});

		// open file on double click
		templatesTableViewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				// openTemplateAction is assigned later in createActions, which still runs inside
				// createPartControl, so it is set before any double click can arrive.
				openTemplateAction.run();
			}
		});

		// Registers the parent composite as a drop target through DropHandlerFiles.
		DropHandlerFiles.addDropTarget(getSite(), parent);

		// views context menu
		createActions();
		createContextMenu();

	}

	/**
	 * Reloads the list from App.getTemplates. The refresh is skipped while the viewer is null, as
	 * in the first call from createPartControl.
	 */
	public void updateTemplates() {
		templates = App.getTemplates();
		if (templatesTableViewer != null) {
			templatesTableViewer.refresh();
		}
	}

	@Override
	public void setFocus() {

		// Focusing this view re-reads the templates and tells the action bar advisor that no file
		// is open, with a matching save tooltip.
		updateTemplates();

		// deactivate
		ApplicationActionBarAdvisor.inst.setIsFileOpened(false);
		ApplicationActionBarAdvisor.inst.saveAction.setToolTipText(L.get("CANNOT_SAVE"));
	}

	public class MyContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			// The viewer shows whatever the templates list held at the last refresh.
			return templates.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	public class MyColumnLabelProvider {

		// This will create the columns for the table
		public void createColumns(TableViewer viewer) {
			// Only index 0 of each array is used, because a single column is created while i is
			// still 0, giving width 400 and an empty title.
			String[] titles = { "", "", "", "" };
			int[] bounds = { 400, 100, 100, 100 };
			int i = 0;

			TableViewerColumn col = new TableViewerColumn(viewer, SWT.NONE);
			col.getColumn().setWidth(bounds[i]);
			col.getColumn().setText(titles[i]);
			col.getColumn().setMoveable(true);
			col.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public Image getImage(Object element) {
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
				}

				@SuppressWarnings("unchecked")
				@Override
				public String getText(Object element) {
					Pair<File, String> pair = (Pair<File, String>) element;
					String filename = pair.getFirst().getName();
					// Strips a trailing .xml, so 'orders.xml' becomes 'orders'. Any other
					// extension stays.
					if (filename.endsWith(".xml")) {
						filename = filename.substring(0, filename.length() - 4);
					}
					// Falls back to the localized NO_RULES text when the String is null or empty.
					// With 'orders.xml' and 'A' the row reads 'orders (A)'.
					String text = " (" + L.get("NO_RULES") + ")";
					if (pair.getSecond() != null && pair.getSecond().length() > 0) {
						text = " (" + pair.getSecond() + ")";
					}
					return filename + text;
				}
			});

		}
	}

	/* *************************************************************** *\
	 * create context menu and actions
	\* *************************************************************** */

	private void createContextMenu() {
		// Create menu manager.
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before each display and refilled by fillContextMenu, so items are
		// never added twice.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});

		// Create menu.
		Menu menu = menuMgr.createContextMenu(templatesTableViewer.getControl());
		// The menu is attached to the table control and then registered with the site for this
		// viewer.
		templatesTableViewer.getControl().setMenu(menu);

		// Set the MenuManager
		getSite().registerContextMenu(menuMgr, templatesTableViewer);

	}

	private void fillContextMenu(IMenuManager mgr) {
		// menu
		mgr.add(openTemplateAction);
		mgr.add(new Separator());
		mgr.add(renameTemplateAction);
		mgr.add(deleteTemplateAction);
	}

	private void createActions() {
		// Captured so the anonymous actions can reach the view's site and window.
		final TemplatesView thisObj = this;

		openTemplateAction = new Action(L.get("OPEN")) {
			@Override
			public void run() {
				if (selected == null)
					return;
				// Opens the template file itself, with Operator.FILE_TYPE_NORMAL as the file type.
				App.openFile(thisObj.getSite().getWorkbenchWindow(), selected.getFirst(), Operator.FILE_TYPE_NORMAL);
			}
		};

		renameTemplateAction = new Action(L.get("RENAME")) {
			@Override
			public void run() {
				if (selected == null)
					return;

				// The input dialog is prefilled with the name minus .xml, the same way the table
				// label shows it. A null result ends the action without renaming.
				String filename = selected.getFirst().getName();
				if (filename.endsWith(".xml")) {
					filename = filename.substring(0, filename.length() - 4);
				}

				String name = RcpUtils.showInputDialog(thisObj.getSite().getWorkbenchWindow(),
						L.get("RENAME_TEMPLATE"), L.get("ENTER_NEW_NAME") + ":", filename);

				if (name == null)
					return;

				// Invalid file-name characters are replaced and .xml is appended again, so the new
				// file keeps the extension whatever was typed.
				name = Utils.replaceInvalidCharsForFilename(name) + ".xml";

				// The target stays in the same directory as the original file.
				File fileDest = new File(selected.getFirst().getAbsoluteFile().getParentFile(), name);
				// An existing target needs confirmation, and declining leaves both files
				// untouched.
				if (fileDest.exists() && !RcpUtils.showConfirmDialog(thisObj.getSite().getWorkbenchWindow(),
						L.get("TEMPLATE_EXISTS_TITLE"), L.get("TEMPLATE_EXISTS", fileDest.getAbsolutePath())))
					return;

				// A failed renameTo shows an error, but the list is reloaded either way.
				if (!selected.getFirst().renameTo(fileDest))
					MessageDialog.openError(thisObj.getSite().getShell(), L.get("ERROR"), L.get("ERROR_OCCURED", fileDest.getAbsolutePath()));
				updateTemplates();
			}
		};

		deleteTemplateAction = new Action(L.get("DELETE")) {
			@Override
			public void run() {
				if (selected == null)
					return;
				// Nothing is deleted or reloaded unless the user confirms.
				boolean ok = RcpUtils.showConfirmDialog(thisObj.getSite().getWorkbenchWindow(), L.get("DELETE_TEMPLATE"), L.get("DELETE_TEMPLATE_CONFIRM"));
				if (ok) {
					if (!selected.getFirst().delete())
						MessageDialog.openError(thisObj.getSite().getShell(), L.get("ERROR"), L.get("ERROR_OCCURED", selected.getFirst().getAbsolutePath()));
					updateTemplates();
				}
			}
		};

	}

}
