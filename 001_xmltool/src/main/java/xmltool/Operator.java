package xmltool;

import com.obtavio.xml.MissingNamespaceException;
import com.obtavio.xml.XmlUtilsCommon.NODE_TYPE;
import com.obtavio.xml.undo.ActionPerformed;
import com.obtavio.xml.undo.IUndoListener;
import com.obtavio.xml.undo.UndoManager;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.examples.rcp.texteditor.editors.xml.XMLDocumentProvider;
import org.eclipse.ui.examples.rcp.texteditor.editors.xml.XMLEditor;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;

import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.AppOptions;
import xmltool.misc.RcpStuff;
import xmltool.misc.RcpUtils;
import xmltool.misc.Utils;
import xmltool.misc.XmlUtils;
import xmltool.rcp.EditPane;
import xmltool.rcp.FileTree;
import xmltool.rcp.UpdateTexteditThread;
import xmltool.rcp.main.ApplicationActionBarAdvisor;
import xmltool.rcp.views.FileView;

/**
 * Logik dieser Anwendung.
 * 
 * Es gibt verschiedene Arten von Dateien:
 * - 	Normale Benutzerdateien
 * -	Arbeitsbereichseinstellungen (FILE_TYPE_PREFERENCES)
 * -	÷ffentliche Addon-Einstellungen (FILE_TYPE_RULES)
 * -	Neue Datei (FILE_TYPE_NEW)
 */
public class Operator implements IUndoListener{

	/**
	 * A file starts as FILE_TYPE_NEW and becomes FILE_TYPE_NORMAL after its first successful save.
	 * Only NEW and NORMAL count as editable user files.
	 */
	public static int FILE_TYPE_NORMAL = 0;
	public static int FILE_TYPE_PREFERENCES = 10;
	public static int FILE_TYPE_RULES = 11;
	public static int FILE_TYPE_NEW = 12;
	
	/**
	 * The reload strategy starts as ASK. The other two values are alternatives to asking.
	 */
	public static int RELOAD_STRATEGY_ASK = 0;
	public static int RELOAD_STRATEGY_RELOAD = 1;
	public static int RELOAD_STRATEGY_DO_NOT_RELOAD = 2;
	
	public XmlManager xmlManager;
	public EditPane editPane;
	public FileView fileView;
	public FileTree fileTree;
	public IEditorReference textedit;

	private UpdateTexteditThread updateTexteditThread;


	public boolean fileModifiedDialogShown = false; //Wurde bereits ein Dialog gezeigt, das die Datei whrscheinlich ge√§ndert wurde?
	public UndoManager undoManager = null; //Undo Manager
	public int fileType = Operator.FILE_TYPE_NORMAL;
	public File file = null;
	/**
	 * -1 means the date was never read. File.lastModified() returns 0 for a missing file, so the
	 * two cases stay distinguishable.
	 */
	public long fileLastModified = -1; //letzte ÷nderung
	public int reloadStrategy = RELOAD_STRATEGY_ASK;

	/**
	 * Konstruktor, startet den Thread
	 */
	public Operator() {
		// Every Operator starts its own refresh thread. Text edit refreshes go through it rather
		// than running directly.
		updateTexteditThread = new UpdateTexteditThread(this);
		updateTexteditThread.start();
	}

	/**
	 * F√ºllt fileLastModified mit dem aktuellen Wert von file
	 */
	public void updateFileLastModified() {
		// Requires file to be set. A new, never-saved document has no file yet.
		fileLastModified = file.lastModified();
	}
	
