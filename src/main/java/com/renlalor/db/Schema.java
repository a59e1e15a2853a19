package com.renlalor.db;

import com.renlalor.XMLTag;
import com.renlalor.XP;
import com.renlalor.db.typeHandlers.BooleanTypeHandler;
import com.renlalor.db.typeHandlers.DateTypeHandler;
import com.renlalor.db.typeHandlers.EmailTypeHandler;
import com.renlalor.db.typeHandlers.IDTypeHandler;
import com.renlalor.db.typeHandlers.IntegerTypeHandler;
import com.renlalor.db.typeHandlers.NumericTypeHandler;
import com.renlalor.db.typeHandlers.PhoneACTypeHandler;
import com.renlalor.db.typeHandlers.PhoneTypeHandler;
import com.renlalor.db.typeHandlers.SSNTypeHandler;
import com.renlalor.db.typeHandlers.StringTypeHandler;
import com.renlalor.db.typeHandlers.ZipcodeTypeHandler;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Schema information for an entire database (aka schema)
 */
public class Schema
{
    /**
     * Use configure() to get a new Schema
     */
    private Schema()
    {
    }
    
    static public Schema configure(String filename) throws IOException
    {
        XMLTag dbs[] = XP.loadResource(filename);
        Schema schema = new Schema();
        for(int i=0; i<dbs.length; ++i)
        {
            schema.addDatabase( dbs[i]);
        }
        return schema;
    }

    /**
     * Construct a schema by copying from given schema
     */
    public Schema(Schema from)
    {
        // Copy the databases
        Enumeration names = from.databases.keys();
        while( names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            DBInfo fromDB = (DBInfo)from.databases.get(name);
            DBInfo copyDB = new DBInfo(this, fromDB);
            databases.put(name, copyDB);
            // The copy starts in its own copy of the current database
            if( fromDB == from.currentDatabase)
                this.currentDatabase = copyDB;
        }
        this.handlers = (Hashtable)from.handlers.clone();
    }

    /**
    * Retrieve a table info object, by name. Name might be in full db name syntax ("dbname.tablename.")
    */
    public TableInfo getTable(String name)
    {
        return currentDatabase.getTable(name);
    }

   /**
    * Retrieve a column info object, by name. Name might be in full db name syntax ("dbname.tablename.columnname")
    */
    public ColumnInfo getColumn(String name)
    {
        return currentDatabase.getColumn(name);
    }

    public DBInfo getDB() { return currentDatabase; }
    public void useDB( String dbName) { currentDatabase = get(dbName); }

    public Enumeration databases() { return databases.elements(); }

       /**
         * get a database by name
         */
    public DBInfo get( String name)
    {
        DBInfo db = (DBInfo)databases.get(name);
        if( db == null)
            throw new IllegalArgumentException("No database named "+name);
        return db;
    }

    public void addDatabase(XMLTag db)
    {
        if( !db.getType().equals("db"))
            throw new IllegalArgumentException("Can't define a database from a "+db.getType()+" tag.");
        String name = db.requiredProperty("name");
        DBInfo dbInfo = new DBInfo(this, db);
        databases.put(name, dbInfo);
        if( currentDatabase == null)
            currentDatabase = dbInfo;
    }
    
    //////////////////////////////////////////////////
    // TYPE HANDLERS
    //////////////////////////////////////////////////
          
    /**
     * Add a handler for the given type
    */
    public void addTypeHandler(String name, DBTypeHandler handler)
    {
        handlers.put(name, handler);
    }

    /**
     * Add a default handler for the given type
     */
    static public void defTypeHandler(String name, DBTypeHandler handler)
    {
        defaultHandlers.put(name, handler);
    }


     /**
     * Get the handler for the given type
     * @throws IllegalArgumentException if no handler is defined for the type
    */
    DBTypeHandler getDBHandler(String name) 
    {
        DBTypeHandler handler = (DBTypeHandler)handlers.get(name);
        if( handler == null)
            throw new IllegalArgumentException("No DBHandler for type "+name);
        return handler;
    }
 
    //////////////////////////////////////////////////
    // PRIVATE
    //////////////////////////////////////////////////
  
    // This hashtable holds default handlers for well known types. Every
    // schema starts from a copy of it. You can add more, but you shouldn't.
    static private Hashtable defaultHandlers = new Hashtable();
    
    static
    {
        try
        {
            // TYPE HANDLERS
            defTypeHandler("Boolean", new BooleanTypeHandler());
            defTypeHandler("Date", new DateTypeHandler());
            defTypeHandler("Email", new EmailTypeHandler());
            defTypeHandler("ID", new IDTypeHandler());
            defTypeHandler("Integer", new IntegerTypeHandler());
            defTypeHandler("Numeric", new NumericTypeHandler());
            defTypeHandler("Phone", new PhoneTypeHandler());
            defTypeHandler("PhoneAC", new PhoneACTypeHandler());
            defTypeHandler("SSN", new SSNTypeHandler());
            defTypeHandler("String", new StringTypeHandler());
            defTypeHandler("Zipcode", new ZipcodeTypeHandler());
            defTypeHandler("YN", new StringTypeHandler());
            defTypeHandler("Time", new StringTypeHandler());
            defTypeHandler("Enum", new StringTypeHandler());
            defTypeHandler("URL", new StringTypeHandler());
            defTypeHandler("Password", new StringTypeHandler());

        }
        catch( java.lang.Throwable t)
        { 
            t.printStackTrace(); 
        }
    }
    
    
  
    // INSTANCE
  
    private Hashtable databases = new Hashtable();
    private DBInfo currentDatabase;
    private Hashtable handlers = (Hashtable)defaultHandlers.clone();
}
