/*
 * Builds the menu bar and toolbar of the XML editor's workbench window and keeps their actions'
 * enabled and checked states in step with the open file. makeActions creates every action once,
 * and each action hands its work to AppActions or to App.viewSelected, the currently selected
 * editor view; fillMenuBar and fillCoolBar then place those actions, so both rely on makeActions
 * having run first. Other code reaches the advisor through the static inst and toggles actions
 * with setIsFileOpened, setFileTypeSelected, setUndoEnabled and setRedoEnabled. The encoding and
 * ruleset submenus clear and refill themselves each time they are about to show, checking the
 * entry that matches the selected view.
 */
package xmltool.rcp.main;

import com.obtavio.misc.Pair;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

import xmltool.Operator;
import xmltool.TreeNode;
import xmltool.dialogs.AboutDialog;
import xmltool.dialogs.CleanUpDialog;
import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.AppActions;
import xmltool.misc.AppOptions;
import xmltool.misc.MappingUtils;
import xmltool.misc.RcpUtils;

/**
 * Erzeugt die Menueleiste, Kurzwahlleiste usw. der Anwendung
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    /**
     * Assigned in the constructor, so it always points at the most recently constructed advisor;
     * the action fields it exposes stay null until makeActions has run on that instance.
     */
    public static ApplicationActionBarAdvisor inst = null;

    /**
     * Built once when the class loads, using whatever language L serves at that moment; it labels
     * the first ruleset entry, and createRuleAction compares against it to mean "no ruleset".
     */
    private static String NO_RULESET_STRING = "<" + L.get("NO_RULES") + ">";

    Action openAction;
    /**
     * Its enabled state, set by setIsFileOpened, doubles as the "a file is open" test in the
     * ruleset menu listener.
     */
    public Action saveAction;
    Action openRulesAction;
    Action editPreferencesAction;
    /**
     * Check-box action whose checked state is written to the persisted showRowsWithChildren option
     * when clicked.
     */
    public Action toggleRowsAction;

    public Action openTexteditAction;

    private Action closeAction;
    /**
     * Static, so each call to makeActions replaces the action seen by all code that reads it.
     */
    public static Action newFileAction;
    private Action saveAsAction;
    private Action exitAction;

    private Action undoAction;
    private Action redoAction;
    private Action duplicateAction;
    private Action renameAction;
    private Action copyAction;
    private Action pasteAction;
    private Action deleteAction;
    private Action removeContentsAction;
    private Action addAttributeAction;
    private Action addElementAction;
    private Action addComplexElementAction;
    private Action addNamespaceAction;

    private Action manageTemplatesAction;
    private Action editRulesAction;
    private Action editOptionsAction;

    private Action openHelpAction;
    private Action openExample1Action;
	private Action openAboutAction;

    /**
     * Parallel to encodings: the action at index i selects the charset at index i, and
     * updateEncodingSelected depends on that pairing.
     */
    private ArrayList<Action> encodingActions = new ArrayList<Action>();
    /**
     * Rebuilt by updateRulesActions; index 0 is always the no-ruleset placeholder, and
     * updateRuleSelected relies on that.
     */
    private ArrayList<Action> rulesActions= new ArrayList<Action>();
    /**
     * Each pair holds the menu label (charset name plus a localized description) first and the
     * charset name passed to setEncoding second.
     */
    private ArrayList<Pair<String,String>> encodings = new ArrayList<Pair<String,String>>();

    /**
     * Filled in fillMenuBar; its listener refills the items from encodingActions every time the
     * submenu opens.
     */
    MenuManager encodingMenuManager;
    /**
     * Replaced on every updateRulesActions call; fillMenuBar adds the instance that exists at that
     * moment to the Extras menu.
     */
    MenuManager rulesMenuManager;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
        inst = this;
    }

    /**
     * Set at the start of makeActions to the window the actions are built for.
     */
    IWorkbenchWindow workbenchWindow;

    /**
     * Erzeugt alle noetigen Aktionen
     */
    @SuppressWarnings("deprecation")
	protected void makeActions(final IWorkbenchWindow window) {
        // The window parameter, not this field, is what the anonymous actions below capture for
        // dialogs and views.
        workbenchWindow = window;

        // Order matters: it fixes the menu order and the indices that updateEncodingSelected maps
        // back onto encodingActions.
        encodings.add(new Pair<String, String>("UTF-8 (" + L.get("ENC_UNICODE") + ")", "UTF-8"));
        encodings.add(new Pair<String, String>("UTF-16 (" + L.get("ENC_UNICODE16") + ")", "UTF-16"));
        encodings.add(new Pair<String, String>("ISO-8859-1 (" + L.get("ENC_WEST_EU") + ")", "ISO-8859-1"));
        encodings.add(new Pair<String, String>("ISO-8859-2 (" + L.get("ENC_EAST_EU") + ")", "ISO-8859-2"));
        encodings.add(new Pair<String, String>("ISO-8859-3 (" + L.get("ENC_SOUTH_EU") + ")", "ISO-8859-3"));
        encodings.add(new Pair<String, String>("ISO-8859-4 (" + L.get("ENC_BALTIC1") + ")", "ISO-8859-4"));
        encodings.add(new Pair<String, String>("ISO-8859-5 (" + L.get("ENC_KYRIL") + ")", "ISO-8859-5"));
        encodings.add(new Pair<String, String>("ISO-8859-6 (" + L.get("ENC_ARAB") + ")", "ISO-8859-6"));
        encodings.add(new Pair<String, String>("ISO-8859-7 (" + L.get("ENC_GREEK") + ")", "ISO-8859-7"));
        encodings.add(new Pair<String, String>("ISO-8859-8 (" + L.get("ENC_HEB") + ")", "ISO-8859-8"));
        encodings.add(new Pair<String, String>("ISO-8859-9 (" + L.get("ENC_TURKEY") + ")", "ISO-8859-9"));
        encodings.add(new Pair<String, String>("ISO-8859-11 (" + L.get("ENC_THAI") + ")", "ISO-8859-11"));
        encodings.add(new Pair<String, String>("ISO-8859-13 (" + L.get("ENC_BALTIC2") + ")", "ISO-8859-13"));
        encodings.add(new Pair<String, String>("ISO-8859-15 (" + L.get("ENC_WEST_EU2") + ")", "ISO-8859-15"));
        encodings.add(new Pair<String, String>("Windows-1250 (" + L.get("ENC_W_EAST_EU") + ")", "Windows-1250"));
        encodings.add(new Pair<String, String>("Windows-1251 (" + L.get("ENC_W_KYRIL") + ")", "Windows-1251"));
        encodings.add(new Pair<String, String>("Windows-1252 (" + L.get("ENC_W_LATIN") + ")", "Windows-1252"));
        encodings.add(new Pair<String, String>("Windows-1253 (" + L.get("ENC_W_GREEK") + ")", "Windows-1253"));
        encodings.add(new Pair<String, String>("Windows-1254 (" + L.get("ENC_W_TURKEY") + ")", "Windows-1254"));
        encodings.add(new Pair<String, String>("Windows-1255 (" + L.get("ENC_W_HEB") + ")", "Windows-1255"));
        encodings.add(new Pair<String, String>("Windows-1256 (" + L.get("ENC_W_ARABIC") + ")", "Windows-1256"));
        encodings.add(new Pair<String, String>("Windows-1257 (" + L.get("ENC_W_BALTIC") + ")", "Windows-1257"));
        encodings.add(new Pair<String, String>("Windows-1258 (" + L.get("ENC_W_VIET") + ")", "Windows-1258"));
        encodings.add(new Pair<String, String>("KOI8-R (" + L.get("ENC_UKR") + ")", "KOI8-R"));
        encodings.add(new Pair<String, String>("GB18030 (" + L.get("ENC_CHINA_SIMPLE") + ")", "GB18030"));
        encodings.add(new Pair<String, String>("Big5 (" + L.get("ENC_CHINA_TRADITIONAL") + ")", "Big5"));
        encodings.add(new Pair<String, String>("TIS-620 (" + L.get("ENC_THAI") + ")", "TIS-620"));
        encodings.add(new Pair<String, String>("ISO-2022-JP (" + L.get("ENC_JAPAN") + ")", "ISO-2022-JP"));
        encodings.add(new Pair<String, String>("ISO-2022-KR (" + L.get("ENC_KOREAN") + ")", "ISO-2022-KR"));

        // The loop variable is final so each anonymous action captures its own pair; clicking
        // "ISO-8859-2 (...)" calls setEncoding("ISO-8859-2") on the selected view's operator.
        for(final Pair<String, String> encoding : encodings){
            Action action = new Action(encoding.getFirst(), SWT.RADIO){
                public void run() {
                    String encodingString = encoding.getSecond();
                    App.viewSelected.o.setEncoding(encodingString);
                }
            };
            encodingActions.add(action);
        }

        // Toolbar and File menu share this action; its Ctrl+O accelerator is set in fillMenuBar.
        openAction = new Action(L.get("MENU_OPEN")) {
            public void run() {
            	AppActions.openFile();
            }
        };
        openAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("open.gif"));
        
        // Shared by the toolbar and File menu; Ctrl+S is assigned in fillMenuBar, and
        // setIsFileOpened toggles its enabled state.
        saveAction = new Action(L.get("SAVE")) {
            public void run() {
            	AppActions.saveFile();
            }
        };
        saveAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("save.png"));

        // Toolbar counterpart of editRulesAction, running the same AppActions.editRules call.
        openRulesAction = new Action(L.get("EDIT_RULES")) {
            public void run() {
            	AppActions.editRules(window);
            }
        };
        openRulesAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("table_edit.png"));

        // Toolbar counterpart of editOptionsAction; both open the options through
        // AppActions.openOptions.
        editPreferencesAction = new Action(L.get("MENU_OPTIONS")) {
            public void run() {
            	AppActions.openOptions(window);
            }
        };
        editPreferencesAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("wrench.png"));

        toggleRowsAction = new Action(L.get("SHOW_ELEMENTS_WITH_CHILDREN"), IAction.AS_CHECK_BOX) {
           // For a check-box action the checked flag has already flipped when run is called, so
           // selected is the new state that gets stored before the edit panes are redrawn.
           public void run() {
               boolean selected = toggleRowsAction.isChecked();
               AppOptions.setOption(AppOptions.getMainElement("appState"), "showRowsWithChildren", selected);
               App.updateEditPanes();
           }
        };
        toggleRowsAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("eye.png"));

        // Opens the selected view's text editor for the raw XML; setIsFileOpened enables it only
        // while a file is open.
        openTexteditAction = new Action(L.get("OPEN_XML_CODE"), Action.AS_UNSPECIFIED) {
            public void run() {
                App.viewSelected.openTextedit();
            }
        };
        openTexteditAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("document.png"));