	/**
	 * Speichert xml in Datei
	 * @param forceSaveAs Soll immer nach dem Dateinamen gefragt werden?
	 * @return Ob das Speichern erfolgreich war
	 */
	public boolean saveToFile(boolean forceSaveAs) {
		// The save-as dialog appears when forced and always for a new file. Cancelling it returns
		// false with nothing changed.
		boolean saveAs = false;
		File newFile = file;
		if (forceSaveAs)
			saveAs = true;
		if (fileType == FILE_TYPE_NEW)
			saveAs = true;
		if (saveAs) {
			newFile = RcpStuff.showSaveAsDialog();
			if (newFile == null)
				return false;
		}
		App.showLicencingDialogIfNecessary(true);
		File orgFile = file;
		// xmlManager.saveToFile() takes no target, so file is switched to the new name first. The
		// catch block restores the previous file when writing fails.
		file = newFile;
		try {
			xmlManager.saveToFile();
			if (fileType == FILE_TYPE_NEW) {
				//Ist nun eine normale Datei
				fileType = FILE_TYPE_NORMAL;
			}
			//Title aktualisieren
			updateTexteditTitle();
		}
		catch (Exception ex) {
			// file still holds the attempted name here, so the message shows the path that failed.
			MessageDialog.openError(fileView.getSite().getShell(), L.get("SAVE_FAILED_TITLE"), L.get("SAVE_FAILED3", file.getAbsolutePath(),ex.getMessage()));
			file = orgFile;
			return false;
		}
		// Tooltips, title, recent list and the dirty flag are only updated after a successful
		// save.
		fileView.updateTooltips();
		App.viewSelected.updateTitle();
		App.viewSelected.updateRecent();
		//Dirty zur√ºcksetzen
		fileView.setDirty(false);
		return true;		
	}
	
	/**
	 * Aktualisiert den Titel des Text edits. z.B. wenn Datei gespeichert wurde oder neu ist
	 */
	public void updateTexteditTitle() {
		XMLEditor textEdit=this.getEditor();
		if (textEdit != null) {
			textEdit.updateTitle();
		}
	}

	/**
	 * Aktualisiert Text Edit über den Aktualisierungs-Thread.
	 */
	public void updateTextedit() {
		updateTexteditThread.doRefresh();
	}
	
	/**
	 * Setzt den Text als neues Dokument und füllt den Tree neu
	 * @param text
	 * @return false, wenn der Tree offen liegt oder der Text kein gültiges XML ist
	 */
	public boolean setTextAsNewDocument(String text) {
		// A missing or disposed tree refuses the new text and leaves the document unchanged.
		if (fileView.isTreeDisposed())
			return false;
		try {			
			xmlManager.setTextAsNewDocument(text);
		}
		catch (Exception e) {
			// The tree is only refilled when the text parsed. Invalid XML leaves the old document
			// and tree in place.
			MessageDialog.openError(fileView.getSite().getShell(), L.get("XML_INVALID_TITLE"), L.get("XML_INVALID",e.getMessage()));
			return false;
		}
		
		fileView.fillTree();
		
		return true;
	}
	
	
	/**
	 * Liefert referenz auf Text Edit
	 */
	public XMLEditor getEditor() {
		if (textedit == null)
			return null;
		// Returns null when there is no editor reference or the editor was never instantiated,
		// because false does not restore it.
		return(XMLEditor)textedit.getEditor(false); 
	}
	
	
	/**
	 * Text des XML in den Text Edit laden
	 */
	public void refresh() {
		// Redraw is suppressed while the whole document is replaced. The finally block turns it
		// back on even if setting the text throws.
		StyledText textWidget = null;
		XMLEditor textEdit = getEditor();
		try {
			if (textEdit != null) {
				textWidget = textEdit.getPublicSourceViewer().getTextWidget();
				textWidget.setRedraw(false);
				//Scrollposition merken
				int indexHorz = textEdit.getPublicSourceViewer().getTextWidget().getHorizontalBar().getSelection();
				int indexVert = textEdit.getPublicSourceViewer().getTextWidget().getVerticalBar().getSelection();
				
				XMLDocumentProvider provider=(XMLDocumentProvider)textEdit.getDocumentProvider();
				provider.getMydoc().set(xmlManager.getAsText());
				textEdit.setEncoding(xmlManager.getEncoding());
				
				//Scrollposition wiederherstellen
				textEdit.getPublicSourceViewer().getTextWidget().getHorizontalBar().setSelection(indexHorz);
				
				textEdit.getPublicSourceViewer().getTextWidget().getVerticalBar().setSelection(indexVert);
				// ScrollBar.setSelection fires no selection event. This one is sent by hand so
				// vertical bar listeners follow the restored position.
				Event event = new Event();
				event.detail = SWT.PAGE_UP;
				textEdit.getPublicSourceViewer().getTextWidget().getVerticalBar().notifyListeners(SWT.Selection, event);
				
				//Dirty zur√ºcksetzen
				textEdit.setMyDirty(false);
			}	
		}
		finally {
			if (textWidget != null) 
				textWidget.setRedraw(true);
		}
	}
	

