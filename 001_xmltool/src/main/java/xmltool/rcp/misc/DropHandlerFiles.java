package xmltool.rcp.misc;

import java.io.File;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;

import xmltool.Operator;
import xmltool.misc.App;

/**
 * Opens files dropped onto a view, e.g. from the file manager.
 */
public class DropHandlerFiles {

    /**
     * Makes parent a drop target for files. Each dropped file is opened as with File > Open.
     */
    public static void addDropTarget(final IWorkbenchPartSite site, Composite parent) {
        DropTarget target = new DropTarget(parent, DND.DROP_DEFAULT | DND.DROP_COPY);
        target.setTransfer(new Transfer[] { FileTransfer.getInstance() });
        target.addDropListener(new DropTargetAdapter() {
            public void dragEnter(DropTargetEvent event) {
                useCopy(event);
            }

            public void dragOperationChanged(DropTargetEvent event) {
                useCopy(event);
            }

            public void drop(DropTargetEvent event) {
                String[] fileNames = (String[]) event.data;
                if (fileNames == null) {
                    return;
                }
                for (String fileName : fileNames) {
                    App.openFile(site.getWorkbenchWindow(), new File(fileName), Operator.FILE_TYPE_NORMAL);
                }
            }
        });
    }

    /**
     * The files are only read, never moved: the default operation becomes a copy.
     */
    private static void useCopy(DropTargetEvent event) {
        if (event.detail == DND.DROP_DEFAULT) {
            if ((event.operations & DND.DROP_COPY) != 0) {
                event.detail = DND.DROP_COPY;
            } else {
                event.detail = DND.DROP_NONE;
            }
        }
    }
}
