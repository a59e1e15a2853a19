/*
 * Abstract starting point for a DBTypeHandler: it supplies a configuration check and leaves
 * loading from a ResultSet, rendering for SQL and validation to subclasses.
 */
package com.renlalor.db.typeHandlers;

import com.renlalor.XMLTag;
import com.renlalor.db.ColumnInfo;
import com.renlalor.db.DBTypeHandler;
import com.renlalor.db.Form;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public abstract class BaseTypeHandler implements DBTypeHandler {
    /**
     * Both properties must be present on the column's XML tag; what requiredProperty does when one
     * is absent is decided by XMLTag.
     */
    public void checkConfig(XMLTag config) {
        config.requiredProperty("type");
        config.requiredProperty("caption");
    }

    // Overridable methods.
    public abstract void storeToForm(ColumnInfo ci, ResultSet rs, int i, Form form, String nameBase) throws SQLException;

    public abstract void storeToForm(ColumnInfo ci, ResultSet rs, String column, Form form, String nameBase)
            throws SQLException;

    public abstract String renderForSQL(ColumnInfo ci, Form form, String nameBase);

    public abstract void validate(ColumnInfo ci, Form form, Hashtable fe);
}
