/*
 * Base for undoable attribute changes. The constructor captures the attribute, its owner element
 * and that element's path steps. Subclasses then redo and undo against the stored element rather
 * than against the attribute's current parent.
 */
package com.obtavio.xml.undo.attributes;

import com.obtavio.misc.PathSteps;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * 
 * Baseclass for all attribute modifications.
 * 
 * 
 */
public abstract class AttributeAction extends ActionPerformed {
	protected PathSteps steps = null;
	protected Element element = null;
	protected Attribute attribute = null;

	public AttributeAction(Attribute attribute) {
		this.attribute = attribute;
		this.element = attribute.getParent();
		this.steps = XmlUtilsCommon.getPathSteps(element, null);
	}

	@Override
	public void setNewText(String newValue) {
		throw new RuntimeException("needs to be overwritten");
	}

	public Attribute getAttribute() {
		return this.attribute;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public String getAffectedString() {
		// A root element's path is given without indices and a nested element's path with them.
		// The path is recomputed on each call.
		if (element.getParentElement() == null) {
			return XmlUtilsCommon.getPathSteps(element, null).getPathStringWithoutIndicesFull();
		} else {
			return XmlUtilsCommon.getPathSteps(element, null).getPathStringWithIndicesFull();
		}
	}
}
