package oracle.schema.analysis.queryanalysis;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A table seen in queries, with the columns that they use.
 */
public class Table {

	private final String name;
	private final Schema schema;
	private final ArrayList<Column> columns = new ArrayList<Column>();
	private final HashSet<Integer> queries = new HashSet<Integer>();

	public Table(String name, Schema schema) {
		this.name = name;
		this.schema = schema;
	}

	public String getName() {
		return name;
	}

	public Schema getSchema() {
		return schema;
	}

	public ArrayList<Column> getColumns() {
		return columns;
	}

	public Column getColumn(String columnName) {
		for (Column column : columns) {
			if (MiscUtil.oracleEqual(column.getName(), columnName)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * @return the column, added when the database knows it (or when there is no database to ask);
	 *         null when it doesn't
	 */
	public Column addColumnIfNeeded(String columnName, ParseSql query) {
		Column column = getColumn(columnName);
		if (column == null) {
			DBInfo dbInfo = schema.dbInfo;
			// As in Schema.addTableIfNeeded, an empty dbInfo accepts every column.
			if (dbInfo != null && dbInfo.getColumnCount() > 0
					&& !dbInfo.isValid(schema.getValidName(), name, MiscUtil.valid(columnName))) {
				return null;
			}
			// The column is stored under its database form, so later lookups go through
			// oracleEqual.
			column = new Column(MiscUtil.valid(columnName), this, query);
			columns.add(column);
		} else {
			// A column seen before only records one more query that uses it.
			column.addGeneratedByQuery(query);
		}
		return column;
	}

	/**
	 * Records that the query reads this table.
	 */
	public void updateTable(String tableName, Schema schema, ParseSql query) {
		// A null query, or a name other than this table's, records nothing.
		if (query != null && MiscUtil.oracleEqual(tableName, name)) {
			queries.add(query.getQueryHash());
		}
	}

	/**
	 * @return whether the queries add up any of its columns: then it is a fact table
	 */
	public boolean isFact() {
		for (Column column : columns) {
			// One column that the queries really add up is enough.
			if (column.isRealAggregate()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "\n  Table [name=" + name + ", queries=" + queries.size() + ", columns=" + columns + "]";
	}
}
