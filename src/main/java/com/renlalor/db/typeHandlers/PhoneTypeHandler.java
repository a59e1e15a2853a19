/*
 * Text column handler that keeps StringTypeHandler's loading and SQL rendering but checks the
 * value with Validate.okPhone.
 */
package com.renlalor.db.typeHandlers;

import com.renlalor.db.ColumnInfo;
import com.renlalor.db.Form;
import com.renlalor.db.Validate;

import java.util.Hashtable;

public class PhoneTypeHandler extends StringTypeHandler {
    public PhoneTypeHandler() {
    }

    public void validate(ColumnInfo ci, Form form, Hashtable fe) {
        String name = ci.getName();
        String fullname = ci.getFullName();
        String value = form.getValue(name, "");
        // Missing and empty values both land here and only fail when the column is required.
        if (value.length() == 0) {
            if (ci.isRequired()) fe.put(fullname, "is required.");
            return;
        }
        if (!Validate.okPhone(value)) {
            fe.put(fullname, "Please enter a valid phone number, with optional extension.");
        }
    }
}
