/*
 * An XML text editor: initializeEditor installs the coloring configuration and an
 * XMLDocumentProvider that saves through this editor's operator. Dirty state lives in its own
 * flag, set by a text listener on every edit and cleared after save, apply or encoding change.
 * setOperator must run before any edit, since the listener, title updates and actions all read the
 * operator. The added actions push the text into the operator, reformat it, or do both and then
 * save it.
 */
package org.eclipse.ui.examples.rcp.texteditor.editors.xml;

import com.obtavio.misc.Pair;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.editors.text.IEncodingSupport;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.jdom.Document;

import xmltool.Operator;
import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.RcpUtils;
import xmltool.misc.XmlUtils;

/**
 * Example of a TextEditor implementation
 */
public class XMLEditor extends TextEditor {

	private ColorManager colorManager;
	XMLDocumentProvider docProvider;
	/**
	 * Must be set through setOperator before any text change, since setMyDirty reads its file
	 * name.
	 */
	public Operator o;

	/**
	 * Backs isDirty in place of the base editor's dirty tracking.
	 */
	boolean dirty = false;
	String myToolTip = null;

	/**
	 * Whole text captured on the last edit; null until the first change.
	 */
	String textInEditor = null;

	/**
	 * Empty, so this method leaves the editor open; forceClose is the path that closes it, without
	 * saving.
	 */
	public void close(boolean save) {
	}

	public void forceClose() {
		super.close(false);
	}

	@Override
	protected void initializeEditor() {
		super.initializeEditor();
		// Smart insert mode is turned off.
		configureInsertMode(SMART_INSERT, false);
		colorManager = new ColorManager();
		setSourceViewerConfiguration(new XMLConfiguration(colorManager));
		// The provider keeps this editor so doSaveDocument can reach the operator's file and
		// encoding.
		docProvider = new XMLDocumentProvider(this);
		setDocumentProvider(docProvider);
	}

	public void updateTitle() {
		this.setPartName(this.o.file.getName());
		myToolTip = this.o.file.getAbsolutePath();
		this.setTitleToolTip(this.o.file.getAbsolutePath());
	}

	public String getTitleToolTip() {
		if (myToolTip == null) {
			return super.getTitleToolTip();
		} else {
			return myToolTip;
		}
	}

	protected void internal_init() {
		// not needed
	}

	public void setEncoding(String encoding) {
		// Needs a document already set up by the provider. The text is replaced first and the flag
		// cleared last, so the dirty mark the text listener sets for this change does not remain.
		docProvider.getMydoc().set(o.xmlManager.getAsText());
		IEncodingSupport encodingSupport = getAdapter(IEncodingSupport.class);
		encodingSupport.setEncoding(encoding);
		setMyDirty(false);
	}

	public void setUpContextMenu() {
	}

	/**
	 * Sets which operator is attached to this editor.
	 * @param o
	 */
	public void setOperator(Operator o) {
		this.o = o;
		this.setPartName(o.file.getName());
		// Needs the source viewer to exist. Each edit copies the full document text, so large
		// files pay a full copy per keystroke.
		this.getSourceViewer().addTextListener(new ITextListener() {
			public void textChanged(TextEvent event) {
				if (event != null && event.getDocumentEvent() != null && event.getDocumentEvent().getDocument() != null) {
					textInEditor = event.getDocumentEvent().getDocument().get();
					setMyDirty(true);
				}
			}
		});
	}

