/*
 * Handles whole-number columns, keeping StringTypeHandler's loading from a ResultSet. Rendering
 * checks that the text parses as an int and passes it on unquoted; validation allows one leading
 * minus sign and can demand a minimum digit count given at construction.
 */
package com.renlalor.db.typeHandlers;

import com.renlalor.db.ColumnInfo;
import com.renlalor.db.Form;

import java.util.Hashtable;

public class IntegerTypeHandler extends StringTypeHandler {
    /**
     * -1 means no minimum digit count.
     */
    private int ndigits = -1;

    public IntegerTypeHandler() {
    }

    public IntegerTypeHandler(int n) {
        ndigits = n;
    }

    public String renderForSQL(ColumnInfo ci, Form form, String nameBase) {
        String value = form.getValue(nameBase);
        if (!form.has(nameBase)) return null;
        Integer.parseInt(value); // Throws exception if invalid.
        return value;
    }

    public void validate(ColumnInfo ci, Form form, Hashtable fe) {
        String value = form.getValue(ci.getName());
        // An absent field is skipped even when required; only an empty one triggers the required
        // check.
        if (value == null) return;
        if (value.length() == 0) {
            if (ci.isRequired()) fe.put(ci.getFullName(), " is required.");
            return;
        }
        String validator = integerValidator(value, ndigits);
        if (validator != null) fe.put(ci.getFullName(), validator);
    }

    /**
     * Expects non-empty text, since charAt(0) is read first; e.g. "-42" with ndigits 3 counts 2
     * digits and returns the digit-count message.
     */
    public static String integerValidator(String value, int ndigits) {
        // Returns null if validation succeeded, or must return an error
        // explanation String.
        int len = value.length();
        int count = 0;
        int i = 0;
        if (value.charAt(0) == '-') i++;
        while (i < len) {
            if (!Character.isDigit(value.charAt(i))) {
                return "Value must be numeric.";
            }
            count++;
            i++;
        }
        if (count < ndigits) {
            return "Value must have " + ndigits + " digits.";
        }
        return null;
    }
}
