package xmltool.rcp;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;
import org.jdom.Attribute;
import org.jdom.Content;

import xmltool.Operator;

/**
 * Value editor with one checkbox per item (rule config showAsCheckboxList). Each toggle writes the
 * checked items, in list order and joined with the delimiter, to the attribute or content set
 * with setAttribute or setContent.
 */
public class CheckboxList {

	/**
	 * o is set together with attribute or content, so the listener never uses it while both are
	 * null.
	 */
	Operator o = null;

	Attribute attribute = null;

	Content content = null;

	Composite composite;

	ArrayList<Button> checkboxes = new ArrayList<Button>();

	String delimiter;

	/**
	 * @param view the view the edit pane belongs to
	 * @param items one checkbox each, in this order
	 * @param selected the items checked at the start
	 * @param delimiter put between the checked items when the value is written
	 */
	public CheckboxList(ViewPart view, Composite parent, ArrayList<String> items, ArrayList<String> selected, String delimiter) {
		this.delimiter = delimiter;
		composite = new Composite(parent, SWT.NONE);
		// white like the rest of the edit pane
		composite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		for (String item : items) {
			Button checkbox = new Button(composite, SWT.CHECK);
			checkbox.setText(item);
			checkbox.setBackground(composite.getBackground());
			checkbox.setSelection(selected.contains(item));
			checkbox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					writeValue();
				}
			});
			checkboxes.add(checkbox);
		}
	}

	/**
	 * Writes the checked items; with none checked the value becomes empty.
	 */
	private void writeValue() {
		StringBuffer value = new StringBuffer();
		for (Button checkbox : checkboxes) {
			if (!checkbox.getSelection())
				continue;
			if (value.length() > 0)
				value.append(delimiter);
			value.append(checkbox.getText());
		}
		if (attribute != null) {
			o.setAttributeValue(attribute, value.toString());
		}
		if (content != null) {
			o.setContentValue(content, value.toString());
		}
	}

	/** Sets attribute */
	public void setAttribute(Operator o, Attribute attribute) {
		this.o = o;
		this.attribute = attribute;
	}

	/** Sets content */
	public void setContent(Operator o, Content content) {
		this.o = o;
		this.content = content;
	}

	public Control getControl() {
		return composite;
	}
}
