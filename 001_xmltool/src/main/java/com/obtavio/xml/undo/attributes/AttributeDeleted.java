/*
 * Undo record for deleting an attribute. The namespaced name and the value are captured before
 * removal. Undo recreates the attribute on the stored element from these two strings, and redo
 * finds it by name and removes it again.
 */
package com.obtavio.xml.undo.attributes;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Attribute;

import xml.LogHandler;

/**
 * 
 * Deletion of one attribute.
 * 
 * 
 */
public class AttributeDeleted extends AttributeAction {
	private String name = null;
	private String value = null;

	public AttributeDeleted(Attribute attribute) {
		super(attribute);
		this.name = XmlUtilsCommon.getNameWithNamespace(attribute);
		this.value = attribute.getValue();
	}

	@Override
	public String toString() {
		return getClass() + ": name=" + name + ", value=" + value + super.toString();
	}

	@Override
	public boolean undo() {
		Attribute newA = null;
		// Any exception while recreating the attribute is logged instead of propagated; newA then
		// stays null, so undo reports false.
		try {
			newA = XmlUtilsCommon.setAttribute(element, name, value);
		} catch (Exception exc) {
			LogHandler.error(exc);
		}
		if (newA != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean redo() {
		// False when no attribute with the captured name is present, for example when redo runs
		// twice in a row.
		Attribute found = XmlUtilsCommon.getAttribute(element, name);
		if (found == null) {
			return false;
		}
		XmlUtilsCommon.removeAttribute(found);
		return true;
	}

	@Override
	public String getNewValueLabel() {
		return "-";
	}

	@Override
	public String getOldValueLabel() {
		return name + "=" + value;
	}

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
		return AppSpecific.getLangString("ATTRIBUTE_DELETED");
	}

}
