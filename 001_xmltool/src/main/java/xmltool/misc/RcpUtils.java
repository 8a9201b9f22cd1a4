/*
 * Static helpers for an Eclipse RCP workbench: view and editor lookups in the active page, walking
 * and selecting TreeNode trees next to their SWT Tree, sibling and ancestor queries, input and
 * confirm dialogs, command lookup and plugin image descriptors. Tree paths come in two forms.
 * Plain child-index lists are made by getSteps and consumed by selectNode(Tree, ...), while
 * PathSteps of name/index pairs are resolved by getNode against the JDOM elements behind each
 * TreeNode. The view and editor lookups read window.getActivePage(), and only getViews checks it
 * for null.
 */
package xmltool.misc;

import com.obtavio.misc.Pair;
import com.obtavio.misc.PathSteps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.examples.rcp.texteditor.editors.PathEditorInput;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.jdom.Element;

import xmltool.TreeNode;
import xmltool.rcp.views.FileView;

public class RcpUtils
	{
	/**
	 * Returns the first view whose primary id matches, whatever its secondary id; returns null if
	 * none matches.
	 */
	public static IViewReference getViewReference(IWorkbenchWindow window, String id)
	{
	IViewReference [] views = window.getActivePage().getViewReferences();	
			
	for (IViewReference view : views)
		if (view.getId().equals(id))
			return view;
	return null;
	}
	
	/**
	 * Needs a non-null secondary id equal to secId, so passing null for secId never matches any
	 * view.
	 */
	public static IViewReference getViewReference(IWorkbenchWindow window, String id, String secId)
		{
		IViewReference [] views = window.getActivePage().getViewReferences();	
				
		for (IViewReference view : views)
			if (view.getId().equals(id) && view.getSecondaryId() != null && view.getSecondaryId().equals(secId))
				return view;
		return null;
		}
	
	public static IViewPart getView(IWorkbenchWindow window, String id, String secId, boolean create)
		{
		IViewReference ref = getViewReference(window, id, secId);
		if (ref == null)	return null;
		// With create false, a view that has not been restored yet yields null instead of being
		// instantiated.
		return ref.getView(create);
		}
	
	public static IViewPart getView(IWorkbenchWindow window, String id)	//windows have to have unique names?
		{
		IViewReference ref = getViewReference(window, id);
		if (ref == null)	return null;
		return ref.getView(false);
		}
	
	public static ArrayList<IViewPart> getViews(IWorkbenchWindow window, String id)
		{
		ArrayList<IViewPart> found = new ArrayList<IViewPart>();
		
		if (window == null || window.getActivePage() == null)
			return found;
		
		IViewReference [] views = window.getActivePage().getViewReferences();	
				
		for (IViewReference view : views)
			if (view.getId().equals(id))
				found.add(view.getView(false));
		
		return found;
		}
	
	public static void dumpViews(IWorkbenchWindow window)
		{
		IViewReference [] views = window.getActivePage().getViewReferences();	
		
		for (IViewReference view : views)
			{
			System.out.println("view: "+view.getId()+", "+view.getTitle());
			}
		}
	
	public static FileView getViewOfFile(IWorkbenchWindow window, File file)
		{
		IViewReference [] views = window.getActivePage().getViewReferences();	
		
		for (IViewReference view : views)
			{
			// Only FileView instances are compared, by v.o.file. Every view that doesn't match is
			// printed to stdout as a trace.
			if (view.getView(false) instanceof FileView)
				{
				FileView v = (FileView) view.getView(false);
				File fileOfView = v.o.file;
				
				if (fileOfView != null && fileOfView.equals(file))
					return v;
				}
			System.out.println("view: "+view.getId()+", "+view.getSecondaryId()+", "+view.getTitle()+", "+view);
			}
		return null;
		}
	
	public static void dumpEditors(IWorkbenchPage page)
		{
		IEditorReference [] refs = page.getEditorReferences();
		
		for (IEditorReference ref : refs)
			{
			System.out.println("editor: "+ref.getId()+", "+ref.getTitle());
			}
		}
	
	@SuppressWarnings("unused")
	public static IEditorReference getTexteditEditor(IWorkbenchWindow window, File file) throws PartInitException
		{
		IEditorReference [] refs = window.getActivePage().getEditorReferences();
		
		for (IEditorReference ref : refs)
			{
			// Every open editor's input must be a PathEditorInput for this cast to succeed. Both
			// sides are made absolute before the paths are compared.
			PathEditorInput input = (PathEditorInput) ref.getEditorInput();
			File currFile = input.getPath().makeAbsolute().toFile();
			if (currFile.equals(file.getAbsoluteFile()))
				return ref;
			}
		return null;
		}
	
	public static TreeNode selectNode(TreeViewer viewer, TreeNode node)
		{
		StructuredSelection ss = new StructuredSelection(node);
		// The true flag tells the viewer to reveal the node, expanding and scrolling to it.
		viewer.setSelection(ss, true);
		
		return node;
		}
	
	/**
	 * steps holds child indices from the first root item downward. The data tree and the GUI tree
	 * must share the same child order, or the two walks part. Empty steps selects the first root
	 * item and returns root.
	 */
	public static TreeNode selectNode(Tree tree, TreeNode root, ArrayList<Integer> steps)
		{
		TreeNode dataCurr = root;
		TreeItem guiCurr = tree.getItem(0);
		// Walks both trees in lockstep. For example, steps [2,0] end at
		// item0.getItem(2).getItem(0) in the GUI tree and at
		// root.getChildren()[2].getChildren()[0] in the data tree.
		for (int i=0;i<steps.size();i++)
			{
			TreeNode[] dataChildren = dataCurr.getChildren();
			guiCurr = guiCurr.getItem(steps.get(i));
			dataCurr = dataChildren[steps.get(i)];
			}
		
		TreeItem[] items = new TreeItem[1];
		items[0] = guiCurr;
		tree.setSelection(items);
		
		return dataCurr;
		}
	
	public static TreeNode getExistingNodeOrParent(Tree tree, TreeNode root, PathSteps steps)
		{
		// Removes one step with pop() and retries until the path resolves, so a vanished node
		// yields its nearest resolvable ancestor. The caller's PathSteps is consumed in place, and
		// if every step is removed the result is null.
		while (steps.size() > 0)
			{
			TreeNode found = getNode(tree, root, steps);
			if (found != null)
				return found;
			steps.pop();
			}
		return null;
		}
	
	public static TreeNode getNode(Tree tree, TreeNode root, PathSteps steps)
		{
		TreeNode dataCurr = root;
		
		//start at 1, the first step stands for the root
		for (int i=1;i<steps.size();i++)
			{
			Pair<String, Integer> step = steps.get(i);
			TreeNode[] treeChildren = dataCurr.getChildren();
			List<Element> domChildrenWithName = XmlUtils.getChildrenUseNamespace(dataCurr.getElement(), step.getFirst());
			
			boolean found = false;
			for (int j=0;j<treeChildren.length;j++)
				{
				// A step's index counts position within the list getChildrenUseNamespace returns
				// for step.getFirst(). For example, step (item, 1) picks the tree child whose
				// element is second in that list. A child whose element is absent gets -1 and
				// cannot match a valid index.
				int index = domChildrenWithName.indexOf(treeChildren[j].getElement());
				if (index == step.getSecond())
					{
					dataCurr = treeChildren[j];
					found = true;
					break;
					}
				}
			// A single unmatched step fails the whole path with null; getExistingNodeOrParent
			// supplies the fallback to shorter paths.
			if (!found)	return null;
			}
		return dataCurr;
		}
		
	//checks whether all parent items are expanded, so the row will be fully visible
	public static boolean allParentsExpanded(ArrayList<PathSteps> nodesExpanded, TreeNode treeNode)
		{
		// Starts at the parent and stops at any node without a grandparent, so the top two levels
		// never have to appear in nodesExpanded.
		TreeNode curr = treeNode.getParent();
		
		while (curr != null && curr.getParent() != null && curr.getParent().getParent() != null)
			{
			PathSteps steps = XmlUtils.getPathSteps(curr.getElement(), null);
			if (!nodesExpanded.contains(steps))
				{
				return false;
				}
			curr = curr.getParent();
			}
		return true;
		}
		
	public static ArrayList<Integer> getSteps(TreeNode node)
		{
		ArrayList<Integer> ret = new ArrayList<Integer>();
		TreeNode curr = node;
		// Climbs to the root, recording each node's index among its parent's children, so the list
		// is built bottom-up.
		while (curr.getParent() != null)
			{
			TreeNode parent = curr.getParent();
			TreeNode[] children = parent.getChildren();
			for (int i=0;i<children.length;i++)
				if (children[i].equals(curr))
					{
					ret.add(i);
					break;
					}
			
			curr = parent;
			}
		
		//remove root item
		ret.remove(ret.size()-1);
		
		// The node must have a parent: for the root the list is empty and the removal above
		// throws. For a node reached as root, child 0, child 3, child 1, the collected [1,3,0]
		// becomes [1,3] after the removal and [3,1] after reversal.
		Collections.reverse(ret);
		
		return ret;
		}

	public static void dumpSteps(ArrayList<Integer> ret)
		{
		for (int i=0;i<ret.size();i++)
			{
			System.out.println(ret.get(i));
			}
		}
	
	public static String showInputDialog(IWorkbenchWindow window, String title, String text)
		{
		return showInputDialog(window, title, text, null);
		}
	
	public static String showInputDialog(IWorkbenchWindow window, String title, String text, String defaultValue)
		{
		// A null validator accepts any text. Any close other than OK returns null, which differs
		// from an empty entry.
		InputDialog inputDialog = new InputDialog(window.getShell(), title, text, defaultValue, null);
		int result = inputDialog.open();
		if (result == InputDialog.OK)
			{
			return inputDialog.getValue();
			}
		
		// Cancelled
		return null;
		}

	public static boolean showConfirmDialog(IWorkbenchWindow window, String title, String message)
		{
		return MessageDialog.openConfirm(window.getShell(), title, message);
		}
	
	public static boolean isAncestor(TreeNode ancestor, TreeNode descendant)
		{
		// Starts at the descendant's parent, so a node is never its own ancestor; the nodes are
		// compared with equals.
		TreeNode curr = descendant.getParent();
		while (curr != null)
			{
			if (curr.equals(ancestor))
				return true;
			
			curr = curr.getParent();
			}
		return false;
		}

	public static Command getCommand(IWorkbenchPartSite site, String commandId) {
		ICommandService cmdService =
		site.getService(ICommandService.class);
		return cmdService.getCommand(commandId);
		}
	
	public static ImageDescriptor getImageDescriptor(String relativePath)
	{
	// Both icon helpers resolve the path inside the plugin with id xmltool, under icons/ here and
	// application/ below. Each returns null if the image cannot be found.
	String iconPath = "icons/";
	return AbstractUIPlugin.imageDescriptorFromPlugin("xmltool", iconPath + relativePath);
	}
	
	public static ImageDescriptor getImageDescriptorApplication(String relativePath)
	{
	String iconPath = "application/";
	return AbstractUIPlugin.imageDescriptorFromPlugin("xmltool", iconPath + relativePath);
	}
	
	public static boolean isExpanded(TreeViewer treeViewer, Object node)
		{
		// Scans the viewer's expanded elements linearly, matching with equals.
		Object[] expandedElements = treeViewer.getExpandedElements();
		for (int i=0;i<expandedElements.length;i++)
			if (expandedElements[i].equals(node))
				return true;
		return false;
		}

	public static TreeNode getNextSibling(TreeNode treeNode)
		{
		if (treeNode.getParent() == null)	return null;
		TreeNode[] children = treeNode.getParent().getChildren();
		// Finds the position with equals. For the last of three children, index 2 becomes 3 and
		// the method returns null.
		int index = Arrays.asList(children).indexOf(treeNode);
		index++;
		if (index >= children.length)	return null;
		return children[index];
		}
	
	public static TreeNode getPreviousSibling(TreeNode treeNode)
		{
		if (treeNode.getParent() == null)	return null;
		TreeNode[] children = treeNode.getParent().getChildren();
		// For a first child, index 0 becomes -1 and the method returns null; a root returns null
		// before any lookup.
		int index = Arrays.asList(children).indexOf(treeNode);
		index--;
		if (index < 0)	return null;
		return children[index];
		}

	public static ArrayList<TreeNode> getParents(ArrayList<TreeNode> nodes)
		{
		ArrayList<TreeNode> parents = new ArrayList<TreeNode>();
		// Adds one entry per node that has a parent, so siblings add their shared parent more than
		// once and roots are skipped.
		for (int i=0;i<nodes.size();i++)
			if (nodes.get(i).getParent() != null)
				parents.add(nodes.get(i).getParent());
		return parents;
		}
	}
