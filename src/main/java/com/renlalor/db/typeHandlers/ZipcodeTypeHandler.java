/*
 * Numeric handler for values of exactly five digits.
 */
package com.renlalor.db.typeHandlers;

public class ZipcodeTypeHandler extends NumericTypeHandler {
    public ZipcodeTypeHandler() {
        super(5);
    }
}
