package xmltool.rcp.main;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.AppOptions;

/**
 * Sets up the workbench window and saves the options when it closes.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        // The constructor sets ApplicationActionBarAdvisor.inst.
        return new ApplicationActionBarAdvisor(configurer);
    }

    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setInitialSize(new Point(1000, 700));
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(false);
        configurer.setTitle(L.get("APP_TITLE"));
    }

    /**
     * Stores the divider position of the selected file view and writes the options file.
     */
    public void postWindowClose() {
        if (App.viewSelected != null) {
            AppOptions.setOption(AppOptions.getMainElement("appState"), "sashDividerPos",
                    App.viewSelected.getSashDividerPosPercent());
        }
        AppOptions.writeOptions();
    }
}
