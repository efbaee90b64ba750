/*
 * Builds fragments of Oracle CREATE TABLE DDL text: row dependency and row movement clauses,
 * XMLType, VARRAY and nested table storage clauses, object-table column property lists with inline
 * NOT NULL and CHECK constraints and an OID primary key, column DEFAULT and identity clauses, and
 * INSERT statements that register spatial metadata. Every method appends to a StringBuffer
 * supplied by the caller, using the superclass append helpers. Inclusion switches are read from
 * the settings of the storageDesign field. Shared state is limited to the lazily created
 * ssbAutoIncCol, the cached sType, and the hasIdentityOptions flag that appendIdentityOptions and
 * startIdentityOption pass between them. Methods that add list entries take and return a "first"
 * flag, so appendObjectTypeColProperties can place commas and the enclosing parentheses across
 * several helpers.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.Iterator;

import oracle.dbtools.crest.exports.ddl.oracle.SSBAutoIncrementColumnOracle;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.constraint.CheckConstraint;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.SpatialColumnDefObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ColumnProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.ColumnProxyOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.ColumnProxyOraclev12c;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;

/**
 * Abstract base for the Oracle 10g-and-later DDL builders. Many branches test for 11g or 12c proxy
 * and design subclasses, so one code path covers all three versions and emits the newer keywords
 * only when such an instance is present.
 */
public abstract class AbstractCSSBOraclev10g extends AbstractCSSBOracle {
	/**
	 * Cached SDO_GEOMETRY structured type. It is looked up by name the first time a
	 * structured-type spatial column is processed and is reused afterwards for identity
	 * comparisons against attribute types.
	 */
	private DesignObject sType;
	/**
	 * Nearly every method dereferences this for design settings and name formatting, so it must be
	 * set before any append method is called.
	 */
	protected StorageDesignOracle storageDesign;

	/**
	 * Created lazily by whichever of appendAutoIncrementSequence or appendWithDefaultDefinition
	 * runs first, then reused. setDDLGenerator is called only when appendAutoIncrementSequence is
	 * the one that creates the instance.
	 */
	protected SSBAutoIncrementColumnOracle ssbAutoIncCol = null;

	/**
	 * Per-call flag for appendIdentityOptions. It is reset at the start of that method and set by
	 * startIdentityOption once the opening parenthesis is written, so the closing parenthesis
	 * appears only if an option was written.
	 */
	private boolean hasIdentityOptions;

