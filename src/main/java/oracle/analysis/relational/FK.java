package oracle.analysis.relational;

/**
 * A column that may hold keys of another table (a foreign key candidate), with the primary key
 * candidates that hold all its values (its mask, a bit a candidate) and how well the best matches.
 */
public class FK {

	public String FKTableName;
	public String FKColumnName;
	/** the column's index in its table, from 1 */
	public int FKColumnId;
	public String FKColumnType;
	public boolean FKColumnNullAble;
	/**
	 * Null until the bloom filter check sets it; bit i stands for data.pk[i].
	 */
	public long[] FKMasks;
	public double FKGrade;
	public int FKCompetitors;
	public boolean idByPLSQL;
	public boolean idByConstraint;
	public boolean wasNotInOriginalList;
	public String type;
	public boolean nullable;

	public FK(String tableName, String columnName) {
		this.FKTableName = tableName;
		this.FKColumnName = columnName;
	}

	public FK(String tableName, String columnName, int columnId, String columnType, boolean nullAble) {
		this(tableName, columnName);
		this.FKColumnId = columnId;
		this.FKColumnType = columnType;
		this.FKColumnNullAble = nullAble;
		// type and nullable copy FKColumnType and FKColumnNullAble; the two-argument constructor
		// leaves all four at their defaults.
		this.type = columnType;
		this.nullable = nullAble;
	}
}
