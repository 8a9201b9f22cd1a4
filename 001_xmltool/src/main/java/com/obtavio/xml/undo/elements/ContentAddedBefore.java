package com.obtavio.xml.undo.elements;

import com.obtavio.misc.PathSteps;
import com.obtavio.xml.XmlUtilsCommon;

import org.jdom.Content;

/**
 * 
 * Redo inserts the content before a given sibling node instead of at a stored
 * index.
 * 
 * 
 */
public class ContentAddedBefore extends ContentAdded {
	Content before = null;
	PathSteps beforeSteps = null;

	public ContentAddedBefore(Content content, Content before) {
		super(content);
		this.before = before;
		this.beforeSteps = XmlUtilsCommon.getPathSteps(before, null);
	}

	/**
	 * Redo ignores insertionIndex and places the content before the stored sibling, inside the
	 * original parent.
	 */
	@Override
	public boolean redo() {
		XmlUtilsCommon.insertBeforeUseParent(content, before, this.parent);
		return true;
	}
}
