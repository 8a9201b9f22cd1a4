/*
 * Holds application-wide static state and the helpers that open files into workbench views and
 * locate the application's files. openFile builds an Operator for the file and fills it from disk,
 * or from the rules or preferences document already held in AppOptions. It records that Operator,
 * the file type and whether the text editor is shown in the static next* fields, then asks the
 * active page to show the file view under a secondary id from getSecondaryId. The path helpers
 * come in two families: the current locations under a hidden folder in the user's home directory,
 * and "Old" or installation locations under currentDir, which AppOptions.readOptions uses to seed
 * a missing rules file.
 */
package xmltool.misc;

import com.obtavio.misc.Pair;
import com.obtavio.xml.EncodingNotSupportedException;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.jdom.Document;
import org.jdom.Element;

import xml.LogHandler;

import xmltool.GuiOperator;
import xmltool.Operator;
import xmltool.XmlManager;
import xmltool.dialogs.LicensingDialog;
import xmltool.lang.L;
import xmltool.rcp.ImageList;
import xmltool.rcp.views.FileView;

public class App {
    /**
     * The next* fields are set before App.openFile calls showView, so at that moment they hold the
     * ruleset, edit mode, file type and Operator of the view being opened. AppActions sets
     * nextRulesetToOpen to null for a new file.
     */
    public static Element   nextRulesetToOpen  = null;
    public static boolean   nextShowTextedit    = true;
    public static int       nextFileTypeToOpen  = Operator.FILE_TYPE_NORMAL;
    public static Operator  nextOperator        = null;
    public static FileView  viewSelected        = null;
    public static Menu      encodingMenu        = null;
    public static Device    fontDevice          = null;
    public static Font      defaultFont         = null;
    public static int       viewsInstanceNum    = 0;
    public static GuiOperator guiOperator       = null;
    public static ArrayList<ImageList.ImageEntry> allIcons = new ArrayList<ImageList.ImageEntry>();

    /**
     * unregistered and expired decide whether showLicencingDialogIfNecessary opens the dialog.
     * unregistered also makes AppOptions.updateUserPreferences ignore the configured editor font.
     */
    public static boolean   unregistered        = true;
    public static boolean   expired             = false;

    /**
     * Used as the parent shell of the licensing dialog.
     */
    public static Shell    applicationShell    = null;

    /** The directory the application is run in */
    public static File currentDir               = null;

    public static String  licensingText         = null;
    public static String  licensingName         = null;
    public static String  licensingDate         = null;
    public static String  licensingCount        = null;


    /** Shows the applications licencing dialog, if this copy isn't licenced */
    public static void showLicencingDialogIfNecessary( boolean force ) {
        if( App.unregistered ) {
            boolean show = force;
            if( !show ) {
                show = App.expired;
            }
            if( show ) {
                LicensingDialog dialog = new LicensingDialog(App.applicationShell);
                dialog.open();
            }
        }
    }


    /**
     * Opens file in a new or existing file view. Every failure is reported in an error dialog and
     * ends the call early without showing the view.
     */
    public static void openFile( IWorkbenchWindow window, File file, int type ) {

        // Recorded before any check, so a failed open still changes nextFileTypeToOpen.
        nextFileTypeToOpen = type;

        // A null file skips this existence check.
        if( file != null && !file.exists() ) {
            MessageDialog.openError( window.getShell(), L.get("OPEN_FAILED_TITLE"), L.get("OPEN_FAILED_MISSING2", file.getAbsolutePath()) );
            return;
        }

        nextOperator = new Operator();
        nextOperator.file = file;
        nextOperator.updateFileLastModified();
        // The constructed manager is not kept here; the code below reaches it through
        // nextOperator.xmlManager.
        new XmlManager( nextOperator );

        nextOperator.updateUndoView();

        // Rules and preferences are not parsed from file. The view edits the documents AppOptions
        // already holds in memory, and the text editor is switched off for both.
        if( type == Operator.FILE_TYPE_RULES ) {
            nextShowTextedit = false;
            nextOperator.xmlManager.setDocument( AppOptions.rulesDocument );
        } else
        if( type == Operator.FILE_TYPE_PREFERENCES ) {
            nextShowTextedit = false;
            nextOperator.xmlManager.setDocument( AppOptions.preferencesDocument );
        } else {
            nextShowTextedit = true;
            // Only normal and new files are read from disk. A new file reads the empty template
            // passed in by AppActions.startNewFile.
            try {
                nextOperator.xmlManager.readFile( file );
            } catch (EncodingNotSupportedException e) {
                MessageDialog.openError( window.getShell(), L.get("ENCODING_NOT_SUPPORTED_TITLE"), L.get("ENCODING_NOT_SUPPORTED", e.encodingString) );
                return;
            } catch (Throwable t) {
                String message = t.getMessage();
                // The parser reports this when an XML declaration appears after other content, so
                // a hint about text before the prolog is added to the message.
                if( message != null && t.getMessage().contains("The processing instruction target matching \"[xX][mM][lL]\" is not allowed") ) {
                    message += "\n\n";
                    message += L.get("TEXT_BEFORE_PROLOG");
                }
                MessageDialog.openError( window.getShell(), L.get("OPEN_FAILED_TITLE"), L.get("OPEN_FILE_FAILED", nextOperator.file.getAbsolutePath(), message) );
                return;
            }
        }

        // Reopening the same file gives the same secondary id, so the existing view is activated
        // instead of a second one being created.
        String fileSecondaryId = getSecondaryId(file, type==Operator.FILE_TYPE_NEW);

        try {
            window.getActivePage().    showView( "xmltool.rcp.views.fileView", fileSecondaryId, IWorkbenchPage.VIEW_ACTIVATE );
        } catch (PartInitException e) {
            MessageDialog.openError( window.getShell(), L.get("ERROR"), L.get("OPEN_FILE_FAILED", file.getAbsolutePath(), e.getMessage()) );
        }

    }