	/**
	 * Alles aktualisieren
	 */
	public void updateView() {
		
		// Treated as a tree change, which rebuilds the tree, before the edit pane is refreshed as
		// a whole.
		this.onEdited(true);
		this.editPane.refreshAll();

	}
	
	/**
	 * Content, der nach der Aktualisierung selektiert werden soll
	 * @param content
	 */
	public void selectContentAfterRefresh(Content content) {
		// The content is not selected here. The refresh thread selects it after its next refresh.
		updateTexteditThread.setSelectContentAfterRefresh(content);
	}

	public void selectAttributeAfterRefresh(Attribute attribute) {
		updateTexteditThread.setSelectAttributeAfterRefresh(attribute);
	}

	
	/**
	 * Muss aufgerufen werden, nachdem das xml ge√§ndert wurde
	 * @param treeChanged Hat sich der Tree ge√§ndert, kann also nicht nur der Title und Editable Status ge√§ndert wurden sein
	 */
	private void onEdited(boolean treeChanged) {
		
		// The licensing check runs only for structural changes, not for plain value, name or title
		// edits.
		if (treeChanged)
			App.showLicencingDialogIfNecessary(false);

		//Text Edit asynchron neu zeichnen
		if (textedit != null) {
			//Nur wenn sichbar
			int state = fileView.window.getActivePage().getPartState(textedit);
			if (state != IWorkbenchPage.STATE_MINIMIZED) {
				//Tab ist sichbar, textedit aktualisieren
				updateTexteditThread.setReselect(true);
				updateTexteditThread.doRefresh();
			}
		}
		
		//Tree auf dirty setzen
		fileView.setDirty(true);
		//Tree aktualisieren
		fileView.updateTree(treeChanged);
		
		// Only the local preferences change here. GuiOperator rereads the main preferences when
		// the preferences view closes.
		if (fileType == Operator.FILE_TYPE_PREFERENCES) {
			//Preferences lokal √§ndern, haupt-preferences werden erst nach dem Schlie√üen ver√§ndert!
			AppOptions.updateUserPreferences(false);
		}
		else if (fileType == Operator.FILE_TYPE_RULES) {
			//Public Rules ge√§ndert
			ArrayList<IViewPart> views = RcpUtils.getViews(fileView.window, "xmltool.rcp.views.fileView");
			for(IViewPart view : views) {
				// This local fileView hides the field of the same name inside the loop.
				FileView fileView = (FileView)view;
				if (fileView.o.fileType != FILE_TYPE_RULES) {
					//Nur bei views die keine public rules sind!
					//Rules in view auf neustand bringen
					fileView.rereadSelectedRuleset();
					//Liste aktualisieren
					fileView.updateRulesetList();
				}
			}
		}
	}
	
	/**
	 * Vor jeder undo-barren ≈nderung mu·s aufgerufen werden
	 * @return false wenn unmˆglich zu editieren
	 */
	private boolean beforeEdit() {
		
		//Scrollposition des Trees speichern
		fileView.getFileTree().storeScrollPos();
		
		if (textedit == null)
			return true;
		
		XMLEditor textEdit = (XMLEditor)textedit.getEditor(false);
		if (textEdit == null)
			return true;
		// A dirty text editor means unapplied text edits. The user must confirm, and false stops
		// the edit before anything changes.
		if (textEdit.myIsDirty()) {
			//Text Edit ist ge√§ndert. Daten k√∂nnten verloren gehen
			return RcpUtils.showConfirmDialog(fileView.window, L.get("XML_CHANGED_TITLE"), L.get("XML_CHANGED"));
			
		}
		return true;
	}

