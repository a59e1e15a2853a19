/*
 * Column handler for 0/1 flags, built on IntegerTypeHandler so that loading from a ResultSet is
 * inherited, while rendering and validation accept only what Validate.okBoolean approves.
 */
package com.renlalor.db.typeHandlers;

import com.renlalor.db.ColumnInfo;
import com.renlalor.db.Form;
import com.renlalor.db.Validate;

import java.util.Hashtable;

/**
 * BooleanTypeHandler: A class to represent columns that are integers 0/1.
 */
public class BooleanTypeHandler extends IntegerTypeHandler {
    public BooleanTypeHandler() {
    }

    public String renderForSQL(ColumnInfo ci, Form form, String nameBase) {
        String value = form.getValue(nameBase);
        // An absent field renders as null before any check is made.
        if (!form.has(nameBase)) return null;
        if (!Validate.okBoolean(value)) {
            throw new IllegalArgumentException("Boolean must be 0 or 1: " + value);
        }
        return value;
    }

    public void validate(ColumnInfo ci, Form form, Hashtable fe) {
        String name = ci.getName();
        String value = form.getValue(name);
        if (!form.has(name)) {
            if (ci.isRequired()) fe.put(ci.getFullName(), " is required.");
            return;
        }
        // A bad value throws rather than being stored in fe, so it reaches the caller as an
        // exception.
        if (!Validate.okBoolean(value)) {
            throw new IllegalArgumentException("Boolean must be 0 or 1: " + value);
        }
    }

}
