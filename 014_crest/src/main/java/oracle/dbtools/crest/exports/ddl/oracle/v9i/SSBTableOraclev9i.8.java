package oracle.dbtools.crest.exports.ddl.oracle.v9i;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PermissionsOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

public class SSBTableOraclev9i extends AbstractSSBOracle {

	private Table table;

	private StorageDesignOraclev9i storageDesign;

	private SSBIndexOraclev9i ssbIndex = null;

	private TableProxyOraclev9i tableProxy = null;

	private void appendNotNullDefinition(StringBuffer buffer, ColumnProxyOracle columnProxy, boolean prettyPrint) {
		String nncName = null;
		// get the name of NNCs only when the short form of NOT NULL is not requested
		if( !table.getDesign().getSettings().notNullShortFormGeneration() ) {
			nncName = (columnProxy.isNotNullConstraintNameChanged()) ? columnProxy.getNncName() : columnProxy.getColumn().getNotNullConstraintName();
			// System-generated names beginning with SYS_ are dropped unless the settings ask to
			// keep them, so the database can assign a fresh name.
			if (nncName != null && nncName.startsWith("SYS_") && !storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
				nncName = null;
			}
		}
		// The short form "NOT NULL" is used only for the default state (NOT DEFERRABLE, ENABLE,
		// VALIDATE) with no constraint name. Any other state needs the long form so that the state
		// clause can follow.
		if (
			"NO".equalsIgnoreCase(columnProxy.getNncDeferrable()) &&
			"YES".equalsIgnoreCase(columnProxy.getNncEnable()) &&
			"YES".equalsIgnoreCase(columnProxy.getNncValidate()) &&
			(nncName == null || "".equals(nncName))
		) {
			//simplified form should be used, we do not need to check getDesign().getSettings().isIncludeDefaultSettingsInDDL() here
			appendString(buffer, ' ');
			appendStringWithSpace(buffer, "NOT NULL");
		} else {
			appendNewLine(buffer, prettyPrint, 1);
			appendString(buffer, ' ');
			
			if (nncName != null && !"".equals(nncName)) {
				
				// An overlong name is still emitted after the error comment; the error counter
				// records the problem but does not stop generation.
				if(tableProxy != null && nncName.length() > tableProxy.getMaxNameLength()) {
					appendStringWithSpace(buffer,"--  ERROR: Column " + tableProxy.getName() + "." + columnProxy.getName() 
					+ " check constraint name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
					appendNewLine(buffer, prettyPrint, 1);
					appendString(buffer, ' ');
					incrementErrors();
				}
				
				nncName = storageDesign.getFormatedName(nncName);
				
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, nncName);
			}
			appendStringWithSpace(buffer, "NOT NULL");
			appendNotNullConstraintState(buffer, columnProxy);
		}
	}

	/**
	 * Mandatory nested columns get an out-of-line CHECK (col IS NOT NULL) instead of an inline NOT
	 * NULL. The first flag is threaded through so commas go only between list items. It returns
	 * the updated flag for the caller to keep using.
	 */
	private boolean appendNestedColumnNotNullChecks(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint,
			boolean first) {
		Iterator it = table.getNestedElements().iterator();
		while (it.hasNext()) {
			Column nestedColumn = (Column) it.next();
			if (nestedColumn.isMandatory()) {
				ColumnProxyOraclev9i columnProxy = (ColumnProxyOraclev9i) tableProxy.getColumnProxy(nestedColumn.getObjectID());
				// Nested columns with no proxy in this storage design are skipped quietly.
				if (columnProxy != null) {
					if (first)
						first = false;
					else
						appendComma(buffer);
					appendNewLine(buffer, prettyPrint, 1);
					appendString(buffer, ' ');
					String nncName = (columnProxy.isNotNullConstraintNameChanged()) ? columnProxy.getNncName()
							: nestedColumn.getNotNullConstraintName();
					if (nncName != null && !nncName.isEmpty() && (!nncName.startsWith("SYS_") || storageDesign.getDesign().getSettings()
							.isIncludeSystemNames())) {
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(nncName));
					}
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

	private void appendNotNullConstraintState(StringBuffer buffer, ColumnProxyOracle columnProxy) {
		// DEFERRABLE CLAUSE
		//not EXPLICITLY NOT DEFERRABLE then it's DEFERRABLE
		if( !"NO".equalsIgnoreCase(columnProxy.getNncDeferrable())){
			appendStringWithSpace(buffer, "DEFERRABLE");
			//and check if initially is deferred
			if( "DEFERRED".equalsIgnoreCase(columnProxy.getNncInitially())){
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "DEFERRED");
			} else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
				//DEFERRABLE INITIALLY IMMEDIATE by default
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "IMMEDIATE");
			}
		} else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
			//NOT DEFERRABLE by default
			appendStringWithSpace(buffer, "NOT");
			appendStringWithSpace(buffer, "DEFERRABLE");
		}
		
