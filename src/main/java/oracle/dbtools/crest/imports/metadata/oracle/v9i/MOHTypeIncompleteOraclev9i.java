/*
 * Reads Oracle user-defined object and collection types from the data dictionary and turns them
 * into structured and collection types in the design model. extract lists the non-predefined types
 * of each selected schema for the user to choose from and remembers the object types in allTypes.
 * generate takes the chosen types plus the types used by selected tables and views. When
 * structured-type scanning is on, it also repeatedly follows supertypes, attribute types, method
 * parameter and result types and collection element types, in batches of up to 1000, until nothing
 * new turns up. Each discovered type is queued once in the types list, deduplicated through the
 * selectedTypes map keyed by DBObject.toString(), and is then created or refreshed in the model
 * and bound to its owning user in the Oracle storage design.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.CollectionTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.string.StringUtilities;
import oracle.dbtools.common.util.Closeables;

/**
 * Shares mutable fields between calls (allTypes from extract, selectedTypes and types from
 * generate), so overlapping calls on one instance would mix their results; generate reuses what
 * extract left in allTypes.
 */
public class MOHTypeIncompleteOraclev9i extends AbstractMOHandler
{

    /**
     * Kind string used both for the DBObjects created here and for comparing kinds and typecodes;
     * collections use the literal COLLECTION instead.
     */
    public static final String OBJECT_TYPE = "OBJECT";
    /**
     * Key (DBObject.toString()) to DBObject for every type already queued during one generate
     * call; it is checked before each add so a type enters types at most once. Recreated at the
     * start of generate and cleared in its finally block.
     */
    private Map selectedTypes;
    /**
     * Object types found by extract, keyed by DBObject.toString(). generate looks keys up here so
     * that a type the user saw in the selection list is reused as the same instance, keeping its
     * status and supertype data, instead of a fresh DBObject. Collections are never stored here.
     * Cleared when generate ends, so a second generate without a new extract starts from an empty
     * map.
     */
    private Map allTypes;
    /**
     * Ordered work list of every type generate will create; batches are taken from it by
     * getNotProcessed1000 while the dependency queries keep appending to it. It is cleared only at
     * the start of the next generate, so getAllTypes still returns it afterwards.
     */
    private List types;
    private static final Logger LOGGER = new Logger(MOHTypeIncompleteOraclev9i.class);

    /**
     * Chooses the dba_ dictionary views when true and the all_ views when false, in every query
     * built here.
     */
    protected boolean dbaUser;

    /**
     * Without the flag, queries read the all_ dictionary views.
     */
    public MOHTypeIncompleteOraclev9i(AbstractDBMExtractionHandler dbmeHandler)
    {
        super(dbmeHandler);
        dbaUser = false;
    }

