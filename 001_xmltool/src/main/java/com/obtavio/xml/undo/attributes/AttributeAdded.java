/*
 * Undo record for adding an attribute. The namespaced name and the value are captured at
 * construction. Undo looks the attribute up by that name on the stored element and removes it, and
 * redo puts the original Attribute object back on the element.
 */
package com.obtavio.xml.undo.attributes;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Attribute;

/**
 * 
 * Adding a new attribute.
 * 
 * 
 */
public class AttributeAdded extends AttributeAction {
	private String name = null;
	private String value = null;

	public AttributeAdded(Attribute attribute) {
		super(attribute);
		this.name = XmlUtilsCommon.getNameWithNamespace(attribute);
		this.value = attribute.getValue();
	}

	@Override
	public String toString() {
		return getClass() + ": name=" + name + ", value=" + value + super.toString();
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean undo() {
		// When no attribute with the captured name exists on the element, nothing changes and
		// false is returned.
		Attribute found = XmlUtilsCommon.getAttribute(element, name);
		if (found == null) {
			return false;
		}
		XmlUtilsCommon.removeAttribute(found);
		return true;
	}

	@Override
	public boolean redo() {
		this.element.setAttribute(attribute);
		return true;
	}

	@Override
	public String getNewValueLabel() {
		return name + "=\"" + value + "\"";
	}

	@Override
	public String getOldValueLabel() {
		return "-";
	}

	/**
	 * Additions never absorb another action.
	 */
	@Override
	public boolean add(ActionPerformed otherAction) {
		return false;
	}

	@Override
	public String getValue2() {
		return value;
	}

	@Override
	public String getValue1() {
		return name;
	}

	@Override
	public String getTypeString() {
		return AppSpecific.getLangString("ATTRIBUTE_ADDED");
	}

}
