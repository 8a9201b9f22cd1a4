/*
 * An Eclipse RCP view for one open XML document held by an Operator, with a tree on the left, an
 * edit pane on the right and a draggable sash between them. createPartControl takes one-shot
 * handoff values from static App fields (nextOperator, nextFileTypeToOpen, nextRulesetToOpen) and
 * resets the operator and file-type slots, so the next view starts fresh. Editing commands go to
 * FileTree or to the operator's xmlManager. A selected ruleset element is turned into DisplayRule
 * objects, and each change to them refills the tree. When the apply-selection toggle is on, tree
 * items are mapped to character ranges in a linked XMLEditor. The dirty flag feeds the workbench
 * save-on-close protocol through ISaveablePart2.
 */
package xmltool.rcp.views;

import com.obtavio.misc.Pair;
import com.obtavio.misc.PathSteps;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.examples.rcp.texteditor.editors.PathEditorInput;
import org.eclipse.ui.examples.rcp.texteditor.editors.xml.XMLDocumentProvider;
import org.eclipse.ui.examples.rcp.texteditor.editors.xml.XMLEditor;
import org.eclipse.ui.part.ViewPart;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;

import xmltool.Operator;
import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.AppOptions;
import xmltool.misc.RcpUtils;
import xmltool.misc.RuleUtils;
import xmltool.misc.XmlUtils;
import xmltool.rcp.EditPane;
import xmltool.rcp.FileTree;
import xmltool.rcp.main.ApplicationActionBarAdvisor;
import xmltool.rcp.misc.DropHandlerFiles;
import xmltool.rules.DisplayRule;

/**
 * View that contains one open file.
 * 
 */
public class FileView extends ViewPart implements ISaveablePart2 {

	FileTree fileTree;

	/**
	 * Operator for this view's document, taken from App.nextOperator in createPartControl and
	 * given a back reference to this view there.
	 */
	public Operator o;

	long focusGainedTime = 0;

	/**
	 * Rules built from the rule children of the selected ruleset; updateDisplayRules clears and
	 * rebuilds this list on every call.
	 */
	public ArrayList<DisplayRule> displayRules = new ArrayList<DisplayRule>();

	public final static String ID = "xmltool.rcp.views.fileView";

	public IWorkbenchWindow window;

	/**
	 * Both actions are created in fillToolbar, so they are null until createPartControl reaches
	 * that step; setDirty and doSave dereference saveViewAction without a check.
	 */
	Action saveViewAction;
	Action selectInTexteditAction;

	/**
	 * Read by isDirty and changed through setDirty, which keeps the save button and the workbench
	 * dirty marker in step with it.
	 */
	boolean dirty = false;

	/**
	 * Ruleset element currently applied, or null when none is; rereadSelectedRuleset checks it
	 * against the rules document.
	 */
	Element rulesetSelected = null;

	/**
	 * Divider position in percent, -1 until createPartControl loads it from the options.
	 */
	int sashDividerPosPercent = -1;

	/**
	 * Result of the last saveToFile call made by the save action; doSave reads it right after
	 * running that action.
	 */
	boolean lastSaveDone = true;

	public FileView() {
	}

