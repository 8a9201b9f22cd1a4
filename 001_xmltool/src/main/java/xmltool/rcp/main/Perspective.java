package xmltool.rcp.main;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * A perspective definition.
 * 
 * <p>This class controls what views and menus of this perspective definition should 
 * appear or disappear.</p>
 */
public class Perspective implements IPerspectiveFactory {

    /**
     * Create the initial layout for a page.
     */
    public void createInitialLayout(IPageLayout layout) {
        // The hidden editor area still serves as the anchor the folder is placed against.
        String editorArea = layout.getEditorArea();

        // hide the editor area
        layout.setEditorAreaVisible(false);

        // Folders are placeholders for views
        IFolderLayout filesFolder = layout.createFolder("filesFolder", IPageLayout.TOP, 0.50f, editorArea);
        // The wildcard lets file views with any secondary id open in this folder.
        filesFolder.addPlaceholder("xmltool.rcp.views.fileView:*");
        filesFolder.addView("xmltool.rcp.views.undoView");
        filesFolder.addView("xmltool.rcp.views.templatesView");
   }
}
