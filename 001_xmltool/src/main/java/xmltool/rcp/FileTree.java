/*
 * Shows an XML document as a JFace tree and sends the user's edits on the selected nodes to the
 * Operator that changes the document. Only elements that have child elements become nodes.
 * fillTree builds a fresh TreeNode model under an unlabeled dummy root. reexpand then reopens
 * nodes from nodesExpanded, a list of element paths that the expansion listener keeps up to date,
 * and pathSelected plus scrollPosVertical let reselect and rescroll restore the view after edits.
 * A read-only combo lists the rulesets from the rules document; choosing one sets the view's
 * display rules, which decide each node's label, icon, allowed context-menu actions and template
 * list. The constructor must run first, because init creates the viewer, combo, actions and menu
 * that every other method uses.
 */
package xmltool.rcp;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.misc.Pair;
import com.obtavio.misc.PathSteps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

import xml.LogHandler;

import xmltool.Operator;
import xmltool.TreeNode;
import xmltool.dialogs.DialogHelper;
import xmltool.dialogs.InfotextDialog;
import xmltool.dialogs.ThreeValuesInputDialog;
import xmltool.dialogs.TwoValuesInputDialog;
import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.AppActions;
import xmltool.misc.AppOptions;
import xmltool.misc.MappingUtils;
import xmltool.misc.RcpUtils;
import xmltool.misc.RuleUtils;
import xmltool.misc.Utils;
import xmltool.misc.XmlUtils;
import xmltool.rcp.views.FileView;
import xmltool.rules.AllowedOperations;
import xmltool.rules.DisplayRule;

/**
 * The left tree view which shows the file that's edited as XML elements in a tree structure.
 *
 */
public class FileTree {
    
    /**
     * Shared by every FileTree instance: the first constructor call creates it, and it is never
     * disposed here. The label provider returns it whenever no display rule supplies an icon.
     */
    private static Image IMAGE_FOLDER = null;
    
    // no-ruleset selected (needed only for entry in combobox)
    private static String NO_RULESET_STRING = "<" + L.get("NO_RULES") + ">";

    /**
     * Shows the TreeNode model; its input is always rootDummy once fillTree has run.
     */
    private TreeViewer viewer;
    /**
     * When true, selecting a node also moves the file view's text editor to the selected element.
     */
    boolean showTextedit;
    MenuManager menuMgr;
    Composite parent;
    /**
     * The Operator for this file; the constructor registers this tree as its fileTree so that
     * other code, such as jumpToRuleAction on the rules view, can reach the tree through the
     * operator.
     */
    Operator o;
    FileView fileView;

    Composite wrapper;
    Combo rulesetsCombo;
    /**
     * Node for the document's root element. It is replaced on every full refill, so TreeNode
     * references kept across a refill point into the old model; code that must survive a refill
     * looks nodes up again by path.
     */
    TreeNode rootNode;
    /**
     * Viewer input whose only child is rootNode, so the root element itself appears as the single
     * top-level item.
     */
    TreeNode rootDummy;
    /**
     * Path of the last selected element, so reselect can find that element, or its nearest
     * existing parent, after the model is rebuilt.
     */
    PathSteps pathSelected = null; // which element has been selected? 
    /**
     * Set by fillTree(Document) and reused by refreshTree, so refreshTree works only after the
     * first fillTree(Document).
     */
    Document document;
    /**
     * Ruleset name last applied through the combo, or null for none; createTemplate passes it on
     * so the new template opens with the same ruleset.
     */
    String currRuleset = null;

    Action addAttributeAction;
    Action addElementAction;
    Action addComplexElementAction;
    Action duplicateElementAction;
    Action duplicateElementInsertAction;
    Action deleteElementAction;
    Action renameAction;
    Action pasteAction;
    Action copyAction;
    Action createTemplate;
    Action addNamespaceAction;
    Action jumpToRuleAction; 
    
    /**
     * A fixed pool of ten actions built once in createActions; addTemplateList relabels and
     * re-identifies them each time the menu opens, so at most ten templates appear in the New
     * submenu.
     */
    ArrayList<Action> addTemplatesActions = new ArrayList<Action>();
    
    /**
     * Paths of the nodes the user has expanded. The list may hold duplicates, because treeExpanded
     * adds without checking. Paths, not nodes, are stored, so an expanded node stays open after a
     * rebuild as long as an element with the same path still exists.
     */
    ArrayList<PathSteps> nodesExpanded = new ArrayList<PathSteps>();
    
    /**
     * Vertical scroll bar position saved by storeScrollPos and restored by rescroll, which
     * selectNode and deleteElementAction call after changing the selection.
     */
    int scrollPosVertical = 0;
    /**
     * Makes only the first fillTree select the root node; later refills leave selection restoring
     * to reselect.
     */
    boolean firstRender = true;


    /**
     * Registers with the Operator before building widgets. The folder image is created lazily once
     * and then shared by all instances.
     */
    public FileTree(FileView viewPart, Operator o, Composite parent, boolean showTextedit) {
        this.parent = parent;
        this.o = o;
        this.fileView = viewPart;
        this.showTextedit = showTextedit;
        o.fileTree = this;

        if (IMAGE_FOLDER == null) {
        	IMAGE_FOLDER = RcpUtils.getImageDescriptorApplication("folder.png").createImage();
        }

        init(parent);
    }
    

