/*
 * Per-type column operations, looked up through the schema by a column's type: checking form
 * values, rendering a form value as SQL, and copying a result-set field into a form.
 */
package com.renlalor.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public interface DBTypeHandler {
    void validate(ColumnInfo field, Form form, Hashtable error);
    String renderForSQL(ColumnInfo field, Form form,
				 String formField);
    void storeToForm(ColumnInfo field, ResultSet r,
			     int dbField, Form f, String formField)
	throws SQLException;
    void storeToForm(ColumnInfo field, ResultSet r,
			     String dbField, Form f, String formField)
	throws SQLException;
}