//        ------------------------ Menu ---------------------------------

        newFileAction = new Action(L.get("MENU_NEW"), Action.AS_UNSPECIFIED) {
            public void run() {
            	AppActions.startNewFile(window);
            }
        };
        newFileAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("_neu.gif"));
        newFileAction.setAccelerator(SWT.CTRL | 'n');

        // Closes the file by hiding its view on the active page of the active workbench window;
        // nothing happens when no view is selected.
        closeAction = new Action(L.get("CLOSE"), Action.AS_UNSPECIFIED) {
        	public void run(){
        		if(App.viewSelected != null) {
        			PlatformUI
    					.getWorkbench().getActiveWorkbenchWindow().getActivePage()
    					.hideView(App.viewSelected.o.fileView);
        		}
        	}
        };
        closeAction.setAccelerator(SWT.CTRL | 'w');

        // Saves the selected view's file through saveToFile(true); nothing happens when no view is
        // selected.
        saveAsAction = new Action(L.get("MENU_SAVE_AS"), Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    App.viewSelected.o.saveToFile(true);
                }
            }
        };

        // Closing the workbench ends the application together with all its windows.
        exitAction = new Action(L.get("MENU_EXIT"), Action.AS_UNSPECIFIED) {
            public void run() {
                PlatformUI.getWorkbench().close();
            }
        };

