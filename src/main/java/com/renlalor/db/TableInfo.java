package com.renlalor.db;

import com.renlalor.XMLTag;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Database info from a Schema. This consists of a name and a whole
 * buncha column information.
   <p>
   NOT MULT-THREAD SAFE
 */
public class TableInfo
{
    /**
     * Build the table info from a 'table' tag, whose name is the name of the
     * table (*without* the database or DB prefix).
     */
    TableInfo(DBInfo database, XMLTag table)
    {
        if (!"table".equals(table.getType()))
            throw new IllegalArgumentException(
                    "Within database tag, expecting 'table' tag instead of "
                            + table.getType());

        this.database = database;

        this.name = table.requiredProperty("name");
        this.primaryKey = table.getProperty("primaryKey");
        this.extendTable = table.getProperty("extends");

        this.shorthand = table.getProperty("shorthand");
        if (shorthand == null)
            shorthand = name;

        XMLTag[] fields = table.getElements();
        for (int i = 0; i < fields.length; ++i)
        {
            XMLTag field = fields[i];
            String fieldName = field.requiredProperty("name");

            columns.put(fieldName, new ColumnInfo(this, field));
        }
    }

    /** The name of the table without any database prefix */
    public String getName()
    {
        return name;
    }

    /** The fully qualified name of the table */
    public String getFullName()
    {
        return database.getName() + "." + getName();
    }

    /**
     * The fully qualified name of the table, including database name if not the
     * current database
     */
    public String getEnoughName()
    {
        if (database == database.getSchema().getDB())
            return getName();
        return getFullName();
    }

    /** has a shorthand defined */
    public boolean hasShorthand()
    {
        return shorthand != name;
    }

    /** The shorthand symbol by which this table is known */
    public String getShorthand()
    {
        return shorthand;
    }

    /** The database in which this table is defined */
    public DBInfo getDatabase()
    {
        return database;
    }

    /**
     * Retrieve a column info object, by name. This does not handle full db name
     * syntax. It should only be called by DBInfo.
     */
    public ColumnInfo getColumn(String name)
    {
        ColumnInfo column = (ColumnInfo) columns.get(name);

        if (column == null)
            System.err.println("No column named " + name);

        return column;

    }

    void setColumn(String name, ColumnInfo columnInfo)
    {
        columns.put(name, columnInfo);
    }

    Enumeration columns()
    {
        return columns.elements();
    }

    /** The name of the primary key column for this table */
    public String getPrimaryKey()
    {
        return primaryKey;
    }

    void setPrimaryKey(String keyname)
    {
        primaryKey = keyname;
    }

    /**
     * @return the info about the primary key column for this table, or null if
     *         none defined
     */
    public ColumnInfo getPrimaryColumn()
    {
        return (primaryKey == null) ? null : (ColumnInfo) columns
                .get(primaryKey);
    }

    /**
     * @return the table we extend, if any
     */
    public TableInfo getExtends()
    {
        return (extendTable == null) ? null : database.getTable(extendTable);
    }

    /**
     * @return the foreign key column which is of the given table type, null if
     *         none defined
     */
    public ColumnInfo getForeignKey(TableInfo thatTable)
    {
        String thatName = thatTable.getName();
        for (Enumeration si = columns.elements(); si.hasMoreElements();)
        {
            ColumnInfo sci = (ColumnInfo) si.nextElement();
            if (sci.getType().equals(thatName))
                return sci;
        }
        return null;
    }

    public static boolean debug = true;

    DBInfo database;

    String name;

    String shorthand;

    private Hashtable columns = new Hashtable();

    private com.renlalor.db.Query reader = null;

    private String primaryKey = null;

    private String extendTable;

}
