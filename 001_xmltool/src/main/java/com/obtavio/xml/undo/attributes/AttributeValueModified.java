/*
 * Undo record for changing an attribute value. The namespaced name and the old value are taken at
 * construction, and the new value is set later through setNewValue or setNewText. Undo and redo
 * both find the attribute on the stored element by name and write the matching value, returning
 * false if it is missing.
 */
package com.obtavio.xml.undo.attributes;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Attribute;

/**
 * 
 * Change of one attribute value.
 * 
 * 
 */
public class AttributeValueModified extends AttributeAction {
	public String name;
	public String oldValue;
	public String newValue;

	public AttributeValueModified(Attribute attribute) {
		super(attribute);
		this.name = XmlUtilsCommon.getNameWithNamespace(attribute);
		this.oldValue = attribute.getValue();
	}

	public void setNewValue(Attribute attribute) {
		this.newValue = attribute.getValue();
	}

	@Override
	public String toString() {
		return getClass() + ": name=" + name + ", oldValue=" + oldValue + ", newValue=" + newValue + super.toString();
	}

	@Override
	public boolean undo() {
		// Lookup is by name rather than by the stored reference, so it finds whichever attribute
		// currently carries that name.
		Attribute found = XmlUtilsCommon.getAttribute(element, name);
		if (found == null) {
			return false;
		}
		XmlUtilsCommon.setValue(found, oldValue);
		return true;
	}

	@Override
	public boolean redo() {
		Attribute found = XmlUtilsCommon.getAttribute(element, name);
		if (found == null) {
			return false;
		}
		XmlUtilsCommon.setValue(found, newValue);
		return true;
	}

	@Override
	public String getNewValueLabel() {
		return name + "=\"" + newValue + "\"";
	}

	@Override
	public String getOldValueLabel() {
		return name + "=\"" + oldValue + "\"";
	}

	@Override
	public boolean add(ActionPerformed otherAction) {
		if (otherAction instanceof AttributeValueModified) {
			AttributeValueModified othernode = (AttributeValueModified) otherAction;
			// Only a change to the identical Attribute object can merge. Its newValue and position
			// go to updateValueIfNew, and a false result there means merged.
			if (attribute == othernode.attribute) {
				String valueToSet = othernode.newValue;
				return !updateValueIfNew(valueToSet, othernode.getPosition());
			}
		}
		return false;
	}

	@Override
	public void setNewText(String newText) {
		this.newValue = newText;
	}

	@Override
	public String getValue2() {
		return newValue;
	}

	@Override
	public String getValue1() {
		return oldValue;
	}

	@Override
	public String getTypeString() {
		return AppSpecific.getLangString("ATTRIBUTE_CHANGED");
	}

}
