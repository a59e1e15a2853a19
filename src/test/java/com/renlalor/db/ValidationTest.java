/*
 * Checks Form.validate against the table everything, whose columns each use a different type
 * handler. goodForm sets a valid value for every column before each test, and tests then overwrite
 * some of them. validate returns a Hashtable that maps a column name qualified by the shorthand,
 * such as e.zip, to its handler's message, and is empty when every value passes.
 */
package com.renlalor.db;

import static org.junit.Assert.*;

import java.util.Hashtable;
import org.junit.Before;
import org.junit.Test;

/** Form.validate over the table "everything", shorthand e, with a column of each registered type. */
public class ValidationTest {
    Schema schema;
    Form form;

    @Before
    public void goodForm() throws Exception {
        schema = Schema.configure("schema.xml");
        form = new Form(schema);
        // Name and value pairs, read two at a time by the loop below.
        String[] good = {"s", "x", "email", "a@b.com", "phone", "(555) 123-4567 x12", "ssn", "123-45-6789",
            "num", "42", "zip", "02139", "ac", "555", "id", "7", "n", "-12", "b", "1", "d", "2020-01-31"};
        for (int i = 0; i < good.length; i += 2)
            form.setValue(good[i], good[i + 1]);
    }

    @Test
    public void goodValuesGiveNoError() {
        assertEquals(new Hashtable(), form.validate("everything"));
    }

    @Test
    public void badValuesGiveTheHandlersMessages() {
        // One bad value for every column except b, so exactly ten errors are expected.
        String[] bad = {"s", "", "email", "nope", "phone", "555-12e4", "ssn", "12-34", "num", "4x",
            "zip", "1234", "ac", "5555", "id", "0", "n", "4x2", "d", "31/01/2020"};
        for (int i = 0; i < bad.length; i += 2)
            form.setValue(bad[i], bad[i + 1]);
        Hashtable errors = form.validate("everything");
        // Messages are compared exactly as the handlers build them, including any leading space.
        assertEquals(" is required.", errors.get("e.s"));
        assertEquals(" not a valid email", errors.get("e.email"));
        assertEquals("Please enter a valid phone number, with optional extension.", errors.get("e.phone"));
        assertEquals("Please enter a 9-digit Social Security Number, e.g. 123-45-6789", errors.get("e.ssn"));
        assertEquals("Value must be numeric.", errors.get("e.num"));
        assertEquals("Value must have 5 digits.", errors.get("e.zip"));
        assertEquals("Value must have 3 digits.", errors.get("e.ac"));
        assertEquals(" must be greater than zero.", errors.get("e.id"));
        assertEquals("Value must be numeric.", errors.get("e.n"));
        assertEquals("date format not valid.", errors.get("e.d"));
        assertEquals(10, errors.size());
    }

    @Test
    public void blankOrMissingValuesGiveOnlyTheRequiredMessage() {
        // Blank optional columns are accepted, and only the required date d reports an error, this
        // time with no leading space.
        String[] blank = {"email", "phone", "num", "zip", "ac", "id", "n", "b"};
        for (int i = 0; i < blank.length; i++)
            form.setValue(blank[i], "");
        // ssn is removed rather than blanked, and a missing value is accepted as well.
        form.removeValue("ssn");
        form.setValue("d", "");
        Hashtable errors = form.validate("everything");
        assertEquals("is required.", errors.get("e.d"));
        assertEquals(1, errors.size());
    }

    @Test
    public void booleanTakesOnly0Or1() {
        ColumnInfo b = schema.getColumn("e.b");
        // renderForSQL gives a valid boolean as is and a blank as null.
        assertEquals("1", b.getTypeHandler().renderForSQL(b, form, "b"));
        form.setValue("b", "");
        assertNull(b.getTypeHandler().renderForSQL(b, form, "b"));
        form.setValue("b", "2");
        try {
            // The second argument limits validation to the listed columns; an out-of-range boolean
            // throws instead of being collected as an error.
            form.validate("everything", new String[] {"b"});
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Boolean must be 0 or 1: 2", e.getMessage());
        }
    }

    @Test
    public void aRequiredDateInTheSplitFieldsIsChecked() {
        form.removeValue("d");
        // With d itself absent, the date comes from its split fields; month 0 is January, so this
        // is January 31, 2020.
        form.setValue("d___month", "0");
        form.setValue("d___day", "31");
        form.setValue("d___year", "2020");
        assertTrue(form.validate("everything", new String[] {"d"}).isEmpty());
        form.removeValue("d___day");
        // Without the day the split date is incomplete, which fails with the date format message.
        assertEquals("date format not valid.", form.validate("everything", new String[] {"d"}).get("e.d"));
    }
}
