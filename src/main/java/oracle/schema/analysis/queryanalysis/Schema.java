package oracle.schema.analysis.queryanalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A schema seen in queries, with the tables and columns that the queries use. It can also serve as
 * a filter: the tables (and their columns) that an analysis is to look at.
 */
public class Schema {

	public DBInfo dbInfo;

	private final String name;
	private final ArrayList<Table> tables = new ArrayList<Table>();
	private final HashSet<Integer> queries = new HashSet<Integer>();

	public Schema(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the name as the database stores it: without quotes when quoted, else in upper case
	 */
	public String getValidName() {
		return MiscUtil.valid(name);
	}

	public ArrayList<Table> getTables() {
		return tables;
	}

	public Table getTable(String tableName) {
		if (tableName == null) {
			return null;
		}
		for (Table table : tables) {
			if (MiscUtil.oracleEqual(table.getName(), tableName)) {
				return table;
			}
		}
		return null;
	}

	public void setdbInfo(DBInfo dbInfo) {
		this.dbInfo = dbInfo;
	}

	/**
	 * Adds the tables of this schema that the query reads, with the columns it uses, their
	 * aggregates, grouping and joins.
	 *
	 * @return false when the query was added before
	 */
	public boolean addQueryIfNeeded(ParseSql query, boolean startQuery, HashMap<String, ParseSql> queries) {
		if (!this.queries.add(query.getQueryHash())) {
			return false;
		}
		for (ParseSql.TableRef ref : query.getTableRefs()) {
			if (!MiscUtil.oracleEqual(ref.schema, name) || queries.containsKey(ref.table)) {
				continue;
			}
			Table table = addTableIfNeeded(ref.table, query);
			if (table == null) {
				continue;
			}
			for (ParseSql.ColumnRef col : query.getColumnRefs()) {
				if (col.table != ref && !(col.table == null && owns(query, table, col.column))) {
					continue;
				}
				Column column = table.addColumnIfNeeded(col.column, query);
				if (column == null) {
					continue;
				}
				if (col.aggregate != null) {
					column.addAggregateIfNeeded(col.aggregate);
				}
				if (col.groupBy) {
					column.setGroupBy(true);
				}
				if (col.joinedTo != null && col.joinedTo.table != null) {
					column.addJoinIfNeeded(col.joinedTo.field());
				}
			}
		}
		return true;
	}

	/**
	 * An unqualified column belongs to the query's only table, or to the table that the database
	 * knows it in.
	 */
	private boolean owns(ParseSql query, Table table, String column) {
		if (query.getTableRefs().size() == 1) {
			return true;
		}
		return dbInfo != null && dbInfo.isValid(getValidName(), table.getName(), MiscUtil.valid(column));
	}

	/**
	 * @return the table, added when the database knows it (or when there is no database to ask);
	 *         null when it doesn't
	 */
	public Table addTableIfNeeded(String tableName, ParseSql query) {
		Table table = getTable(tableName);
		if (table == null) {
			String realName = MiscUtil.valid(tableName);
			if (dbInfo != null && dbInfo.getColumnCount() > 0) {
				realName = dbInfo.getValidTableName(getValidName(), realName);
				if (realName == null) {
					return null;
				}
			}
			table = new Table(realName, this);
			tables.add(table);
		}
		table.updateTable(table.getName(), this, query);
		return table;
	}

	@Override
	public String toString() {
		return "Schema [name=" + name + ", tables=" + tables + "]";
	}
}
