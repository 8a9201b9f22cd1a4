/*
 * Stand-in: a small replacement for DatePickerCombo of the GFace date picker (com.gface.date,
 * outside code that no registry serves), written from this project's callers DatePickerHandler
 * and EditPane; built on SWT widgets.
 */
package com.gface.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A text field showing a date in the format set by setDateFormat, with an arrow button that drops
 * down a DatePicker. Modify listeners hear the user's edits of the text only; date selection
 * listeners hear each day picked in the drop-down, after the text shows it.
 */
public class DatePickerCombo extends Composite {

	Text text;
	Shell popup;
	DatePicker datePicker;
	DateFormat dateFormat = DateFormat.getDateInstance();
	Date date = null;
	ArrayList<DateSelectionListener> dateSelectionListeners = new ArrayList<DateSelectionListener>();

	/** True while the text is set from a date, so modify listeners are not told. */
	boolean settingText = false;

	/**
	 * datePickerStyle holds option bits of the original picker; this replacement has a single look
	 * and does not read them.
	 */
	public DatePickerCombo(Composite parent, int style, int datePickerStyle) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);

		text = new Text(this, SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Focus of the text is focus of the combo: listeners get the combo as the event's source.
		Listener focusForwarder = new Listener() {
			public void handleEvent(Event event) {
				notifyListeners(event.type, new Event());
			}
		};
		text.addListener(SWT.FocusIn, focusForwarder);
		text.addListener(SWT.FocusOut, focusForwarder);

		Button button = new Button(this, SWT.ARROW | SWT.DOWN);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openPopup();
			}
		});

		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		datePicker = new DatePicker(popup, this);
		// a click outside the drop-down closes it
		popup.addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent e) {
				popup.setVisible(false);
			}
		});
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				popup.dispose();
			}
		});
	}

	public void addDateSelectionListener(DateSelectionListener listener) {
		dateSelectionListeners.add(listener);
	}

	public void addModifyListener(final ModifyListener listener) {
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!settingText) {
					listener.modifyText(e);
				}
			}
		});
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	/**
	 * Sets the format of the text; a date already set is shown again in it.
	 */
	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
		showDate();
	}

	public void setDate(Date date) {
		this.date = date;
		showDate();
	}

	public String getText() {
		return text.getText();
	}

	/**
	 * The text's selection: x is its start, y its end.
	 */
	public Point getSelection() {
		return text.getSelection();
	}

	private void showDate() {
		if (date != null) {
			settingText = true;
			text.setText(dateFormat.format(date));
			settingText = false;
		}
	}

	/**
	 * Opens the drop-down below the text, showing the date typed in the text if it parses,
	 * otherwise the last date set, otherwise today.
	 */
	void openPopup() {
		Date shown;
		try {
			shown = dateFormat.parse(text.getText());
		} catch (ParseException e) {
			shown = date != null ? date : new Date();
		}
		datePicker.show(shown);
		popup.pack();
		popup.setLocation(toDisplay(0, getSize().y));
		popup.open();
	}

	/**
	 * Called by the DatePicker when the user picks a day.
	 */
	void datePicked(Date picked) {
		setDate(picked);
		DateSelectedEvent event = new DateSelectedEvent(picked);
		for (DateSelectionListener listener : new ArrayList<DateSelectionListener>(dateSelectionListeners)) {
			listener.dateSelected(event);
		}
	}
}
