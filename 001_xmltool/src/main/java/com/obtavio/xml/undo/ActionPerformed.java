package com.obtavio.xml.undo;

/**
 * 
 * Baseclass for all undoable actions. An action is recorded by the UndoManager after (or before)
 * it has been applied to the document; undo and redo apply it again in either direction.
 * 
 * 
 */
public abstract class ActionPerformed {

	/**
	 * Edits of the same node that follow each other within this time (ms) are merged into one
	 * undo step, as long as the caret stays adjacent.
	 */
	protected static final long MERGE_INTERVAL = 1000;

	/**
	 * Caret position of the edit, -1 if unknown (attribute fields, combos, programmatic edits).
	 */
	protected int position = -1;
	/**
	 * Time of the last recording or merge of this action.
	 */
	protected long lastMod = 0;
	/**
	 * Set by the UndoManager when another action arrives after this one.
	 */
	protected boolean dirty = false;

	public ActionPerformed() {
	}

	public ActionPerformed(int position) {
		this.position = position;
	}

	/**
	 * @return true if the document was changed back
	 */
	public abstract boolean undo();

	/**
	 * @return true if the document was changed (again)
	 */
	public abstract boolean redo();

	/**
	 * Offers the following action to this one.
	 * 
	 * @return true if otherAction has been absorbed into this action and must not be recorded
	 */
	public abstract boolean add(ActionPerformed otherAction);

	/**
	 * Sets the value a following redo writes.
	 */
	public abstract void setNewText(String text);

	public abstract String getAffectedString();

	public abstract String getNewValueLabel();

	public abstract String getOldValueLabel();

	public abstract String getValue1();

	public abstract String getValue2();

	public abstract String getTypeString();

	/**
	 * Decides whether an edit with the given new value continues this action. It does if it comes
	 * within MERGE_INTERVAL of the last change and, when both caret positions are known, the
	 * caret moved by at most one (typing, backspace, delete). The edit is then taken over as the
	 * new value of this action, so undo still restores the first old value.
	 * 
	 * @return false if the edit has been merged into this action, true if it starts a new step
	 */
	protected boolean updateValueIfNew(String newValue, int position) {
		long now = System.currentTimeMillis();
		if (now - lastMod > MERGE_INTERVAL) {
			return true;
		}
		if (this.position != -1 && position != -1 && Math.abs(position - this.position) > 1) {
			return true;
		}
		setNewText(newValue);
		this.position = position;
		this.lastMod = now;
		return false;
	}

	public int getPosition() {
		return position;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void updateLastMod() {
		this.lastMod = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return " [position=" + position + ", dirty=" + dirty + ", lastMod=" + lastMod + "]";
	}
}
