/*
 * Stand-in: a small replacement for DateSelectedEvent of the GFace date picker (com.gface.date,
 * outside code that no registry serves), written from this project's caller DatePickerHandler.
 */
package com.gface.date;

import java.util.Date;

/**
 * Carries the date the user picked.
 */
public class DateSelectedEvent {

	public Date date;

	public DateSelectedEvent(Date date) {
		this.date = date;
	}
}