// ---------------------------------- Edit -----------------------------------------

        undoAction = new Action(L.get("UNDO"), Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    App.viewSelected.doUndo();
                }
            }
        };
        undoAction.setAccelerator(SWT.CTRL | 'z');
        undoAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("undo_edit.gif"));

        // Like undo, its enabled state is set by setRedoEnabled and cleared by
        // setIsFileOpened(false).
        redoAction = new Action(L.get("REDO"), Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    App.viewSelected.doRedo();
                }
            }
        };
        redoAction.setAccelerator(SWT.CTRL | 'y');
        redoAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("redo_edit.gif"));

        // Duplicates in the selected view on Ctrl+D.
        duplicateAction = new Action(L.get("DUPLICATE"), Action.AS_UNSPECIFIED) {
            public void run() {
            	if(App.viewSelected != null) {
            		App.viewSelected.doDuplicate();
            	}
            }
        };
        duplicateAction.setAccelerator(SWT.CTRL | 'd');

        // Bound to Ctrl+F2 rather than a letter key.
        renameAction = new Action(L.get("RENAME"), Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    App.viewSelected.doRename();
                }
            }
        };
        renameAction.setAccelerator(SWT.CTRL | SWT.F2);

        // Copy in the selected view; no accelerator is set here.
        copyAction = new Action(L.get("COPY"), Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    App.viewSelected.doCopy();
                }
            }
        };
        copyAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("_copy.png"));

        pasteAction = new Action(L.get("PASTE"), Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    App.viewSelected.doPaste();
                }
            }
        };
        pasteAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("_paste.gif"));

        deleteAction = new Action(L.get("DELETE"), Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    App.viewSelected.doDelete();
                }
            }
        };
        deleteAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("_trash.gif"));

        // Ctrl+R, Ctrl+E and Ctrl+K below pick the attribute, simple element and complex element
        // variants.
        addAttributeAction = new Action(L.get("ADD_ATTRIBUTE"), Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    App.viewSelected.doAddAttribute();
                }
            }
        };
        addAttributeAction.setAccelerator(SWT.CTRL | 'r');

        addElementAction = new Action(L.get("ADD_ELEMENT2"), Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    App.viewSelected.doAddElement();
                }
            }
        };
        addElementAction.setAccelerator(SWT.CTRL | 'e');

        addComplexElementAction = new Action(L.get("ADD_ELEMENT"), Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    App.viewSelected.doAddComplexElement();
                }
            }
        };
        addComplexElementAction.setAccelerator(SWT.CTRL | 'k');

        // The only add action without an accelerator.
        addNamespaceAction = new Action(L.get("ADD_NAMESPACE"), Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    App.viewSelected.doAddNamespace();
                }
            }
        };

        // Asks in a CleanUpDialog which kinds of content to remove before touching the tree;
        // Cancel or closing the dialog leaves the document unchanged.
        removeContentsAction = new Action(L.get("CLEAR_CONTENTS")+"...", Action.AS_UNSPECIFIED) {
            public void run() {
                if(App.viewSelected != null) {
                    CleanUpDialog dialog = new CleanUpDialog(window.getShell(), L.get("REMOVE_OR_DELETE_CONTENT"));
                    dialog.open();
                    if(dialog.getReturnCode() != CleanUpDialog.OK) {
                        return;
                    }
                    // The selection is read after the dialog closes, and the same dialog options
                    // are applied to every selected node in turn; with an empty selection nothing
                    // is changed.
                    ArrayList<TreeNode> nodesSelected = App.viewSelected.o.fileView.getFileTree().getNodesSelected();
                    for(TreeNode curr : nodesSelected) {
                        App.viewSelected.o.cleanContentSelective(curr.getElement(), dialog.getWithChildren(),
                            dialog.getDelete(),
                            dialog.getCleanAttributes(), dialog.getCleanChildren(),
                            dialog.getCleanText(), dialog.getCleanComment(), dialog.getCleanCDATA(), dialog.getCleanPI());
                    }
                }
            }
        };
        removeContentsAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("paintbrush.gif"));
        removeContentsAction.setAccelerator(SWT.CTRL | 'b');