	public void updateNamespaceDec(Element ele, Namespace ns, String prefix, String uri, boolean refactoring) {

		if (!beforeEdit())
			return;

		xmlManager.updateNamespaceDec(ele, ns, prefix, uri, refactoring);
		// false means only title and editable status changed, so no tree rebuild is needed.
		this.onEdited(false);
		//Kein tree refresh n√∂tig
	}
	
	public boolean setAttributeNameAndNamespace(Attribute attribute,String nameAndNamespace) {
		// An empty name is rejected before the user is asked about a dirty text editor.
		if (nameAndNamespace.length() == 0)
			return false;
		
		if (!beforeEdit())
			return false;
		
		boolean success = false;
		try {
			success = xmlManager.setAttributeNameAndNamespace(attribute, nameAndNamespace);			
		}
		catch (Exception e) {
			// A failure shows a warning but still calls onEdited, with success left false.
			handleCreateElementException(e, nameAndNamespace);
		}
		this.onEdited(false);

		return success;
	}
	
	public void setAttributeValue(Attribute attribute,String value) {
		if (!beforeEdit())
			return;
		// onEdited runs only when the manager reports that the value actually changed.
		boolean done = xmlManager.setAttributeValue(attribute, value);
		if (done)
			this.onEdited(false);
	}
	
	public void setContentNameAndNamespace(Content ele,String nameAndNamespace) {
		if (!beforeEdit())
			return;
		
		xmlManager.setContentNameAndNamespace(ele, nameAndNamespace);
		this.onEdited(false);
		return;
	}

	public void setContentValue(Content ele,String value) {
		// -1 is passed as the caret position when the caller has none.
		this.setContentValue(ele, value, -1);
	}
	
	public void setContentValue(Content ele,String value, int caretPos) {
		if (!beforeEdit())
			return;
		
		// Line endings are stored as LF only. For example "a\r\nb" becomes "a\nb".
		value = Utils.replaceAllNoRegex(value, "\r\n", "\n");

		boolean done = xmlManager.setContentValue(ele, value, caretPos);
		//onEdited reicht
		if (done)
			this.onEdited(false);
	}

	public void duplicateAttribute(Attribute attr) {
		if (!beforeEdit())
			return;
		try {
			xmlManager.duplicateAttribute(attr);
		}
		catch (Exception e) {
			handleCreateAttributeException(e, null);
		}
		this.onEdited(false);
	}
	
	public void cleanContentSelective(Element element,boolean deleteSelectedElement,boolean execute,boolean cleanAttributes,boolean cleanChildren,boolean cleanText,boolean cleanComments,boolean cleanCDATA,boolean cleanPIs) {
		if (!beforeEdit())
			return;
		xmlManager.cleanContentSelective(element, deleteSelectedElement, execute, cleanAttributes, cleanChildren, cleanText, cleanComments, cleanCDATA, cleanPIs);
		this.onEdited(false);
		this.editPane.refreshAll();
	}
	
	

	
	/**
	 * F¸llt eine Teilmenge des Elements neu
	 * @param element
	 */
	private void refreshGuiFromElement(Element element) {
		
		//Element suchen
		TreeNode treeNode = RcpUtils.getNode(fileView.getFileTree().getTree(), fileView.getFileTree().getRootNode(), XmlUtils.getPathSteps(element, null));
		if (treeNode==null) {
			return;
		}
		
		// The matching tree node's children are dropped and rebuilt from the element. If no node
		// matches the element's path, nothing is refreshed.
		for(TreeNode child : treeNode.getChildren()) {
			treeNode.removeChild(child);
		}
		
		//Element f√ºllen
		fileView.getFileTree().fillTreeFromElement(element,treeNode);
		
	}
	
	public boolean renameContent(Content element,String newName) {
		if (!beforeEdit())
			return true;
		boolean success = xmlManager.setContentNameAndNamespace(element, newName);
		if (!success)
			return false;
		this.onEdited(false);
		return true;
	}

