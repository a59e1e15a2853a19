/*
 * Numeric handler for values of exactly three digits, fixed through NumericTypeHandler's
 * constructor.
 */
package com.renlalor.db.typeHandlers;

public class PhoneACTypeHandler extends NumericTypeHandler {
    public PhoneACTypeHandler() {
        super(3);
    }
}
