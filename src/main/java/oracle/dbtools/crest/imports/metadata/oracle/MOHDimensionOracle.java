/*
 * Imports Oracle dimension definitions from the data dictionary into the storage design model.
 * extract lists the dimension names of each selected schema as DBObjects. generate then takes the
 * chosen DIMENSION objects and builds each one: it creates the dimension, adds its owner if that
 * user is not yet in the model, loads its levels with their key columns and attributes, and then
 * loads its hierarchies with their ordered levels and join keys. Six prepared statements are kept
 * in fields. Each is built on first use, rebound for every dimension, level or hierarchy, and
 * closed when generate ends. The dbaUser flag makes every query read the dba_ views instead of the
 * all_ views.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DimensionAttributeOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DimensionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HierarchyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LevelOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.DimensionOraclev10g;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

public class MOHDimensionOracle extends AbstractMOHandler {

    public static final String OBJECT_TYPE ="DIMENSION";
    private static final Logger LOGGER = new Logger(MOHDimensionOracle.class);

    /**
     * When true, every query reads the dba_ dictionary views; when false, it reads the all_ views.
     * Only the second constructor sets it, and it is read whenever a statement is built for the
     * first time.
     */
    protected boolean dbaUser = false;



    /**
     * Leaves dbaUser false, so every query uses the all_ views.
     */
    public MOHDimensionOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }

    public MOHDimensionOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    @Override
    public String getType() {
        return OBJECT_TYPE;
    }


    /**
     * Statements shared by generate and the init methods. Each is prepared the first time its
     * method runs and is rebound with new parameters on later calls. generate clears them on entry
     * and closes all of them in its finally block.
     */
    PreparedStatement levKey_statement = null;
    PreparedStatement attr_statement = null;
    PreparedStatement hier_statement = null;
    PreparedStatement child_statement = null;
    PreparedStatement jkey_statement = null;
    PreparedStatement lev_statement = null;
    
    @Override
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog)
            throws Exception {

        TimeLog.log("Dimensions begin");
        
        // The previous generate call closed these statements in its finally block, so they are
        // cleared here to be prepared again on this call's connection.
        levKey_statement = null;
        attr_statement = null;
        hier_statement = null;
        child_statement = null;
        jkey_statement = null;
        lev_statement = null;    

        StorageDesignOracle storage = (StorageDesignOracle)getStorageDesign();

        try{	
        for (int i=0; i < selectedObjects.size(); i++) {
            DBObject dbo = (DBObject) selectedObjects.get(i);
            // Only DIMENSION entries are built, compared without regard to case; entries of any
            // other type in the list are skipped.
            if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
                String name = dbo.getName();
                String username = dbo.getSchema();
                DimensionOracle dim = storage.getDimensionSet().createDimension();
                dim.setName(name);
                // A name that differs from its upper-case form, such as Sales, is marked for
                // quoting; SALES is not.
                if(!name.equals(name.toUpperCase())){
                    dim.setNameHasQuotes(true);
                }
                // An existing user of that schema name is reused. Otherwise one is created and
                // stamped, so later dimensions of the same schema find it.
                UserOracle user = (UserOracle)storage.getUserSet().getByName(username);
                if (user==null){
                    user =  storage.getUserSet().createUser();
                    user.setName(username);
                    stampModelObject(user, "", username);
                }
                dim.setUser(user);
                // Levels must be loaded before hierarchies, because each hierarchy step looks up
                // its level by name on the dimension; a child with no matching level adds nothing
                // to the hierarchy.
                initLevels(sqlConnection, dim, user);
                initHierarchies(sqlConnection, dim, user);

                // The init methods log and swallow their own errors, so the dimension is still
                // stamped, counted and marked handled even when part of it failed to load.
                stampModelObject(dim,dbo);

                importLog.incrementImportedStatements();
                addToHandledObjects(dbo);
            }
        }
        
        // Sorting runs once, after every selected dimension has added its levels and attributes.
        storage.getDimensionAttributeSet().sort();
        storage.getLevelSet().sort();
        
        }
        finally {
            // Closes all six statements whether or not the loop threw, including any that were
            // never prepared in this call.
            Closeables.close(lev_statement, levKey_statement, attr_statement, hier_statement, child_statement, jkey_statement);
        }

        TimeLog.log("Dimensions end");
    }

    /**
     * Reads the hierarchy names of one dimension for its owner, creates a hierarchy stamped as
     * dimension.hierarchy for each, and fills in its levels and joins. Any failure is logged and
     * ends the loop, and hierarchies already created stay in the model.
     */
    private void initHierarchies(Connection sqlConnection, DimensionOracle dim, UserOracle user) throws Exception {
        if (hier_statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ').append("HIERARCHY_NAME").append(' ');
            buffer.append("FROM").append(' ').append(dbaUser? "dba_dim_hierarchies":"all_dim_hierarchies").append(' ');
            buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("DIMENSION_NAME").append('=').append('?');
            String sql = buffer.toString();
            hier_statement = sqlConnection.prepareStatement(sql);
        }
        ResultSet rs = null;
        try {
            hier_statement.setString(1, user.getName() );
            hier_statement.setString(2, dim.getName() );
            rs = hier_statement.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    String name = rs.getString(1);
                    StorageDesignOracle storage = (StorageDesignOracle)getStorageDesign();
                    HierarchyOracle hier = storage.getHierarchySet().createHierarchy();
                    hier.setName(name);
                    if(!name.equals(name.toUpperCase())){
                        hier.setNameHasQuotes(true);
                    }
                    hier.setDimension(dim);
                    stampModelObject(hier,user.getName(), dim.getName()+"."+name);
                    // This nested call runs child_statement while the result set of hier_statement
                    // is still open. Separate statements keep the outer rows readable.
                    initChildOfLevels(sqlConnection, dim, hier, user);
                }
                rs.close();
            }
        }
        catch(Exception e) {
            LOGGER.error("MOHDimensionOracle.initHierarchies():",e);
        } finally {
            Closeables.close(rs);
        }
    }

    /**
     * Builds the ordered level list of one hierarchy from its child-of rows. Each row names a
     * child level and its parent. Rows arrive in POSITION order, each child is added in turn, and
     * after the loop the parent from the last row is added. Example: rows A to B, then B to C, add
     * A, then B, then C.
     */
    private void initChildOfLevels(Connection sqlConnection, DimensionOracle dim, HierarchyOracle hier, UserOracle user) throws Exception {
        if (child_statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ').append("CHILD_LEVEL_NAME").append(',');
            buffer.append("JOIN_KEY_ID").append(',');
            buffer.append("PARENT_LEVEL_NAME").append(' ');
            buffer.append("FROM").append(' ').append(dbaUser? "dba_dim_child_of" : "all_dim_child_of").append(' ');
            buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("DIMENSION_NAME").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("HIERARCHY_NAME").append('=').append('?').append(' ');
            buffer.append("ORDER BY").append(' ').append("POSITION");

            String sql = buffer.toString();
            child_statement = sqlConnection.prepareStatement(sql);
        }
        ResultSet rs = null;
        try {
            child_statement.setString(1, user.getName() );
            child_statement.setString(2, dim.getName() );
            child_statement.setString(3, hier.getName() );
            rs = child_statement.executeQuery();
            if (rs != null) {
                String parent = null;
                // useID starts true and turns false once any child level has no table proxy. The
                // final parent is then added by name to match.
                boolean useID = true;
                while (rs.next()) {
                    String child = rs.getString(1);
                    int joinId = rs.getInt(2);
                    parent = rs.getString(3);
                    LevelOracle level =  dim.getLevelByName(child);
                    TableProxyOracle childTable = null;
                    // A child name with no level in the dimension adds nothing to the hierarchy
                    // and gets no join key.
                    if(level != null) {
                        childTable = level.getLevelTable();
                        if (childTable != null) {
                            // A level backed by a table proxy is recorded by object ID; a level
                            // without one is recorded by name.
                            hier.setLevels(level.getObjectID());
                        } else {
                            hier.setLevels(level.getName());
                            useID = false;
                        }
                    }
                    // JDBC getInt returns 0 for a null JOIN_KEY_ID, so join key rows are looked up
                    // only for steps that carry a join key id.
                    if (joinId != 0) {
                        if (level != null) {
                            if (childTable != null) {
                                initJoinKey(sqlConnection, dim, hier, user, childTable, joinId);
                            }
                            else {
                                initJoinKey(sqlConnection, dim, hier, user, childTable, joinId);
                            }
                        }
                    }
                }
                // parent stays null when the hierarchy has no rows, and then nothing more is
                // added.
                if (parent != null) {
                    LevelOracle parentLevel =  dim.getLevelByName(parent);
                    if (parentLevel != null) {
                        if (useID) {
                            hier.setLevels(parentLevel.getObjectID());
                        } else {
                            hier.setLevels(parentLevel.getName());
                        }
                    }
                }
                rs.close();
            }
        }
        catch(Exception e) {
            LOGGER.error("MOHDimensionOracle.initChildOfLevels():",e);
        }
        finally {
            Closeables.close(rs);
        }
    }

    /**
     * Adds a "JOIN KEY <column> REFERENCES <level>" clause for each row of the step's join key.
     * With a table proxy, the column must exist in it or the row is dropped. Without one, the raw
     * column name is used.
     */
    private void initJoinKey(Connection sqlConnection, DimensionOracle dim, HierarchyOracle hier, UserOracle user, TableProxyOracle childTable, int joinId) throws Exception {
        if (jkey_statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ').append("LEVEL_NAME").append(' ').append("PARENT_LEVEL_NAME").append(',');
            buffer.append("CHILD_JOIN_COLUMN").append(' ');

            buffer.append("FROM").append(' ').append(dbaUser? "dba_dim_join_key" : "all_dim_join_key").append(' ');
            buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("DIMENSION_NAME").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("HIERARCHY_NAME").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("DIM_KEY_ID").append('=').append('?').append(' ');
            buffer.append("ORDER BY").append(' ').append("KEY_POSITION");

            String sql = buffer.toString();
            jkey_statement = sqlConnection.prepareStatement(sql);
        }
        ResultSet rs = null;
        try {
            jkey_statement.setString(1,user.getName() );
            jkey_statement.setString(2, dim.getName() );
            jkey_statement.setString(3, hier.getName() );
            // The join key id from the child-of row limits the rows to this one step. KEY_POSITION
            // keeps the columns of a multi-column key in order.
            jkey_statement.setInt(4, joinId);
            rs = jkey_statement.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    String parentLevelName = rs.getString(1);
                    String colName = rs.getString(2);
                    if(childTable != null) {
                        ColumnProxyOracle col = (ColumnProxyOracle)childTable.getColumnProxyByName(colName);
                        if (col != null) {
                            StringBuffer join = new StringBuffer("JOIN KEY ");
                            // The matched column proxy's long name forms the column part of the
                            // clause.
                            join.append(col.getLongName());
                            join.append(" REFERENCES ");
                            join.append(parentLevelName);
                            hier.setJoins(join.toString());
                        }
                    }
                    else{
                        StringBuffer join = new StringBuffer("JOIN KEY ");
                        join.append(colName);
                        join.append(" REFERENCES ");
                        join.append(parentLevelName);
                        hier.setJoins(join.toString());
                    }
                }
                rs.close();
            }
        }
        catch(Exception e) {
            LOGGER.error("MOHDimensionOracle.initJoinKey():",e);
        } 
        finally {
            Closeables.close(rs);
        }
    }

    /**
     * Creates a level for each row of the dimension's levels, stamped as dimension.level. It then
     * tries to link the level to the table proxy already in the model that matches the detail
     * object's schema and name. Keys and attributes are loaded for the level either way.
     */
    private void initLevels(Connection sqlConnection, DimensionOracle dim, UserOracle user) throws Exception {
        if (lev_statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ').append("LEVEL_NAME").append(',');
            buffer.append("DETAILOBJ_OWNER").append(',');
            buffer.append("DETAILOBJ_NAME").append(' ');
            buffer.append("FROM").append(' ').append(dbaUser? "dba_dim_levels": "all_dim_levels").append(' ');
            buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("DIMENSION_NAME").append('=').append('?');
            String sql = buffer.toString();
            lev_statement = sqlConnection.prepareStatement(sql);
        }
        ResultSet rs = null;
        try {
            lev_statement.setString(1,user.getName() );
            lev_statement.setString(2, dim.getName() );
            rs = lev_statement.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    String name = rs.getString(1);
                    String tableUser = rs.getString(2);
                    String tableName = rs.getString(3);
                    StorageDesignOracle storage = (StorageDesignOracle)getStorageDesign();
                    LevelOracle level = storage.getLevelSet().createLevel();
                    level.setName(name);
                    if(!name.equals(name.toUpperCase())){
                        level.setNameHasQuotes(true);
                    }
                    level.setDimension(dim);
                    stampModelObject(level,user.getName(),  dim.getName()+"."+name);
                    TableProxyOracle table = (TableProxyOracle)storage.getTableProxySet().getBySchemaAndName(tableUser, tableName);
                    // If the proxy is found, key and attribute columns are matched against it. If
                    // not, the owner and table name are kept as text instead.
                    if (table != null) {
                        level.setLevelTable(table);
                        initLevelKeys(sqlConnection, level, dim, table);
                        initAttributes(sqlConnection,level,dim, table);
                    }
                    else{
                        // These must be set before initLevelKeys below, which reads them to
                        // qualify the key column names.
                        level.setTableName(tableName);
                        level.setTableOwner(tableUser);
                        initLevelKeys(sqlConnection, level, dim, table);
                        initAttributes(sqlConnection,level,dim, table);
                    }
                }
                rs.close();
            }
        }
        catch(Exception e) {
            LOGGER.error("MOHDimensionOracle.initLevels():",e);
        } finally {
            Closeables.close(rs);
        }
    }


    /**
     * Reads the attribute columns of one level and groups them into attribute objects attached to
     * that level.
     */
    private void initAttributes(Connection sqlConnection, LevelOracle level, DimensionOracle dim, TableProxyOracle table) throws Exception   {
        // Attribute names are selected and used for grouping only for a DimensionOraclev10g.
        // Otherwise every column of the level goes into the single attribute object, which gets no
        // name here.
        boolean Oracle10gUpwards= dim instanceof DimensionOraclev10g ;        
        if (attr_statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            if(Oracle10gUpwards) {
	            buffer.append("ATTRIBUTE_NAME").append(',');
            }
            buffer.append("COLUMN_NAME").append(' ');
            buffer.append("FROM").append(' ').append(dbaUser? "dba_dim_attributes":"all_dim_attributes").append(' ');;
            buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("DIMENSION_NAME").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("LEVEL_NAME").append('=').append('?');
            // Ordering by attribute name keeps the rows of each attribute next to each other, and
            // the grouping below relies on that.
            if(Oracle10gUpwards) {
                buffer.append(' ').append("ORDER BY").append(' ').append("ATTRIBUTE_NAME");
            }
            String sql = buffer.toString();
            attr_statement = sqlConnection.prepareStatement(sql);
        }
        ResultSet rs = null;
        try {
            // The owner comes from the dimension's user, which generate sets before initLevels
            // runs.
            attr_statement.setString(1, dim.getUser().getName() );
            attr_statement.setString(2, dim.getName() );
            attr_statement.setString(3, level.getName() );
            rs = attr_statement.executeQuery();
            StorageDesignOracle storage = level.getStorageDesignOracle();
            // One attribute object is created per level before the rows are read, even when the
            // query returns no rows. Each row sets its name and adds a column to that object; a
            // row with another attribute name starts a new object.
            DimensionAttributeOracle attr = storage.getDimensionAttributeSet().createDimensionAttribute();
            attr.setLevel(level);
            String lastAttrName = null;
            if (rs != null) {
                while (rs.next()) {
                    if(Oracle10gUpwards) {
                        String attrName = rs.getString("ATTRIBUTE_NAME");
                        // Example: rows (A,c1), (A,c2), (B,c3) give attribute A with c1 and c2,
                        // then a new attribute B with c3. lastAttrName is null only on the first
                        // row, so that row reuses the object created before the loop.
                        if (lastAttrName != null && !attrName.equals(lastAttrName)) {
                            attr = storage.getDimensionAttributeSet().createDimensionAttribute();
                            attr.setLevel(level);
                        }
                        lastAttrName = attrName;
                        attr.setName(attrName);
                        if(!attrName.equals(attrName.toUpperCase())){
                            attr.setNameHasQuotes(true);
                        }
                    }
                    String cname = rs.getString("COLUMN_NAME");
                    // With a proxy, a column is added by object ID only if the proxy has it.
                    // Without a proxy, the raw column name is added.
                    if(table != null){
                        ColumnProxyOracle col = (ColumnProxyOracle)table.getColumnProxyByName(cname);
                        if (col != null) {
                            attr.setColumns(col.getObjectID());
                        }
                    }
                    else{
                        attr.setColumns(cname);
                    }
                }
                rs.close();
            }
        }
        catch(Exception e) {
            LOGGER.error("MOHDimensionOracle.initAttributes():",e);
        }
        finally {    
            Closeables.close(rs);
        }
    }
    
    /**
     * Adds each key column of a level in KEY_POSITION order, found by joining the level view to
     * the level key view on owner, dimension and level name.
     */
    private void initLevelKeys(Connection sqlConnection, LevelOracle level, DimensionOracle dim, TableProxyOracle table) throws Exception {
        if (levKey_statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ').append("b.").append("COLUMN_NAME").append(' ');
            buffer.append("FROM").append(' ').append(dbaUser? "dba_dim_levels":"all_dim_levels").append(' ').append("a").append(',');
            buffer.append(dbaUser? "dba_dim_level_key":"all_dim_level_key").append(' ').append("b").append(' ');
            buffer.append("WHERE").append(' ').append("a.").append("OWNER").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("a.").append("DIMENSION_NAME").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("a.").append("LEVEL_NAME").append('=').append('?').append(' ');
            buffer.append("AND").append(' ').append("a.").append("OWNER").append('=').append("b.").append("OWNER").append(' ');
            buffer.append("AND").append(' ').append("a.").append("DIMENSION_NAME").append('=').append("b.").append("DIMENSION_NAME").append(' ');
            buffer.append("AND").append(' ').append("a.").append("LEVEL_NAME").append('=').append("b.").append("LEVEL_NAME").append(' ');
            buffer.append("ORDER BY").append(' ').append("b.").append("KEY_POSITION");
            String sql = buffer.toString();
            levKey_statement = sqlConnection.prepareStatement(sql);
        }
        ResultSet rs = null;
        try {
            levKey_statement.setString(1, dim.getUser().getName() );
            levKey_statement.setString(2, dim.getName() );
            levKey_statement.setString(3, level.getName() );
            rs = levKey_statement.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    String cname = rs.getString(1);
                    // Key columns that the proxy lacks are skipped.
                    if (table != null) {
                        ColumnProxyOracle col = (ColumnProxyOracle)table.getColumnProxyByName(cname);
                        if (col != null) {
                            level.setColumns(col.getObjectID());
                        }
                    }
                    else {
                        // Example: owner SH, table CUSTOMERS and column CUST_ID give
                        // SH.CUSTOMERS.CUST_ID when the design settings include the schema in DDL,
                        // and CUSTOMERS.CUST_ID otherwise.
                        boolean includeOwner = dim.getDesign().getSettings().isIncludeSchemaInDDL();
                        if (includeOwner) {
                            level.setColumns(level.getTableOwner()+"."+level.getTableName()+"."+cname);
                        }
                        else {
                            level.setColumns(level.getTableName()+"."+cname);
                        }
                    }
                }
                rs.close();
            }
        }
        catch(Exception e) {
            LOGGER.error("MOHDimensionOracle.initLevelKeys():",e);
        } finally {
            Closeables.close(rs);
        }
    }
    
    /**
     * Lists the dimension names of every selected schema and returns them as DIMENSION DBObjects.
     * Each object's selected state comes from isAllSelected. Schemas that are not selected are
     * skipped.
     */
    @Override
    public List extract (Connection sqlConnection, List schemas) throws Exception {


        TimeLog.log("Extract Dimensions begin");

        PreparedStatement statement = null;
        List list = new ArrayList();
        try {
            for (Iterator it = schemas.iterator(); it.hasNext() ; ) {
                DBObject dboNext = (DBObject) it.next();
                if (dboNext.isSelected()) {
                    String schemaName = dboNext.getName();

                    
                    // The statement, including any name filter from getFilterConditionOracle, is
                    // built once for the first selected schema and then rebound with each schema
                    // name.
                    if (statement == null) {
                        String filterCondition = getFilterConditionOracle("DIMENSION_NAME");
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("SELECT").append(' ').append("DIMENSION_NAME").append(' ');
                        buffer.append("FROM").append(' ').append(dbaUser? "dba_dimensions" : "all_dimensions").append(' ');
                        buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
                        if (filterCondition != null) {
                            buffer.append("AND").append(' ');
                            buffer.append(filterCondition).append(' ');
                        }


                        String sql = buffer.toString();
                        statement = sqlConnection.prepareStatement(sql);
                    }

                    ResultSet rs = null;
                    try {
                        statement.setString(1, dboNext.getName());
                        rs = statement.executeQuery();
                        if (rs != null) {
                            while (rs.next()) {
                                String dimName = rs.getString(1);
                                DBObject dboDim =  new DBObject(AbstractDBMExtractionHandler.isAllSelected(),
                                                                dimName,
                                                                OBJECT_TYPE,
                                                                schemaName);
                                list.add(dboDim);
                            }
                            rs.close();
                        }
                    }
                    catch(Exception e) {
                        LOGGER.error("MOHDimensionOracle.extract():",e);
                    } finally {
                        Closeables.close(rs);
                    }
                }
            }
        }
        finally {
            // The one shared statement is closed after all schemas are done, whether or not the
            // loop threw.
            Closeables.close(statement);
        }

        TimeLog.log("Extract Dimensions end");

        return list;
    }
}
