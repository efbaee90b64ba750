package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;
import java.util.Iterator;
import java.util.List;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.TableComparator;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PermissionsOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.UniqueOraclev10g;

/**
 * Builds the DDL that follows a compared table's creation: grants, indexes, PK and unique
 * constraints, and check constraints.
 */
public class CSSBCreateTableOraclev10g extends AbstractCSSBOraclev10g {

	private CSSBIndexOraclev10g cssbIndex = null;
    private CompareObjectSelection tableObj;

	private void appendPermissions(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint){
		StringBuffer buffer = new StringBuffer();
		PermissionsOraclev10g permissions;
		Iterator it;
		String advancedComments;
		advancedComments="";
		PermissionsSetOracle permissionsSet = ((StorageDesignOracle)tableProxy.getStorageDesign()).getPermissionsSet();
		for (it = permissionsSet.iterator(); it.hasNext();) {
			permissions = (PermissionsOraclev10g) it.next();
			// grants on table
			if ((permissions.getTable()!=null)&&(permissions.getTable().equals(tableProxy))){
				// Table-level privileges and privileges with grant option become two separate
				// GRANT statements, and each is written only when its privilege string is
				// non-empty.
				if (!permissions.getPrivileges().equalsIgnoreCase("")){
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendComment(oldbuffer, permissions);
					appendStringWithSpace(buffer, "GRANT");
					appendPrivileges(buffer,permissions);
					appendObject(buffer,permissions,prettyPrint);
					appendTo(buffer,permissions,storageDesign);
					appendHierrarchyOption(buffer,permissions,prettyPrint);
					advancedComments = "GRANT ON " + getPermissionsON(permissions) + " TO " +getPermissionsTO(permissions) ;
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComments);				
				}
				if (!permissions.getPrivilegesWithGrantOption().equalsIgnoreCase("")){
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendComment(oldbuffer, permissions);
					appendStringWithSpace(buffer, "GRANT");
					appendPrivilegesWithGrantOption(buffer,permissions);
					appendObject(buffer,permissions,prettyPrint);
					appendTo(buffer,permissions,storageDesign);
					appendGrantOption(buffer,permissions);
					appendHierrarchyOption(buffer,permissions,prettyPrint);
					advancedComments = "GRANT ON " + getPermissionsON(permissions) + " TO " +getPermissionsTO(permissions) ;
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComments);				
				}
			}			
			// grants on columns table- the table to which columns belong
			if ((permissions.getColumnsTable()!=null)&&(permissions.getColumnsTable().equals(tableProxy))){
				// Pass 0 handles plain column grants. Pass 1 handles grant-option entries, which
				// also get WITH GRANT OPTION.
				for (int i = 0; i < 2; i++) {
					List<String> colEntries = (i == 0)?permissions.getColumnEntries():permissions.getColumnWithGrantOptionEntries();
					for (Iterator<String> colEntIt = colEntries.iterator(); colEntIt.hasNext();) {
						String colEntry = colEntIt.next();
						// Each entry is split at its first comma into column name and privilege,
						// so "SALARY, SELECT" gives "SALARY" and "SELECT", and "A,B,C" gives "A"
						// and "B,C". Entries with no comma or an empty part are skipped.
						int commaIndex = colEntry.indexOf(',');
						if (commaIndex > -1) {
							String colName = colEntry.substring(0, commaIndex).trim();
							String colPriv = colEntry.substring(commaIndex+1).trim();
							if ((colName.length() > 0) && (colPriv.length() > 0)) {
								// tableObj must be set before this runs. Its child list 0 holds
								// the column selections.
								List columns = tableObj.getChildObjects(0);
								for (Iterator colIt=columns.iterator(); colIt.hasNext();) {
									CompareObjectSelection columnSel = (CompareObjectSelection)colIt.next();
									ModelIDObject column= columnSel.getObject();
									if ((column!=null)&&(column.getName().equals(colName))) {
										// A column grant is written only if the column cannot be
										// created or its creation is selected. After the first
										// column whose name matches, the search stops.
										if ((!columnSel.canBeCreate())||(columnSel.isSelected())) {
											appendNewLine(oldbuffer, prettyPrint, 0);
											appendNewLine(oldbuffer, prettyPrint, 0);
											appendStringWithSpace(buffer, "GRANT");
											appendStringWithSpace(buffer, colPriv);
											appendStringWithSpace(buffer, '(');
											appendStringWithSpace(buffer,getFormattedSelectedName(columnSel,storageDesign));
											appendStringWithSpace(buffer, ')');
											appendObject(buffer,permissions,prettyPrint);
											appendTo(buffer,permissions,storageDesign);
											if (i>0) { // grant option
												appendGrantOption(buffer,permissions);
											}
											// The comment text is the statement built so far,
											// without its terminating ';'.
											advancedComments = buffer.toString();
											appendToBuffer(oldbuffer, buffer, advancedComments);
											appendNewLine(buffer, prettyPrint, 0);
											buffer.append(';');
											appendNewLine(buffer, prettyPrint, 0);
											appendToBuffer(oldbuffer, buffer, advancedComments);
										}
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * A user name wins over a role name. If neither is set the result is empty.
	 */
	private String getPermissionsTO(PermissionsOraclev10g permissions){
		if (permissions.getUser()!=null)
			return permissions.getUser().getName();
		else if (permissions.getRole()!=null)
			return permissions.getRole().getName();
		else
			return "";
	}

	/**
	 * The table wins over the columns table. If neither is set the result is empty.
	 */
	private String getPermissionsON( PermissionsOraclev10g permissions){
		if (permissions.getTable()!=null)
			return permissions.getTable().getLongNameDDL();
		else if (permissions.getColumnsTable()!=null)
			return permissions.getColumnsTable().getLongNameDDL();
		else
			return "";
	}
	
	private void appendPrivileges(StringBuffer buffer, PermissionsOraclev10g permissions){
		buffer.append(permissions.getPrivileges());
	}

	private void appendPrivilegesWithGrantOption(StringBuffer buffer, PermissionsOraclev10g permissions){
		buffer.append(permissions.getPrivilegesWithGrantOption());
	}

	private void appendObject(StringBuffer buffer, PermissionsOraclev10g permissions, boolean prettyPrint){
		TableProxyOracle tableProxy = permissions.getTable();
		if (tableProxy==null){
			tableProxy = permissions.getColumnsTable();
		}
		// With no table and no columns table, the ON clause is left out.
		if (tableProxy!=null){
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ON");
			appendStringWithSpace(buffer,storageDesign.getFormatedLongNameDDL(tableProxy));
		}
	}

	private void appendGrantOption(StringBuffer buffer, PermissionsOraclev10g permissions){
		if (permissions.getRole()==null){ // grant option is not added for roles
			appendStringWithSpace(buffer, "WITH GRANT OPTION");
		}
	}

	private void appendHierrarchyOption(StringBuffer buffer, PermissionsOraclev10g permissions, boolean prettyPrint){
		// Only "YES", in any case, adds the option. A null value just leaves it out, because the
		// literal is the receiver.
		if ( "YES".equalsIgnoreCase(permissions.getHierarchyOption())) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "WITH HIERARCHY OPTION");
		}
	}

	/**
	 * Indexes from child list 1 are written first, then PK and unique constraints from child list
	 * 2.
	 */
	private void appendIndexes(StringBuffer oldbuffer, TableProxyOracle tableProxy, CompareObjectSelection engObject, boolean prettyPrint){
		appendIndexes(oldbuffer, engObject, tableProxy, prettyPrint);
		appendPKAndUK(oldbuffer, engObject, prettyPrint);
	}
	
	private void appendIndexes(StringBuffer oldbuffer, CompareObjectSelection table, TableProxyOracle tableProxy,  boolean prettyPrint){
		List chIndexes = table.getChildObjects(1);
		for(Iterator it = chIndexes.iterator(); it.hasNext();){
			CompareObjectSelection index = (CompareObjectSelection)it.next();
			// Indexes that could be created but were not selected are skipped.
			if((index.canBeCreate()) && (!index.isSelected())) continue;
			Index theIndex = (Index)index.getObject();
			if (theIndex!=null){
				// build column list
				StringBuffer columnList = getColumnsForRestore(table,theIndex,prettyPrint,true);
				// One shared index generator is set up afresh for each index before doAppend
				// writes it.
				CSSBIndexOraclev10g cssbIndex = getCSSBIndex();
				cssbIndex.setRenamed(isRenamed());
				cssbIndex.setRestoredColumns(columnList);
				cssbIndex.setRestoredExpression(theIndex.getIndexExpression());
				cssbIndex.setTableName(storageDesign.getFormatedLongNameDDL(tableProxy));
				cssbIndex.doAppend(oldbuffer,theIndex,prettyPrint);
			}
		}
	}
	
	private void appendPKAndUK(StringBuffer oldbuffer, CompareObjectSelection table,  boolean prettyPrint){
		TableComparator comp = (TableComparator) table.getPropertiesComparator();
		Table sourceTable = comp.getSourceTable();
        TableProxyOraclev10g sourceTableProxy = (TableProxyOraclev10g)comp.getSourceTableProxy();
			List chIndexes = table.getChildObjects(2);
			for(Iterator it = chIndexes.iterator(); it.hasNext();){
				CompareObjectSelection index = (CompareObjectSelection)it.next();
				if((index.canBeCreate()) && (!index.isSelected())) continue;
				// OID keys never produce a constraint here.
				if ( ((Index)index.getObject()).isOidKey()) continue;
				// A PK constraint is emitted only when explicitly selected, when the source table
				// is not based on a structured type, and when its organization is not INDEX.
				if ( ((Index)index.getObject()).isPK() && index.isSelected() && (sourceTable.getBasedOnStructuredType()==null) && !"INDEX".equalsIgnoreCase(sourceTableProxy.getOrganization()) ){
					// Key constraints take a column list without sort order. Indexes use it with
					// sort order.
					StringBuffer columnList = getColumnsForRestore(table,(Index)index.getObject(),prettyPrint,false);
					// An empty column list means no key DDL. An error comment is written and the
					// error count goes up instead.
					if (isNotEmpty(columnList.toString())){
						appendPKDefinition(oldbuffer, sourceTableProxy, (Index)index.getObject(), columnList,prettyPrint);
					} else {
						appendError(oldbuffer, prettyPrint, "Index " +index.getObject().toString() + " without columns");
					}
				}
				if (((Index)index.getObject()).isUnique() && (index.isSelected())){
						UniqueOraclev10g unique = null;
						StringBuffer columnList = getColumnsForRestore(table,(Index)index.getObject(),prettyPrint,false);
						if (isNotEmpty(columnList.toString())){
							// The unique key is looked up among the source proxy's unique keys by
							// the index's object ID.
							unique = (UniqueOraclev10g)sourceTableProxy.getUniqueKeys().getObjectByID(index.getObject().getObjectID());						
							appendUniqueDefinition(oldbuffer, sourceTableProxy, unique, prettyPrint,columnList);
						} else {
							appendError(oldbuffer, prettyPrint, "Index " +index.getObject().toString() + " without columns");
							continue;
						}
				}
			}
	}
	
	/**
	 * The message is written as an SQL comment line, "--  ERROR: <msg>", so the script stays
	 * runnable, and it is counted in the status errors.
	 */
	private void appendError(StringBuffer oldbuffer,boolean prettyPrint,String errorMsg){
		appendNewLine(oldbuffer, prettyPrint, 0);
		appendStringWithSpace(oldbuffer, "--  ERROR: ");
		appendString(oldbuffer, errorMsg);
		appendNewLine(oldbuffer, prettyPrint, 0);
		getStatus().incrementErrors();
	}

	private void appendColumnCheckConstraints(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint){
		StringBuffer buffer = new StringBuffer();
		ColumnProxy columnProxy;
		Column column;
		String text;
		String cname;

		ColumnProxy[] cols_pr = tableProxy.getColumnAndNestedColumnProxies();
		for (int i = 0; i < cols_pr.length; i++) {
			columnProxy = cols_pr[i];
			column = columnProxy.getColumn();
			// Column check constraints become separate ALTER TABLE statements only when inline
			// column check constraints are turned off in the design settings.
			if (column.shouldBeMerge() && column.hasConstraintsDefinedForDDL() && column.isGenerateConstraintInDDL() && ! column.getDesign().getDesign().getSettings().isGenerateInlineColumnCC()) {
				text = column.getConstraintsText(storageDesign.getFormatedName(columnProxy));
				cname = column.getConstraintName();
				// Names starting with SYS_, in any case, are dropped so the constraint is added
				// without a CONSTRAINT clause.
				if ( cname.toUpperCase().startsWith("SYS_"))
					cname = "";  
				
				// A name that is too long is reported as an error comment, but the ALTER TABLE
				// statement is still written.
				if (cname.length() > tableProxy.getMaxNameLength()){
					appendNewLine(oldbuffer, prettyPrint, 0);
			        appendStringWithSpace(oldbuffer, "--  ERROR: Column constraint name length exceeds maximum allowed length("+tableProxy.getMaxNameLength() + ")");
			        appendNewLine(oldbuffer, prettyPrint, 0);
			        getStatus().incrementErrors();
				}				
				
				// Empty constraint text produces no statement.
				if (!"".equals(text)) {
					String formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer, formattedLongName);
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "ADD");
					if (!"".equals(cname)) {
						cname = storageDesign.getFormatedName(cname);
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, cname);
						appendNewLine(buffer, prettyPrint, 1);
					}
					appendStringWithSpace(buffer, "CHECK");
					appendString(buffer, '(');
					appendString(buffer, text);
					appendStringWithSpace(buffer, ')');
					appendConstraintState(buffer, (ColumnProxyOracle)columnProxy, prettyPrint);
					String advancedComments = "Alter Table " + formattedLongName+ " Add Constraint "+cname;					
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, "");				
					
					getStatus().incrementAlterTable();
				}
			}			
		}
	}
	
	private void appendTableLevelCheckConstraints(StringBuffer oldbuffer, TableProxyOraclev10g tableProxy, boolean prettyPrint){
		StringBuffer buffer = new StringBuffer();
		String rule;
		String cname;

		for (Iterator it = tableProxy.getTableCheckConstraints().iterator(); it.hasNext();) {
			TableCheckConstraintOracle constraint = (TableCheckConstraintOracle)it.next();
			TableLevelConstraint tlc  = constraint.getTableConstraint();
			if (tlc.shouldBeMerge() && tlc.isGenerateInDDL()) {
				rule = tlc.getRule();
				cname = constraint.getName().toUpperCase();
				// The name was uppercased above, so these prefixes match in any case.
				if( cname.startsWith("SYS_") || cname.startsWith("NULL SET GENERATED_") )
					cname = "";
				// A constraint whose name was cleared or whose rule is empty gives no statement.
				// Column constraints differ: they are still emitted, just unnamed.
				if (!"".equals(cname) && !"".equals(rule)) {
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					// The limit is checked against the uppercased model name, not the formatted
					// name written into the DDL.
					if (cname.length() > tableProxy.getMaxNameLength()){
						appendNewLine(oldbuffer, prettyPrint, 0);
				        appendStringWithSpace(oldbuffer, "--  ERROR: Table constraint name length exceeds maximum allowed length("+tableProxy.getMaxNameLength() + ")");
				        appendNewLine(oldbuffer, prettyPrint, 0);
				        getStatus().incrementErrors();
					}				
					String formatedConstraintName = storageDesign.getFormatedName(constraint);
					String formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer,formattedLongName);
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "ADD");
					if (!"".equals(cname)) {
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, formatedConstraintName);
					}
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "CHECK");
					appendString(buffer, '(');
					appendString(buffer, rule);
					appendString(buffer, ')');
					appendTableConstraintState(buffer, constraint, prettyPrint);
					String advancedComments = "Alter Table " + formattedLongName+ " Add Constraint "+formatedConstraintName;					
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, "");
					
