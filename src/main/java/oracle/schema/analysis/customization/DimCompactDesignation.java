package oracle.schema.analysis.customization;

import java.io.Serializable;
import java.util.ArrayList;

import oracle.schema.analysis.AutoCubeDim;
import oracle.schema.analysis.ColumnType;

/**
 * Serializable copy of an AutoCubeDim's outline, join and column metadata, converted both ways by
 * the AutoCubeDim constructor and generateAutoCubeDim().
 */
public class DimCompactDesignation implements Serializable{

	private static final long serialVersionUID = 1L;

	////////////////////////////////////////////////////////////////////////////////
	// ESSBASE OUTLINE DATA
	////////////////////////////////////////////////////////////////////////////////
	// Query to generate Essbase Outline
	private String query;

	// Essbase Connection
	private String essbaseConnection;

	// Generation Names for each generation in an unique Dimension
	private ArrayList<String> genNames;

	// Column Name for each generation
	private ArrayList<String> colNames;

	// Columns at each generation
	private ArrayList<ArrayList<Integer>> dimGenColumns;

	// Attribute dimension for this dimension
	private int [] attribute;
	////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////
	// DIMENSION JOIN
	////////////////////////////////////////////////////////////////////////////////
	// Dimension Join
	private String dimJoin;

	// Dimension Name
	private String dimName;

	// Fact Key Column Number for Getting Fact Row that Maps With this Dimension
	private int FKColumnNumber;
	////////////////////////////////////////////////////////////////////////////////

	/** Attribute Dimension Names.
	 */
	private ArrayList<String> attNames;

	/**
	 * Types by POJO or MD Columns by integer position.
	 */
	private ColumnType[]		columnTypes;

	/** Unique count by POJO or MD Columns by integer position.
	 *
	 *	Count number of distinct values in this column. See {@link #getUniqCount()}
	 */
	private int[]				uniqCount;

	/** Header Text row; column/index is the column relative to the original source.
	*/
	private ArrayList<String>	headerText;
	/**
	 * 0 is the default when no parent column is set.
	 */
	private int parentColumnId=0;

	public int getParentColumnId() {
		return parentColumnId;
	}
	public void setParentColumnId(int parentColumnId) {
		this.parentColumnId = parentColumnId;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getEssbaseConnection() {
		return essbaseConnection;
	}

	public void setEssbaseConnection(String essbaseConnection) {
		this.essbaseConnection = essbaseConnection;
	}

	public ArrayList<String> getGenNames() {
		return genNames;
	}

	public void setGenNames(ArrayList<String> genNames) {
		this.genNames = genNames;
	}

	public ArrayList<String> getColNames() {
		return colNames;
	}

	public void setColNames(ArrayList<String> colNames) {
		this.colNames = colNames;
	}

	public ArrayList<ArrayList<Integer>> getDimGenColumns() {
		return dimGenColumns;
	}

	public void setDimGenColumns(ArrayList<ArrayList<Integer>> dimGenColumns) {
		this.dimGenColumns = dimGenColumns;
	}

	public int[] getAttribute() {
		return attribute;
	}

	public void setAttribute(int[] attribute) {
		this.attribute = attribute;
	}

	public String getDimJoin() {
		return dimJoin;
	}

	public void setDimJoin(String dimJoin) {
		this.dimJoin = dimJoin;
	}

	public String getDimName() {
		return dimName;
	}

	public void setDimName(String dimName) {
		this.dimName = dimName;
	}

	public int getFKColumnNumber() {
		return FKColumnNumber;
	}

	public void setFKColumnNumber(int fKColumnNumber) {
		FKColumnNumber = fKColumnNumber;
	}

	public ArrayList<String> getAttNames() {
		return attNames;
	}

	public DimCompactDesignation() {
		super();
	}

	/**
	 * Lists and arrays are shared by reference, not copied, so later changes to the AutoCubeDim's
	 * lists show up here.
	 */
	public DimCompactDesignation(AutoCubeDim autoCubeDim) {
		super();
		this.query = autoCubeDim.getQuery();
		this.essbaseConnection = autoCubeDim.getEssbaseConnection();
		this.genNames = autoCubeDim.getGenNames();
		this.colNames = autoCubeDim.getColNames();
		this.setHeaderText(autoCubeDim.headerText);
		this.dimGenColumns = autoCubeDim.getDimGenColumns();
		this.attribute = autoCubeDim.getAttribute();
		this.dimJoin = autoCubeDim.getDimJoin();
		this.dimName = autoCubeDim.getDimName();
		this.FKColumnNumber = autoCubeDim.getFKColumnNumber();
		this.attNames = autoCubeDim.getAttDimensionNames();
		this.columnTypes = autoCubeDim.getColumnTypes();
		this.uniqCount = autoCubeDim.getUniqCount();
		this.parentColumnId = autoCubeDim.parentColumnId;
	}

	/**
	 * Mirror of the AutoCubeDim constructor; a field added there must be added here too or it is
	 * lost in a round trip. References are shared again, not copied.
	 */
	public AutoCubeDim generateAutoCubeDim() {
		AutoCubeDim autoCubeDim = new AutoCubeDim();
		autoCubeDim.query = this.query;
		autoCubeDim.essbaseConnection = this.getEssbaseConnection();
		autoCubeDim.genNames = this.getGenNames();
		autoCubeDim.colNames = this.getColNames();
		autoCubeDim.headerText=this.getHeaderText();
		autoCubeDim.dimGenColumns = this.getDimGenColumns();
		autoCubeDim.attribute = this.getAttribute();
		autoCubeDim.dimJoin = this.getDimJoin();
		autoCubeDim.dimName = this.getDimName();
		autoCubeDim.FKColumnNumber = this.getFKColumnNumber();
		// There is no setAttNames, so after the no-arg constructor this stays null unless loaded
		// from an AutoCubeDim.
		autoCubeDim.attNames = this.getAttNames();
		autoCubeDim.columnTypes=this.getColumnTypes();
		autoCubeDim.uniqCount=this.getUniqCount();
		// parentColumnId is copied directly as a field, not through an AutoCubeDim getter like the
		// others.
		autoCubeDim.parentColumnId=this.getParentColumnId(); 
		return autoCubeDim;
	}

	/**
	 * @return the columnTypes
	 */
	public ColumnType[] getColumnTypes() {
		return columnTypes;
	}

	/**
	 * @param columnTypes the columnTypes to set
	 */
	public void setColumnTypes(ColumnType[] columnTypes) {
		this.columnTypes = columnTypes;
	}

	/**
	 * @return the uniqCount
	 */
	public int[] getUniqCount() {
		return uniqCount;
	}

	/**
	 * @param uniqCount the uniqCount to set
	 */
	public void setUniqCount(int[] uniqCount) {
		this.uniqCount = uniqCount;
	}

	/**
	 * @return the headerText
	 */
	public ArrayList<String> getHeaderText() {
		return headerText;
	}
	/**
	 * @param headerText the headerText to set
	 */
	public void setHeaderText(ArrayList<String> headerText) {
		this.headerText = headerText;
	}

}
