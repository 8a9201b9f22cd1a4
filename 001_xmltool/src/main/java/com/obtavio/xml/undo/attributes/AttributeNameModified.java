/*
 * Undo record for renaming an attribute. The constructor captures the old namespaced name and the
 * value; the new name arrives later through setNewName or setNewText. Undo finds the attribute by
 * the new name and renames it back, while redo finds it by the old name and renames it forward.
 * Through add, a later rename of the same Attribute object passes its new name and position to
 * updateValueIfNew.
 */
package com.obtavio.xml.undo.attributes;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Attribute;

/**
 * 
 * Rename one attribute.
 * 
 * 
 */
public class AttributeNameModified extends AttributeAction {
	public String oldName;
	/**
	 * When undoing, the attribute is retrieved using the newName.
	 */
	public String newName;
	public String value;

	public AttributeNameModified(Attribute attribute) {
		super(attribute);
		this.oldName = XmlUtilsCommon.getNameWithNamespace(attribute);
		this.value = attribute.getValue();
	}

	public void setNewName(Attribute attribute) {
		this.newName = XmlUtilsCommon.getNameWithNamespace(attribute);
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	@Override
	public String toString() {
		return getClass() + ": oldName=" + oldName + ", newName=" + newName + super.toString();
	}

	@Override
	public boolean undo() {
		Attribute found = XmlUtilsCommon.getAttribute(element, newName);
		if (found == null) {
			return false;
		}
		XmlUtilsCommon.setName(found, oldName);
		return true;
	}

	@Override
	public boolean redo() {
		Attribute found = XmlUtilsCommon.getAttribute(element, oldName);
		if (found == null) {
			return false;
		}
		XmlUtilsCommon.setName(found, newName);
		return true;
	}

	@Override
	public String getNewValueLabel() {
		return newName + "=\"" + value + "\"";
	}

	@Override
	public String getOldValueLabel() {
		return oldName + "=\"" + value + "\"";
	}

	@Override
	public boolean add(ActionPerformed otherAction) {
		if (otherAction instanceof AttributeNameModified) {
			AttributeNameModified othernode = (AttributeNameModified) otherAction;
			// This is an identity check, so only a rename of this very Attribute object can merge.
			// The result is the negation of updateValueIfNew, so a false return from that call
			// means the other action was absorbed.
			if (attribute == othernode.attribute) {
				String valueToSet = othernode.newName;
				return !updateValueIfNew(valueToSet, othernode.getPosition());
			}
		}
		return false;
	}

	@Override
	public void setNewText(String newText) {
		this.newName = newText;
	}

	@Override
	public String getValue2() {
		return newName;
	}

	@Override
	public String getValue1() {
		return oldName;
	}

	@Override
	public String getTypeString() {
		return AppSpecific.getLangString("ATTRIBUTE_CHANGED");
	}

}
