/*
 * Completes every bitmap join index already in the Oracle storage design with its join columns,
 * read from the join-index column dictionary view (dba_ or all_ depending on dbaUser). For each
 * row, initJoinColumns records the inner and outer column pair on the index and links the matching
 * relational columns. When an outer table's joined columns exactly match its primary key or a
 * unique-constraint key, it records that table and key as dimension keys. One prepared statement,
 * jcol_statement, is shared by all initJoinColumns calls in a generate run and closed at its end.
 * postGenerateProcessing then removes the relational Index behind each index proxy that refers to
 * a bitmap join index.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v10g;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.BitmapJoinIndexOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

public class MOHBitmapIndexesv10g extends AbstractMOHandler 
{
    public static final String OBJECT_TYPE = "BITMAP JOIN";

    private static final Logger LOGGER=new Logger(MOHBitmapIndexesv10g.class);
    
	protected boolean dbaUser;
	
	/**
	 * Without the flag, the all_join_ind_columns view is queried.
	 */
	public MOHBitmapIndexesv10g(AbstractDBMExtractionHandler dbmeHandler)
    {
        super(dbmeHandler);
        this.dbaUser = false;
    }

	public MOHBitmapIndexesv10g(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) 
    {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }
	
    /**
     * @return object type
     */
    @Override
    public String getType() 
    {
        return OBJECT_TYPE;
    }
    
    PreparedStatement col_statement = null;
    PreparedStatement jcol_statement = null;

    @Override
	public void generate(Connection sqlConnection,
			List selectedObjects, ImportLogger importLog) throws Exception
	{
    	// Reset at the start of each run so a new statement is prepared on this connection, since
    	// the previous run closed its statement without clearing the field.
    	jcol_statement = null;
    	try
    	{
			StorageDesignOracle sd = ((StorageDesignOracle) getStorageDesign());
			// The owner bound in the query is the name of the user each index belongs to.
			for (Iterator it = sd.getBitmapJoinIndexSet().iterator(); it.hasNext(); )
			{
				BitmapJoinIndexOracle bmjInd = (BitmapJoinIndexOracle) it.next();
				initJoinColumns(sqlConnection, bmjInd, bmjInd.getUser().getName(), importLog);
			}
    	}
    	finally
    	{
			if (jcol_statement != null)
				jcol_statement.close();
    	}
	}

    public void initJoinColumns(Connection sqlConnection, BitmapJoinIndexOracle bitmapIndex, String owner, ImportLogger importLog) throws SQLException
    {
        if (jcol_statement == null)
        {
        	StringBuffer buffer= new StringBuffer();
    		buffer.append("SELECT").append(' ');
    		buffer.append("INNER_TABLE_OWNER").append(',');
    		buffer.append("INNER_TABLE_NAME").append(',');
    		buffer.append("INNER_TABLE_COLUMN").append(',');
    		buffer.append("OUTER_TABLE_OWNER").append(',');
    		buffer.append("OUTER_TABLE_NAME").append(',');
    		buffer.append("OUTER_TABLE_COLUMN").append(' ');
    		buffer.append("FROM").append(' ').append(dbaUser ? "dba_join_ind_columns" : "all_join_ind_columns").append(' ');
    		buffer.append("WHERE").append(' ');
    		// The index is looked up by owner and name, bound in that order.
    		buffer.append("INDEX_OWNER").append('=').append('?').append(' ');
    		buffer.append("AND").append(' ');
    		buffer.append("INDEX_NAME").append('=').append('?');
        	String sql = buffer.toString();
        	jcol_statement = sqlConnection.prepareStatement(sql);
        }
        
        ResultSet rs = null;
        try
        {
            jcol_statement.setString(1, owner);
            jcol_statement.setString(2, bitmapIndex.getName());

            rs =jcol_statement.executeQuery();
            // Groups joined outer column names by outer Table; used after the loop to find a key
            // that covers each table's join columns.
            Map map = new HashMap();
            if (rs != null) // query executed successfuly
            {
            	while (rs.next())
                {
            		String innerTableOwner = rs.getString("INNER_TABLE_OWNER");
            		String innerTable = rs.getString("INNER_TABLE_NAME");
            		String innerColumn = rs.getString("INNER_TABLE_COLUMN");
            		BitmapJoinIndexOracle.ColumnHolder ch = new BitmapJoinIndexOracle.ColumnHolder(innerTableOwner, innerTable, innerColumn);
            		String outerTableOwner = rs.getString("OUTER_TABLE_OWNER");
            		String outerTable = rs.getString("OUTER_TABLE_NAME");
            		String outerColumn = rs.getString("OUTER_TABLE_COLUMN");
            		ch.setOuterColumn(outerTableOwner, outerTable, outerColumn);
            		// The holder is recorded even when the tables are not in the relational
            		// design, so the join text is kept without column links.
            		bitmapIndex.getJoinColumnHolders().add(ch);
            		Table iTable = getRelationalDesign().getTableSet().getBySchemaAndName(innerTableOwner, innerTable);
            		Table oTable = getRelationalDesign().getTableSet().getBySchemaAndName(outerTableOwner, outerTable);
            		if (iTable != null && oTable != null)
            		{
		        		Column iColumn = iTable.getElementByName(innerColumn);
		        		Column oColumn = oTable.getElementByName(outerColumn);
		            	if (iColumn != null && oColumn != null)
		            	{
		                	// Outer column ID is passed before inner column ID, so the IDs are
		                	// stored as pairs.
		                	bitmapIndex.setJoinColumns(oColumn.getObjectID());
		                	bitmapIndex.setJoinColumns(iColumn.getObjectID());
		                	// Example: joins SALES.CUST_ID = CUSTOMERS.ID and SALES.PROD_ID =
		                	// PRODUCTS.ID give the map entries CUSTOMERS → [ID] and PRODUCTS →
		                	// [ID].
		                	List list = (List) map.get(oTable);
		                	if (list == null)
		                	{
		                		list = new ArrayList();
		                		map.put(oTable, list);
		                	}
		                	list.add(oColumn.getName());
		            	}
            		}
                }
            }
            
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); )
            {
            	Map.Entry entry = (Map.Entry) it.next();
                Index index = getUniqueIndexForColumnNames((Table)entry.getKey(), (List)entry.getValue());
                if (index != null)
                {
                	// Table ID first, then key ID, as a pair for each outer table whose joined
                	// columns form a unique key.
                	bitmapIndex.setDimensionKeys(((Table)entry.getKey()).getObjectID());	
                	bitmapIndex.setDimensionKeys(index.getObjectID());
                }
            }
        }
        catch(Exception e)
        {
        	// Errors are logged per index, so generate goes on with the next bitmap join index.
        	LOGGER.error("MOHBitmapIndexesv10g.initJoinColumns():", e);
        }
        finally
        {
			Closeables.close(rs);
        }
    }
    
	/**
	 * True when the index has as many columns as names and every name matches one of its column
	 * names case-insensitively. Example: columns (A, B) and names [b, a] leave the copy empty, so
	 * true; names [A] return false on the count check.
	 */
	private boolean isIndexForColumnNames(Index index, List names)
	{
		List copy = new ArrayList();
		copy.addAll(names);
		Column columns[] = (Column[]) index.getElements();
    	if (columns.length != names.size())
    		return false;
    	for (int i = 0; i < columns.length; i++)
    	{
    		for (int j = 0; j < names.size(); j++)
    		{
    			if (columns[i].getName().equalsIgnoreCase((String)names.get(j)))
    				copy.remove(names.get(j));
    		}
    	}
    	if (copy.size() == 0)
    		return true;
    	else
    		return false;
	}
    
	/**
	 * Tries the primary key first, then each key whose index state is "Unique Constraint", in
	 * order; returns the first whose columns match the names, or null.
	 */
	private Index getUniqueIndexForColumnNames(Table table, List names)
	{
		Index ind = (Index)table.getPK();
		if (ind != null && isIndexForColumnNames(ind, names))
			return ind;
		Index[] inds = (Index[])table.getKeys();
		for (int i = 0; i < inds.length; i++)
		{
			if (inds[i].getIndexState().equalsIgnoreCase("Unique Constraint") && isIndexForColumnNames(inds[i], names))
			{
				return inds[i];
			}
		}
		return null;
	}
    
	@Override
	public void postGenerateProcessing(Connection sqlConnection)
	{
		StorageDesignOracle sd = ((StorageDesignOracle) getStorageDesign());
		if (sd != null)
		{
			// The proxy set is copied to an array so removals made in the loop do not act on the
			// collection being walked.
			Object[] ips = sd.getIndexProxySet().toArray();
			for (Object obj: ips)
			{
				IndexProxyOracle ip = (IndexProxyOracle) obj;
				if (ip.getBitmapJoinIndex() != null)
				{
					Index ind = (Index) ip.getObject();
					if (ind != null)
						ind.remove();
				}
			}
		}
	}
}
