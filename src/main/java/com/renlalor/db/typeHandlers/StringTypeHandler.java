/*
 * Plain text column handler and the parent of most handlers here: it copies column text into the
 * form, renders the trimmed form value for SQL through Query.sqlFormat, and validates only that a
 * required value is present.
 */
package com.renlalor.db.typeHandlers;

import com.renlalor.db.ColumnInfo;
import com.renlalor.db.DBTypeHandler;
import com.renlalor.db.Form;
import com.renlalor.db.Query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class StringTypeHandler implements DBTypeHandler {
    public StringTypeHandler() {
    }

    public String renderForSQL(ColumnInfo ci, Form form, String nameBase) {
        String value = form.getValue(nameBase);
        // Only a null value means no input; an empty string still renders.
        if (value == null) return null;
        return Query.sqlFormat(value.trim());
    }

    public void storeToForm(ColumnInfo ci, ResultSet rs, String column, Form form, String nameBase) throws SQLException {
        String value = rs.getString(column);
        // A SQL NULL becomes an empty form value.
        form.setValue(nameBase, value == null ? "" : value);
    }

    public void storeToForm(ColumnInfo ci, ResultSet rs, int column, Form form, String nameBase) throws SQLException {
        String value = rs.getString(column);
        form.setValue(nameBase, value == null ? "" : value);
    }

    public void validate(ColumnInfo ci, Form form, Hashtable fe) {
        String value = form.getValue(ci.getName());
        if ((value == null || value.length() == 0) && ci.isRequired()) fe.put(ci.getFullName(), " is required.");
    }

}