	/**
	 * Writes ROWDEPENDENCIES when the proxy value is YES, ignoring case. Any other value,
	 * including null, writes NOROWDEPENDENCIES only when default settings are included in the DDL;
	 * otherwise nothing is written.
	 */
	protected void appendRowDependency(StringBuffer buffer,
			TableProxyOracle tableProxy, boolean prettyPrint) {
		if ("YES".equalsIgnoreCase(tableProxy.getRowDependency())) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ROWDEPENDENCIES");
		} else if (storageDesign.getDesign().getSettings()
				.isIncludeDefaultSettingsInDDL()) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "NOROWDEPENDENCIES");
		}
	}

	protected void appendRowMovement(StringBuffer buffer,
			TableProxyOracle tableProxy, boolean prettyPrint) {
		// The clause is skipped only for index-organized tables that are not partitioned. For
		// example, organization INDEX with partitioned NO writes nothing, while INDEX with
		// partitioned YES, or a heap table, goes on to the ENABLE/DISABLE choice.
		if (!("INDEX".equalsIgnoreCase(tableProxy.getOrganization()) && !"YES"
				.equalsIgnoreCase(tableProxy.getPartitioned()))) {
			// ENABLE is written when the proxy asks for it. Otherwise the default DISABLE ROW
			// MOVEMENT appears only when default settings are included.
			if ("ENABLE".equalsIgnoreCase(tableProxy
					.getParttitionedRowMovement())) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "ENABLE");
				appendStringWithSpace(buffer, "ROW MOVEMENT");
			} else if (storageDesign.getDesign().getSettings()
					.isIncludeDefaultSettingsInDDL()) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "DISABLE");
				appendStringWithSpace(buffer, "ROW MOVEMENT");
			}
		}
	}

	/**
	 * Writes "XMLTYPE COLUMN name STORE AS ..." followed either by OBJECT RELATIONAL or by a LOB
	 * kind, an optional segment name and a parenthesized LOB parameter block. It then always
	 * appends the XML schema specification through appendXMLSchemaSpec.
	 */
	protected void appendXMLTypeColumnProps(StringBuffer buffer,
			ColumnProxyOraclev10g columnProxy, boolean prettyPrint) {
		Column column = columnProxy.getColumn();
		// Reference columns whose getUse() is 3 get no XMLType clause at all, not even the schema
		// specification.
		if (column.isReference() && column.getUse() == 3) {
			return;
		}
		// These defaults are what appendXMLSchemaSpec receives on the OBJECT RELATIONAL path and
		// for proxies that are not 11g. In those cases no ALLOW/DISALLOW clauses can be produced.
		boolean storeAsBinaryXml = false;
		String allowAnySchema = "";
		String allowNonSchema = "";
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "XMLTYPE");
		appendStringWithSpace(buffer, "COLUMN");
		appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
		appendStringWithSpace(buffer, "STORE AS");

		// OBJECT RELATIONAL storage writes only that keyword and skips the whole LOB parameter
		// block below.
		if (columnProxy.getStoreAs().equalsIgnoreCase("OBJECT RELATIONAL")) {
			appendStringWithSpace(buffer, "OBJECT RELATIONAL");
		} else {
			
			// Only 11g-and-later proxies carry a LOB storage type and allow settings. For a plain
			// 10g proxy storeAsBinaryXml stays false, so the storage written is CLOB even if
			// getStoreAs returns BINARY XML.
			if (columnProxy instanceof ColumnProxyOraclev11g) {
				if (((ColumnProxyOraclev11g) columnProxy).getLobStorageType()
						.equalsIgnoreCase("SECUREFILE")) {
					appendStringWithSpace(buffer, "SECUREFILE");
				} else if (((ColumnProxyOraclev11g) columnProxy)
						.getLobStorageType().equalsIgnoreCase("BASICFILE")) {
					appendStringWithSpace(buffer, "BASICFILE");
				}
				allowAnySchema=((ColumnProxyOraclev11g) columnProxy).getAllowAnySchema();
				allowNonSchema=((ColumnProxyOraclev11g) columnProxy).getAllowNonSchema();
				storeAsBinaryXml=columnProxy.getStoreAs().equalsIgnoreCase("BINARY XML");
				
			}
			if (storeAsBinaryXml){
				appendStringWithSpace(buffer, "BINARY XML");
			} else {
				appendStringWithSpace(buffer, "CLOB");
			}
			
			// The LOB segment name is optional and is written only when it is non-null and
			// non-empty.
			String lobSegmentName = columnProxy.getLobSegmentName();
			if (lobSegmentName != null && lobSegmentName.length() > 0) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegmentName));
			}
			// Opens the LOB parameter list. The matching closing parenthesis is written at the end
			// of this branch.
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 2);
			// A tablespace is written only when the proxy has one and tablespaces are enabled in
			// the settings.
			if (columnProxy.getTablespace() != null
					&& storageDesign.getDesign().getSettings()
							.isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy.getTablespace()));
				appendNewLine(buffer, prettyPrint, 2);
			}

			if (storageDesign.getDesign().getSettings()
					.isIncludeStorageInDDL()) {
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 3);
				// Records whether any storage option was written inside "STORAGE (". INITIAL and
				// NEXT additionally require positive values. PCTINCREASE through FREELISTS and
				// BUFFER_POOL are written whenever their setting is on, whatever the value.
				boolean props = false;
				if (columnProxy.getSCInitialExtent() > 0
						&& storageDesign.getDesign().getSettings()
								.isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer,
							columnProxy.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (columnProxy.getSCNextExtent() > 0
						&& storageDesign.getDesign().getSettings()
								.isIncludeNextExtentInDDL()) {
					appendStringWithSpace(buffer, "NEXT");
					appendStringWithSpace(buffer,
							columnProxy.getSCNextExtent());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings()
						.isIncludePctIncreaseInDDL()) {
					appendStringWithSpace(buffer, "PCTINCREASE");
					appendStringWithSpace(buffer,
							columnProxy.getSCPctIncrease());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings()
						.isIncludeMinExtentsInDDL()) {
					appendStringWithSpace(buffer, "MINEXTENTS");
					appendStringWithSpace(buffer,
							columnProxy.getSCMinExtents());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings()
						.isIncludeMaxExtentsInDDL()) {
					appendStringWithSpace(buffer, "MAXEXTENTS");
					appendStringWithSpace(buffer,
							columnProxy.getSCMaxExtents());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings()
						.isIncludeFreeListsInDDL()) {
					appendStringWithSpace(buffer, "FREELISTS");
					appendStringWithSpace(buffer,
							columnProxy.getSCFreeLists());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				// FREELIST GROUPS is written only for values above 1. FREEPOOLS below requires
				// groups of 1 or less, so the two never appear together.
				if (storageDesign.getDesign().getSettings()
						.isIncludeFreeListGroupsInDDL()
						&& columnProxy.getSCFreelistGroups() > 1) {
					appendStringWithSpace(buffer, "FREELIST");
					appendStringWithSpace(buffer, "GROUPS");
					appendStringWithSpace(buffer,
							columnProxy.getSCFreelistGroups());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings()
						.isIncludeBufferPoolInDDL()) {
					appendStringWithSpace(buffer, "BUFFER_POOL");
					appendStringWithSpace(buffer,
							columnProxy.getSCBufferPool());
					// BUFFER_POOL is the last option, so its line break uses indent level 2 to
					// line up the closing parenthesis with STORAGE.
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (props) {
					appendStringWithSpace(buffer, ')');
				} else {
					// No option was written, so everything from the last "STORAGE (" to the end is
					// cut off to avoid an empty STORAGE clause. This relies on the text appended
					// above matching "STORAGE (" exactly.
					buffer = buffer.replace(
							buffer.lastIndexOf("STORAGE ("),
							buffer.length(), "");
				}
				appendNewLine(buffer, prettyPrint, 2);
			}

			// CHUNK is written only for positive values.
			if (columnProxy.getChunk() > 0) {
				appendStringWithSpace(buffer, "CHUNK");
				appendStringWithSpace(buffer, columnProxy.getChunk());
				appendNewLine(buffer, prettyPrint, 2);
			}
			
			// Any value other than RETENTION, ignoring case, produces PCTVERSION followed by the
			// proxy's percentage.
			if (columnProxy.getOldVersions().equalsIgnoreCase("RETENTION")) {
				appendStringWithSpace(buffer, "RETENTION");
			} else {
				appendStringWithSpace(buffer, "PCTVERSION");
				appendStringWithSpace(buffer, columnProxy.getPCTVersion());
			}
			if (columnProxy.getFreepools() > 0
					&& columnProxy.getSCFreelistGroups() <= 1) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "FREEPOOLS");
				appendStringWithSpace(buffer, columnProxy.getFreepools());
			}

			// A DISABLE STORAGE IN ROW clause may come from here even when the proxy value is
			// empty; see appendStorageInRow.
			appendStorageInRow(buffer, columnProxy.getTableProxy(),
					columnProxy.getStorageInRow(), prettyPrint);
			appendNewLine(buffer, prettyPrint, 2);
			// The cache setting is written verbatim, for example CACHE or NOCACHE.
			appendStringWithSpace(buffer, columnProxy.getCache());
			// Logging is written only when the logging setting is on and either the cache value is
			// not CACHE or the design is 12c. For example, CACHE on a 10g design gets no logging
			// keyword.
			if (storageDesign.getDesign().getSettings()
					.isIncludeLoggingInDDL()
					&& (!"CACHE".equalsIgnoreCase(columnProxy.getCache()) || (storageDesign instanceof StorageDesignOraclev12c))) {
				final String logging = columnProxy.getLogging();
				if (logging.equalsIgnoreCase("YES")) {
					appendStringWithSpace(buffer, "LOGGING");
				} else if (logging.equalsIgnoreCase("NO")) {
					appendStringWithSpace(buffer, "NOLOGGING");
				} else if (logging.equalsIgnoreCase("FILESYSTEM_LIKE_LOGGING") && isSecureFile(((ColumnProxyOraclev11g) columnProxy).getLobStorageType(), storageDesign)) {
					appendStringWithSpace(buffer, "FILESYSTEM_LIKE_LOGGING");
				}
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
		// Reached by both the OBJECT RELATIONAL and the LOB paths. The allow values are still
		// empty unless the 11g branch filled them.
		appendXMLSchemaSpec(buffer, columnProxy.getXmlSchemaUrl(),
				columnProxy.getXmlSchemaElement(), storeAsBinaryXml, allowAnySchema, allowNonSchema, prettyPrint);

	}

	/**
	 * Decides SecureFile storage from the LOB storage type. On a 12c design anything but BASICFILE
	 * counts, so an empty type returns true. On earlier designs only an explicit SECUREFILE
	 * returns true, so an empty type returns false.
	 */
	protected static boolean isSecureFile(String lobStorageType, StorageDesignOracle storageDesign) {
		if (storageDesign instanceof StorageDesignOraclev12c) {
			return !lobStorageType.equalsIgnoreCase("BASICFILE");
		} else {
			return lobStorageType.equalsIgnoreCase("SECUREFILE");
		}
	}
	
	/**
	 * ENABLE STORAGE IN ROW is omitted when the table organization is exactly "INDEX"; this test
	 * is case-sensitive. Any value other than ENABLE, including null or empty, writes DISABLE
	 * STORAGE IN ROW.
	 */
	protected static void appendStorageInRow(StringBuffer buffer, TableProxyOracle tableProxy, String enableDisable,
			boolean prettyPrint) {
		if ("ENABLE".equalsIgnoreCase(enableDisable)) {
			if (!"INDEX".equals(tableProxy.getOrganization())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "ENABLE");
				appendStringWithSpace(buffer, "STORAGE IN ROW");
			}
		} else {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "DISABLE");
			appendStringWithSpace(buffer, "STORAGE IN ROW");
		}
	}

	/**
	 * An ELEMENT clause is written only when an element name is present. A schema URL is written
	 * only together with an element, so a URL on its own is dropped. ALLOW/DISALLOW clauses apply
	 * only to binary XML storage.
	 */
	protected void appendXMLSchemaSpec(StringBuffer buffer,
			String xmlSchemaUrl, String xmlSchemaElement,boolean storeAsBinaryXml, String allowAnySchema, String allowNonSchema, boolean prettyPrint) {
		if (xmlSchemaElement != null && xmlSchemaElement.length() > 0) {
			appendNewLine(buffer, prettyPrint, 2);
			if (xmlSchemaUrl != null && xmlSchemaUrl.length() > 0) {
				// The URL and element are wrapped in double quotes and appended directly, without
				// name formatting.
				buffer.append("XMLSCHEMA").append(' ')
						.append('"')
						.append(xmlSchemaUrl).append('"');
				appendNewLine(buffer, prettyPrint, 2);
			}
			buffer.append("ELEMENT")
					.append(' ').append('"').append(xmlSchemaElement).append(
							'"').append(' ');
		}
		if (storeAsBinaryXml){
			// This comparison is case-sensitive. ANYSCHEMA has no DISALLOW form here: anything but
			// YES writes nothing.
			if (allowAnySchema.equals("YES")){
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "ALLOW");
				appendStringWithSpace(buffer, "ANYSCHEMA");
			}
			// YES writes ALLOW NONSCHEMA and NO writes DISALLOW NONSCHEMA. Any other value,
			// including the empty default, writes nothing.
			if (allowNonSchema.equals("YES")){
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "ALLOW");
				appendStringWithSpace(buffer, "NONSCHEMA");
			} else if (allowNonSchema.equals("NO")) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "DISALLOW");
				appendStringWithSpace(buffer, "NONSCHEMA");
			}
		}

	}

	/**
	 * Writes "VARRAY name", then substitution keywords, then an optional STORE AS
	 * [SECUREFILE|BASICFILE] LOB segment clause. Nothing is written when hasVarrayClause reports
	 * both the substitutable value and the LOB segment name as empty.
	 */
	protected void appendVarrayColumnProp(StringBuffer buffer,
			ColumnProxyOraclev10g columnProxy, boolean prettyPrint) {
		if (hasVarrayClause(columnProxy)) {

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "VARRAY");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));

			// Passing false omits the "COLUMN name" prefix, so only the substitution keywords
			// follow the VARRAY name.
			appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint,false);

			// Without a LOB segment name, no STORE AS clause is written; for example, a VARRAY
			// with only a substitutable setting gets just the substitution keywords.
			if (!columnProxy.getLobSegname().equals("")) {
				appendStringWithSpace(buffer, "STORE AS");
				if (columnProxy instanceof ColumnProxyOraclev11g) {
					if (((ColumnProxyOraclev11g) columnProxy)
							.getLobStorageType().equalsIgnoreCase("SECUREFILE")) {
						appendStringWithSpace(buffer, "SECUREFILE");
					} else if (((ColumnProxyOraclev11g) columnProxy)
							.getLobStorageType().equalsIgnoreCase("BASICFILE")) {
						appendStringWithSpace(buffer, "BASICFILE");
					}
				}
				appendStringWithSpace(buffer, "LOB");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy.getLobSegname()));
			}
		}
	}

	/**
	 * For object (BST) tables, builds one parenthesized list holding column properties,
	 * nested-column NOT NULL checks, unnamed CHECK constraints and the OID primary key, in that
	 * order. The local first flag records whether the opening parenthesis has been written. The
	 * closing parenthesis is written only if something was added, so a table with nothing to
	 * declare gets no list.
	 */
	protected void appendObjectTypeColProperties(StringBuffer buffer,Table table, TableProxyOraclev10g tableProxy, boolean prettyPrint) {
		if (table.isBST() && tableProxy != null) {
			boolean first = true;
			Column column;
			ColumnProxyOraclev10g columnProxy;
			Column[] cols = table.getElements();
			for (int i = 0; i < cols.length; i++) {

				column = cols[i];
				// Each column's proxy is fetched by the column's object ID and cast to the 10g
				// proxy type used by the helpers below.
				columnProxy = (ColumnProxyOraclev10g) tableProxy
						.getColumnProxy(column.getObjectID());
				// Only columns with something to declare become list entries. The first one opens
				// the list and later ones are preceded by a comma.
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
					
					// The order is fixed: default and NOT NULL options, then WITH ROWID, then the
					// column's other constraints through the static helper of
					// CSSBCreateTableOraclev10g.
					appendColumnOptions(buffer, tableProxy, column, columnProxy, prettyPrint);
					
					appendInlineRefConstraint(buffer, column, columnProxy,
							prettyPrint);

					CSSBCreateTableOraclev10g.appendColumnConstraints(buffer, column, columnProxy, prettyPrint);

				}
			}

			// Mandatory nested columns are detected first so the opening parenthesis can be
			// written before appendNestedColumnNotNullChecks, which writes only separating commas.
			boolean nestedColNotNullChecksRequired = false;
			Iterator itNest = table.getNestedElements().iterator();
			while (itNest.hasNext()) {
				Column nestedColumn = (Column) itNest.next();
				if (nestedColumn.isMandatory()) {
					nestedColNotNullChecksRequired = true;
				}
			}
			if (nestedColNotNullChecksRequired) {
				// The parenthesis is written while first stays true. The helper therefore adds no
				// comma before its first entry, then returns false once it has written one.
				if (first) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
				}
				first = appendNestedColumnNotNullChecks(buffer, table,
						tableProxy, prettyPrint, first);
			}

			// This mirrors the filter in appendTableConstraintsDefinition, including the
			// shouldBeMerge test. Only unnamed or system-named checks with a non-empty rule count.
			boolean TableChecksRequired = false;
			Iterator it = tableProxy.getTableCheckConstraints().iterator();
			while (it.hasNext()) {
				TableCheckConstraintOracle constraint = (TableCheckConstraintOracle) it
						.next();
				if (constraint.getTableConstraint().shouldBeMerge() && constraint.getTableConstraint().isGenerateInDDL()) {
					String rule = constraint.getTableConstraint().getRule();

					String cname = constraint.getName().toUpperCase();
					if (cname.startsWith("SYS_")
							|| cname.startsWith("NULL SET GENERATED_")) {
						cname = "";
					}
					if ("".equals(cname)) {
						if (!"".equals(rule)) {
							TableChecksRequired = true;
						}
					}
				}
			}
			// As with nested checks, the opening parenthesis is written here and the still-true
			// first flag suppresses a leading comma in appendTableConstraintsDefinition.
			if (TableChecksRequired) {
				if (first) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
				}
				first = appendTableConstraintsDefinition(buffer, tableProxy,
						prettyPrint, first);
			}

			// The OID primary key is always the last entry in the list and follows a comma if
			// anything came before it.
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

			if (!first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
			}
		}
	}

	/**
	 * OID columns are never listed. Any other column is listed if it is NOT NULL, has a non-empty
	 * default, is an auto-increment column using DEFAULT_CLAUSE, is a reference with WITH ROWID,
	 * or has AVTs, a non-empty value list or a check. A nullable column with none of these returns
	 * false and is left out.
	 */
	private boolean shouldGenerateObjectPropDefinition(Column column, ColumnProxyOraclev10g columnProxy) {
		if (column.isOid()) {
			return false;
		}
		if (!column.getNullsAllowed()) {
			return true;
		}
		final String defaultValue=columnProxy.getDefaultValue();
		if (defaultValue!=null && !"".equalsIgnoreCase(defaultValue)) {
			return true;
		}
		if (column.isAutoIncrementColumn() && (columnProxy.getDDLTypeForAutoIncCol().equals("DEFAULT_CLAUSE"))) {
			return true;
		}
		if (column.isReference() && "YES".equalsIgnoreCase(columnProxy.getWithRowId())) {
			return true;
		}
		if (!column.getAVTs().isEmpty()) {
			return true;
		}
		final ConstraintEnumeration valueList=column.getValueList();
		if (valueList!=null && !valueList.isEmpty()) {
			return true;
		}
		final CheckConstraint check=column.getCheck();
		if (check!=null) {
			return true;
		}
		return false;
	}

	/**
	 *  Append:
	 *  	[ CONSTRAINT <pk_name> ] PRIMARY KEY (column_list)
	 * for the specified table
	 * 
	 * @param buffer
	 * @param table
	 * @param tableProxy
	 * @param prettyPrint
	 */
	private void appendPK_ObjectType(StringBuffer buffer, Table table,
			TableProxyOracle tableProxy, boolean prettyPrint) {
		// Takes its name from the PK's storage proxy when one exists and falls back to the logical
		// PK. The column list comes from the table's OID PK columns. Nothing is written when the
		// table has no PK.
		ModelIDObject keyObject;
		// This local variable hides the field and is taken from the table proxy's storage design.
		StorageDesignOracle storageDesign;
		KeyObject pk=table.getPK();
		if (pk != null) {
			storageDesign = (StorageDesignOracle) tableProxy.getStorageDesign();
			keyObject = (ModelIDObject) storageDesign.getPKProxySet().getProxy(pk.getObjectID());
			if (keyObject == null) {
				keyObject = (ModelIDObject) pk;
			}

			appendNewLine(buffer, prettyPrint, 1);
			// A name starting with SYS_ is treated as system generated, so the CONSTRAINT keyword
			// and name are omitted. This test is case-sensitive.
			if (!keyObject.getName().startsWith("SYS_")) {
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(keyObject));
			}
			appendStringWithSpace(buffer, "PRIMARY KEY");
			appendStringWithSpace(buffer, '(');
			
			ColumnProxyOracle columnProxy;
			Column column;
			boolean first = true;
			Iterator it = table.getOidPKColumns().iterator();
			while (it.hasNext()){
				column = (Column)it.next();
				columnProxy = (ColumnProxyOraclev10g)tableProxy.getColumnProxy(column.getObjectID());
				// Column names are separated by commas, with none before the first.
				if (first) {
					first= false;
				} else  {
					appendStringWithSpace(buffer, ',');
				}
				appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
			}

			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Append the specified <code>datatype</code> string.
	 *
	 * When the <code>datatype</code> is <code>VARCHAR2</code>, <code>NVARCHAR2</code>, <code>RAW</code>,
	 * <code>CHAR</code> or <code>NCHAR</code>, add a single line comment with the appropriate
	 * <code>ERROR</code> or <code>WARNING</code> message.
	 *
	 * @param buffer
	 * @param datatype
	 * @param columnProxy
	 * @param prettyPrint
	 */
	protected void appendDatatype(StringBuffer buffer, String datatype, ColumnProxyOraclev10g columnProxy, boolean prettyPrint) {
		// The datatype is written first. The problem cases follow as SQL line comments that are
		// counted in the status as errors or warnings. Only the UNKNOWN test ignores case; the
		// others need exact upper-case names. NCHAR reuses the CHAR warning text.
		appendStringWithSpace(buffer, datatype);
		if (datatype.equalsIgnoreCase("unknown")) {
			// A "--" comment runs to the end of its line, so it is bracketed by appendNewLine
			// calls that separate it from the datatype and from whatever the caller appends next.
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, "--  ERROR: Datatype UNKNOWN is not allowed");
			appendNewLine(buffer, prettyPrint, 5);
			getStatus().incrementErrors();
		} else if (datatype.equals("VARCHAR2") || datatype.equals("NVARCHAR2") || datatype.equals("RAW")) {
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, "--  ERROR: " + datatype + " size not specified");
			appendNewLine(buffer, prettyPrint, 5);
			getStatus().incrementErrors();
		} else if (datatype.equals("CHAR") || datatype.equals("NCHAR")) {
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, "--  WARNING: CHAR size not specified");
			appendNewLine(buffer, prettyPrint, 5);
			getStatus().incrementWarnings();
		}
	}

	protected void appendInlineRefConstraint(StringBuffer buffer,
			Column column, ColumnProxyOraclev10g columnProxy, boolean prettyPrint) {
		// Overridable hook that currently adds only the WITH ROWID clause.
		appendWithRowid(buffer, column, columnProxy, prettyPrint);
	}
	
	/**
	 * Append WITH ROWID clause if enabled.
	 * 
	 * @param buffer
	 * @param column
	 * @prettyPrint
	 */
	private void appendWithRowid(StringBuffer buffer, Column column, ColumnProxyOraclev10g columnProxy, boolean prettyPrint) {
		// WITH ROWID applies only to reference columns whose proxy value is YES, ignoring case.
		if (column.isReference() && "YES".equalsIgnoreCase(columnProxy.getWithRowId())) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "WITH");
			appendStringWithSpace(buffer, "ROWID");
		}
	}

	/**
	 * Append the column options: the default clause and the <code>NOT NULL</code> clause.
	 *
	 * @param buffer
	 * @param tableProxy
	 * @param column
	 * @param columnProxy
	 * @param prettyPrint
	 */
	protected void appendColumnOptions(StringBuffer buffer,
			TableProxyOraclev10g tableProxy, Column column,
			ColumnProxyOraclev10g columnProxy, boolean prettyPrint) {
		// The default clause always comes before the nullability clause. A nullable column gets an
		// explicit NULL only when default settings are included in the DDL; otherwise nothing is
		// written for it.
		appendWithDefaultDefinition(buffer, columnProxy);
		if (!column.getNullsAllowed()) {
			appendNotNullDefinition(buffer, columnProxy, prettyPrint);
		} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendString(buffer, ' ');
			appendStringWithSpace(buffer, "NULL");
		}
	}

	/**
	 * Append a sequence and trigger definitions for an auto increment column.
	 * @param buffer
	 * @param column the auto increment column
	 * @prettyPrint 
	 */
	protected void appendAutoIncrementSequence(StringBuffer buffer, Column column, boolean prettyPrint) {
		// Reuses the shared generator and attaches the DDL generator only when it is created here.
		if (ssbAutoIncCol == null) {
			ssbAutoIncCol = new SSBAutoIncrementColumnOracle(storageDesign);
			ssbAutoIncCol.setDDLGenerator(getDDLGenerator());
		}
		ssbAutoIncCol.appendAutoIncrementSequenceAndTrigger(buffer, column, prettyPrint, false);
	}

	protected void appendInvisible(StringBuffer buffer,
			ColumnProxyOracle columnProxy) {
		// Only 12c proxies carry the invisible flag. Older proxies never produce INVISIBLE.
		if (columnProxy instanceof ColumnProxyOraclev12c
				&& ((ColumnProxyOraclev12c) columnProxy).getInvisible()
						.equalsIgnoreCase("YES")) {
			appendStringWithSpace(buffer, "INVISIBLE");
		}
	}

	protected void appendEncrypt(StringBuffer buffer,
			ColumnProxyOraclev11g columnProxy, boolean prettyPrint) {
		// Requires the column to be marked for encryption and both the storage and the encryption
		// settings to be on. The encryption algorithm follows USING in single quotes. The
		// integrity algorithm is written quoted without a keyword. SALT is written for YES and NO
		// SALT for NO; any other value writes nothing.
		if (columnProxy.getEncrypt().equalsIgnoreCase("YES")
				&& storageDesign.getDesign().getSettings()
						.isIncludeStorageInDDL()
				&& storageDesign.getDesign().getSettings()
						.isIncludeEncryptionInDDL()) {
			appendNewLine(buffer, prettyPrint, 1);
			appendString(buffer, ' ');
			appendStringWithSpace(buffer, "ENCRYPT");
			String encryptionAlgorithm = columnProxy.getEncryptionAlgorithm();
			if (encryptionAlgorithm.length() > 0) {
				appendStringWithSpace(buffer, "USING");
				appendStringWithSpace(buffer, "'" + encryptionAlgorithm + "'");
			}
			String integrityAlgorithm = columnProxy.getIntegrityAlgorithm();
			if (integrityAlgorithm.length() > 0) {
				appendStringWithSpace(buffer, "'" + integrityAlgorithm + "'");
			}
			String useSalt = columnProxy.getUseSalt();
			if (useSalt.equalsIgnoreCase("YES")) {
				appendStringWithSpace(buffer, "SALT");
			} else if (useSalt.equalsIgnoreCase("NO")) {
				appendStringWithSpace(buffer, "NO");
				appendStringWithSpace(buffer, "SALT");
			}
		}
	}

	/**
	 * Append default definition if exist.
	 *
	 * @param buffer
	 * @param columnProxy
	 */
	protected void appendWithDefaultDefinition(StringBuffer buffer, ColumnProxyOraclev10g columnProxy) {
		// An identity column on a non-object table using IDENTITY_CLAUSE with a datatype not
		// containing CHAR gets "GENERATED ... AS IDENTITY" plus options, and returns early so no
		// DEFAULT is written. For example, NUMBER takes this path, while VARCHAR2 contains CHAR
		// and falls through to the DEFAULT path below.
		final Column column=columnProxy.getColumn();
		if (column.isIdentityColumn() && !column.getTable().isBST() && columnProxy.getDDLTypeForAutoIncCol().equalsIgnoreCase("IDENTITY_CLAUSE")) {
			String dt=column.getDatatypeString(storageDesign.getRDBMSType().getName());
			if (dt.toUpperCase().indexOf("CHAR")==-1) {
				appendStringWithSpace(buffer, "GENERATED");
				if (column.isAutoIncrementGenerateAlways()) {
					appendStringWithSpace(buffer, "ALWAYS");
				} else {
					appendStringWithSpace(buffer, "BY");
					appendStringWithSpace(buffer, "DEFAULT");
					// BY DEFAULT can add ON NULL; ALWAYS never does. This branch casts to the 12c
					// proxy.
					if (((ColumnProxyOraclev12c) columnProxy).getDefaultOnNull().equalsIgnoreCase("YES")) {
						appendStringWithSpace(buffer, "ON");
						appendStringWithSpace(buffer, "NULL");
					}
				}
				appendStringWithSpace(buffer, "AS");
				appendStringWithSpace(buffer, "IDENTITY");
				// append identity options
				appendIdentityOptions(buffer, column);
				return;
			}
		}
		String defaultValue = columnProxy.getDefaultValue();
		// An auto-increment column using DEFAULT_CLAUSE ignores any stored default. If
		// generateSequenceName returns S, the default becomes S.NEXTVAL.
		if (column.isAutoIncrementColumn() && columnProxy.getDDLTypeForAutoIncCol().equalsIgnoreCase("DEFAULT_CLAUSE")) {
			if (ssbAutoIncCol == null) {
				ssbAutoIncCol = new SSBAutoIncrementColumnOracle(storageDesign);
			}
			defaultValue = ssbAutoIncCol.generateSequenceName(null,column,false)+".NEXTVAL";
		} 

		// A null or empty default writes nothing. ON NULL is added only for 12c proxies flagged
		// YES.
		if (defaultValue != null && !"".equalsIgnoreCase(defaultValue)) {
			appendStringWithSpace(buffer, "DEFAULT");
			if (columnProxy instanceof ColumnProxyOraclev12c && (((ColumnProxyOraclev12c)columnProxy).getDefaultOnNull()).equalsIgnoreCase("YES")) {
				appendStringWithSpace(buffer, "ON");
				appendStringWithSpace(buffer, "NULL");
			}
			String dt=column.getDatatypeString(storageDesign.getRDBMSType().getName());
			// The default text is passed through addQuotesToDefault together with the column's
			// datatype string before it is written.
			final String df=addQuotesToDefault(dt,defaultValue);
			appendStringWithSpace(buffer, df);
		}
	}
	
	/**
	 * Each option is written when set on the column, or in its default form when default settings
	 * are included. The first option written opens the parenthesis through startIdentityOption.
	 * For example, START WITH 100 with defaults off gives "( START WITH 100 )", and with no
	 * options set and defaults off nothing is written.
	 */
	protected void appendIdentityOptions(StringBuffer buffer, Column column) {
		hasIdentityOptions = false; // will be set to true if an option is appended
		final boolean includeDefaultSettings=storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL();
		if (!"".equals(column.getAutoIncrementStartWith())) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "START");
			appendStringWithSpace(buffer, "WITH");
			appendStringWithSpace(buffer, column.getAutoIncrementStartWith());
		}
		Integer incrementBy = column.getAutoIncrementIncrementBy();
		// An increment of exactly 0 or 1 is not written unless defaults are included, in which
		// case "INCREMENT BY 1" is written, even for 0.
		if (incrementBy != null && (incrementBy.intValue()<0 || incrementBy.intValue() > 1)) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "INCREMENT");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, incrementBy);
		} else if (includeDefaultSettings) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "INCREMENT");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "1");
		}
		String maxValue = column.getAutoIncrementMaxValue();
		if (maxValue != null && !maxValue.equals("")) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "MAXVALUE");
			appendStringWithSpace(buffer, maxValue);
		} else if (includeDefaultSettings) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "NOMAXVALUE");
		}
		String minValue = column.getAutoIncrementMinValue();
		if (minValue != null && !minValue.equals("")) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "MINVALUE");
			appendStringWithSpace(buffer, minValue);
		} else if (includeDefaultSettings) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "NOMINVALUE");
		}
		if (column.isAutoIncrementCycle()) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "CYCLE");
		} else if (includeDefaultSettings) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "NOCYCLE");
		}
		Integer cacheInteger=column.getAutoIncrementCache();
		// Disabling the cache wins over any cache size. A positive size writes CACHE n. Otherwise,
		// with defaults included, CACHE 20 is written.
		if (column.isAutoIncrementDisableCache()) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "NOCACHE");
		} else if ((cacheInteger != null) && (cacheInteger.intValue()>0)) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "CACHE");
			appendStringWithSpace(buffer, cacheInteger);
		} else if (includeDefaultSettings) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "CACHE");
			appendStringWithSpace(buffer, "20");
		}
		if (column.isAutoIncrementOrder()) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "ORDER");
		} else if (includeDefaultSettings) {
			startIdentityOption(buffer);
			appendStringWithSpace(buffer, "NOORDER");
		}
		if (hasIdentityOptions) {
			appendStringWithSpace(buffer,')');
		}
	}

	/**
	 * Opens the identity option list once per appendIdentityOptions call. It writes NEWLINE and
	 * eight spaces directly, whatever the prettyPrint setting.
	 */
	private void startIdentityOption(StringBuffer buffer) {
		if (!hasIdentityOptions) {
			buffer.append(NEWLINE).append("    ").append("    ");
			appendStringWithSpace(buffer,'(');
			hasIdentityOptions = true;
		}
	}

	/**
	 * Append table constraints if enabled.
	 *
	 * @param buffer
	 * @param tableProxy
	 * @param prettyPrint
	 * @param first
	 * @return
	 */
	protected boolean appendTableConstraintsDefinition(StringBuffer buffer,
			TableProxyOracle tableProxy, boolean prettyPrint, boolean first) {

		// Writes each unnamed or system-named merged check with a non-empty rule as "CHECK(rule)"
		// plus its state. Entries go on separate lines with commas before all but the first. The
		// updated first flag is returned; with a null proxy it is returned unchanged.
		if (tableProxy != null) {
			Iterator it = tableProxy.getTableCheckConstraints().iterator();

			while (it.hasNext()) {
				TableCheckConstraintOracle constraint = (TableCheckConstraintOracle) it
						.next();
				TableLevelConstraint tlc=constraint.getTableConstraint();
				// Only constraints marked shouldBeMerge are written inline. The detection loop in
				// appendObjectTypeColProperties uses the same filter.
				if (tlc.shouldBeMerge() && tlc.isGenerateInDDL()) {
					String rule = constraint.getTableConstraint().getRule();

					String cname = constraint.getName().toUpperCase();
					// The name is upper-cased before the prefix test, so a lower-case name such as
					// sys_c001 is also treated as unnamed.
					if (cname.startsWith("SYS_")
							|| cname.startsWith("NULL SET GENERATED_")) {
						cname = "";
					}
					if ("".equals(cname)) {
						if (!"".equals(rule)) {
							if (first) {
								first = false;
							} else {
								appendComma(buffer);
							}
							appendNewLine(buffer, prettyPrint, 1);
							appendString(buffer, ' ');
							appendStringWithSpace(buffer, "CHECK");
							appendString(buffer, '(');
							appendString(buffer, rule);
							appendString(buffer, ')');
							appendTableConstraintState(buffer, constraint, prettyPrint);

						}
					}
				}
			}
		}			
		return first;
	}

	/**
	 * With default settings included, the full state is always spelled out: DEFERRABLE or NOT
	 * DEFERRABLE, ENABLE or DISABLE, and VALIDATE or NOVALIDATE. Otherwise only values differing
	 * from the defaults appear; for example, enable NO and validate NO write DISABLE and then
	 * NOVALIDATE on its own line. Any deferrable value other than NO, including null, counts as
	 * deferrable.
	 */
	protected void appendTableConstraintState(StringBuffer buffer,TableCheckConstraintOracle constraint, boolean prettyPrint) {
		if (!"NO".equalsIgnoreCase(constraint.getDeferrable())) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "DEFERRABLE");
			if ("DEFERRED".equalsIgnoreCase(constraint.getInitially())) {
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "DEFERRED");
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "IMMEDIATE");
			}
		} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "NOT");
			appendStringWithSpace(buffer, "DEFERRABLE");
		}
		if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendNewLine(buffer, prettyPrint, 2);
			if ("YES".equalsIgnoreCase(constraint.getEnable())) {
				appendStringWithSpace(buffer, "ENABLE");
			} else {
				appendStringWithSpace(buffer, "DISABLE");
			}
			if ("YES".equalsIgnoreCase(constraint.getValidate())) {
				appendStringWithSpace(buffer, "VALIDATE");
			} else {
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		} else {
			if ("NO".equalsIgnoreCase(constraint.getEnable())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "DISABLE");
				if ("YES".equalsIgnoreCase(constraint.getValidate())) {
					appendStringWithSpace(buffer, "VALIDATE");
				}
			}
			if ("NO".equalsIgnoreCase(constraint.getValidate())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		}
		// An exceptions table, when present, is written with its long DDL name.
		if (constraint.getExceptionsTable() != null) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "EXCEPTIONS");
			appendStringWithSpace(buffer, "INTO");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(constraint.getExceptionsTable()));
		}

	}
	
	/**
	 * Append the NOT NULL definition, as a column level constraint, to get the
	 * formatting right.
	 *
	 * @param buffer
	 * @param columnProxy
	 * @param prettyPrint
	 */
	protected void appendNotNullDefinition(StringBuffer buffer,	ColumnProxyOraclev10g columnProxy, boolean prettyPrint) {
		// The constraint name is skipped entirely under short-form NOT NULL generation. Otherwise
		// the proxy's name is used if it was changed, or else the column's name, and names
		// starting with SYS_ are dropped. The short inline "NOT NULL" is used only for an unnamed
		// constraint that is not deferrable, enabled and validated.
		String nncName = null;
		if (!columnProxy.getDesign().getSettings().notNullShortFormGeneration()) {
			nncName = columnProxy.isNotNullConstraintNameChanged() ? columnProxy.getNncName() : columnProxy.getColumn().getNotNullConstraintName();
			if (nncName != null && nncName.startsWith("SYS_")) {
				nncName = null;
			}
		}
	
		if ("NO".equalsIgnoreCase(columnProxy.getNncDeferrable()) && "YES".equalsIgnoreCase(columnProxy.getNncEnable())
				&& "YES".equalsIgnoreCase(columnProxy.getNncValidate())	&& (nncName == null || "".equals(nncName))) {
			appendString(buffer, ' ');
			appendStringWithSpace(buffer, "NOT NULL");
		} else {
			// Every other case moves to a new line and writes an optional CONSTRAINT name, NOT
			// NULL, and the state from appendNotNullConstraintState.
			appendNewLine(buffer, prettyPrint, 1);
			appendString(buffer, ' ');
			if (nncName != null && !"".equals(nncName)) {
				nncName = storageDesign.getFormatedName(nncName);
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, nncName);
			}
			appendStringWithSpace(buffer, "NOT NULL");
			appendNotNullConstraintState(buffer, columnProxy);
		}
	}
	
	/**
	 * Writes "CHECK ( column IS NOT NULL )" entries for mandatory nested columns that have a
	 * proxy. Mandatory columns without a proxy are skipped. Unlike appendNotNullDefinition, this
	 * ignores the short-form setting and always uses the check form with an optional name. Returns
	 * the updated first flag.
	 */
	protected boolean appendNestedColumnNotNullChecks(StringBuffer buffer,Table table, TableProxyOraclev10g tableProxy, boolean prettyPrint, boolean first) {
		Iterator it = table.getNestedElements().iterator();
		while (it.hasNext()) {
			Column nestedColumn = (Column) it.next();

			if (nestedColumn.isMandatory()) {
				ColumnProxyOraclev10g columnProxy = (ColumnProxyOraclev10g) tableProxy.getColumnProxy(nestedColumn.getObjectID());
				if (columnProxy != null) {
					if (first) {
						first = false;
					} else {
						appendComma(buffer);
					}
					appendNewLine(buffer, prettyPrint, 1);
					appendString(buffer, ' ');
					// The name comes from the proxy if it was changed and otherwise from the
					// nested column. Empty names and names starting with SYS_ get no CONSTRAINT
					// prefix.
					String nncName = columnProxy.isNotNullConstraintNameChanged() ? columnProxy.getNncName() : nestedColumn.getNotNullConstraintName();
					if (nncName != null && !nncName.isEmpty() && !nncName.startsWith("SYS_")) {
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(nncName));
					}
					// Append the specified column target
					appendStringWithSpace(buffer, "CHECK");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
					appendStringWithSpace(buffer, "IS");
					appendStringWithSpace(buffer, "NOT NULL");
					appendStringWithSpace(buffer, ')');
					appendNotNullConstraintState(buffer, columnProxy);
				}
			}
		}
		return first;
	}

	/**
	 * Writes the NOT NULL state inline, without line breaks. Unlike appendTableConstraintState,
	 * the short form tests for "not YES" rather than "NO". A null or empty enable value therefore
	 * writes DISABLE, and a null validate value writes NOVALIDATE.
	 */
	private void appendNotNullConstraintState(StringBuffer buffer, ColumnProxyOracle columnProxy) {
		if (!"NO".equalsIgnoreCase(columnProxy.getNncDeferrable())) {
			appendStringWithSpace(buffer, "DEFERRABLE");
			if ("DEFERRED".equalsIgnoreCase(columnProxy.getNncInitially())) {
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "DEFERRED");
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "IMMEDIATE");
			}
		} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendStringWithSpace(buffer, "NOT");
			appendStringWithSpace(buffer, "DEFERRABLE");
		}
		if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			if ("YES".equalsIgnoreCase(columnProxy.getNncEnable())) {
				appendStringWithSpace(buffer, "ENABLE");
			} else {
				appendStringWithSpace(buffer, "DISABLE");
			}
			if ("YES".equalsIgnoreCase(columnProxy.getNncValidate())) {
				appendStringWithSpace(buffer, "VALIDATE");
			} else {
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		} else {
			if (!"YES".equalsIgnoreCase(columnProxy.getNncEnable())) {
				appendStringWithSpace(buffer, "DISABLE");
				if ("YES".equalsIgnoreCase(columnProxy.getNncValidate())) {
					appendStringWithSpace(buffer, "VALIDATE");
				}
			}
			if (!"YES".equalsIgnoreCase(columnProxy.getNncValidate())) {
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		}
	}

	/**
	 * Writes "NESTED TABLE name", substitution keywords and "STORE AS storage_table". Optional
	 * parenthesized extra storage text and a RETURN AS value are written verbatim. A blank storage
	 * table name adds a warning comment, increments the warning count and falls back to the column
	 * name.
	 */
	protected void appendNestedTableColumnProp(StringBuffer buffer,ColumnProxyOraclev10g columnProxy, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "NESTED");
		appendStringWithSpace(buffer, "TABLE");
		appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
		appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint,false);
		String storageTableName=columnProxy.getNtStorageTable();
		if (storageTableName.trim().isEmpty()) {
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer,"--  WARNING: Using column name as default storage_table name for nested column "+columnProxy.getName());
			getStatus().incrementWarnings();
			storageTableName=columnProxy.getName();
		}
		appendNewLine(buffer, prettyPrint, 2);
		appendStringWithSpace(buffer, "STORE AS");
		appendStringWithSpace(buffer, storageDesign.getFormatedName(storageTableName));
		if (!columnProxy.getAdditionalNTS().equals("")) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer,columnProxy.getAdditionalNTS());
			appendStringWithSpace(buffer, ')');
		}

		if (!columnProxy.getNtReturn().equals("")) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "RETURN");
			appendStringWithSpace(buffer, "AS");
			appendStringWithSpace(buffer, columnProxy.getNtReturn());
		}
	}

	/**
	 * Applies only to relational tables or substitutable object tables, and only to non-reference
	 * columns. columnClause adds the "COLUMN name" prefix and is required for the IS OF TYPE (ONLY
	 * ...) form. Both calls in this class pass false, so they can produce only the [NOT]
	 * SUBSTITUTABLE AT ALL LEVELS forms.
	 */
	protected void appendSubstitutableColumnClause(StringBuffer buffer,ColumnProxyOraclev10g columnProxy, boolean prettyPrint,	boolean columnClause) {

		Column column = columnProxy.getColumn();
		Table table = (Table) column.getContainerWithKeyObject();
		if (!table.isBST() || table.isSubstitutable()) {
			if (!column.isReference()) {
				if (column.isAllowSubtypeSubstitution()) {
					// Since && binds tighter than ||, this reads as columnClause && ((restricted
					// with exactly one permitted subtype) || proxy value ONLY FOR TYPE).
					if (columnClause && (column.isRestrictedTypeSubstitution() && column.getPermittedSubTypes().size() == 1 || columnProxy.getSubtitutable().equals("ONLY FOR TYPE"))) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "COLUMN");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
						appendStringWithSpace(buffer, "IS");
						appendStringWithSpace(buffer, "OF");
						appendStringWithSpace(buffer, "TYPE");
						appendStringWithSpace(buffer, '(');
						appendStringWithSpace(buffer, "ONLY");
						if (column.isRestrictedTypeSubstitution()	&& column.getPermittedSubTypes().size() == 1) {
							StructuredType st = (StructuredType) column.getPermittedSubTypes().get(0);
							// The single permitted subtype is named by its generated proxy's long
							// DDL name when one exists, otherwise by the logical type name.
							StructuredTypeProxyOracle stp = (StructuredTypeProxyOracle) storageDesign.getStructuredTypeProxySet().getObjectGeneratedBy(st);
							if (stp != null) {
								appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(stp));
							} else {
								appendStringWithSpace(buffer, storageDesign.getFormatedName(st));
							}
						} else {
							// Reached only for ONLY FOR TYPE without a single restricted subtype.
							// The proxy's element type is written verbatim.
							appendStringWithSpace(buffer, columnProxy.getElementType());
						}
						appendStringWithSpace(buffer, ')');
					} else if (columnProxy.getSubtitutable().equals("YES") || columnProxy.getSubtitutable().equals("NO")) {
						if (columnClause) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "COLUMN");
							appendStringWithSpace(buffer,	storageDesign.getFormatedName(columnProxy));
						}
						if (columnProxy.getSubtitutable().equals("NO")) {
							appendStringWithSpace(buffer, "NOT");
						}
						appendStringWithSpace(buffer, "SUBSTITUTABLE");
						appendStringWithSpace(buffer, "AT");
						appendStringWithSpace(buffer, "ALL");
						appendStringWithSpace(buffer, "LEVELS");
					} else {
						if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							if (columnClause) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "COLUMN");
								appendStringWithSpace(buffer,storageDesign.getFormatedName(columnProxy));
							}
							appendStringWithSpace(buffer, "SUBSTITUTABLE");
							appendStringWithSpace(buffer, "AT");
							appendStringWithSpace(buffer, "ALL");
							appendStringWithSpace(buffer, "LEVELS");
						}
					}
				} else {
					// When subtype substitution is not allowed, NOT SUBSTITUTABLE AT ALL LEVELS is
					// always written.
					if (columnClause) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "COLUMN");
						appendStringWithSpace(buffer,storageDesign.getFormatedName(columnProxy));
					}
					appendStringWithSpace(buffer, "NOT");
					appendStringWithSpace(buffer, "SUBSTITUTABLE");
					appendStringWithSpace(buffer, "AT");
					appendStringWithSpace(buffer, "ALL");
					appendStringWithSpace(buffer, "LEVELS");
				}
			}
		}
	
	}

	/**
	 * A VARRAY clause is needed unless both the substitutable value and the LOB segment name are
	 * empty strings.
	 */
	private boolean hasVarrayClause(ColumnProxyOraclev10g columnProxy) {
		if (columnProxy.getSubtitutable().equals("")
				&& columnProxy.getLobSegname().equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Builds an "INSERT INTO USER_SDO_GEOM_METADATA" statement in a local buffer, adding the
	 * column form and/or the function form, each only when its own condition holds.
	 * advancedComment holds the statement head captured before any values. The local buffer is
	 * handed to appendToBuffer once after the values and again after the line finisher.
	 */
	protected void appendRegisterSpatialTable(StringBuffer oldbuffer,
			Table table, SpatialColumnDefObject spObjects, boolean prettyPrint) {
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";
		// The line break goes into the caller's buffer, ahead of the statement.
		appendNewLine(oldbuffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "INSERT");
		appendStringWithSpace(buffer, "INTO");
		appendStringWithSpace(buffer, "USER_SDO_GEOM_METADATA");
		advancedComment = buffer.toString();
		appendSpatialColumnDefinition(buffer, table, spObjects, prettyPrint);
		appendFunctionDefinition(buffer, table, spObjects, prettyPrint);
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendNewLine(buffer, prettyPrint, 0);
		appendLineFinisher(buffer, prettyPrint);
		appendNewLine(buffer, prettyPrint, 0);
		appendToBuffer(oldbuffer, buffer, advancedComment);
	}

	/**
	 * Function-based registration writes VALUES ('table', 'expression', dimension array, SRID)
	 * without a column list. A null or blank SRID becomes NULL; any other SRID is written as
	 * given.
	 */
	private void appendFunctionDefinition(StringBuffer buffer, Table table,
			SpatialColumnDefObject spObjects, boolean prettyPrint) {
		if (spObjects.isFunction()) {
			appendNewLine(buffer, prettyPrint, 1);
			appendString(buffer, "VALUES");
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 2);
			appendString(buffer, '\'');
			appendString(buffer, storageDesign.getFormatedName(table));
			appendString(buffer, '\'');
			appendString(buffer, ',');
			appendNewLine(buffer, prettyPrint, 2);
			appendString(buffer, '\'');
			appendString(buffer, spObjects.getFuncExpression());
			appendString(buffer, '\'');
			appendString(buffer, ',');
			appendSpace(buffer);
			appendTableDimensional(buffer, spObjects, prettyPrint);
			appendStringWithSpace(buffer, ',');
			appendNewLine(buffer, prettyPrint, 2);
			if (spObjects.getSystemID() != null && !spObjects.getSystemID().trim().equals("")) {
				appendStringWithSpace(buffer, spObjects.getSystemID());
			} else {
				appendStringWithSpace(buffer, "NULL");
			}

			appendNewLine(buffer, prettyPrint, 1);
			appendString(buffer, ')');
		}

	}

	/**
	 * Writes the column list and VALUES ('table', 'column', dimension array, SRID) when a spatial
	 * column is set. For a structured-type column, the name gets ".attribute" for its first
	 * attribute whose type is the SDO_GEOMETRY type. For example, column LOC with a geometry
	 * attribute GEOM gives 'LOC.GEOM'.
	 */
	private void appendSpatialColumnDefinition(StringBuffer buffer,
			Table table, SpatialColumnDefObject spObjects, boolean prettyPrint) {
		if (spObjects.getSpatialColumn() != null) {
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, "TABLE_NAME");
			appendStringWithSpace(buffer, ',');
			appendStringWithSpace(buffer, "COLUMN_NAME");
			appendStringWithSpace(buffer, ',');
			appendStringWithSpace(buffer, "DIMINFO");
			appendStringWithSpace(buffer, ',');
			appendStringWithSpace(buffer, "SRID");
			appendStringWithSpace(buffer, ')');
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "VALUES");
			appendStringWithSpace(buffer, '(');
			appendString(buffer, '\'');
			appendString(buffer, storageDesign.getFormatedName(table));
			appendString(buffer, '\'');
			appendStringWithSpace(buffer, ',');
			appendString(buffer, '\'');
			Datatype colType = spObjects.getSpatialColumn()
					.getDataType();
			String columnName = storageDesign.getFormatedName(spObjects
					.getSpatialColumn());
			if (colType instanceof StructuredType) {
				// The lookup runs once per instance and the result is reused for later tables.
				if (sType == null) {
					sType = table
							.getDesign()
							.getDataTypesDesign()
							.getStructuredTypeSet()
							.getByName("SDO_GEOMETRY");
				}
				StructuredType st = (StructuredType) colType;
				Iterator attrIt = st.getAllElements().iterator();
				while (attrIt.hasNext()) {
					TypeElement te = (TypeElement) attrIt.next();
					// Types are compared by reference, so only the exact structured type object
					// found by name matches. If no attribute matches, the plain column name is
					// used.
					if (te.getType() == sType) {
						columnName = columnName.concat(".").concat(storageDesign.getFormatedName(te));
						break;
					}

				}
			}

			appendString(buffer, columnName);
			appendStringWithSpace(buffer, '\'');
			appendStringWithSpace(buffer, ',');
			appendTableDimensional(buffer, spObjects, prettyPrint);
			appendStringWithSpace(buffer, ',');
			appendNewLine(buffer, prettyPrint, 2);
			// As in the function form, a null or blank SRID becomes NULL.
			if (spObjects.getSystemID() != null
					&& !spObjects.getSystemID().trim().equals("")) {
				appendStringWithSpace(buffer, spObjects.getSystemID());
			} else {
				appendStringWithSpace(buffer, "NULL");
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Writes MDSYS.SDO_DIM_ARRAY with one MDSYS.SDO_DIM_ELEMENT('name',low,upper,tolerance) per
	 * dimension, commas between elements but not after the last. Boundaries and tolerance are
	 * written as given. For example, dimensions X and Y give two elements separated by one comma,
	 * and an empty list gives an empty array.
	 */
	private void appendTableDimensional(StringBuffer buffer,
			SpatialColumnDefObject spObjects, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 2);
		appendStringWithSpace(buffer, "MDSYS.SDO_DIM_ARRAY");
		appendStringWithSpace(buffer, '(');
		Iterator it = spObjects.getTableDimensions().iterator();
		while (it.hasNext()) {
			SpatialColumnDefObject.TableDimension td = (SpatialColumnDefObject.TableDimension) it
					.next();
			appendNewLine(buffer, prettyPrint, 3);
			appendStringWithSpace(buffer, "MDSYS.SDO_DIM_ELEMENT");
			appendString(buffer, '(');
			appendString(buffer, '\'');
			appendString(buffer, storageDesign.getFormatedName(td.getName()));
			appendString(buffer, '\'');
			appendString(buffer, ',');
			appendString(buffer, td.getLowBoundary());
			appendString(buffer, ',');
			appendString(buffer, td.getUpperBoundary());
			appendString(buffer, ',');
			appendString(buffer, td.getTolerance());
			appendString(buffer, ')');
			if (it.hasNext()) {
				appendString(buffer, ',');
			}
		}
		appendNewLine(buffer, prettyPrint, 2);
		appendString(buffer, ')');
	}

}
