package com.obtavio.xml.undo.elements;

import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Content;

/**
 * Base for actions on document nodes. It keeps the node object itself, so undo and redo act on
 * that same instance.
 */
public abstract class ContentAction extends ActionPerformed {
	protected Content content;
	// Content Name for displaying in Undo List, only used for added or
	// deleted elements. 
	// Undo/redo of contentNameModified must not use this value, 
	// it always has to retrieve current name. 
	protected String contentName = null;

	public ContentAction(Content content) {
		this.content = content;
	}
	
	public ContentAction(Content content, int pos) {
		super(pos);
		this.content = content;
	}

	@Override
	public void setNewText(String newValue) {
		throw new RuntimeException("needs to be overwritten");
	}

	public Content getContent() {
		return this.content;
	}
	
	public String getContentName() {
		return this.contentName;
	}

	@Override
	public String getAffectedString() {
		// Detached or root content gets a path without indices. Attached content gets one with
		// indices.
		if (content.getParentElement() == null) {
			return XmlUtilsCommon.getPathSteps(content, null).getPathStringWithoutIndicesFull();
		} else {
			return XmlUtilsCommon.getPathSteps(content, null).getPathStringWithIndicesFull();
		}
	}

}
