/*
 * Lets the user view, add, re-point and delete the namespaces of one JDOM element. The list comes
 * from XmlUtils.getAllNamespaces(element) and is kept in the namespaces field, which the content
 * provider hands to the table. refreshList reloads that field, clears the selection and refreshes
 * the viewer. A selection listener keeps the chosen Namespace in selected, which the change and
 * delete buttons require. Every edit goes through App.viewSelected.o at the moment a button is
 * clicked, and each action that reaches the model ends with refreshList so the table shows the
 * element's new state.
 */
package xmltool.dialogs;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.jdom.Element;
import org.jdom.Namespace;

import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.RcpUtils;
import xmltool.misc.XmlUtils;

/**
 * Only an OK button is created. All edits have already been applied by the action buttons, so OK
 * just closes the dialog.
 */
public class ModifyNamespacesDialog extends Dialog
{
    /** Static text field with values */
    Text text1; 

    /** Static text field with values */
    Text text2; 

    /** Value 1 entered */
    String name=null; 

    /** Value 2 entered */
    String value=null; 

    /**
     * Stays null until createDialogArea runs, which refreshList must allow for.
     */
    TableViewer namespacesTableViewer;
    
    /** current element to modify */
    Element element = null;
    
    /** all namespaces for this element */
    ArrayList<Namespace> namespaces = null;

    /** selected namespace */
    Namespace selected = null;

    /** parent */
    IWorkbenchWindow window = null;