// -------- Extras ----------

        manageTemplatesAction = new Action(L.get("MANAGE_TEMPLATES")+"...", Action.AS_UNSPECIFIED) {
            @Override
            public void run() {
                try {
                    window.getActivePage().showView("xmltool.rcp.views.templatesView");
                } catch (PartInitException e) {
                    App.errorWithMessageBox(e);
                }
            }
        };
        manageTemplatesAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("images.png"));

        // Menu entry running the same rules editor as openRulesAction, with a trailing ellipsis on
        // its label.
        editRulesAction = new Action(L.get("EDIT_RULES")+"...", Action.AS_UNSPECIFIED) {
            @Override
            public void run() {
            	AppActions.editRules(window);
            }
        };
        editRulesAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("table_edit.png"));

        editOptionsAction = new Action(L.get("MENU_OPTIONS"), Action.AS_UNSPECIFIED) {
            public void run() {
            	AppActions.openOptions(window);
            }
        };
        editOptionsAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("wrench2.gif"));

// ---------- Hilfe -------------

        openHelpAction = new Action(L.get("MENU_OPEN_HELP"), Action.AS_UNSPECIFIED) {
        	public void run(){
                try {
					IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
					// The browser is created through the workbench browser support under the fixed
					// id "blubb".
					IWebBrowser browser = browserSupport.createBrowser("blubb");
					browser.openURL(new URL(L.get("URL_ASSISTANT")));
				} catch (PartInitException e) {
					App.errorWithMessageBox(e);
				} catch (MalformedURLException e) {
					App.errorWithMessageBox(e);
				}
        	}
        };
        openHelpAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("help.png"));

        // File path and ruleset name both come from L, so the example opened depends on the
        // current language.
        openExample1Action = new Action(L.get("EXAMPLE_1"), Action.AS_UNSPECIFIED) {
            public void run() {
            	AppActions.openFile(window, new File(L.get("EXAMPLE_1_PATH")), L.get("EXAMPLE_1_RULESET"));
            }
        };

        // Opens the about dialog modally on the window's shell.
        openAboutAction = new Action(L.get("MENU_ABOUT"), Action.AS_UNSPECIFIED) {
        	public void run() {
				AboutDialog aboutDialog = new AboutDialog(window.getShell());
				aboutDialog.open();
        	}
        };
    }

    /**
     * Creates one ruleset menu entry; its run reads the label back with getText, so the
     * placeholder entry selects ruleset null and any other entry selects the ruleset of that name.
     */
    private Action createRuleAction(String rulesetName) {
        Action action = new Action(rulesetName, SWT.CHECK) {
            public void run() {
                String rulesetName = getText();
                if(rulesetName.equals(NO_RULESET_STRING)) {
                    rulesetName = null;
                }
                App.viewSelected.o.fileTree.selectRuleset(rulesetName);
            }
        };
        return action;
    }

    /**
     * Aktualisiere Actions fuer Knoten in Menueleiste
     */
    private void updateRulesActions() {
        rulesActions.clear();
        ArrayList<String> names = MappingUtils.getRulesetNames(AppOptions.rulesDocument.getRootElement());
        rulesActions.add(createRuleAction(NO_RULESET_STRING));
        for(String name : names) {
            rulesActions.add(createRuleAction(name));
        }

        // A fresh MenuManager is made on each call; fillMenuBar calls this before adding
        // rulesMenuManager to the Extras menu, which would otherwise receive null.
        rulesMenuManager = new MenuManager(L.get("SELECT_RULESET"));
        for(Action action : rulesActions) {
            rulesMenuManager.add(action);
        }
        rulesMenuManager.addMenuListener(new IMenuListener(){
            // Each time the submenu opens it is emptied and the actions are rebuilt, so rulesets
            // added or removed since the last opening show up.
            public void menuAboutToShow(IMenuManager manager) {
                manager.removeAll();
                updateRulesActions();
                // The new actions start enabled, so availability is decided here: a file must be
                // open, a view selected and its file editable, otherwise a single disabled "not
                // available" entry is shown.
                if(saveAction.isEnabled() && App.viewSelected != null && App.viewSelected.o.isEditableUserFile()) {
                    for(Action action : rulesActions) {
                        manager.add(action);
                    }
                    updateRuleSelected();
                } else {
                    Action action = new Action(L.get("NOT_AVAILABLE")) {
                        public void run() {
                        }
                    };
                    action.setEnabled(false);
                    manager.add(action);
                }
            }
        });
    }

    /**
     * Unchecks every ruleset entry, then checks the ones whose label equals the selected view's
     * ruleset name; a null name checks the placeholder at index 0, and a name with no match leaves
     * all unchecked.
     */
    private void updateRuleSelected() {
        for(Action curr : rulesActions) {
            curr.setChecked(false);
        }
        if(App.viewSelected == null) {
            return;
        }
        String selected = App.viewSelected.o.fileView.getRulesetSelectedName();
        if(selected != null) {
            for(Action curr : rulesActions) {
                if(curr.getText().equals(selected)) {
                    curr.setChecked(true);
                }
            }
        } else {
            rulesActions.get(0).setChecked(true);
        }
    }

    /**
     * Enables or disables everything that needs an open file; undo and redo are only ever disabled
     * here, since their enabling comes from setUndoEnabled and setRedoEnabled.
     */
    public void setIsFileOpened(boolean isOpened) {
        closeAction.setEnabled(isOpened);
        saveAction.setEnabled(isOpened);
        saveAsAction.setEnabled(isOpened);
        for(Action curr : encodingActions) {
            curr.setEnabled(isOpened);
        }
        // Reaches only the ruleset actions currently in the list.
        for(Action curr : rulesActions) {
            curr.setEnabled(isOpened);
        }
        duplicateAction.setEnabled(isOpened);
        renameAction.setEnabled(isOpened);
        copyAction.setEnabled(isOpened);
        pasteAction.setEnabled(isOpened);
        deleteAction.setEnabled(isOpened);
        addAttributeAction.setEnabled(isOpened);
        addElementAction.setEnabled(isOpened);
        addComplexElementAction.setEnabled(isOpened);
        addNamespaceAction.setEnabled(isOpened);
        removeContentsAction.setEnabled(isOpened);
        openTexteditAction.setEnabled(isOpened);
        if(!isOpened) {
            undoAction.setEnabled(false);
            redoAction.setEnabled(false);
        }
    }

    /**
     * Only FILE_TYPE_NEW and FILE_TYPE_NORMAL allow Save As and an encoding change; any other type
     * disables both, overriding what setIsFileOpened set for them.
     */
    public void setFileTypeSelected(int type) {
        boolean canEditFile = (type == Operator.FILE_TYPE_NEW)
            || (type == Operator.FILE_TYPE_NORMAL);
        saveAsAction.setEnabled(canEditFile);
        for(Action curr : encodingActions) {
            curr.setEnabled(canEditFile);
        }
    }

    /**
     * Unchecks all encodings, then checks the action whose charset equals the selected view's
     * encoding; for "ISO-8859-2" that is index 3, while an unlisted, differently cased or null
     * encoding leaves none checked.
     */
    public void updateEncodingSelected() {
        for(Action curr : encodingActions) {
            curr.setChecked(false);
        }
        if(App.viewSelected == null) {
            return;
        }
        String encoding = App.viewSelected.o.xmlManager.getEncoding();
        for(int i = 0;i<encodings.size();i++) {
            Pair<String,String> curr = encodings.get(i);
            if(curr.getSecond().equals(encoding)) {
                encodingActions.get(i).setChecked(true);
            }
        }
    }

    /**
     * Kept as fields so that updateKeyBindings can reach the top-level menus after fillMenuBar has
     * built them.
     */
    MenuManager fileMenu = null;
    MenuManager editMenu = null;
    MenuManager extrasMenu = null;
    MenuManager helpMenu = null;

    /**
     * Action registriert
     */
    protected void fillMenuBar(IMenuManager menuBar) {
        /* für Keybindings und zum aktualisieren ferner Manager benötigt */
        encodingMenuManager = new MenuManager(L.get("ENCODING"));
        // Fills the encoding submenu once at startup; the listener below refills it and refreshes
        // the check marks each time it opens.
        for(Action action : encodingActions){
            encodingMenuManager.add(action);
        }
        encodingMenuManager.addMenuListener(new IMenuListener(){
            public void menuAboutToShow(IMenuManager manager) {
                manager.removeAll();
                for(Action action : encodingActions){
                    manager.add(action);
                }
                updateEncodingSelected();
            }
        });

        // Set here instead of in makeActions; the accelerators take effect in the menus these
        // actions are added to below.
        saveAction.setAccelerator(SWT.CTRL | 's');
        openAction.setAccelerator(SWT.CTRL | 'o');
        fileMenu = new MenuManager(L.get("FILE_HOTKEY"));
        menuBar.add(fileMenu);
        fileMenu.add(newFileAction);
        fileMenu.add(openAction);
        fileMenu.add(new Separator());
        fileMenu.add(closeAction);
        fileMenu.add(saveAction);
        fileMenu.add(saveAsAction);
        fileMenu.add(new Separator());
        fileMenu.add(encodingMenuManager);
        fileMenu.add(new Separator());
        fileMenu.add(exitAction);

        editMenu = new MenuManager(L.get("EDIT_HOTKEY"));
        menuBar.add(editMenu);

        // Must run before extrasMenu.add(rulesMenuManager) further down so that the ruleset
        // submenu exists.
        updateRulesActions();
        editMenu.add(undoAction);
        editMenu.add(redoAction);
        editMenu.add(new Separator());
        editMenu.add(duplicateAction);
        editMenu.add(new Separator());
        editMenu.add(renameAction);
        editMenu.add(copyAction);
        editMenu.add(pasteAction);
        editMenu.add(deleteAction);
        editMenu.add(new Separator());
        editMenu.add(addAttributeAction);
        editMenu.add(addElementAction);
        editMenu.add(addComplexElementAction);
        editMenu.add(addNamespaceAction);
        editMenu.add(new Separator());
        editMenu.add(removeContentsAction);

        extrasMenu = new MenuManager(L.get("EXTRAS_HOTKEY"));
        menuBar.add(extrasMenu);
        extrasMenu.add(rulesMenuManager);
        extrasMenu.add(new Separator());
        extrasMenu.add(manageTemplatesAction);
        extrasMenu.add(editRulesAction);
        extrasMenu.add(new Separator());
        extrasMenu.add(editOptionsAction);

        helpMenu = new MenuManager(L.get("HELP_HOTKEY"));
        menuBar.add(helpMenu);
        helpMenu.add(openHelpAction);
        helpMenu.add(new Separator());
        helpMenu.add(openExample1Action);
        helpMenu.add(new Separator());
        helpMenu.add(openAboutAction);
    }

    /**
     * Actions registriert
     */
    protected void fillCoolBar(ICoolBarManager coolBar) {
        IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
        coolBar.add(new ToolBarContributionItem(toolbar));
        toolbar.add(openAction);
        toolbar.add(new Separator());
        toolbar.add(saveAction);
        toolbar.add(new Separator());
        toolbar.add(openRulesAction);
        toolbar.add(editPreferencesAction);
        toolbar.add(toggleRowsAction);
        toolbar.add(new Separator());
        toolbar.add(openTexteditAction);
    }

    /**
     * Ruft handleAboutToShow fuer alle Menues auf
     */
    public void updateKeyBindings() {
    	// Alle Events explizit anstoesen und generierte Menue behalten:
        try{
        	// handleAboutToShow is not public, so it is looked up with getDeclaredMethod and
        	// opened with setAccessible before it is called on each top-level menu; this runs
        	// their about-to-show handling without the user opening them.
        	Method method = MenuManager.class.getDeclaredMethod("handleAboutToShow");
        	method.setAccessible(true);
        	// The menu fields are set only by fillMenuBar; any failure here, including a missing
        	// method or a null menu, is caught and shown in a message box.
        	method.invoke(fileMenu);
        	method.invoke(editMenu);
        	method.invoke(extrasMenu);
        	method.invoke(helpMenu);
        }catch(Exception e){
        	App.errorWithMessageBox(e);
        }
    }

	/**
	 * Called from outside as the selected view's undo state changes; no guard, so makeActions must
	 * have run.
	 */
	public void setUndoEnabled(boolean enabled) {
		undoAction.setEnabled(enabled);
	}

	/**
	 * Counterpart of setUndoEnabled for redo, with the same requirement that makeActions has run.
	 */
	public void setRedoEnabled(boolean enabled) {
		redoAction.setEnabled(enabled);
	}
}