	/**
	 * Contribute context menu
	 */
	private void hookContextMenu(Composite composite) {
		MenuManager menuMgr = new MenuManager("#PopupMenu",	"de.myEditorId.menu1");
		// The menu is emptied before each showing, so menuAboutToShow rebuilds its contents every
		// time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// Other plug-ins can contribute their actions here
				manager.add(new Separator("additions"));
				Action action = new Action() {
					@Override public void run() {
					}
				};

				manager.add(action);
			}
		});
		Menu attributeTabMenu = menuMgr.createContextMenu(composite);
		this.getPublicSourceViewer().getTextWidget().setMenu(attributeTabMenu);
		getSite().registerContextMenu("de.myEditorId.menu1", menuMgr,getSelectionProvider());
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The base save ends up in XMLDocumentProvider.doSaveDocument and calls editorSaved before
		// the flag is cleared here.
		super.doSave(monitor);
		setMyDirty(false);
	}

	public boolean myIsDirty() {
		return this.dirty;
	}

	public void setMyDirty(boolean dirty) {
		this.dirty = dirty;
		// Setting an empty name first makes the second call a real change, so the title is
		// refreshed after the flag changes.
		this.setPartName("");
		this.setPartName(this.o.file.getName());
	}

	public ISourceViewer getPublicSourceViewer() {
		return getSourceViewer();
	}

	@Override
	public void dispose() {
		// Colors are released before the base editor is torn down.
		colorManager.dispose();
		super.dispose();
	}

	protected boolean isLineNumberRulerVisible() {
		// always show line numbers ruler
		return true;
	}

	@Override
	public void createActions() {
		super.createActions();

		final Action applyChanges = new Action(L.get("APPLY_CHANGES")) {
			@Override
			public void run() {
				// The flag is cleared only when the operator accepts the text, so rejected text
				// stays marked as unapplied.
				boolean done = o.setTextAsNewDocument(getSourceViewer()	.getTextWidget().getText());
				if (done) {
					setMyDirty(false);
				}
			}
		};
		applyChanges.setImageDescriptor(RcpUtils.getImageDescriptorApplication("refresh3.png"));

		Action pretty = new Action(L.get("INDENT")) {
			@Override
			public void run() {
				Pair<String,Document> result =	XmlUtils.getTextAsDocument(getSourceViewer().getTextWidget().getText());
				// A null document means parsing failed, and the first element then holds the
				// message shown to the user.
				if (result.getSecond() == null) {
					MessageDialog.openError(	o.fileView.getSite().getShell(), L.get("XML_INVALID_TITLE"),L.get("XML_INVALID", result.getFirst()));
					return;
				} else {
					// Writing the reformatted text fires the text listener, so the editor becomes
					// dirty until the change is applied.
					docProvider.getMydoc().set(XmlUtils.getDocumentAsText(result.getSecond(), o.xmlManager.getEncoding()));
				}
			}
		};
		pretty.setImageDescriptor(RcpUtils.getImageDescriptorApplication("indent.png"));

		Action saveViewAction = new Action(L.get("SAVE_AND_APPLY")) {
			public void run() {
				// Applies the widget text to the operator first, then has the operator save to its
				// file.
				applyChanges.run();
				o.saveToFile(false);
			}
		};
		saveViewAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("save.png"));

		setAction("acceptChange", applyChanges);
		setAction("prettyFormat", pretty);
		setAction("saveViewAction", saveViewAction);
	}

	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		// The three custom actions go on top, followed by empty named groups that the standard
		// actions fill.
		addAction(menu, "acceptChange"); // this is our new action
		menu.add(new Separator());
		addAction(menu, "prettyFormat"); // this is our new action
		addAction(menu, "saveViewAction");
		menu.add(new Separator());
		menu.add(new Separator("group.undo"));
		menu.add(new GroupMarker("group.save"));
		menu.add(new Separator("group.copy"));
		menu.add(new Separator("group.print"));
		menu.add(new Separator("group.edit"));
		menu.add(new Separator("group.find"));
		menu.add(new Separator("group.add"));
		menu.add(new Separator("group.rest"));
		menu.add(new Separator("additions"));
		// Read-only editors get only Copy; editable ones also get undo, revert, save, cut and
		// paste.
		if (isEditable()) {
			addAction(menu, "group.undo", ITextEditorActionConstants.UNDO);
			addAction(menu, "group.undo",
					ITextEditorActionConstants.REVERT_TO_SAVED);
			addAction(menu, "group.save", ITextEditorActionConstants.SAVE);
			addAction(menu, "group.copy", ITextEditorActionConstants.CUT);
			addAction(menu, "group.copy", ITextEditorActionConstants.COPY);
			addAction(menu, "group.copy", ITextEditorActionConstants.PASTE);
		} else {
			addAction(menu, "group.copy", ITextEditorActionConstants.COPY);
		}
	}

	private void fillToolbar() {
		IEditorSite site = getEditorSite();
		IActionBars bars = site.getActionBars();
		IToolBarManager toolbarManager = bars.getToolBarManager();
		// Needs createActions to have registered this action.
		toolbarManager.add(getAction("saveViewAction"));
	}

	public XMLDocumentProvider getDocProvider() {
		return docProvider;
	}

	public String getTextInEditor() {
		return textInEditor;
	}

	public boolean isSaveOnCloseNeeded() {
		// Closing always asks about saving, whatever the dirty flag holds.
		return true;
	}
	
	public boolean isDirty() {
		return myIsDirty();
	}
	
	protected void editorSaved() {
		// Reached from the base save before doSave clears the flag, so edits not yet applied are
		// still flagged here. On Yes, the text captured by the listener is applied to the
		// operator.
		if (myIsDirty()) {
			MessageBox msgBox = new MessageBox(App.applicationShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			msgBox.setText(L.get("TEXT_SAVED_TITLE"));
			msgBox.setMessage(L.get("TEXT_SAVED"));
			int ret = msgBox.open();
			if (ret == SWT.YES) {
				// apply the edited text as the new document
				o.setTextAsNewDocument(getTextInEditor());
			}
		}
		super.editorSaved();
	}
}