    public MOHTypeIncompleteOraclev9i(AbstractDBMExtractionHandler dbmeHandler, final boolean dbaUser)
    {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.crest.imports.metadata.AbstractMOHandler#getType()
     */
    @Override
    public String getType()
    {
        return OBJECT_TYPE;
    }

    /*
     * (non-Javadoc)
     * @see oracle.dbtools.crest.imports.metadata.AbstractMOHandler#extract(java.sql.Connection, java.util.List)
     */
    @Override
    public List extract(Connection sqlConnection, List schemas) throws Exception {
        // Builds one statement when the first selected schema is reached and reuses it for the
        // others, binding only the owner. Unselected schemas are skipped; if none is selected
        // nothing is prepared and an empty list is returned. allTypes is emptied first so it
        // reflects only this call.
        TimeLog.log("Extract TypeIncomplete begin");
        PreparedStatement statement = null;
        List list = new ArrayList();
        if (allTypes == null)
            allTypes = new TreeMap();
        else
            allTypes.clear();
        for (Iterator it = schemas.iterator(); it.hasNext();) {
            DBObject dboNext = (DBObject) it.next();
            if (dboNext.isSelected()) {
                String schemaName = dboNext.getName();
                if (statement == null) {
                    // The extra condition on TYPE_NAME comes from the inherited
                    // getFilterConditionOracle and is appended only when it is not null.
                    String filterCondition = getFilterConditionOracle("TYPE_NAME");
                    StringBuffer buffer = new StringBuffer();
                    // The text reads SELECT TYPE_NAME,TYPECODE,SUPERTYPE_OWNER,SUPERTYPE_NAME FROM
                    // all_types (or dba_types) WHERE PREDEFINED='NO' AND OWNER=? followed by the
                    // optional filter.
                    buffer.append("SELECT").append(' ').append("TYPE_NAME").append(',');
                    buffer.append("TYPECODE").append(',');
                    buffer.append("SUPERTYPE_OWNER").append(',');
                    buffer.append("SUPERTYPE_NAME").append(' ');
                    buffer.append("FROM").append(' ').append(dbaUser ? "dba_types" : "all_types").append(' ');
                    buffer.append("WHERE").append(' ').append("PREDEFINED").append('=');
                    buffer.append('\'').append("NO").append('\'').append(' ');
                    buffer.append("AND").append(' ').append("OWNER").append('=').append('?').append(' ');
                    if (filterCondition != null) {
                        buffer.append("AND").append(' ').append(filterCondition).append(' ');
                    }
                    String sql = buffer.toString();
                    // With a positive handler limit, the text is passed through getPaginatedQuery
                    // before it is prepared.
                    if (getDbmeHandler().getLimit() > 0) {
                        sql = getDbmeHandler().getPaginatedQuery(sql);
                    }
                    statement = sqlConnection.prepareStatement(sql);
                }
                ResultSet rs = null;
                try {
                    // The owner is bound from the schema's name; the same statement is executed
                    // again for each selected schema.
                    statement.setString(1, dboNext.getName());
                    rs = statement.executeQuery();
                    if (rs != null) {
                        while (rs.next()) {
                            String dimName = rs.getString("TYPE_NAME");
                            String typeCode = rs.getString("TYPECODE");
                            String superTypeOwner = rs.getString("SUPERTYPE_OWNER");
                            String superTypeName = rs.getString("SUPERTYPE_NAME");
                            // A COLLECTION typecode gives a COLLECTION entry; every other typecode
                            // is treated as an object type and carries its supertype owner and
                            // name, which generate later uses to climb the hierarchy.
                            if (typeCode.equalsIgnoreCase("COLLECTION")) {
                                DBObject dboDim = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), dimName,
                                        "COLLECTION", schemaName);
                                list.add(dboDim);
                                CollectionType ct = getDesign().getDataTypesDesign()
                                        .getCollectionTypeSet().getByName(dimName);
                                // A model collection of the same name whose recorded source schema
                                // or source name differs counts as a clash: the row is marked
                                // NAME_EXIST and deselected. Example: HR.PHONES while the model
                                // already holds PHONES taken from schema SALES.
                                if (ct != null && (!schemaName.equals(ct.getSourceObjSchema()) ||
                                        !dimName.equals(ct.getSourceObjName()))) {
                                    dboDim.setStatus(DBObject.NAME_EXIST);
                                    dboDim.setSelected(false);
                                }
                            } else {
                                DBObject dboDim = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), dimName,
                                        OBJECT_TYPE, schemaName);
                                dboDim.setSuperTypeOwner(superTypeOwner);
                                dboDim.setSuperTypeName(superTypeName);
                                StructuredType st = getDesign().getDataTypesDesign()
                                        .getStructuredTypeSet().getByName(dimName);
                                // Same clash rule for object types; unlike collections, object
                                // types are also put into allTypes so generate can reuse these
                                // instances.
                                if (st != null && (!schemaName.equals(st.getSourceObjSchema()) ||
                                        !dimName.equals(st.getSourceObjName()))) {
                                    dboDim.setStatus(DBObject.NAME_EXIST);
                                    dboDim.setSelected(false);
                                }
                                list.add(dboDim);
                                allTypes.put(dboDim.toString(), dboDim);
                            }
                        }
                        rs.close();
                    }
                } catch (Exception e) {
                    LOGGER.error("MOHTypeIncompleteOraclev9i.extract():", e);
                } finally {
                    Closeables.close(rs);
                }
            }
        }
        // The shared statement is closed once after the loop; it is still null when no schema was
        // selected.
        if (statement != null) {
            statement.close();
        }
        TimeLog.log("Extract TypeIncomplete end");
        return list;
    }

    /**
     * These statement fields live for one generate call: they are reset to null at its start and
     * closed together in its finally block. supert_statement is prepared lazily by
     * addSuperTypesMulti and reused for every supertype lookup in that call.
     */
    PreparedStatement supert_statement = null;
    PreparedStatement attr_statement = null;
    PreparedStatement par_statement = null;
    PreparedStatement result_statement = null;
    PreparedStatement elem_statement = null;
    
    /*
     * (non-Javadoc)
     * @see oracle.dbtools.crest.imports.metadata.AbstractMOHandler#generate(java.sql.Connection, java.util.List, oracle.dbtools.crest.util.logging.ImportLogger)
     */
    @Override
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception {
        // Runs three logged steps and then creates the model types. The try/finally makes sure
        // allTypes and selectedTypes are cleared and the statement fields closed even when a step
        // throws.
        TimeLog.log("Type Incomplete begin");
        // Reset so statements from an earlier call are not reused; addSuperTypesMulti prepares
        // supert_statement again when it finds it null.
        supert_statement = null;
        attr_statement = null;
        par_statement = null;
        result_statement = null;
        elem_statement = null;

        StorageDesign storageDesign = getStorageDesign();
        StorageDesignOracle storageOracle = null;
        // Schema name to the list of table and view names whose column types are looked up in step
        // 2.
        Map additionalTypes = new TreeMap();
        selectedTypes = new TreeMap();
        if (types == null)
            types = new ArrayList();
        else
            types.clear();
        // extract may not have run; lookups then simply miss and new DBObjects are used.
        if (allTypes == null)
            allTypes = new TreeMap();
        
        // Tables and views whose own typecode marks them as object, XMLTYPE or collection based;
        // the type each is built on is queued after step 2.
        List tab_view_types = new ArrayList();
        try {
            for (int i = 0; i < selectedObjects.size(); i++) {
                DBObject dbo = (DBObject) selectedObjects.get(i);
                // Selected object and collection types are queued. If an entry with the same key
                // is already queued, the earlier instance is removed from types, so the instance
                // from selectedObjects is the one kept; the final loop counts only entries
                // contained in selectedObjects.
                if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType()) || "COLLECTION".equalsIgnoreCase(dbo.getType())) {
                    String key = dbo.toString();
                    DBObject existingDBO = (DBObject) selectedTypes.get(key);
                    if (existingDBO != null) {
                        types.remove(existingDBO);
                    }
                    types.add(dbo);
                    selectedTypes.put(key, dbo);
                }
                // Tables and views are looked at only when the design settings ask for object
                // types to be imported.
                if (getDesign().getSettings().isImportObjectTypes() && ("TABLE".equalsIgnoreCase(dbo.getType())
                        || "VIEW".equalsIgnoreCase(dbo.getType())) ) {
                    // A table or view whose type name is XMLTYPE only gets typecode OBJECT and is
                    // not queued here. Otherwise a typed table or view with both a type name and a
                    // type owner queues its type, reusing the extract instance when allTypes has
                    // one.
                    if ("XMLTYPE".equalsIgnoreCase(dbo.getTypeName()))
                        dbo.setTypeCode(OBJECT_TYPE);
                    else if (dbo.getTypeName() != null && dbo.getTypeOwner() != null) {
                        DBObject dbot = new DBObject(true, dbo.getTypeName(), OBJECT_TYPE, dbo.getTypeOwner());
                        dbot.setTypeCode(OBJECT_TYPE);
                        String key = dbot.toString();
                        if (!selectedTypes.containsKey(key)) {
                            Object temp = allTypes.get(key);
                            if (temp != null)
                                dbot = (DBObject) temp;
                            types.add(dbot);
                            selectedTypes.put(key, dbot);
                        }
                    }
                    // With structured-type scanning on, every such table or view also goes into
                    // additionalTypes for the column-type query, and those with an object, XMLTYPE
                    // or collection typecode are kept in tab_view_types.
                    if(getDbmeHandler().isStructuredTypesScan()) {
                        if ("TABLE".equalsIgnoreCase(dbo.getType()) || "VIEW".equalsIgnoreCase(dbo.getType())) {
                            addAdditionalType(additionalTypes, dbo);            
                        }
                        if (dbo.getTypeCode() != null && (OBJECT_TYPE.equalsIgnoreCase(dbo.getTypeCode()) ||
                                "XMLTYPE".equalsIgnoreCase(dbo.getTypeCode()) ||
                                "COLLECTION".equalsIgnoreCase(dbo.getTypeCode()))) {
                            tab_view_types.add(dbo);            
                        }
                    }
                }
            }        
            TimeLog.log("Step 1 end");
            
            // Step 2 adds the user-defined types used by the columns of the collected tables and
            // views.
            if(getDbmeHandler().isStructuredTypesScan()) {
                generateAdditionalColumnTypes(sqlConnection, additionalTypes);        
                TimeLog.log("Step 2 end");
            }
            
            // Queues the type each typed table or view is built on, with its kind taken from the
            // table's typecode and its supertype copied over, unless that key is already queued.
            for (int i=0;i<tab_view_types.size();i++) {
                DBObject dbotv = (DBObject)tab_view_types.get(i);
                DBObject dbo = new DBObject(true, dbotv.getTypeName(), dbotv.getTypeCode(), dbotv.getTypeOwner());
                dbo.setSuperTypeOwner(dbotv.getSuperTypeOwner());
                dbo.setSuperTypeName(dbotv.getSuperTypeName());
                String key = dbo.toString();
                if (!selectedTypes.containsKey(key)) {
                    Object temp = allTypes.get(key);
                    if (temp != null)
                        dbo = (DBObject) temp;
                    types.add(dbo);
                    selectedTypes.put(key, dbo);
                }
            }       
        
            // Step 3 starts with object types and falls back to collections, so the loop runs
            // while either kind still has unprocessed entries.
            if(getDbmeHandler().isStructuredTypesScan()) {
                List notprocessed = getNotProcessed1000(types, OBJECT_TYPE);
                if (notprocessed.size() == 0)
                    notprocessed = getNotProcessed1000(types, "COLLECTION");
            
                Map map = new TreeMap();
                // Each pass handles one batch of up to 1000 object types and then one of up to
                // 1000 collections. The queries append newly found types to types as unprocessed
                // entries, so the loop goes on until a pass finds nothing new. It ends only
                // because markProcessed flags each handled batch.
                while (notprocessed.size() > 0) {
                    map.clear();

                    // Maps each schema to a quoted list of the batch's object type names. An empty
                    // map means the batch held only collections, and the object-type queries are
                    // skipped.
                    addAdditionalTypes(map, notprocessed, OBJECT_TYPE, true);
                    if (!map.isEmpty()) {
                        TimeLog.log("Struct_types begin " + notprocessed.size());
                        // Supertypes are added first. Each new supertype joins types unprocessed
                        // and is examined in a later pass, so one level of the hierarchy is
                        // climbed per pass.
                        addSuperTypesMulti(map, sqlConnection, notprocessed); 
                        TimeLog.log(" Super types END ");
                        
                        map.clear();
                        // The map is rebuilt for each query group because the method group leaves
                        // out ORDSYS-owned types while the attribute group keeps them.
                        addAdditionalTypesWithAttributes(map, notprocessed, OBJECT_TYPE);
                        getAttributeTypeMulti(map, sqlConnection);
                        map.clear();
                        addAdditionalTypesWithMethods(map, notprocessed, OBJECT_TYPE);
                        getParameterTypesMulti(map, sqlConnection);
                        // Both method queries read the same map of type names.
                        getMethodResultTypesMulti(map, sqlConnection);
                        
                        // The whole batch is flagged, including entries whose query failed and was
                        // only logged, so it is not fetched again.
                        markProcessed(notprocessed);
                        TimeLog.log("Struct_types end ");                    
                    }
                    
                    map.clear();
                    // Collections are fetched afresh from types because the object-type queries
                    // above may have added some.
                    notprocessed = getNotProcessed1000(types, "COLLECTION");
                    addAdditionalTypes(map, notprocessed, "COLLECTION", false);
                    if (!map.isEmpty()) {
                        TimeLog.log("Collections begin " + notprocessed.size());
                        getCollectionElementTypesMulti(map, sqlConnection);
                        markProcessed(notprocessed);
                        TimeLog.log("Collections end ");                    
                    }
                    // Recomputed for the loop test; object types found by the collection query are
                    // handled in the next pass.
                    notprocessed = getNotProcessed1000(types, OBJECT_TYPE);
                    if (notprocessed.size() == 0)
                        notprocessed = getNotProcessed1000(types, "COLLECTION");
                }
            }
            TimeLog.log("Step 3 end");
                            
        
            // Without an Oracle storage design, storageOracle stays null. The create methods then
            // still update the model types but return false, so nothing is counted as imported.
            if (storageDesign != null && (storageDesign instanceof StorageDesignOracle))
                storageOracle = (StorageDesignOracle) storageDesign;
            
            // Creation runs over every queued type, including dependents found by scanning, but
            // only entries contained in selectedObjects are counted in the import log and recorded
            // as handled.
            for (int i = 0; i < types.size(); i++) {
                DBObject dbo = (DBObject) types.get(i);
                if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
                    if (createStructuredType(storageOracle, dbo) && selectedObjects.contains(dbo)) {
                        importLog.incrementImportedStatements();
                        addToHandledObjects(dbo);
                    }
                } else if ("COLLECTION".equalsIgnoreCase(dbo.getType())) {
                    if (createCollectionType(storageOracle, dbo) && selectedObjects.contains(dbo)) {
                        importLog.incrementImportedStatements();
                        addToHandledObjects(dbo);
                    }
                }
            }
        } finally {
            // Because these maps are cleared here, each generate needs a fresh extract to reuse
            // its instances; types is left intact for getAllTypes.
            allTypes.clear();
            selectedTypes.clear();
            Closeables.close(new PreparedStatement[] {
                supert_statement, attr_statement, par_statement, result_statement, elem_statement
            });
        }
        
        TimeLog.log("Type Incomplete end");
    }

    /**
     * For each schema, runs one query that finds the non-predefined types used by columns of the
     * listed tables and views, and queues each unseen one. A failure for a schema is logged and
     * the next schema is still tried.
     */
    private void generateAdditionalColumnTypes(Connection sqlConnection, Map additionalTypes) throws SQLException {
        for (Iterator it = additionalTypes.keySet().iterator(); it.hasNext();) {
            String schemaName = (String) it.next();
            List tableNameList = (List) additionalTypes.get(schemaName);
            PreparedStatement statement = null;
            // Only the first 1000 names are bound, which keeps the IN list within Oracle's limit
            // of 1000 expressions.
            int size = tableNameList.size();
            if (size > 1000)
                size = 1000;
            ResultSet rs = null;
            try {
                StringBuffer buffer = new StringBuffer();
                // The cols subquery gathers distinct owner, type owner and type name rows for the
                // schema's tables where DATA_TYPE_OWNER is not null; the main query then returns
                // the matching non-predefined rows of all_types or dba_types. The materialize hint
                // asks Oracle to evaluate cols once.
                buffer.append("with cols as (select /*+ materialize */ distinct owner,DATA_TYPE_OWNER,DATA_TYPE ");
                if (dbaUser)
                    buffer.append("from dba_tab_columns ");
                else
                    buffer.append("from all_tab_columns ");
                buffer.append("where DATA_TYPE_OWNER is not null and owner = ").append('?').append(' ').append("AND");
                // One placeholder per name: with 3 tables the text reads table_name in (?,?,?).
                buffer.append(" table_name in ").append('(').append('?');
                for (int i = 1; i < size; i++)
                    buffer.append(',').append('?');
                buffer.append(')').append(')');
                buffer.append(" select distinct b.TYPE_NAME, b.OWNER, b.typecode, b.SUPERTYPE_OWNER, b.SUPERTYPE_NAME ");
                if (dbaUser)
                    buffer.append("from dba_types b ");
                else
                    buffer.append("from all_types b ");
                buffer.append("where exists( select 1 from cols where b.owner = cols.DATA_TYPE_OWNER and b.TYPE_NAME = cols.DATA_TYPE ) ");
                buffer.append("and b.predefined = 'NO'");
                String sql = buffer.toString();
                statement = sqlConnection.prepareStatement(sql);
                // Parameter 1 is the owner and parameters 2 to size+1 are the table names in list
                // order; with 3 tables they are 2, 3 and 4.
                statement.setString(1, schemaName);
                for (int i = 0; i < size; i++)
                    statement.setString(i + 2, (String) tableNameList.get(i));

                rs = statement.executeQuery();
                if (rs != null) {
                    while (rs.next()) {
                        String name = rs.getString(1);
                        String owner = rs.getString(2);
                        String type = rs.getString(3);
                        String superTypeOwner = rs.getString(4);
                        String superTypeName = rs.getString(5);
                        // The row's TYPECODE is passed where extract passes OBJECT or COLLECTION,
                        // so the entry is later batched under that kind.
                        DBObject dbo = new DBObject(true, name, type, owner);
                        dbo.setSuperTypeOwner(superTypeOwner);
                        dbo.setSuperTypeName(superTypeName);
                        String key = dbo.toString();
                        // Same rule as everywhere in generate: keys already queued are skipped,
                        // otherwise the extract instance from allTypes is preferred over the new
                        // object.
                        if (!selectedTypes.containsKey(key)) {
                            Object temp = allTypes.get(key);
                            if (temp != null)
                                dbo = (DBObject) temp;
                            types.add(dbo);
                            selectedTypes.put(key, dbo);
                        }
                    }
                    rs.close();
                }
            } catch (Exception e) {
                LOGGER.error("MOHTypeIncompleteOraclev9i.generateAdditionalColumnTypes():", e);
            } finally {
                // The result set and the per-schema statement are both closed after each schema,
                // whether or not the query failed.
                Closeables.close(new AutoCloseable[] {
                    rs, statement
                });
            }
        }
    }

    /**
     * For each schema in map, whose value is an already quoted list of type names, finds the
     * non-predefined types used as method parameters of those types. Each unseen type is queued
     * together with its direct supertype.
     */
    private void getParameterTypesMulti(Map map, Connection sqlConnection) throws SQLException {
        PreparedStatement statement = null;
        try {
            for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                String schemaName = (String)it.next();
                String names = (String)map.get(schemaName);
                StringBuffer buffer = new StringBuffer();
                buffer.append("SELECT").append(' ').append("DISTINCT").append(' ');
                buffer.append("b.").append("TYPE_NAME").append(',');
                buffer.append("b.").append("OWNER").append(',');
                buffer.append("b.").append("TYPECODE").append(',');
                buffer.append("b.").append("SUPERTYPE_OWNER").append(',');
                buffer.append("b.").append("SUPERTYPE_NAME").append(' ');
                buffer.append("FROM").append(' ').append(dbaUser ? "dba_method_params" : "all_method_params").append(' ').append("a").append(',');
                buffer.append(dbaUser ? "dba_types" : "all_types").append(' ').append("b").append(' ');
                buffer.append("WHERE").append(' ').append("a.").append("OWNER").append(' ').append('=').append(' ').append("?").append(' ');
                // The names are written into the SQL text rather than bound, so every schema needs
                // its own prepared statement.
                buffer.append("AND").append(' ').append("a.").append("TYPE_NAME").append(' ').append(" in (" + names + ")").append(' ');
                buffer.append("AND").append(" a.PARAM_TYPE_OWNER is not null AND ").append("a.").append("PARAM_TYPE_NAME").append(' ').append('=').append(' ').append("b.").append("TYPE_NAME").append(' ');
                buffer.append("AND").append(' ').append("a.").append("PARAM_TYPE_OWNER").append(' ').append('=').append(' ').append("b.").append("OWNER").append(' ');
                buffer.append("AND").append(' ').append("b.").append("PREDEFINED").append(' ').append('=').append(' ');
                buffer.append('\'').append("NO").append('\'').append(' ');
                buffer.append("AND").append(' ').append("a.").append("PARAM_TYPE_OWNER").append(' ').append("IS").append(' ').append("NOT").append(' ').append("NULL");
                String sql = buffer.toString();
                // The statement for the previous schema is closed before the next is prepared; the
                // outer finally closes the last one.
                if (statement != null)
                    statement.close();
                statement = sqlConnection.prepareStatement(sql);  
                ResultSet rs = null;
                try {
                    statement.setString(1, schemaName);
                    rs = statement.executeQuery();
                    if (rs != null) {
                        while (rs.next()) {
                            String typeName = rs.getString(1);
                            String owner = rs.getString(2);
                            String typecode = rs.getString(3);
                            String superTypeOwner = rs.getString(4);
                            String superTypeName = rs.getString(5);
                            
                            DBObject newType = new DBObject(true, typeName,typecode,owner);
                            newType.setSuperTypeOwner(superTypeOwner);
                            newType.setSuperTypeName(superTypeName);
                            String key = newType.toString();
                            if (!selectedTypes.containsKey(key)) {
                                Object temp = allTypes.get(key);
                                if (temp != null)
                                    newType = (DBObject) temp;
                                types.add(newType);
                                selectedTypes.put(key, newType);
                            }
                            
                            // An unseen supertype is queued as a new DBObject with the subtype's
                            // typecode; allTypes is not consulted for it here.
                            if (superTypeName !=null && !superTypeName.equals("")) {
                                DBObject superType = new DBObject(true, superTypeName, typecode, superTypeOwner);
                                if (!selectedTypes.containsKey(superType.toString())) {
                                    types.add(superType);
                                    selectedTypes.put(superType.toString(), superType);
                                }
                            }
                        }
                        rs.close() ;
                    }
                } catch (Exception e) {
                    LOGGER.error("MOHTypeIncompleteOraclev9i.getParameterTypesMulti():", e);
                } finally {
                    Closeables.close(rs);
                }
            }
        }finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same pattern as getParameterTypesMulti, reading method result types from all_method_results
     * or dba_method_results instead of parameter types.
     */
    private void getMethodResultTypesMulti(Map map, Connection sqlConnection) throws SQLException {
        PreparedStatement statement = null;
        try {
            for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                String schemaName = (String)it.next();
                String names = (String)map.get(schemaName);
                StringBuffer buffer = new StringBuffer();
                buffer.append("SELECT").append(' ').append("DISTINCT").append(' ');
                buffer.append("b.").append("TYPE_NAME").append(',');
                buffer.append("b.").append("OWNER").append(',');
                buffer.append("b.").append("TYPECODE").append(',');
                buffer.append("b.").append("SUPERTYPE_OWNER").append(',');
                buffer.append("b.").append("SUPERTYPE_NAME").append(' ');
                buffer.append("FROM").append(' ').append(dbaUser ? "dba_method_results" : "all_method_results").append(' ').append("a").append(',');
                buffer.append(dbaUser ? "dba_types" : "all_types").append(' ').append("b").append(' ');
                buffer.append("WHERE").append(' ').append("a.").append("OWNER").append(' ').append('=').append(" ?").append(' ');
                // As with parameters, the quoted names are inlined, so each schema gets a freshly
                // prepared statement.
                buffer.append("AND").append(' ').append("a.").append("TYPE_NAME").append(' ').append(" in (" + names + ")").append(' ');
                buffer.append("AND").append(" a.RESULT_TYPE_OWNER is not null AND ").append("a.").append("RESULT_TYPE_NAME").append(' ').append('=').append(' ').append("b.").append("TYPE_NAME").append(' ');
                buffer.append("AND").append(' ').append("a.").append("RESULT_TYPE_OWNER").append(' ').append('=').append(' ').append("b.").append("OWNER").append(' ');
                buffer.append("AND").append(' ').append("b.").append("PREDEFINED").append(' ').append('=').append(' ');
                buffer.append('\'').append("NO").append('\'').append(' ');
                buffer.append("AND").append(' ').append("a.").append("RESULT_TYPE_OWNER").append(' ').append("IS").append(' ').append("NOT").append(' ').append("NULL");
                String sql = buffer.toString();
                if (statement != null)
                	statement.close();
                statement = sqlConnection.prepareStatement(sql);  
                ResultSet rs = null;
                try {
                    statement.setString(1, schemaName);
                    rs = statement.executeQuery();
                    if (rs != null) {
                        while (rs.next()) {
                            String typeName = rs.getString(1);
                            String owner = rs.getString(2);
                            String typecode = rs.getString(3);
                            String superTypeOwner = rs.getString(4);
                            String superTypeName = rs.getString(5);
                            
                            DBObject newType = new DBObject(true, typeName,typecode,owner);
                            newType.setSuperTypeOwner(superTypeOwner);
                            newType.setSuperTypeName(superTypeName);
                            String key = newType.toString();
                            if (!selectedTypes.containsKey(key)) {
                                Object temp = allTypes.get(key);
                                if (temp != null)
                                    newType = (DBObject) temp;
                                types.add(newType);
                                selectedTypes.put(key, newType);
                            }
                            
                            // Supertype handling matches getParameterTypesMulti: an unseen
                            // supertype is queued as a new DBObject with the subtype's typecode.
                            if (superTypeName !=null && !superTypeName.equals("")) {
                                DBObject superType = new DBObject(true, superTypeName, typecode,superTypeOwner);
                                if (!selectedTypes.containsKey(superType.toString())) {
                                    types.add(superType);
                                    selectedTypes.put(superType.toString(), superType);
                                }
                            }
                        }
                        rs.close() ;
                    }
                } catch (Exception e) {
                    LOGGER.error("MOHTypeIncompleteOraclev9i.getMethodResultTypesMulti():", e);
                } finally {
                    Closeables.close(rs);
                }
            }
        }finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * For each object type in the batch that names a supertype, queues that supertype once. When
     * the supertype did not come from extract, its own supertype is looked up so that a later pass
     * can keep climbing the hierarchy.
     */
    private void addSuperTypesMulti(Map map, Connection sqlConnection, List notProcessed) throws SQLException {
        for (Iterator it = notProcessed.iterator(); it.hasNext();) {
            DBObject dbo = (DBObject) it.next();
            String superTypeOwner = dbo.getSuperTypeOwner();
            String superTypeName = dbo.getSuperTypeName();
            if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType()) && superTypeName != null && !superTypeName.equals("")) {
                DBObject superType = new DBObject(true, superTypeName, OBJECT_TYPE, superTypeOwner);
                String key = superType.toString();
                if (!selectedTypes.containsKey(key)) {
                    Object temp = allTypes.get(key);
                    if (temp != null)
                        superType = (DBObject) temp;
                    types.add(superType);
                    selectedTypes.put(key, superType);
                    // Instances taken from allTypes already carry supertype data from extract, so
                    // the lookup is needed only for new ones.
                    if (temp == null) {
                        ResultSet rs = null;
                        // Prepared once per generate call and reused for every lookup; generate
                        // closes it in its finally block.
                        if (supert_statement == null) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("SELECT").append(' ').append("SUPERTYPE_OWNER").append(',');
                            buffer.append("SUPERTYPE_NAME").append(' ');
                            buffer.append("FROM").append(' ').append(dbaUser ? "dba_types" : "all_types").append(' ');
                            buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
                            buffer.append("AND").append(' ').append("TYPE_NAME").append('=').append('?');
                            String sql = buffer.toString();
                            supert_statement = sqlConnection.prepareStatement(sql);
                        }
                        
                        try {
                            supert_statement.setString(1, superTypeOwner);
                            supert_statement.setString(2, superTypeName);
                            rs = supert_statement.executeQuery();
                            if (rs != null) {
                                // Only the first row is read, since owner and type name pick out a
                                // single type.
                                if (rs.next()) {
                                    String superOwner = rs.getString(1);
                                    String superName = rs.getString(2);
                                    superType.setSuperTypeOwner(superOwner);
                                    superType.setSuperTypeName(superName);
                                }
                                rs.close();
                            }
                        } catch (SQLException e) {
                            LOGGER.error("MOHTypeIncompleteOraclev9i.addSuperTypesMulti(): " + e.getMessage());
                        } finally {
                            Closeables.close(rs);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the per-schema queries, runs a single query for the whole batch: all schema names go
     * into one quoted OWNER list and all type-name lists into one TYPE_NAME list. Example: HR to
     * 'A' and SCOTT to 'B','C' gives owner in ('HR','SCOTT') and type_name in ('A','B','C').
     * generate calls it only with a non-empty map.
     */
    private void getCollectionElementTypesMulti(Map map, Connection sqlConnection) throws SQLException {
    	PreparedStatement statement = null;
        try {
        	String schemaNames = null, names = null;
            boolean first = true;
            for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                String schemaName = (String)it.next();
                String names1 = (String)map.get(schemaName);
                if(first) {
                    // Schema names are quoted here because the map keys are bare, while the map
                    // values are already quoted lists.
                    schemaNames = "'" + StringUtilities.fixSingleQuoteInName(schemaName) + "'";
                    names = names1;
                    first = false;
                } else {
                    schemaNames = schemaNames + ",'" + StringUtilities.fixSingleQuoteInName(schemaName) + "'";
                    names = names + "," + names1;
                }
            }
        	
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ').append("DISTINCT").append(' ');
            buffer.append("b.").append("TYPE_NAME").append(',');
            buffer.append("b.").append("OWNER").append(',');
            buffer.append("b.").append("TYPECODE").append(',');
            buffer.append("b.").append("SUPERTYPE_OWNER").append(',');
            buffer.append("b.").append("SUPERTYPE_NAME").append(' ');
            buffer.append("FROM").append(' ').append(dbaUser ? "dba_coll_types" : "all_coll_types").append(' ').append("a").append(',');
            buffer.append(dbaUser ? "dba_types" : "all_types").append(' ').append("b").append(' ');
            buffer.append("WHERE").append(' ').append("a.").append("OWNER").append(' ').append("" + " in (" + schemaNames + ")").append(' ');
            buffer.append("AND").append(' ').append("a.").append("TYPE_NAME").append(' ').append(" in (" + names + ")").append(' ');
            buffer.append("AND").append(" a.ELEM_TYPE_OWNER is not null AND ").append("a.").append("ELEM_TYPE_NAME").append(' ').append('=').append(' ').append("b.").append("TYPE_NAME").append(' ');
            buffer.append("AND").append(' ').append("a.").append("ELEM_TYPE_OWNER").append(' ').append('=').append(' ').append("b.").append("OWNER").append(' ');
            buffer.append("AND").append(' ').append("b.").append("PREDEFINED").append(' ').append('=').append(' ');
            buffer.append('\'').append("NO").append('\'').append(' ');
            buffer.append("AND").append(' ').append("a.").append("ELEM_TYPE_OWNER").append(' ').append("IS").append(' ').append("NOT").append(' ').append("NULL");
            String sql = buffer.toString();
            statement = sqlConnection.prepareStatement(sql);
            ResultSet rs = null;
            try {
            	rs = statement.executeQuery();
                if (rs != null) {
                    while (rs.next()) {
                        String typeName = rs.getString(1);
                        String owner = rs.getString(2);
                        String typecode = rs.getString(3);
                        String superTypeOwner = rs.getString(4);
                        String superTypeName = rs.getString(5);
                        
                        DBObject newType = new DBObject(true, typeName,typecode,owner);
                        newType.setSuperTypeOwner(superTypeOwner);
                        newType.setSuperTypeName(superTypeName);
                        String key = newType.toString();
                        if (!selectedTypes.containsKey(key)) {
                            Object temp = allTypes.get(key);
                            if (temp != null)
                                newType = (DBObject) temp;
                            types.add(newType);
                            selectedTypes.put(key, newType);
                        }
                        
                        // Here, unlike in the parameter and result queries, an unseen supertype is
                        // reused from allTypes when it is present there.
                        if (superTypeName !=null && !superTypeName.equals("")) {
                            DBObject superType = new DBObject(true, superTypeName,typecode,superTypeOwner);
                            key = superType.toString();
                            if (!selectedTypes.containsKey(key)) {
                                Object temp = allTypes.get(key);
                                if (temp != null)
                                    superType = (DBObject) temp;
                                types.add(superType);
                                selectedTypes.put(key, superType);
                            }
                        }
                    }
                    rs.close();
                }
            } catch (Exception e) {
                LOGGER.error("MOHTypeIncompleteOraclev9i.getCollectionElementTypesMulti():", e);
            } finally {
                Closeables.close(rs);
            }
        }finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Per schema, finds the types used by attributes of the listed object types. Each unseen one
     * is queued together with its direct supertype, and extract instances from allTypes are reused
     * for both.
     */
    private void getAttributeTypeMulti(Map map, Connection sqlConnection) throws SQLException {
        PreparedStatement statement = null;
        try {
            for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                String schemaName = (String)it.next();
                String names = (String)map.get(schemaName);
                StringBuffer buffer = new StringBuffer();
                buffer.append("SELECT").append(' ').append("DISTINCT").append(' ');
                buffer.append("b.").append("TYPE_NAME").append(',');
                buffer.append("b.").append("OWNER").append(',');
                buffer.append("b.").append("TYPECODE").append(',');
   	            buffer.append("b.").append("SUPERTYPE_OWNER").append(',');
   	            buffer.append("b.").append("SUPERTYPE_NAME").append(' ');
                buffer.append("FROM").append(' ').append(dbaUser ? "dba_type_attrs" : "all_type_attrs").append(' ').append("a").append(',');
                buffer.append(dbaUser ? "dba_types" : "all_types").append(' ').append("b").append(' ');
                buffer.append("WHERE").append(' ').append("a.").append("OWNER").append(' ').append('=').append(' ').append("?").append(' ');
                buffer.append("AND").append(' ').append("a.").append("TYPE_NAME").append(' ').append(" in (" + names + ")").append(' ');
                buffer.append("AND").append(" a.ATTR_TYPE_OWNER is not null AND ").append("a.").append("ATTR_TYPE_NAME").append(' ').append('=').append(' ').append("b.").append("TYPE_NAME").append(' ');
                buffer.append("AND").append(' ').append("a.").append("ATTR_TYPE_OWNER").append(' ').append('=').append(' ').append("b.").append("OWNER");
                String sql = buffer.toString();
                if (statement != null)
                    statement.close();
                statement = sqlConnection.prepareStatement(sql);  
                ResultSet rs = null;
                try {
                    statement.setString(1, schemaName);
                    rs = statement.executeQuery();
                    if (rs != null) {
                        while (rs.next()) {
                            String typeName = rs.getString(1);
                            String owner = rs.getString(2);
                            String typecode = rs.getString(3);
                            String superTypeOwner = rs.getString(4);
                            String superTypeName = rs.getString(5);
                            
                            DBObject newType = new DBObject(true, typeName,typecode,owner);
                            newType.setSuperTypeOwner(superTypeOwner);
                            newType.setSuperTypeName(superTypeName);
                            String key = newType.toString();
                            if (!selectedTypes.containsKey(key)) {
                                Object temp = allTypes.get(key);
                                if (temp != null)
                                    newType = (DBObject) temp;
                                types.add(newType);
                                selectedTypes.put(key, newType);
                            }
                            
                            if (superTypeName !=null && !superTypeName.equals("")) {
                                DBObject superType = new DBObject(true, superTypeName, typecode,superTypeOwner);
                                key = superType.toString();
                                if (!selectedTypes.containsKey(key)) {
                                    Object temp = allTypes.get(key);
                                    if (temp != null)
                                        superType = (DBObject) temp;
                                    types.add(superType);
                                    selectedTypes.put(key, superType);
                                }
                            }
                        }
                        rs.close();
                    }
                } catch (Exception e) {
                    LOGGER.error("MOHTypeIncompleteOraclev9i.getAttributeTypeMulti():", e);
                } finally {
                    Closeables.close(rs);
                }
            }
        }finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Flags each entry so getNotProcessed1000 no longer returns it; this is what lets the step 3
     * loop in generate come to an end.
     */
    private void markProcessed(List notProcessed) {
        for (Iterator it = notProcessed.iterator(); it.hasNext();) {
            DBObject dbo = (DBObject) it.next();
            dbo.setProcessed(true);
        }        
    }

    /**
     * Finds the model collection type by name or creates one. A name that differs from its
     * upper-case form, such as Phones, is marked as needing quotes, while PHONES is not. An
     * existing type is reused as it is. With an Oracle storage design, the type's proxy gets the
     * owning user and true is returned; without one, false is returned.
     */
    private boolean createCollectionType(StorageDesignOracle storageOracle, DBObject dbo) {
        String name = dbo.getName();
        String schema = dbo.getSchema();
        
        CollectionType type = getDesign().getDataTypesDesign().getCollectionTypeSet().getByName(name);
        if (type == null) {
            type = getDesign().getDataTypesDesign().createCollectionType();
            type.setName(name);
            if (!name.equals(name.toUpperCase()))
                type.setNameHasQuotes(true);
            stampModelObject(type, dbo);
        }
        //set the owner on the storage proxy
        if (storageOracle != null) {
            // The proxy is looked up by the type's object ID. When there is none, no owner is set,
            // but the method still returns true.
            CollectionTypeProxyOracle proxy = (CollectionTypeProxyOracle) storageOracle.getCollectionTypeProxySet().getProxy(type.getObjectID());
            if (proxy != null) {
                UserOracle user = (UserOracle) storageOracle.getUserSet().getByName(schema);
                if (user == null) {
                    user = storageOracle.getUserSet().createUser();
                    user.setName(schema);
                    stampModelObject(user, "", schema);
                }
                proxy.setOwner(user);
                stampModelObject(proxy, dbo);
            }
            return true;
        }
        return false;                        
    }

    /**
     * Works like createCollectionType, except that an existing type has removeAll and
     * removeAllMethods called on it before reuse, and the proxy's name is also set.
     */
    private boolean createStructuredType(StorageDesignOracle storageOracle, DBObject dbo) {
        String name = dbo.getName();
        String schema = dbo.getSchema();
        
        StructuredType type = getDesign().getDataTypesDesign().getStructuredTypeSet().getByName(name);
        if (type != null) {
            type.removeAll();
            type.removeAllMethods();
        } else {
            type = getDesign().getDataTypesDesign().createStructuredType();
            type.setName(name);
            if (!name.equals(name.toUpperCase()))
                type.setNameHasQuotes(true);
            stampModelObject(type, dbo);
        }
        //set the name and owner on the storage proxy
        if (storageOracle != null) {
            StructuredTypeProxyOracle proxy = (StructuredTypeProxyOracle) storageOracle.getStructuredTypeProxySet().getProxy(type.getObjectID());
            if (proxy != null) {
                proxy.setName(name);
                // Users are looked up by schema name and created only when missing, so all types
                // of one schema share one user.
                UserOracle user = (UserOracle) storageOracle.getUserSet().getByName(schema);
                if (user == null) {
                    user = storageOracle.getUserSet().createUser();
                    user.setName(schema);
                    stampModelObject(user, "", schema);
                }
                proxy.setOwner(user);
                stampModelObject(proxy, dbo);
            }
            return true;
        }
        return false;
    }

    /**
     * Groups table and view names by schema for generateAdditionalColumnTypes; a name added twice
     * is kept twice.
     */
    private void addAdditionalType(Map additionalTypes, DBObject dbo) {
        List tableNameList = (List) additionalTypes.get(dbo.getSchema());
        if (tableNameList == null) {
            tableNameList = new ArrayList();
            tableNameList.add(dbo.getName());
            additionalTypes.put(dbo.getSchema(), tableNameList);
        } else
            tableNameList.add(dbo.getName());
    }

    /**
     * Appends each matching entry's name, quoted and passed through fixSingleQuoteInName, to a
     * comma-separated list per schema. Example: HR.ADDR_T and HR.PHONE_T give HR to
     * 'ADDR_T','PHONE_T'. With includeEmptyTypeCode, entries whose kind is null are taken as well.
     */
    private void addAdditionalTypes(Map map, List list, String type, boolean includeEmptyTypeCode) {
        for (Iterator it = list.iterator(); it.hasNext();) {
            DBObject dbo = (DBObject)it.next();
            if (type.equals(dbo.getType()) || (includeEmptyTypeCode && dbo.getType() == null)){
                String key = dbo.getSchema();
                if (!map.containsKey(key)) {
                    map.put(dbo.getSchema(), "'" + StringUtilities.fixSingleQuoteInName(dbo.getName()) + "'");
                }else {
                    String tableNames = (String)map.get(key);
                    tableNames = tableNames + ",'" + StringUtilities.fixSingleQuoteInName(dbo.getName()) + "'";
                    map.put(key, tableNames);
                }
            }
        }
    }

    /**
     * Same list building as addAdditionalTypes, taking only entries of the given kind.
     */
    private void addAdditionalTypesWithAttributes(Map map, List list, String type) {
        for (Iterator it = list.iterator(); it.hasNext();) {
            DBObject dbo = (DBObject)it.next();
            if (type.equals(dbo.getType())) {
                String key = dbo.getSchema();
                if (!map.containsKey(key)) {
                    map.put(dbo.getSchema(), "'" + StringUtilities.fixSingleQuoteInName(dbo.getName()) + "'");
                }else {
                    String tableNames = (String)map.get(key);
                    tableNames = tableNames + ",'" + StringUtilities.fixSingleQuoteInName(dbo.getName()) + "'";
                    map.put(key, tableNames);
                }
            }
        }
    }

    /**
     * Same list building, except that entries owned by ORDSYS are left out, so the method
     * parameter and result queries never run for that schema.
     */
    private void addAdditionalTypesWithMethods(Map map, List list, String type) {
        for (Iterator it = list.iterator(); it.hasNext();) {
            DBObject dbo = (DBObject)it.next();
            if (type.equals(dbo.getType())) {
            	String key = dbo.getSchema();
        		if ("ORDSYS".equalsIgnoreCase(key))
        			continue;
            		
                if (!map.containsKey(key)) {
                    map.put(key, "'" + StringUtilities.fixSingleQuoteInName(dbo.getName()) + "'");
                }else {
                    String tableNames = (String)map.get(key);
                    tableNames = tableNames + ",'" + StringUtilities.fixSingleQuoteInName(dbo.getName()) + "'";
                    map.put(key, tableNames);
                }
            }
        }
    }

    /**
     * Returns at most 1000 unprocessed entries of the given kind, in list order. The size check
     * runs before each element is read, so the list stops at exactly 1000. Example: with 2300
     * unprocessed object types, successive calls separated by markProcessed return 1000, 1000 and
     * then 300.
     */
    private List getNotProcessed1000(List all, String type) {
        List list = new ArrayList();
        for (Iterator it = all.iterator(); it.hasNext();) {
            if (list.size() >= 1000)
                return list;
            DBObject dbo = (DBObject)it.next();
            if (!dbo.isProcessed() && type.equals(dbo.getType()))
                list.add(dbo);
        }
        return list;
    }

    /**
     * @return the types
     */
    public List getAllTypes()
    {
        // Returns the live types list from the last generate, not a copy; it is null until
        // generate has run once.
        return types;
    }
}
