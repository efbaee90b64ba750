package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * An index or key of a table: its columns in order, each ascending unless set otherwise, and its
 * state (primary, unique or foreign key constraint, or a plain or unique index).
 */
public class Index extends DesignObject {

	public static final String PRIMARY_CONSTRAINT = "Primary Constraint";
	public static final String UNIQUE_CONSTRAINT = "Unique Constraint";
	public static final String UNIQUE_PLAIN_INDEX = "Unique Plain Index";
	public static final String FOREIGN_KEY = "Foreign Key";

	private final Table table;

	private final List<Column> columns = new ArrayList<Column>();

	private final Map<Column, String> sortOrders = new HashMap<Column, String>();

	private String indexState = "";

	private FKIndexAssociation fkAssociation;

	public Index(DesignPart designPart, Table table) {
		super(designPart);
		this.table = table;
	}

	public Table getContainerWithKeyObject() {
		return table;
	}

	public void add(Column column) {
		columns.add(column);
	}

	public Column[] getElements() {
		return columns.toArray(new Column[0]);
	}

	public String getIndexState() {
		return indexState;
	}

	public void setIndexState(String state) {
		indexState = state == null ? "" : state;
	}

	public boolean isPK() {
		return PRIMARY_CONSTRAINT.equals(indexState);
	}

	/**
	 * @param order ASC or DESC
	 */
	public void setColumnSortOrder(Column column, String order) {
		sortOrders.put(column, order);
	}

	public void setFKAssociation(FKIndexAssociation fkAssociation) {
		this.fkAssociation = fkAssociation;
	}
}