    /** Returns the secondary id to associate with the file view */
    public static String getSecondaryId(File file, boolean isNew) {
        // Colons are swapped for '#' because a view's secondary id may not contain ':'. For
        // example, "C:\data\a.xml" becomes "C#\data\a.xml".
        String fileSecondaryId = file.getAbsolutePath().replaceAll( ":", "#" );
        if( isNew ) {
            // A new file gets a random, possibly negative, integer as its id. Each new document
            // therefore opens its own view, although all of them come from the same template path.
            fileSecondaryId = "" + new Random().nextInt();
        }
        return fileSecondaryId;
    }


    /**
     * Resolves name inside the user templates directory, with no existence check before loading.
     */
    public  static void addTemplate( Operator o, Element element, String name ) {
        File file = getTemplatesDir();
        file = new File(file, name);
        addTemplate( o, element, file );
    }

    /**
     * Application templates live in currentDir/application/templates. A missing file is reported
     * here and nothing is added.
     */
    public static void addApplicationTemplate( Operator o, Element element, String name ) {
        File file = new File(App.currentDir, "application");
        file = new File(file, "templates");
        file = new File(file, name);
        if( !file.exists() ) {
            MessageDialog.openError( o.fileView.getSite().getShell(), L.get("FILE_DOES_NOT_EXIST_TITLE"), L.get("FILE_DOES_NOT_EXIST",  file.getAbsolutePath()) );
            return;
        }
        addTemplate( o, element, file );
    }

    /**
     * Parses the template file and copies its contents into element, through the given Operator.
     */
    private static void addTemplate( Operator o, Element element, File file ) {
        Document doc = XmlUtils.getDocumentMustExist(file);
        XmlUtils.addDocumentContentsToElement( o, doc, element );
    }


    /**
     * Pairs every entry in the templates directory with the ruleset last chosen for it, or with
     * null if none was recorded. A missing directory makes listFiles return null, which is treated
     * as an empty list.
     */
    public static ArrayList<Pair<File, String>> getTemplates() {
        ArrayList<Pair<File, String>> returnList = new ArrayList<Pair<File, String>>();
        ArrayList<Pair<File, String>> pairs = AppOptions.getFileRulesetPairs( "lastRulesetsSelected" );

        File dir = getTemplatesDir();

        File[] files = dir.listFiles();
        if( files == null ) {
            files = new File[] {};
        }

        for( File f : files ) {
            String rulesetFound = null;
            // The first matching pair wins. getFileRulesetPairs returns the newest entries first.
            for( Pair<File, String> pair : pairs ) {
                if( pair.getFirst().equals(f) ) {
                    rulesetFound = pair.getSecond();
                    break;
                }
            }
            returnList.add( new Pair<File, String>(f, rulesetFound) );
        }

        return returnList;
    }

