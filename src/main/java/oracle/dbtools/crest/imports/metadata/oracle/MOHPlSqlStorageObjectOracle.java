/*
 * Imports stored PL/SQL objects of one Oracle object type, as given by getType(), in two passes.
 * extract lists the object names owned by each selected schema, and the generate pair reads each
 * chosen object's source and hands it to generateObject to build a model object of type T. On a
 * 12c storage design, each pass first reads the session container ID. When that ID is positive,
 * both passes restrict their queries to objects of that container. The per-object generate reads
 * the cont_id field, so it must run after generate(Connection, List, ImportLogger) has set that
 * field.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

/**
 * T is what a subclass builds from one object's source in generateObject; the per-object generate
 * returns it, or null when nothing was built.
 */
public abstract class MOHPlSqlStorageObjectOracle<T> extends AbstractMOHandler {
    /**
     * When true, queries read the dba_ dictionary views, otherwise the all_ views.
     */
    protected boolean dbaUser = false;

    public MOHPlSqlStorageObjectOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }

    public MOHPlSqlStorageObjectOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }
    
    /**
     * Each subclass supplies its own logger, used for every error this class reports.
     */
    abstract public Logger getLogger();

    /**
     * Returns one DBObject per distinct object name of this type found in each selected schema.
     * Schemas that are not selected are skipped, and if none is selected no statement is prepared
     * and the list is empty.
     */
    @Override
    public List extract(Connection sqlConnection, List schemas) throws Exception {
        TimeLog.log("Extract " + getType() + " begin");
        StorageDesign storageDesign = getStorageDesign();
        // Stays 0 unless the container lookup below returns a positive ID, and only a positive
        // value adds the ORIGIN_CON_ID filter.
        int cont_id = 0;
        // If the container query fails, the error is logged and cont_id stays 0, so extraction
        // goes on without the container filter.
        if (storageDesign instanceof StorageDesignOraclev12c) {
            String sql = "select SYS_CONTEXT('USERENV', 'CON_ID') ID FROM DUAL";
            PreparedStatement ps = null;
            try {
                ps = sqlConnection.prepareStatement(sql);
                ResultSet rs = ps.executeQuery();
                if (rs != null && rs.next()) {
                    cont_id = rs.getInt(1);
                }
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
                getLogger().error("MOHPlSqlStorageObjectOracle.Error in getting container ID", e);
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (Exception e) {
                        getLogger().error("MOHPlSqlStorageObjectOracle.Error in getting container ID", e);
                    }
                }
            }
        }
        PreparedStatement statement = null;
        List list = new ArrayList();
        try {
            for (Iterator it= schemas.iterator(); it.hasNext();) {
                DBObject dboNext = (DBObject)it.next();
                if (dboNext.isSelected()) {
                    // Lazy initialization.
                    if (statement == null) {
                        // From major version 11 the names come from *_procedures, which has
                        // OBJECT_TYPE and OBJECT_NAME columns. Earlier versions read the TYPE and
                        // NAME columns of *_source.
                        boolean  ora11g = getDbmeHandler().getDBMajorVersion() >= 11;
                        String typeColumn = ora11g ? "OBJECT_TYPE" : "TYPE";
                        String nameColumn = ora11g ? "OBJECT_NAME" : "NAME";
                        String filterCondition = getFilterConditionOracle(nameColumn);
                        
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("SELECT").append(' ');
                        buffer.append("DISTINCT").append(' ');
                        buffer.append(nameColumn).append(' ');
                        buffer.append("FROM").append(' ');
                        if (ora11g)
                            buffer.append(this.dbaUser? "dba_procedures" : "all_procedures").append(' ');
                        else
                            buffer.append(this.dbaUser? "dba_source" : "all_source").append(' ');
                        buffer.append("WHERE").append(' ');
                        buffer.append("OWNER").append('=').append('?').append(' ');
                        buffer.append("AND").append(' ');
                        // The type is written into the SQL as a literal, so the only bind values
                        // are the owner (1) and, with a container, the container ID (2). For
                        // example, on version 11 without dba access or a container, the type
                        // PROCEDURE gives SELECT DISTINCT OBJECT_NAME FROM all_procedures WHERE
                        // OWNER=? AND OBJECT_TYPE='PROCEDURE' ORDER BY OBJECT_NAME.
                        buffer.append(typeColumn).append('=').append('\'').append(getType()).append('\'').append(' ');
                        if(cont_id > 0){
                            buffer.append(" and ORIGIN_CON_ID = ? ");
                        }
                        // The subclass's name filter, built against the version-specific name
                        // column, is appended only when it returns a non-null value.
                        if (filterCondition != null)
                            buffer.append("AND").append(' ').append(filterCondition).append(' ');
                        buffer.append("ORDER BY").append(' ');
                        buffer.append(nameColumn);
                        String sql = buffer.toString();
                        statement = sqlConnection.prepareStatement(sql);
                    }
                    ResultSet rs = null;
                    try {
                        // The statement is prepared once and reused for every selected schema;
                        // only the bind values change from schema to schema.
                        statement.setString(1, dboNext.getName());
                        if(cont_id > 0){
                            statement.setInt(2, cont_id);
                        }
                        rs = statement.executeQuery();
                        if (rs != null) {
                            while (rs.next()) {
                                String name = rs.getString(1);
                                // The new entry takes the global all-selected flag, and the schema
                                // name is recorded as its owner.
                                DBObject dbo = new DBObject(AbstractDBMExtractionHandler.isAllSelected(),
                                    name,
                                    getType(),
                                    dboNext.getName());
                                list.add(dbo);
                            }
                            rs.close();
                        }
                        
                    } catch (Exception e) {
                        // A failure for one schema is logged and the loop continues with the next
                        // schema.
                        getLogger().error("extract():", e);
                    } finally {
                        Closeables.close(rs);
                    }
                }
            }
        } finally {
               Closeables.close(statement);
        }
        TimeLog.log("Extract " + getType() + " end");
        return list;
    }

    /**
     * Set by generate(Connection, List, ImportLogger) and read by the per-object generate. It
     * decides both which SQL form prepareStatement built and how many parameters get bound.
     */
    protected int cont_id = 0;
    /**
     * Reads the container ID (12c only), prepares one source query, then runs the per-object
     * generate for each selected object in list order. The statement is closed at the end, and any
     * error from closing it is ignored.
     */
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception {
        TimeLog.log("Generate " + getType() + " begin");
        StorageDesign storageDesign = getStorageDesign();
        this.cont_id = 0;
        if (storageDesign instanceof StorageDesignOraclev12c) {
            String sql = "select SYS_CONTEXT('USERENV', 'CON_ID') ID FROM DUAL";
            PreparedStatement ps = null;
            try {
                ps = sqlConnection.prepareStatement(sql);
                ResultSet rs = ps.executeQuery();
                if (rs != null && rs.next()) {
                    this.cont_id = rs.getInt(1);
                }
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
                getLogger().error("MOHPlSqlStorageObjectOracle.Error in getting container ID", e);
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (Exception e) {
                        getLogger().error("MOHPlSqlStorageObjectOracle.Error in getting container ID", e);
                    }
                }
            }
        }
        PreparedStatement statement =  prepareStatement(sqlConnection, this.cont_id);
        try {
            for (int i=0; i <selectedObjects.size(); i++) {
                generate(statement, (DBObject) selectedObjects.get(i), importLog);
             }
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
        }
        TimeLog.log("Generate " + getType() + " end");
    }

    /**
     * Builds one of two query forms. With a positive container ID, the query is an inline PL/SQL
     * function that joins every dba_source line of the object into one CLOB and returns it as a
     * single row. Otherwise, the query returns the object's source lines one row at a time,
     * ordered by line.
     */
    protected PreparedStatement prepareStatement(Connection sqlConnection, int cont_id) throws SQLException {
        String sql = "";
        if(cont_id > 0){
            sql = "with\r\n" + 
            "function mf1(schema in varchar2) return clob is\r\n" + 
            "cl1 clob;\r\n" + 
            " cursor ss is\r\n" + 
            "  select TEXT  from dba_source \r\n" + 
            "   where owner = ?  and type = "+getType()+" and name = ? and ORIGIN_CON_ID = ? order by line;\r\n" + 
            "ssrec  ss%ROWTYPE;\r\n" + 
            "begin\r\n" + 
            " cl1 :='';\r\n" + 
            " for sr in ss\r\n" + 
            "  loop\r\n" + 
            "   cl1 := cl1 || sr.text;\r\n" + 
            "  end loop;\r\n" + 
            " return cl1;\r\n" + 
            "end;\r\n" + 
            "select mf1('zz') from dual";
            // This assignment determines the container form. Its bind order is schema (1), object
            // name (2), container ID (3) and type (4), which matches the setters in the per-object
            // generate.
            sql = "with\r\n"+
            "function mf1(schema in varchar2, name in varchar2,cont_id in number,pltype varchar2) return clob is\r\n" + 
            "cl1 clob;\r\n" + 
            " cursor ss(sh varchar2, n varchar2, c number,t varchar2) is\r\n" + 
            "  select TEXT  from dba_source \r\n" + 
            "   where owner = sh and ORIGIN_CON_ID = c and type = t and name = n order by line;\r\n" + 
            "ssrec  ss%ROWTYPE;\r\n" + 
            "begin\r\n" + 
            " cl1 :='';\r\n" + 
            " for sr in ss(schema,name,cont_id,pltype)\r\n" + 
            "  loop\r\n" + 
            "   cl1 := cl1 || sr.text;\r\n" + 
            "  end loop;\r\n" + 
            " return cl1;\r\n" + 
            "end;\r\n" + 
            "select mf1(?,?,?,?) from dual";
        }else{
            // The non-container form reads, for example, SELECT TEXT FROM all_source WHERE OWNER=?
            // AND TYPE='FUNCTION' AND NAME=? ORDER BY line, with schema and name as parameters 1
            // and 2.
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            buffer.append("TEXT").append(' ');
            buffer.append("FROM").append(' ');
            buffer.append(this.dbaUser ? "dba_source" : "all_source").append(' ');
            buffer.append("WHERE").append(' ');
            buffer.append("OWNER").append('=').append('?').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("TYPE").append('=').append('\'');
            buffer.append(getType()).append('\'').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("NAME").append('=').append('?').append(' ');
            buffer.append("ORDER BY").append(' ');
            buffer.append("line");
            sql = buffer.toString();
        }
        return sqlConnection.prepareStatement(sql);
    }
    /**
     * Marker word that is looked for right after the object name in the source header.
     */
    private static String WRAPPED = "WRAPPED";
    
    /**
     * Fetches and concatenates one object's source, or uses a short placeholder when the source is
     * wrapped, then passes it to generateObject. Objects whose type differs from getType() are
     * skipped. Errors are logged, not thrown, so the method then returns null.
     */
    protected T generate(PreparedStatement statement, DBObject dbObject, ImportLogger importLog) throws Exception {
        T result = null;
        if (canBeGenerated(dbObject)) {
            ResultSet rs = null;
            try {
                statement.setString(1, dbObject.getSchema());
                statement.setString(2, dbObject.getName());
                // These two extra bindings match only the container query form, which is why
                // cont_id must match the value that prepareStatement was given.
                if(cont_id > 0){
                    statement.setInt(3, cont_id);
                    statement.setString(4, getType());
                }
                rs = statement.executeQuery();
                if (rs != null)
                {
                    boolean wrapped = false;
                    StringBuilder sourceStringBuilder = new StringBuilder();
                    try {
                        int count = 0;
                        while (rs.next()){
                            if(cont_id > 0){
                                // In container mode each row holds the whole joined source as a
                                // CLOB, so the wrapped check runs on the full text.
                                Clob clob = rs.getClob(1);
                                String text = clob.getSubString(1, (int) clob.length());
                                String upperCaseName = dbObject.getName().toUpperCase();
                                String upperCaseText = text.toUpperCase().trim();
                                // The check succeeds only if getType() is upper case, because the
                                // text is upper-cased first. For example, with type PROCEDURE,
                                // name p1 and text "procedure p1 wrapped...", the name is found at
                                // index 10. The rest after it is " WRAPPED...", and skipping one
                                // character and trimming leaves text that starts with WRAPPED, so
                                // the object counts as wrapped.
                                if (upperCaseText.startsWith(getType())) {
                                   int nameIndex = upperCaseText.indexOf(upperCaseName, getType().length());
                                   if(nameIndex > -1) {
                                       String afterName = upperCaseText.substring(nameIndex + upperCaseName.length());
                                       if (!afterName.isEmpty()) {
                                           afterName = afterName.substring(1).trim();
                                           if (afterName.startsWith(WRAPPED)) {
                                               wrapped = true;
                                               break;
                                           }
                                       }
                                   }
                                }
                                
                                sourceStringBuilder.append(text);
                               
                            }else{
                                String text = rs.getString(1);
                                // Line by line, only the first line is checked for the wrapped
                                // marker, since the header sits there.
                                if (count == 0) {
                                    String upperCaseName = dbObject.getName().toUpperCase();
                                    String upperCaseText = text.toUpperCase().trim();
                                    if (upperCaseText.startsWith(getType())) {
                                       int nameIndex = upperCaseText.indexOf(upperCaseName, getType().length());
                                       if(nameIndex > -1) {
                                           String afterName = upperCaseText.substring(nameIndex + upperCaseName.length());
                                           if (!afterName.isEmpty()) {
                                               afterName = afterName.substring(1).trim();
                                               if (afterName.startsWith(WRAPPED)) {
                                                   wrapped = true;
                                                   break;
                                               }
                                           }
                                       }
                                    }
                                }
                                count = count + 1;
                                
                                sourceStringBuilder.append(text);
                            }
                                
                        }
                        
                        
                    } finally {
                        rs.close();
                    }
                    String source = null;
                    // A wrapped object is reduced to a header such as "PROCEDURE P1 WRAPPED" that
                    // uses the object's stored name, and its body is dropped.
                    if (wrapped) {
                        source = getType() + " " + dbObject.getName() + " " + WRAPPED;
                    }
                    else {
                        source = sourceStringBuilder.toString().trim();
                    }
                    // An object that has no source rows, or only blank ones, produces no model
                    // object.
                    if (source.length() > 0) {
                        StorageDesignOracle storageDesign = (StorageDesignOracle) getStorageDesign();
                        if (storageDesign != null) {
                            result = generateObject(storageDesign, dbObject, source);
                        }
                        else {
                            getLogger().error("Unable to find Storage Design!");
                        }
                    }
                }
            } catch (Exception e) {
                getLogger().error("generate():", e);
            } finally {
               Closeables.close(rs);
            }
            // This call sits outside the try block, so the object is counted and marked handled
            // whether or not a result was built.
            incrementImported(dbObject, importLog);
        }
        return result;
    }
    
    /**
     * The comparison ignores case, so a DBObject with type "procedure" is accepted by a handler
     * whose type is PROCEDURE.
     */
    protected boolean canBeGenerated(DBObject dbObject) {
        return getType().equalsIgnoreCase(dbObject.getType());
    }

    /**
     * Raises the log's imported-statement count and records the object as handled.
     */
    protected void incrementImported(DBObject dbObject, ImportLogger importLog) {
        importLog.incrementImportedStatements();
        addToHandledObjects(dbObject);
    }

    /**
     * Builds the model object from the whole source text, or from the wrapped placeholder, within
     * the given Oracle storage design.
     */
    abstract public T generateObject(StorageDesignOracle storageDesign, DBObject dbObject, String source);
}
