/*
 * Static helpers that open a TwoValuesInputDialog for adding an attribute, a namespace or an
 * element, and return it so the caller can read the entered values. Each returns null when the
 * dialog is not closed with OK. Each also returns null, after showing an error box, when the
 * checked first value fails XmlUtils.isValidNodeName.
 */
package xmltool.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import xmltool.lang.L;
import xmltool.misc.XmlUtils;

public class DialogHelper {

    public static TwoValuesInputDialog showAddAttributeDialog (Shell shell) {
        TwoValuesInputDialog dialog = new TwoValuesInputDialog (shell,
                L.get ("ADD_ATTRIBUTE"),
                L.get ("ATTRIBUTE_NAME"),
                L.get ("ATTRIBUTE_VALUE"),
                "",
                "");
        int returnCode = dialog.open ();
        // Any other return code, such as Cancel, makes the helper return null.
        if (returnCode != IDialogConstants.OK_ID)
            return null;
        String name = dialog.getValue1();
        // Only the name is checked; the value is returned as entered.
        if (!XmlUtils.isValidNodeName (name)) {
             MessageDialog.openError (shell,
                     L.get ("NAME_INVALID"),
                     L.get ("NAME_ENTERED_INVALID"));
             return null;
        }
        return dialog;
    }
    
    public static TwoValuesInputDialog showAddNamespaceDialog (Shell shell) {
        TwoValuesInputDialog dialog = new TwoValuesInputDialog (shell, 
                L.get ("CREATE_NS"),
                L.get ("PREFIX"),
                L.get ("URI"), 
                "", "");
        // The checkbox on the first value marks the default namespace. When it is selected, the
        // prefix is not validated, so an empty prefix passes.
        dialog.setUseValue1Checkbox (true, L.get ("DEFAULT_NS"));
        int ret = dialog.open ();
        if (ret != IDialogConstants.OK_ID) 
            return null;
        if (!dialog.getCheck1Selected ()) {
            String name = dialog.getValue1 ();
            if (!XmlUtils.isValidNodeName (name)) {
                 MessageDialog.openError (shell,
                         L.get ("NAME_INVALID"), 
                         L.get ("NAME_ENTERED_INVALID"));
                 return null;
            }
        }
        return dialog;
    }
    
    public static TwoValuesInputDialog showAddContentDialog (Shell shell) {
        TwoValuesInputDialog dialog = new TwoValuesInputDialog (shell, 
                L.get ("ADD_ELEMENT2"),
                L.get ("ELEMENT_NAME"),
                L.get ("ELEMENT_VALUE"), 
                "", "");
        int returnCode = dialog.open ();
        if (returnCode != IDialogConstants.OK_ID)
            return null;
        String name = dialog.getValue1 ();
        if (!XmlUtils.isValidNodeName (name)) {
             MessageDialog.openError (shell,
                     L.get ("NAME_INVALID"),
                     L.get ("NAME_ENTERED_INVALID"));
             return null;
        }
        return dialog;
    }
}
