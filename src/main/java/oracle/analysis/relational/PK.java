package oracle.analysis.relational;

/**
 * A column whose values are unique in its table (a primary key candidate).
 */
public class PK {

	public String PKTableName;
	public String PKColumnName;
	public String PKColumnType;
	public boolean PKColumnNullAble;
	public boolean idByPLSQL;
	public boolean idByConstraint;

	/**
	 * @param columnType the column's type, or null to take it from the table's columns
	 */
	public PK(String tableName, String columnName, String columnType, SchemaBrowseData data) {
		this.PKTableName = tableName;
		this.PKColumnName = columnName;
		// A null type is kept as "" until a column with the same name is found. An unmatched
		// column keeps "" and non-nullable.
		this.PKColumnType = columnType == null ? "" : columnType;
		String[] names = data.getTableColumnNames(tableName);
		// Index 0 of the names array is skipped, and the type and nullability arrays are read at
		// the same index as the name.
		for (int c = 1; names != null && c < names.length; c++) {
			if (columnName.equals(names[c])) {
				if (columnType == null) {
					this.PKColumnType = data.getTableColumnTypes(tableName)[c];
				}
				this.PKColumnNullAble = data.getTableColumnNullAbles(tableName)[c];
			}
		}
	}
}
