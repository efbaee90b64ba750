/*
 * Holds the shared model of a database view: its select list as contained elements, the tables and
 * views it reads from, WHERE, GROUP BY, HAVING and ORDER BY parts, optimizer hints, free-form SQL,
 * and the key, index and foreign-key bookkeeping it inherits from FKContainer. generateSQL reads
 * these pieces and the used-container list to build a CREATE VIEW statement, with names formatted
 * and resolved through a storage design. Subclasses supply the concrete element type and the
 * container-registration methods. In a relational design the view listens to its own key set, and
 * changed keeps four placeholder collections in step with key additions and removals.
 * getContainersMaps, applyContainers, getOrderByMaps and applyOrderByMaps turn containers and
 * ORDER BY entries into plain maps and back.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.OptimizerHint;
import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.logical.LogicalDesign;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.ColumnView;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociationReference;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociationSet;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.relational.ViewIndex;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;
import oracle.dbtools.crest.swingui.editor.viewbuilder.SQLNameHelper;
import oracle.dbtools.crest.util.logging.Logger;

public abstract class AbstractView extends FKContainer implements
        ContainerObjectListener {

    /**
     * Stored as the pkSet element descriptor in place of a class, so pkSet entries can be told
     * apart from the unique-constraint entries, which also use ViewIndex.
     */
    public static final String PK_INDEX = "PK_INDEX.class";

    /**
     * Typed empty array passed to toArray, so getFKAssociations returns a FKIndexAssociation[] and
     * not an Object[].
     */
    private static final Object[] INDEX_ASSOCIATION_PROTO = FKIndexAssociationSet.PROTOTYPE_ARRAY;

    public static final String VALUE_ASCENDING = "ASC";

    public static final String VALUE_DESCENDING = "DESC";

    /**
     * Key under which getContainersMaps writes a container's object ID, and under which
     * applyContainers reads it back.
     */
    public static final String CONTAINER_ID = "containerID";

    /**
     * Key for a container alias in the maps from getContainersMaps; the key is left out when the
     * alias is empty.
     */
    public static final String ALIAS = "alias";

    /**
     * The next four keys name the entries of each ORDER BY map built by getOrderByMaps and read by
     * applyOrderByMaps.
     */
    private static final String ID = "id";

    private static final String SORT = "sort";

    private static final String NAME = "name";

    /**
     * Holds the ID of a referenced column; REF_VIEW_ELEM_ID is written only when this one is
     * absent.
     */
    private static final String REF_ELEM_ID = "relem_id";

    private static final String REF_VIEW_ELEM_ID = "rvelem_id";

    /**
     * Choice list for sort direction; getSortOrder falls back to its first value, VALUE_ASCENDING.
     */
    public static final String[] SORT_ORDER_CHOICES = {VALUE_ASCENDING,
            VALUE_DESCENDING};

    public static final String DB2_SYNTAX_PROVIDER = "DB2";

    public static final String FIREBIRD_SYNTAX_PROVIDER = "Firebird";

    public static final String INFORMIX_SYNTAX_PROVIDER = "Informix";

    public static final String MSSQL_SYNTAX_PROVIDER = "MSSQL";

    public static final String MYSQL_SYNTAX_PROVIDER = "MySQL";

    /* default */public static final String ORACLE_SYNTAX_PROVIDER = "Oracle";

    public static final String POSTGRESQL_SYNTAX_PROVIDER = "PostgreSQL";

    public static final String SQL2003_SYNTAX_PROVIDER = "SQL2003";

    public static final String SQL89_SYNTAX_PROVIDER = "SQL89";

    public static final String SQL92_SYNTAX_PROVIDER = "SQL92";

    public static final String SQLITE_SYNTAX_PROVIDER = "SQLite";

    public static final String SYBASE_SYNTAX_PROVIDER = "Sybase";

    /**
     * Lists nine of the provider names declared above; SQL2003, SQL89 and SQL92 are not in this
     * array.
     */
    public static final String[] DB_SYNTAX_PROVIDERS = {DB2_SYNTAX_PROVIDER,
            FIREBIRD_SYNTAX_PROVIDER, INFORMIX_SYNTAX_PROVIDER,
            MSSQL_SYNTAX_PROVIDER, MYSQL_SYNTAX_PROVIDER,
            ORACLE_SYNTAX_PROVIDER, POSTGRESQL_SYNTAX_PROVIDER,
            SQLITE_SYNTAX_PROVIDER, SYBASE_SYNTAX_PROVIDER};

    /**
     * where, groupBy and having are raw SQL fragments inserted verbatim by generateSQL; an empty
     * string omits the clause.
     */
    protected String where = "";

    protected String groupBy = "";

    protected String having = "";

    protected boolean userDefined = false;

    protected String userDefinedSQL = "";

    /**
     * Maps a table alias to the object ID of the table or view it stands for; read by
     * getContainerID and pruned by clear.
     */
    protected Map containerMap = new HashMap();

    protected List tables;

    protected List views;

    /**
     * Maps an ORDER BY element's object ID to "ASC" or "DESC"; orderByList keeps the order of the
     * same elements.
     */
    protected Map orderByMap = new HashMap();

    protected List orderByList;

    /**
     * Elements used to build GROUP BY when the groupBy text is empty.
     */
    protected List groupByList = new ArrayList();

    protected List<OptimizerHint> optimizerHints = new ArrayList<OptimizerHint>();

    /**
     * Placeholder children shown for this view in the object tree; the tree methods below read it.
     */
    protected DesignObjectCollection phelements = new DesignObjectCollection();

    /**
     * ContainerHolder entries in FROM-clause order; getUsedContainers may first add views that are
     * still pending.
     */
    protected List usedContainers = new ArrayList();

    /**
     * ViewNotAdded entries kept until the design has finished loading, then turned into used
     * containers by getUsedContainers.
     */
    protected List viewsNotAdded = new ArrayList();

    private String layoutSQL = "";

    /**
     * SQLNameHelper entries for the objects named in the view's SQL; getUsedObjectsList returns
     * the same list.
     */
    protected List sqlNames = new ArrayList();

    private boolean includeSchemaNameInQuery = false;

    private boolean validSQL = true;

    private boolean parsed = false;

    private boolean incorrectSQL = false;

    private String useObjectsOnlyFrom = "";

    private String syntaxProvider = ORACLE_SYNTAX_PROVIDER;

    private String abbreviation = "";

    /**
     * The four collections below, and indexOnlySet, exist only after initIndexFilters has run,
     * which the constructor does only for a relational design part.
     */
    protected DesignObjectCollection fkSet;

    protected DesignObjectCollection indSet;

    protected DesignObjectCollection pkSet;

    protected DesignObjectCollection unSet;

    /**
     * The inherited key set; initIndexFilters registers this view as a listener on it.
     */
    private KeyObjectSet allkeys;

    protected DesignObjectCollection indexOnlySet;

    /**
     * Maps a generator ID to the set of FK associations created for it; a TreeMap keeps the IDs
     * sorted.
     */
    private Map generatedLists = new TreeMap();

    private String originalTableID = "";

    private String selectDef = null;

    private static final Logger LOGGER = new Logger(AbstractView.class);

    public static final String TYPE_NAME = "View";

    /**
     * phelements gets this view as parent first; the index filters are built only for a
     * RelationalDesign, so in other design parts the key placeholder sets stay null.
     */
    public AbstractView(DesignPart designPart) {
        super(designPart);
        phelements.setParent(this);
        orderByList = new ArrayList();
        tables = new ArrayList();
        views = new ArrayList();
        if (designPart instanceof RelationalDesign) {
            initIndexFilters();
        }
    }

    /**
     * Builds one placeholder collection each for indexes, primary keys, unique constraints and
     * foreign keys, and names them with localised labels. After allkeys.addSetListener(this), each
     * key added to or removed from the key set reaches changed(DesignObjectSet, SetEvent), which
     * files it into one of these collections. indexOnlySet is not created here; it is the
     * design-wide collection taken from the RelationalDesign, so additions made later are seen by
     * the whole design.
     */
    public void initIndexFilters() {
        allkeys = getKeySet();
        indSet = new DesignObjectCollection();
        pkSet = new DesignObjectCollection();
        unSet = new DesignObjectCollection();
        fkSet = new DesignObjectCollection();
        unSet.setParent(this);
        pkSet.setParent(this);
        indSet.setParent(this);
        fkSet.setParent(this);
        indSet.setDesign(getDesign());
        indSet.setName(Messages.getString("Table.Indexes"));
        indSet.setParent(this);
        fkSet.setDesign(getDesign());
        fkSet.setName(Messages.getString("Table.ForeignKeys"));
        pkSet.setDesign(getDesign());
        pkSet.setName(Messages.getString("Table.PrimaryKeys"));
        unSet.setDesign(getDesign());
        unSet.setName(Messages.getString("Table.UniqueConstraints"));
        fkSet.setParent(this);
        allkeys.addSetListener(this);
        if (getDesignPart() != null) {
            indexOnlySet = ((RelationalDesign) getDesignPart())
                    .getIndexOnlyPlaceHolderSet();
        }
        indSet.setElementDescriptor(ViewIndex.class);
        pkSet.setElementDescriptor(PK_INDEX);
        unSet.setElementDescriptor(ViewIndex.class);
        fkSet.setElementDescriptor(FKIndexAssociation.class);
    }

    public String getObjectTypeName() {
        return TYPE_NAME;
    }

    /**
     * Always throws; containers are registered through addToContainers or applyContainers.
     */
    public void setContainers(DesignObjectSet set) {
        throw new RuntimeException(
                "Should not be used, table set is found dynamically");
    }

    public abstract String getIDPrefix();

    public abstract DesignObjectSet getContainedSet();

    public abstract void addToContainers(ContainerObject container,
            String alias);

    public abstract void addToContainers(String containerID, String alias);

    public abstract void clearContainers();

    public abstract void clearElements(ContainerObject container);

    public abstract void clearOrderByElements(ContainerObject container);

    public abstract void updateElements(List elements);

    public abstract AbstractViewElement createViewElement(
            DesignPart designPart);

    public abstract DesignObjectSet getTableSet();

    /**
     * The next five methods present the phelements placeholders as this view's children in a tree;
     * a view with no placeholders is a leaf.
     */
    public int getIndexOf(ContainedObject object) {
        return phelements.getIndexOf(object);
    }

    public int getNumberOfChildren() {
        return phelements.size();
    }

    public ModelObject getChild(int index) {
        return phelements.getChild(index);
    }

    public int getIndexForChild(ModelObject child) {
        return phelements.getIndexForChild(child);
    }

    public boolean isLeaf() {
        return phelements.size() < 1;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public String getHaving() {
        return having;
    }

    public void setHaving(String having) {
        this.having = having;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void removeAllFromOrderBy() {
        orderByMap.clear();
        orderByList.clear();
    }

    /**
     * A column that has no entry in orderByMap is reported as ascending, so callers never get
     * null.
     */
    public String getSortOrder(ContainedObject column) {
        String sortOrder = (String) orderByMap.get(column.getObjectID());
        if (sortOrder == null) {
            sortOrder = VALUE_ASCENDING;
        }
        return sortOrder;
    }

    public List getOrderByList() {
        return orderByList;
    }

    /**
     * Same lookup as the overload above, keyed directly by object ID; missing IDs give "ASC".
     */
    public String getSortOrder(String objectID) {
        String sortOrder = (String) orderByMap.get(objectID);
        if (sortOrder == null) {
            sortOrder = VALUE_ASCENDING;
        }
        return sortOrder;
    }

    public Map getOrderByMap() {
        return orderByMap;
    }

    /**
     * Copies the elements into a separate list before removing them, so remove does not change the
     * collection while it is being iterated.
     */
    public void removeAllElements() {
        List list = new ArrayList();
        Iterator it = getElementsCollection().iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }

        it = list.iterator();
        while (it.hasNext()) {
            remove((ContainedObject) it.next());
        }
    }

    /**
     * Resets the FROM and ORDER BY state only; the elements themselves, groupByList and the SQL
     * fragments stay as they are.
     */
    public void removeAllFromElements() {
        containerMap.clear();
        tables.clear();
        views.clear();
        usedContainers.clear();
        orderByList.clear();
        orderByMap.clear();
    }

    public void setDesign(Design design) {
        super.setDesign(design);
    }

    /**
     * Drops both the sort direction and the list entry, so orderByMap and orderByList stay
     * consistent.
     */
    public void removeFromOrderBy(ContainedObject object) {
        orderByMap.remove(object.getObjectID());
        orderByList.remove(object);
    }

    /**
     * Returns null when the alias has not been registered.
     */
    public String getContainerID(String alias) {
        return (String) containerMap.get(alias);
    }

    public List getTables() {
        return tables;
    }

    public void setTables(List tables) {
        this.tables = tables;
    }

    public List getViews() {
        return views;
    }

    public void setViews(List views) {
        this.views = views;
    }

    public Map getContainerMap() {
        return containerMap;
    }

    public boolean getUserDefined() {
        return userDefined;
    }

    public void setUserDefined(boolean userDefined) {
        this.userDefined = userDefined;
    }

    public String getUserDefinedSQL() {
        return userDefinedSQL;
    }

    /**
     * The current name is used as a regular-expression pattern and newName as a replacement
     * string, as String.replaceAll defines; every match in the SQL is replaced.
     */
    public String getUserDefinedSQL(String newName) {
        return userDefinedSQL.replaceAll(getName(), newName);
    }

    /**
     * A non-blank value switches the view to user-defined SQL; a blank value leaves userDefined as
     * it was.
     */
    public void setUserDefinedSQL(String userDefinedSQL) {
        this.userDefinedSQL = userDefinedSQL;
        if (!"".equals(userDefinedSQL.trim())) {
            setUserDefined(true);
        }
    }

    /**
     * Unlinks one container from this view. The alias keys are first copied to an array so that
     * entries can be removed from containerMap while the loop runs, and IDs are compared
     * case-insensitively. Elements are cleared only when the container is another object and not
     * the view itself; ORDER BY elements are cleared in either case.
     */
    public void clear(ContainerObject container) {
        tables.remove(container);
        views.remove(container);
        Object[] obj = containerMap.keySet().toArray();
        for (int i = obj.length - 1; i >= 0; i--) {
            String alias = (String) obj[i];
            String containerID = (String) containerMap.get(alias);
            if (container.getObjectID().equalsIgnoreCase(containerID)) {
                containerMap.remove(alias);
            }
        }
        if (container != this) {
            clearElements(container);
        }
        clearOrderByElements(container);
    }

    public String getCaption() {
        return "Query";
    }

    public List getGroupByList() {
        return groupByList;
    }

    public void addGroupByList(ContainedObject element) {
        groupByList.add(element);
    }

    public void removeAllGroupByList() {
        groupByList.clear();
    }

    public List<OptimizerHint> getOptimizerHints() {
        return optimizerHints;
    }

    public void setOptimizerHints(List<OptimizerHint> optimizerHints) {
        this.optimizerHints = optimizerHints;
    }

    /**
     * The new hint starts with empty text and is appended to the list, so callers fill it in after
     * it has been added.
     */
    public OptimizerHint createOptimizerHint() {
        OptimizerHint hint = new OptimizerHint("");
        optimizerHints.add(hint);
        return hint;
    }

    public boolean canCopy() {
        return true;
    }

    /**
     * Linear scan comparing object IDs exactly (case-sensitive); returns null when no object
     * matches.
     */
    public DesignObject getObjectByID(List list, String objectID) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            DesignObject object = (DesignObject) it.next();
            if (objectID.equals(object.getObjectID())) {
                it = null;
                return object;
            }
        }
        return null;
    }

    /**
     * Empties the SQL text fields and then removes every contained object through the inherited
     * removeAll.
     */
    protected void clearStructure() {
        userDefinedSQL = "";
        where = "";
        groupBy = "";
        having = "";
        removeAll();
    }

    /**
     * Brings the elements in line with the structured type the view is based on, if there is one.
     * Non-OID elements whose struct attribute ID matches no type element are removed first.
     * updateElements then lets the subclass add or refresh elements, and the final loop moves each
     * matching element to its attribute's position. For example, with type attributes [x, y] and
     * elements [y, x], the element for x is moved to index 0 and the one for y to index 1.
     */
    protected void updateStructure() {
        StructuredType st = getBasedOnStructuredType();
        if (st != null) {
            List stElems = st.getAllElements();
            ContainedObject[] coar = getElements();
            for (int i = 0; i < coar.length; i++) {
                if (!coar[i].isOid()) {
                    TypeElement te = findTypeElement(stElems, coar[i]
                            .getStructAttributeID());
                    if (te == null) {
                        coar[i].remove();
                    }
                }
            }
            updateElements(stElems);
            for (int i = 0; i < stElems.size(); i++) {
                TypeElement te = (TypeElement) stElems.get(i);
                ContainedObject co = getElementByStructAttributeID(te
                        .getObjectID());
                if (co != null) {
                    moveToIndex(co, i);
                }
            }
        }
    }

    /**
     * Attribute IDs are compared case-insensitively; returns null when none match.
     */
    private TypeElement findTypeElement(List list, String id) {
        for (int i = 0; i < list.size(); i++) {
            TypeElement te = (TypeElement) list.get(i);
            if (te.getObjectID().equalsIgnoreCase(id)) {
                return te;
            }
        }
        return null;
    }

    public void getElements(String statement) {
        getElements(statement, true);
    }

    public void getElements(String statement, boolean asSelectOnly) {
    }

    /**
     * Only the trimmed name is checked for a space, but the untrimmed name is what gets quoted:
     * "Order Id" becomes "\"Order Id\"", while "Amount" comes back unchanged.
     */
    protected String appendQuotes(String name) {
        if (name.trim().indexOf(' ') > -1) {
            return "\"" + name + "\"";
        }
        return name;
    }

    public String generateSQL() {
        return generateSQL(null);
    }

    /**
     * Joins the GROUP BY values of groupByList with a comma and a line break; an empty list gives
     * "", so generateSQL then omits the clause.
     */
    protected String generateGroupBy() {
        StringBuffer buff = new StringBuffer();
        boolean first = true;
        Iterator it = groupByList.iterator();
        while (it.hasNext()) {
            AbstractViewElement elem = (AbstractViewElement) it.next();
            if (first) {
                first = false;
            } else {
                buff.append(",");
                buff.append("\n");
            }
            buff.append(getGroupByValue(elem));
        }
        return buff.toString();
    }

    /**
     * An element's expression takes priority; otherwise the name is used, quoted when it contains
     * a space, and prefixed with its quoted table alias when it has one, for example t.amount or
     * "My T"."Unit Price".
     */
    private String getGroupByValue(AbstractViewElement clmView) {
        if (!"".equals(clmView.getExpression())) {
            return clmView.getExpression();
        }

        String name = appendQuotes(clmView.getName());
        if (!clmView.getTableAlias().equalsIgnoreCase("")) {
            return appendQuotes(clmView.getTableAlias()) + "."
                    + name;
        }
        return name;
    }

    /**
     * Builds the full CREATE VIEW text, or returns "" when the view has no elements. With a null
     * argument the storage design comes from the relational design part, or otherwise from the
     * design for the selected RDBMS site. The output holds the column list, SELECT with at most
     * one optimizer hint, the select items, FROM, and then WHERE, GROUP BY, HAVING and ORDER BY
     * when each one is present. It ends with ';'.
     */
    public String generateSQL(StorageDesign sdin) {
        StorageDesign sd = sdin;
        if (sd == null) {
            DesignPart dp = getDesignPart();
            if (dp instanceof RelationalDesign) {
                sd = ((RelationalDesign) dp).getStorageDesign();
            } else {
                sd = dp.getDesign().getStorageDesign(
                        dp.getSelectedRDBMSSite());
            }
        }
        StringBuffer buff = new StringBuffer();
        Object[] allElements = getElements();
        // The column list uses each element's alias, or its referenced name when there is no
        // alias, and skips elements where both are empty. For elements named a and b it gives "\n
        // ( a\n   , b )" after the view name.
        if (allElements.length > 0) {
            buff = new StringBuffer("CREATE VIEW ");
            buff.append(sd.getFormatedName(this));
            int i = 0;

            for (int k = 0; k < allElements.length; k++) {
                AbstractViewElement col = (AbstractViewElement) allElements[k];
                String name = col.getAlias().trim();
                if ("".equals(name)) {
                    name = col.getReferencedName();
                }
                if (!name.equalsIgnoreCase("")) {
                    if (i == 0) {
                        buff.append("\n");
                        buff.append("  (");
                    } else {
                        buff.append("\n").append("   ").append(
                                ",");
                    }

                    buff.append(' ');
                    buff.append(sd.getFormatedName(name));
                    i++;
                }
            }

            buff.append(' ').append(')').append("\n");
            buff.append(" AS SELECT");
            if (!optimizerHints.isEmpty()) {
                for (int j = 0; j < optimizerHints.size(); j++) {
                    OptimizerHint hint = optimizerHints.get(j);
                    if (hint.isOrderedHint()) {
                        buff.append(" /*+");
                        buff.append(' ').append(hint.getHint());
                        buff.append(' ').append("*/");
                        break;
                    }
                }
            }
            buff.append("\n").append("   ");

            i = 0;
            // Each select item is shaped by how the element is sourced. A column from a container
            // gets the holder's alias as prefix and its own alias after it, for example e.ename
            // emp_name. An element with no container but an expression is written as the
            // expression followed by the alias. Any other element is written as the referenced
            // name followed by the alias.
            for (int k = 0; k < allElements.length; k++) {
                AbstractViewElement col = (AbstractViewElement) allElements[k];

                String name = sd.getFormatedName(col.getReferencedName());
                ContainerObject container = col.getReferencedContainer();
                if (container != null) {
                    ContainerHolder ch = getContainerHolderFor(container);
                    if (ch != null && ch.getAlias() != null
                            && !"".equals(ch.getAlias().trim())) {
                        name = sd.getFormatedName(ch.getAlias().trim())
                                + '.' + name;
                    }
                    if (!"".equalsIgnoreCase(col.getAlias())) {
                        name = name + ' ' +
                                sd.getFormatedName(col.getAlias().trim());
                    }
                } else if (!col.getExpression().equalsIgnoreCase("")) {
                    name = col.getExpression() + ' ' +
                            sd.getFormatedName(col.getAlias().trim());
                } else {
                    name = name + ' ' +
                            sd.getFormatedName(col.getAlias().trim());
                }

                if (i > 0) {
                    buff.append("\n").append("   ").append(
                            ",");
                }
                buff.append(' ').append(name);
                i++;
            }

            // tables and views decide only whether the FROM keyword is written; the FROM entries
            // themselves come from getUsedContainers, which may first resolve pending views.
            List allTables = new ArrayList();
            allTables.addAll(tables);
            allTables.addAll(views);

            if (allElements.length > 0) {
                if (allTables.size() > 0) {
                    buff.append("\n");
                    buff.append(" FROM ").append("\n");
                }

                i = 0;
                for (Iterator it = getUsedContainers().iterator(); it
                        .hasNext();) {
                    if (i > 0) {
                        buff.append(",").append(
                                "\n").append("    ");
                    } else {
                        buff.append("    ");
                    }
                    ContainerHolder ch = (ContainerHolder) it.next();
                    DesignObject dobj = ch.getContainer();
                    String contName = dobj.getName();
                    // A table or view is written under the long name of the storage proxy
                    // generated from it, when such a proxy exists; otherwise the model object's
                    // name is used.
                    if (sd != null) {
                        if (dobj instanceof Table) {
                            TableProxy tp = (TableProxy) sd
                                    .getTableProxySet().getObjectGeneratedBy(
                                            dobj.getObjectID());
                            if (tp != null) {
                                contName = tp.getLongName();
                            }
                        } else if (dobj instanceof TableView) {
                            TableViewProxy tp = (TableViewProxy) sd.getTableViewProxySet()
                                    .getObjectGeneratedBy(
                                            dobj.getObjectID());
                            if (tp != null) {
                                contName = tp.getLongName();
                            }
                        }
                    }
                    buff.append(sd.getFormatedName(contName)).append(' ')
                            .append(sd.getFormatedName(ch.getAlias()));
                    i++;
                }
            }

            if (!"".equalsIgnoreCase(where)) {
                buff.append("\n");
                buff.append(" WHERE ").append("\n").append(
                        "    ");
                buff.append(where);
            }

            // An empty groupBy is filled from groupByList on each call and not stored, so later
            // changes to groupByList are followed.
            String groupByText = groupBy;
            if ("".equalsIgnoreCase(groupByText)) {
                groupByText = generateGroupBy();
            }
            if (!"".equalsIgnoreCase(groupByText)) {
                buff.append("\n");
                buff.append(" GROUP BY ").append("\n").append(
                        "    ");
                buff.append(groupByText);
            }

            if (!"".equalsIgnoreCase(having)) {
                buff.append("\n");
                buff.append(" HAVING ").append("\n").append(
                        "    ");
                buff.append(having);
            }

            // An ORDER BY entry is written under the alias of the first element whose name matches
            // it (ignoring case), or under its own name when that alias is empty. The direction is
            // read from orderByMap.
            if (orderByList.size() > 0) {
                buff.append("\n");
                buff.append(" ORDER BY ").append("\n");
                i = 0;
                for (Iterator it = orderByList.iterator(); it.hasNext();) {
                    AbstractViewElement clmView = (AbstractViewElement) it
                            .next();
                    String colName = "";
                    for (int k = 0; k < allElements.length; k++) {
                        AbstractViewElement col = (AbstractViewElement) allElements[k];
                        if (clmView.getName().equalsIgnoreCase(col.getName())) {
                            colName = col.getAlias().trim();
                            break;
                        }
                    }
                    if (colName.equalsIgnoreCase("")) {
                        colName = clmView.getName();
                    }
                    String sort = getOrderByMap().get(clmView.getObjectID())
                            .toString();

                    if (i > 0) {
                        buff.append(",").append("\n").append(
                                "   ");
                    } else {
                        buff.append("   ");
                    }
                    buff.append(' ').append(sd.getFormatedName(colName))
                            .append(' ').append(sort);
                    i++;
                }
                buff.append("\n");
            }
            buff.append(';');
        }
        return buff.toString();
    }

    /**
     * Pairs a table or view with the alias it has in this view's FROM clause; a null alias is
     * stored as "".
     */
    public class ContainerHolder {

        private String alias = "";

        private ContainerObject container;

        public ContainerHolder(ContainerObject container, String alias) {
            if (alias != null) {
                this.alias = alias;
            }
            this.container = container;
        }

        public String getAlias() {
            return alias;
        }

        public ContainerObject getContainer() {
            return container;
        }
    }

    /**
     * Once the design has finished loading, pending views are resolved by ID in the relational
     * design's view set and inserted at the front of usedContainers, keeping their pending order.
     * A view whose ID is unknown, or whose ID and alias already appear, is skipped. In a
     * LogicalDesign every pending entry is skipped. In all cases the pending list is emptied
     * afterwards, so this resolution happens at most once per batch.
     */
    public List getUsedContainers() {
        if (!getDesign().isLoading() && viewsNotAdded.size() > 0) {
            Iterator it = viewsNotAdded.iterator();
            int index = 0;
            while (it.hasNext()) {
                ViewNotAdded view = (ViewNotAdded) it.next();
                ContainerHolder ch = null;
                if (getDesignPart() instanceof LogicalDesign) {
                    continue;
                }
                ch = new ContainerHolder(
                        (TableView) ((RelationalDesign) getDesignPart())
                                .getTableViewSet().getObjectByID(
                                        view.getId()), view.getAlias());
                if (ch.getContainer() != null && !usedContainers.contains(ch)
                        && checkObjectId(view.getId(), view.getAlias())) {
                    usedContainers.add(index++, ch);

                }
            }
            viewsNotAdded.clear();
        }
        return usedContainers;
    }

    /**
     * Returns false when a used container already has this ID and alias, both compared
     * case-insensitively, and true otherwise.
     */
    private boolean checkObjectId(String id, String alias) {
        ContainerHolder ch = null;
        Iterator it = usedContainers.iterator();
        while (it.hasNext()) {
            ch = (ContainerHolder) it.next();
            if (ch.getContainer() != null
                    && ch.getContainer().getObjectID().equalsIgnoreCase(id)
                    && ch.getAlias().equalsIgnoreCase(alias)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by object identity, not by ID; returns the first holder for the container, or null.
     */
    public ContainerHolder getContainerHolderFor(ContainerObject container) {
        ContainerHolder ch = null;
        Iterator it = usedContainers.iterator();
        while (it.hasNext()) {
            ch = (ContainerHolder) it.next();
            if (ch.container == container) {
                return ch;
            }
        }
        return null;
    }

    public List getViewsNotAdded() {
        return viewsNotAdded;
    }

    /**
     * A view reference, by object ID and alias, that cannot be resolved yet; a null alias is
     * stored as "".
     */
    public class ViewNotAdded {

        private String id = "";

        private String alias = "";

        public ViewNotAdded(String id, String alias) {
            if (alias != null) {
                this.alias = alias;
            }
            this.id = id;
        }

        public String getAlias() {
            return alias;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * With addToElems false the element is tied to this view as its container but not added to its
     * elements; applyOrderByMaps uses this for ORDER BY entries.
     */
    public AbstractViewElement createViewElement(boolean addToElems) {
        AbstractViewElement elem = createViewElement(getDesignPart());
        elem.setContainer(this);
        if (addToElems) {
            add(elem);
        }
        return elem;
    }

    public AbstractViewElement createViewElement() {
        return createViewElement(true);
    }

    /**
     * Writes one map per used container with CONTAINER_ID always set and ALIAS only when the alias
     * is non-empty. Calling it may first resolve pending views through getUsedContainers.
     */
    public List getContainersMaps() {
        List list = new ArrayList();
        for (Iterator it = getUsedContainers().iterator(); it.hasNext();) {
            ContainerHolder ch = (ContainerHolder) it.next();
            Map map = new HashMap();
            map.put(CONTAINER_ID, ch.getContainer().getObjectID());
            if (ch.getAlias() != null && !"".equals(ch.getAlias())) {
                map.put(ALIAS, ch.getAlias());
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Empties both the used and the pending lists, then registers each map through the subclass's
     * addToContainers. A missing alias becomes "", and maps without an ID are skipped.
     */
    public void applyContainers(List maps) {
        this.usedContainers.clear();
        viewsNotAdded.clear();
        for (Iterator it = maps.iterator(); it.hasNext();) {
            Map map = (Map) it.next();
            String id = (String) map.get(CONTAINER_ID);
            if (id != null) {
                String alias = (String) map.get(ALIAS);
                if (alias != null) {
                    addToContainers(id, alias);
                } else {
                    addToContainers(id, "");
                }
            }
        }
    }

    /**
     * Returns the shared immutable Collections.EMPTY_LIST when there is no ORDER BY. Otherwise
     * each element becomes a TreeMap with id and name, sort only when descending, and relem_id or
     * else rvelem_id. For example, a descending entry that refers to a table column gives {id,
     * name, relem_id, sort=DESC}.
     */
    public List getOrderByMaps() {
        if (orderByList.size() == 0) {
            return Collections.EMPTY_LIST;
        }

        List list = new ArrayList();
        for (Iterator it = orderByList.iterator(); it.hasNext();) {
            Map map = new TreeMap();
            AbstractViewElement co = (AbstractViewElement) it.next();
            String coid = co.getObjectID();
            map.put(ID, coid);

            String sort = getSortOrder(coid);
            if (VALUE_DESCENDING.equals(sort)) {
                map.put(SORT, VALUE_DESCENDING);
            }
            String name = co.getName();
            map.put(NAME, name);
            if (co.getReferencedColumn() != null) {
                String relid = co.getReferencedColumn().getObjectID();
                map.put(REF_ELEM_ID, relid);
            } else if (co.getReferencedColumnView() != null) {
                String rv_elid = co.getReferencedColumnView().getObjectID();
                map.put(REF_VIEW_ELEM_ID, rv_elid);
            }

            list.add(map);
        }

        return list;
    }

    /**
     * Rebuilds orderByList in the order of the maps. An element already in the list with the same
     * ID is reused and its stored sort direction is left as it is. An unknown ID gets a new
     * element that is not added to the view's elements, and it is passed to addToOrderBy with its
     * sort (default "ASC"). Whatever addToOrderBy puts in orderByList is replaced at the end by
     * exactly the collected elements.
     */
    public void applyOrderByMaps(List maps) {
        List list = new ArrayList();
        Iterator it = maps.iterator();
        while (it.hasNext()) {
            Map map = (Map) it.next();
            String id = (String) map.get(ID);
            boolean existing = true;
            AbstractViewElement co = getOrderElemByID(id);
            if (co == null) {
                existing = false;
                co = createViewElement(false);
                co.setObjectID(id);
            }

            String name = (String) map.get(NAME);
            co.setName(name);
            String sort = (String) map.get(SORT);
            if (sort == null) {
                sort = VALUE_ASCENDING;
            }
            String relid = (String) map.get(REF_ELEM_ID);
            ContainedObjectWithDomain dobj = (ContainedObjectWithDomain) getDesign().getDesignObject(relid);
            if (dobj != null) {
                co.setReferencedColumn(dobj);
            }
            String rv_elid = (String) map.get(REF_VIEW_ELEM_ID);
            co.setReferencedColumnViewID(rv_elid);

            list.add(co);
            if (!existing) {
                addToOrderBy(co, sort);
            }
        }
        orderByList.clear();
        orderByList.addAll(list);
    }

    /**
     * Exact, case-sensitive ID match among the current ORDER BY elements; null when absent.
     */
    private AbstractViewElement getOrderElemByID(String id) {
        Iterator it = orderByList.iterator();
        while (it.hasNext()) {
            AbstractViewElement co = (AbstractViewElement) it.next();
            if (co.getObjectID().equals(id)) {
                return co;
            }
        }
        return null;
    }

    public abstract void addToOrderBy(ContainedObject object, String sortOrder);

    public String getLayoutSQL() {
        return layoutSQL;
    }

    public void setLayoutSQL(String layoutSQL) {
        this.layoutSQL = layoutSQL;
    }

    public List getSQLNames() {
        return sqlNames;
    }

    /**
     * Keeps only the helpers that describe a table or view, in sqlNames order.
     */
    public List getUsedTablesAndViews() {
        List list = new ArrayList();
        Iterator it = sqlNames.iterator();
        while (it.hasNext()) {
            SQLNameHelper helper = (SQLNameHelper) it.next();
            if (helper.isContainer()) {
                list.add(helper);
            }
        }
        return list;
    }

    /**
     * Finds the SQL name helper whose ID equals the object's ID, ignoring case; null when none
     * matches.
     */
    public SQLNameHelper getOldName2(DesignObject designObject) {
        Iterator it = sqlNames.iterator();
        while (it.hasNext()) {
            SQLNameHelper helper = (SQLNameHelper) it.next();
            if (helper.getID().equalsIgnoreCase(designObject.getObjectID())) {
                return helper;
            }
        }
        return null;
    }

    public void validateSQL() {

    }

    public boolean includeSchemaNameInQuery() {
        return includeSchemaNameInQuery;
    }

    public void setIncludeSchemaNameInQuery(boolean includeSchemaNameInQuery) {
        this.includeSchemaNameInQuery = includeSchemaNameInQuery;
    }

    public List getUsedObjectsList() {
        return sqlNames;
    }

    public void addUsedObject(SQLNameHelper helper) {
        sqlNames.add(helper);
    }

    public SQLNameHelper createSQLNameHelper() {
        SQLNameHelper sh = new SQLNameHelper();
        return sh;
    }

    /**
     * A null ID gives null without scanning; IDs are compared ignoring case.
     */
    public SQLNameHelper getSQLNameHelperByID(String id) {
        if (id != null) {
            Iterator it = sqlNames.iterator();
            while (it.hasNext()) {
                SQLNameHelper sh = (SQLNameHelper) it.next();
                if (id.equalsIgnoreCase(sh.getID())) {
                    return sh;
                }
            }
        }
        return null;
    }

    public boolean isValidSQL() {
        return validSQL;
    }

    /**
     * The view is marked dirty only when the flag actually changes; setParsed and setIncorrectSQL
     * follow the same rule.
     */
    public void setValidSQL(boolean validSQL) {
        if (this.validSQL != validSQL) {
            this.validSQL = validSQL;
            setDirty(true);
        }
    }

    /**
     * A view with no user-defined SQL counts as parsed even when the flag is false; for example,
     * with parsed false and userDefinedSQL "select 1 from dual" this returns false.
     */
    public boolean isParsed() {
        if (!parsed) {
            return userDefinedSQL.length() == 0;
        }
        return parsed;
    }

    public void setParsed(boolean parsed) {
        if (this.parsed != parsed) {
            this.parsed = parsed;
            setDirty(true);
        }
    }

    public boolean isIncorrectSQL() {
        return incorrectSQL;
    }

    public void setIncorrectSQL(boolean incorrectSQL) {
        if (this.incorrectSQL != incorrectSQL) {
            this.incorrectSQL = incorrectSQL;
            setDirty(true);
        }
    }

    public String getUseObjectsOnlyFrom() {
        return useObjectsOnlyFrom;
    }

    public void setUseObjectsOnlyFrom(String useObjectsOnlyFrom) {
        this.useObjectsOnlyFrom = useObjectsOnlyFrom;
    }

    /**
     * Clears the tree placeholders and the element collection, then notifies listeners through the
     * inherited sharedEvent.
     */
    public void clearElements() {
        phelements.removeAll();
        getElementsCollection().clear();
        fireChange(sharedEvent);
    }

    public String getSyntaxProvider() {
        return syntaxProvider;
    }

    public void setSyntaxProvider(String syntaxProvider) {
        this.syntaxProvider = syntaxProvider;
    }

    /**
     * Replaces the target view's SQL names with clones of this view's helpers, so the two lists
     * hold separate helper objects.
     */
    public void copySQLNames(AbstractView view) {
        view.getSQLNames().clear();
        Iterator it = getSQLNames().iterator();
        while (it.hasNext()) {
            SQLNameHelper sqlh = (SQLNameHelper) it.next();
            view.addUsedObject(sqlh.clone());
        }
    }

    public boolean hasValidHeader() {
        return false;
    }

    public void changed(ContainerObject container, ContainerObjectEvent event) {
        // event type 1: element removed from the container
        if (event.isType(1)) {
            remove((ContainedObject) event.getElement());
        }
    }

    /**
     * Keeps the placeholder collections in step with the key set. An added key also gets this view
     * as object listener. A foreign key is placed in fkSet once per association. A unique key goes
     * to unSet, a primary key that is not unique goes to pkSet, and any other index goes to
     * indSet, and also to the design-wide indexOnlySet unless this view is a backup. A removed
     * foreign key leaves fkSet; any other removed key is taken out of all four index collections.
     */
    public void changed(DesignObjectSet set, SetEvent event) {
        if (event == SetEvent.OBJECT_ADDED) {
            if (event.getAffected() instanceof KeyObject) {
                KeyObject index = (KeyObject) event.getAffected();
                index.addObjectListener(this);
                if (index.isFK()) {
                    if (!fkSet.containsPlaceHolderFor(index.getFKAssociation())) {
                        fkSet
                                .add(new DesignObjectPH_ShortName(index
                                        .getFKAssociation()));
                    }
                } else if (index.isUnique() || index.isPK()) {
                    if (index.isUnique()) {
                        unSet.add(new ContainerObjectPH_ShortName(
                                getDesignPart(), index));
                    } else {
                        pkSet.add(new ContainerObjectPH_ShortName(
                                getDesignPart(), index));
                    }
                } else {
                    indSet.add(new ContainerObjectPH_ShortName(
                            getDesignPart(), index));
                    if (!isBackup()) {
                        indexOnlySet
                                .add(new ContainerObjectPlaceHolder(
                                        getDesignPart(), index));
                    }
                }

            }
        } else if (event == SetEvent.OBJECT_REMOVED) {
            if (event.getAffected() instanceof KeyObject) {
                KeyObject obj = (KeyObject) event.getAffected();
                if (obj.isFK()) {
                    fkSet.removePlaceHolderFor(obj.getFKAssociation());
                } else {
                    indSet.removePlaceHolderFor(obj);
                    indexOnlySet.removePlaceHolderFor(obj);
                    pkSet.removePlaceHolderFor(obj);
                    unSet.removePlaceHolderFor(obj);

                }
            }
        }
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * Casts the design part, so it is usable only when the view sits in a RelationalDesign.
     */
    public RelationalDesign getRelationalModel() {
        return (RelationalDesign) getDesignPart();
    }

    public List getCheckConstraints() {
        return null;
    }

    /**
     * Searches the elements, nested ones included, for the first one that refers to the given
     * association and delegate column; null when none does.
     */
    public FKElement getFKColumn(FKIndexAssociation association,
            FKElement delegate) {
        FKElement[] columns = (FKElement[]) getElementsAndNestedElements();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].isReferingTo(association, delegate)) {
                return columns[i];
            }
        }
        return null;
    }

    /**
     * Same search as getFKColumn: the first element, nested ones included, that refers to the
     * association and delegate.
     */
    public FKElement getColumnForDelegate(FKIndexAssociation fk,
            FKElement delegate) {
        FKElement[] cols = (FKElement[]) getElementsAndNestedElements();
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].isReferingTo(fk, delegate)) {
                return cols[i];
            }
        }
        return null;
    }

    /**
     * Creates a ColumnView that copies use, reference flag, domain, logical and structured types,
     * collection type and parameters from the referenced column. It adds the column to this view,
     * and registers the referenced column's container with an empty alias. It then links the
     * column into the FK association and its local FK index.
     */
    public FKElement createColumnFK(FKElement referencedColumn,
            FKIndexAssociation fkAss) {
        ColumnView column = new ColumnView(getDesignPart(), referencedColumn,
                fkAss);
        column.setDesign(getDesign());
        column.setPreviousColumn(false);

        column.setUse(referencedColumn.getUse());
        column.setReference(referencedColumn.isReference());
        column.setDomain(referencedColumn.getDomain());
        column.setLogicalDatatype(referencedColumn.getLogicalDatatype());
        column.setStructuredType(referencedColumn.getStructuredType());
        column.setCollectionType(referencedColumn.getCollectionType());
        column.copyParametersFrom(referencedColumn);

        column.setContainer(this);
        add(column);

        addToContainers(referencedColumn.getContainer(), "");

        column.addFKAssociation(referencedColumn, fkAss);
        fkAss.getLocalFKIndex().add(column);
        return column;
    }

    public Column createRefToStructuredType(StructuredType type,
            FKIndexAssociation fkAss) {
        return null;
    }

    public List<FKIndexAssociation> getFKAssociationsList() {
        return this.fkList;
    }

    /**
     * Re-registers an existing association by passing its own remote index, local index ID and
     * delete rule to recreateFK.
     */
    public void addRecreateFKAssociation(FKIndexAssociation fkAssociation) {
        recreateFK(fkAssociation, fkAssociation.getRemoteIndex(),
                fkAssociation.getLocalFKIndex().getObjectID(), fkAssociation
                        .getDeleteRule());
    }

    /**
     * Placeholder whose tree label is just the wrapped object's name.
     */
    public class DesignObjectPH_ShortName extends DesignObjectPlaceHolder {

        public DesignObjectPH_ShortName(DesignObject object) {
            super(object);
        }

        public String toString() {
            return getDesignObject().getName();
        }
    }

    /**
     * Re-attaches an association to this view. It sets the owner and, unless either side is a
     * backup, the parent set, then the key object and delete rule. When localIndexId is given, the
     * local key and the association are linked both ways. The association is added to the design's
     * FK set and, once only, to fkList. It is then given a local ID, registered in the design and
     * grouped by generator. Its local key leaves the index placeholder lists because it now shows
     * under foreign keys.
     */
    public FKIndexAssociation recreateFK(FKIndexAssociation association,
            KeyObject fkObject, String localIndexId, String deleteRule) {
        association.setDesign(getDesign());
        association.setContainerWithKeyObject(this);

        if (!association.isBackupFK() && !isBackup()) {
            association.setParent(((RelationalDesign) getDesignPart())
                    .getFKIndexAssociationSet());
        }
        association.setKeyObject(fkObject);
        association.setDeleteRule(deleteRule);

        KeyObject localIndex = null;
        if (localIndexId != null) {
            localIndex = getKeyObject(localIndexId);
            association.setLocalFKIndex(localIndex);
            localIndex.setFKAssociation(association);
        }

        getRelationalModel().getFKIndexAssociationSet().add(association);
        if (!fkList.contains(association)) {
            fkList.add(association);
        }
        assignLocalID(association);

        getDesign().addDesignObject(association);

        if (fkObject != null) {
            addToMap(fkObject.getGeneratorID(), association);
        }
        KeyObject key = association.getLocalFKIndex();

        if (!fkSet.containsPlaceHolderFor(association)) {
            fkSet.add(new DesignObjectPH_ShortName(association));
        }

        indSet.removePlaceHolderFor(key);
        indexOnlySet.removePlaceHolderFor(key);

        // FKINDEX_ADDED is a shared event object, so the affected object is set only for this one
        // notification and then reset to null.
        ObjectChangeEvent.FKINDEX_ADDED.setAffected(association);
        fireChange(ObjectChangeEvent.FKINDEX_ADDED);
        ObjectChangeEvent.FKINDEX_ADDED.setAffected(null);

        return association;
    }

    /**
     * A null generator ID is ignored; otherwise the association is added to that ID's set, which
     * is created on first use, and a second add of the same association has no effect.
     */
    protected void addToMap(String generatorID,
            FKIndexAssociation association) {
        if (generatorID != null) {
            Set set = (Set) generatedLists.get(generatorID);
            if (set == null) {
                set = new HashSet();
                generatedLists.put(generatorID, set);
            }
            set.add(association);
        }
    }

    /**
     * Restores an association and its local index under a given index ID. It registers the
     * association with the design's FK set, adds it to fkList, adds the FK placeholder if it is
     * missing and drops the index placeholders. Unlike recreateFK and addFKAssociation, it fires
     * no FKINDEX_ADDED event.
     */
    public void restoreFKAssociation(FKIndexAssociation fkAssociation,
            String index_id) {
        fkAssociation.setContainerWithKeyObject(this);
        ((RelationalDesign) getDesignPart()).getFKIndexAssociationSet().add(
                fkAssociation);

        KeyObject key = createIndexFK(fkAssociation, index_id);

        fkList.add(fkAssociation);

        if (!fkSet.containsPlaceHolderFor(fkAssociation)) {
            fkSet.add(new DesignObjectPH_ShortName(fkAssociation));
        }
        indSet.removePlaceHolderFor(key);
        indexOnlySet.removePlaceHolderFor(key);
    }

    /**
     * Reuses the association's existing local index, copies this view's backup flag to both the
     * index and the association, gives the index the given ID and adds it to the view.
     */
    public KeyObject createIndexFK(FKIndexAssociation fkass, String index_id) {
        KeyObject key = fkass.getLocalFKIndex();
        key.setBackup(isBackup());
        fkass.setBackup(isBackup());
        key.setObjectID(index_id);
        key.setFKAssociation(fkass);
        add(key);
        return key;
    }

    public FKIndexAssociation[] getFKAssociations() {
        return (FKIndexAssociation[]) fkList
                .toArray(INDEX_ASSOCIATION_PROTO);
    }

    /**
     * Creates a fresh ViewIndex for the association with a null object ID and the view's backup
     * flag, and adds it to the view.
     */
    public KeyObject createIndexFK(FKIndexAssociation fkass) {
        ViewIndex key = new ViewIndex(getDesignPart(), fkass);
        key.setBackup(isBackup());
        key.setObjectID(null);
        key.setFKAssociation(fkass);
        add(key);
        return key;
    }

    /**
     * Collects the elements, nested ones included, that are FK columns and belong to the given
     * association; an empty array when none do.
     */
    public FKElement[] getAllFKColumns(FKIndexAssociation fkAssociation) {
        List fkcolumns = new ArrayList();
        FKElement[] columns = (FKElement[]) getElementsAndNestedElements();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].isFKColumn()) {
                FKElement cfk = columns[i];
                if (cfk.isPartOfFKIndexAssociation(fkAssociation)) {
                    fkcolumns.add(columns[i]);
                }
            }
        }
        return (FKElement[]) fkcolumns.toArray(new FKElement[0]);
    }

    public void removeFKAssociationFromList(FKIndexAssociation fkAssociation) {
        fkList.remove(fkAssociation);
    }

    /**
     * The list is created only on the first match; without a match the shared immutable
     * Collections.EMPTY_LIST is returned.
     */
    public List getColumnsDependinOn(FKIndexAssociation fk) {
        List list = null;
        Iterator it = getElementsCollection().iterator();
        while (it.hasNext()) {
            FKElement col = (FKElement) it.next();
            if (fk == col.getDependOnForeignKey()) {
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(col);
            }
        }
        if (list != null) {
            return list;
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Exact, case-sensitive ID match over the key set; null when not found.
     */
    public KeyObject getIndexByID(String objectID) {
        Iterator indexesIterator = getKeySet().iterator();
        while (indexesIterator.hasNext()) {
            KeyObject index = (KeyObject) indexesIterator.next();
            if (index.getObjectID().equals(objectID)) {
                return index;
            }
        }
        return null;
    }

    /**
     * The primary key, if any, comes first, followed by every key in the key set flagged unique.
     */
    public List getPK_UKList() {
        List list = new ArrayList();
        KeyObject key = getPK();
        if (key != null) {
            list.add(key);
        }
        Iterator it = getKeySet().iterator();
        while (it.hasNext()) {
            KeyObject index = (KeyObject) it.next();
            if (index.isUnique()) {
                list.add(index);
            }
        }
        return list;
    }

    /**
     * The convenience overloads default the generator ID to the key's own generator ID, and the
     * reference and originating FK to null.
     */
    public FKIndexAssociation addFK(KeyObject fkObject) {
        return addFK(fkObject, fkObject.getGeneratorID());
    }

    public FKIndexAssociation addFK(KeyObject fkObject, String generatorID) {
        return addFK(fkObject, generatorID, null);
    }

    public FKIndexAssociation addFK(KeyObject fkObject, String generatorID,
            FKIndexAssociationReference reference) {
        return addFK(fkObject, generatorID, reference, null);
    }

    /**
     * Creates and registers a new association for the given key. A supplied reference is pointed
     * at the new association. The parent FK set is assigned unless the association is a backup FK,
     * and the design registration is skipped when the view is a backup. Grouping by generator uses
     * the ID as passed, so a null ID is not grouped. Only the local index then receives the "User
     * generated" label in place of null.
     */
    public FKIndexAssociation addFK(KeyObject fkObject, String generatorID,
            FKIndexAssociationReference reference,
            FKIndexAssociation originatingFK) {
        FKIndexAssociation association = new FKIndexAssociation(
                getDesignPart(), originatingFK);
        if (reference != null) {
            reference.setObject(association);
        }

        if (!association.isBackupFK()) {
            association
                    .setParent(((RelationalDesign) getDesignPart()).getFKIndexAssociationSet());
        }
        association.setDesign(getDesign());
        assignLocalID(association);
        if (!isBackup()) {
            getDesign().addDesignObject(association);
        }
        association.setKeyObject(fkObject);
        association.setGeneratorID(generatorID);

        addFKAssociation(association);

        addToMap(generatorID, association);

        KeyObject ind = association.getLocalFKIndex();
        if (ind != null) {
            if (generatorID == null) {
                generatorID = "User generated";
            }
            ind.setGeneratorID(generatorID);
        }

        return association;
    }

    /**
     * Links the association to this view and records it in fkList and fkSet. When the design
     * propagates primary-key changes, all FK elements are added for a non-backup association. The
     * local key's index placeholders are dropped, and FKINDEX_ADDED is fired with the association
     * as affected object.
     */
    public void addFKAssociation(FKIndexAssociation fkAssociation) {
        fkAssociation.setContainerWithKeyObject(this);
        if (!fkAssociation.isBackupFK()) {
            ((RelationalDesign) getDesignPart()).getFKIndexAssociationSet()
                    .add(fkAssociation);
        }

        if (getDesign().isPropagatePKChahges()
                && !fkAssociation.isBackupFK()) {
            fkAssociation.addAllFKElements();
        }
        fkList.add(fkAssociation);

        KeyObject key = fkAssociation.getLocalFKIndex();

        if (!fkSet.containsPlaceHolderFor(fkAssociation)) {
            fkSet.add(new DesignObjectPH_ShortName(fkAssociation));
        }

        indSet.removePlaceHolderFor(key);
        indexOnlySet.removePlaceHolderFor(key);

        ObjectChangeEvent.FKINDEX_ADDED.setAffected(fkAssociation);
        fireChange(ObjectChangeEvent.FKINDEX_ADDED);
        ObjectChangeEvent.FKINDEX_ADDED.setAffected(null);

    }

    public FKIndexAssociation addForeignKey(KeyObject refferedKey,
            List localColumns) {
        return null;
    }

    /**
     * A null ID, for example one set through setOriginalTableID, is stored back as "" so callers
     * always get a string.
     */
    public String getOriginalTableID() {
        if (originalTableID == null) {
            originalTableID = "";
        }
        return originalTableID;
    }

    public void setOriginalTableID(String originalTableID) {
        this.originalTableID = originalTableID;
    }

    /**
     * A container counts as used when one of the SQL name helpers for a table or view has its
     * exact ID, or when it is in the tables or views lists.
     */
    public boolean isUsedInDefinition(ContainerObject cont) {
        Iterator it = getSQLNames().iterator();
        while (it.hasNext()) {
            SQLNameHelper nh = (SQLNameHelper) it.next();
            if (nh.isContainer() && nh.getID().equals(cont.getObjectID())) {
                return true;
            }
        }
        if (tables.contains(cont))
         {
            return true;
        }
        if (views.contains(cont))
         {
            return true;
        }
        return false;
    }

    public String getSelectDef() {
        return selectDef;
    }

    public void setSelectDef(String selectDef) {
        this.selectDef = selectDef;
    }

    /**
     * Returns the user-defined SQL text, or "" only when it is null.
     */
    public String getQueryString() {
        if (userDefinedSQL != null) {
            return userDefinedSQL;
        }
        return "";
    }
}
