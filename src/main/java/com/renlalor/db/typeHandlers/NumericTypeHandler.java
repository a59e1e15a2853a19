/*
 * Handles unsigned digit-string columns, keeping StringTypeHandler's loading and SQL rendering.
 * Validation takes a fixed digit count from the constructor or, failing that, from the column's
 * "digits" setting, and with neither it only requires at least one digit. PhoneACTypeHandler and
 * ZipcodeTypeHandler fix the count through the int constructor.
 */
package com.renlalor.db.typeHandlers;

import com.renlalor.db.ColumnInfo;
import com.renlalor.db.DBTypeHandler;
import com.renlalor.db.Form;

import java.util.Hashtable;

public class NumericTypeHandler extends StringTypeHandler implements DBTypeHandler {
    /**
     * Values of 0 or less mean the count comes from the column config instead.
     */
    private int ndigits = -1;

    public NumericTypeHandler() {
    }

    public NumericTypeHandler(int n) {
        ndigits = n;
    }

    public void validate(ColumnInfo ci, Form form, Hashtable fe) {
        String name = ci.getName();
        String fullname = ci.getFullName();

        String value = form.getValue(name);

        if (value == null) {
            return;
        }

        if (value.length() == 0) {
            if (ci.isRequired()) fe.put(fullname, " is required.");
            return;
        }

        boolean minCheck = true;
        // Defaults give a minimum of one digit with no exact-length rule.
        int ndigits = 1;
        if (this.ndigits > 0) {
            minCheck = false;
            ndigits = this.ndigits;
        } else {
            String strDigits = ci.get("digits");
            if (strDigits != null && strDigits.length() > 0) {
                ndigits = Integer.parseInt(strDigits);
                minCheck = false;
            }
        }

        // With a fixed digit count, the value must have exactly that many digits.
        String validator = numericValidator(value, ndigits);
        // numericValidator only enforces a minimum, so the exact length is checked here: with 5
        // digits, "1234" fails there and "123456" fails here.
        if (validator == null && minCheck == false && value.length() != ndigits) {
            validator = "Value must have " + ndigits + " digits.";
        }

        if (validator != null) fe.put(fullname, validator);
    }

    public static String numericValidator(String value, int ndigits) {
        // Returns null if validation succeeded, or must return an error
        // explanation String.
        int len = value.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return "Value must be numeric.";
            }
        }
        if (len < ndigits) {
            return "Value must have " + ndigits + " digits.";
        }
        return null;
    }
}
