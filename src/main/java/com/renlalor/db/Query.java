package com.renlalor.db;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

/*********************************************************************
 * Query provides a way to create SQL queries on the fly and to
 *  automatically buld obvious joins, etc.    
 *
 */
public class Query
{

    public static boolean debug = false;

    // CONTRUCTORS AND USUAL METHODS ///////////////////////////////////

    /*********************************************************************
     * Create a new query over the given schema.
     * 
     * @param schema
     *            the database schema agains which to operate.
     */
    public Query(Schema schema)
    {
        this.schema = schema;
    }

    /*********************************************************************
     * copy constructor
     */
    public Query(Query q)
    {
        schema = q.schema;
        columns = new StringBuffer(q.columns.toString());
        tablelist = new StringBuffer(q.tablelist.toString());
        where = new StringBuffer(q.where.toString());
        having = new StringBuffer(q.having.toString());
        tables = (Vector) q.tables.clone();
        orderBy = q.orderBy;
        groupBy = q.groupBy;
        limit = q.limit;
    }

    // PUBLIC METHODS //////////////////////////////////////////////////

    /*********************************************************************
     * Return the last inserted id
     */
    static public int getLastInsertID(Statement statement) throws SQLException
    {
        int id;
        ResultSet set = statement.executeQuery("select last_insert_id()");
        try
        {
            if(!set.next())
                throw new SQLException("DBUtil.getLastInsertID: Empty ResultSet");
            id = set.getInt(1);
            System.err.println("Last insert was " + id);
        }
        finally
        {
            set.close();
        }
        return id;
    }

    /*********************************************************************
     * encode a string so that it may safely be passed in as a quote delimited.
     * Essentially, doubles the quotes and backslashes. 'foo'bar' => 'foo''bar'
     * Should do more, but that's it for now.
     */
    static public String sqlEscape(String s)
    {
        int i;

        // If there are no quotes or backslashes, do nothing
        if(s.indexOf('\'') < 0 && s.indexOf('\\') < 0)
            return s;
        StringBuffer sql_s = new StringBuffer();
        for(i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            if(ch == '\'' || ch == '\\')
                sql_s.append(ch);
            sql_s.append(ch);
        }
        return sql_s.toString();
    }

    /*********************************************************************
     * format an object so that it may safely be passed in to the dbms as a
     * quoted value. Works on: String Numeric Date
     */
    static public String sqlFormat(Object arg)
    {
        if(arg instanceof String)
        {
            String s = (String) arg;

            StringTokenizer t = new StringTokenizer(s, "\"'\\", true);
            StringBuffer sql_s = new StringBuffer("'");
            while(t.hasMoreTokens())
            {
                String tok = t.nextToken();
                if(tok.length() == 1)
                {
                    switch(tok.charAt(0))
                    {
                    case '"':
                    case '\'':
                    case '\\':
                        sql_s.append('\\');
                    }
                }
                sql_s.append(tok);
            }
            sql_s.append("'");
            return sql_s.toString();
        } else if(arg instanceof Number)
        {
            return arg.toString();
        } else if(arg instanceof java.sql.Date)
        {
            return "'" + arg.toString() + "'";
        } else if(arg instanceof java.util.Date)
        {
            return sqlFormat(new java.sql.Date(((java.util.Date) arg).getTime()));
        }

        throw new IllegalArgumentException("sqlFormat does not accept type "
                                           + arg.getClass().getName());
    }

    /*********************************************************************
     * Add a string to the "what" section.
     */
    public void addWhat(String what)
    {
        if(columns.length() > 0)
            columns.append(",");
        columns.append(what);
    }

    /*********************************************************************
     * Add a column to be retrieved to the statement.
     */
    public void addColumn(String column)
    {
        addColumn(schema.getColumn(column));
    }

    public void addColumn(ColumnInfo column)
    {
        addTable(column.getTable());
        if(columns.length() > 0)
            columns.append(",");
        columns.append(column.getFullName());
    }

    public void addColumns(String[] columns)
    {
        for(int i = 0; i < columns.length; i++)
            addColumn(columns[i]);
    }

    /*********************************************************************
     * Add a tableName to the tablelist section.
     */
    public void addTable(String tableName)
    {
        addTable(schema.getTable(tableName));
    }