	public void setAttribute(Element element,String nameAndNamespace,String value) {
		if (!beforeEdit())
			return;
		boolean done = false;
		try {
			Attribute attr = xmlManager.getAttribute(element, nameAndNamespace);
			if (attr!=null)
				done = xmlManager.setAttributeValue(attr, value);
			else {
				xmlManager.setAttribute(element, nameAndNamespace, value);
				done = true;
			}
		} catch (Exception ex) {
			handleCreateAttributeException(ex,nameAndNamespace);
		}
		refreshGuiFromElement(element);
		//onEdited reicht nicht, weil gegebenfalls der Nodes bei refresh gar nicht existiert -> dann refresh methoden hier nötig

		if (done)
			this.onEdited(true);
	}
	
	public void deleteAttribute(Attribute attribute) {
		if (!beforeEdit())
			return;
		// The parent is read before deletion. A detached JDOM attribute no longer reports one.
		Element parent = attribute.getParent();
		xmlManager.deleteAttribute(attribute);
		refreshGuiFromElement(parent);
		this.onEdited(true);
	}
	
	public Attribute addNewAttribute(Element parent) {
		if (!beforeEdit())
			return null;
		Attribute currentChild = null;
		try {
			currentChild = xmlManager.addNewAttribute(parent);
		}
		catch (Exception e) {
			handleCreateAttributeException(e, null);
		}
		refreshGuiFromElement(parent);
		this.onEdited(true);
		return currentChild;
		
	}
	
	/**
	 * F√ºgt ein Element vor dem Content ein
	 * @param contentBefore
	 */
	public Element insertNewElementBefore(Content contentBefore) {
		if (!beforeEdit())
			return null;
		Element currentChild = xmlManager.insertNewElement(contentBefore);
		refreshGuiFromElement(contentBefore.getParentElement());
		this.onEdited(true);
		return currentChild;
		
	}
	
	public void insertBefore(Content insertContent,Content contentBefore) {
		if (!beforeEdit())
			return;
		xmlManager.insertBefore(insertContent,contentBefore);
		refreshGuiFromElement(insertContent.getParentElement());
		this.onEdited(true);
	}
	
	public Element duplicateElement(Element element) {
		if (!beforeEdit())
			return null;
		Element newNode = xmlManager.duplicateElement(element);
		refreshGuiFromElement(element.getParentElement());
		this.onEdited(true);
		return newNode;
	}
	
	public Content duplicateInsertContent(Content content) {
		if (!beforeEdit())
			return null;
		Content newNode = xmlManager.duplicateInsertContent(content);
		refreshGuiFromElement(content.getParentElement());
		this.onEdited(true);
		return newNode;
	}
	
	public void duplicateContent(Content content) {
		if (!beforeEdit())
			return;
		xmlManager.duplicateContent(content);
		refreshGuiFromElement(content.getParentElement());
		this.onEdited(true);
	}
	
	/**
	 * L√∂scht ein Element inkl. Kindern
	 * @param content
	 */
	public void deleteContent(Content content) {
		// Deleting the root is refused before the dirty-editor prompt, so the user is not asked
		// about an edit that cannot happen.
		if (xmlManager.isRootElement(content)) {
			MessageDialog.openError(fileView.getSite().getShell(), L.get("CANNOT_DELETE_ROOT_TITLE"), L.get("CANNOT_DELETE_ROOT"));
			return;
		}
		if (!beforeEdit())
			return;
		// The parent is kept before deletion because the removed content is detached afterwards.
		Element parent = content.getParentElement();
		xmlManager.deleteContent(content);
		refreshGuiFromElement(parent);
		this.onEdited(true);
	}
	
	/**
	 * Bewegt ein content vor oder nach einem content
	 * @param after Richtung der Bewegung
	 */
	public void moveContentBeforeOrAfter(Content insertContent,Content contentBefore,boolean after) {
		if (!beforeEdit())
			return;
		xmlManager.moveBeforeOrAfter(insertContent, contentBefore, after);
		refreshGuiFromElement(insertContent.getParentElement());
		this.onEdited(true);
	}