		//	CONSTRAINT CHANGE CLAUSE
		//when isIncludeDefaultSettingsInDDL is turned on append the enable and validate state explicitly
		if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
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
		// ENABLE VALIDATE are Default
		} else {
			// Without the default-settings option, only states that differ from ENABLE VALIDATE
			// are written. For example, disabled and not validated gives DISABLE NOVALIDATE, and
			// disabled and validated gives DISABLE VALIDATE.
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

	private String getPermissionsON(PermissionsOracle permissions) {
		if (permissions.getTable() != null) {
			return permissions.getTable().getLongNameDDL();
		}
		if (permissions.getColumnsTable() != null) {
			return permissions.getColumnsTable().getLongNameDDL();
		}
		return "";
	}

	private String getPermissionsTO(PermissionsOracle permissions) {
		if (permissions.getUser() != null) {
			return permissions.getUser().getName();
		}
		if (permissions.getRole() != null) {
			return permissions.getRole().getName();
		}
		return "";
	}

	private void appendPrivileges(StringBuffer buffer, PermissionsOracle permissions) {
		buffer.append(permissions.getPrivileges());
	}

	private void appendPrivilegesWithGrantOption(StringBuffer buffer, PermissionsOracle permissions) {
		buffer.append(permissions.getPrivilegesWithGrantOption());
	}

	private void appendPermissions(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		StringBuffer buffer = new StringBuffer();
		String advancedComments = "";
		PermissionsSetOracle permissionsSet = ((StorageDesignOracle) tableProxy.getStorageDesign()).getPermissionsSet();
		Iterator it = permissionsSet.iterator();
		while (it.hasNext()) {
			// Each permission entry is checked twice, once as a table-level grant and once as a
			// column-level grant, so one entry can yield both kinds of GRANT statements.
			PermissionsOraclev9i permissions = (PermissionsOraclev9i) it.next();
			// in case table/view level permissions
			if (permissions.getTable() != null && permissions.getTable().equals(tableProxy)) {
				if (!permissions.getPrivileges().equalsIgnoreCase("")) {
					appendNewLine(buffer, prettyPrint, 0);
					appendNewLine(buffer, prettyPrint, 0);
					appendComment(buffer, permissions);
					appendStringWithSpace(buffer, "GRANT");
					appendPrivileges(buffer, permissions);
					appendObject(buffer, permissions, prettyPrint);
					appendTo(buffer, permissions, storageDesign);
					appendHierrarchyOption(buffer, permissions, prettyPrint);
					advancedComments = "GRANT ON " + 
							getPermissionsON(permissions) + 
							" TO " + 
							getPermissionsTO(permissions);
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComments);
				}
				if (!permissions.getPrivilegesWithGrantOption().equalsIgnoreCase("")) {
					// The separating newlines and the comment go to the outer buffer, while the
					// statement itself goes to the local buffer that appendToBuffer flushes.
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendComment(oldbuffer, permissions);
					appendStringWithSpace(buffer, "GRANT");
					appendPrivilegesWithGrantOption(buffer, permissions);
					appendObject(buffer, permissions, prettyPrint);
					appendTo(buffer, permissions, storageDesign);
					appendGrantOption(buffer, permissions);
					appendHierrarchyOption(buffer, permissions, prettyPrint);
					advancedComments = "GRANT ON " + 
							getPermissionsON(permissions) + 
							" TO " + 
							getPermissionsTO(permissions);
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComments);
				}
			}
			// in case column level permissions
			if (permissions.getColumnsTable() != null && permissions.getColumnsTable().equals(tableProxy)) {
				// Pass 0 emits plain column grants and pass 1 the grant-option entries; only pass
				// 1 appends WITH GRANT OPTION.
				for (int i = 0; i < 2; ++i) {
					List<String> colEntries = (i == 0)
						? permissions.getColumnEntries()
						: permissions.getColumnWithGrantOptionEntries();
					Iterator<String> colEntIt = colEntries.iterator();
					while (colEntIt.hasNext()) {
						String colEntry = colEntIt.next();
						// Each entry has the form "column,privilege", split at the first comma.
						// Entries with no comma, or with an empty column or privilege after
						// trimming, are skipped without output.
						int commaIndex = colEntry.indexOf(',');
						if (commaIndex > -1) {
							String colName = colEntry.substring(0, commaIndex).trim();
							String colPriv = colEntry.substring(commaIndex + 1).trim();
							if (colName.length() > 0 && colPriv.length() > 0) {
								appendNewLine(oldbuffer, prettyPrint, 0);
								appendNewLine(oldbuffer, prettyPrint, 0);
								appendStringWithSpace(buffer, "GRANT");
								appendStringWithSpace(buffer, colPriv);
								appendStringWithSpace(buffer, '(');
								// When the name does not resolve to a column proxy, the raw name
								// is still formatted and emitted, so the GRANT is written even for
								// an unknown column.
								ColumnProxy columnProxy = tableProxy.getColumnProxyByName(colName);
								 if (columnProxy != null)
									 appendStringWithSpace(buffer,
												storageDesign.getFormatedName(columnProxy));
								else
									appendStringWithSpace(buffer,
											storageDesign.getFormatedName(
												colName));
								appendStringWithSpace(buffer, ')');
								appendObject(buffer, permissions, prettyPrint);
								appendTo(buffer, permissions, storageDesign);
								if (i > 0) {
									appendGrantOption(buffer,
										permissions);
								}
								// Unlike table grants, the text stored for the column grant is the
								// statement built so far, so each column grant carries its own
								// GRANT text.
								advancedComments = buffer.toString();
								appendToBuffer(oldbuffer, buffer, advancedComments);
								appendNewLine(buffer, prettyPrint, 0);
								buffer.append(';');
								appendNewLine(buffer, prettyPrint, 0);
								appendToBuffer(oldbuffer, buffer, advancedComments);
							}
						}
					}
				}
			}
		}
	}

	private void appendObject(StringBuffer buffer, PermissionsOracle permissions, boolean prettyPrint) {
		TableProxyOracle tableProxy = permissions.getTable();
		if (tableProxy == null) {
			tableProxy = permissions.getColumnsTable();
		}
		if (tableProxy != null) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ON");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
		}
	}

	private void appendGrantOption(StringBuffer buffer, PermissionsOracle permissions) {
		// WITH GRANT OPTION is left out when the grantee is a role; only user grantees get it.
		if (permissions.getRole() == null) {
			appendStringWithSpace(buffer, "WITH GRANT OPTION");
		}
	}

	private void appendHierrarchyOption(StringBuffer buffer, PermissionsOraclev9i permissions, boolean prettyPrint) {
		if ("YES".equalsIgnoreCase(permissions.getHierarchyOption())) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "WITH HIERARCHY OPTION");
		}
	}

	public void appendIndexes(StringBuffer buffer, TableProxyOracle tableProxy, boolean prettyPrint) {
		// storageDesign is filled in lazily here because this public entry point can be called
		// before the field is set.
		if (storageDesign == null)
			storageDesign = (StorageDesignOraclev9i)tableProxy.getStorageDesign();
		Iterator it = tableProxy.getIndexes().iterator();
		if (it.hasNext()) {
			IndexProxyOracle skipIndex = null;
			SnapshotOracle snapshot = tableProxy.getSnapshot();
			// For a snapshot that does not generate its own primary key, the index backing the
			// primary key is skipped so it is not created twice.
			if (snapshot != null) {
				KeyObject pk = ((Table) tableProxy.getObject()).getPK();
				if (pk != null && !snapshot.shouldGenerateSnapshotPK(pk)) {
					PKProxyOracle pkProxy = (PKProxyOracle) storageDesign.getPKProxySet().getProxy(pk.getObjectID());
					if (pkProxy != null) {
						skipIndex = pkProxy.getExistingIndex();
					}
				}
			}
			while (it.hasNext()) {
				Object object = it.next();
				// Spatial indexes are never emitted here, whatever the index handler supports.
				if  (!(object instanceof IndexProxyOracle && ((IndexProxyOracle)object).getIndex().isSpatialIndex()) && object != skipIndex) {
					SSBIndexOraclev9i ssbIndex = getSSBIndex();
					if (ssbIndex.canHandle(object)) {
						ssbIndex.doAppend(buffer, object, prettyPrint);
					}
				}
			}
		}
		// Constraint-backing indexes are appended even when the table has no index proxies.
		Table table = (Table) tableProxy.getObject();
		appendIndexesForConstraints(buffer, table, tableProxy);
	}

	private void appendNestedTableColumnProp(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "NESTED");
		appendStringWithSpace(buffer, "TABLE");
		appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
		appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint, false);
		String storageTableName = columnProxy.getNtStorageTable();
		// An empty or blank storage table name falls back to the column name, with a warning and a
		// counted warning in the output. Note that a null name would throw here.
		if( storageTableName.trim().isEmpty() ) {
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, "--  WARNING: Using column name as default storage_table name for nested column " + columnProxy.getName());
			incrementWarnings();
			// fill the gap in case the user did not gave a storage table name
			storageTableName = columnProxy.getName();
		}
		appendNewLine(buffer, prettyPrint, 2);
		appendStringWithSpace(buffer, "STORE AS");
		appendStringWithSpace(buffer, storageDesign.getFormatedName(storageTableName));
		// The extra storage text is wrapped in parentheses as given, without validation.
		if (!columnProxy.getAdditionalNTS().equals("")) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, columnProxy.getAdditionalNTS());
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
	 * When columnClause is true, a COLUMN <name> prefix is written so the clause can stand on its
	 * own; otherwise only the substitutability words are appended after an existing column.
	 */
	private void appendSubstitutableColumnClause(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, boolean prettyPrint, boolean columnClause) {
		Column column = columnProxy.getColumn();
		Table table = (Table) column.getContainerWithKeyObject();
		// if this column is a substitution column then we are not generating the
		// substitutable at the end as we do not support now to make it unsubstitutable
		if (table.isBST() && !table.isSubstitutable()) {
			return;
		}
		if (!column.isReference()) {
			if (column.isAllowSubtypeSubstitution()) {
				// The form IS OF TYPE (ONLY ...) is used when exactly one subtype is permitted or
				// when ONLY FOR TYPE is chosen, and only in the column-clause form.
				if (columnClause && 
					((column.isRestrictedTypeSubstitution() &&
					column.getPermittedSubTypes().size() == 1) ||
					columnProxy.getSubtitutable().equals("ONLY FOR TYPE"))) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "COLUMN");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
					appendStringWithSpace(buffer, "IS");
					appendStringWithSpace(buffer, "OF");
					appendStringWithSpace(buffer, "TYPE");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, "ONLY");
					if (column.isRestrictedTypeSubstitution() &&
						column.getPermittedSubTypes().size() == 1) {
						StructuredType st =
							(StructuredType) column.getPermittedSubTypes()
								.get(0);
						StructuredTypeProxyOracle stp =
							(StructuredTypeProxyOracle) storageDesign.getStructuredTypeProxySet()
								.getObjectGeneratedBy(st);
						// The proxy's long DDL name is preferred, with the plain type name used
						// when the type has no generated proxy.
						if (stp != null) {
							appendStringWithSpace(buffer,
								storageDesign.getFormatedLongNameDDL(stp));
						} else {
							appendStringWithSpace(buffer,
								storageDesign.getFormatedName(st));
						}
					} else {
						appendStringWithSpace(buffer, columnProxy.getElementType());
					}
					appendStringWithSpace(buffer, ')');
				} else if (
					columnProxy.getSubtitutable().equals("YES") ||
						columnProxy.getSubtitutable().equals("NO")) {
					if (columnClause) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "COLUMN");
						appendStringWithSpace(buffer,
							storageDesign.getFormatedName(columnProxy));
					}
					if (columnProxy.getSubtitutable().equals("NO")) {
						appendStringWithSpace(buffer, "NOT");
					}
					appendStringWithSpace(buffer, "SUBSTITUTABLE");
					appendStringWithSpace(buffer, "AT");
					appendStringWithSpace(buffer, "ALL");
					appendStringWithSpace(buffer, "LEVELS");
				} else if (
					storageDesign.getDesign()
						.getSettings()
						.isIncludeDefaultSettingsInDDL()) {
					// default column state
					if (columnClause) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "COLUMN");
						appendStringWithSpace(buffer,
							storageDesign.getFormatedName(columnProxy));
					}
					appendStringWithSpace(buffer, "SUBSTITUTABLE");
					appendStringWithSpace(buffer, "AT");
					appendStringWithSpace(buffer, "ALL");
					appendStringWithSpace(buffer, "LEVELS");
				}
			} else {
				if (columnClause) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "COLUMN");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
				}
				appendStringWithSpace(buffer, "NOT");
				appendStringWithSpace(buffer, "SUBSTITUTABLE");
				appendStringWithSpace(buffer, "AT");
				appendStringWithSpace(buffer, "ALL");
				appendStringWithSpace(buffer, "LEVELS");
			}
		}
	}

	private boolean hasVarrayClause(ColumnProxyOraclev9i columnProxy) {
		// A VARRAY storage clause is needed only when substitutability or a LOB segment name is
		// set.
		if (columnProxy.getSubtitutable().equals("") && columnProxy.getLobSegname().equals("")) {
			return false;
		}
		return true;
	}

	private void appendCWDTableMeta(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
		// These marker comments carry the substitution table, type and parent type. The header
		// warns that they must stay intact in the generated script.
		List list = table.getAllSubstitutionTables();
		if (list.size() > 0) {
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, "-- DO NOT DELETE OR MODIFY THE FOLLOWING COMMENTS");
		}
		for (int i = 0; i < list.size(); i++) {
			Table tab = (Table) list.get(i);
			StructuredType st = tab.getBasedOnStructuredType();
			StructuredTypeProxyOracle stp = (StructuredTypeProxyOracle) storageDesign.getStructuredTypeProxySet().getObjectGeneratedBy(st);
			String name = st.getName();
			if (stp != null) {
				name = storageDesign.getFormatedLongNameDDL(stp);
			}
			// getParentType is assumed non-null here; a substitution table whose type has no
			// parent would fail on getName.
			st = tab.getBasedOnStructuredType().getParentType();
			stp = (StructuredTypeProxyOracle) storageDesign.getStructuredTypeProxySet().getObjectGeneratedBy(st);
			String parentName = st.getName();
			if (stp != null) {
				parentName = storageDesign.getFormatedLongNameDDL(stp);
			}
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, "-- <cwd_ts_tab table=\"" + tab.getName() + "\" type=\"" + name + "\" parent_type=\"" + parentName
					+ "\" />");
		}
	}

}
