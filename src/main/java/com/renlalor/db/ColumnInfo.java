/*
 * Wraps one 'field' tag of a table definition. It reads the name, type, caption and required flag
 * once, at construction, and serves other properties and child elements straight from the tag. The
 * type string picks the column's type handler through the owning database's schema, and Enum
 * fields expose their choices from a '|'-separated property.
 */
package com.renlalor.db;

import com.renlalor.XMLTag;

import java.util.StringTokenizer;

public class ColumnInfo {
    private TableInfo table;
    private XMLTag tag;
    private String name;
    private String type;
    private String caption;

    public ColumnInfo(TableInfo table, XMLTag tag) {
	if (!"field".equals(tag.getType()))
	    throw new IllegalArgumentException
		("Within table tag, expecting 'field' tag instead of " +
		 tag.getType());
	this.table = table;
	this.tag = tag;
	name = tag.requiredProperty("name");
	type = tag.requiredProperty("type");
	caption = tag.getProperty("caption");
	isRequired = false;
	// Only the exact string "true" marks the column required; "TRUE", "yes" or an absent property
	// leave it false.
	if ("true".equals(tag.getProperty("required")))
	    isRequired = true;
    }

    public String toString() {
	return "<ColumnInfo " + getName() + " " + getType() +
	    (isRequired() ? " required" : "") + ">";
    }

    public final String getName() { return name; }

    /**
     * Qualifies the name with the table's shorthand, so shorthand "u" and name "email" give
     * "u.email".
     */
    public final String getFullName() {
	return table.getShorthand() + "." + getName();
    }

    public final String getCaption() { return caption; }

    public final TableInfo getTable() { return table; }

    public final DBInfo getDatabase() { return table.getDatabase(); }

    public final String getType() { return type; }

    public boolean isRequired() { return isRequired; }

    public DBTypeHandler getTypeHandler() {
	return getDatabase().getSchema().getDBHandler(getType());
    }

    public String get(String prop) {
	return tag.getProperty(prop);
    }

    public XMLTag[] getElements() {
	return tag.getElements();
    }

    public final String[] getChoices() {
	if (!"Enum".equals(getType()))
	    throw new IllegalArgumentException("Not an Enum field: " +
					       name);
	String choiceString = tag.requiredProperty("choices");
	StringTokenizer tokens =
	    new StringTokenizer(choiceString, "|");
	// StringTokenizer skips empty tokens, so "S||M|" yields only the two choices S and M.
	String[] choices = new String[tokens.countTokens()];
	for (int i=0; i<choices.length; i++) {
	    choices[i] = tokens.nextToken();
	}
	return choices;
    }

    /**
     * Puts null_option first, so "none" with choices S|M|L gives none, S, M, L.
     */
    public final String[] getChoicesPlus(String null_option) {
	return prepend(null_option, getChoices());
    }

    private static String[] prepend(String first, String[] rest) {
	String[] a = new String[rest.length + 1];
	a[0] = first;
	for (int i=0; i<rest.length; i++) a[i+1] = rest[i];
	return a;
    }

    private boolean isRequired = false;
}
