/*
 * Handles Social Security Number columns, storing digits only in the database and showing a dashed
 * form on the page. Rendering strips every non-digit and wraps the rest in single quotes, loading
 * turns the column text into dashed display form, and validation defers to Validate.okSSN.
 */
package com.renlalor.db.typeHandlers;

import com.renlalor.db.ColumnInfo;
import com.renlalor.db.DBTypeHandler;
import com.renlalor.db.Form;
import com.renlalor.db.Validate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class SSNTypeHandler implements DBTypeHandler {
    public SSNTypeHandler() {
    }

    public String renderForSQL(ColumnInfo ci, Form form, String nameBase) {
        String value = form.getValue(nameBase, false);
        // Quoted directly rather than through Query.sqlFormat; the string holds only digits, e.g.
        // "123-45-6789" becomes '123456789'.
        return "'" + toDBForm(value) + "'";
    }

    public void storeToForm(ColumnInfo ci, ResultSet rs, String column, Form form, String nameBase) throws SQLException {
        setFormSSN(rs.getString(column), form, nameBase);
    }

    public void storeToForm(ColumnInfo ci, ResultSet rs, int column, Form form, String nameBase) throws SQLException {
        setFormSSN(rs.getString(column), form, nameBase);
    }

    public void validate(ColumnInfo ci, Form form, Hashtable fe) {
        String name = ci.getName();
        String fullname = ci.getFullName();
        String value = form.getValue(name, "");
        if (value.length() == 0) {
            if (ci.isRequired()) fe.put(fullname, "is required.");
            return;
        }
        if (!Validate.okSSN(value)) {
            fe.put(fullname, "Please enter a 9-digit Social Security Number, e.g. 123-45-6789");
        }
    }

    // Utilities
    public static String toDBForm(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isDigit(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Puts a dash before positions 3 and 5: "123456789" becomes "123-45-6789", while a shorter
     * "1234" becomes "123-4".
     */
    public static String toDisplayForm(String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (i == 3 || i == 5) sb.append('-');
            sb.append(ch);
        }
        return sb.toString();
    }

    private void setFormSSN(String value, Form form, String nameBase) {
        // A SQL NULL shows as an empty field.
        if (value == null) value = "";
        form.setValue(nameBase, toDisplayForm(value));
    }
}
