/*
 * Wraps a date picker combo and writes each picked date, formatted with the given pattern, into an
 * XML attribute, content or both through an Operator. The constructor builds the combo, installs
 * the selection listener, sets the picker's navigation texts and preselects the parsed initial
 * value. Until setAttribute or setContent is called, a selection changes nothing in the document.
 */
package xmltool.rcp.misc;

import com.gface.date.DatePickerCombo;
import com.gface.date.DateSelectedEvent;
import com.gface.date.DateSelectionListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jdom.Attribute;
import org.jdom.Content;

import xmltool.Operator;
import xmltool.lang.L;

/**
 * Handles events from a date picker combo.
 */
public class DatePickerHandler {

    Operator o = null;

    Attribute attribute = null;

    Content content = null;

    DatePickerCombo dateCombo = null;

    SimpleDateFormat dateFormat = null;

    public DatePickerHandler(Composite parent, String dateValue, String dateFormatString) {
        dateFormat = new SimpleDateFormat(dateFormatString);

        // create combo
        int dpStyle = 229;
        dateCombo = new DatePickerCombo (parent, SWT.BORDER, dpStyle);
        // add date selection listener
        dateCombo.addDateSelectionListener(new DateSelectionListener() {
            public void dateSelected (DateSelectedEvent e) {
                // The same SimpleDateFormat parses the initial value, drives the combo's display
                // and formats this value, so all three use one pattern.
                String value = dateFormat.format(e.date);
                if (attribute != null) {
                    o.setAttributeValue(attribute, value);
                }
                if (content != null) {
                    o.setContentValue(content, value);
                }
            }
        });
        // set texts and date format
        dateCombo.getDatePicker().setTexts(
                L.get("TODAY"),
                L.get("PREV_MONTH"),
                L.get("PREV_YEAR"),
                L.get("NEXT_MONTH"),
                L.get("NEXT_YEAR"));
        dateCombo.setDateFormat(dateFormat);

        // set beginning date
        Date date = null;
        try {
            // A null value or one that doesn't match the pattern throws; the empty catch leaves
            // date null, so no initial date is set.
            date = dateFormat.parse(dateValue);
        } catch (Exception e1) {
            // an unparsable date leaves the combo without a date
        }
        if (date != null) {
            dateCombo.setDate(date);
        }
    }

    /** Sets attribute */
    public void setAttribute(Operator o, Attribute attribute) {
        // The single Operator field is shared, so a later setContent replaces the operator used
        // for attribute writes too.
        this.o = o;
        this.attribute = attribute;
    }

    /** Sets content */
    public void setContent(Operator o, Content content) {
        this.o = o;
        this.content = content;
    }

    public DatePickerCombo getDateCombo() {
        return dateCombo;
    }
}