	public Element addNewElement(Element element) {
		if (!beforeEdit())
			return null;
		Element currentChild=null;
		try {
			currentChild = xmlManager.addNewElement(element);
		}
		catch (Exception e) {
			handleCreateElementException(e, null);
		}
		
		refreshGuiFromElement(element);
		this.onEdited(true);
		return currentChild;
	}
	
	/**
	 * F¸gt ein Complex-Element mit generischen Kindern hinzu
	 * @param element
	 */
	public Element addNewComplexElement(Element element) {
		if (!beforeEdit())
			return null;
		Element currentChild=null;
		try {
			currentChild = xmlManager.addNewComplexElement(element);
		}
		catch (Exception e) {
			handleCreateElementException(e, null);
		}
		
		refreshGuiFromElement(element);
		this.onEdited(true);
		return currentChild;
	}
	
	/**
	 * F¸gt ein Complex-Element mit anderen Kindern hinzu
	 * @param element
	 */
	public Element addComplexElement(Element element,String name,String childName,String childValue) {
		if (!beforeEdit())
			return null;
		Element currentChild=null;
		try {
			currentChild = XmlUtils.createComplexElement(element, name, childName, childValue);
			xmlManager.addContent(element, currentChild);		
			refreshGuiFromElement(element);
		}
		catch (Exception e) {
			handleCreateElementException(e, name);
		}
		
		
		this.onEdited(true);
		return currentChild;
	}



	public Element addElement(Element element,String name,String value) {
		if (!beforeEdit())
			return null;
		Element currentChild = null;
		try {
			currentChild = xmlManager.addElement(element, name, value);
		}
		catch (Exception e) {
			handleCreateElementException(e, name);
		}
		
		refreshGuiFromElement(element);
		this.onEdited(true);
		return currentChild;
	}
	
	public void addElement(Element element, Element newChild ) {
		if (!beforeEdit())
			return;
		xmlManager.addElement(element, newChild);
		refreshGuiFromElement(element);
		this.onEdited(true);
	}
	
	public void addContent(Element element,Content newChild) {
		if (!beforeEdit())
			return;
		xmlManager.addContent(element, newChild);		
		refreshGuiFromElement(element);
		this.onEdited(true);
	}
	
	public void setNodeType(Content content,NODE_TYPE nodetype) {
		if (!beforeEdit())
			return;
		// The parent is read first because the node is replaced by one of the new type.
		Element parent = content.getParentElement();
		NODE_TYPE nodetypeCurrent = XmlUtils.getNodeType(content);
		// A warning appears only when an element or PI becomes text, comment or CDATA. Those types
		// cannot hold children, so the children are lost.
		if (	(nodetypeCurrent == NODE_TYPE.ELEMENT || nodetypeCurrent == NODE_TYPE.PI ) &&
				(nodetype == NODE_TYPE.TEXT || nodetype == NODE_TYPE.COMMENT || nodetype == NODE_TYPE.CDATA)
		)	
		{
			//Element oder PI wird in ein anderes Elementtyp umgewandelt, welches keine Kinder enthalten kann -> Kinder gehen verloren, Warnung
			boolean wantsToExecute = RcpUtils.showConfirmDialog(fileView.window, L.get("INFORMATION_LOST_TITLE"), L.get("INFORMATION_LOST"));
			if (!wantsToExecute) 
				return;
		}
		
		xmlManager.setNodeType(content, nodetype, L.get("NEW_SMALL"));
		refreshGuiFromElement(parent);
		editPane.refreshAll();
		this.onEdited(true);
	}



	public Namespace addNamespace(Element element,String newPrefix,String newReference) {
		if (!beforeEdit())
			return null;
		Namespace newNs=null;
		// A null prefix adds a default namespace instead of a prefixed one.
		if (newPrefix == null)
			newNs = xmlManager.addDefaultNamespace(element, newReference);
		else {
			newNs = xmlManager.addNamespace(element, newPrefix, newReference);
		}
		refreshGuiFromElement(element);
		this.onEdited(true);
		return newNs;		
	}
	
	public Namespace addDefaultNamespace(Element element,String newReference) {
		if (!beforeEdit())
			return null;
		Namespace namespace = xmlManager.addDefaultNamespace(element, newReference);
		refreshGuiFromElement(element);
		this.onEdited(true);
		return namespace;		
	}

