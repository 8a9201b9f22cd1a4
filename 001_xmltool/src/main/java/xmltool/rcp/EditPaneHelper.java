package xmltool.rcp;

import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;
import org.jdom.Element;

import xmltool.Operator;

/**
 * Mouse listeners for the rows of the edit pane: row selection and drill-down.
 */
public class EditPaneHelper {

	/**
	 * A click on the control selects its row. Ctrl+click adds the row to the selection, or
	 * removes it if it was selected already. A plain left click makes the row the only selected
	 * one. A right click keeps the selection if the row is part of it, so the context menu acts on
	 * all selected rows; otherwise it selects just this row.
	 * @param rowsSelected the selection set of the control's section (namespaces, attributes or
	 * contents)
	 */
	public static void addSelectListeners(final Operator o, final Control c, final HashSet<Control> rowsSelected, final EditPane pane) {
		c.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// The sets hold the first control of each row, whichever control was clicked.
				Control first = pane.getFirst(c);
				if (first == null)
					return;
				boolean ctrl = (e.stateMask & SWT.CTRL) != 0;
				if (e.button == 1 && ctrl) {
					if (rowsSelected.contains(first))
						rowsSelected.remove(first);
					else
						rowsSelected.add(first);
				}
				else if (e.button == 1 || !rowsSelected.contains(first)) {
					// Also clears the other sections, so the rows of one section alone are
					// selected.
					pane.resetSelection();
					rowsSelected.add(first);
				}
				pane.updateSelection();
			}
		});
	}

	/**
	 * A double click on the control selects the element in the tree and expands it. The tree's
	 * selection listener then shows the element in the edit pane.
	 */
	public static void addDrillDownListeners(final Operator o, Control c, final Element element) {
		c.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				o.fileView.getFileTree().selectNode(element, true);
			}
		});
	}
}
