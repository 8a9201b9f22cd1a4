/*
 * Lists the undo history of the undo manager behind App.viewSelected in a three-column table,
 * newest entry at the top. The user can undo or redo a single selected entry from the context
 * menu. A check-box toolbar action chooses between all performed actions and undo actions only,
 * and its state is pushed to the undo manager every time the table asks for elements.
 * createPartControl also sets application-wide values: App.guiOperator, App.applicationShell, the
 * checked state of the toggle-rows action taken from saved options, and an active key binding
 * context.
 */
package xmltool.rcp.views;

import com.obtavio.xml.undo.ActionPerformed;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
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
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;

import xmltool.GuiOperator;
import xmltool.Operator;
import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.AppOptions;
import xmltool.misc.RcpUtils;
import xmltool.rcp.main.ApplicationActionBarAdvisor;

public class UndoView extends ViewPart {

	public Operator o;

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "xmltool.rcp.views.undoView";

	TableViewer undoTableViewer;

	/**
	 * First element of the current selection, or null. Undo and redo do nothing while it is null.
	 */
	ActionPerformed selected = null;

	Action clearAction;
	Action undoSelectedAction;
	Action redoSelectedAction;

	/**
	 * Created in fillToolbar and null until then. The content provider dereferences it whenever
	 * App.viewSelected is set.
	 */
	Action showRedoItemsAction = null;

