package oracle.dbtools.crest.exports.ddl.oracle.v9i;
import java.util.Iterator;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableOraclev10g;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

/**
 * Writes Oracle 9i storage clauses for a table: XMLType and VARRAY column storage, object
 * identifier and OID index, and the column, check and key properties of an object table. Names are
 * formatted through storageDesign, so it must be set before any append method runs.
 */
public class SSBTableOraclev9i extends AbstractSSBOracle {

	private StorageDesignOraclev9i storageDesign;

	/**
	 * Emits an "XMLTYPE COLUMN ... STORE AS" clause, either OBJECT RELATIONAL or CLOB with its LOB
	 * parameters, followed by any XML schema element. Reference columns whose use code is 3 get no
	 * clause at all.
	 */
	private void appendXMLTypeColumnProps(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, boolean prettyPrint) {
		Column column = columnProxy.getColumn();
		if (column.isReference() && column.getUse() == 3) {
			return;
		}
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "XMLTYPE");
		appendStringWithSpace(buffer, "COLUMN");
		appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
		appendStringWithSpace(buffer, "STORE AS");
		// getStoreAs() and getOldVersions() are dereferenced without a null check, so both must be
		// non-null here.
		if (columnProxy.getStoreAs().equalsIgnoreCase("OBJECT RELATIONAL")) {
			appendStringWithSpace(buffer, "OBJECT RELATIONAL");
		} else {
			appendStringWithSpace(buffer, "CLOB");
			String lobSegmentName = columnProxy.getLobSegmentName();
			// An empty or null segment name leaves the CLOB unnamed rather than writing an empty
			// identifier.
			if (lobSegmentName != null && lobSegmentName.length() > 0) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegmentName));
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 2);
			if (columnProxy.getTablespace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy.getTablespace()));
				appendNewLine(buffer, prettyPrint, 2);
			}
			// Storage
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 3);
				// Records whether anything was written inside "STORAGE (", because an empty
				// "STORAGE ( )" would be invalid DDL.
				boolean props = false;
				if (columnProxy.getSCInitialExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, columnProxy.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				// Zero or negative INITIAL and NEXT values are left out, so the database defaults
				// apply instead of a size of zero.
				if (columnProxy.getSCNextExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
					appendStringWithSpace(buffer, "NEXT");
					appendStringWithSpace(buffer, columnProxy.getSCNextExtent());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
					appendStringWithSpace(buffer, "PCTINCREASE");
					appendStringWithSpace(buffer, columnProxy.getSCPctIncrease());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
					appendStringWithSpace(buffer, "MINEXTENTS");
					appendStringWithSpace(buffer, columnProxy.getSCMinExtents());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
					appendStringWithSpace(buffer, "MAXEXTENTS");
					appendStringWithSpace(buffer, columnProxy.getSCMaxExtents());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				// FREELISTS has no trailing newline; the optional clauses after it put their
				// newline first, which keeps the layout even when they are absent.
				if (storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL()) {
					appendStringWithSpace(buffer, "FREELISTS");
					appendStringWithSpace(buffer, columnProxy.getSCFreeLists());
					props = true;
				}
				// FREELIST GROUPS is written only when above 1, which is the default.
				if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL() && columnProxy.getSCFreelistGroups() > 1) {
					appendNewLine(buffer, prettyPrint, 3);
					appendStringWithSpace(buffer, "FREELIST");
					appendStringWithSpace(buffer, "GROUPS");
					appendStringWithSpace(buffer, columnProxy.getSCFreelistGroups());
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
					appendNewLine(buffer, prettyPrint, 3);
					appendStringWithSpace(buffer, "BUFFER_POOL");
					appendStringWithSpace(buffer, columnProxy.getSCBufferPool());
					props = true;
				}
				
				// The closing bracket is written only if the opening one is kept.
				if (props) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, ')');
					appendNewLine(buffer, prettyPrint, 2);
				} else {
					// nothing written inside the storage clause, so drop it again
					buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
				}
			}
			// CHUNK is written only for positive values.
			if (columnProxy.getChunk() > 0) {
				appendStringWithSpace(buffer, "CHUNK");
				appendStringWithSpace(buffer, columnProxy.getChunk());
				appendNewLine(buffer, prettyPrint, 2);
			}
			if (columnProxy.getOldVersions().equalsIgnoreCase("RETENTION")) {
				appendStringWithSpace(buffer, "RETENTION");
			} else {
				appendStringWithSpace(buffer, "PCTVERSION");
				appendStringWithSpace(buffer, columnProxy.getPCTVersion());
			}
			// FREEPOOLS is left out whenever more than one freelist group is set, so the two are
			// never written together.
			if (columnProxy.getFreepools() > 0 && columnProxy.getSCFreelistGroups() <= 1) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "FREEPOOLS");
				appendStringWithSpace(buffer, columnProxy.getFreepools());
			}
			appendStorageInRow(buffer, columnProxy.getStorageInRow(), prettyPrint);
			appendNewLine(buffer, prettyPrint, 2);
			// The cache value is written as given; LOGGING or NOLOGGING follows only when it is
			// not CACHE, and only for the values "YES" or "NO".
			appendStringWithSpace(buffer, columnProxy.getCache());
			if (!"CACHE".equalsIgnoreCase(columnProxy.getCache())) {
				if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {

					if ("YES".equalsIgnoreCase(columnProxy.getLogging())) {
						appendStringWithSpace(buffer, "LOGGING");
					} else if ("NO".equalsIgnoreCase(columnProxy.getLogging())) {
						appendStringWithSpace(buffer, "NOLOGGING");
					}
				}
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
		appendXMLSchemaSpec(buffer, columnProxy.getXmlSchemaUrl(), columnProxy.getXmlSchemaElement(), prettyPrint);
	}

	/**
	 * Writes XMLSCHEMA "url" ELEMENT "element". Nothing is written without an element, and the URL
	 * is optional. Both are wrapped in double quotes without escaping, so a value containing a
	 * quote breaks the statement.
	 */
	private void appendXMLSchemaSpec(StringBuffer buffer, String xmlSchemaUrl, String xmlSchemaElement, boolean prettyPrint) {
		if (xmlSchemaElement != null && xmlSchemaElement.length() > 0) {
			appendNewLine(buffer, prettyPrint, 2);
			if (xmlSchemaUrl != null && xmlSchemaUrl.length() > 0) {
				buffer.append("XMLSCHEMA").append(' ').append('"').append(xmlSchemaUrl).append('"');
				appendNewLine(buffer, prettyPrint, 2);
			}
			buffer.append("ELEMENT").append(' ').append('"').append(xmlSchemaElement).append('"').append(' ');

		}
	}

	/**
	 * Writes a VARRAY storage clause, with "STORE AS LOB segment" only when a LOB segment name is
	 * set. getLobSegname() must not return null.
	 */
	private void appendVarrayColumnProp(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, boolean prettyPrint) {
		if (hasVarrayClause(columnProxy)) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "VARRAY");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
			appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint, false);
				if (!columnProxy.getLobSegname().equals("")) {
					appendStringWithSpace(buffer, "STORE AS");
					appendStringWithSpace(buffer, "LOB");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy.getLobSegname()));
			}
		}
	}

	/**
	 * Only root tables get an OID clause. OBJECT IDENTIFIER IS PRIMARY KEY needs at least one OID
	 * key column, and OIDINDEX is written when either an index name or an index segment is
	 * present.
	 */
	private void appendOid(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
		if (table.isRoot()) {
			if (table.isOidIsPK() && table.getOidPKColumns().size() > 0) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OBJECT");
				appendStringWithSpace(buffer, "IDENTIFIER");
				appendStringWithSpace(buffer, "IS");
				appendStringWithSpace(buffer, "PRIMARY KEY");
			}
			if (tableProxy != null && (tableProxy.getOidIndexSegment() != null || !"".equalsIgnoreCase(tableProxy.getOidIndexName()))) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OIDINDEX");
				if (!"".equalsIgnoreCase(tableProxy.getOidIndexName())) {
					appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getOidIndexName()));
				}
				if (tableProxy.getOidIndexSegment() != null) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					// The cast assumes that under a 9i design every OID index segment is a
					// SegmentOraclev9i.
					appendSegment(buffer, (SegmentOraclev9i) tableProxy.getOidIndexSegment(), false, prettyPrint, null, "");
					appendStringWithSpace(buffer, ')');
				}
			}
		}
	}

	/**
	 * Builds the bracketed property list of an object table. It holds column options and
	 * constraints, NOT NULL checks on nested columns, unnamed check rules and the OID primary key.
	 * The "first" flag tracks whether "(" has been opened, so that the separators and the closing
	 * ")" appear only once anything is written.
	 */
	private void appendObjectTypeColProperties(StringBuffer buffer, Table table, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		if (table.isBST()) {
			if (tableProxy != null) {
				boolean first = true;
				// getElements() is assumed to hold Column instances only; any other element type
				// raises a ClassCastException.
				Column[] cols = (Column[]) table.getElements();
				for (int i = 0; i < cols.length; i++) {
					Column column = cols[i];
					ColumnProxyOracle columnProxy = (ColumnProxyOracle) tableProxy.getColumnProxy(column.getObjectID());

					if (shouldGenerateObjectPropDefinition(column, columnProxy)) {
						if (first) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, '(');
							first = false;
						} else {
							appendComma(buffer);
						}
						appendNewLine(buffer, prettyPrint, 1);
						appendString(buffer, ' ');
						appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
						appendColumnOptions(buffer, column, columnProxy, prettyPrint);
						appendColumnRefConstraint(buffer, column, columnProxy, prettyPrint);
						appendColumnConstraints(buffer, column, columnProxy, prettyPrint);
					}
				}

				// Need to do Nested Tables here
				// Have to scan all elements looking for Nested ones and then
				// check for non nullable
				// these need to be added to a Table Constraint

				boolean nestedColNotNullChecksRequired = false;
				Iterator itNest = table.getNestedElements().iterator();
				while (itNest.hasNext()) {
					Column nestedColumn = (Column) itNest.next();
					if (nestedColumn.isMandatory())
						nestedColNotNullChecksRequired = true;
				}

				if (nestedColNotNullChecksRequired) {
					if (first) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');
					}
					first = appendNestedColumnNotNullChecks(buffer, tableProxy, prettyPrint, first);
				}
				
				// Unnamed check constraints with a rule are written as table constraints
				
				boolean TableChecksRequired = false;
				Iterator it = tableProxy.getTableCheckConstraints().iterator();
				while(it.hasNext()) {
					TableCheckConstraintOracle constraint = (TableCheckConstraintOracle)it.next();
					if (constraint.getTableConstraint().isGenerateInDDL()) {
						String rule = constraint.getTableConstraint().getRule();	
						//if not SYS constr or if setting to include SysNames is set then get name
						String cname = constraint.getName().toUpperCase();
						// System-generated names (SYS_..., NULL SET GENERATED_...) count as
						// unnamed unless system names are included. Names starting with NULL SET
						// GENERATED_ are always treated as unnamed. For example, "SYS_C001" with
						// the setting on keeps its name and so does not trigger this block.
						if (!((cname.startsWith("SYS_") || cname.startsWith("NULL SET GENERATED_"))   && (!(storageDesign.getDesign().getSettings().isIncludeSystemNames())))){
							// further filter out any "NULL SET GENERATED" names
							if (cname.startsWith("NULL SET GENERATED_")) {
								cname="";
							}
					    } else {
							cname="";
					    }
						// Only unnamed constraints with a non-empty rule set the flag. getRule()
						// must be non-null because equals is called on the "" literal.
						if (	("".equals(cname))
							&&	(!"".equals(rule))   )  {
									TableChecksRequired = true;
						}	
						
					}
				}

				if (TableChecksRequired) {
					if (first) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');
					}
					first = appendTableConstraintsDefinition(buffer, tableProxy, prettyPrint, first);
				}
				if (table.getOidPKColumns().size() > 0) {
					if (first) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');
						first = false;
					} else {
						appendComma(buffer);
					}

					appendPK_ObjectType(buffer, table, tableProxy, prettyPrint);
				}
				// various bracket closure
				if (!first) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, ')');
				}
			}
		}
	}

	/**
	 * A column needs an entry only if it is not the OID and it has a NOT NULL, a default, WITH
	 * ROWID on a reference, or an inline constraint according to the 10g generator.
	 */
	private boolean shouldGenerateObjectPropDefinition(Column column, ColumnProxyOracle columnProxy) {
		if (column.isOid()) {
			return false;
		}
		if (!column.getNullsAllowed()) {
			return true;
		}
		String defaultValue = columnProxy.getDefaultValue();
		if ((defaultValue != null) && (!"".equalsIgnoreCase(defaultValue))) {
			return true;
		}
		if (column.isReference()) {
			if ("YES".equalsIgnoreCase(columnProxy.getWithRowId())) {
				return true;
			}
		}
		if (SSBTableOraclev10g.willGenerateInlineColumnConstrOra(column, columnProxy)) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the primary key named after the key proxy over the OID key columns, separated by
	 * commas. Nothing is written when the table has no key proxy, even though the caller has
	 * already added a comma or "(", which leaves a dangling separator.
	 */
	private void appendPK_ObjectType(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
		PKProxyOracle pkProxy = getPKProxy(tableProxy);
		if (pkProxy != null) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "CONSTRAINT");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(pkProxy));
			appendStringWithSpace(buffer, "PRIMARY KEY");
			appendStringWithSpace(buffer, '(');
			boolean first = true;
			Iterator it = table.getOidPKColumns().iterator();
			while (it.hasNext()) {
				Column column = (Column) it.next();
				ColumnProxyOracle columnProxy = (ColumnProxyOracle) tableProxy.getColumnProxy(column.getObjectID());
				if (first) {
					first = false;
				} else {
					appendStringWithSpace(buffer, ',');
				}
				appendStringWithSpace(buffer, columnProxy.getStorageDesign().getFormatedName(columnProxy));
			}
			appendStringWithSpace(buffer, ')');
		}
	}

}
