/*
 * Keeps the storage settings of an index built over a table joined to other tables: the owning
 * user and table, index columns with their sort order, joined column pairs, dimension table/key
 * pairs, hash subpartition tablespaces and options such as logging, parallel degree and sorted
 * rows. Each ID list lives in an InlineList that is mirrored into a comma-separated String field;
 * while the storage design is loading, a setter rebuilds the whole list from that string, and
 * otherwise it appends one element. Most setters check the value before storing it and then fire a
 * data change event. ColumnHolder records describe columns by owner, table and name, and
 * getUsedTables derives the distinct tables they touch.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.IndexProxy;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;

public abstract class BitmapJoinIndexOracle extends AbstractStorageObjectOracle implements OwnedObjectOracle{

    protected UserOracle user;
    protected TableProxyOracle table;
    /**
     * Comma-separated copy of indexColumnSet, rebuilt after every setIndexColumns call; the list
     * holds column ID and sort order in alternating positions.
     */
    protected String indexColumns = "";
    protected InlineList indexColumnSet = null;
    protected String indexColNames = "";
    protected InlineList indexColNameSet = null;
    /**
     * Mirrors dimensionKeySet, whose elements alternate between a table proxy ID and the ID of
     * that table's key.
     */
    protected String dimensionKeys = "";
    protected InlineList dimensionKeySet = null;
    /**
     * Mirrors joinColumnSet, whose elements are column IDs taken two at a time as joined partners.
     */
    protected String joinColumns = "";
    protected InlineList joinColumnSet = null;
    protected String joinColNames = "";
    protected InlineList joinColNameSet = null;
    protected String localPartitioning = "NO";
    protected String tablespace = "Default";
    protected String logging = "";
    protected SegmentOracle segment;
    /**
     * Stored as given by setCompress, with no range check.
     */
    protected int compress = 0;
    protected String parallel = "NO";
    protected String degree = "";
    protected String sortedRows = "NO";

    public static final String SORTED = "SORTED";
    public static final String REVERSE = "REVERSE";

    /**
     * The only values checkSortedRows accepts; the match is exact and case-sensitive.
     */
    private static String[] sortedRowsChoices = {"NO", SORTED, REVERSE};
    /**
     * Built on first use by checkSortedRows and shared by every instance.
     */
    private static Set sortedRowsSet = null;

    protected String computeStatistics = "NO";

    protected String online = "NO";
    /**
     * Comma-separated tablespace IDs mirrored from hashPartitionsTableSpacesSet;
     * getAllHashSubPartitionsTableSpaces resolves them to names.
     */
    private String hashSubPartitionsTableSpaces="";
    private InlineList hashPartitionsTableSpacesSet=null;
    
	private List<ColumnHolder> indexColumnHolders=new ArrayList<ColumnHolder>();
    private List<ColumnHolder> joinColumnHolders=new ArrayList<ColumnHolder>();
	private String owner;
	private String tableName;
	private String tableOwner;

    public static final String TYPE_NAME = "BJIndex";
    public static final String OLD_TYPE_NAME = "BitmapJoinIndex";

    /**
     * Creates new <code>BitmapJoinIndex</code> object
     */
    public  BitmapJoinIndexOracle() {
    }

    public String getObjectTypeName(){
        return TYPE_NAME;
    }

    public String getOldObjectTypeName(){
        return OLD_TYPE_NAME;
    }

    public String getIDPrefix(){
        return "BJI";
    }

    // Inline list of string elements, printed comma separated
    public class InlineList extends Vector{
        /**
         * Joins the elements with ", " and no trailing separator, so the list [C1, DESC] prints as
         * "C1, DESC" and an empty list prints as "". The cast requires every element to be a
         * String.
         */
        public String toString(){
            StringBuffer result = new StringBuffer();
            Iterator it = iterator();
            boolean started = false;
            while (it.hasNext()) {
                if (started) {
                    result.append(", ");
                } else {
                    started = true;
                }
                String element = (String)it.next();
                result.append(element);
            }
            return result.toString();
        }
    }

    // Column/Sort Order Methods

    public InlineList getIndexColumnSet(){
        if(indexColumnSet==null)indexColumnSet = new InlineList();
        return this.indexColumnSet;
    }

    public void clearIndexColumns(){
        // Empties the list and its string mirror together so the two stay consistent; no change
        // event is fired.
        getIndexColumnSet().removeAllElements();
    	this.indexColumns="";
    }

    /**
     * Returns the Column Names set into a String.
     */
    public String getIndexColumnNames() {
        StringBuffer sb=new StringBuffer();
        // Reads the list two elements at a time, a column ID followed by its sort order, so [C1,
        // ASC, C2, DESC] gives "NAME1, DESC NAME2". Columns are resolved through table, which must
        // be set whenever the list is not empty; IDs the table does not know are left out.
        Iterator<String> it=getIndexColumnSet().iterator();
        while (it.hasNext()) {
            if (sb.length()>0)sb.append(", ");
            String columnId=it.next();
            if (it.hasNext()) {
               String ascOrDesc=it.next();
               if ("DESC".equals(ascOrDesc))sb.append("DESC ");
            }
            ColumnProxy columnProxy=table.getColumnProxy(columnId);
            if (columnProxy!=null) sb.append(columnProxy.getName());
        }
        return sb.toString();
    }

    public String getIndexColumns(){
        return this.indexColumns;
    }

    public void setIndexColumns(String col){
        // While loading, col is the whole stored string and replaces the list; otherwise col is
        // one element, an ID or a sort order, so a caller adds a column with two calls in that
        // order.
        if(getStorageDesign().isLoading()){
            recreateIndexColumnSet(col);
        }else{
            addIndexColumn(col);
        }

    	// The string is rebuilt from the list on both paths, so it always reflects the list rather
    	// than the raw argument.
    	this.indexColumns=getIndexColumnSet().toString();
      fireDataFieldChange();
    }

    private void addIndexColumn(String colId){
        getIndexColumnSet().add(colId) ;
    }

    public void recreateIndexColumnSet(String col){
        // Clear the current set and reset the inline
        getIndexColumnSet().clear();
        // StringTokenizer drops empty tokens, so "C1,,C2" gives [C1, C2] and an empty string gives
        // an empty list; each token is trimmed, which undoes the ", " separator that
        // InlineList.toString writes.
        StringTokenizer st = new StringTokenizer(col, ",");
        indexColumnSet = new InlineList();
        while(st.hasMoreTokens()){
            getIndexColumnSet().add(st.nextToken().trim());
        }
    }

    public InlineList getJoinColumnSet(){
        if(joinColumnSet==null)joinColumnSet = new InlineList();
        return this.joinColumnSet;
    }

    public void clearJoinColumns(){
        getJoinColumnSet().removeAllElements();
    	this.joinColumns="";
    }

    /**
     * Returns the Column Names set into a String.
     */
    public String getJoinColumnNames() {
        StringBuffer sb=new StringBuffer();
        Iterator<String> it=getJoinColumnSet().iterator();
        while (it.hasNext()) {
            if (sb.length()>0)sb.append(", ");
            String columnId=it.next();
            // Join columns are resolved through the design-wide column proxy set rather than the
            // index table, because partners can belong to other tables.
            RelationalObjectProxy colProxy = getStorageDesign().getColumnProxySet().getProxy(columnId);
            if(colProxy != null){
                sb.append(colProxy.getName());
            }
        }
        return sb.toString();
    }

    public String getJoinColumns(){
        return this.joinColumns;
    }

    /**
     * Follows the same load-or-append rule as setIndexColumns; outside loading, partners must be
     * added one after the other so that they land in adjacent positions.
     */
    public void setJoinColumns(String col){
        if(getStorageDesign().isLoading()){
            recreateJoinColumnSet(col);
        }else{
            addJoinColumn(col);
        }

    	this.joinColumns=getJoinColumnSet().toString();
      fireDataFieldChange();
    }

    private void addJoinColumn(String colID){
        getJoinColumnSet().add(colID);
    }

    public void recreateJoinColumnSet(String col){
        // Clear the current set and reset the inline
        getJoinColumnSet().clear();
        StringTokenizer st = new StringTokenizer(col, ",");
        joinColumnSet = new InlineList();
        while(st.hasMoreTokens()){
            getJoinColumnSet().add(st.nextToken().trim());
        }

    }

    // Dimension Key / Table Methods
    public InlineList getDimensionKeySet(){
        if(dimensionKeySet==null)dimensionKeySet = new InlineList();
        return this.dimensionKeySet;
    }

    public void clearDimensionKeys(){
        getDimensionKeySet().removeAllElements();
    	this.dimensionKeys="";
    }
    /**
     * Returns the Index Names set into a String.
     */
    public String getDimensionKeyNames() {
        StringBuffer sb=new StringBuffer();
        Iterator<String> it=getDimensionKeySet().iterator();
        // Elements come in pairs of table ID and key ID; only the key is looked up, through the
        // design's index proxy set, and unknown keys are skipped.
        while (it.hasNext()) {
            if (sb.length()>0)sb.append(", ");
            // skip the table id
            it.next();

            if(it.hasNext()){
                String dimensionKeyId = it.next();
                RelationalObjectProxy keyProxy = getStorageDesign().getIndexProxySet().getProxy(dimensionKeyId);
                if(keyProxy != null){
                  sb.append(keyProxy.getName());
                }//if not null
            }//it.hasNext
        }//while it.hasNext
        return sb.toString();
    }

    public String getDimensionKeys(){
        return this.dimensionKeys;
    }

    /**
     * Outside loading, a pair is added with two calls: the table ID first and then the key ID,
     * which is the order getDimensionKey and getDimensionTables expect.
     */
    public void setDimensionKeys(String col){
        if(getStorageDesign().isLoading()){
            recreateDimensionKeySet(col);
        }else{
            addDimensionKey(col);
        }
    	this.dimensionKeys=getDimensionKeySet().toString();
      fireDataFieldChange();
    }

    private void addDimensionKey(String colId){
        getDimensionKeySet().add(colId) ;
    }

    public void recreateDimensionKeySet(String col){
        // Clear the current set and reset the inline
        getDimensionKeySet().clear();
        StringTokenizer st = new StringTokenizer(col, ",");
        dimensionKeySet = new InlineList();
        while(st.hasMoreTokens()){
            getDimensionKeySet().add(st.nextToken().trim());
        }
    }

  //Sorted Rows
    protected boolean checkSortedRows(String value) {
        // The set is created lazily on the first check; the choices array is copied into it once.
        if(sortedRowsSet == null){
            sortedRowsSet = new HashSet();
            sortedRowsSet.addAll(Arrays.asList(sortedRowsChoices));
        }
        return sortedRowsSet.contains(value);
    }


    public int getCompress() {
        return compress;
    }

    public void setCompress(int compress) {
        this.compress = compress;
        fireDataFieldChange();
    }

    public String getComputeStatistics() {
        return computeStatistics;
    }

    public void setComputeStatistics(String computeStatistics) {
        // Values rejected by ConstantsOracle.checkYesNo are ignored without any error, and the
        // field keeps its previous value.
        if (ConstantsOracle.checkYesNo(computeStatistics)) {
            this.computeStatistics = computeStatistics;
            fireDataFieldChange();
        }       
    }


    public String getLocalPartitioning() {
        return localPartitioning;
    }

    public void setLocalPartitioning(String localPartitioning) {
        if (ConstantsOracle.checkYesNo(localPartitioning)) {
            this.localPartitioning = localPartitioning;
            fireDataFieldChange();
        }       
    }

    public String getLogging() {
        return logging;
    }

    public void setLogging(String logging) {
	// Only a real change is stored; an empty string is accepted as well as the yes/no values, and
	// it leaves the logging option unset.
	if(!this.logging.equals(logging)){
	    if(ConstantsOracle.checkYesNo(logging) ||"".equals(logging)){
         this.logging=logging;
         fireDataFieldChange();
          }
	}
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        if (ConstantsOracle.checkYesNo(online)) {
            this.online = online;
            fireDataFieldChange();
        }       
    }

    public String getParallel() {
        return parallel;
    }

    public void setParallel(String parallel) {
        if (ConstantsOracle.checkYesNo(parallel)) {
            this.parallel = parallel;
            fireDataFieldChange();
        }
    }


    public SegmentOracle getSegment() {
        return segment;
    }

    public void setSegment(SegmentOracle segment) {

        this.segment = segment;
        fireDataFieldChange();
    }

    public String getSortedRows() {
        return sortedRows;
    }

    public void setSortedRows(String sortedRows) {
        // Only "NO", SORTED or REVERSE are stored; anything else, including a different letter
        // case, is silently ignored.
        if(checkSortedRows(sortedRows)){
            this.sortedRows = sortedRows;
            fireDataFieldChange();
        }

    }

    public TableProxyOracle getTable() {
        return table;
    }

    public void setTable(TableProxyOracle table) {
            this.table = table;
            // The table is also passed to setPAC_Element before the change event fires.
            setPAC_Element(table);
            fireDataFieldChange();
    }

    public String getTablespace() {
        return tablespace;
    }

    public void setTablespace(String tablespace) {
        this.tablespace = tablespace;
        fireDataFieldChange();
    }
    public  UserOracle getUser(){
        return user;
    }

    public  void setUser(UserOracle user){
        this.user=user;
        // Fires a name change rather than a data change, because getLongName and allowName both
        // depend on the user.
        fireChange(ObjectChangeEvent.NAME_CHANGED);
    }

    public String getColumnSortOrder(String columnID){
        // The sort order sits right after the column ID, so [C1, DESC] gives "DESC" for C1; an ID
        // that is not found, or a list never created, gives "ASC".
        if(indexColumnSet!=null){
            int index=getIndexColumnSet().indexOf(columnID);
            if(index>-1){
                return (String)getIndexColumnSet().elementAt(index+1);
            }//endif found the column in the set
        }//endif set exists
        return "ASC";
    }

    public IndexProxy getDimensionKey(TableProxyOracle proxy){
        Object ind = null;
        if(dimensionKeySet!=null){
            // Finds the first position holding the table's ID and treats the next element as the
            // key ID, which is searched among the table's primary keys first and then among its
            // unique keys; null comes back when either step fails.
            int index = getDimensionKeySet().indexOf(proxy.getObjectID());
            if(index > -1){
                String indexID = (String)getDimensionKeySet().elementAt(index+1);
                ind = proxy.getPrimaryKeys().getById(indexID);
                if(ind == null) ind = proxy.getUniqueKeys().getById(indexID);
            }//endif found
        }//endif indexSet

        return (IndexProxy)ind;
    }

    public ColumnProxyOracle getJoinColumn(ColumnProxyOracle proxy){
        ColumnProxyOracle col = null;
        if(joinColumnSet!=null){
            int index=getJoinColumnSet().indexOf(proxy.getObjectID());
            if(index>-1){
                String colID;
                // Partners occupy an even position and the odd position after it: with [A, B, C,
                // D], C at 2 pairs with D at 3, and D at 3 pairs back with C. Only the first
                // occurrence of the ID is used.
                if(index%2==0)colID = (String)getJoinColumnSet().elementAt(index+1) ;
                else colID = (String)getJoinColumnSet().elementAt(index-1);
                col = (ColumnProxyOracle)getStorageDesign().getColumnProxySet().getProxy(colID);
            }//endif found the column in the set
        }//endif set exists

        return col;
    }

    public Object[] getDimensionTables(){
        ArrayList list = new ArrayList();
        Object[] dim = getDimensionKeySet().toArray();
        // The extra i++ skips each key ID, so [T1, K1, T2, K2] yields [T1, T2].
        for(int i=0;i<dim.length;i++){
            String table = (String)dim[i];
            i++;
            list.add(table);
        }//endfor

        return list.toArray();
    }

    public void setHashSubPartitionsTableSpaces(String hashSubPartitionsTableSpaces){
        // Same load-or-append rule as the column setters, except that the append path skips a
        // tablespace ID that is already present.
        if(getStorageDesign().isLoading()){
            recreateHashSubPartitionsTSSet(hashSubPartitionsTableSpaces);
        }else{
            addHashSubPartitionsTS(hashSubPartitionsTableSpaces);
        }
        this.hashSubPartitionsTableSpaces = getHashPartitionsTableSpacesSet().toString();
        fireDataFieldChange();
    }
    public String getHashSubPartitionsTableSpaces(){
        return this.hashSubPartitionsTableSpaces;
    }

    public String getAllHashSubPartitionsTableSpaces() {
        StringBuffer result=new StringBuffer();
        // Works from the string mirror, not the list; IDs missing from the design's tablespace set
        // are dropped, and the separator is written only between names that were found.
        StringTokenizer st = new StringTokenizer(hashSubPartitionsTableSpaces, ",");
        while(st.hasMoreTokens()){
            String tsID = st.nextToken().trim();
            TableSpaceOracle ts = (TableSpaceOracle)getStorageDesignOracle().getTableSpaceSet().getById(tsID);
            if(ts != null){
                if (result.length()>0)result.append(", ");
                result.append(ts.getName());
            }
        }
        return result.toString();
    }
    private void addHashSubPartitionsTS(String tableSpaceID){
        if(!getHashPartitionsTableSpacesSet().contains(tableSpaceID)){
            getHashPartitionsTableSpacesSet().add(tableSpaceID);
        }//endif not duplicate
    }

    public void recreateHashSubPartitionsTSSet(String tableSpaces){
        // Clear the current set and reset the inline
        getHashPartitionsTableSpacesSet().clear();
        StringTokenizer st = new StringTokenizer(tableSpaces, ",");
        while(st.hasMoreTokens()){
            getHashPartitionsTableSpacesSet().add(st.nextToken().trim());
        }
    }
    public InlineList getHashPartitionsTableSpacesSet(){
        if(hashPartitionsTableSpacesSet == null) hashPartitionsTableSpacesSet = new InlineList();
        return hashPartitionsTableSpacesSet;
    }

    /**
     * Resets only the hash subpartition tablespaces; column, join and dimension lists are left
     * untouched.
     */
    public void clear(){
        getHashPartitionsTableSpacesSet().clear();
        hashSubPartitionsTableSpaces = "";
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        // Only a positive integer is kept: "4" stays "4", while "0", "-2", "x" and "" all become
        // "". The change event fires in every case.
        if(!"".equalsIgnoreCase(degree)){
            try{
                int intVal = Integer.parseInt(degree);
                if(intVal > 0){
                    this.degree = degree;
                }else{
                    this.degree = "";
                }
            }catch(NumberFormatException e) {
                this.degree = "";
            }
        }else{
            this.degree = "";
        }
        fireDataFieldChange();
    }

    public String getLongName() {
        // With a user whose long name is not empty, the name is qualified as
        // userLongName.indexName; otherwise the superclass decides.
        if (getUser()!=null && !"".equals(getUser().getLongName())) {
            return new StringBuffer(getUser().getLongName()).append('.').append(getName()).toString();
        }
        return super.getLongName();
    }
    /** Checks whether the name is not yet used in the object set.
     * @param name - name to check
     * @param isLongName - this is a display name with a prefix. comparison in container should consider this
     * @return true if allowed
     */
    public boolean allowName(String name, boolean isLongName) {
        // Names are not checked while loading or when the index has no object set, so both cases
        // allow any name.
        if (getStorageDesign()!=null && getStorageDesign().isLoading()) {
            return true;
        }
        ModelObjectSet objectSet = getObjectSet();
        if (objectSet == null) {
            return true;
        }
        // A short name is qualified with the user's long name so it is compared the same way
        // getLongName builds names; with no user the name is compared as given.
        if (!isLongName && getUser()!=null) {
            name=getUser().getLongName()+"."+name;
        }
        return !objectSet.containsLongName(this, name);
    }

	public void clearIndexColNames() {
        getIndexColNameSet().removeAllElements();
    	this.indexColNames="";
	}
    public String getIndexColNames() {
		return indexColNames;
	}

	 /**
	  * Holds plain column names rather than IDs, with the same load-or-append rule; unlike
	  * setIndexColumns it fires no change event.
	  */
	 public void setIndexColNames(String col){
	        if(getStorageDesign().isLoading()){
	            recreateIndexColNameSet(col);
	        }else{
	            addIndexColName(col);
	        }

	    	this.indexColNames=getIndexColNameSet().toString();
	    }

	    private void addIndexColName(String colId){
	        getIndexColNameSet().add(colId) ;
	    }

	    public void recreateIndexColNameSet(String col){
	        // Clear the current set and reset the inline
	        getIndexColNameSet().clear();
	        StringTokenizer st = new StringTokenizer(col, ",");
	        // Replaces the list with a fresh instance after clearing the old one, so any reference
	        // held by a caller keeps the cleared old list.
	        indexColNameSet = new InlineList();
	        while(st.hasMoreTokens()){
	            getIndexColNameSet().add(st.nextToken().trim());
	        }
	    }

	    public InlineList getIndexColNameSet(){
	        if(indexColNameSet==null)indexColNameSet = new InlineList();
	        return this.indexColNameSet;
	    }

        /**
         * Name-based counterpart of getColumnSortOrder: the element after the name is its sort
         * order, and "ASC" is returned when the name is absent.
         */
        public String getColNameSortOrder(String name){
	        if(indexColNameSet!=null){
	            int index=getIndexColNameSet().indexOf(name);
	            if(index>-1){
	                return (String)getIndexColNameSet().elementAt(index+1);
	            }//endif found the column in the set
	        }//endif set exists
	        return "ASC";
	    }


	public String getJoinColNames() {
		return joinColNames;
	}

	 /**
	  * Stores partner column names in the same adjacent-pair layout as joinColumnSet, and fires no
	  * change event either.
	  */
	 public void setJoinColNames(String col){
	        if(getStorageDesign().isLoading()){
	            recreateJoinColNameSet(col);
	        }else{
	            addJoinColName(col);
	        }

	    	this.joinColNames=getJoinColNameSet().toString();
	    }

	    private void addJoinColName(String name){
	        getJoinColNameSet().add(name);
	    }

	    public InlineList getJoinColNameSet(){
	        if(joinColNameSet==null)joinColNameSet = new InlineList();
	        return this.joinColNameSet;
	    }

	    public void recreateJoinColNameSet(String col){
	        // Clear the current set and reset the inline
	        getJoinColNameSet().clear();
	        StringTokenizer st = new StringTokenizer(col, ",");
	        joinColNameSet = new InlineList();
	        while(st.hasMoreTokens()){
	            getJoinColNameSet().add(st.nextToken().trim());
	        }

	    }

	    public void clearJoinColNames() {
	    getJoinColNameSet().removeAllElements();
	      	this.joinColNames="";

	    }

	    
	    /**
	     * Describes one column by owner, table and column name; for a join column the r-prefixed
	     * fields hold the partner side set through setOuterColumn, and sort starts as "ASC".
	     */
	    public static class ColumnHolder {
	    	public String  owner, table, column;
			public String rowner, rtable, rcolumn;
			public String sort="ASC";
		    	public ColumnHolder(String owner, String table, String column) {
		    		this.owner=owner;
		    		this.table=table;
		    		this.column=column;
		    	}
		    	public void setOuterColumn(String rowner, String rtable, String rcolumn) {
		    		this.rowner=rowner;
		    		this.rtable=rtable;
		    		this.rcolumn=rcolumn;
		    	}
				public String getOwner() {return owner;}
				public void setOwner(String owner) {this.owner = owner;}
				public String getTable() {return table;}
				public void setTable(String table) {this.table = table;}
				public String getColumn() {return column;}
				public void setColumn(String column) {this.column = column;}
				public String getRowner() {return rowner;}
				public void setRowner(String rowner) {this.rowner = rowner;}
				public String getRtable() {return rtable;}
				public void setRtable(String rtable) {this.rtable = rtable;}
				public String getRcolumn() {return rcolumn;}
				public void setRcolumn(String rcolumn) {this.rcolumn = rcolumn;}
				public String getSort() {return sort;}
				public void setSort(String sort) {this.sort = sort;}
	    }


	/**
	 * Returns the live list, so callers add and remove holders directly; the shown code never
	 * fills it.
	 */
	public List<ColumnHolder> getIndexColumnHolders() {
		return indexColumnHolders;
	}


	/**
	 * Live list of join column holders; getUsedTables reads both sides of each entry.
	 */
	public List<ColumnHolder> getJoinColumnHolders() {
		return joinColumnHolders;
	}

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  /**
   * Lists distinct tables as holders with a null column, deduplicated on "owner.table" in order of
   * first appearance. The indexed table comes first, named by the table proxy or else tableName
   * and owned by the user or else owner, and it is added only when both names are known. Example:
   * base S.F with a join S.F to S.D gives [S.F, S.D].
   */
  public List<ColumnHolder> getUsedTables() {
    List<ColumnHolder> list=new ArrayList<ColumnHolder>();
    Map<String,ColumnHolder> map=new HashMap<String,ColumnHolder>();
    String tname = null;
    if(table != null){
      tname = table.getName();
    }else{
      tname = tableName;
    }
    String uname = null;
    if(user != null){
      uname = user.getName();
    }else{
      uname = owner;
    }
    if (tname!=null && uname!=null) {
      ColumnHolder ch=new ColumnHolder(uname, tname, null);
      list.add(ch);
      map.put(uname+"."+tname,ch);
    }
    for (ColumnHolder ch:getJoinColumnHolders()) {
      String longName=ch.owner+"."+ch.table;
      if (map.get(longName)==null) {
        ColumnHolder tch=new ColumnHolder(ch.owner, ch.table, null);
        map.put(longName,tch);
        list.add(tch);
      }
      // The partner side is added the same way; if setOuterColumn was never called the key is
      // "null.null" and a holder with null owner and table is added.
      longName=ch.rowner+"."+ch.rtable;
      if (map.get(longName)==null) {
        ColumnHolder tch=new ColumnHolder(ch.rowner, ch.rtable, null);
        map.put(longName,tch);
        list.add(tch);
      }
    }
    return list;
  }

  public String getTableOwner() {
    return tableOwner;
  }

  public void setTableOwner(String tableOwner) {
    this.tableOwner = tableOwner;
  }


}
