package oracle.dbtools.crest.util.options.namingstandards;

/**
 * The templates that name a design's keys, constraints and indexes. A template holds the
 * placeholders {table}, {table abbr}, {column}, {column abbr}, {child}, {parent}, {model},
 * {constraint}, {seq nr}, ... that the naming standard fills in.
 */
public class NamingStandardRule {

	/**
	 * Table ORDERS gives ORDERS_PK, and an index made for that constraint through {constraint}
	 * gives ORDERS_PK_IDX.
	 */
	private String pkConstr = "{table}_PK"; //$NON-NLS-1$
	/**
	 * Child ITEMS and parent ORDERS give ITEMS_ORDERS_FK; checks get a sequence number, as in
	 * ORDERS_CK_1.
	 */
	private String fkConstr = "{child}_{parent}_FK"; //$NON-NLS-1$
	private String ckConstr = "{table}_CK_{seq nr}"; //$NON-NLS-1$
	private String unConstr = "{table}_{column}_UN"; //$NON-NLS-1$
	private String idxConstr = "{table}_{column}_IDX"; //$NON-NLS-1$
	private String automaticIdxConstr = "{constraint}_IDX"; //$NON-NLS-1$
	/**
	 * Column checks and not-null constraints put their prefix first: CK_ORDERS_ID, NNC_ORDERS_ID.
	 */
	private String colckConstr = "CK_{table}_{column}"; //$NON-NLS-1$
	private String colNNConstr = "NNC_{table}_{column}"; //$NON-NLS-1$
	private String surrogateKey = "{table}_ID"; //$NON-NLS-1$
	private String discriminatorColumn = "{table}_TYPE"; //$NON-NLS-1$

	/**
	 * Setters store the text as given; nothing checks that it holds a placeholder or is not null.
	 */
	public String getPkConstr() { return pkConstr; }
	public void setPkConstr(String value) { pkConstr = value; }
	public String getFkConstr() { return fkConstr; }
	public void setFkConstr(String value) { fkConstr = value; }
	public String getCkConstr() { return ckConstr; }
	public void setCkConstr(String value) { ckConstr = value; }
	public String getUnConstr() { return unConstr; }
	public void setUnConstr(String value) { unConstr = value; }
	public String getIdxConstr() { return idxConstr; }
	public void setIdxConstr(String value) { idxConstr = value; }
	public String getAutomaticIdxConstr() { return automaticIdxConstr; }
	public void setAutomaticIdxConstr(String value) { automaticIdxConstr = value; }
	public String getColckConstr() { return colckConstr; }
	public void setColckConstr(String value) { colckConstr = value; }
	public String getColNNConstr() { return colNNConstr; }
	public void setColNNConstr(String value) { colNNConstr = value; }
	public String getSurrogateKey() { return surrogateKey; }
	public void setSurrogateKey(String value) { surrogateKey = value; }
	public String getDiscriminatorColumn() { return discriminatorColumn; }
	public void setDiscriminatorColumn(String value) { discriminatorColumn = value; }
}
