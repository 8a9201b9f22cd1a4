/*
 * Undo record for moving a node one step up or down among its siblings. Redo repeats the move in
 * the recorded direction and undo moves it the opposite way. Both start from the node's current
 * position in its current parent, not from stored indices. A dummy action leaves the tree
 * unchanged either way. The neighbour to move past is found by skipping siblings that
 * isRealContent rejects.
 */
package com.obtavio.xml.undo.elements;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import java.util.List;

import org.jdom.Content;
import org.jdom.Element;

import xml.LogHandler;

/**
 * 
 * Moving one content up or down.
 * 
 * 
 */
public class ContentMoved extends ContentAction {
	Element parent = null;
	private boolean down = false;
	/**
	 * A dummy action does not move anything on undo/redo.
	 */
	private boolean isDummy = false;

	public ContentMoved(Content content, boolean down) {
		super(content);
		this.parent = content.getParentElement();
		this.down = down;
	}

	public void setIsDummy(boolean isDummy) {
		this.isDummy = isDummy;
	}

	@Override
	public boolean redo() {
		if (isDummy) {
			return true;
		}
		moveContent(this.down);
		return true;
	}

	@Override
	public boolean undo() {
		if (isDummy) {
			return true;
		}
		moveContent(!this.down);
		return true;
	}

	private void moveContent(boolean down) {
		Element parent = content.getParentElement();
		// A node without a parent cannot be moved, so the call returns without doing anything.
		if (parent == null) {
			return;
		}
		int index = parent.indexOf(content);
		List<Content> children = parent.getContent();
		Content otherContent = null;
		// Steps one index at a time in the requested direction until a sibling passes
		// isRealContent. Going below index 0 logs a warning and aborts. Past the end, the last
		// child is tested instead; if it fails, the move is abandoned with a warning.
		while (otherContent == null) {
			Content current = null;
			if (down) {
				index++;
			} else {
				index--;
			}
			if (index < 0) {
				LogHandler.warn("Invalid move operation1: " + down + ", " + parent + ", " + content);
				return;
			}
			if (index < children.size()) {
				current = children.get(index);
			} else {
				current = children.get(children.size() - 1);
			}

			boolean ok = XmlUtilsCommon.isRealContent(current);
			if (ok) {
				otherContent = current;
			} else {
				if (index >= children.size()) {
					LogHandler.warn("Invalid move operation2: " + down + ", " + parent + ", " + content);
					return;
				}
			}
		}
		XmlUtilsCommon.moveContent(content, otherContent, down);
	}

	@Override
	public String toString() {
		return getClass() + ": content=" + content + ", " + super.toString();
	}

	@Override
	public String getNewValueLabel() {
		if (down) {
			return AppSpecific.getLangString("MOVED_DOWN");
		} else {
			return AppSpecific.getLangString("MOVED_UP");
		}
	}

	@Override
	public String getOldValueLabel() {
		return "-";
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

	@Override
	public String getTypeString() {
		return AppSpecific.getLangString("ELEMENT_MOVED");
	}

	public boolean getDown() {
		return this.down;
	}

}
