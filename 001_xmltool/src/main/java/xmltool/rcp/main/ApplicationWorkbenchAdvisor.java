package xmltool.rcp.main;

import com.obtavio.misc.UtilsCommon;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.osgi.service.prefs.Preferences;

import xml.LogHandler;

import xmltool.helpers.CheckModifiedThread;
import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.AppOptions;
import xmltool.misc.LicenseChecker;

/**
 * This class controls all aspects of the application's execution
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    /*********************************************************************
     * Constants                                                         *
     *********************************************************************/
    private static final String PERSPECTIVE_ID = "xmltool.rcp.main.perspective";

    /*********************************************************************
     * Methods					                                         *
     *********************************************************************/

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor( IWorkbenchWindowConfigurer configurer) {
        // Each workbench window gets its own ApplicationWorkbenchWindowAdvisor built on that
        // window's configurer.
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    public String getInitialWindowPerspectiveId() {
        return PERSPECTIVE_ID;
    }

    @Override
    public void eventLoopException(Throwable exception) {
        // Default handling runs first; the message box then reports the same exception to the
        // user.
        super.eventLoopException(exception);
        App.errorWithMessageBox(exception);
    }

    public void preStartup() {
        // Initialize current directory
        Main.initCurrentDir();

        // Initialize language stuff
        L.readFromFile(new File("application/en_assistant.dat"));

        // Initialize error log handler
        LogHandler.initLogHandler("\r\n", App.getLogFile());

        // Migrate personal data files to new home directory.
        try {
            // All four migrations share one try, so an IOException in one skips the ones after it.
            UtilsCommon.migrateFile(App.getRulesFileOld(), App.getRulesFile());
            UtilsCommon.migrateFile(App.getPreferencesFileOld(), App.getPreferencesFile());
            UtilsCommon.migrateFile(App.getOptionsFileOld(), App.getOptionsFile());
            UtilsCommon.migrateToNewDirectory(App.getTemplatesDirOld(), App.getTemplatesDir());
        } catch (IOException e) {
            // No parent shell is passed because no workbench window is open yet during preStartup.
            MessageDialog.openError(null, "Error", "An error occured: "+e.getMessage());
        }

        // read options
        AppOptions.readOptions(false);
    }

    /**
     * Called at application startup.
     */
    public void postStartup() {
  	  
        // check if software version is expired
        LicenseChecker checker = new LicenseChecker();
        checker.checkLicense();
        // Read only after checkLicense() has run, so the check decides this flag.
        if (App.expired) {
            MessageDialog.openWarning(App.applicationShell, 
                    L.get("TEST_VERSION_EXPIRED_TITLE2"), 
                    L.get("TEST_VERSION_EXPIRED_INFO"));
            App.showLicencingDialogIfNecessary(true);
        }

        // start file observer thread (to notice file changes in external programs)
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // Started in postStartup so the active workbench window already exists to hand to the
        // observer.
        CheckModifiedThread checkModifiedThread = new CheckModifiedThread(window);
        checkModifiedThread.start();

        // update key bindings of the action bar
        ApplicationActionBarAdvisor.inst.updateKeyBindings();        
    }

    /**
     * Shows the licensing dialog if necessary and allows the shutdown.
     */
    public boolean preShutdown() {
        // Called on every shutdown, not only for expired versions.
        App.showLicencingDialogIfNecessary(true);

        // Always true, so shutdown is never vetoed here.
        return true;
    }

    // current recursion depth for displaying preferences
    private int indent = -1;

    /**
     * Dump preferences.
     * @param pref Actual directory
     * @throws Exception
     */
    @SuppressWarnings("unused")
    private void dumpPrefs (Preferences pref) throws Exception {
        // Starting at -1 makes the top node print with no indentation; the decrement at the end
        // restores the depth for the caller.
        indent ++;
        String[] names = pref.keys();
        // Prints each node's "encoding" value, or "x" when the key is absent.
        String enc = pref.get("encoding", "x");
        System.out.println("encoding: "+enc);
        for(String node: names) {
            System.out.println(getIndent()+"keys: "+node);
        }
        names = pref.childrenNames();
        for(String node: names) {
            dumpPrefs(pref.node(node));
            // Printed after the child's own dump, so child names appear below their contents.
            System.out.println(getIndent()+"child: "+node);
        }
        indent --;
    }
    // get indent for displaying preferences
    private String getIndent() {
        String ret = "";
        for (int i=0; i<indent; i++) {
            ret += "  ";
        }
        return ret;
    }
}
