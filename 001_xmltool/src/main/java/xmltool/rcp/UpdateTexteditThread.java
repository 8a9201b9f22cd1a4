package xmltool.rcp;

import java.util.ArrayList;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.jdom.Attribute;
import org.jdom.Content;

import xml.LogHandler;

import xmltool.Operator;
import xmltool.TreeNode;

/**
 * Background loop, one per Operator, that reloads the XML text editor from the document. Requests
 * made with doRefresh are collected for 100 ms, so a burst of edits (e.g. typing) causes one
 * reload. The reload itself runs on the display thread. Without a display (tests) or without an
 * open editor a request does nothing.
 */
public class UpdateTexteditThread extends Thread {

	Operator o;

	/**
	 * The display of the thread that created the Operator, null when there is none.
	 */
	Display display;

	/**
	 * Set by doRefresh, cleared by the loop when it takes the request.
	 */
	boolean refreshRequested = false;

	// The following fields are set and read on the display thread only.
	boolean reselect = false;
	Content selectContentAfterRefresh = null;
	Attribute selectAttributeAfterRefresh = null;

	public UpdateTexteditThread(Operator o) {
		this.o = o;
		display = Display.getCurrent();
		// must not keep the application alive
		setDaemon(true);
	}

	/**
	 * Asks for a reload of the text editor; returns at once.
	 */
	public synchronized void doRefresh() {
		refreshRequested = true;
	}

	/**
	 * After the next reload, the current selection of the tree and the edit pane is selected again
	 * in the text editor.
	 */
	public void setReselect(boolean reselect) {
		this.reselect = reselect;
	}

	/**
	 * After the next reload, the value of this content is selected in the text editor.
	 */
	public void setSelectContentAfterRefresh(Content content) {
		selectContentAfterRefresh = content;
	}

	/**
	 * After the next reload, the value of this attribute is selected in the text editor.
	 */
	public void setSelectAttributeAfterRefresh(Attribute attribute) {
		selectAttributeAfterRefresh = attribute;
	}

	public void run() {
		while (true) {
			boolean refresh;
			synchronized (this) {
				refresh = refreshRequested;
				refreshRequested = false;
			}
			if (refresh && display != null) {
				if (display.isDisposed())
					return;
				try {
					// syncExec: requests made while the reload runs wait for the next round
					display.syncExec(new Runnable() {
						public void run() {
							refreshTextedit();
						}
					});
				}
				catch (SWTException e) {
					// the display went away while waiting: the application ends
					if (display.isDisposed())
						return;
					LogHandler.error("In UpdateTexteditThread", e);
				}
			}
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Runs on the display thread: reloads the editor text, then reselects and selects what was
	 * queued. The queue is emptied even when no editor is open, so nothing stale is selected later.
	 */
	private void refreshTextedit() {
		boolean doReselect = reselect;
		Content content = selectContentAfterRefresh;
		Attribute attribute = selectAttributeAfterRefresh;
		reselect = false;
		selectContentAfterRefresh = null;
		selectAttributeAfterRefresh = null;
		if (o.getEditor() == null)
			return;
		// keeps the scroll position and resets the editor's dirty flag
		o.refresh();
		if (doReselect) {
			// The tree's selected element first; a focused row of the edit pane refines it.
			ArrayList<TreeNode> nodesSelected = o.fileTree.getNodesSelected();
			if (nodesSelected.size() > 0)
				o.fileView.selectElementInTextedit(nodesSelected.get(0).getElement());
			o.editPane.applySelectionToTextedit();
		}
		if (content != null)
			o.fileView.selectContentInTextedit(content, false);
		if (attribute != null)
			o.fileView.selectAttributeInTextedit(attribute, false);
	}
}