    // Add table table to the query. If the table is
    // configured with an abbreviation, use that.
    // We keep track of which tables we've added so that we can
    // automatically do equi-joins.
    public void addTable(TableInfo table)
    {
        if(debug)
            System.out.println("Adding table " + table);

        if(tables.contains(table))
            return;

        tables.addElement(table);
        String tableName = table.getName();
        if(table.hasShorthand())
            tableName = tableName + " as " + table.getShorthand();

        if(tablelist.length() > 0)
            tablelist.append(",");
        tablelist.append(tableName);
    }

    public void addAliasedTable(String table, String name)
    {
        if(debug)
            System.out.println("Adding table " + table + " as " + name);
        if(tablelist.length() > 0)
            tablelist.append(",");
        tablelist.append(table);
        tablelist.append(" as ");
        tablelist.append(name);
    }

    /*********************************************************************
     * Add a condition to be tested to the statement.
     */
    public void addCondition(String condition)
    {
        if(where.length() > 0)
            where.append(" and ");
        else
            where.append(" where ");
        where.append(condition);
    }

    public void addHaving(String condition)
    {
        if(having.length() > 0)
            having.append(" and ");
        else
            having.append(" having ");
        having.append(condition);
    }

    public void addSearchEqualCondition(String column, String value)
    {
        if(value == null || value.equals(""))
            return;

        addCondition(column + "=" + sqlFormat(value));
    }

    public void addSearchContainsCondition(String column, String value)
    {
        if(value == null || value.equals(""))
            return;

        addCondition(column + " like " + sqlFormat("%" + value + "%"));
    }

    /*********************************************************************
     * Add a condition to be tested to the statement.
     * 
     * @param op
     *            can be = equal < less than etc.
     */
    public void addFieldTest(String fieldname, String op, String fieldvalue)
    {
        addCondition(fieldname + op + sqlFormat(fieldvalue));
    }

    /*********************************************************************
     * In all of the added tables, add the necessary equi-join conditions
     */
    public void addEquiJoins(String tableName)
    {
        addEquiJoins(schema.getTable(tableName));
    }

    public void addEquiJoins(TableInfo table)
    {
        debug("Joining from " + table);
        for(int i = 0; i < tables.size(); ++i)
        {
            TableInfo thatTable = (TableInfo) tables.elementAt(i);
            if(thatTable == table)
                continue;
            debug(" ... to " + thatTable);

            ColumnInfo primary = thatTable.getPrimaryColumn();
            if(primary == null)
                continue;

            ColumnInfo foreignKey = table.getForeignKey(thatTable);
            if(foreignKey == null)
                continue;

            addCondition(foreignKey.getFullName() + "="
                         + primary.getFullName());
        }
    }

    /*********************************************************************
     * Pass in the name of the field to group by as a String
     */
    public void setGroupBy(String groupBy)
    {
        this.groupBy = " group by " + groupBy;
    }

    /*********************************************************************
     * Pass in the name of the field to order by as a String. The fields may
     * be suffixed with 'asc' or 'desc'.
     */
    public void setOrderBy(String orderBy)
    {
        this.orderBy = " order by " + orderBy;
    }

    /*********************************************************************
     * Pass in the value to be added to the limit clause. This is just a string,
     * in the format required the RDBMS.
     */
    public void setLimit(String lim)
    {
        limit = " limit " + lim;
    }

    /*********************************************************************
     * 
     * @return the query, as a complete sql statement
     */
    public String toString()
    {
        return render();
    }

    public String render()
    {
        StringBuffer sql = new StringBuffer("select ");
        sql.append(columns.toString());
        sql.append(" from ");
        sql.append(tablelist.toString());
        sql.append(where.toString());
        sql.append(groupBy);
        sql.append(having.toString());
        sql.append(orderBy);
        sql.append(limit);
        return sql.toString();
    }

    // PRIVATE METHODS /////////////////////////////////////////////////

    // STATIC ///////////////////////////////////////////////////////////

    static private void err(String msg)
    {
        throw new RuntimeException(msg);
    }

    static private void debug(String msg)
    {
        if(debug)
            System.out.println(msg);
    }

    // INSTANCE ///////////////////////////////////////////////////////
    //
    private Schema schema; // The schema agains which we are operating

    private Vector tables = new Vector(); // The tables we've added to the query

    private StringBuffer columns = new StringBuffer();

    private StringBuffer tablelist = new StringBuffer();

    private StringBuffer where = new StringBuffer();

    private StringBuffer having = new StringBuffer();

    private String groupBy = "";

    private String orderBy = "";

    private String limit = "";
}
