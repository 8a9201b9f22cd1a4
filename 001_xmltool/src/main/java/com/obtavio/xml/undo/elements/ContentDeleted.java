package com.obtavio.xml.undo.elements;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Content;
import org.jdom.Element;

/**
 * 
 * Deletion of one content.
 * 
 * 
 */
public class ContentDeleted extends ContentAction {
	Element parent = null;
	private int parentIndex = -1;
	boolean isActive = true;
	private Content refNode = null;
	private IContentDeletedOperator contentDeletedOperator = null;

	/**
	 * Parent and index are recorded only if the content is still attached, so create this action
	 * before removing the node.
	 */
	public ContentDeleted(Content content) {
		super(content);
		if (content.getParentElement() != null) {
			parent = content.getParentElement();
			parentIndex = content.getParentElement().indexOf(content);
		}
		this.contentName = XmlUtilsCommon.getNameWithNamespace(content);
	}

	/**
	 * When this operator is set and no refnode is set, undo() leaves the
	 * insertion of the content to it instead of inserting it into DOM itself.
	 * 
	 * @param contentDeletedOperator
	 */
	public void setContentDeletedOperator(IContentDeletedOperator contentDeletedOperator) {
		this.contentDeletedOperator = contentDeletedOperator;
	}

	/**
	 * Whether the deletion is currently in effect: set by redo(), cleared by
	 * undo().
	 * 
	 * @param active
	 */
	public void setIsActive(boolean active) {
		this.isActive = active;
	}

	public boolean getIsActive() {
		return isActive;
	}

	@Override
	public String toString() {
		return getClass() + ": contentName=" + contentName + ", refNode=" + refNode + ", "+super.toString();
	}

	@Override
	public boolean undo() {
		// The flag is cleared first, even when nothing needs reinserting.
		setIsActive(false);
		// The content is already back in a parent, so undo succeeds without inserting it a second
		// time.
		if (content.getParentElement() != null) {
			return true;
		}
		Content behind = null;
		if (refNode != null) {
			// refNode's current position is used, not its position at deletion time. If refNode is
			// at index 3, the content goes before index 4, or is appended when 4 is past the end.
			int index = parent.indexOf(refNode);
			index++;
			if (index < parent.getContentSize()) {
				behind = parent.getContent(index);
			}
			if (behind == null) {
				XmlUtilsCommon.addContent(parent, content);
			} else {
				XmlUtilsCommon.insertBefore(content, behind);
			}
		} else {

			// The operator takes over the whole reinsertion, and the stored parentIndex is not
			// used.
			if (this.contentDeletedOperator != null) {
				contentDeletedOperator.insert(this);
				return true;
			}

			// If parentIndex is past the current end, because siblings were removed, the content
			// is appended.
			if (parentIndex < parent.getContentSize()) {
				behind = parent.getContent(parentIndex);
			}

			if (behind == null) {
				XmlUtilsCommon.addContent(parent, content);
			} else {
				XmlUtilsCommon.insertBefore(content, behind);
			}
		}
		return true;
	}

	@Override
	public boolean redo() {
		setIsActive(true);
		XmlUtilsCommon.removeContent(content);
		return true;
	}

	@Override
	public String getNewValueLabel() {
		return "-";
	}

	@Override
	public String getOldValueLabel() {
		return "-";
	}

	@Override
	public boolean add(ActionPerformed otherAction) {
		return false;
	}

	@Override
	public String getValue2() {
		throw new RuntimeException("not supported");
	}

	@Override
	public String getValue1() {
		throw new RuntimeException("not supported");
	}

	public Element getParent() {
		return parent;
	}

	@Override
	public String getTypeString() {
		return AppSpecific.getLangString("ELEMENT_DELETED");
	}

	public Content getRefNode() {
		return refNode;
	}

	/**
	 * Keep a reference to a referencenode where to place the content in DOM.
	 * On undo the content is inserted directly after this node.
	 * 
	 * If no refnode is set, the content is reinserted at its former index in
	 * the parent.
	 * 
	 * @param refNode
	 */
	public void setRefNode(Content refNode) {
		this.refNode = refNode;
	}

	@Override
	public String getAffectedString() {
		// Detached content has no path of its own. The path is built from the parent's indexed
		// path plus the content's own unindexed path.
		if (content.getParentElement() == null) {
			// Make this content selectable
			return XmlUtilsCommon.getPathSteps(parent, null).getPathStringWithIndicesFull() + "/"
					+ XmlUtilsCommon.getPathSteps(content, null).getPathStringWithoutIndicesFull();
		} else {
			return super.getAffectedString();
		}
	}

}
