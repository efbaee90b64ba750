/*
 * Builds the WHERE clause for reading a source table from an optional row limit, passed as a bind
 * parameter, and an optional free-text filter. getWhereClause fills argumentCount, argumentValues
 * and filterPresent, so read those getters after calling it.
 */
package oracle.dataingest.model;

public class SourceFilter {

    private static final int MAX_ARGUMENTS = 2;

	public SourceFilter(){
    	
    }
    
	
	
	public SourceFilter(String userSourceFilter, Long maxRows){
		
		this.userSourceFilter = userSourceFilter == null ? null : userSourceFilter.trim();
		this.maxRows = maxRows;

	}

	public int getArgumentCount() {
		return argumentCount;
	}


	public Object[] getArgumentValues() {
		return argumentValues;
	}



	public String getUserSourceFilter() {
		return userSourceFilter;
	}


	public String getWhereClause()
	{
		StringBuilder whereClauseBuilder = new StringBuilder();
		boolean addAndNeeded = false;
 		boolean addWhereYet = false;

		// User can pass -1 to fetch all the rows in the table
		if ( maxRows.longValue() != -1)
		{
			//set filter
			argumentCount++;
			// The limit is bound rather than written into the SQL: maxRows goes to
			// argumentValues[argumentIndex], which stays 0, and matches this single placeholder. A
			// maxRows of -1 skips this block.
			whereClauseBuilder.append( " WHERE rownum <= ? ");
			argumentValues[argumentIndex] = maxRows;
			addAndNeeded = true;
			addWhereYet = true;
			filterPresent = true;
		}
		if (userSourceFilter != null && userSourceFilter.trim().length() > 0)
        {
			if (!addWhereYet) {
				whereClauseBuilder.append(" WHERE ");
			}
	        if (addAndNeeded)
	        {
	            whereClauseBuilder.append(" AND ");
	        }

            //user may add where clause in filter
            if ( userSourceFilter.trim().length() > 5 )
            {
                // A leading WHERE in any case is dropped with the character after it and saved
                // back to the field, so maxRows 100 with filter "where a=1" gives " WHERE rownum
                // <= ?  AND a=1".
                String checkStart = userSourceFilter.trim().substring(0, 5);
                if (checkStart.toUpperCase().equals("WHERE"))
                {
                    userSourceFilter = userSourceFilter.trim().substring(6);
                }
            }

            whereClauseBuilder.append(userSourceFilter);
            filterPresent = true;
        }

		return whereClauseBuilder.toString();
	}


	public boolean isFilterPresent()
	{
		return filterPresent;
	}


	public void setUserSourceFilter(String sourceFilter) {
		this.userSourceFilter = sourceFilter;
		}

	private String userSourceFilter;

	private Long maxRows;

	private int argumentCount = 0;
	private int argumentIndex = 0;
	private Object[] argumentValues = new Object[MAX_ARGUMENTS];
	private boolean filterPresent = false;
	
}
