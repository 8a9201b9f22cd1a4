package xmltool.misc;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import xmltool.lang.L;

public class RcpStuff
	{
	/**
	 * Opens a file chooser and returns the selected file.
	 */
	public static File showSaveAsDialog()	//TODO make this multithread conform!
		{
		// Returns null when there is no active window, when the dialog is cancelled, or when
		// overwriting is declined.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		if (window != null)
			{
			// Show a file chooser
			FileDialog fileChooser = new FileDialog(window.getShell(), SWT.SAVE);
			fileChooser.setText(L.get("SAVE_XML"));
			
			// Set the file type filters
			fileChooser.setFilterExtensions(new String[] { "*.xml", "*.*" });
			fileChooser.setFilterNames(new String[] { L.get("FILE_TYPE_XML"), L.get("FILE_TYPE_ALL") });

			// Open dialog and wait
			String filename = fileChooser.open();
			// Only names with no dot at all get .xml appended, so a dot in a folder name also
			// stops the append.
			if (filename != null)
				{
				//if file does not have an extension, append it manually
				if (filename.indexOf(".")==-1)
					filename = filename+".xml";
				
				File newFile = new File(filename);
				
				// Does file exists?
				if (newFile.exists())
					{
					// Show a yes/no dialog
					boolean overwrite = MessageDialog.openConfirm(window.getShell(), L.get("FILE_EXISTS"), L.get("FILE_EXISTS_OVERWRITE2", newFile.getAbsolutePath()));
					if (!overwrite)	return null;
					}
				
				return newFile;
				}
			}
		return null;
		}
}
