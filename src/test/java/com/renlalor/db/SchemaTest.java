/*
 * Checks Schema lookups by table name and shorthand across two databases, the current-database
 * switch that decides how table names are qualified, and Query's SQL rendering and quoting. All
 * three tests load the same schema.xml resource.
 */
package com.renlalor.db;

import static org.junit.Assert.*;

import org.junit.Test;

/** Schema.configure from the test resource schema.xml, and the SQL that Query builds. */
public class SchemaTest {

    @Test
    public void schemaFindsTablesAndColumnsAcrossDatabases() throws Exception {
        Schema schema = Schema.configure("schema.xml");
        TableInfo people = schema.getTable("people");
        // The shorthand p resolves to the very same TableInfo object as people.
        assertSame(people, schema.getTable("p"));
        assertEquals("p.name", schema.getColumn("p.name").getFullName());
        assertTrue(schema.getColumn("people.name").isRequired());
        assertEquals("test.people", people.getFullName());
        // getEnoughName leaves out the database for a table in the current one, test, but keeps
        // the archive prefix for old_people.
        assertEquals("people", people.getEnoughName());
        TableInfo old = schema.get("archive").getTable("op");
        assertEquals("archive.old_people", old.getEnoughName());

        // The copy shares its TableInfo objects with the original, yet switching the copy's
        // database leaves the original's current database unchanged.
        Schema copy = new Schema(schema);
        assertSame(copy.get("test"), copy.getDB());
        copy.useDB("archive");
        assertSame(schema.getDB(), people.getDatabase());
        assertSame(old, copy.getTable("old_people"));

        schema.useDB("archive");
        // After useDB on the original the names flip: people now needs its database prefix and
        // old_people does not.
        assertEquals("test.people", people.getEnoughName());
        assertEquals("old_people", old.getEnoughName());
        try {
            // An unqualified lookup searches only the current database, so people is not found in
            // archive.
            schema.getTable("people");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("No table named people", e.getMessage());
        }
    }

    @Test
    public void queryRendersJoinsAndClauses() throws Exception {
        Query q = new Query(Schema.configure("schema.xml"));
        q.addColumn("r.name");
        q.addColumn("t.name");
        q.addCondition("r.id=1");
        // addEquiJoins adds towns as t and the condition r.town=t.id, joined to the existing
        // condition with and.
        q.addEquiJoins("residents");
        q.setGroupBy("t.name");
        q.setOrderBy("r.name desc");
        q.setLimit("5");
        assertEquals("select r.name,t.name from residents as r,towns as t where r.id=1 and r.town=t.id"
            + " group by t.name order by r.name desc limit 5", q.render());
    }

    @Test
    public void sqlFormatAndEscapeQuoteSafely() {
        // Single quotes, double quotes and backslashes each get a backslash, and the whole string
        // is wrapped in single quotes.
        assertEquals("'it\\'s \\\"x\\\" \\\\'", Query.sqlFormat("it's \"x\" \\"));
        // Numbers are written without quotes.
        assertEquals("3", Query.sqlFormat(new Integer(3)));
        assertEquals("'2020-01-31'", Query.sqlFormat(java.sql.Date.valueOf("2020-01-31")));
        // sqlEscape doubles a single quote and a backslash and adds no surrounding quotes.
        assertEquals("a''b\\\\c", Query.sqlEscape("a'b\\c"));
        assertEquals("plain", Query.sqlEscape("plain"));
    }
}
