/*
 * Undo record for changing a node's type by swapping the node for a newly created one. The
 * constructor needs an attached node and stores the old type, the parent and the index. Redo
 * builds the replacement only once, inserts it at that index and detaches the original. Undo
 * restores the original at the index and detaches the replacement, so repeated cycles reuse the
 * same two node objects.
 */
package com.obtavio.xml.undo.elements;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.MissingNamespaceException;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Content;
import org.jdom.Element;

public class ContentTypeChanged extends ContentAction {
	XmlUtilsCommon.NODE_TYPE oldType = null;
	XmlUtilsCommon.NODE_TYPE newType = null;
	int parentIndex = -1;
	Content newContent = null;
	Element parent = null;

	public ContentTypeChanged(Content content, XmlUtilsCommon.NODE_TYPE newType) {
		super(content);
		this.oldType = XmlUtilsCommon.getNodeType(content);
		this.parentIndex = content.getParentElement().indexOf(content);
		this.parent = content.getParentElement();
		this.newType = newType;
	}

	@Override
	public boolean redo() {
		// Only an element without content may change type. A non-empty element, or a target type
		// equal to the current one, is rejected with an exception rather than a false result.
		if (this.content instanceof Element) {
			if (XmlUtilsCommon.hasContent((Element)this.content)) {
				throw new RuntimeException("Cannot change type of element with content");
			}
		}
		
		
		if (XmlUtilsCommon.getNodeType(this.content) == this.newType) {
			throw new RuntimeException("Has already this type: " + this.newType);
		}
		String name = XmlUtilsCommon.getNameWithNamespace(this.content);
		// A name beginning with '#' is not carried over; the replacement is named "new" instead.
		if (name.startsWith("#")) {
			name = "new";
		}
		
		// Processing instruction may not have a ":" in the name. 
		if (name.contains(":") && (newType == XmlUtilsCommon.NODE_TYPE.PI)) {
			name = "new";
		}
		
		if (this.newContent == null) {
			try {
				this.newContent = XmlUtilsCommon.createEmptyNodeNamespaceSafe(this.parent, this.newType, name, XmlUtilsCommon.getValueOrFirstChild(this.content));
			} catch (MissingNamespaceException exc) {
				return false;
			}
		}
		Content behind = null;
		// The replacement is placed before the node now at parentIndex, and the original is
		// removed afterwards. Example: with the original at index 2, the new node takes index 2
		// and the original shifts to 3; once the original is removed, the new node stays at 2.
		if (this.parentIndex < this.parent.getContentSize()) {
			behind = parent.getContent(this.parentIndex);
		}
		if (behind == null) {
			XmlUtilsCommon.addContent(this.parent, this.newContent);
		} else {
			XmlUtilsCommon.insertBefore(this.newContent, behind);
		}
		XmlUtilsCommon.removeContent(this.content);
		
		return true;
	}

	@Override
	public boolean undo() {
		Content behind = null;
		if (this.parentIndex < this.parent.getContentSize()) {
			behind = this.parent.getContent(this.parentIndex);
		}
		if (behind == null) {
			XmlUtilsCommon.addContent(this.parent, this.content);
		} else {
			XmlUtilsCommon.insertBefore(this.content, behind);
		}
		XmlUtilsCommon.removeContent(this.newContent);
		return true;
	}

	@Override
	public String toString() {
		return getClass() + ": content=" + content + ", newType=" + newType.toString() + super.toString();
	}

	@Override
	public String getNewValueLabel() {
		return AppSpecific.getTextForNodeType(newType);
	}

	@Override
	public String getOldValueLabel() {
		return AppSpecific.getTextForNodeType(oldType);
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

	public Content getNewContent() {
		return this.newContent;
	}

	public Element getParent() {
		return this.parent;
	}

	@Override
	public String getTypeString() {
		return AppSpecific.getLangString("NODE_TYPE_CHANGED");
	}

}
