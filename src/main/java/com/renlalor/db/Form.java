/*
 * Moves form values to and from single-table SQL using the schema. read fills form fields from the
 * row that matches the form's primary key, validate gathers handler errors into a Hashtable, and
 * insert, update and delete build their statements column by column. Each column's DBTypeHandler
 * does the per-type work of rendering values for SQL or storing result fields into the form, so
 * these methods only assemble SQL text and manage statements.
 */
package com.renlalor.db;

import com.renlalor.WrappedException;
import com.renlalor.web.HTForm;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Form extends HTForm {
    public Form(HttpServletRequest rq, Schema schema) {
	super(rq);
	this.schema = schema;
    }

    public Form(Schema schema) {
	this.schema = schema;
    }

    public Form(Form from) {
	super(from);
	this.schema = from.schema;
    }

    /** Read fields into a form given a table name and a database
     * connection; the primary key value is taken from the form.  If no
     * record or more than one record matches, a message is logged.
     */
    public void read(String tableName, Connection db) {
	read(tableName, db, null, null);
    }

    /**
     * Queries all of the table's columns plus any extra dotted columns from other tables,
     * restricted to the form's primary key and joined through the table's equi-joins, then copies
     * the first row into the form. necessaryFields names this table's columns to copy;
     * necessaryColumns holds schema-qualified names.
     */
    public synchronized void read(String tableName, Connection db,
				  String[] necessaryFields,
				  String[] necessaryColumns) {
	TableInfo tableInfo = schema.getTable(tableName);
	// A null field list means every column of the table, in the table's enumeration order.
	if (necessaryFields == null)
	    necessaryFields = allFieldNames(tableInfo, noStrings);
	if (necessaryColumns == null)
	    necessaryColumns = noStrings;

	Query query = new Query(schema);
	query.addTable(tableInfo);
	for (Enumeration n = tableInfo.columns();
	     n.hasMoreElements(); )
	    query.addColumn((ColumnInfo)n.nextElement());
        // The extra columns go only into this copy, which is the query actually run.
        Query fullQuery = new Query(query);
        if (necessaryColumns != null) 
            for (int i = 0; i < necessaryColumns.length; i++) {
                String columnName = necessaryColumns[i];
                fullQuery.addColumn(schema.getColumn(columnName));
            }

        fullQuery.addCondition(primaryKeyCheck(tableInfo));
        fullQuery.addEquiJoins(tableInfo);

	String sql;
	Statement stmt = null;
	ResultSet result = null;
	try {
	    sql = fullQuery.render();
	    dbgPrint("Query: " + sql);
	    stmt = db.createStatement();
	    result = stmt.executeQuery(sql);

            if (result.next()) {
                // allNames and resultColumns are filled in the same order, fields first and then
                // extra columns, so index i pairs each name with its ColumnInfo.
                String[] allNames = plusFieldNames(necessaryFields, necessaryColumns);
		Vector resultColumns = new Vector();
		for (int i=0; i<necessaryFields.length; i++)
		    resultColumns.addElement
			(tableInfo.getColumn(necessaryFields[i]));
                for (int i=0; i<necessaryColumns.length; i++)
                    resultColumns.addElement
                        (schema.getColumn(necessaryColumns[i]));
                for (int i=0; i<allNames.length; i++) {
                    String columnName = allNames[i];
                    int dot = columnName.indexOf('.');
                    String formName;
                    // A dotted name becomes a form name with a double underscore, so "u.email" is
                    // stored as "u__email", apart from the plain field names.
                    if (dot < 0)
                        formName = columnName;
                    else
                        formName = columnName.substring(0, dot) +
                            "__" + columnName.substring(dot+1);
                    ColumnInfo field =
                        (ColumnInfo)resultColumns.
                            elementAt(i);
                    field.getTypeHandler().
                        storeToForm(field,
                                    result,
                                    columnName,
                                    this,
                                    formName);
                }
	    }
	    else System.err.println
		     ("No record with primary key=" +
                      getValue(tableInfo.getPrimaryKey()));
	    // Only the first row is copied; a second matching row is just logged.
	    if (result.next())
		System.err.println
		    ("More than one row with primary key=" +
                     getValue(tableInfo.getPrimaryKey()));
	} catch (SQLException e) {
	    // SQL failures reach callers as WrappedException, while close failures in the finally
	    // block are only printed.
	    throw new WrappedException(e);
	}
	finally {
	    try {
		if (result != null) result.close();
		if (stmt != null) stmt.close();
	    } catch (SQLException e) { e.printStackTrace(); }
	}
    }

    /** Validate all fields in the given table.
     */
    public Hashtable validate(String tableName) {
	Hashtable rv = new Hashtable();
	validate(tableName, rv);
	return rv;
    }

    /** Validate some fields in the given table.
     */
    public Hashtable validate(String tableName, String[] fields) {
	Hashtable rv = new Hashtable();
	validate(tableName, rv, fields);
	return rv;
    }

    /**
     * Each column's handler adds its own entries to errors; this method adds nothing itself.
     */
    public void validate(String tableName,
			 Hashtable errors) {
	Enumeration columns = 
	    schema.getTable(tableName).columns();
	while (columns.hasMoreElements()) {
	    ColumnInfo ci = (ColumnInfo)columns.nextElement();
	    ci.getTypeHandler().validate(ci, this, errors);
	}
    }

/** Validate some fields in the given table.
     */
    public void validate(String tableName,
			 Hashtable errors,
			 String[] fields) {
	TableInfo tableInfo = schema.getTable(tableName);
	for (int i=0; i<fields.length; i++) {
	    ColumnInfo column = tableInfo.getColumn(fields[i]);
	    column.getTypeHandler().
		validate(column, this, errors);
	}
    }

    public void insert(String tableName, Connection db) {
	TableInfo tableInfo = schema.getTable(tableName);
	StringBuffer query = new StringBuffer("insert into ");
	StringBuffer values = new StringBuffer();
	query.append(tableInfo.getName());
	query.append(" (");
	boolean first = true;
	for (Enumeration n = tableInfo.columns();
	     n.hasMoreElements(); ) {
	    ColumnInfo column = (ColumnInfo)n.nextElement();
	    String formName = column.getName();
	    // These two columns are stamped with today's date as java.sql.Date text (yyyy-mm-dd)
	    // before rendering, which overwrites any form value.
	    if ("registration".equals(formName) ||
		"last_update".equals(formName))
		setValue(formName, new Date(System.
					    currentTimeMillis()).
			 toString());
	    String format;
	    format =
		column.getTypeHandler().
		renderForSQL(column, this, formName);
	    // A column whose handler renders null is left out of both the column list and the values
	    // list, which keeps the two lists aligned.
	    if (format == null) continue;
	    if (first) first = false;
	    else {
		query.append(',');
		values.append(',');
	    }
	    query.append(formName);
	    values.append(format);
	}
	query.append(")");
	query.append(" values(");
	query.append(values.toString());
	query.append(")");
	Statement stmt = null;
	try {
	    stmt = db.createStatement();
	    String inserter = query.toString();
	    dbgPrint("Executing: " + inserter);
	    stmt.executeUpdate(inserter);
	    String primaryKey = tableInfo.getPrimaryKey();
	    if (primaryKey != null) {
		// The generated key is written back to the form under the primary key's name, so a later
		// read or update targets the new row.
		setValue(primaryKey, "" +
			 Query.getLastInsertID(stmt));
	    }
	    // Clearing stmt after closing it keeps the finally block from closing it a second time.
	    stmt.close(); stmt = null;
	} catch (Exception e) {
	    throw new WrappedException(e);
	}
	finally {
	    try {
		if (stmt != null) stmt.close();
	    } catch (SQLException e) { e.printStackTrace(); }
	}
    }

    public boolean update(String tableName, Connection db) {
	TableInfo tableInfo = schema.getTable(tableName);
	String primaryKey = tableInfo.getPrimaryKey();
	String primaryValue = null;
	StringBuffer query = new StringBuffer("update ");
	query.append(tableInfo.getName());
	boolean first = true;
	for (Enumeration n = tableInfo.columns();
	     n.hasMoreElements(); ) {
	    ColumnInfo column = (ColumnInfo)n.nextElement();
	    String formName = column.getName();
	    // Only last_update is stamped here; registration keeps whatever value the form holds.
	    if ("last_update".equals(formName)) {
		long millis = System.currentTimeMillis();
		setValue(formName,
			 new Date(millis).toString());
	    }
	    String formValue =
		column.getTypeHandler().
		renderForSQL(column, this, formName);
	    // The key's rendered SQL text is reused in the where clause; if the key column is missing
	    // or renders null, StringBuffer appends the text "null" there.
	    if (formName.equals(primaryKey))
		primaryValue = formValue;
	    if (formValue == null) continue;
	    // " set " is written only before the first rendered column, so the columns come out joined
	    // as "set a=1,b=2".
	    if (first) {
		first = false;
		query.append(" set ");
	    }
	    else
		query.append(',');
	    query.append(formName).append('=').
		append(formValue);
	}
	query.append(" where ").append(primaryKey).
	    append("=").append(primaryValue);
	String q = query.toString();
	dbgPrint("Executing: " + q);
	Statement st = null;
	try {
	    st = db.createStatement();
	    int rows = st.executeUpdate(q);
	    st.close(); st = null;
	    // Returns true when at least one row changed; an SQL error is printed and yields false
	    // rather than an exception.
	    return rows != 0;
	} catch (SQLException e) {
	    System.err.println("Internal error: " + e);
	}
	finally {
	    try {
		if (st != null) st.close();
	    } catch (SQLException e) { e.printStackTrace(); }
	}
	return false;
    }

    public void delete(String tableName, Connection db) {
	TableInfo tableInfo = schema.getTable(tableName);
        // The alias is needed because primaryKeyCheck qualifies the key with the table's
        // shorthand.
        String sql =
            "delete from " + 
            tableInfo.getName() + " as " +
            tableInfo.getShorthand() +
            " where " +
            primaryKeyCheck(tableInfo);
        dbgPrint("Executing: " + sql);
	Statement st = null;
	try {
	    st = db.createStatement();
	    st.executeUpdate(sql);
	} catch (SQLException e) {
	    throw new WrappedException(e);
	}
	finally {
	    try {
		if (st != null) st.close();
	    } catch (SQLException e) { e.printStackTrace(); }
	}
    }

    /**
     * Returns the table's own columns followed by the named extra columns, resolved through the
     * schema.
     */
    private ColumnInfo[] allColumns
	(TableInfo table, String[] columns) {
	Enumeration n = table.columns();
	Vector v = new Vector();
	while (n.hasMoreElements())
	    v.addElement(n.nextElement());
	for (int i=0; i<columns.length; i++)
	    v.addElement(schema.getColumn(columns[i]));
	ColumnInfo[] c = new ColumnInfo[v.size()];
	v.copyInto(c);
	return c;
    }

    private String[] allFieldNames(TableInfo table,
                                   String[] additional) {
	Enumeration n = table.columns();
	Vector v = new Vector();
	while (n.hasMoreElements())
	    v.addElement(((ColumnInfo)n.nextElement()).
                         getName());
	for (int i=0; i<additional.length; i++)
	    v.addElement(additional[i]);
	String[] c = new String[v.size()];
	v.copyInto(c);
	return c;
    }

    private String[] plusFieldNames
        (String[] initial, String[] additional) {
        Vector v = new Vector();
        for (int i = 0; i < initial.length; i++)
            v.addElement(initial[i]);
        for (int i = 0; i < additional.length; i++)
            v.addElement(additional[i]);
	String[] c = new String[v.size()];
	v.copyInto(c);
	return c;
    }

    /**
     * Builds the shorthand-qualified key test. For a table that extends another, the value comes
     * from the form field named after the parent's primary column: shorthand "s", key "user_id",
     * parent column "id" and form id=7 give s.user_id= followed by the escaped 7.
     */
    private String primaryKeyCheck(TableInfo tableInfo) {
        if (tableInfo.getExtends() == null) 
            return tableInfo.getShorthand() + "." +
		tableInfo.getPrimaryKey() +
		"=" +
		Query.sqlEscape(getValue(tableInfo.
					 getPrimaryKey()));
        else {
            String fn = tableInfo.getExtends().getPrimaryColumn().getName();
            return tableInfo.getShorthand() + "." +
                tableInfo.getPrimaryKey() +
                "=" + Query.sqlEscape(getValue(fn));
        }
    }

    private final Schema schema;

    private static void dbgPrint(String s) {
	if (debug) System.err.println(s);
    }

    /**
     * A shared empty array that stands in when no extra names are given.
     */
    private static final String[] noStrings = new String[0];

    /**
     * On by default, so every generated SQL statement is printed to standard error.
     */
    public static boolean debug = true;
}
