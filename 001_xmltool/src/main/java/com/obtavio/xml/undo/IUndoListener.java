package com.obtavio.xml.undo;

/**
 * 
 * Gets informed by the UndoManager about recorded, undone and redone actions.
 * 
 * 
 */
public interface IUndoListener {

	/**
	 * Called after an action has been recorded or merged into the current one.
	 */
	void actionPerformed();

	/**
	 * @return false to veto the undo
	 */
	boolean beforeUndo(ActionPerformed action);

	void undoPerformed(ActionPerformed action);

	/**
	 * @return false to veto the redo
	 */
	boolean beforeRedo(ActionPerformed action);

	void redoPerformed(ActionPerformed action);
}
