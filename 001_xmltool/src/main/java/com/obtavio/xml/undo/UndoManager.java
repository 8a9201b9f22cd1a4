package com.obtavio.xml.undo;

import com.obtavio.misc.Pair;
import com.obtavio.xml.MissingNamespaceException;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.attributes.AttributeAction;
import com.obtavio.xml.undo.attributes.AttributeAdded;
import com.obtavio.xml.undo.attributes.AttributeDeleted;
import com.obtavio.xml.undo.attributes.AttributeNameModified;
import com.obtavio.xml.undo.attributes.AttributeValueModified;
import com.obtavio.xml.undo.elements.ContentAction;
import com.obtavio.xml.undo.elements.ContentAdded;
import com.obtavio.xml.undo.elements.ContentAddedBefore;
import com.obtavio.xml.undo.elements.ContentDeleted;
import com.obtavio.xml.undo.elements.ContentMoved;
import com.obtavio.xml.undo.elements.ContentNameModified;
import com.obtavio.xml.undo.elements.ContentTypeChanged;
import com.obtavio.xml.undo.elements.ContentUndeleted;
import com.obtavio.xml.undo.elements.ContentValueModified;
import com.obtavio.xml.undo.namespace.NamespaceAction;
import com.obtavio.xml.undo.namespace.NamespaceAdded;
import com.obtavio.xml.undo.namespace.NamespaceDefaultAdded;
import com.obtavio.xml.undo.namespace.NamespaceDeleted;
import com.obtavio.xml.undo.namespace.NamespaceModified;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;

/* State of undo manager is synced in actions performed and pointer
 * - redo is supported only after (undo first) 
 * - undo uses pointer to last done action (default initial start is -1 ActionPerformed)
 * - new actions get added after it and are pointed
 * 
 */
public class UndoManager {

	/**
	 * Index of the last applied action in actionsPerformed. -1 means nothing is applied. Entries
	 * after it are redoable, so it stays between -1 and size - 1.
	 */
	int undoPointer = -1;
	private ArrayList<ActionPerformed> actionsPerformed = new ArrayList<ActionPerformed>();
	/**
	 * Mirrors actionsPerformed entries 0 through undoPointer. Every change to the list or the
	 * pointer must be followed by updateUndoActionsOnly, because most queries read this list
	 * rather than actionsPerformed.
	 */
	private final ArrayList<ActionPerformed> undoActionsOnly = new ArrayList<ActionPerformed>();
	private IUndoListener undoListener = null;
	private boolean modeAll = false;
	private boolean performRedoNow = false;
	/**
	 * Virtual deletes keyed by the node they are positioned after.
	 */
	private HashMap<Content, ArrayList<ContentDeleted>> ref2Virtuals = new HashMap<Content, ArrayList<ContentDeleted>>();
	/**
	 * Virtual deletes placed at the start of a parent, with a null ref node.
	 */
	private HashMap<Element, ArrayList<ContentDeleted>> parent2Virtuals = new HashMap<Element, ArrayList<ContentDeleted>>();

	public UndoManager(IUndoListener undoListener) {
		this.undoListener = undoListener;
	}

	/**
	 * For the life of this program it may be the case to clear all the events
	 * (ActionPerformed) and reset to default start pointer (-1)
	 * 
	 * @return the delete actions that were active before clearing
	 */
	public ArrayList<ContentDeleted> clearActionsList() {
		this.undoPointer = -1;
		// Read before the lists are cleared, because updateUndoActionsOnly below empties the list
		// this reads from.
		ArrayList<ContentDeleted> deleted = getDeleteActionsOnly();
		this.actionsPerformed.clear();
		this.parent2Virtuals.clear();
		this.ref2Virtuals.clear();
		updateUndoActionsOnly();
		return deleted;
	}

