/*
 * Holds the settings for copying one source table or view: its owner and name, the target name and
 * column mapping, row filter and resume point, incremental copy and merge options, and how the
 * source is reached (database link, ORDS, cloud links). Every member is a plain getter or setter
 * over one field with no checks, so callers own validation. Defaults come only from the field
 * initialisers, and every value stays as set until a setter replaces it.
 */
package oracle.dataingest.model;

import java.util.List;

public class SourceObject
{
    /**
     * Row statistics are kept as the text they were set with; nothing here parses them, so an
     * unset value comes back as null and callers must convert it themselves.
     */
    public String getAvgRowLength()
    {
        return avgRowLengthStr;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    public String getColumnMatchingPolicy()
    {
        return columnMatchingPolicy;
    }

    public String getDblink()
    {
        return dblink;
    }

    /**
     * False unless setEnableAVSupport(true) has been called.
     */
    public boolean getEnableAVSupport()
    {
        return enableAVSupport;
    }

    public String getFilter()
    {
        return filter;
    }
    
    /**
     * Defaults to false; nothing here ties it to getIncrementalCopyColumn being set.
     */
    public boolean getIncrementalCopyBasedOnLastCopyValue()
	{
		return incrementalCopyBasedOnLastCopyValue;
	}
    
    public String getIncrementalCopyColumn()
	{
		return incrementalCopyColumn;
	}
    
    public String getListViewFlags()
    {
        return listViewFlags;
    }

    public List<String> getMergeMatchColumns()
    {
        return mergeMatchColumns;
    }

    public String getName()
    {
        return name;
    }

    public String getNumRows()
    {
        return numRowsStr;
    }

    public String getOwner()
    {
        return owner;
    }

    /**
     * Starts at 1 rather than null; setResumeRow(null) makes this return null.
     */
    public Long getResumeRow()
    {
        return resumeRow;
    }

    public String getSourceTargetColumnMapping()
    {
        return sourceTargetColumnMapping;
    }


    public String getTargetObjectName()
    {   return targetObjectName;
    }

    public String getTargetTableDelimiterOption()
    {
        return targetTableDelimiterOption;
    }

    public String getTargetTableProcessingOption()
    {
        return targetTableProcessingOption;
    }

    public String getType()
    {
        return type;
    }

    /**
     * The three connection choices are text flags that start as "no", not booleans, so callers
     * compare strings and any other value is stored unchanged.
     */
    public String getUseCloudDatabaseLinks()
    {
        return useCloudDatabaseLinks;
    }
    
    public String getUseDatabaseLink()
    {
        return useDatabaseLink;
    }

    public String getUseORDS()
    {
        return useORDS;
    }

    public void setAvgRowLength(String avgRowLength)
    {
        this.avgRowLengthStr = avgRowLength;
    }

    public void setColumnCount(int columnCount)
    {
        this.columnCount = columnCount;
    }

    public void setColumnMatchingPolicy(String columnMatchingPolicy)
    {
        this.columnMatchingPolicy = columnMatchingPolicy;
    }

    public void setDblink(String dblink)
    {
        this.dblink = dblink;
    }

    public void setEnableAVSupport(boolean enable)
    {
        this.enableAVSupport = enable;
    }

    public void setFilter(String filter)
    {
        this.filter = filter;
    }
    
    public void setIncrementalCopyBasedOnLastCopyValue(boolean enable)
	{
		this.incrementalCopyBasedOnLastCopyValue = enable;
	}

    public void setIncrementalCopyColumn(String name)
	{
		this.incrementalCopyColumn = name;
	}

    public void setListViewFlags(String listViewFlags)
    {
        this.listViewFlags = listViewFlags;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list show through
     * getMergeMatchColumns.
     */
    public void setMergeMatchColumns(List<String> mergeMatchColumns)
    {
        this.mergeMatchColumns = mergeMatchColumns;
    }


    public void setName(String name)
    {
        this.name = name;
    }

    public void setNumRows(String numRows)
    {
        this.numRowsStr = numRows;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public void setResumeRow(Long resumeRow)
    {
        this.resumeRow = resumeRow;
    }

    public void setSourceTargetColumnMapping(String sourceTargetColumnMapping)
    {
        this.sourceTargetColumnMapping = sourceTargetColumnMapping;
    }


    public void setTargetObjectName(String name)
    {
        this.targetObjectName = name;
    }

    public void setTargetTableDelimiterOption(String targetTableDelimiterOption)
    {
        this.targetTableDelimiterOption = targetTableDelimiterOption;
    }

    public void setTargetTableProcessingOption(String option)
    {
        this.targetTableProcessingOption = option;
    }

    /**
     * Stored as given; no allowed set of type values is checked here.
     */
    public void setType(String type)
    {
        this.type = type;
    }

    public void setUseCloudDatabaseLinks(String useCloudDatabaseLinks)
    {
          this.useCloudDatabaseLinks = useCloudDatabaseLinks;
    }

    public void setUseDatabaseLink(String useDatabaseLink)
    {
        this.useDatabaseLink = useDatabaseLink;
    }

    public void setUseORDS(String useORDS)
    {
        this.useORDS = useORDS;
    }

    /**
     * False until setPreviewSQLMode(true) is called.
     */
    public boolean isPreviewSQLMode() {
        return previewSQLMode;
    }

    public void setPreviewSQLMode(boolean isPreviewSQLMode) {
        this.previewSQLMode = isPreviewSQLMode;
    }

    /**
     * Identity of the source object; both stay null until set, and nothing here requires them.
     */
    private String owner = null;
    private String name = null;
    //if null target table name will be supplied same as source table by the tool
    private String targetObjectName = null;
    //mapping between source columns and target columns. will be null if source and target tables are same
    private String sourceTargetColumnMapping = null;
    private boolean enableAVSupport = false;
    private String filter = null;
    private List<String> mergeMatchColumns = null;
    //will be set to default if not specified
    private String incrementalCopyColumn = null;
    private boolean incrementalCopyBasedOnLastCopyValue = false;
    private String targetTableProcessingOption = null;
    /**
     * Statistics fields with no initialiser: the two strings start null and columnCount starts at
     * 0.
     */
    private String numRowsStr;
    private String avgRowLengthStr;
    private int columnCount;
    /**
     * Each of these stays "no" until its setter runs.
     */
    private String useDatabaseLink = "no";

    private String useORDS = "no";
    private String useCloudDatabaseLinks = "no";

	/*
	 * If insert new object option is selected then row marker is optional. If object does not exist
	 * it will be created and copy will start from row number 1. 
	 */
	private Long resumeRow=1L;

    /**
     * Free text with no allowed values enforced here.
     */
    private String listViewFlags;
    private String type;

    //Set column matching policy for source, target tables. Possible values : LENIENT, EXACT. Default is EXACT (column names in source and target tables should match)
    private String columnMatchingPolicy = "EXACT";

    //target table delimiter
    private String targetTableDelimiterOption;

    // dblink used for copy job creation
    private String dblink;

    private boolean previewSQLMode = false;
}
