/*
 * Text column handler that keeps StringTypeHandler's loading and SQL rendering but validates the
 * value as an email address.
 */
package com.renlalor.db.typeHandlers;

import com.renlalor.db.ColumnInfo;
import com.renlalor.db.DBTypeHandler;
import com.renlalor.db.Form;
import com.renlalor.db.Validate;

import java.util.Hashtable;

public class EmailTypeHandler extends StringTypeHandler implements DBTypeHandler {
    public EmailTypeHandler() {
    }

    public void validate(ColumnInfo ci, Form form, Hashtable fe) {
        String name = ci.getName();
        String fullname = ci.getFullName();
        String value = form.getValue(name, "");
        // A missing field reads as empty here, so it only fails when the column is required.
        if (value.length() == 0) {
            if (ci.isRequired()) fe.put(fullname, "is required.");
            return;
        }
        if (!Validate.okEmail(value)) {
            fe.put(fullname, " not a valid email");
        }
    }
}
