/*
 * Undo record for renaming a node. The old namespaced name is captured at construction together
 * with the requested new name. Undo and redo apply one or the other to the stored node through
 * setContentNameAndNamespace and return its success flag. Consecutive renames of the same node
 * object can be merged through add.
 */
package com.obtavio.xml.undo.elements;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Content;

/**
 * 
 * Change Name of one content.
 * 
 * 
 */
public class ContentNameModified extends ContentAction {
	public String oldName;
	public String newName;

	public ContentNameModified(Content content, String name) {
		super(content);
		this.oldName = XmlUtilsCommon.getNameWithNamespace(content);
		this.newName = name;
	}

	@Override
	public String toString() {
		return getClass() + ": oldName=" + oldName + ", newName=" + newName + super.toString();
	}

	@Override
	public boolean undo() {
		return XmlUtilsCommon.setContentNameAndNamespace(content, oldName);
	}

	@Override
	public boolean redo() {
		return XmlUtilsCommon.setContentNameAndNamespace(content, newName);
	}

	@Override
	public String getNewValueLabel() {
		return newName;
	}

	@Override
	public String getOldValueLabel() {
		return oldName;
	}

	@Override
	public boolean add(ActionPerformed otherAction) {
		if (otherAction instanceof ContentNameModified) {
			ContentNameModified othernode = (ContentNameModified) otherAction;
			// This is an identity check on the node. The later rename's new name and position go
			// to updateValueIfNew, and the action counts as merged when that call returns false.
			if (content == othernode.content) {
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
		return AppSpecific.getLangString("ELEMENT_CHANGED");
	}

}