	@Override
	public void createPartControl(final Composite parent) {

		// Consume the operator prepared before the view was opened, and clear the static slot so a
		// later view cannot pick up the same one.
		o = App.nextOperator;
		App.nextOperator = null;
		o.fileView = this;

		App.defaultFont = JFaceResources.getFontRegistry().defaultFont();
		App.fontDevice = App.defaultFont.getDevice();

		window = getSite().getWorkbenchWindow();

		// The tree is created first; its form data below attaches its right edge to the sash, and
		// the edit pane's left edge is attached to the sash as well.
		fileTree = new FileTree(this, o, parent, App.nextShowTextedit);
		final Sash sash = new Sash(parent, SWT.VERTICAL);
		final EditPane editPane = new EditPane(o, parent);

		// The root layout of this Composite will be a FormLayout
		FormLayout form = new FormLayout();
		parent.setLayout(form);

		FormData treeData = new FormData();
		treeData.left = new FormAttachment(0, 0);
		treeData.right = new FormAttachment(sash, 0);
		treeData.top = new FormAttachment(0, 0);
		treeData.bottom = new FormAttachment(100, 0);
		fileTree.getWrapper().setLayoutData(treeData);

		// Get saved state of pos divider from options
		int percent = AppOptions.getIntValue(AppOptions.getMainElement("appState"), "sashDividerPos", 25);
		if (percent < 15 || percent > 85)
			percent = 20;
		sashDividerPosPercent = percent;

		final FormData sashData = new FormData();
		sashData.left = new FormAttachment(percent, 0);
		sashData.top = new FormAttachment(0, 0);
		sashData.bottom = new FormAttachment(100, 0);
		sash.setLayoutData(sashData);
		// While dragging, x is clamped to at least 20 and at most the client width minus the sash
		// width minus 20. With width 800 and sash width 5, right is 775, so x=900 becomes 775 and
		// x=3 becomes 20. The percent is x over right, not over the full width, so x=775 stores
		// 100.
		sash.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				Rectangle sashRect = sash.getBounds();
				Rectangle shellRect = parent.getClientArea();
				int right = shellRect.width - sashRect.width - 20;
				e.x = Math.max(Math.min(e.x, right), 20);
				if (e.x != sashRect.x) {
					// After a drag the sash sits at a fixed pixel offset from the left edge
					// instead of at a percentage.
					sashData.left = new FormAttachment(0, e.x);
					sashDividerPosPercent = e.x * 100 / right;
					parent.layout();
				}
			}
		});

		FormData editPaneData = new FormData();
		editPaneData.left = new FormAttachment(sash, 0);
		editPaneData.right = new FormAttachment(100, 0);
		editPaneData.top = new FormAttachment(0, 0);
		editPaneData.bottom = new FormAttachment(100, 0);
		editPane.getScrolledComposite().setLayoutData(editPaneData);

		// The tree is filled from the document before the file type and ruleset are set; a ruleset
		// applied through updateDisplayRules below refills it again.
		fillTree();

		// File type is another one-shot handoff, reset to normal for the next view.
		o.fileType = App.nextFileTypeToOpen;
		App.nextFileTypeToOpen = Operator.FILE_TYPE_NORMAL;

		// Preferences and rules documents get no ruleset choice from the combo.
		if (o.fileType == Operator.FILE_TYPE_PREFERENCES || o.fileType == Operator.FILE_TYPE_RULES) {
			fileTree.setRulesetsComboEnabled(false);
		}

		if (o.fileType == Operator.FILE_TYPE_PREFERENCES) {
			// Create icon for title tab
			setTitleImage(RcpUtils.getImageDescriptorApplication("wrench.png").createImage());

			// Preferences and rules documents are written as UTF-8.
			o.xmlManager.setEncoding("UTF-8");
		} else if (o.fileType == Operator.FILE_TYPE_RULES) {
			setTitleImage(RcpUtils.getImageDescriptorApplication("table_edit.png").createImage());
			o.xmlManager.setEncoding("UTF-8");
		}

		updateTitle();

		// With no ruleset requested, each saved file-ruleset pair whose file equals this file is
		// selected in turn, so among several matches the last one is selected last.
		if (App.nextRulesetToOpen == null) {
			// Select the saved ruleset that has this file
			ArrayList<Pair<File, String>> pairs = AppOptions.getFileRulesetPairs("lastRulesetsSelected");
			for (Pair<File, String> pair : pairs)
				if (pair.getFirst().equals(o.file))
					fileTree.selectRuleset(pair.getSecond());
		} else {
			// If the combo cannot select the requested ruleset by its name attribute, its rules
			// are applied straight from the element.
			boolean success = fileTree.selectRuleset(App.nextRulesetToOpen.getAttributeValue("name"));
			if (!success)
				updateDisplayRules(App.nextRulesetToOpen);
			App.nextRulesetToOpen = null;
		}

		if (o.fileType == Operator.FILE_TYPE_NORMAL)
			updateRecent();

		if (App.nextShowTextedit)
			openTextedit();

		fillToolbar();

		// Enable dropping of files
		DropHandlerFiles.addDropTarget(getSite(), parent);

		AppOptions.updateUserPreferences(false);
	}

	@Override
	public void dispose() {
		// The title images of the preferences and rules views were created for this view.
		if (o.fileType == Operator.FILE_TYPE_PREFERENCES || o.fileType == Operator.FILE_TYPE_RULES)
			getTitleImage().dispose();
		super.dispose();
	}

	/**
	 * These commands go to FileTree; undo and redo below go to the operator's xmlManager instead.
	 */
	public void doCopy() {
		fileTree.doCopy();
	}

	public void doPaste() {
		fileTree.doPaste();
	}

	public void doDelete() {
		fileTree.doDelete();
	}

	public void doUndo() {
		o.xmlManager.undo();
	}

	public void doRedo() {
		o.xmlManager.redo();
	}

	public void doDuplicate() {
		fileTree.doDuplicate();
	}

	public void doAddAttribute() {
		fileTree.doAddAttribute();
	}

	public void doAddElement() {
		fileTree.doAddElement();
	}

	public void doAddComplexElement() {
		fileTree.doAddComplexElement();
	}

	public void doAddNamespace() {
		fileTree.doAddNamespace();
	}

	public void doRename() {
		fileTree.doRename();
	}

	/**
	 * Records this file together with the selected ruleset's name; rulesetSelected may be null
	 * here when no ruleset is applied.
	 */
	public void updateRecent() {
		if (o.fileType == Operator.FILE_TYPE_PREFERENCES || o.fileType == Operator.FILE_TYPE_RULES)
			return;
		AppOptions.onRulesetChange(o.file, XmlUtils.getAttributeValueSaveNoNamespace(rulesetSelected,
				"name"));
	}

	/**
	 * Preferences, rules and new documents get fixed localized names; a normal file shows only its
	 * file name, not its path.
	 */
	public void updateTitle() {

		if (o.fileType == Operator.FILE_TYPE_PREFERENCES)
			setPartName(L.get("OPTIONS"));
		else if (o.fileType == Operator.FILE_TYPE_RULES)
			setPartName(L.get("RULES_LONG"));
		else if (o.fileType == Operator.FILE_TYPE_NEW)
			setPartName("[" + L.get("NEW") + "]");
		else
			setPartName(o.file.getName());
	}

	/**
	 * The save button starts disabled and only setDirty enables it. The toggle's state is stored
	 * under appState/applySelection with a default of true, and the selectInTextedit methods check
	 * it.
	 */
	private void fillToolbar() {
		IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();

		saveViewAction = new Action(L.get("SAVE_CHANGES_TITLE")) {
			@Override
			public void run() {
				lastSaveDone = o.saveToFile(false);
			}
		};
		saveViewAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("save.png"));
		saveViewAction.setEnabled(false);

		selectInTexteditAction = new Action(L.get("APPLY_SELECTION"), IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				AppOptions.setOption(AppOptions.getMainElement("appState"), "applySelection", selectInTexteditAction
						.isChecked());
			}
		};
		boolean applySelection = AppOptions.getBooleanValue(AppOptions.getMainElement("appState"), "applySelection",
				true);
		selectInTexteditAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("refresh2.png"));
		selectInTexteditAction.setChecked(applySelection);

		toolbarManager.add(saveViewAction);
		toolbarManager.add(selectInTexteditAction);
	}

	/**
	 * Needs saveViewAction, so it can only be called once fillToolbar has run.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		saveViewAction.setEnabled(dirty);
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * A null name clears the rules; a name that RuleUtils cannot resolve leaves the current rules
	 * as they are.
	 */
	public void setRuleset(String name) {
		if (name == null)
			updateDisplayRules(null);
		else {
			Element ruleset = RuleUtils.getRuleset(name);
			if (ruleset != null)
				updateDisplayRules(ruleset);
		}
	}

	// True when the tree is missing or already disposed
	public boolean isTreeDisposed() {
		if (fileTree.getTree() == null)
			return true;
		return fileTree.getTree().isDisposed();
	}

	/**
	 * Rebuilds the tree from the current document, then restores the expansion and the selection.
	 */
	public void fillTree() {
		fileTree.fillTree(o.xmlManager.getDocument());
		fileTree.reexpand();
		fileTree.reselect();
	}

	private void setBackground(final Composite parent, final Control sc) {
		// Set the background color of the control to be white
		sc.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Brings the global menus and tooltips in line with this view; it does nothing while the
	 * operator has no xmlManager.
	 */
	public void handleViewChange() {
		if (o.xmlManager == null)
			return;
		updateTooltips();
		ApplicationActionBarAdvisor.inst.setFileTypeSelected(o.fileType);

		// Select correct encoding in menu
		Menu encodingMenu = App.encodingMenu;
		if (encodingMenu != null) {
			// An encoding of "UTF-8" checks items whose text begins "UTF-8 (" and unchecks every
			// other item, so "UTF-16 (" stays unchecked.
			String encoding = o.xmlManager.getEncoding();
			if (encoding != null) {
				MenuItem items[] = encodingMenu.getItems();
				for (int i = 0; i < items.length; i++) {
					MenuItem item = items[i];
					// Only the item whose text starts with the encoding and " (" is selected.
					item.setSelection(item.getText().startsWith(encoding + " ("));
				}
			}
		}
	}

	/**
	 * The global save tooltip shows the path or a label for the file type, and the view tooltip
	 * also marks a file that cannot be written. o.file is read before the type is checked, so it
	 * must be non-null for every file type.
	 */
	public void updateTooltips() {
		ApplicationActionBarAdvisor.inst.setIsFileOpened(true);
		String saveWhat = o.file.getAbsolutePath();
		if (o.fileType == Operator.FILE_TYPE_NEW)
			saveWhat = "[" + L.get("NEW") + "]";
		else if (o.fileType == Operator.FILE_TYPE_PREFERENCES)
			saveWhat = L.get("OPTIONS_TT");
		else if (o.fileType == Operator.FILE_TYPE_RULES)
			saveWhat = L.get("RULES_TT");
		ApplicationActionBarAdvisor.inst.saveAction.setToolTipText(L.get("SAVE") + ": " + saveWhat);

		if (!o.file.canWrite())
			saveWhat += " (" + L.get("READ_ONLY") + ")";
		setTitleToolTip(saveWhat);

	}

	/**
	 * Opens the linked XMLEditor once per operator: if o.textedit still resolves to an open
	 * editor, nothing happens; otherwise a new editor is opened and loaded with the operator's
	 * in-memory XML text.
	 */
	public void openTextedit() {
		if (o.file != null) {

			// Setup the input for the editor.
			IEditorInput input = createEditorInput(o.file);
			String editorId = getEditorId(o.file);

			IWorkbenchPage page = window.getActivePage();

			XMLEditor texteditEditor = null;
			XMLEditor editor = null;

			try {
				if (o.textedit == null) {

					editor = (XMLEditor) page.openEditor(input, editorId, true);
					// The editor reference is looked up again from the window by file after
					// opening, not taken from the returned editor.
					o.textedit = RcpUtils.getTexteditEditor(page.getWorkbenchWindow(), o.file);
				} else {
					texteditEditor = (XMLEditor) o.textedit.getEditor(true);
					if (texteditEditor != null)
						return;

					editor = (XMLEditor) page.openEditor(input, editorId, true);
					o.textedit = RcpUtils.getTexteditEditor(page.getWorkbenchWindow(), o.file);

				}

				// Put the current xml file content in the editor
				XMLDocumentProvider myp = (XMLDocumentProvider) editor.getDocumentProvider();
				// The editor is loaded with the in-memory text rather than the file on disk, so
				// unsaved tree edits show up in it.
				myp.getMydoc().set(o.xmlManager.getAsText());
				editor.setOperator(o);

				editor.getPublicSourceViewer().addTextListener(new ITextListener() {
					public void textChanged(TextEvent event) {
					}
				});

			} catch (PartInitException e) {
				e.printStackTrace();
			}

		} else {
			String msg = MessageFormat.format("File is null: {0}", new String[] { String.valueOf(o.file) });
			MessageDialog.openWarning(window.getShell(), "Problem", msg);
		}
	}

	/**
	 * Returns the id of the editor to be used for the given file.
	 */
	private String getEditorId(File file) {
		// The id is the same for every file.
		IWorkbench workbench = window.getWorkbench();
		workbench.getEditorRegistry();
		return "org.eclipse.ui.examples.rcp.texteditor.editors.xml.XMLEditor";
	}

	/**
	 * Creates an editor input based on the given file.
	 */
	private IEditorInput createEditorInput(File file) {
		// The editor input wraps the file's absolute path.
		IPath location = new Path(file.getAbsolutePath());
		return new PathEditorInput(location);
	}

	/**
	 * Builds one DisplayRule per rule child in document order; a null ruleset leaves the list
	 * empty. Each call ends with a full tree refill.
	 */
	public void updateDisplayRules(Element ruleset) {
		displayRules.clear();

		rulesetSelected = ruleset;

		// Get rules from the ruleset element
		if (ruleset != null) {
			List<Element> ruleElems = ruleset.getChildren("rule");
			for (Element ruleElem : ruleElems) {
				displayRules.add(new DisplayRule(ruleElem));
			}
		}

		updateTree(true);
	}

	public String getRulesetSelectedName() {
		if (rulesetSelected == null)
			return null;
		return rulesetSelected.getAttributeValue("name");
	}

	public void updateRulesetList() {
		fileTree.updateRulesetList();
	}

	/**
	 * Only normal and new files use rulesets. If the selected element is no longer inside the
	 * current rules document, the rules are cleared; otherwise they are rebuilt from that element
	 * so its edits take effect. The edit pane is refreshed in both cases, but only when a ruleset
	 * was selected.
	 */
	public void rereadSelectedRuleset() {
		if (o.fileType != Operator.FILE_TYPE_NORMAL && o.fileType != Operator.FILE_TYPE_NEW)
			return;

		if (rulesetSelected != null) {
			if (!AppOptions.rulesDocument.getRootElement().isAncestor(rulesetSelected))
				updateDisplayRules(null);
			else
				updateDisplayRules(rulesetSelected);

			// Refill table
			o.editPane.refreshAll();
		}
	}

	/**
	 * true rebuilds the tree's items, false only repaints what is there.
	 */
	public void updateTree(boolean fullRefill) {
		if (fullRefill)
			fileTree.refreshTree();
		else
			fileTree.repaintTree();
	}

	public FileTree getFileTree() {
		return fileTree;
	}

	/**
	 * Reads the provider's getMydoc document, the one openTextedit loads; null when no editor is
	 * linked.
	 */
	private String getEditorText() {
		XMLEditor editor = o.getEditor();
		if (editor == null)
			return null;
		XMLDocumentProvider myp = (XMLDocumentProvider) editor.getDocumentProvider();
		return myp.getMydoc().get();
	}

	private String getRealText() {
		XMLEditor editor = o.getEditor();
		if (editor == null)
			return null;
		XMLDocumentProvider myp = (XMLDocumentProvider) editor.getDocumentProvider();
		return myp.getRealDocument().get();
	}

	/**
	 * Maps the element's path steps to a range in the editor text and selects it. A range is
	 * (start, end), so (40, 75) selects 35 characters. Nothing happens when the toggle is off, no
	 * editor is linked or no range is found. Only this overload also returns when the toggle
	 * action does not exist yet.
	 */
	public void selectElementInTextedit(Element element) {
		if (selectInTexteditAction == null)
			return;
		if (!selectInTexteditAction.isChecked())
			return;
		XMLEditor editor = o.getEditor();
		if (editor == null)
			return;
		String editorText = getEditorText();
		PathSteps pathSteps = XmlUtils.getPathSteps(element, null);
		Pair<Integer, Integer> range = XmlUtils.getStringRangeElement(pathSteps, editorText);
		if (range != null)
			editor.selectAndReveal(range.getFirst(), range.getSecond() - range.getFirst());
	}

	/**
	 * Same mapping for any content node; nameTrueValueFalse is passed on to choose which part of
	 * the match is selected.
	 */
	public void selectContentInTextedit(Content content, boolean nameTrueValueFalse) {
		if (!selectInTexteditAction.isChecked())
			return;
		XMLEditor editor = o.getEditor();
		if (editor == null)
			return;
		String editorText = getEditorText();
		PathSteps pathSteps = XmlUtils.getPathSteps(content, null);
		Pair<Integer, Integer> range = XmlUtils.getStringRangeElement(pathSteps, editorText, nameTrueValueFalse);
		if (range != null)
			editor.selectAndReveal(range.getFirst(), range.getSecond() - range.getFirst());
	}

	public void selectElementInTextedit(Element element, boolean nameTrueValueFalse) {
		if (!selectInTexteditAction.isChecked())
			return;
		XMLEditor editor = o.getEditor();
		if (editor == null)
			return;
		String editorText = getEditorText();
		PathSteps pathSteps = XmlUtils.getPathSteps(element, null);
		Pair<Integer, Integer> range = XmlUtils.getStringRangeElement(pathSteps, editorText, nameTrueValueFalse);
		if (range != null)
			editor.selectAndReveal(range.getFirst(), range.getSecond() - range.getFirst());
	}

	/**
	 * The path is built from the attribute's parent element, and the attribute itself then narrows
	 * the range.
	 */
	public void selectAttributeInTextedit(Attribute attribute, boolean nameTrueValueFalse) {
		if (!selectInTexteditAction.isChecked())
			return;
		XMLEditor editor = o.getEditor();
		if (editor == null)
			return;
		String editorText = getEditorText();
		PathSteps pathSteps = XmlUtils.getPathSteps(attribute.getParent(), null);
		Pair<Integer, Integer> range = XmlUtils
				.getStringRangeAttribute(pathSteps, editorText, attribute, nameTrueValueFalse);
		if (range != null)
			editor.selectAndReveal(range.getFirst(), range.getSecond() - range.getFirst());
	}

	/**
	 * Percent from the options, or after a drag the value relative to the usable width set by the
	 * sash listener.
	 */
	public int getSashDividerPosPercent() {
		return sashDividerPosPercent;
	}

	/**
	 * Yes/No/Cancel prompt. No clears the dirty flag before returning, so the part can close
	 * without saving; Yes leaves the save to the workbench, which then calls doSave. Any other
	 * dialog result returns -1.
	 */
	public int promptToSaveOnClose() {
        MessageBox msgBox = new MessageBox(window.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
        msgBox.setText(L.get("SAVE_FILE_QUESTION_TITLE"));
        msgBox.setMessage(L.get("SAVE_FILE_QUESTION", o.file.getAbsolutePath()));
        
        int res = msgBox.open();
        if (res == SWT.YES) return YES;
        if (res == SWT.NO) {
        	setDirty(false);
        	return NO;
        }
        if (res == SWT.CANCEL) return CANCEL;
        return -1;
    }

    /**
     * Runs the same save as the toolbar button; when it reports failure, the monitor is marked
     * canceled so the workbench sees the save as not done.
     */
    @Override
	public void doSave(IProgressMonitor monitor) {
    	this.saveViewAction.run();
    	if (!lastSaveDone)
    		monitor.setCanceled(true);
		
	}

	/**
	 * Save As is turned off by isSaveAsAllowed, so nothing happens here.
	 */
	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return this.dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Always true, so the workbench checks isDirty and promptToSaveOnClose when the view closes.
	 */
	@Override
	public boolean isSaveOnCloseNeeded() {
		return true;
	}

}
