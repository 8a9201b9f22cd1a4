/*
 * Implements user commands as static methods that pick a ruleset and file, then hand them to
 * App.openFile with the matching file type. The open commands first set App.nextRulesetToOpen:
 * null for a new file, the "ruleset" element of the rules-of-rules or preferences-rules document,
 * or a ruleset looked up by name. The save and rename commands act on a FileView. The rename
 * commands ask for a name in an input dialog, and they report the first failed rename in an error
 * dialog.
 */
package xmltool.misc;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.jdom.Attribute;
import org.jdom.Content;

import xmltool.Operator;
import xmltool.lang.L;
import xmltool.rcp.views.FileView;

/** Contains application action implementations.
 * */
public class AppActions {

    public static void startNewFile( IWorkbenchWindow window ) {
        // New files start from application/empty.xml and are opened as FILE_TYPE_NEW. That type
        // makes App.getSecondaryId give each new file its own view.
        App.nextRulesetToOpen = null;
        App.openFile( window, new File(App.currentDir, "application/empty.xml"), Operator.FILE_TYPE_NEW );
    }

    public static void editRules( IWorkbenchWindow window ) {
        // The rules document is edited using the first "ruleset" child of the rules-of-rules
        // document, and it is opened as FILE_TYPE_RULES. App.openFile therefore uses the in-memory
        // AppOptions.rulesDocument.
        App.nextRulesetToOpen = AppOptions.rulesRulesDocument.getRootElement().getChild("ruleset");
        App.openFile( window, App.getRulesFile(), Operator.FILE_TYPE_RULES );
    }

    public static void openOptions( IWorkbenchWindow window ) {
        // Same as editRules, but for the preferences document and its own ruleset.
        App.nextRulesetToOpen = AppOptions.preferencesRulesDocument.getRootElement().getChild("ruleset");
        App.openFile( window, App.getPreferencesFile(), Operator.FILE_TYPE_PREFERENCES );
    }


    /**
     * Does nothing without an active window or when the dialog is cancelled, because open() then
     * returns null.
     */
    public static void openFile() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if( window != null ) {
            FileDialog fileChooser = new FileDialog( window.getShell(), SWT.OPEN);
            fileChooser.setText(L.get("OPEN_XML"));
            // The extension filters and the names on the next line are parallel arrays, matched by
            // index.
            fileChooser.setFilterExtensions(new String [] {"*.xml", "*.xsd", "*.xsl",  "*.*"});
            fileChooser.setFilterNames(new String [] {L.get("FILE_TYPE_XML"), L.get("FILE_TYPE_XSD"), L.get("FILE_TYPE_XSL"), L.get("FILE_TYPE_ALL")});
            String filename = fileChooser.open();
            if( filename != null ) {
                File file = new File(filename);
                App.openFile( window, file, Operator.FILE_TYPE_NORMAL );
            }
        }
    }


    /** Opens the file */
    public static void openFile( IWorkbenchWindow window, File file, String ruleset ) {
        // The named ruleset is resolved through RuleUtils before the file is opened as a normal
        // file.
        App.nextRulesetToOpen = RuleUtils.getRuleset(ruleset);
        App.openFile( window, file, Operator.FILE_TYPE_NORMAL );
    }


    public static void saveFile() {
        // Saves the view held in App.viewSelected, passing false to saveToFile.
        App.viewSelected.o.saveToFile(false);
    }

    /** Renames given content element (tag-node) */
    public static boolean renameContent( FileView fileView, ArrayList<Content> elements, String defaultValue ) {
        String input = RcpUtils.showInputDialog( fileView.window, L.get("RENAME"), L.get("ENTER_NAME"), defaultValue );
        if( input == null ) {
            return false;
        }
        for( Content curr : elements ) {
            boolean success = fileView.o.renameContent(curr, input);
            if( !success ) {
                MessageDialog.openError( fileView.getSite().getShell(), L.get("RENAME_FAILED_TITLE"), L.get("RENAME_FAILED") );
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false if the dialog is cancelled or the new name cannot be set. The input is passed
     * to setAttributeNameAndNamespace, which sets both name and namespace.
     */
    public static boolean renameAttribute( FileView fileView, Attribute attribute, String defaultValue ) {
        String input = RcpUtils.showInputDialog( fileView.window, L.get("RENAME"), L.get("ENTER_NAME"), defaultValue );
        if( input == null ) {
            return false;
        }
        boolean success = fileView.o.setAttributeNameAndNamespace(attribute, input);
        if( !success ) {
            MessageDialog.openError( fileView.getSite().getShell(), L.get("RENAME_FAILED_TITLE"), L.get("RENAME_FAILED") );
            return false;
        }
        return true;
    }

}