    /**
     * The window's shell becomes the dialog's parent. The window is kept so that warnings, errors
     * and input prompts open over it. The list is loaded here, before any widget exists.
     */
    public ModifyNamespacesDialog(IWorkbenchWindow window, Element element)
    {
        super(window.getShell());
        this.window = window;
        this.element = element;
        refreshList();
        this.setShellStyle(getShellStyle() | SWT.RESIZE);
    }
    
    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }


    /**
     * Clears selected so that an edit after a reload never uses a Namespace object from the
     * previous list.
     */
    private void refreshList()
    {    
       selected = null;
        
       namespaces = XmlUtils.getAllNamespaces(element);
       
       // The constructor calls this before the viewer is built, hence the null check.
       if (namespacesTableViewer != null)
           namespacesTableViewer.refresh();
    }

    /**
     * Configure
     */
    protected void configureShell(Shell newShell)
    {
        newShell.setText(L.get("MANAGE_NAMESPACES"));
        super.configureShell(newShell);
    }

    protected Control createDialogArea(Composite parent) 
    {
        // create the top level composite for the dialog area
        Layout parentLayout = parent.getLayout();

        // Casts without checking, relying on the JFace dialog area using GridLayout.
        GridLayout layout = (GridLayout)parentLayout;
        // Two columns: labels on the left, the table and action buttons on the right. The spacer
        // label fills the left cell of the second row.
        layout.numColumns=2;
        layout.marginLeft=10;
        layout.marginRight=10;
        layout.marginTop=10;

        // ==== Namespaces
        Label namespacesLabel = new Label(parent,SWT.NULL);
        namespacesLabel.setText(L.get("NAME_SPACES")+":");

        // SWT.SINGLE allows at most one selected row, so getFirstElement is the whole selection.
        namespacesTableViewer= new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        namespacesTableViewer.setContentProvider(new NamespacesContentProvider());
        
        NamespacesLabelProvider columnsLabels = new NamespacesLabelProvider();
        columnsLabels.createColumns(namespacesTableViewer);
        
        // The dialog itself is the input. The content provider ignores it and reads the namespaces
        // field directly.
        namespacesTableViewer.setInput(this);

        namespacesTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                // Becomes null when the selection is emptied, so checkItemSelected then blocks
                // change and delete.
                selected = (Namespace) selection.getFirstElement();
            }
        });
        
       Label spacerLabel = new Label(parent,SWT.NULL);
       spacerLabel.setText("");

        // add actions
        Composite actions = new Composite(parent, SWT.NULL);
        // Three columns put the Add, Change and Delete buttons side by side.
        actions.setLayout(new GridLayout(3, false));

        addAddButton(actions);
        addChangeButton(actions);
        addDeleteButton(actions);
        
        GridData  data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        data.verticalAlignment = GridData.FILL;
        // The table starts 70 pixels tall and grows with the resizable shell because it grabs
        // excess vertical space.
        data.heightHint = 70;
        namespacesTableViewer.getControl().setLayoutData(data);

        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
       
        actions.setLayoutData(data);
        return super.createDialogArea(parent); 
    }
    
    /**
     * Shows a warning and returns false when no namespace is selected. Callers return early on
     * false.
     */
    private boolean checkItemSelected()
    {
        if (selected == null)
        {
            MessageDialog.openWarning(window.getShell(), L.get("NO_SELECTION"), L.get("PLEASE_SELECT_NS"));
            return false;
        }
        return true;
    }
 
    private void addAddButton(Composite parent)
    {
        Button button = new Button(parent, SWT.NULL);
        button.setText(L.get("ADD")+"...");

        button.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Asks for prefix and URI, both starting empty.
                TwoValuesInputDialog dialog = new TwoValuesInputDialog(window.getShell(), L.get("CREATE_NS"), L.get("PREFIX"), L.get("URI"), "" , "");
                int ret = dialog.open();
                
                if (ret==OK)
                {
                    try
                    {
                        // Any exception from the model is shown as an error that includes its
                        // message. The list is reloaded in both cases.
                        App.viewSelected.o.addNamespace(element, dialog.getValue1(), dialog.getValue2());
                    }
                    catch (Exception ex)
                    {
                        MessageDialog.openError(window.getShell(), L.get("ERROR"), L.get("ADD_NS_ERROR", ex.getMessage()));
                    }
                    
                    refreshList();
                }
            }
        });
        
    }
 
    private void addChangeButton(Composite parent)
    {
        Button button = new Button(parent, SWT.NULL);
        button.setText(L.get("CHANGE_URI"));

        button.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (!checkItemSelected())
                    return;
                
                // Pre-filled with the current URI. A null result or an entry of only whitespace
                // leaves the namespace unchanged.
                String entered = RcpUtils.showInputDialog(window, L.get("CHANGE_URI"), L.get("ENTER_NEW_URI"), selected.getURI());
                if (entered != null && entered.trim().length() != 0)
                {
                    try
                    {
                        // Handed to removeNamespace. Each element in it afterwards is moved onto
                        // the newly created namespace.
                        ArrayList<Element> elementsNsRemoveFrom = new ArrayList<Element>();
                        
                        // remove old namespace
                        App.viewSelected.o.removeNamespace(element, selected.getPrefix(), elementsNsRemoveFrom);
                        
                        // create new one
                        Namespace created = null;
                        // An empty prefix marks the default namespace, which is recreated through
                        // setDefaultNamespace. Any other prefix is re-added with the new URI. For
                        // example, prefix "a" with its old URI is removed, then "a" is added with
                        // the entered URI.
                        if (selected.getPrefix().equals(""))
                        {
                            created = App.viewSelected.o.setDefaultNamespace(element, entered);
                        }
                        else
                        {
                            created = App.viewSelected.o.addNamespace(element, selected.getPrefix(), entered);
                            // When addNamespace returns null, no element is reassigned.
                            if (created != null)
                            {
                                for (Element curr : elementsNsRemoveFrom)
                                {
                                    curr.setNamespace(created); 
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // Removal may already have happened when the error is shown, and
                        // refreshList below shows whatever state remains.
                        MessageDialog.openError(window.getShell(), L.get("ERROR"), L.get("CHANGE_NS_ERROR", ex.getMessage()));
                    }
                    
                    refreshList();
                }
            }
        });
    }

    private void addDeleteButton(Composite parent)
    {
        Button button = new Button(parent, SWT.NULL);
        button.setText(L.get("DELETE"));

        button.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (!checkItemSelected())
                    return;
                
                // Declining the confirmation returns before anything is removed.
                boolean ok = RcpUtils.showConfirmDialog(window, L.get("CONFIRM_DELETE"), L.get("DELETE_ACTUALLY"));
                if (!ok)
                    return;

                ArrayList<Element> elementsNsRemoveFrom = new ArrayList<Element>();
                
                // remove old namespace
                App.viewSelected.o.removeNamespace(element, selected.getPrefix(), elementsNsRemoveFrom);

                // Reloads the list, so the deleted namespace disappears and the selection is
                // cleared.
                refreshList();
            }
        });
    }
    /**
     * Namespaces Content provider for table viewer
     */
    public class NamespacesContentProvider implements IStructuredContentProvider
    {
        public void dispose()
        {    
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }

        /**
         * Returns whatever list refreshList last stored. Because refreshList replaces the field,
         * viewer.refresh picks up the new list.
         */
        @Override
        public Object[] getElements(Object inputElement)
        {
            return namespaces.toArray();
        }    
    }

    /**
     * Provider for namespaces table viewer
     */
    public class NamespacesLabelProvider
    {
        public void createColumns(TableViewer viewer)
        {
            String[] titles = { "", "", "", "" };
            int[] bounds = {400, 100, 100, 100};

            // A single, movable, untitled column 400 pixels wide is created, using index 0 of the
            // title and width arrays.
            int i=0;
            // template
            TableViewerColumn col = new TableViewerColumn(viewer, SWT.NONE);
            col.getColumn().setWidth(bounds[i]);
            col.getColumn().setText(titles[i]);
            col.getColumn().setMoveable(true);
            col.setLabelProvider(new ColumnLabelProvider()
            {
                @Override
                public String getText(Object element)
                {
                    Namespace namespace = (Namespace) element;
                    String isDefaultNs = "";
                    // An empty prefix is tagged as the default namespace. For prefix "" and URI
                    // "u", the row shows the PREFIX label with "", the URI label with "u", then
                    // the DEFAULT_NS label in parentheses.
                    if (namespace.getPrefix().equals(""))
                    {
                        isDefaultNs = " ("+L.get("DEFAULT_NS")+")"; 
                    }

                    return L.get("PREFIX")+" \""+namespace.getPrefix()+"\", "+L.get("URI")+" "+"\""+namespace.getURI()+"\""+isDefaultNs;
                }
            });
        }
    }


    /**
     * Create standard buttons used by this dialog. 
     */
    protected void createButtonsForButtonBar(Composite parent)
    {
        // create the buttons
        createButton(parent, OK, IDialogConstants.OK_LABEL, true);
    }	

    /**
     * buttonpressed was called. It is called even before okPressed, cancelPressed methods
     */
    protected void buttonPressed(int buttonId)
    {
        // Handles only OK and CANCEL. Nothing is read from the widgets because edits were applied
        // when each action ran.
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
