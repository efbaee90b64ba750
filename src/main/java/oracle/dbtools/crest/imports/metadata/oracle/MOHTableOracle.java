package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.MOHTable;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * The tables of the maker's database, read from its dictionary; here the foreign keys that refer to
 * a primary or unique key, which compare restores after it re-creates the key, and the dictionary
 * reads that the other handlers of the maker's database share: objects batched by schema, IN lists
 * of bind markers, comments, and the columns of constraints.
 */
public class MOHTableOracle extends MOHTable {

    private static final Logger LOGGER = new Logger(MOHTableOracle.class);

    /** The most objects of one schema read by one query. */
    public static int batchCount = 500;

    /**
     * When set, the dba_ dictionary views are read. Otherwise the all_ views are read, which show
     * only what the connected user can see.
     */
    protected boolean dbaUser;

    /**
     * The keys of the imported tables by their constraint: owner + constraint name (no separator)
     * to the key, which the views' foreign keys refer to.
     */
    private final Map ukMap = new TreeMap();

    /**
     * The columns of the imported index-organized tables by "owner:table:column position" to the
     * column's ID.
     */
    protected Map colMap = new TreeMap();

    /**
     * dbaUser stays false here, so the all_ views are read.
     */
    public MOHTableOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }

    public MOHTableOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    /** A foreign key as the dictionary holds it. */
    public static class FKTemp {
        public String owner;
        public String name;
        public String table;
        /**
         * This list and refColumns are both read in POSITION order, so the n-th column pairs with
         * the n-th referenced column.
         */
        public final List<String> columns = new ArrayList<String>();
        public String refOwner;
        public String refTable;
        public final List<String> refColumns = new ArrayList<String>();
        public String deleteRule;
        /** The owner and name of the key the foreign key refers to. */
        public String UK_Owner;
        public String UK_Name;
        /** The view that holds the foreign key, for a view's key. */
        public TableView view;
        /** RELY or NORELY. */
        public String rely;
    }

    /**
     * A constraint as the dictionary holds it, until its columns are read: the key it makes (a
     * primary or unique key), or, for a check constraint, its table and condition.
     */
    public static class ConstrHelper {
        public String owner;
        public String cname;
        public String deferred;
        public String deferrable;
        public String status;
        public String validated;
        public String condition;
        public KeyObject key;
        public Table table;
        public TableProxyOracle tableProxy;
        /** The names of the constraint's columns, in their order. */
        public List<String> columns;
    }

    /**
     * Imports the tables, then their check constraints and comments from the dictionary, and keeps their keys
     * by constraint name for the foreign keys of views.
     */
    @Override
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception {
        // ukMap is kept across calls on this handler, so it is emptied first. Otherwise the keys
        // of an earlier import would still be found for the views' foreign keys.
        ukMap.clear();
        super.generate(sqlConnection, selectedObjects, importLog);
        List<DBObject> tables = new ArrayList<DBObject>();
        for (DBObject dbo : getHandledObjects()) {
            if (dbo.getTable() instanceof Table) {
                Table table = (Table) dbo.getTable();
                // The proxy is attached to the DBObject so that later lookups, such as
                // findStorageObject in the user handler, use it instead of searching by owner and
                // name.
                dbo.setTableProxy((TableProxy) getStorageDesign().getTableProxySet().getProxy(table.getObjectID()));
                tables.add(dbo);
                for (KeyObject key : table.getKeys()) {
                    // The key has no separator: schema HR and key EMP_PK give "HREMP_PK". A later
                    // key whose concatenation is equal replaces the earlier entry.
                    ukMap.put(table.getSchema() + key.getName(), key);
                }
            }
        }
        // With no tables, the dictionary is not queried for check constraints at all.
        if (!tables.isEmpty() && getDesign().getSettings().isImportConstraints()) {
            new CheckConstraintsImport(getStorageDesign(), dbaUser, getDbmeHandler()).initCHECK_Constraints(sqlConnection, tables);
        }
        // Table comments are read before column comments. Each reading runs one query per table,
        // so an empty list runs none.
        if (getDesign().getSettings().isImportCommentsInRDBMS()) {
            processTableComments(sqlConnection, tables, 0, dbaUser);
            processColumnComments(sqlConnection, tables, 0, dbaUser);
        }
    }

    /**
     * The maker's database has no information_schema: the check constraints of the tables are read
     * from its dictionary once the tables are made (see {@link #generate}).
     */
    @Override
    protected void handleCheckConstraint(Connection sqlConnection, DBObject dbo, Table table) {
    }

    /**
     * The maker's driver reports a DATE column with the code of TIMESTAMP: its type name, DATE, is
     * taken instead.
     */
    @Override
    public LogicalDatatype getLogicalDatatype(String colDatatype, String dataTypeName, String dbProductName, RDBMSType dbtype) {
        // A DATE column therefore reaches the base class as the name "DATE" in place of the
        // driver's code. Every other type passes its code unchanged.
        return super.getLogicalDatatype("DATE".equals(dataTypeName) ? dataTypeName : colDatatype, dataTypeName, dbProductName, dbtype);
    }

    /**
     * Reads the details of the tables' columns that a release's handler imports beyond
     * {@link MOHTable}'s; {@link #colMap} is filled anew.
     */
    public void initColumns(Connection sqlConnection, List dbos) throws Exception {
        colMap.clear();
    }

    /**
     * @return the tables of the selected schemas (as {@link MOHTable} lists them), without the
     *         materialized views
     */
    protected List getTables(Connection sqlConnection, List schemas) throws Exception {
        return super.extract(sqlConnection, schemas);
    }

    /**
     * @return the materialized views of the selected schemas, from {DBA|ALL}_MVIEWS, as tables
     *         with their build mode
     */
    protected List getMViews(Connection sqlConnection, List schemas) throws Exception {
        List list = new ArrayList();
        // ORDER BY keeps each schema's views sorted by name. The list holds the schemas in the
        // order given.
        String sql = "SELECT MVIEW_NAME, BUILD_MODE FROM " + (dbaUser ? "dba_mviews" : "all_mviews")
                + " WHERE OWNER = ? ORDER BY MVIEW_NAME";
        try (PreparedStatement ps = sqlConnection.prepareStatement(sql)) {
            for (Object o : schemas) {
                DBObject schema = (DBObject) o;
                // Unselected schemas are not queried.
                if (!schema.isSelected()) {
                    continue;
                }
                // The one statement is reused for every schema, with only the owner bind changing.
                ps.setString(1, schema.getName());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        DBObject dbo = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), rs.getString(1), OBJECT_TYPE,
                                schema.getName());
                        dbo.buildMode = rs.getString(2);
                        list.add(dbo);
                    }
                }
            }
        }
        return list;
    }

    /**
     * @return the keys of the imported tables by owner + constraint name
     */
    public Map getUkMap() {
        // This is the map itself, so callers see what the next generate clears and refills.
        return ukMap;
    }

    /**
     * Lists the objects by schema: the schemas in the order first seen, the names of each schema's
     * objects, and each object by "schema.name".
     */
    public static void prepareNameMaps(List<String> schList, Map<String, List<String>> tmap, Map nmap, List selectedObjects) {
        for (Object o : selectedObjects) {
            DBObject dbo = (DBObject) o;
            // Example: schema HR and name EMP give "HR.EMP". A duplicate replaces the earlier
            // object here, while tmap lists the name twice.
            nmap.put(dbo.getSchema() + "." + dbo.getName(), dbo);
            tmap.computeIfAbsent(dbo.getSchema(), k -> new ArrayList<String>()).add(dbo.getName());
            // schList keeps each schema once, in the order it is first seen.
            if (!schList.contains(dbo.getSchema())) {
                schList.add(dbo.getSchema());
            }
        }
    }

    /**
     * As {@link #prepareNameMaps}, with each schema's objects in batches of at most {@code count}.
     */
    public static void prepareNameMapsRestricted(List<String> schList, Map<String, List<List<DBObject>>> masterMap,
            Map<String, DBObject> nmap, List<DBObject> selectedObjects, int count) {
        for (DBObject dbo : selectedObjects) {
            nmap.put(dbo.getSchema() + "." + dbo.getName(), dbo);
            List<List<DBObject>> batches = masterMap.computeIfAbsent(dbo.getSchema(), k -> new ArrayList<List<DBObject>>());
            // A new batch starts when the schema has none or its last batch is full. With count
            // 500, 1201 objects of one schema give batches of 500, 500 and 201. A count of zero or
            // less gives one object per batch.
            if (batches.isEmpty() || batches.get(batches.size() - 1).size() >= count) {
                batches.add(new ArrayList<DBObject>());
            }
            batches.get(batches.size() - 1).add(dbo);
            if (!schList.contains(dbo.getSchema())) {
                schList.add(dbo.getSchema());
            }
        }
    }

    /**
     * @return "column IN (?, ...)" with {@code count} bind markers
     */
    public static String getInParamExpr(int count, String column) {
        // The leading and trailing spaces let the result be joined into SQL without further
        // spacing. Example: 3 and "table_name" give " table_name IN (?, ?, ?) ".
        StringBuilder sb = new StringBuilder(" ").append(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(") ").toString();
    }

    /**
     * @return the IN lists of {@link #getInParamExpr(int, String)} of at most {@code group} markers
     *         each, joined by OR, for {@code count} bind markers in all
     */
    public static String getInParamExpr(int count, String column, int group) {
        StringBuilder sb = new StringBuilder(" (");
        // Example: count 1201 and group 600 give three lists of 600, 600 and 1 markers, joined as
        // ") OR table_name IN (". The markers keep their order, so binds still run in list order.
        for (int done = 0; done < count; done += group) {
            if (done > 0) {
                sb.append("OR");
            }
            sb.append(getInParamExpr(Math.min(group, count - done), column));
        }
        return sb.append(") ").toString();
    }

    /**
     * Sets the comments in the database of the objects' tables or views, from
     * {DBA|ALL}_TAB_COMMENTS.
     */
    public static void processTableComments(Connection conn, List dbos, int cont_id, boolean dba) {
        readComments(conn, dbos, dba, false);
    }

    /**
     * Sets the comments in the database of the columns of the objects' tables or views, from
     * {DBA|ALL}_COL_COMMENTS.
     */
    public static void processColumnComments(Connection conn, List dbos, int cont_id, boolean dba) {
        readComments(conn, dbos, dba, true);
    }

    private static void readComments(Connection conn, List dbos, boolean dba, boolean columns) {
        // Column comments add COLUMN_NAME as the third column, which rs.getString(3) reads below.
        // Rows with no comment are filtered out by the query.
        String sql = "SELECT TABLE_NAME, COMMENTS" + (columns ? ", COLUMN_NAME" : "") + " FROM "
                + (dba ? "dba" : "all") + (columns ? "_col_comments" : "_tab_comments")
                + " WHERE OWNER = ? AND COMMENTS IS NOT NULL AND TABLE_NAME = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (Object o : dbos) {
                DBObject dbo = (DBObject) o;
                // Only objects whose model table is a ContainerObject can hold comments. Other
                // objects are skipped.
                if (!(dbo.getTable() instanceof ContainerObject)) {
                    continue;
                }
                ContainerObject container = (ContainerObject) dbo.getTable();
                ps.setString(1, dbo.getSchema());
                ps.setString(2, dbo.getName());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // A column the model does not have gives null, and its comment is dropped.
                        ModelIDObject object = columns ? container.getElementByName(rs.getString(3)) : container;
                        if (object != null) {
                            object.setCommentInRDBMS(rs.getString(2));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // The catch is outside the loop, so one failed query leaves all remaining objects
            // without comments.
            LOGGER.error("MOHTableOracle comments:", e);
        }
    }

    /**
     * Reads the columns of the constraints from {DBA|ALL}_CONS_COLUMNS: each helper gets their
     * names, and its key (when it makes one) the columns of its table or view; each foreign key the
     * names of its columns.
     */
    public static void initConstraintColumns(Connection conn, Map ukMap, List fkTempList, List<ConstrHelper> clist, boolean dba) {
        String sql = "SELECT COLUMN_NAME FROM " + (dba ? "dba" : "all")
                + "_cons_columns WHERE OWNER = ? AND CONSTRAINT_NAME = ? ORDER BY POSITION";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (ConstrHelper ch : clist) {
                // Each call replaces the helper's column names rather than adding to them.
                ch.columns = new ArrayList<String>();
                readColumns(ps, ch.owner, ch.cname, ch.columns);
                if (ch.key != null) {
                    ContainerObject container = ch.key.getContainerWithKeyObject();
                    for (String name : ch.columns) {
                        ContainedObject column = container.getElementByName(name);
                        // Columns the container lacks are skipped, and a column already in the key
                        // is not added twice. A repeated call therefore leaves the key unchanged.
                        if (column != null && !ch.key.getElementsCollection().contains(column)) {
                            ch.key.add(column);
                        }
                    }
                }
            }
            for (Object o : fkTempList) {
                FKTemp fk = (FKTemp) o;
                // Foreign keys whose columns are already read are skipped, so their lists are not
                // filled twice.
                if (fk.columns.isEmpty()) {
                    readColumns(ps, fk.owner, fk.name, fk.columns);
                }
            }
        } catch (SQLException e) {
            // As in readComments, one error ends the reading for all remaining helpers and foreign
            // keys.
            LOGGER.error("MOHTableOracle.initConstraintColumns():", e);
        }
    }

    /**
     * A primary or unique key of the database (the source key) that a key of the model (the child
     * key) stands for.
     */
    public static class PK_UK_helper {
        final KeyObject child;
        final KeyObject source;

        public PK_UK_helper(KeyObject child, KeyObject source) {
            this.child = child;
            // When no source key is given, the child stands for itself.
            this.source = source == null ? child : source;
        }

        public PK_UK_helper(KeyObject key) {
            this(key, key);
        }

        /** @return the key's constraint as the database names it: owner.name */
        public String getID() {
            // Example: schema HR and key EMP_PK give "HR.EMP_PK". The keys of ukMap, by contrast,
            // have no dot.
            return source.getContainerWithKeyObject().getSchema() + "." + source.getName();
        }
    }

    /**
     * @return the foreign keys of the database that refer to the keys, with their columns and the
     *         columns they refer to, from {DBA|ALL}_CONSTRAINTS and _CONS_COLUMNS
     */
    public static List<FKTemp> getFKDefinitionsForPK_UK(Connection conn, Map<String, PK_UK_helper> keys, boolean dba) {
        String views = dba ? "DBA" : "ALL";
        List<FKTemp> list = new ArrayList<FKTemp>();
        // The self-join on r_owner and r_constraint_name finds the table of the referenced key.
        // The two binds select the foreign keys of one key.
        String sql = "select c.owner, c.constraint_name, c.table_name, c.r_owner, r.table_name, c.delete_rule,"
                + " c.r_constraint_name from " + views + "_constraints c join " + views + "_constraints r"
                + " on r.owner = c.r_owner and r.constraint_name = c.r_constraint_name"
                + " where c.constraint_type = 'R' and c.r_owner = ? and c.r_constraint_name = ?";
        String columns = "select column_name from " + views + "_cons_columns where owner = ? and constraint_name = ?"
                + " order by position";
        // Both statements are prepared once and reused for every key and every foreign key found.
        try (PreparedStatement fks = conn.prepareStatement(sql); PreparedStatement cols = conn.prepareStatement(columns)) {
            for (PK_UK_helper key : keys.values()) {
                fks.setString(1, key.source.getContainerWithKeyObject().getSchema());
                fks.setString(2, key.source.getName());
                try (ResultSet rs = fks.executeQuery()) {
                    while (rs.next()) {
                        FKTemp fk = new FKTemp();
                        fk.owner = rs.getString(1);
                        fk.name = rs.getString(2);
                        fk.table = rs.getString(3);
                        fk.refOwner = rs.getString(4);
                        fk.refTable = rs.getString(5);
                        fk.deleteRule = rs.getString(6);
                        readColumns(cols, fk.owner, fk.name, fk.columns);
                        // The referenced columns are read under the referenced owner and the
                        // constraint name from the row's seventh column.
                        readColumns(cols, fk.refOwner, rs.getString(7), fk.refColumns);
                        list.add(fk);
                    }
                }
            }
        } catch (SQLException e) {
            // On an error, the foreign keys read so far are still returned.
            Logger.error(e);
        }
        return list;
    }

    /**
     * Rows are appended in POSITION order, and the list is not cleared first.
     */
    private static void readColumns(PreparedStatement cols, String owner, String constraint, List<String> into)
            throws SQLException {
        cols.setString(1, owner);
        cols.setString(2, constraint);
        try (ResultSet rs = cols.executeQuery()) {
            while (rs.next()) {
                into.add(rs.getString(1));
            }
        }
    }
}