					getStatus().incrementAlterTable();
				}				
			}			
		}
	}

	// builds the column list of the index from the table columns that are kept by the compare selection
	private StringBuffer getColumnsForRestore(CompareObjectSelection engObject, Index index, boolean prettyPrint, boolean getColumnSortOrder){
		StringBuffer columnList = new StringBuffer();
		boolean notFirst = false;
		List sourceColumns = engObject.getChildObjects(0);
		for (Iterator itIndCol = index.getElementsCollection().iterator(); itIndCol.hasNext();) {
			Column indexCol = (Column)itIndCol.next();
			for (Iterator itTabCol = sourceColumns.iterator(); itTabCol.hasNext();) {
				CompareObjectSelection tableCol = (CompareObjectSelection)itTabCol.next();
				ModelIDObject column = tableCol.getObject();
				if ((column!=null)&&(column.equals(indexCol))) {
					// A column is left out of the list if it could be created but is deselected,
					// or if it can be dropped and its correspondent is selected. Only the first
					// matching table column counts for each index column.
					if (((tableCol.canBeCreate()) && (!tableCol.isSelected()))
							|| ((tableCol.canBeDrop()) && (tableCol.getCorrespondentNode().isSelected()))) {
						break;
					}
					if (notFirst) {
						columnList.append(',');
						appendNewLine(columnList, prettyPrint, 1);
						columnList.append(' ');
					}
					String formattedColumnName;
					if (tableCol.isSelected()) {
						formattedColumnName = getFormattedSelectedName(tableCol, storageDesign);
					} else {
						// The column is not selected here, so its name comes from the
						// correspondent node's object.
						formattedColumnName = storageDesign.getFormatedName(tableCol.getCorrespondentNode().getObject());
					}
					appendStringWithSpace(columnList, formattedColumnName);
					if (getColumnSortOrder) {
						appendStringWithSpace(columnList, index.getColumnSortOrder(tableCol.getObject()));
					}
					notFirst = true;
					break;
				}
			}
		}
		return columnList;
	}

}
