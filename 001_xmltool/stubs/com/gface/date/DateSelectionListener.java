/*
 * Stand-in: a small replacement for DateSelectionListener of the GFace date picker
 * (com.gface.date, outside code that no registry serves), written from this project's caller
 * DatePickerHandler.
 */
package com.gface.date;

/**
 * Told by a DatePickerCombo when the user picks a day.
 */
public interface DateSelectionListener {

	void dateSelected(DateSelectedEvent e);
}