	public void removeNamespace(Element element,String prefix, ArrayList<Element> alwaysTake) {
		throw new RuntimeException("ungueltiger Code!");
	}
	
	public void removeNamespace(Element element,Namespace ns) {
		if (!beforeEdit())
			return;
		xmlManager.removeNamespace(element, ns);
		refreshGuiFromElement(element);
		this.onEdited(true);
	}

	public Namespace setDefaultNamespace(Element element,String reference) {
		if (!beforeEdit())
			return null;
		Namespace defaultNs = xmlManager.setDefaultNamespace(element, reference);
		refreshGuiFromElement(element);
		this.onEdited(true);
		return defaultNs;
		
	}

	public void setEncoding(String s) {
		if (!beforeEdit())
			return;
		xmlManager.setEncoding(s);
		XMLEditor textEdit = getEditor();
		// The open text editor gets the new encoding too, so its next refresh uses it.
		if (textEdit != null)
			//fÅr aktualisierung
			textEdit.setEncoding(s);
		this.onEdited(true);
	}
	
	/**
	 * Undo and redo buttons follow the manager's history after every change.
	 */
	public void updateUndoView() {
		ApplicationActionBarAdvisor.inst.setRedoEnabled(xmlManager.canRedo());
		ApplicationActionBarAdvisor.inst.setUndoEnabled(xmlManager.canUndo());
	}
	
	
	/**
	 * An undo or redo can change any part of the document, so the whole view is rebuilt.
	 */
	@Override
	public void redoPerformed(ActionPerformed action) {
		//	Tree neu aufbauen und Ansicht aktualisieren
		updateView();
		//Undo/Redo knˆpfe aktualisieren
		updateUndoView();
	}
	
	@Override
	public void undoPerformed(ActionPerformed action) {
		//Tree neu aufbauen und Ansicht aktualisieren
		updateView();
		//Undo/Redo knˆpfe aktualisieren
		updateUndoView();
	}



	/**
	 * A normal edit has already refreshed its own view, so only the buttons need updating.
	 */
	@Override
	public void actionPerformed() {
		updateUndoView();
	}



	public boolean isEditableUserFile() {
		if (this.fileType == Operator.FILE_TYPE_NEW)
			return true;
		else if (this.fileType == Operator.FILE_TYPE_NORMAL)
			return true;
		return false;
	}

	/**
	 * 
	 * @param ex
	 * @param name Parameter der bei der Fehlermeldung eingefgt wird
	 */
	private void handleCreateElementException(Exception ex,String name) {
		if (ex instanceof MissingNamespaceException) {
			MessageDialog.openWarning(this.fileView.getSite().getShell(), L.get("CREATE_FAILED_TITLE"), L.get("MISSING_NAMESPACE"));
		}
		else {
			MessageDialog.openWarning(this.fileView.getSite().getShell(), L.get("CREATE_FAILED_TITLE"), L.get("CREATE_FAILED", name));
		}


	}
	/**
	 * 
	 * @param ex
	 * @param name Parameter der bei der Fehlermeldung eingefgt wird
	 */
	private void handleCreateAttributeException(Exception ex,String name) {
		if (ex instanceof MissingNamespaceException) {
			MessageDialog.openWarning(this.fileView.getSite().getShell(), L.get("CREATE_FAILED_TITLE"), L.get("MISSING_NAMESPACE"));
		}
		else {
			MessageDialog.openWarning(this.fileView.getSite().getShell(), L.get("CREATE_FAILED_TITLE"), L.get("CREATE_FAILED_ATTRIBUTE", name));
		}
		
	}


	/**
	 * Redo goes through the same dirty text editor check as a direct edit.
	 */
	@Override
	public boolean beforeRedo(ActionPerformed action) {
		if (!beforeEdit())
			return false;
		return true;
	}



	/**
	 * Undo goes through the same dirty text editor check as a direct edit.
	 */
	@Override
	public boolean beforeUndo(ActionPerformed action) {
		if (!beforeEdit())
		return false;
		return true;
	}

}
