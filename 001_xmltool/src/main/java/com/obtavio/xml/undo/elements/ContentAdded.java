/*
 * Undo record for inserting a node. The node must already be attached; the constructor stores its
 * parent, the parent's path and the node's index there. Undo detaches the node. Redo reinserts it
 * before whatever now sits at the stored index, or appends it when the parent has become shorter.
 * add absorbs a later rename of the same node, and the new-value label shows a node-type text when
 * the stored name maps to a type.
 */
package com.obtavio.xml.undo.elements;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.misc.PathSteps;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Content;
import org.jdom.Element;

/**
 * 
 * Inserted data is using a reference to the parent and the index of the current
 * node in the parent. So if this gets changed by some other undo/redo
 * operations later, everything may be inserted at wrong place.
 * 
 * 
 */
public class ContentAdded extends ContentAction {
	Element parent = null;
	PathSteps parentSteps = null;
	int insertionIndex = -1;

	public ContentAdded(Content content) {
		super(content);
		this.parent = content.getParentElement();
		if (parent == null) {
			// A detached node has no parent or index to record, so construction fails immediately
			// rather than yielding an action that redo could not place.
			throw new RuntimeException("Parent null in ContentAdded");
		}
		this.parentSteps = XmlUtilsCommon.getPathSteps(parent, null);
		this.insertionIndex = content.getParentElement().indexOf(content);
		this.contentName = XmlUtilsCommon.getNameWithNamespace(content);
	}

	public Element getParent() {
		return parent;
	}

	@Override
	public String toString() {
		return getClass() + ": parentSteps=" + parentSteps.persist() + super.toString();
	}

	@Override
	public boolean undo() {
		XmlUtilsCommon.removeContent(content);
		return true;
	}

	@Override
	public boolean redo() {
		Content behind = null;
		// Example: with stored index 3 and a parent now holding 5 children, the node goes before
		// child 3; with only 3 children, it is appended.
		if (insertionIndex < parent.getContentSize()) {
			behind = parent.getContent(insertionIndex);
		}
		if (behind == null) {
			XmlUtilsCommon.addContent(parent, content);
		} else {
			XmlUtilsCommon.insertBefore(content, behind);
		}
		return true;
	}

	@Override
	public String getNewValueLabel() {
		XmlUtilsCommon.NODE_TYPE type = XmlUtilsCommon.getNodeTypeFromString(this.contentName);
		if (type != null) {
			return AppSpecific.getTextForNodeType(type);
		} else {
			return this.contentName;
		}
	}

	@Override
	public String getOldValueLabel() {
		return "-";
	}

	@Override
	public boolean add(ActionPerformed otherAction) {
		if (otherAction instanceof ContentNameModified) {
			ContentNameModified othernode = (ContentNameModified) otherAction;
			if (content == othernode.content) {
				return true;
			}
		}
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

	@Override
	public String getTypeString() {
		return AppSpecific.getLangString("ELEMENT_ADDED");
	}

}
