/*
 * Builds a database description from a 'db' tag, creating a TableInfo for each child tag and
 * indexing it by both name and shorthand. Table and dotted column references are then resolved
 * against that index.
 */
package com.renlalor.db;

import com.renlalor.XMLTag;

import java.util.Enumeration;
import java.util.Hashtable;

public class DBInfo {
    public DBInfo(Schema s, XMLTag t) {
	if (!t.getType().equals("db"))
	    throw new IllegalArgumentException
		("Can't define a database from a " +
		 t.getType() + " tag.");
	schema = s;
	name = t.requiredProperty("name");
	XMLTag[] tables = t.getElements();
	for (int i=0; i<tables.length; i++) {
	    XMLTag tableTag = tables[i];
	    String tableName = tableTag.requiredProperty("name");
	    TableInfo tableInfo = new TableInfo(this, tableTag);
	    this.tables.put(tableName, tableInfo);
	    // Both keys point at the same TableInfo, and a shorthand equal to another table's name
	    // replaces the entry stored earlier.
	    this.tables.put(tableInfo.getShorthand(), tableInfo);
	}
    }

    /** Copy a DBInfo into the given schema, sharing its tables.
     */
    DBInfo(Schema s, DBInfo copy) {
	// The copy holds the same TableInfo objects as the source; only the key map is new.
	schema = s;
	name = copy.name;
	for (Enumeration n = copy.tables.keys();
	     n.hasMoreElements(); ) {
	    String key = (String)n.nextElement();
	    this.tables.put(key, copy.tables.get(key));
	}
    }

    public String getName() { return name; }

    public Schema getSchema() { return schema; }

    public TableInfo getTable(String id) {
	TableInfo rv = (TableInfo)tables.get(id);
	if (rv == null)
	    throw new IllegalArgumentException("No table named "
					       + id);
	return rv;
    }

    public ColumnInfo getColumn(String name) {
	int dot = name.indexOf('.');
	// dot < 1 rejects both a missing dot and a leading one; "users.email" looks up table "users",
	// then column "email".
	if (dot < 1)
	    throw new IllegalArgumentException("Schema: " +
					       "bad column name: " +
					       name);
	return getTable(name.substring(0, dot)).
	    getColumn(name.substring(dot + 1));
    }

    private Hashtable tables = new Hashtable();
    Schema schema;
    private String name;
}
