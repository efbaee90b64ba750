/*
 * Represents one column reference met while parsing SQL, tied to its Table. It collects group-by
 * use, the aggregate functions applied, raw join strings, the other columns it is joined to, and
 * which parsed queries produced it. The query-based constructor normalises the name through
 * SQLOperations, looks up the column's JDBC type name in the schema's DBInfo by
 * schema.table.column, and registers the creating query. The other constructor does neither.
 * isAggregate and isRealAggregate classify the column as a measure from the collected aggregations
 * and that type.
 */
package oracle.schema.analysis.queryanalysis;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.schema.analysis.util.SQLOperations;

public class Column { // a field
	private Table table;
	private String name;
	private String validName;
	private String type;
	private boolean isGroupBy; // group by
	private HashMap<Integer, Integer> generatedByQuery = new HashMap<Integer, Integer>();

	private ArrayList<String> aggragate = new ArrayList<String>(); // related aggregations only for Aggregates
	private ArrayList<String> joinString = new ArrayList<String>(); // non expression join to feed PK FK generator
	private ArrayList<Column> joinColumn = new ArrayList<Column>(); // related join columns

	/**
	 * validName strips quotes and keeps case when the normalised name is quoted, and uppercases it
	 * otherwise, e.g. sales becomes SALES. The table, its schema and the schema's DBInfo must be
	 * non-null here; type stays null when DBInfo has no match.
	 */
	public Column(String name, Table table, ParseSql query) {
		this.name = SQLOperations.addDoubleQuoteForOracle(name);
		if (name != null) {
			validName = this.name.contains("\"") ? this.name.replace("\"", "") : this.name.toUpperCase();
		}
		this.table = table;
		type = table.getSchema().dbInfo.getColumnType(getFullName());
		addGeneratedByQuery(query);
	}

	/**
	 * The noSchema flag is not read. validName, type and the query map stay empty or null, so
	 * isAggregate is false for a column built this way.
	 */
	public Column(String name, Table table, boolean noSchema) {
		this.name = SQLOperations.addDoubleQuoteForOracle(name);
		this.table = table;
	}

	public Table getTable() {
		return table;
	}

	public String getName() {
		return name;
	}

	public String getValidName() {
		return validName;
	}

	public String getCleanName() {
		return SQLOperations.removeDoubleQuoteForPrepareStatement(name);
	}
	
	public String getType() {
		return type;
	}

	public ArrayList<String> getAggragate() {
		return aggragate;
	}

	public ArrayList<String> getJoins() {
		return joinString;
	}

	public ArrayList<Column> getJoinColumn() {
		return joinColumn;
	}

	public boolean isGroupBy() {
		return isGroupBy;
	}

	public void setGroupBy(boolean isGroupBy) {
		this.isGroupBy = isGroupBy;
	}

	/**
	 * Only the JDBCType name NUMERIC qualifies: a column reported as INTEGER or DECIMAL is never
	 * an aggregate, even with aggregations recorded.
	 */
	public boolean isAggregate() {
		if (aggragate != null && !aggragate.isEmpty() && type != null
				&& type.equals("NUMERIC")) {
			return true;
		} else {
			return false;
		}
	}

	// True if any aggregation other than min/max is applied
	public boolean isRealAggregate() {
		// The comparison is case-insensitive, e.g. [MAX, sum] gives true while [min, Max] gives
		// false.
		if (!isAggregate())
			return false;
		for (String agg : aggragate) {
			if (agg.toLowerCase().equals("min") || agg.toLowerCase().equals("max")) {
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Duplicates are detected by exact string match, so SUM and sum are both kept.
	 */
	public void addAggregateIfNeeded(String aggregate) {
		if (!this.aggragate.contains(aggregate))
			this.aggragate.add(aggregate);
	}

	public void addJoinIfNeeded(String join) {
		if (!this.joinString.contains(join))
			this.joinString.add(join);
	}

	/**
	 * Column does not override equals, so duplicates are detected by identity; a column is never
	 * recorded as joined to itself.
	 */
	public void addJoinIfNeeded(Column join) {
		if (!joinColumn.contains(join)) {
			if (join != this)
				this.joinColumn.add(join);
		}
	}

	/**
	 * Qualifies the name with as many of schema and table as are present; it is used only for the
	 * join listing in toString.
	 */
	private String getColumnField() {
		if (table == null) {
			return getName();
		}
		Schema schema = table.getSchema();

		if (schema == null) {
			return table.getName() + "." + getName();
		}
		else {
			return schema.getName() + "." + table.getName() + "." + getName();
		}

	}
	/**
	 * Unlike getColumnField, this assumes table and schema are both non-null; it also feeds the
	 * DBInfo type lookup.
	 */
	public String getFullName() {
		return table.getSchema().getName()+"."+table.getName()+"."+name;
	}
	@Override
	public String toString() {
		return "\n    Column [name=" + name + (type == null ? "" : ", type=" + type) + (isGroupBy ? ", isGroupBy" : "")
				+ (aggragate.isEmpty() ? "" : ", aggragate=" + aggragate)
				+ (joinColumn.isEmpty() ? "" : ", joinColumn=" + joinColumnFields()) + ", generatedByQuery:"
				+ generatedByQuery.keySet().toString() + "]";
	}

	/**
	 * Null entries in joinColumn are skipped, so the comma separator is only added between real
	 * columns.
	 */
	private String joinColumnFields() {
		String res = "[ ";
		String comma = "";
		for (Column column : joinColumn) {
			if (column == null)
				continue;
			res += comma + column.getColumnField();
			comma = ", ";
		}
		return res + " ]";
	}

	public boolean isJoin() {
		if (joinColumn!=null&&!joinColumn.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public HashMap<Integer, Integer> getGeneratedByQuery() {
		return generatedByQuery;
	}
	
	public boolean isGeneratedByQuery(int queryHash) {
		if(generatedByQuery.get(queryHash)!=null)
			return true;
		return false;
	}

	public void addGeneratedByQuery(ParseSql query) {
		// Each new query hash is mapped to the number of queries seen before it: the first is 0
		// and the next distinct one is 1. A repeated hash keeps its original index.
		int lastQueryStartId = query.getQueryHash();
		if (generatedByQuery.get(lastQueryStartId) == null)
			generatedByQuery.put(lastQueryStartId, generatedByQuery.size());
	}

}
