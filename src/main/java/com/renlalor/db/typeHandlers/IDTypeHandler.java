/*
 * Handles numeric ID columns: the digits go into SQL unquoted, and validation adds a rule against
 * zero on top of NumericTypeHandler's checks.
 */
package com.renlalor.db.typeHandlers;

import com.renlalor.db.ColumnInfo;
import com.renlalor.db.DBTypeHandler;
import com.renlalor.db.Form;

import java.util.Hashtable;

/**
 * IDTypeHandler: A class to represent numeric ID columns, for which the number itself is formatted to SQL.
 */
public class IDTypeHandler extends NumericTypeHandler implements DBTypeHandler {
    public IDTypeHandler() {
    }

    public String renderForSQL(ColumnInfo ci, Form form, String nameBase) {
        String value = form.getValue(nameBase);
        if (!form.has(nameBase)) return null;
        // A minimum of 0 digits leaves only the all-digits test, so a sign or decimal point
        // throws.
        if (numericValidator(value, 0) != null) {
            throw new IllegalArgumentException("ID must be numeric: " + value);
        }
        return value;
    }

    public void validate(ColumnInfo ci, Form form, Hashtable fe) {
        super.validate(ci, form, fe);
        // Runs after super, so this message replaces any earlier one stored for the same key.
        if ("0".equals(form.getValue(ci.getName()))) {
            fe.put(ci.getFullName(), " must be greater than zero.");
        }
    }

}
