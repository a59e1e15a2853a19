/*
 * Handles date columns: it loads SQL dates into the form and renders a form date for SQL, taking
 * either one whole date string or a date the form builds from separate fields. Validation follows
 * the same split, trying the whole string first, then the separate fields when a month field
 * exists, and otherwise only enforcing required.
 */
package com.renlalor.db.typeHandlers;

import com.renlalor.db.ColumnInfo;
import com.renlalor.db.DBTypeHandler;
import com.renlalor.db.Form;
import com.renlalor.db.Query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

public class DateTypeHandler implements DBTypeHandler {
    public DateTypeHandler() {
    }

    public String renderForSQL(ColumnInfo ci, Form form, String nameBase) {
        // Accept a straight String date, or get individual values from the
        // form.
        String stringdate = form.getValue(nameBase);
        // A whole string wins over separate fields whenever the form has it.
        if (form.has(nameBase)) return Query.sqlFormat(stringdate);
        Date d = form.getDate(nameBase);
        if (d == null) return null;
        return Query.sqlFormat(d);
    }

    public void storeToForm(ColumnInfo ci, ResultSet rs, String column, Form form, String nameBase) throws SQLException {
        Date d = rs.getDate(column);
        // A SQL NULL leaves the form field untouched.
        if (d != null) form.setDate(nameBase, d);
    }

    public void storeToForm(ColumnInfo ci, ResultSet rs, int column, Form form, String nameBase) throws SQLException {
        Date d = rs.getDate(column);
        if (d != null) form.setDate(nameBase, d);
    }

    public void validate(ColumnInfo ci, Form form, Hashtable fe) {
        String name = ci.getName();
        String fullname = ci.getFullName();

        if (form.has(name)) {
            try {
                // Parsed only to test its yyyy-mm-dd shape; any exception marks the field invalid.
                java.sql.Date.valueOf(form.getValue(name));
            } catch (Exception e) {
                fe.put(fullname, "date format not valid.");
            }
        } else if (form.getValue(name + "___month") != null) {
            if (form.getDate(name) == null) fe.put(fullname, "date format not valid.");
        } else if (ci.isRequired()) {
            fe.put(fullname, "is required.");
        }
    }
}
