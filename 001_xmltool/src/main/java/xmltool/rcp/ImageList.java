package xmltool.rcp;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jdom.Content;

import xmltool.Operator;
import xmltool.misc.App;
import xmltool.misc.XmlUtils;
import xmltool.rcp.views.FileView;

/**
 * Value editor listing the images of a directory (rule config showAsImageList). Picking one writes
 * its file name as the content's value.
 */
public class ImageList {

	/**
	 * An image file and its loaded image, kept in App.allIcons so each file is loaded only once
	 * however often the edit pane is rebuilt. image is null for a file that is no image.
	 */
	public static class ImageEntry {
		File file;
		Image image;

		ImageEntry(File file, Image image) {
			this.file = file;
			this.image = image;
		}
	}

	Table table;

	Content content;

	Operator o;

	/**
	 * @param view the view the edit pane belongs to
	 * @param content receives the picked file name
	 */
	public ImageList(Composite parent, FileView view, Content content, Operator o) {
		this.content = content;
		this.o = o;
		table = new Table(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData gridData = new GridData();
		gridData.widthHint = 300;
		gridData.heightHint = 120;
		table.setLayoutData(gridData);
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selection = table.getSelection();
				if (selection.length > 0)
					ImageList.this.o.setContentValue(ImageList.this.content, selection[0].getText());
			}
		});
	}

	/**
	 * Lists the images in the directory by file name and selects the one named by the content's
	 * value. A missing directory gives an empty list.
	 */
	public void reloadEntries(File directory) {
		table.removeAll();
		File[] files = directory.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		String value = XmlUtils.getValueOrFirstChild(content);
		if (value != null)
			value = value.trim();
		for (File file : files) {
			if (!file.isFile())
				continue;
			Image image = getImage(file);
			if (image == null)
				continue;
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(file.getName());
			item.setImage(image);
			if (file.getName().equals(value))
				table.setSelection(item);
		}
	}

	/**
	 * Returns the cached image of the file, loading it on first use; null if it is no image.
	 */
	private Image getImage(File file) {
		for (ImageEntry entry : App.allIcons) {
			if (entry.file.equals(file))
				return entry.image;
		}
		Image image = null;
		try {
			image = new Image(table.getDisplay(), file.getPath());
		}
		catch (SWTException e) {
			// not an image format SWT can read
		}
		App.allIcons.add(new ImageEntry(file, image));
		return image;
	}

	public Control getControl() {
		return table;
	}
}