    /**
     * Returns display names in the same order as getTemplates, so index i names template i. Only a
     * ".xml" suffix is stripped: "a.xml" becomes "a", but "b.txt" stays "b.txt".
     */
    public static ArrayList<String> getTemplateStrings() {
        ArrayList<String> ret = new ArrayList<String>();
        ArrayList<Pair<File, String>> pairs = getTemplates();
        for( Pair<File, String> pair : pairs ) {
            String filename = pair.getFirst().getName();
            if( filename.endsWith(".xml") ) {
                filename = filename.substring(0, filename.length()-4);
            }
            ret.add( filename );
        }
        return ret;
    }


    /** Returns list of dialog constants */
    public static ArrayList<String> getDialogs() {
        // Splits the text on ';' and trims each item, so "A; B ;C" gives ["A","B","C"]. An empty
        // text yields a single empty item.
        ArrayList<String> ret = new ArrayList<String>();

        String langText = L.get("DIALOGS_CHECKBOX_ITEMS");
        String[] rows = langText.split(";");
        for( String row : rows ) {
            ret.add( row.trim() );
        }

        return ret;
    }


    /**
     * Calls refreshAll on the edit pane of every file view in the active workbench window.
     */
    public static void updateEditPanes() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        ArrayList<IViewPart> files = RcpUtils.getViews(window, "xmltool.rcp.views.fileView");
        for( IViewPart viewPart : files ) {
            FileView curr = (FileView)viewPart;
            curr.o.editPane.refreshAll();
        }
    }


    /**
     * Shows the message in a dialog with no parent shell, using "unknown" when the exception has
     * no message, and also logs the exception.
     */
    public static void errorWithMessageBox(Throwable e) {
        String message = e.getMessage();
        if( message == null ) {
            message = "unknown";
        }
        MessageDialog.openError( null, L.get("ERROR"), L.get("ERROR_OCCURED", message) );
        LogHandler.error( "Generic error", e );
    }

    /** Returns the directory containing all templates */
    public static File getTemplatesDir() {
        return new File(App.getConfigDir(),  "templates");
    }

    /** Returns the directory containing all templates (old) */
    public static File getTemplatesDirOld() {
        return new File(App.currentDir,  "templates");
    }


    /** Returns the application directory */
    public static File getConfigDir() {
        // The per-user configuration folder, which resolves under the user's home directory. The
        // *Old methods point at currentDir instead.
        return new File( System.getProperty("user.home"), ".xmlassistant" );
    }


    /** Returns the application directory (old) */
    public static File getConfigDirOld() {
        // The old configuration location is the run directory itself.
        return currentDir;
    }

    /** Returns the rules file */
    public static File getRulesFile() {
        return new File(App.getConfigDir(), AppOptions.FILENAME_RULES);
    }

    /** Returns the rules file (old) */
    public static File getRulesFileOld() {
        return new File(App.currentDir, AppOptions.FILENAME_RULES);
    }


    /** Returns the rules file inside the installation directory*/
    public static File getRulesFileOfInstallation() {
        return new File(App.currentDir, AppOptions.FILENAME_RULES_OF_INSTALL);
    }


    /** Returns the preferences file */
    public static File getPreferencesFile() {
        return new File(App.getConfigDir(), AppOptions.FILENAME_PREFERENCES);
    }

    /** Returns the preferences file (old) */
    public static File getPreferencesFileOld() {
        // Unlike the other old paths, preferences sat in the "application" subfolder of
        // currentDir.
        return new File(App.currentDir, "application/"+AppOptions.FILENAME_PREFERENCES);
    }


    /** Returns the options file */
    public static File getOptionsFile() {
        return new File(App.getConfigDir(), AppOptions.FILENAME);
    }

    /** Returns the options file (old) */
    public static File getOptionsFileOld() {
        return new File(App.currentDir, AppOptions.FILENAME);
    }

    /** Returns the rules file for editing the rules */
    public static File getRulesRulesFile() {
        // The files holding the rules for editing rules and preferences are read from currentDir,
        // not from the per-user folder.
        return new File(App.currentDir, AppOptions.FILENAME_RULES_RULES);
    }

    /** Returns the rules file for editing the preferences */
    public static File getPreferencesRulesFile() {
        return new File(App.currentDir, AppOptions.FILENAME_PREFERENCES_RULES);
    }

    /** Returns the debug log file */
    public static File getLogFile() {
        // A dot-prefixed log file name inside the configuration folder.
        return new File(App.getConfigDir(), ".debug.log");
    }

    /** Returns the license-dat file */
    public static File getLicenseDatFile() {
        return new File(App.currentDir, "xmlassistant.dat");
    }
}