	@Override
	public void createPartControl(Composite parent) {
		fillToolbar(); // toolbar needs to be created before table

		Composite right = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		layout.numColumns = 1;
		right.setLayout(layout);

		Label label = new Label(right, SWT.NONE);
		label.setText("bla:");
		label.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// create viewer for the undo actions table
		undoTableViewer = new TableViewer(right, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		undoTableViewer.setContentProvider(new MyContentProvider());

		MyColumnLabelProvider columnsLabels = new MyColumnLabelProvider();
		columnsLabels.createColumns(undoTableViewer);

		// setInput triggers the first getElements call, which is why the toolbar action must
		// already exist at this point.
		undoTableViewer.setInput(getViewSite());
		undoTableViewer.getTable().setLinesVisible(true);
		undoTableViewer.getTable().setHeaderVisible(true);

		GridData gridData = new GridData();
		// Lets the table take the spare vertical space, while heightHint gives it a preferred
		// height of 200 pixels.
		gridData.grabExcessVerticalSpace = true;
		gridData.heightHint = 200;
		undoTableViewer.getControl().setLayoutData(gridData);

		undoTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Only the first selected entry is kept, even though the table allows multiple
				// selection.
				selected = (ActionPerformed) selection.getFirstElement();
			}
		});

		// run the clear action on double click
		undoTableViewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				clearAction.run();
			}
		});

		FormLayout form = new FormLayout();
		parent.setLayout(form);

		// views context menu
		createActions();
		createContextMenu();

		// Reads showRowsWithChildren from the appState element of the options, defaulting to
		// false, and mirrors it in the action bar's toggle-rows action.
		boolean checked = AppOptions.getBooleanOption(AppOptions.getMainElement("appState"),
				"showRowsWithChildren", false);

		ApplicationActionBarAdvisor.inst.toggleRowsAction.setChecked(checked);

		// initialize operator
		App.guiOperator = new GuiOperator(getSite());
		// Stores a GuiOperator bound to this view's site, and the site's shell, in static App
		// fields once this view's controls exist.
		App.applicationShell = getSite().getShell();

		IContextService contextService = PlatformUI.getWorkbench() .getService(IContextService.class);
		// Activates the keyBindingsContext context in the workbench, so key bindings declared for
		// that context take effect.
		contextService.activateContext("keyBindingsContext");

		setPartName("myUndo");
	}

	public void updateList() {
		// Guards calls made before createPartControl has built the viewer. The toolbar action that
		// calls this method exists before the table does.
		if (undoTableViewer != null) {
			undoTableViewer.refresh();
		}
	}

	@Override
	public void setFocus() {
		// deactivate
		ApplicationActionBarAdvisor.inst.setIsFileOpened(false);
		// Unlike TemplatesView, gaining focus does not refresh the list. Only the advisor's
		// file-open state and save tooltip change.
		ApplicationActionBarAdvisor.inst.saveAction.setToolTipText(L.get("CANNOT_SAVE"));
	}

	public class MyContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {

			// With App.viewSelected null there is no undo manager to read, so the table is empty.
			if (App.viewSelected == null)
				return new ActionPerformed[0];

			ArrayList<ActionPerformed> reverseList = new ArrayList<ActionPerformed>();

			// The check-box state is passed to the undo manager before each read. Toggling it and
			// refreshing therefore changes both the manager's mode and the rows shown.
			App.viewSelected.o.undoManager.setMode(showRedoItemsAction.isChecked());
			if (showRedoItemsAction.isChecked()) {
				reverseList.addAll(App.viewSelected.o.undoManager.getActionsPerformed());
			} else {
				reverseList.addAll(App.viewSelected.o.undoManager.getUndoActionsOnly());
			}
			// Reversed so the last entry of the manager's list appears in the top row. For entries
			// [A, B, C] the table shows C, B, A.
			Collections.reverse(reverseList);

			return reverseList.toArray();

		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	public class MyColumnLabelProvider {

		// This will create the columns for the table
		public void createColumns(TableViewer viewer) {
			// Three columns are created, using the first three titles and widths: 400, 100 and 100
			// pixels.
			String[] titles = { "a", "b", "c", "d" };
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

				@Override
				public String getText(Object element) {
					ActionPerformed action = (ActionPerformed) element;
					// App.viewSelected is non-null here, because getElements returns no rows
					// without it.
					ActionPerformed currentAction = App.viewSelected.o.undoManager.getCurrentAction();

					// The manager's current action is marked with a leading asterisk, so an action
					// whose type string is 'X' reads '*X'.
					if (action == currentAction)
						return "*" + action.getTypeString();
					else
						return action.getTypeString();
				}
			});

			i++;
			TableViewerColumn col2 = new TableViewerColumn(viewer, SWT.NONE);
			col2.getColumn().setWidth(bounds[i]);
			col2.getColumn().setText(titles[i]);
			col2.getColumn().setMoveable(true);

			col2.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public Image getImage(Object element) {
					return null;
				}

				@Override
				public String getText(Object element) {
					ActionPerformed action = (ActionPerformed) element;
					return action.getOldValueLabel();
				}
			});

			i++;
			TableViewerColumn col3 = new TableViewerColumn(viewer, SWT.NONE);
			col3.getColumn().setWidth(bounds[i]);
			col3.getColumn().setText(titles[i]);
			col3.getColumn().setMoveable(true);

			col3.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public Image getImage(Object element) {
					return null;
				}

				@Override
				public String getText(Object element) {
					ActionPerformed action = (ActionPerformed) element;
					// The third column shows the new value label, beside the old value label in
					// the second column.
					return action.getNewValueLabel();
				}
			});

		}
	}

	/* *************************************************************** *\
	 * create context menu and actions
	\* *************************************************************** */

	private void createActions() {
		clearAction = new Action("clear") {
			@Override
			public void run() {

			}
		};

		undoSelectedAction = new Action("undo") {
			@Override
			public void run() {
				if (selected == null)
					return;
				// Undoes only this one entry, through its own undo method rather than through the
				// manager.
				selected.undo();
			}
		};

		redoSelectedAction = new Action("redo") {
			@Override
			public void run() {
				if (selected == null)
					return;
				selected.redo();
			}
		};

	}

	private void createContextMenu() {
		// Create menu manager.
		MenuManager menuMgr = new MenuManager();
		// Removing all items before each display and refilling them keeps the menu from growing on
		// every right click.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});

		// Create menu.
		Menu menu = menuMgr.createContextMenu(undoTableViewer.getControl());
		undoTableViewer.getControl().setMenu(menu);

		// Set the MenuManager
		getSite().registerContextMenu(menuMgr, undoTableViewer);

	}

	private void fillContextMenu(IMenuManager mgr) {
		// menu
		mgr.add(clearAction);
		mgr.add(new Separator());
		mgr.add(undoSelectedAction);
		mgr.add(redoSelectedAction);
	}

	private void fillToolbar() {
		IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();

		// A check-box action whose run only refreshes the list. getElements reads its checked
		// state on that refresh.
		showRedoItemsAction = new Action("show", Action.AS_CHECK_BOX) {
			@Override
			public void run() {
				updateList();
			}
		};
		showRedoItemsAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("refresh2.png"));
		// Starts unchecked, so the table first shows undo actions only.
		showRedoItemsAction.setChecked(false);
		toolbarManager.add(showRedoItemsAction);
	}

}