	/**
	 * Indicates if a undo can be performed
	 */
	public boolean canUndo() {
		if (this.undoPointer != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Indicates if a redo can be performed
	 */
	public boolean canRedo() {
		if (this.undoPointer + 1 < this.actionsPerformed.size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Indicates if there is any ActionPerformed that has been done
	 */
	public boolean hasActions() {
		if (this.actionsPerformed.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Add a new action performed and notify listener. The action is either
	 * combined with the current action or inserted right after the undo
	 * pointer, which then points to it.
	 * 
	 * @param action
	 */
	public void addAction(ActionPerformed action) {

		ActionPerformed currentAction = null;

		// A new action drops the undone actions after the pointer; they can no longer be redone.
		this.actionsPerformed.subList(this.undoPointer + 1, this.actionsPerformed.size()).clear();

		if (this.undoPointer != -1 && this.undoPointer != this.actionsPerformed.size()) {
			currentAction = this.actionsPerformed.get(this.undoPointer);
		}

		boolean added = false;

		if (currentAction != null) {
			
			// This is set on the action at the pointer before the merge is tried. It stays set
			// even when the new action ends up recorded separately.
			currentAction.setDirty(true); 
			// high level combine stuff is already covered
			boolean specialCase = handleSpecialCases(action, currentAction); 
			if (specialCase) {
				added = true;
			} else {
				added = currentAction.add(action);
			}
		}

		if (!added) {
			// New actions are inserted right after the pointer, which is the end of the list.
			this.undoPointer++;
			action.updateLastMod();
			actionsPerformed.add(this.undoPointer, action); 
		}
		
		// refresh undo only actions
		updateUndoActionsOnly();
		undoListener.actionPerformed();
		
		// we may need to perform redo now (if cut + paste)
		if (performRedoNow) {
			performRedoNow = false;
			redo();
		}
	}


	/**
	 * Folds some incoming actions into history instead of recording them. Returning true makes
	 * addAction skip its own insert, so the incoming action is not stored. This only runs when the
	 * pointer is not -1.
	 */
	private boolean handleSpecialCases(ActionPerformed action, ActionPerformed currentAction) {

		if (currentAction instanceof AttributeAdded && action instanceof AttributeNameModified) {
	
				AttributeNameModified nameModified = (AttributeNameModified) action;
				AttributeAdded attributeAdded = (AttributeAdded) currentAction;
				
				String oldName = attributeAdded.getValue1();
				String newName = nameModified.getValue2();
				
				// An added attribute renamed to a strict extension of its getValue1 keeps a single
				// action. For example "ab" followed by "abc" renames the AttributeAdded, so one
				// undo removes the attribute.
				if (newName.length() > oldName.length()) {
					if (newName.startsWith(oldName)) {
						attributeAdded.setName(nameModified.getValue2());
						return true;
					}
				}
			

		} else if (action instanceof ContentDeleted) {

			// cut needs to be supported:
			// check if there is a deleted node for that one which is active
			ContentDeleted deleted = (ContentDeleted) action;
			ContentDeleted oldAction = getDeleteActionReverse(deleted.getContent());
			if (oldAction != null && oldAction.getIsActive()) {
				ContentUndeleted undeleted = new ContentUndeleted(deleted.getContent(), oldAction);
				this.actionsPerformed.add(this.undoPointer + 1, undeleted);
				this.performRedoNow = true;
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unused")
	private void dumpList() {

		int counter = 0;
		for (ActionPerformed action : this.actionsPerformed) {
			String text = counter + " " + action.toString();
			if (counter == this.undoPointer) {
				System.out.println(text + " <-- ");
			} else {
				System.out.println(text);
			}

			counter++;
		}
		System.out.println("");
	}

	/**
	 * Performed the undo action and updates the pointer. Notifies the listener.
	 * If undo could not be done or has been vetoed by listener, nothing happens
	 */
	public void undo() {

		if (this.undoPointer == -1) {
			return;
		}

		ActionPerformed curr = this.actionsPerformed.get(this.undoPointer);

		boolean proceed = this.undoListener.beforeUndo(curr);
		if (!proceed) {
			return;
		}

		// The action is undone before the pointer moves. A veto leaves both the document and the
		// pointer unchanged.
		curr.undo();
		this.undoPointer--;

		// refresh undo only actions
		updateUndoActionsOnly();

		this.undoListener.undoPerformed(curr);
	}

	/**
	 * Performed the redo action and updates the pointer. Notifies the listener.
	 * If redo could not be done or has been vetoed by listener, nothing happens
	 */

	public void redo() {

		// Nothing is redoable once the pointer sits on the last entry, including the empty list at
		// -1.
		if (this.undoPointer == this.actionsPerformed.size() - 1) {
			return;
		}
		ActionPerformed curr = this.actionsPerformed.get(this.undoPointer + 1);

		boolean proceed = this.undoListener.beforeRedo(curr);
		if (!proceed) {
			return;
		}

		// Note: in case of cut have to do pointer first, as base might be
		// deleted

		this.undoPointer++;

		curr.redo();

		// refresh undo only actions
		updateUndoActionsOnly();

		this.undoListener.redoPerformed(curr);
	}

	// ----------------------------------------------------------------------------------
	// NamespaceList
	// ---------------------------------------------------------------------------
	public Namespace addNamespace(Element element, String prefix, String uri) {
		// Namespace changes are applied first and recorded afterwards, so the action already holds
		// the resulting namespace when addAction merges or stores it.
		NamespaceAdded action = new NamespaceAdded(element, prefix, uri);
		action.redo();
		addAction(action);
		return action.getNewNamespace();
	}

	public Namespace addDefaultNamespace(Element element, String uri) {
		NamespaceDefaultAdded action = new NamespaceDefaultAdded(element, uri);
		action.redo();
		addAction(action);
		return action.getNewNamespace();
	}

	public Namespace updateNamespaceDec(Element element, Namespace namespace, String newPrefix, String newUri,
			boolean propagate) {
		NamespaceModified action = new NamespaceModified(element, namespace, newPrefix, newUri, propagate);
		action.redo();
		addAction(action);
		return action.getNewNamespace();
	}

	public void removeNamespace(Element element, Namespace namespace) {
		NamespaceDeleted action = new NamespaceDeleted(element, namespace);
		action.redo();
		addAction(action);
	}

	// ----------------------------------------------------------------------------------

	// ----------------------------------------------------------------------------------
	// Attribute
	// ------------------------------------------------
	public boolean setAttributeNameAndNamespace(Attribute attribute, String nameAndNamespace) {
		// Built before the rename so it still captures the old name. Nothing changes when an
		// attribute with the target name already exists, when the lookup throws, or when it yields
		// a null name or namespace.
		AttributeNameModified action = new AttributeNameModified(attribute);
		Attribute exists = XmlUtilsCommon.getAttribute(attribute.getParent(), nameAndNamespace);
		Pair<String, Namespace> values = null;
		try {
			values = XmlUtilsCommon.findNameAndNamespace(attribute.getParent(), nameAndNamespace);
		} catch (Exception e) {
			return false;
		}

		if (values.getFirst() == null || values.getSecond() == null) {
			return false;
		}

		if (exists == null) {
			attribute.setName(values.getFirst());
			attribute.setNamespace(values.getSecond());
			action.setNewName(attribute);
			addAction(action);
			return true;
		} else {
			return false;
		}
	}

	public boolean setAttributeValue(Attribute attribute, String value) {
		String current =  XmlUtilsCommon.getValue(attribute);
		if (current.equals(value)) {
			return false;
		}
		AttributeValueModified action = new AttributeValueModified(attribute);
		XmlUtilsCommon.setValue(attribute, value);
		action.setNewValue(attribute);
		addAction(action);
		return true;
	}

	public Attribute setAttribute(Element element, String name, String value) throws MissingNamespaceException {
		Attribute found = XmlUtilsCommon.getAttribute(element, name);
		
		AttributeValueModified actionModified = null;
		String oldValue=null;
		if (found != null) {
			// Built before setAttribute so it captures the old value. An equal value returns early
			// and records nothing.
			actionModified = new AttributeValueModified(found);
			oldValue = XmlUtilsCommon.getValue(found);
			if (oldValue.equals(value)) {
				return found;
			}
		}
		
		XmlUtilsCommon.setAttribute(element, name, value);
		
		if (found == null) {
			// Fetched again after setAttribute, because a missing attribute is only created by
			// that call.
			found = XmlUtilsCommon.getAttribute(element, name);
			AttributeAdded actionAdded = new AttributeAdded(found);
			addAction(actionAdded);
		} else {
			actionModified.setNewValue(found);
			addAction(actionModified);
		}	
		return found;
	}

	public void deleteAttribute(Attribute attribute) {
		// Recorded first and applied afterwards, so the listener is notified while the attribute
		// is still attached.
		AttributeDeleted action = new AttributeDeleted(attribute);
		addAction(action);
		action.redo(); // important
	}

	// ----------------------------------------------------------------------------------

	// ----------------------------------------------------------------------------------
	// Content
	// ------------------------------------------------
	public void addContent(Element parent, Content content) {
		XmlUtilsCommon.addContent(parent, content);
		ContentAdded action = new ContentAdded(content);
		addAction(action);
	}

	public Element addElement(Element parent, String fullName, String value) throws MissingNamespaceException {
		Element element = XmlUtilsCommon.createElement(parent, fullName, value);
		XmlUtilsCommon.addContent(parent, element);
		ContentAdded action = new ContentAdded(element);
		addAction(action);
		return element;
	}

	public void insertBefore(Content content, Content before) {
		XmlUtilsCommon.insertBefore(content, before);
		ContentAddedBefore action = new ContentAddedBefore(content, before);
		addAction(action);
	}

	public boolean setContentNameAndNamespace(Content content, String name) {
		if (content == null) {
			return false;
		}

		boolean done = false;

		ContentNameModified action = new ContentNameModified(content, name);
		// Only recorded if redo reports success. A null content or a failed rename leaves history
		// untouched.
		done = action.redo();

		if (done) {
			addAction(action);
		}

		return done;
	}

	public boolean setContentValue(Content content, String value,int position) {
		String current =  XmlUtilsCommon.getValueOrFirstChild(content);
		// Setting an equal value records nothing and returns false.
		if (current.equals(value)) {
			return false;
		}
		ContentValueModified action = new ContentValueModified(content,position);
		action.setNewText(value);
		action.redo();
		addAction(action);
		return true;
	}

	public void moveBeforeOrAfter(Content content, Content ref, boolean down) {
		Element parent = content.getParentElement();

		// Records one ContentMoved per pass. It stops only once content lies after ref (down) or
		// before it (up), so one call can add several undo steps.
		while (true) {
			int index1 = parent.indexOf(content);
			int index2 = parent.indexOf(ref);
			boolean proceed = true;
			if (down && index1 > index2) {
				proceed = false;
			}
			if (!down && index1 < index2) {
				proceed = false;
			}
			if (!proceed) {
				break;
			}

			ContentMoved action = new ContentMoved(content, down);
			addAction(action);
			action.redo();
		}
	}

	public Content setNodeType(Content content, XmlUtilsCommon.NODE_TYPE newType, String newString) {

		// The new node is returned because the type change replaces the content. Callers must use
		// the returned node, not the argument.
		ContentTypeChanged action = new ContentTypeChanged(content, newType);
		addAction(action);
		action.redo();

		return action.getNewContent();
	}

	public ContentDeleted deleteContent(Content content) {

		// The action is recorded before it is applied, so the listener and any cut/paste merge run
		// while the content is still in the tree. When the merge path takes over, this action is
		// not stored, but redo below still runs on it.
		ContentDeleted action = new ContentDeleted(content);
		addAction(action);
		action.redo(); // important
		return action;
	}

	public void cleanContentSelective(Element element, boolean withChildren, boolean delete, boolean cleanAttributes,
			boolean cleanChildren, boolean cleanText, boolean cleanComment, boolean cleanCDATA, boolean cleanPI) {

		if (cleanAttributes) {
			// Attributes and children are copied first, because deleting or changing them alters
			// the live lists being walked.
			List<Attribute> attributes = element.getAttributes();
			ArrayList<Attribute> attributesCopy = new ArrayList<Attribute>();
			attributesCopy.addAll(attributes);
			for (Attribute attribute : attributesCopy) {
				if (delete) {
					deleteAttribute(attribute);
				} else {
					setAttributeValue(attribute, "");
				}
			}
		}

		List<Content> children = element.getContent();
		List<Content> childrenCopy = new ArrayList<Content>();
		childrenCopy.addAll(children);

		for (Content content : childrenCopy) {
			boolean handle = false;

			XmlUtilsCommon.NODE_TYPE type = XmlUtilsCommon.getNodeType(content);

			if (type == XmlUtilsCommon.NODE_TYPE.ELEMENT) {
				Element curr = (Element) content;
				// Descendants are cleaned before this element is itself deleted or emptied.
				if (withChildren) {
					cleanContentSelective(curr, withChildren, delete, cleanAttributes, cleanChildren, cleanText,
							cleanComment, cleanCDATA, cleanPI);
				}
				if (cleanChildren) {
					handle = true;
				}
			}

			if (cleanText && type == XmlUtilsCommon.NODE_TYPE.TEXT) {
				Text text = (Text) content;
				String theText = XmlUtilsCommon.getValueOrFirstChild(text);
				// Whitespace-only text is never handled. Text whose value equals the parent's
				// first text is also left alone.
				if (theText.trim().length() > 0) {

					Element parent = text.getParentElement();
					Text firstText = XmlUtilsCommon.getFirstText(parent);
					boolean doit = false;
					if (firstText == null) {
						doit = true;
					} else {
						String theTextFirstText = XmlUtilsCommon.getValueOrFirstChild(firstText);
						if (!theTextFirstText.equals(theText)) {
							doit = true;
						}
					}

					if (doit) {
						handle = true;
						if (!delete) {
							String fullText = XmlUtilsCommon.getFullText(text);
							// When not deleting, text whose full text is blank is skipped
							// entirely, so none of the later type checks apply to it.
							if (fullText.trim().length() == 0) {
								continue;
							}
						}
					}
				}
			}

			if (cleanComment) {
				if (type == XmlUtilsCommon.NODE_TYPE.COMMENT) {
					handle = true;
				}
			}

			if (cleanCDATA) {
				if (type == XmlUtilsCommon.NODE_TYPE.CDATA) {
					handle = true;
				}
			}

			if (cleanPI) {
				if (type == XmlUtilsCommon.NODE_TYPE.PI) {
					handle = true;
				}
			}

			if (handle) {
				if (delete) {
					deleteContent(content);
				} else {
					// -1 is the position passed when a node is emptied rather than deleted.
					setContentValue(content, "",-1);
				}
			}
		}
	}

	// ----------------------------------------------------------------------------------
	// Special
	// ---------------------------------------------
	/**
	 * according to mode return actions of certain group
	 * 
	 * @return actions
	 */
	public ArrayList<ActionPerformed> getActionsPerformed() {
		if (modeAll) {
			// Returns the internal list itself, so callers see later changes to it.
			return this.actionsPerformed; // all
		} else {
			return this.undoActionsOnly; // only undo stuff, up to the undo
											// pointer
		}
	}

	/**
	 * Refreshes the list that holds only the undo actions.
	 */
	private void updateUndoActionsOnly() {
		synchronized (this.undoActionsOnly) {
			this.undoActionsOnly.clear();
			int counter = 0;
			for (ActionPerformed action : this.actionsPerformed) {
				// Copies exactly undoPointer + 1 entries. For example, a pointer of 2 with 5
				// actions keeps entries 0, 1 and 2; a pointer of -1 leaves the list empty.
				if (counter == this.undoPointer + 1) {
					break;
				} else {
					this.undoActionsOnly.add(action);
				}
				counter++;
			}
		}
	}

	/**
	 * The undo pointer indicates the current holding action
	 * 
	 * @return current action (null if none)
	 */
	public ActionPerformed getCurrentAction() {
		if (this.undoPointer == -1) {
			return null;
		}
		return this.actionsPerformed.get(this.undoPointer);
	}

	/**
	 * Insert a new pointer deleteAction as a virtual deleted child of a
	 * reference node at a specified position
	 * @param content
	 * @param deleted
	 * @param index
	 */
	public void insertAsVirtual(Content content, ContentDeleted deleted, int index) {

		// Unhooking first means an action sits in at most one virtuals list. A move between
		// references or parents therefore does not leave a duplicate.
		unhookVirtual(deleted);

		ArrayList<ContentDeleted> virtuals = this.ref2Virtuals.get(content);
		if (virtuals == null) {
			virtuals = new ArrayList<ContentDeleted>();
			this.ref2Virtuals.put(content, virtuals);
		}

		deleted.setRefNode(content);
		insertAt(deleted, virtuals, index);
	}

	/**
	 * Inserting a new deleteAction in front of an element (index is in local
	 * child space of the element)
	 * 
	 * @param deleted
	 * @param index
	 */
	public void insertAsStartVirtual(ContentDeleted deleted, int index) {

		unhookVirtual(deleted);
		Element parent = deleted.getParent();

		// A null ref node marks a start virtual, which is the only kind getVirtualChildCountStart
		// counts.
		deleted.setRefNode(null);
		ArrayList<ContentDeleted> virtuals = this.parent2Virtuals.get(parent);
		if (virtuals == null) {
			virtuals = new ArrayList<ContentDeleted>();
			this.parent2Virtuals.put(parent, virtuals);
		}

		insertAt(deleted, virtuals, index);
	}

	public void unhookVirtual(ContentDeleted deleted) {

		for (Map.Entry<Element, ArrayList<ContentDeleted>> entry : this.parent2Virtuals.entrySet()) {
			ArrayList<ContentDeleted> virtuals = entry.getValue();
			// Removes every occurrence. Lists left empty stay in the maps.
			while (virtuals.contains(deleted)) {
				virtuals.remove(deleted);
			}
		}

		for (Map.Entry<Content, ArrayList<ContentDeleted>> entry : this.ref2Virtuals.entrySet()) {
			ArrayList<ContentDeleted> virtuals = entry.getValue();
			while (virtuals.contains(deleted)) {
				virtuals.remove(deleted);
			}
		}
	}

	/**
	 * Get a copy of list of virtual deletes that reference a specific node.
	 * 
	 * @param refTo
	 * @return copy list of virtual nodes referencing a node (empty if none)
	 */
	public ArrayList<ContentDeleted> getReferencingToNode(Content refTo) {
		ArrayList<ContentDeleted> copy = new ArrayList<ContentDeleted>();

		ArrayList<ContentDeleted> virtuals = this.ref2Virtuals.get(refTo);
		if (virtuals != null) {
			copy.addAll(virtuals);
		}
		return copy;
	}

	private void insertAt(ContentDeleted deleted, ArrayList<ContentDeleted> virtuals, int index) {

		// An index at or past the end appends. A negative index makes ArrayList.add throw.
		if (index >= virtuals.size()) {
			virtuals.add(deleted);
		} else {
			virtuals.add(index, deleted);
		}
	}

	@SuppressWarnings("unused")
	private static void dumpContentDeletedList(ArrayList<ContentDeleted> found) {
		for (ContentDeleted curr : found) {
			System.out.println("deleted: " + curr);
		}
	}

	/**
	 * Get a copy of all the virtual deletes for an parent which are not hooked
	 * up with a ref
	 * 
	 * @param element
	 * @return copy list of virtual start children (empty if none)
	 */
	public ArrayList<ContentDeleted> getVirtualChildren(Element element) {
		ArrayList<ContentDeleted> found = new ArrayList<ContentDeleted>();

		ArrayList<ContentDeleted> virtuals = this.parent2Virtuals.get(element);
		if (virtuals != null) {
			found.addAll(virtuals);
		}

		return found;
	}

	/**
	 * Find and return an active ContentDeleted action which references the
	 * specified content (if any)
	 * 
	 * @param content
	 * @return contentDeleted (null if not found)
	 */
	public ContentDeleted getVirtualChild(Content content) {
		for (ActionPerformed action : this.undoActionsOnly) {
			if (action instanceof ContentDeleted) {
				ContentDeleted contentDeleted = (ContentDeleted) action;
				// Only active deletes count, and the first match in history order is returned.
				if (contentDeleted.getIsActive() && content.equals(contentDeleted.getContent())) {
					return contentDeleted;
				}
			}
		}
		return null;
	}

	public ArrayList<ContentDeleted> getAllVirtuals(ContentDeleted action) {

		ArrayList<ContentDeleted> found = new ArrayList<ContentDeleted>();

		for (ActionPerformed curr : this.undoActionsOnly) {
			if (curr instanceof ContentDeleted) {
				ContentDeleted contentDeleted = (ContentDeleted) curr;
				if (action.getContent().equals(contentDeleted.getContent())) {
					found.add(contentDeleted);
				}
			}
		}
		return found;
	}

	/**
	 * Count all the virtual pre children
	 * 
	 * @param parent
	 * @return count
	 */
	public int getVirtualChildCountStart(Element parent) {

		ArrayList<ContentDeleted> virtualStartChildren = getVirtualChildren(parent);
		int counter = 0;
		for (ContentDeleted curr : virtualStartChildren) {
			// Entries with a ref node are skipped, so only start virtuals are counted.
			if (curr.getRefNode() != null) {
				continue;
			}
			counter++;
		}
		return counter;
	}

	public boolean isExcluded(Content content) {
		synchronized (this.undoActionsOnly) {
			for (ActionPerformed action : this.undoActionsOnly) {
				if (action instanceof ContentDeleted) {
					ContentDeleted contentDeleted = (ContentDeleted) action;
					if (contentDeleted.getIsActive() && content.equals(contentDeleted.getContent())) {
						return true;
					}
				}
			}
			return false;
		}
	}
	
	public void undoAll() {
		// A vetoed undo leaves the pointer where it was and ends the loop.
		while (this.undoPointer != -1) {
			int pointer = this.undoPointer;
			undo();
			if (this.undoPointer == pointer)
				break;
		}
	}

	public void redoAll() {
		// A vetoed redo leaves the pointer where it was and ends the loop.
		while (this.undoPointer != this.actionsPerformed.size() - 1) {
			int pointer = this.undoPointer;
			redo();
			if (this.undoPointer == pointer)
				break;
		}
	}

	public int getActionsCount() {
		if (modeAll) {
			return this.actionsPerformed.size();
		} else {
			return this.undoActionsOnly.size();
		}
	}

	public void setMode(boolean modeAll) {
		this.modeAll = modeAll;
	}

	public ActionPerformed getActionAt(int index) {
		if (modeAll) {
			return this.actionsPerformed.get(index);
		} else {
			return this.undoActionsOnly.get(index);
		}
	}

	/**
	 * Returns the content node that is affected by the specified
	 * ActionPerformed
	 * 
	 * @param action
	 * @return content (null if none)
	 */
	public static Content getContentOfAction(ActionPerformed action) {
		// Checked ahead of the general ContentAction case, so a type change reports the
		// replacement node.
		if (action instanceof ContentTypeChanged) {
			ContentTypeChanged contentAction = (ContentTypeChanged) action;
			return contentAction.getNewContent();
		}

		if (action instanceof ContentAction) {
			return ((ContentAction) action).getContent();
		}

		if (action instanceof AttributeAction) {
			AttributeAction attrAction = (AttributeAction) action;
			return attrAction.getElement();
		}

		if (action instanceof NamespaceAction) {
			NamespaceAction nsAction = (NamespaceAction) action;
			return nsAction.getElement();
		}

		return null;
	}

	/**
	 * Checks if a node (or one of its parent nodes) has been added
	 * 
	 * @param content
	 * @return true if added
	 */
	public boolean isNew(Content content) {

		if (content == null) {
			return false;
		}

		// Only added actions up to the pointer count. An undone add does not make a node new.
		ContentAdded found = getContentAddedAction(content);
		if (found != null) {
			return true;
		}

		// is a parent node in that list?
		Element parent = content.getParentElement();
		// A node also counts as new when any ancestor was added.
		while (parent != null) {
			found = getContentAddedAction(parent);
			if (found != null) {
				return true;
			}
			parent = parent.getParentElement();
		}

		return false;
	}

	/**
	 * Get a added action of a content (if any)
	 * 
	 * @param content
	 * @return contentAdded (null if not found)
	 */
	public ContentAdded getContentAddedAction(Content content) {
		synchronized (this.undoActionsOnly) {
			for (ActionPerformed action : this.undoActionsOnly) {
				if (action instanceof ContentAdded) {
					if (content.equals(((ContentAdded) action).getContent())) {
						return (ContentAdded) action;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Get a list of all actions referencing to specific content (e.g. to group
	 * actions)
	 * 
	 * @param content
	 * @return actions
	 */
	public ArrayList<ActionPerformed> getActions(Content content) {
		ArrayList<ActionPerformed> found = new ArrayList<ActionPerformed>();
		synchronized (this.undoActionsOnly) {
			for (ActionPerformed action : this.undoActionsOnly) {
				Content curr = getContentOfAction(action);
				if (curr != null) {
					if (curr.equals(content)) {
						found.add(action);
					}
				}
			}
			return found;
		}
	}

	/**
	 * Copy all the undo delete actions only
	 * 
	 * @return delete actions
	 */
	public ArrayList<ContentDeleted> getDeleteActionsOnly() {
		ArrayList<ContentDeleted> found = new ArrayList<ContentDeleted>();
		for (ActionPerformed action : this.undoActionsOnly) {
			if (action instanceof ContentDeleted) {
				found.add((ContentDeleted) action);
			}
		}
		return found;
	}

	private ArrayList<ActionPerformed> getReverseList() {
		ArrayList<ActionPerformed> all = new ArrayList<ActionPerformed>();
		synchronized (this.undoActionsOnly) {
			all.addAll(this.undoActionsOnly);
		}
		Collections.reverse(all);
		return all;
	}

	/**
	 * Search in reverse order
	 * 
	 * @param content
	 * @return latest name action (null if not found)
	 */
	public ContentNameModified getLatestNameAction(Content content) {
		ArrayList<ActionPerformed> all = getReverseList();
		for (ActionPerformed action : all) {
			if (action instanceof ContentNameModified) {
				ContentNameModified nameAction = (ContentNameModified) action;
				if (nameAction.getContent().equals(content)) {
					return nameAction;
				}
			}
		}
		return null;
	}

	/**
	 * Search in reverse order
	 * 
	 * @param content
	 * @return latest value action (null if not found)
	 */
	public ContentValueModified getLatestValueAction(Content content) {
		ArrayList<ActionPerformed> all = getReverseList();
		for (ActionPerformed action : all) {
			if (action instanceof ContentValueModified) {
				ContentValueModified valueAction = (ContentValueModified) action;
				if (valueAction.getContent().equals(content)) {
					return valueAction;
				}
			}
		}
		return null;
	}

	public ArrayList<AttributeAction> getAttributeActions(Content content) {
		ArrayList<AttributeAction> found = new ArrayList<AttributeAction>();
		synchronized (this.undoActionsOnly) {
			for (ActionPerformed action : this.undoActionsOnly) {
				if (action instanceof AttributeAction) {
					AttributeAction attributeAction = (AttributeAction) action;
					if (attributeAction.getElement().equals(content)) {
						found.add(attributeAction);
					}
				}
			}
			return found;
		}
	}

	/**
	 * Find the latest delete action of a node, searching in reverse order
	 * (used for cut/paste handling)
	 * 
	 * @param content
	 * @return delete action (null if not found)
	 */
	public ContentDeleted getDeleteActionReverse(Content content) {

		// Searches only actions up to the pointer and returns the most recently recorded delete of
		// this content.
		ArrayList<ActionPerformed> actions = new ArrayList<ActionPerformed>();
		actions.addAll(this.undoActionsOnly);
		Collections.reverse(actions);
		
		for (ActionPerformed action : actions) {
			if (action instanceof ContentDeleted) {
				ContentDeleted deleteAction = (ContentDeleted) action;
				if (deleteAction.getContent().equals(content)) {
					return deleteAction;

				}
			}
		}
		return null;
	}


	public ArrayList<ActionPerformed> getUndoActionsOnly() {
		return this.undoActionsOnly;
	}
	
}
