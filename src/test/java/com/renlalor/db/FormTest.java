/*
 * Round-trip tests of Form against a live database, with connection settings taken from system
 * properties. Before each test the three tables are dropped and created again, so rows and
 * auto-increment ids start fresh. Forms built on the schema from schema.xml insert, read and
 * update rows, and the results are checked with plain SQL through execute and query. Delete runs
 * against an in-memory H2 database in MySQL mode instead.
 */
package com.renlalor.db;

import static org.junit.Assert.*;

import com.renlalor.db.typeHandlers.IDTypeHandler;
import com.renlalor.web.HTFormTest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Form's round trip on MariaDB, found through db.url, db.user and db.password; delete on H2. */
public class FormTest {
    /**
     * Loaded again before each test, so a type handler added by one test does not carry over to
     * the others.
     */
    Schema schema;
    Connection db;

    @Before
    public void createTables() throws Exception {
        schema = Schema.configure("schema.xml");
        // When the system properties are absent, the connection goes to a local server as root
        // with an empty password.
        db = DriverManager.getConnection(System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/test"),
            System.getProperty("db.user", "root"), System.getProperty("db.password", ""));
        // Dropping first means each test starts with empty tables, and ids begin again at 1.
        execute(db, "drop table if exists people, towns, residents");
        execute(db, "create table people (id int auto_increment primary key, name varchar(50),"
            + " email varchar(50), born date, age int, zip varchar(5))");
        execute(db, "create table towns (id int auto_increment primary key, name varchar(50))");
        execute(db, "create table residents (id int auto_increment primary key, name varchar(50), town int)");
    }

    @After
    public void close() throws SQLException {
        // Each test gets its own connection, closed after the test.
        db.close();
    }

    static void execute(Connection c, String sql) throws SQLException {
        try (Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    static String query(Connection c, String sql) throws SQLException {
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            // Returns the first column of the first row as a string, or null when there are no
            // rows.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Inserts a row with only name and age set, leaving email, born and zip empty.
     */
    Form insertPerson(String name) {
        Form form = new Form(schema);
        form.setValue("name", name);
        form.setValue("age", "33");
        // insert writes the generated key back into the form's id value.
        form.insert("people", db);
        return form;
    }

    Form readPerson(String id) {
        Form form = new Form(schema);
        form.setValue("id", id);
        // read finds the row by the form's id value and fills the form from its columns.
        form.read("people", db);
        return form;
    }

    @Test
    public void insertSetsThePrimaryKeyAndReadFillsTheForm() throws SQLException {
        // An earlier row makes the new id differ from 1, so comparing with max(id) really checks
        // the key written back.
        insertPerson("first");
        Form form = new Form(schema);
        form.setValue("name", "Ann");
        form.setValue("email", "ann@example.com");
        // setDate also fills the split fields, so after reading, born___month holds the zero-based
        // 2 for March.
        form.setDate("born", new GregorianCalendar(1990, Calendar.MARCH, 7).getTime());
        form.setValue("age", "34");
        form.setValue("zip", "02139");
        assertTrue(form.validate("people").isEmpty());
        form.insert("people", db);
        assertEquals(query(db, "select max(id) from people"), form.getValue("id"));

        Form read = readPerson(form.getValue("id"));
        assertEquals("Ann", read.getValue("name"));
        assertEquals("ann@example.com", read.getValue("email"));
        assertEquals("1990-03-07", read.getValue("born"));
        assertEquals("2", read.getValue("born___month"));
        assertEquals("34", read.getValue("age"));
        assertEquals("02139", read.getValue("zip"));
    }

    @Test
    public void updateChangesTheRow() throws SQLException {
        Form form = insertPerson("Ann");
        form.setValue("name", "Bob");
        assertTrue(form.update("people", db));
        assertEquals("Bob", query(db, "select name from people where id=" + form.getValue("id")));
        // Age is unchanged at 33, so update rewrites the row from the form's current values.
        assertEquals("33", query(db, "select age from people where id=" + form.getValue("id")));
        // Once the table is gone the update fails, and update reports this by returning false
        // instead of throwing.
        execute(db, "drop table people");
        assertFalse(form.update("people", db));
    }

    @Test
    public void readOfANullDateLeavesTheDateFieldsUnset() {
        Form read = readPerson(insertPerson("Ann").getValue("id"));
        assertEquals("Ann", read.getValue("name"));
        // A null born column leaves both the date and its split fields unset.
        assertNull(read.getValue("born"));
        assertNull(read.getValue("born___year"));
    }

    @Test
    public void readStoresJoinedColumnsUnderTheirFormNames() throws SQLException {
        // An IDTypeHandler is registered for towns before residents is read together with the
        // extra column t.name.
        schema.addTypeHandler("towns", new IDTypeHandler());
        // The second town gets id 2, the town value of the resident inserted next.
        execute(db, "insert into towns (name) values ('Elsewhere'), ('Springfield')");
        execute(db, "insert into residents (name, town) values ('Homer', 2)");
        Form form = new Form(schema);
        form.setValue("id", "1");
        form.read("residents", db, null, new String[] {"t.name"});
        assertEquals("Homer", form.getValue("name"));
        assertEquals("2", form.getValue("town"));
        // The dot in the joined column t.name becomes a double underscore in the form's value
        // name.
        assertEquals("Springfield", form.getValue("t__name"));
    }

    @Test
    public void formFromARequestIsInserted() throws SQLException {
        Hashtable params = new Hashtable();
        params.put("name", new String[] {"Req"});
        params.put("born", new String[] {"2001-02-03"});
        Form form = new Form(HTFormTest.request(params, "/people.jsp"), schema);
        form.insert("people", db);
        // The yyyy-MM-dd date from the request is stored in the date column as is.
        assertEquals("2001-02-03", query(db, "select born from people where id=" + form.getValue("id")));

        String[] blank = {"id", "email", "born", "age", "zip"};
        for (int i = 0; i < blank.length; i++)
            params.put(blank[i], new String[] {""});
        Form empty = new Form(HTFormTest.request(params, "/people.jsp"), schema);
        // Blank optional values give no validation errors.
        assertEquals(new Hashtable(), empty.validate("people"));
        empty.insert("people", db);
        // A blank date is stored as NULL rather than rejected.
        assertNull(query(db, "select born from people where id=" + empty.getValue("id")));
    }

    @Test
    public void deleteRemovesTheRow() throws SQLException {
        // A named in-memory H2 database lasts while this connection is open and goes away when
        // try-with-resources closes it.
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:delete;MODE=MySQL")) {
            execute(h2, "create table people (id int primary key, name varchar(50))");
            execute(h2, "insert into people values (1, 'Ann'), (2, 'Bob')");
            Form form = new Form(schema);
            form.setValue("id", "1");
            // delete removes only the row whose id matches the form's id value.
            form.delete("people", h2);
            assertEquals("1", query(h2, "select count(*) from people"));
            assertEquals("Bob", query(h2, "select name from people"));
        }
    }
}
