/*
 * Stand-in: a small replacement for DatePicker of the GFace date picker (com.gface.date, outside
 * code that no registry serves), written from this project's caller DatePickerHandler; built on
 * SWT's DateTime calendar.
 */
package com.gface.date;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * The drop-down part of a DatePickerCombo: a calendar with buttons to go a month or a year back
 * or forward and to pick today. Selecting a day in the calendar picks it; a double click also
 * closes the drop-down.
 */
public class DatePicker extends Composite {

	DatePickerCombo combo;
	DateTime calendar;
	Button todayButton;
	Button prevMonthButton;
	Button prevYearButton;
	Button nextMonthButton;
	Button nextYearButton;

	/** The date shown; a picked day keeps its time of day, so formats with a time keep it. */
	Calendar shown = Calendar.getInstance();

	DatePicker(Composite parent, DatePickerCombo combo) {
		super(parent, SWT.NONE);
		this.combo = combo;
		setLayout(new GridLayout(2, true));

		prevYearButton = createButton("<<", Calendar.YEAR, -1);
		nextYearButton = createButton(">>", Calendar.YEAR, 1);
		prevMonthButton = createButton("<", Calendar.MONTH, -1);
		nextMonthButton = createButton(">", Calendar.MONTH, 1);

		calendar = new DateTime(this, SWT.CALENDAR);
		calendar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		calendar.addSelectionListener(new SelectionAdapter() {
			// Setting the calendar from code also fires selections (later, on some platforms); only
			// a day other than the shown one is a pick.
			public void widgetSelected(SelectionEvent e) {
				if (calendar.getYear() != shown.get(Calendar.YEAR) || calendar.getMonth() != shown.get(Calendar.MONTH)
						|| calendar.getDay() != shown.get(Calendar.DAY_OF_MONTH)) {
					pick(calendar.getYear(), calendar.getMonth(), calendar.getDay(), false);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				pick(calendar.getYear(), calendar.getMonth(), calendar.getDay(), true);
			}
		});

		todayButton = new Button(this, SWT.PUSH);
		todayButton.setText("Today");
		todayButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		todayButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Calendar today = Calendar.getInstance();
				pick(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), true);
			}
		});
	}

	/**
	 * Sets the labels of the picker's buttons.
	 */
	public void setTexts(String today, String prevMonth, String prevYear, String nextMonth, String nextYear) {
		todayButton.setText(today);
		prevMonthButton.setText(prevMonth);
		prevYearButton.setText(prevYear);
		nextMonthButton.setText(nextMonth);
		nextYearButton.setText(nextYear);
	}

	/**
	 * Shows the given date in the calendar without picking it.
	 */
	void show(Date date) {
		shown.setTime(date);
		updateCalendar();
	}

	/**
	 * A button that moves the calendar by amount units of field (Calendar.MONTH or YEAR); the day
	 * is clamped to the new month's length. Nothing is picked.
	 */
	private Button createButton(String text, final int field, final int amount) {
		Button button = new Button(this, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shown.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
				shown.add(field, amount);
				updateCalendar();
			}
		});
		return button;
	}

	private void updateCalendar() {
		calendar.setDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
	}

	private void pick(int year, int month, int day, boolean close) {
		shown.set(year, month, day);
		updateCalendar();
		combo.datePicked(shown.getTime());
		// a listener may have disposed the combo and with it this picker
		if (close && !isDisposed()) {
			getShell().setVisible(false);
		}
	}
}