    /**
     * Builds a one-column wrapper with the tree above the ruleset combo, then attaches the
     * listeners, fills the combo, and creates the actions and the context menu. The listeners
     * refer to actions that are created later in this method; this works because listeners only
     * fire on later user events. createActions must run before createContextMenu, which adds those
     * actions to the menu.
     */
    public void init(Composite parent) {
        wrapper = new Composite(parent, SWT.BORDER);

        // Zero margins and spacing so the tree and combo fill the wrapper edge to edge.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginLeft = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        wrapper.setLayout(gridLayout);
        
        // ********** the Tree control **********
        viewer = new TreeViewer(wrapper, SWT.MULTI);

        viewer.setContentProvider(new ViewContentProvider());
        viewer.setLabelProvider(new ViewLabelProvider());

        // Every selection change pushes the first selected element to the edit pane and, if
        // enabled, to the text editor.
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                applySelectionToTextedit();
            }
         });
        
        // remember expanded nodes, so they can be re-expanded after the tree is refilled
        viewer.addTreeListener(new ITreeViewerListener() {
            // The refresh of the parent is posted with asyncExec so it runs after the viewer has
            // finished collapsing. The node's path is dropped from nodesExpanded so later refills
            // leave it closed. Paths of its expanded descendants stay in the list, but reexpand
            // only opens them once this node is remembered as expanded again.
            public void treeCollapsed(TreeExpansionEvent event) {
                final TreeNode treeNode = (TreeNode) event.getElement();
                
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        viewer.refresh(treeNode.getParent()); 
                    }
                });
                            
                final PathSteps steps = XmlUtils.getPathSteps(treeNode.getElement(), null); 
                removeFromNodesExpanded(steps);
            }
            
            // Decides which remembered descendants to reopen. A remembered path is skipped if it
            // no longer maps to a node, or if isDeeper holds against any remembered path. A
            // remaining path is kept only if RcpUtils.isAncestor relates it to the node just
            // expanded. The expanded node's path is added afterwards, and the reopening is posted
            // asynchronously so it runs after the viewer has created the new child items.
            public void treeExpanded(TreeExpansionEvent event) {
                final TreeNode treeNode = (TreeNode) event.getElement();
                final ArrayList<TreeNode> nodesToExpand = new ArrayList<TreeNode>();
                
                for (PathSteps steps : nodesExpanded) { 
                    TreeNode found = RcpUtils.getNode(viewer.getTree(), rootNode, steps);
                    if (found == null) {
                        continue; 
                    }
                    
                    boolean deeperNodeExpanded = false;
                    
                    for (PathSteps curr : nodesExpanded) {
                        if (steps.isDeeper(curr)) {
                            deeperNodeExpanded = true;
                            break;
                        }
                    }
                    
                    if (!deeperNodeExpanded) {
                        // only descendants of the node just expanded
                        boolean isAncestor = RcpUtils.isAncestor(treeNode, found);
                        if (isAncestor) {
                            nodesToExpand.add(found);
                        }
                    }
                }
                // Added without a duplicate check; removeFromNodesExpanded therefore removes
                // repeatedly.
                nodesExpanded.add(XmlUtils.getPathSteps(treeNode.getElement(), null));
                
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        for (TreeNode curr : nodesToExpand) {
                            expandNode(curr);
                        }
                        viewer.refresh(treeNode.getParent());
                    }
                }); 
                
            }
        });
        
        viewer.getControl().addKeyListener(new KeyListener() {
            
            public void keyReleased(KeyEvent e) {           
            }
            
            // Delete chooses the node to select next before deleting, because the selected node is
            // gone afterwards. It prefers the next sibling and falls back to the previous one, and
            // only does so when exactly one node is selected. For Ctrl+C and Ctrl+V, doit is set
            // to false so the tree control does not also process the keystroke.
            public void keyPressed(KeyEvent e) {
                int mask = e.stateMask;
                
                if (e.keyCode == SWT.DEL) {
                    // select new node
                    ArrayList<TreeNode> nodesSelected = getNodesSelected();
                    TreeNode sibling = null;
                    if (nodesSelected.size() == 1) {                  
                        // using next sibling
                        sibling = RcpUtils.getNextSibling(nodesSelected.get(0));
                        if (sibling == null) {
                            // using previous sibling
                            sibling = RcpUtils.getPreviousSibling(nodesSelected.get(0));
                        }
                    }
                    deleteElementAction.run();
                    if (sibling != null) {
                        selectNode(sibling.getElement(), false);
                    }
                }                
                
                if ((mask & SWT.CTRL) != 0) {
                    // Letter keys arrive as their lowercase character codes, whether or not Shift
                    // is pressed.
                    if (e.keyCode == 'c') {
                        copyAction.run();
                        e.doit = false;
                    }
                    if (e.keyCode == 'v') {
                        pasteAction.run();
                        e.doit = false;
                    }
                }
            }
        });
        
     // expand two levels... with this setting, all elements at level 1 (root) and level 2 are shown as expandable/collapsable
        viewer.setAutoExpandLevel(2); 

        GridData gridData = new GridData();
        gridData.verticalAlignment = GridData.FILL;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.grabExcessHorizontalSpace = true;
        viewer.getControl().setLayoutData(gridData);
        
        // ********** Tree control END **********

        // ********** scroll wheel: move up or down item **********
        viewer.getControl().addMouseWheelListener(new MouseWheelListener() { 
            // With Ctrl held, the wheel moves the single selected node past its neighbour instead
            // of scrolling. A negative count looks up the next sibling and passes down as true; a
            // positive count looks up the previous sibling. If several nodes are selected, an
            // error is shown; if none is selected, or there is no sibling in that direction,
            // nothing happens.
            public void mouseScrolled(MouseEvent e) {
                int mask = e.stateMask;
                if ((mask & SWT.CTRL) != 0) {                   
                    // move item up or down with scroll wheel
                    
                    ArrayList<TreeNode> nodesSelected = getNodesSelected();
                    if (nodesSelected.size() > 1) {
                        MessageDialog.openError(fileView.getSite().getShell(), L.get("CANNOT_MOVE"),
                                L.get("ONE_ELEMENT_FOR_MOVE"));
                        return;
                    }
                    if (nodesSelected.size() == 0)
                        return;
                    TreeNode node = nodesSelected.get(0);
                    
                    boolean down = e.count < 0;
                    
                    TreeNode sibling = null;
                    if (down) {
                        sibling = RcpUtils.getNextSibling(node);
                    } else {
                        sibling = RcpUtils.getPreviousSibling(node);
                    }
                    if (sibling == null) {
                        return; // no next sibling
                    }

                    fileView.o.moveContentBeforeOrAfter(node.getElement(), sibling.getElement(), down);
                    
                    // Selected again by element path, because the node object may no longer be in
                    // the viewer once the move has been applied.
                    selectNode(node.getElement(), false);
                }
            }
        });
        // ********** scroll wheel: move up or down item END **********

        // ******* Combobox (with rulesets) *******
        rulesetsCombo = new Combo(wrapper, SWT.DOWN | SWT.READ_ONLY);

        rulesetsCombo.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                handleRulesetSelectedChanged();
            }
        });

        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        rulesetsCombo.setLayoutData(gridData);

        updateRulesetList();

        // ********** actions *****************
        createActions();
        createContextMenu();
    }


    /**
     * Uses only the first selected node. With an empty selection it returns before updating
     * pathSelected, so a later reselect still targets the previous element.
     */
    private void applySelectionToTextedit() {
        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        TreeNode nowSelected = (TreeNode) selection.getFirstElement();
        if (nowSelected == null) {
            return;
        }
        
        setSelected(nowSelected);
        
        fileView.o.editPane.setElement(nowSelected.getElement());
        if (showTextedit) {
            o.fileView.selectElementInTextedit(nowSelected.getElement());
        }
    }
    

    /**
     * ArrayList.remove(Object) drops only the first equal element, so the loop repeats until no
     * equal PathSteps remains. For example, [p, q, p] becomes [q].
     */
    private void removeFromNodesExpanded(PathSteps steps) {
        while(nodesExpanded.contains(steps)) {
            nodesExpanded.remove(steps); // in case, duplicates...
        }     
    }


    /**
     * @param treeNode to expand
     * @return true, if the node is a leaf and so has nothing to expand; it then no longer
     * needs to be remembered as expanded.
     */
    private boolean expandNode(TreeNode treeNode) {
        // Returns true for a node without child nodes; reexpand uses this to forget such nodes.
        // Otherwise the node is opened exactly one level.
        TreeNode[] children = treeNode.getChildren();
        if (children.length == 0) {
            return true; // nothing to be expanded
        }
        viewer.expandToLevel(treeNode, 1);
        
        return false;
    }


    /**
     * Copies the viewer selection, in order, into a new list that callers may modify; the list is
     * empty when nothing is selected.
     */
    public ArrayList<TreeNode> getNodesSelected() {
        ArrayList<TreeNode> nodesSelected = new ArrayList<TreeNode>();

        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        for (Iterator<TreeNode> it = selection.iterator(); it.hasNext();) {
            nodesSelected.add(it.next());
        }
        return nodesSelected;
    }


    /**
     * Disabling the combo leaves the current ruleset applied; it only blocks changes.
     */
    public void setRulesetsComboEnabled(boolean enabled) {
        rulesetsCombo.setEnabled(enabled);
    }


    /**
     * Runs the action directly. JFace Action.run does not check isEnabled, so this bypasses the
     * enablement that applyRuleToContextMenu sets.
     */
    public void doCopy() {
        copyAction.run();
    }


    public void doDelete() {
        deleteElementAction.run();
    }


    public void doPaste() {
        pasteAction.run();
    }


    /**
     * Uses the insert variant of duplication, not duplicateElementAction.
     */
    public void doDuplicate() {
        duplicateElementInsertAction.run();
    }


    public void doAddAttribute() {
        addAttributeAction.run();
    }


    public void doAddElement() {
        addElementAction.run();
    }


    public void doAddComplexElement() {
        addComplexElementAction.run();
    }


    public void doAddNamespace() {
        addNamespaceAction.run();
    }


    public void doRename() {
        renameAction.run();
    }


    /**
     * Must be called before a rebuild that may reset the scroll bar, so that rescroll can restore
     * the saved position.
     */
    public void storeScrollPos() {
        scrollPosVertical = viewer.getTree().getVerticalBar().getSelection(); 
    }


    /**
     * Reads the combo's current item and maps the placeholder to null before handing the name to
     * the view. It then rebuilds the tree so labels and icons follow the new display rules. The
     * choice is stored per file in the options only for normal files, not for other file types.
     */
    public void handleRulesetSelectedChanged() {
        String item = rulesetsCombo.getItem(rulesetsCombo.getSelectionIndex());

        if (item.equals(NO_RULESET_STRING)) {
            item = null;
        }

        fileView.setRuleset(item);

        // reapply display rules and repaint
        refreshTree();

        // if some temp-file, don't add to preferences...
        if (o.fileType == Operator.FILE_TYPE_NORMAL) {
            AppOptions.onRulesetChange(o.file, item);
        }

        currRuleset = item;
    }


    /**
     * Select a ruleset from outside the tree view
     * @param name of the ruleset to select, or null for no ruleset
     * @return true, if the ruleset was found
     */
    public boolean selectRuleset(String name) {
        // null selects index 0, the placeholder that updateRulesetList keeps first; an unknown
        // name leaves the combo unchanged and returns false. For example, items [placeholder, a,
        // b] and name b give index 2. SWT's Combo.select fires no selection event, so the change
        // handler is called explicitly.
        if (rulesetsCombo.isDisposed()) {
            return false;
        }
        String[] items = rulesetsCombo.getItems();

        int index = 0;
        if (name == null) {
            index = 0; // no ruleset selected
        } else {
            index = Arrays.asList(items).indexOf(name);
        }
        if (index == -1) {
            return false; // not found
        }

        rulesetsCombo.select(index); // selects ruleset in the combobox
        handleRulesetSelectedChanged(); // applies selected ruleset to file

        return true;
    }


    /**
     * Rebuilds the model from the stored document and then refreshes the viewer; fillTree alone
     * does not refresh.
     */
    public void refreshTree() {
        fillTree(document); // redisplay tree
        repaintTree();
    }


    /**
     * Failures are only logged, so a refresh error does not interrupt the caller.
     */
    public void repaintTree() {
        try {
            viewer.refresh();
        }
        catch(Exception e) {
            LogHandler.error("In repaintTree()", e);
        }
    }


    /**
     * Updates the combo in place instead of clearing it, so the current selection can survive.
     * Names not yet present are appended, and old entries no longer named are removed; the
     * placeholder is added only into an empty combo and never removed. For example, items
     * [placeholder, a, b] with names [b, c] become [placeholder, a, b, c] and then [placeholder,
     * b, c].
     */
    public void updateRulesetList() {
        ArrayList<String> names = MappingUtils.getRulesetNames(AppOptions.rulesDocument.getRootElement());

        // fill combobox with Rulesets (if they are new)
        // including "no rulset" on first place
        if (rulesetsCombo.getItemCount() == 0) {
            rulesetsCombo.add(NO_RULESET_STRING);
        }
        String[] items = rulesetsCombo.getItems();
        
        // A snapshot taken before additions, so the removal loop checks only entries that existed
        // beforehand.
        List<String> entries = Arrays.asList(items);

        for (String name : names) {
            if (!entries.contains(name)) {
                rulesetsCombo.add(name);
            }
        }

        // remove old entries
        for (String entry : entries) {
            if (!names.contains(entry) && !entry.equals(NO_RULESET_STRING)) {
                rulesetsCombo.remove(entry);
            }
        }
    }
    
    
    /**
     * Note: this does not refresh the viewer; use refreshTree() for that purpose
     * @param document
     */
    public void fillTree(Document document) {
        // Stored for refreshTree before the model is rebuilt from the root element.
        this.document = document;
        fillTree(document.getRootElement());
    }


    /**
     * Fills just a part of the tree, starting from the specified element.
     */
    public void fillTreeFromElement(Element element, TreeNode treeNode) {
        // Builds nodes below treeNode from element's child elements, then sets the unchanged
        // rootDummy as input again so the viewer rebuilds its items, and restores expansion.
        // Redraw is off meanwhile to avoid intermediate painting.
        viewer.getControl().setRedraw(false);
        handleElement(element, treeNode);        

        viewer.setInput(rootDummy);
        reexpand();
        
        viewer.getControl().setRedraw(true);
    }    
    

    /**
     * Replaces the whole model: new dummy and root nodes, recursive population, new input, then
     * re-expansion of remembered paths. Every TreeNode held from before this call is stale
     * afterwards.
     */
    private void fillTree(Element root) {
        viewer.getControl().setRedraw(false);

        rootDummy = new TreeNode(null);
        rootNode = new TreeNode(root);
        handleElement(root, rootNode);
        rootDummy.addChild(rootNode);

        viewer.setInput(rootDummy);
        reexpand();
        
        viewer.getControl().setRedraw(true);

        // Only the very first fill selects the root, giving the edit pane an initial element.
        if (firstRender) {
            selectNode(rootNode.getElement(), false);
            firstRender = false;
        }
    }


    /**
     * Opens each remembered path that still resolves to a node, but only when allParentsExpanded
     * agrees, so nodes inside a collapsed branch stay closed. For example, with /a, /a/b and /c/d
     * remembered but /c not remembered, /c/d is skipped. Nodes found to have no children are
     * forgotten afterwards.
     */
    public void reexpand() {
        ArrayList<TreeNode> nodesToBeRemovedFromExpanded = new ArrayList<TreeNode>();
        
        for (PathSteps steps : nodesExpanded) { 
            TreeNode treeNode = RcpUtils.getNode(viewer.getTree(), rootNode, steps);
            if (treeNode == null) {
                continue;
            }
            
            boolean allParentsExpanded = RcpUtils.allParentsExpanded(nodesExpanded, treeNode); 
            if (allParentsExpanded) {  
                boolean removeFromNodesExpanded = expandNode(treeNode);
                if (removeFromNodesExpanded) {
                    // collected first, removing while iterating would cause a ConcurrentModificationException
                    nodesToBeRemovedFromExpanded.add(treeNode);
                }
            }
        }

        for (TreeNode treeNode : nodesToBeRemovedFromExpanded) {
            // Removes one occurrence of the path per collected node.
            nodesExpanded.remove(XmlUtils.getPathSteps(treeNode.getElement(), null)); 
        }
    }


    /**
     * After a rebuild, selects the remembered element, or the nearest existing parent if that
     * element is gone, for example after it was deleted. It does nothing if nothing was ever
     * selected.
     */
    public void reselect() {
        if (pathSelected == null) return;
        
        TreeNode treeNode = RcpUtils.getExistingNodeOrParent(viewer.getTree(), rootNode, pathSelected);
        if (treeNode != null) {
            RcpUtils.selectNode(viewer, treeNode);
        }
    }


    public void rescroll() {
        // Restores only the vertical position saved by storeScrollPos.
        viewer.getTree().getVerticalBar().setSelection(scrollPosVertical);
    }


    /**
     * Adds the subnodes of element to the tree.
     * @param element
     * @param treeNode
     */
    private void handleElement(Element element, TreeNode treeNode) {
        // Recurses only into child elements that themselves have subelements, so elements without
        // child elements never become nodes. For example, with a root holding b (text only) and c
        // (containing d), only c gets a node under the root, and d gets none.
        List children = element.getChildren();

        for (Object child : children) {
            if (child instanceof Element) {
                Element childElement = (Element) child;
                if (XmlUtils.hasSubelements(childElement)) {
                    TreeNode newChild = new TreeNode(childElement);
                    treeNode.addChild(newChild);
                    handleElement(childElement, newChild);
                }
            }
        }
    }


    /**
     * Exposes the TreeNode model to the viewer. Because the input is rootDummy, getElements yields
     * just rootNode; input that is not a TreeNode yields no items and no parent.
     */
    class ViewContentProvider implements IStructuredContentProvider, ITreeContentProvider {
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }


        public void dispose() {
        }


        public Object[] getElements(Object parent) {
            return getChildren(parent);
        }


        public Object getParent(Object child) {
            if (child instanceof TreeNode) {
                return ((TreeNode) child).getParent();
            }
            return null;
        }


        public Object[] getChildren(Object parent) {
            if (parent instanceof TreeNode) {
                return ((TreeNode) parent).getChildren();
            }
            return new Object[0];
        }


        public boolean hasChildren(Object parent) {
            if (parent instanceof TreeNode) return ((TreeNode) parent).hasChildren();
            return false;
        }
    }

    /**
     * Label text and icon come from the last display rule in fileView.displayRules that matches
     * the node's element. Icons are cached per file name and disposed with the provider;
     * IMAGE_FOLDER is not in the cache and so is not disposed here.
     */
    class ViewLabelProvider extends LabelProvider {
        HashMap<String, Image> icons = new HashMap<String, Image>();

        public void dispose() {
            for (Image icon : icons.values())
                icon.dispose();
            super.dispose();
        }

        public String getText(Object obj) {
            TreeNode node = (TreeNode) obj;
            
            Element element = node.getElement();
            
            DisplayRule rule = Utils.getLastDisplayRuleMatching(fileView.displayRules, element);
            
            if (rule != null) {
                // A rule whose text expression fails shows the localized invalid label instead of
                // breaking the tree.
                try {
                    return rule.getText(element);
                } catch (Exception e) {
                    return L.get("INVALID"); // default in case of invalid XPath expression
                }
            } else {
                // Without a matching rule, the node's full name is shown.
                return node.getFullName();
            }
        }

        public Image getImage(Object obj) {
            TreeNode node = (TreeNode) obj;
            
            Element element = node.getElement();
            DisplayRule rule = Utils.getLastDisplayRuleMatching(fileView.displayRules, element);

            if (rule != null) {
                String iconName = rule.getIcon();

                if (iconName != null) {// use custom icon for element in the XML-tree
                    // The Image(Display, String) constructor loads from a file path, so
                    // icons/<name> is resolved relative to the process working directory. Each
                    // icon is loaded once per provider.
                    String iconKey = "icons/" + iconName;
                    if (!icons.containsKey(iconKey)) {
                        icons.put(iconKey, new Image(PlatformUI.getWorkbench().getDisplay(), "icons/" + iconName));
                    }
                    return icons.get(iconKey);
                } 
            }

            // if no display rule is defined
            return IMAGE_FOLDER;
        }
    }


    /**
     * setRemoveAllWhenShown empties the menu before every showing, so the listener rebuilds it
     * each time with current enablement and the template list for the current selection.
     * Registering with the site lets other workbench contributions add entries to this menu.
     */
    private void createContextMenu() {
        // Create menu manager.
        menuMgr = new MenuManager();
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                applyRuleToContextMenu(mgr); // enable/disable depending on allowed operations

                mgr.add(addAttributeAction);
                mgr.add(addElementAction);
                mgr.add(addComplexElementAction);
                mgr.add(duplicateElementAction);
                mgr.add(duplicateElementInsertAction);
                mgr.add(addNamespaceAction);
                
                mgr.add(new Separator());
                addTemplateList(mgr);
                
                mgr.add(new Separator());
                mgr.add(renameAction);
                mgr.add(copyAction);
                mgr.add(pasteAction);
                mgr.add(deleteElementAction);

                mgr.add(new Separator());
                mgr.add(jumpToRuleAction);
                
                mgr.add(new Separator());
                mgr.add(createTemplate);
            }
        });

        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        fileView.getSite().registerContextMenu(menuMgr, viewer);
    }


    /**
     * Rules of the selected nodes decide the attribute, element, rename, paste and new-template
     * actions. Rules of their parents decide duplicate and delete, since those change the parent's
     * children. The root has no parent, so it is dropped before the parents are collected; the
     * index steps back after each removal so the next entry is not skipped.
     */
    private void applyRuleToContextMenu(IMenuManager mgr) {
        ArrayList<TreeNode> nodesSelected = getNodesSelected();
        
        HashSet<DisplayRule> rules = getDisplayRules(fileView.displayRules, nodesSelected);
        AllowedOperations allowed = DisplayRule.getSharedAllowedOperations(rules);
        
        // for some operations the rules of the parents decide; the root node has no parent
        
        // remove root from nodes
        for (int i = 0; i < nodesSelected.size(); i++) {
            // Identity comparison; this list is a fresh copy, so removing from it leaves the
            // viewer selection unchanged.
            if (nodesSelected.get(i) == getRootNode()) {
                nodesSelected.remove(i);
                i--;
            }
        }
        
        ArrayList<TreeNode> parents = RcpUtils.getParents(nodesSelected);
        
        HashSet<DisplayRule> parentRules = getDisplayRules(fileView.displayRules, parents);
        AllowedOperations parentAllowed = DisplayRule.getSharedAllowedOperations(parentRules);
        
        addAttributeAction.setEnabled(allowed.addOrRemoveAttribute);
        addElementAction.setEnabled(allowed.addOrRemoveElement);
        addComplexElementAction.setEnabled(allowed.addOrRemoveElement);
        duplicateElementAction.setEnabled(parentAllowed.addOrRemoveElement);
        duplicateElementInsertAction.setEnabled(parentAllowed.addOrRemoveElement);
        renameAction.setEnabled(allowed.edit);
        pasteAction.setEnabled(allowed.addOrRemoveElement);
        deleteElementAction.setEnabled(parentAllowed.addOrRemoveElement);
        createTemplate.setEnabled(allowed.createNewTemplate);
        
        // The label reflects whether any selected node matches a rule.
        if (rules.size() > 0) {
            jumpToRuleAction.setText(L.get("JUMP_TO_RULE"));
        } else {
            jumpToRuleAction.setText(L.get("CREATE_NEW_RULE"));
        }
    }


    private void setSelected(TreeNode treeNode) {
        // Path from XmlUtils.getPathSteps with a null second argument, matching how nodesExpanded
        // entries are built, so both can be compared with the same lookups.
        pathSelected = XmlUtils.getPathSteps(treeNode.getElement(), null);
    }


    /**
     * Looks the node up by the element's path in the current model, so it works with elements
     * obtained after a rebuild. The node that RcpUtils.selectNode actually selected is stored as
     * pathSelected, and the saved scroll position is restored. With expand true, the node is also
     * opened one level and its path remembered so refills keep it open. If no node matches, a
     * message is printed to stderr and nothing is selected.
     */
    public void selectNode(Element element, boolean expand) {
        // Redraw stays off until the selection is done, so only the final state is painted.
        viewer.getTree().setRedraw(false); // only final redraw etc. reduces flickering

        PathSteps steps = XmlUtils.getPathSteps(element, null);
        TreeNode node = RcpUtils.getNode(getTree(), rootNode, steps);

        if (node != null) {
            TreeNode select = RcpUtils.selectNode(viewer, node);
            setSelected(select);
            rescroll();
        } else {
            System.err.println("TreeNode == null: " + element);
        }
        viewer.getTree().setRedraw(true);

        if (expand && node != null) { // expand also to subnodes
            expandNode(node);
            nodesExpanded.add(steps);
        }
    }


    /**
     * The action's id holds the template name without extension, set by addTemplateList.
     */
    private void triggerAddTemplate(Action action) {
        String templateName = action.getId();
        triggerAddTemplate(templateName);
    }
    
    /**
     * Names starting with int_ come from the application's own templates (the prefix stays part of
     * the file name); all other names come from the user's templates. The template is added to
     * each selected element, and the selection is then restored by path.
     */
    private void triggerAddTemplate(String templateName) {
        ArrayList<TreeNode> nodesSelected = getNodesSelected();
        for (TreeNode curr : nodesSelected) {
            if (templateName.startsWith("int_")) {
                App.addApplicationTemplate(fileView.o, curr.getElement(), templateName + ".xml");
            } else {
                App.addTemplate(fileView.o, curr.getElement(), templateName + ".xml"); 
            }
        }
        
        reselect();
    }


    /**
     * Returns the set of DisplayRules matching the elements of the given TreeNodes.
     * 
     * @param rules
     * @param nodes
     */
    private static HashSet<DisplayRule> getDisplayRules(ArrayList<DisplayRule> rules, ArrayList<TreeNode> nodes) {
        // A set, so several nodes matching the same rule count once; nodes without a matching rule
        // add nothing, and an empty set means none matched.
        HashSet<DisplayRule> matchingRules = new HashSet<DisplayRule>();
        
        for (int i = 0; i < nodes.size(); i++) {
            DisplayRule rule = Utils.getLastDisplayRuleMatching(rules, nodes.get(i).getElement());
            if (rule != null) {
                matchingRules.add(rule);
            }
        }
        return matchingRules;
    }

    
    /**
     * Returns null for an empty list. While the candidate is still null, the next node's rule
     * becomes the candidate. Once there is a candidate, the result becomes null as soon as a later
     * node matches no rule, or a rule that is not equal to it.
     */
    private static DisplayRule findSharedDisplayRule(ArrayList<DisplayRule> rules, ArrayList<TreeNode> nodes) {
        DisplayRule rule = null;
        
        for (int i = 0; i < nodes.size(); i++) {
            if (rule == null) {
                rule = Utils.getLastDisplayRuleMatching(rules, nodes.get(i).getElement());
            } else {
                DisplayRule found =  Utils.getLastDisplayRuleMatching(rules, nodes.get(i).getElement());
                if (found == null) {
                    rule = null; // some node items did not match...
                    break;
                } else if (!found.equals(rule)) {
                    rule = null;
                    break;
                }
            }
                
        }
        return rule;
    }


    /**
     * Fills the New submenu from the templatesAvailable child of the rule shared by all selected
     * nodes, split at commas without trimming. The first ten entries are used; the label drops an
     * int_ prefix, and the id keeps the full name for triggerAddTemplate. With no shared rule or
     * no entries, a single disabled placeholder is shown.
     */
    private void addTemplateList(IMenuManager mgr) {        
        // the list of items the user can choose all belong to the same rule (enable/disable them based on this)
        boolean hasItems = false;
        
        ArrayList<TreeNode> nodesSelected = getNodesSelected();
        DisplayRule rule = findSharedDisplayRule(fileView.displayRules, nodesSelected);
        
        MenuManager submenuManager = new MenuManager(L.get("NEW"));

        if (rule != null) {
            String templatesString = rule.getChild("templatesAvailable"); 
            String[] templates = new String[0]; 
            if (templatesString != null) {
                templates = templatesString.split(",");
            }
            
            // fetch templates, by getting templatesActions, configure them and add them to the submenu
            for (int i = 0; i < 10; i++) {
                if (i < templates.length) {
                    String name = templates[i];
                    if (name.startsWith("int_")) {
                        name = name.substring("int_".length());
                    }
                    addTemplatesActions.get(i).setText(name); // template label, without the "int_" prefix
                    addTemplatesActions.get(i).setId(templates[i]); // templateFilename
                    submenuManager.add(addTemplatesActions.get(i));
                    hasItems = true;
                }
            }
        }
        
        if (!hasItems) {
            // mark this list as unenabled and show "no items"
            
            Action dummyAction = new Action("<" + L.get("NONE") + ">") {};
            dummyAction.setEnabled(false);
            submenuManager.add(dummyAction);
        }
        
        mgr.add(submenuManager);
    }

    
    /**
     * Re-selects by path only for a single selection; with several nodes, there is no single
     * element to select.
     */
    private void selectNodeAfterEdit(ArrayList<TreeNode> nodesSelected) {
        if (nodesSelected.size() == 1) {
            selectNode(nodesSelected.get(0).getElement(), false);
        }
    }

    
    /**
     * The ten template actions start with ids "0" to "9" and empty labels; addTemplateList
     * overwrites both before the actions are shown in the menu. Every edit action works on all
     * selected nodes.
     */
    public void createActions() {
        // initialize actions (10 empty templateActions) for templates, which we will assign to the 
        // delivered objects
        for(int i = 0; i < 10; i++) {
            Action action = new Action("") {
                public void run() {
                    triggerAddTemplate(this);
                }
            };
            action.setId(i + "");
            addTemplatesActions.add(action);
        }
        
        // A null dialog means the user cancelled. The same attribute name and value are set on
        // every selected element.
        addAttributeAction = new Action(L.get("ADD_ATTRIBUTE")) {
            public void run() {
                TwoValuesInputDialog dialog = DialogHelper.showAddAttributeDialog(fileView.getSite().getShell());
                if (dialog == null) { // operation was cancelled
                    return;
                }
                
                ArrayList<TreeNode> nodesSelected = getNodesSelected();
                for (TreeNode curr : nodesSelected) {
                    fileView.o.setAttribute(curr.getElement(), dialog.getValue1(), dialog.getValue2());
                }
                selectNodeAfterEdit(nodesSelected);
            }
        };

        addElementAction = new Action(L.get("ADD_ELEMENT2")) {
            public void run() {
                TwoValuesInputDialog dialog = DialogHelper.showAddContentDialog(fileView.getSite().getShell());
                if (dialog == null) { // operation was cancelled
                    return;
                }
                
                ArrayList<TreeNode> nodesSelected = getNodesSelected();
                for (TreeNode curr : nodesSelected) {
                    fileView.o.addElement(curr.getElement(), dialog.getValue1(), dialog.getValue2());
                }
                selectNodeAfterEdit(nodesSelected);
            }
        };
        addElementAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("new_element.png"));

        addComplexElementAction = new Action(L.get("ADD_ELEMENT")) {
            public void run() {
                // Asks for a new element name plus the name and value of one child element; any
                // result other than OK aborts.
                ThreeValuesInputDialog dialog = new ThreeValuesInputDialog(fileView.getSite().getShell(), L
                        .get("ADD_ELEMENT"), L.get("NODE_NAME"), L.get("SUB_ELEMENT_NAME"),
                        L.get("SUB_ELEMENT_VALUE"), "", "", "");

                int returnCode = dialog.open();

                if (returnCode != Dialog.OK) {
                    return;
                }

                String nameComplex = dialog.getValue1();
                String nameChild = dialog.getValue2();
                String value = dialog.getValue3();

                ArrayList<TreeNode> nodesSelected = getNodesSelected();
                for (TreeNode curr : nodesSelected) {
                    Element newElement = fileView.o.addComplexElement(curr.getElement(), nameComplex, nameChild, value);
                    // The newly created element is selected only when exactly one node was
                    // selected.
                    if (nodesSelected.size() == 1) {
                        selectNode(newElement, false);
                    }
                }
            }
        };
        addComplexElementAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("new_element2.png"));

        duplicateElementAction = new Action(L.get("DUPLICATE_END2")) {
            public void run() {
                ArrayList<TreeNode> nodesSelected = getNodesSelected();
                for (TreeNode curr : nodesSelected) {
                    // The root is skipped with an error dialog, but the loop goes on to duplicate
                    // the remaining selected nodes.
                    if (curr.equals(rootNode)) {
                        MessageDialog.openError(fileView.getSite().getShell(), L
                                .get("NOT_POSSIBLE"), L.get("CANNOT_DUPLICATE_ROOT"));
                        continue;
                    }
                    
                    Element newElement = fileView.o.duplicateElement(curr.getElement());
                    if (nodesSelected.size() == 1) {
                        selectNode(newElement, false);
                    }
                }
            }
        };

        duplicateElementInsertAction = new Action(L.get("DUPLICATE_AFTER2")) {
            public void run() {
                ArrayList<TreeNode> nodesSelected = getNodesSelected();
                for (TreeNode curr : nodesSelected) {
                    if (curr.equals(rootNode)) {
                        MessageDialog.openError(fileView.getSite().getShell(), L
                                .get("NOT_POSSIBLE"), L.get("CANNOT_DUPLICATE_ROOT"));
                        continue;
                    } 
                              
                    // The returned Content is cast to Element for selection when exactly one node
                    // was selected.
                    Content duplicate = fileView.o.duplicateInsertContent(curr.getElement());
                    if (nodesSelected.size() == 1) {
                        selectNode((Element) duplicate, false);
                    }
                }
            }
        };
        
        addNamespaceAction = new Action(L.get("ADD_NAMESPACE")) {
            public void run() {
                TwoValuesInputDialog dialog = DialogHelper.showAddNamespaceDialog(
                        fileView.getSite().getShell());
                if (dialog == null) { // operation was cancelled
                    return;
                }
                
                ArrayList<TreeNode> nodesSelected = getNodesSelected();
                for (TreeNode curr : nodesSelected) {
                    fileView.o.addNamespace(curr.getElement(), dialog.getValue1(), dialog.getValue2());
                }
                
                selectNodeAfterEdit(nodesSelected);                
            }
        };


        // The sibling is chosen before deleting, since the selected node disappears. Selecting the
        // root only shows an error; other selected elements are still deleted.
        deleteElementAction = new Action(L.get("DELETE")) {
            public void run() {
                // select new node
                ArrayList<TreeNode> nodesSelected = getNodesSelected();
                TreeNode sibling = null;
                if (nodesSelected.size() == 1) {                  
                    // using next sibling
                    sibling = RcpUtils.getNextSibling(nodesSelected.get(0));
                    if (sibling == null) {
                        // using previous sibling
                        sibling = RcpUtils.getPreviousSibling(nodesSelected.get(0));
                    }
                }
                                
                for (TreeNode curr : nodesSelected) {
                    if (curr.equals(rootNode)) {
                        MessageDialog.openError(fileView.getSite().getShell(), L
                                .get("NOT_POSSIBLE"), L.get("CANNOT_DELETE_ROOT"));
                    } else {
                        fileView.o.deleteContent(curr.getElement());
                    }
                }
                
                if (sibling != null) {
                    selectNode(sibling.getElement(), false);
                }
                
                // Restores the scroll position saved earlier, after the selection change.
                rescroll();
            }
        };
        deleteElementAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("_trash.gif"));
        
        
        // Warns and stops when nothing is selected. The dialog's default name is taken from the
        // first selected element only, and all selected elements are passed to renameContent.
        renameAction = new Action(L.get("RENAME")) {
            public void run() {
                ArrayList<TreeNode> nodesSelected = getNodesSelected();
                if (nodesSelected.size() == 0) {
                    MessageDialog.openWarning(fileView.getSite().getShell(), L.get("NO_NODE_SELECTED_TITLE"), L
                            .get("NO_NODE_SELECTED"));
                    return;
                }
                
                ArrayList<Content> elements = new ArrayList<Content>();
                for (TreeNode curr : nodesSelected) {
                    elements.add(curr.getElement());
                }
                
                // just use nodeName Content from first item for now
                String defaultValue = XmlUtils.getNameWithNamespace(nodesSelected.get(0).getElement());
                
                AppActions.renameContent(fileView, elements, defaultValue);
                
                // the renamed element changes its path, so remember the new one
                if (nodesSelected.size() == 1) {
                    pathSelected = XmlUtils.getPathSteps(nodesSelected.get(0).getElement(), null);                   
                }
                // With several nodes renamed, pathSelected still holds the old path, so reselect
                // resolves it through getExistingNodeOrParent.
                reselect();
            }
        };

        // Puts the XML text of each selected element on the clipboard, in selection order,
        // separated by the platform line separator and written in the file's encoding. Any
        // exception is shown in an error dialog instead of being thrown.
        copyAction = new Action(L.get("COPY")) {
            public void run() {
                try {
                    ArrayList<TreeNode> nodesSelected = getNodesSelected();
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < nodesSelected.size(); i++) {
                        if (i != 0) {
                            sb.append(AppSpecific.getLineSeparator());
                        }
                        sb.append(XmlUtils.getAsText(nodesSelected.get(i).getElement(),
                                o.xmlManager.encoding));
                    }

                    Utils.setClipboardContents(PlatformUI.getWorkbench().getDisplay(), sb.toString());

                } catch (Exception e) {
                    MessageDialog.openError(fileView.getSite().getShell(), L
                            .get("COPY_FAILED_TITLE"), L.get("COPY_FAILED2", e.getMessage()));
                }
            }
        };
        copyAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("_copy.png"));

        pasteAction = new Action(L.get("PASTE")) {
            public void run() {
                // Needs at least one selected node, because get(0) is called. The first selected
                // element and all selected elements are passed to pasteFromClipboard.
                Element first = getNodesSelected().get(0).getElement();
                ArrayList<Element> destinations = new ArrayList<Element>();
                
                for (TreeNode curr : getNodesSelected()) {
                    destinations.add(curr.getElement());
                }
                
                Utils.pasteFromClipboard(o, first, destinations, o.xmlManager.getEncoding(), false);    

                reselect();
            }
        };
        pasteAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("_paste.gif"));
        
        
        // Copies the selected nodes into a new document before asking for a name, and makes sure
        // the user templates directory exists. The entered name is made valid as a file name and
        // given a .xml extension. An existing file is overwritten only after confirmation; a write
        // failure is reported and stops the action.
        createTemplate = new Action(L.get("AS_NEW_TEMPLATE")) {
            public void run() {
                IWorkbenchWindow window = fileView.getSite().getWorkbenchWindow();
                Document doc = XmlUtils.getNodesInNewDocument(getNodesSelected());
                
                File destDir = App.getTemplatesDir();
                destDir.mkdirs(); // ensure user templates dir exists
                
                String input = RcpUtils.showInputDialog(window, L.get("CREATE_TEMPLATE"), L.get("INPUT_TEMPLATE_NAME"));

                if (input == null) { // user cancelled dialog
                    return; 
                }
                
                input = Utils.replaceInvalidCharsForFilename(input);                

                File destFile = new File(destDir, input + ".xml");
                
                if (destFile.exists()) {                    
                    boolean ok = MessageDialog.openConfirm(window.getShell(), L.get("TEMPLATE_EXISTS_TITLE"), L
                                        .get("TEMPLATE_EXISTS", destFile.getAbsolutePath()));
                    if (!ok) {
                        return;
                    }
                }
                
                String encoding = fileView.o.xmlManager.getEncoding();
                try {
                    XmlUtils.writeToFile(doc, destFile, encoding);
                } catch (IOException e) {
                    App.errorWithMessageBox(e);
                    return;
                }
                
                // open the template we've just created
                if (currRuleset != null) {
                    // Sets the ruleset that the next opened file should use, so the new template
                    // opens with the current ruleset.
                    App.nextRulesetToOpen =  RuleUtils.getRuleset(currRuleset);
                }
                App.openFile(fileView.window, destFile, Operator.FILE_TYPE_NORMAL);
            }
        };
        createTemplate.setImageDescriptor(RcpUtils.getImageDescriptorApplication("images.png"));
        
        
        // Uses the display rule of the first selected element only. Without a rule, it first asks
        // for ruleset and rule names and stops if the user cancels. It then finds or opens the
        // rules file view, activating it if it is already open. An existing rule's onMatch element
        // is selected and expanded there; otherwise a new rule is added to the rules document and
        // this file switches to the named ruleset.
        jumpToRuleAction = new Action() {
            public void run() {
                final IWorkbenchWindow window = fileView.getSite().getWorkbenchWindow();
                final String rulesetName = fileView.getRulesetSelectedName();
                if (getNodesSelected().size() == 0)
                    return;
                
                // don't bother which element was selected in case many are selected for now, but only fetch DisplayRule
                // from first selected element                                
                final Element first = getNodesSelected().get(0).getElement();
                DisplayRule rule = Utils.getLastDisplayRuleMatching(fileView.displayRules, first);
                Pair<String, String> newNames = null;
                
                if (rule == null) {
                    newNames = getRulesetAndRuleName(rulesetName);
                    if (newNames == null) return; // user aborted operation
                }               
                
                // secondary id of the view showing the rules file
                String secId = App.getSecondaryId(App.getRulesFile(), false);
                             
                IViewPart view = RcpUtils.getView(window, "xmltool.rcp.views.fileView", secId, true);                
                // If the rules view is not open, it is opened through editRules and looked up
                // again; if it is still missing, the action ends.
                if (view == null) { // rules view not found: open it
                    AppActions.editRules(window);
                    view = RcpUtils.getView(window, "xmltool.rcp.views.fileView", secId, true);
                } else { // show and activate the view 
                    try {
                        window.getActivePage().showView("xmltool.rcp.views.fileView", secId,
                                IWorkbenchPage.VIEW_ACTIVATE);
                    } catch (PartInitException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                
                if (view == null) {
                    return;
                }
                                
                FileView rulesView = (FileView) view;
                
                if (rule != null) {
                    Element onMatchElement = rule.getElement().getChild("onMatch");
                    rulesView.o.fileTree.selectNode(onMatchElement, true);
                    
                    if (newNames != null) {
                        // rule did exist
                        MessageDialog.openWarning(window.getShell(), L.get("RULE_EXISTS_TITLE", newNames.getFirst()),
                                L.get("RULE_EXISTS", newNames.getFirst()));
                    }
                    
                } else { // rule not available yet, so add it
                    boolean done = createNewRule(first, rulesView, rulesetName, newNames);
                    // Here false means a new ruleset was requested under a name that already
                    // exists.
                    if (!done) { // a ruleset with the new name already exists
                        MessageDialog.openWarning(fileView.getSite().getShell(), L.get("RULESET_EXISTS_TITLE"), 
                                L.get("RULESET_EXISTS"));
                        return;
                    }
                    
                    // show rule-inserted dialog (disableable)
                    if (!AppOptions.hasUserPreference("display.dialogsDisabled", "ruleCreated")) {
                        InfotextDialog dialog = new InfotextDialog(window.getShell(), L.get("RULE_CREATED_TITLE", 
                                newNames.getSecond(), newNames.getFirst()), 
                                L.get("RULE_CREATED", newNames.getSecond(), newNames.getFirst()));
                        dialog.open();                  
                        if (dialog.getDisableDialog()) {
                            AppOptions.addToUserPreference("display.dialogsDisabled", "ruleCreated");
                            AppOptions.writePreferences();
                        }
                    }
                    
                    // open inserted rule!
                    o.fileTree.selectRuleset(newNames.getFirst());
                }
            }
        };
        
        jumpToRuleAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("table_go.png"));
        
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
            }
        });
    } // createActions()
    
    
    /**
     * Asks for the names of the new ruleset and/or rule to be created
     * @param rulesetName name of ruleset, or: null --> add a new ruleset!
     */
    private Pair<String, String> getRulesetAndRuleName(String rulesetName) {
        // With no ruleset selected, the default ruleset name is the file name without a
        // three-letter .xml, .xsd or .xsl extension; for example, orders.xml gives orders. When a
        // ruleset is selected, its name is fixed and the field is disabled. The default rule name
        // is the first selected element's name. Returns the pair (ruleset name, rule name), or
        // null if the dialog is not confirmed with OK.
        IWorkbenchWindow window = fileView.getSite().getWorkbenchWindow();
        boolean rulesetExists = (rulesetName != null);
        
        if (rulesetName == null && o.file != null) {
            rulesetName = o.file.getName();
            if (rulesetName.endsWith(".xml") || rulesetName.endsWith(".xsd") || rulesetName.endsWith(".xsl")) {
                rulesetName = rulesetName.substring(0, rulesetName.length() - 4);
            }
        }
        
       Element elementSelected = getNodesSelected().get(0).getElement();
       
       String ruleName = "";
       if (elementSelected != null) {
           ruleName = XmlUtils.getNameWithNamespace(elementSelected);
       }
       
       TwoValuesInputDialog dialog = new TwoValuesInputDialog(window.getShell(), L.get("CREATE_RULE"), 
               L.get("NEW_RULESET_NAME"), L.get("NEW_RULE_NAME"), rulesetName, ruleName);
       dialog.setForceInput(true, true);
       dialog.setTexts(L.get("NEW_RULE_INTRODUCTION"), L.get("NEW_RULE_INFO1"), L.get("NEW_RULE_INFO2"));
       if (rulesetExists) {
           dialog.disableValue1();
       }
       int ret = dialog.open();
       if (ret == Dialog.OK) {
           return new Pair<String, String>(dialog.getValue1(), dialog.getValue2());
       }
       return null;
    }

    
    /**
     * @return true, if the rule was created; false, if the new ruleset already exists
     */
    private boolean createNewRule(Element elementSelected, FileView rulesView, String rulesetName, 
            Pair<String, String> newNames) {
        // For a new ruleset, it returns false if a ruleset element already has that name
        // attribute. Otherwise it inserts the ruleset template into the rules root and takes the
        // last ruleset child as the new one, names it, and uses the rule inside it. For an
        // existing ruleset, it appends the rule template and takes the last rule. It then sets the
        // rule's description, puts the selected element's name into condition/value1, and selects
        // the rule's onMatch element, expanded, in the rules view. Both templates must provide
        // rule, condition, value1 and onMatch elements.
        String nameOfNodeSelected = XmlUtils.getNameWithNamespace(elementSelected);
        
        Element displayRulesRootNode = rulesView.o.fileTree.getRootNode().getElement();
        
        Element rulesetElement = null;
        Element ruleElement = null;
        
        if (rulesetName == null) { // create new ruleset
            String templateName = L.get("RULESET_TEMPLATE");

            // if ruleset already exists, return false
            List<Element> rulesetsExisting = displayRulesRootNode.getChildren("ruleset");
            for (Element curr : rulesetsExisting) {
                String name = curr.getAttributeValue("name");
                if (name != null) {
                    if (name.equals(newNames.getFirst())) {
                        return false;
                    }
                }
            }
            
            App.addApplicationTemplate(rulesView.o, displayRulesRootNode, templateName + ".xml");
            List<Element> rulesets = displayRulesRootNode.getChildren("ruleset");
            rulesetElement = rulesets.get(rulesets.size() - 1);
            rulesView.o.setAttribute(rulesetElement, "name", newNames.getFirst());
            
            ruleElement = rulesetElement.getChild("rule");
        } else { 
            String templateName = L.get("RULE_TEMPLATE");
            
            // add rule to end of existing ruleset
            rulesetElement = XmlUtils.getChildWithAttrValue(displayRulesRootNode, "ruleset", "name", rulesetName);
            
            App.addApplicationTemplate(rulesView.o, rulesetElement, templateName + ".xml");
            List<Element> rules = rulesetElement.getChildren("rule");
            ruleElement = rules.get(rules.size() - 1);
        }
        
        rulesView.o.setAttribute(ruleElement, "description", newNames.getSecond());
        
        Element conditionElement = ruleElement.getChild("condition");
        Element value1Element = conditionElement.getChild("value1");
        rulesView.o.setContentValue(value1Element, nameOfNodeSelected);
        
        Element onMatchElement = ruleElement.getChild("onMatch");
        rulesView.o.fileTree.selectNode(onMatchElement, true);
        
        return true;
    }


    /**
     * Moves keyboard focus to the tree control, so key actions such as Delete, Ctrl+C and Ctrl+V
     * reach the tree.
     */
    public void setFocus() {
        viewer.getControl().setFocus();
    }


    public Composite getWrapper() {
        return wrapper;
    }


    public Tree getTree() {
        return viewer.getTree();
    }


    /**
     * Returns null until the first fillTree has run.
     */
    public TreeNode getRootNode() {
        return rootNode;
    }
}
