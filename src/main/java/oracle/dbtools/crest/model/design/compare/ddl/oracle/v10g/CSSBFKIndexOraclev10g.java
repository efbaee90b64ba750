/*
 * Writes Oracle ALTER statements that drop, add, rename or re-add foreign key constraints for one
 * compare-tree node holding an FKIndexAssociation on either side. doAppend compares the node's
 * object with its correspondent and checks fkMap by object ID, and by "created_" plus object ID,
 * to pick appendRenameFK, appendFK, appendDropFK or renameConstraint. appendFK and appendRenameFK
 * first fill the shared pkColumns and fkColumns fields through an initFKandRefColumns overload,
 * and the column and REFERENCES writers read those fields afterwards, so that order matters. Each
 * path resets storageDesign from the FK table's design and selected site before formatting names,
 * and isRenamedTable, set in doAppend, changes the constraint state clause in appendRenameFK.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.relational.ViewIndex;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.FKProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v12cr2.StorageDesignOraclev12cR2;

public class CSSBFKIndexOraclev10g extends AbstractCSSBOracle {
	
	/**
	 * Looked up by object ID: an entry for the target FK's ID sends doAppend to the rename path,
	 * and entries for a referred key's ID, plain or with a "created_" prefix, cause the FK to be
	 * re-added or stop it from being dropped.
	 */
	private Map fkMap;
	/**
	 * Reassigned from the table's design and selected RDBMS site on each generating path, because
	 * name formatting and getTableName read it.
	 */
	private StorageDesignOraclev10g storageDesign;
	/**
	 * Set to true on the rename path and to false on the source path of doAppend. When it is true,
	 * appendRenameFK may write DEFERRABLE INITIALLY DEFERRED NOVALIDATE instead of the stored
	 * constraint state.
	 */
	private boolean isRenamedTable = true;
	/**
	 * Referred key columns as FKElement objects. It is set to null at the start of appendFK and
	 * appendRenameFK, and a null or empty list stops the ADD statement unless a referred table
	 * long name is known.
	 */
	private List pkColumns;
	/**
	 * Holds CompareObjectSelection nodes when filled with a table selection, or FKElement objects
	 * when filled by the two-argument overload. appendColumnsSelection expects the first kind and
	 * appendColumns expects the second.
	 */
	private List fkColumns;
	
	public CSSBFKIndexOraclev10g(Map fkMap) {
		this.fkMap = fkMap;
	}
	
	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		
		// The correspondent node is dereferenced at once, so every node handled here must have
		// one, even when the object on one side is null.
		CompareObjectSelection obj = (CompareObjectSelection) object;
		CompareObjectSelection tobj = obj.getCorrespondentNode();
		FKIndexAssociation fkObj = (FKIndexAssociation)obj.getObject();
		FKIndexAssociation tfkObj = (FKIndexAssociation)tobj.getObject();
		boolean containercaneBerenamed  = false;
		
		try
		{
			containercaneBerenamed  = obj.getParent().getParent().canBeRename();
		}
		catch (Exception e) {
			// Ignore
		}
		
		// The target FK is mapped in fkMap, so the constraint is rebuilt against the renamed table
		// rather than compared property by property.
		if (tfkObj != null && fkMap.get(tfkObj.getObjectID()) != null) {
			
			isRenamedTable = true;
			// When the source side is selected and the target can be dropped, no statement is
			// written for this node.
			if (obj.isSelected() && tobj.canBeDrop()) {
				// nothing to generate here
			} else {
				
				// FK depends on a renamed table, so it is recreated against that table
				FKContainer targetTable = tfkObj.getTable();
				appendRenameFK(oldbuffer, prettyPrint, tfkObj, targetTable, tobj); 
			}
			
		} else if (fkObj != null) {
			
			isRenamedTable = false;
			FKContainer table = fkObj.getTable();
			Design design = table.getDesign();
			RDBMSSite site = table.getSelectedRDBMSSite();
			// storageDesign has to be set here, before the name formatting in the property loop
			// and in appendFK.
			this.storageDesign = (StorageDesignOraclev10g) design.getStorageDesign(site, table);
			
			// Only restore/create FKs that originally pointed to a created or empty modified (renamed) parent PK index
			KeyObject remoteIndex = fkObj.getRemoteIndex();
			// The FK is re-added in full when the container can be renamed and the table is
			// merged, or when its referred key appears in fkMap. For example, a remote index with
			// ID X matches if either "X" or "created_X" is mapped.
			if ((containercaneBerenamed && table.shouldBeMerge()) || (remoteIndex != null && (fkMap.get(remoteIndex.getObjectID()) != null 
				||  fkMap.get("created_"+remoteIndex.getObjectID()) != null))) {
				appendFK(oldbuffer, prettyPrint, fkObj, table, obj);
			} else if (fkObj.shouldBeMerge() && table.shouldBeMerge() && obj.isModified()) {
				if ( ! obj.canBeCreate()) {
					
					// we check what scripts to generate
					boolean dropAndRecreate = false;
					String formattedNewName = null;
					String formattedOldName = null;
					// Only selected properties count. NAME records the old and new names.
					// REFERRED_COLUMNS or DELETE_RULE forces drop and recreate, and so does
					// COLUMN_ASSOCIATION unless the referred key node is modified but unselected.
					for (Iterator it = obj.getPropertiesComparator().getPropertiesList().iterator(); it.hasNext(); ) {
						EngPropertyHolder ph = (EngPropertyHolder) it.next();
						if (ph.isSelected()) {
							String propertyName = ph.getName();
							if (propertyName.equals(PropertiesComparator.NAME)) {
								formattedNewName = this.storageDesign.getFormatedName(obj.getObject());
								formattedOldName = this.storageDesign.getFormatedName(obj.getCorrespondentNode().getObject());
							} else if (propertyName.equals(PropertiesComparator.COLUMN_ASSOCIATION)) {
								// a modified but unselected parent PK keeps the FK as it is
								CompareObjectSelection sourcePkIndObject = this.getPKObjectSelection(obj, fkObj.getKeyObject());
								if (sourcePkIndObject == null || !sourcePkIndObject.isModified() || sourcePkIndObject.isSelected()) {
									dropAndRecreate = true;
								}
							} else if (propertyName.equals(PropertiesComparator.REFERRED_COLUMNS) || propertyName.equals(PropertiesComparator.DELETE_RULE)) {
								dropAndRecreate = true;
							}
						}
					}
					
					if (dropAndRecreate) {
						// add drop only if the referred index of the target FK is not recreated
						if (obj.isSelected() && tfkObj != null) {
							KeyObject tfkRemoteIndex = tfkObj.getRemoteIndex();
							if (tfkRemoteIndex == null || fkMap.get(tfkRemoteIndex.getObjectID()) == null) {
								appendDropFK(oldbuffer, fkObj, obj, prettyPrint);
							}
						}
					} else {
						// No recreate is needed and no selected name change was found, so nothing
						// is written.
						if (formattedNewName == null) {
							return;
						}
						
						// Only the name changed: rename the constraint on tables, drop and recreate it on views
						if (table instanceof TableView) {
							appendDropFK(oldbuffer, fkObj, obj, prettyPrint);
						} else {
							this.renameConstraint(oldbuffer, formattedOldName, formattedNewName, table, obj, prettyPrint);
							return;
						}
					}
					
					appendFK(oldbuffer, prettyPrint, fkObj, table, obj);
				}
			}
		} else {
			
			// Only the target side has the FK. It is dropped when the node is selected, unless its
			// referred index is mapped in fkMap.
			if (tfkObj != null && obj.isSelected()) {
				KeyObject remoteIndex = tfkObj.getRemoteIndex();
				if (remoteIndex == null || fkMap.get(remoteIndex.getObjectID()) == null) {
					appendDropFK(oldbuffer, tfkObj, obj, prettyPrint);
				}
			}
		}
	}
	
	private void renameConstraint(StringBuffer oldbuffer, String formattedOldName, String formattedNewName,
			FKContainer table, CompareObjectSelection obj, boolean prettyPrint) {
		
		// Builds ALTER TABLE or ALTER VIEW, then the table name, then RENAME CONSTRAINT old TO
		// new. advancedComment holds the text up to the old name.
		StringBuffer buffer = new StringBuffer();
		
		this.appendStringWithSpace(buffer, "ALTER");
		if (table instanceof TableView) {
			this.appendStringWithSpace(buffer, "VIEW");
		} else {
			this.appendStringWithSpace(buffer, "TABLE");
		}
		this.appendStringWithSpace(buffer, getTableName(obj));
		
		String advancedComment = buffer.toString() + "RENAME CONSTRAINT " + formattedOldName;
		
		// ALTER TABLE EMP RENAME CONSTRAINT foo TO bar;
		this.appendNewLine(buffer, prettyPrint, 1);
		this.appendStringWithSpace(buffer, "RENAME");
		this.appendStringWithSpace(buffer, "CONSTRAINT");
		this.appendStringWithSpace(buffer, formattedOldName);
		this.appendStringWithSpace(buffer, "TO");
		this.appendStringWithSpace(buffer, formattedNewName);
		// The buffer goes to oldbuffer in two appendToBuffer calls: first the statement, then the
		// finisher and newline. Each call counts as one alter-table statement.
		this.appendToBuffer(oldbuffer, buffer, advancedComment);
		
		// finish line
		this.appendLineFinisher(buffer, prettyPrint);
		this.appendNewLine(buffer, prettyPrint, 0);
		this.appendToBuffer(oldbuffer, buffer, advancedComment);
		
		getStatus().incrementAlterTable();
	}

	/**
	 * The dropped constraint name comes from the correspondent node's object, which is the
	 * target-side FK for both callers, while the table comes from the fkObj argument.
	 */
	private void appendDropFK(StringBuffer oldbuffer, FKIndexAssociation fkObj, CompareObjectSelection obj, boolean prettyPrint) {
		StringBuffer buffer = new StringBuffer();
		FKContainer table = fkObj.getTable();
		FKIndexAssociation fkModObj = (FKIndexAssociation) obj.getCorrespondentNode().getObject();
		
		// The statement sits between the before-alter and after-alter scripts for the table, and
		// storageDesign is reset from that table.
		appendBeforeAlterScript(oldbuffer, prettyPrint, table);
		Design design = table.getDesign();
		RDBMSSite site = table.getSelectedRDBMSSite();
		this.storageDesign = (StorageDesignOraclev10g) design.getStorageDesign(site, table);
		
		appendStringWithSpace(buffer, "ALTER");
		if (table instanceof TableView) {
			appendStringWithSpace(buffer, "VIEW");
		} else {
			appendStringWithSpace(buffer, "TABLE");
		}
		appendStringWithSpace(buffer, getTableName(obj));
		appendStringWithSpace(buffer, "DROP");
		appendStringWithSpace(buffer, "CONSTRAINT");
		appendStringWithSpace(buffer, storageDesign.getFormatedName(fkModObj));
		
		String advancedComment = buffer.toString();
		
		this.appendToBuffer(oldbuffer, buffer, advancedComment);
		
		// New line
		appendNewLine(buffer, prettyPrint, 0);
		
		// Line Finisher
		appendLineFinisher(buffer, prettyPrint);
		
		this.appendToBuffer(oldbuffer, buffer, advancedComment);
		
		this.getStatus().incrementAlterTable();
		
		appendAfterAlterScript(oldbuffer, prettyPrint, table);
	}

	private void appendFK(StringBuffer oldbuffer, boolean prettyPrint, FKIndexAssociation fkObj, FKContainer table, CompareObjectSelection obj) {
		
		// pkColumns is cleared so that a value left by an earlier node cannot produce an ADD when
		// no column init runs below.
		this.pkColumns = null;
		CompareObjectSelection tableSelection = obj.getParent().getParent();
		CompareObjectSelection sourcePkIndObject = null;
		String remoteTableLongName = null;
		KeyObject localFKIndex = fkObj.getLocalFKIndex();
		
		KeyObject remoteKey = fkObj.getKeyObject();
		// When there is a referred key: if its node is not in the compare tree, columns come from
		// the remote index; if the node is selected or unchanged, they come from its restorable
		// columns; if it is modified but unselected, pkColumns stays null and no ADD is written.
		if (remoteKey != null) {
			sourcePkIndObject = this.getPKObjectSelection(obj, remoteKey);
			if (sourcePkIndObject == null) {
				// referred table not found in the compare tree
				initFKandRefColumns(fkObj, tableSelection);
			} else if (sourcePkIndObject.isSelected() || ! sourcePkIndObject.isModified()) { // if modified && !selected -> not delete & recreate PK
				initFKandRefColumns(sourcePkIndObject, fkObj, tableSelection);
			}
		} else {
			// View Constraint - skip the pk index check
			this.fkColumns = new ArrayList<>();
			ContainedObject[] fkCols = localFKIndex.getElements();
			for (int i = 0; i < fkCols.length; i++) {
				CompareObjectSelection cs = tableSelection.getChildNested(fkCols[i], 2);
				if (cs != null) {
					this.fkColumns.add(cs);
				}
			}
			
			remoteTableLongName = fkObj.getReferredTableLongName();
		}
		
		if (localFKIndex instanceof ViewIndex) {
			appendViewFK(oldbuffer, fkObj, obj, prettyPrint);
		} else {
			// The proxy is searched in this order: the local index's own proxy, then the FK proxy
			// set by association ID, then by local index ID. If all three are null, nothing is
			// written.
			FKProxyOraclev10g fk = (FKProxyOraclev10g) localFKIndex.getProxyObject();
			if (fk == null) {
				fk = (FKProxyOraclev10g)storageDesign.getFKProxySet().getProxy(fkObj.getObjectID());
			}

			if (fk == null) {
				fk = (FKProxyOraclev10g)storageDesign.getFKProxySet().getProxy(localFKIndex.getObjectID());
			}
			if (fk != null) {
				boolean ext_table = false;
				// Only a Table can be external. This is known when its proxy's organization equals
				// EXTERNAL in any case.
				if (table instanceof Table) {
					TableProxyOracle tableProxy = (TableProxyOracle) storageDesign.getTableProxySet().getObjectByID(table.getObjectID());
					if (tableProxy != null) {
						ext_table = "EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization());
					}
				}
				boolean ora12_2 = storageDesign instanceof StorageDesignOraclev12cR2; 

				StringBuffer buffer = new StringBuffer();
				String advancedComment = "";
				
				appendComment(oldbuffer, fk);
				appendNewLine(oldbuffer, prettyPrint, 0);
				appendBeforeAlterScript(oldbuffer, prettyPrint, table);
				
				if ( (this.pkColumns != null && !this.pkColumns.isEmpty()) || (remoteTableLongName != null && ! remoteTableLongName.isEmpty()) ) {
					// An external table gets the constraint only when the storage design is the
					// 12cR2 one.
					if (ora12_2 || ! ext_table) {
						appendStringWithSpace(buffer, "ALTER");
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer, getTableName(obj));
						
						advancedComment = buffer.toString() + "ADD CONSTRAINT "+ storageDesign.getFormatedName(fk);
						
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "ADD");
						
						// A name starting with SYS_ leaves out the CONSTRAINT clause, so the
						// database assigns a system name.
						if (!fk.getName().startsWith("SYS_")) {
							appendStringWithSpace(buffer, "CONSTRAINT");
							appendStringWithSpace(buffer, storageDesign.getFormatedName(fk));
						}
						
						appendStringWithSpace(buffer, "FOREIGN KEY");
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');
						appendNewLine(buffer, prettyPrint, 1);
						appendColumnsSelection(buffer, this.fkColumns);
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, ')');
						appendReferences(buffer, fk, prettyPrint);
						
						boolean referencesView = fk.getFKTable() instanceof TableView;
						// External tables end with RELY DISABLE, and constraints that reference a
						// view end with DISABLE. Any other constraint gets the ON DELETE clause
						// and then a constraint state.
						if (ext_table) {
							appendStringWithSpace(buffer, "RELY");
							appendStringWithSpace(buffer, "DISABLE");
						} else if (referencesView) {
							appendStringWithSpace(buffer, "DISABLE");
						} else {
							appendOnDelete(buffer, obj, prettyPrint);
							if (isRenamedTable) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "DEFERRABLE");
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "INITIALLY");
								appendStringWithSpace(buffer, "DEFERRED");
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "NOVALIDATE");			
							} else {
								appendConstraintState(buffer, fk, prettyPrint);
							}
						}
						
						this.appendToBuffer(oldbuffer, buffer, advancedComment);
						
						// New line
						appendNewLine(buffer, prettyPrint, 0);

						// Line Finisher
						appendLineFinisher(buffer, prettyPrint);

						this.appendToBuffer(oldbuffer, buffer, advancedComment);
						
						getStatus().incrementAlterTable();
						
						// For external tables restoring RELY DISABLE is done at the constraint definition
						if ( ! ext_table ) {
							
							// A second MODIFY CONSTRAINT statement sets RELY or NORELY. For a view
							// reference, RELY is set when the model or the proxy says so.
							// Otherwise it applies only when validate is "NO": rely "YES" gives
							// RELY, and with default settings included it gives NORELY.
							String relyValue = null;
							if(referencesView){
								if(fkObj.isRely() || fk.getRely().equals("YES")){
									relyValue = "RELY";
								}
							} else if(fk.getValidate().equals("NO")){
								if(fk.getRely().equals("YES")){
									relyValue = "RELY";
								} else if(this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
									relyValue = "NORELY";
								}
							}
							
							if(relyValue != null){
								appendStringWithSpace(buffer, "ALTER");
								appendStringWithSpace(buffer, "TABLE");
								appendStringWithSpace(buffer,getTableName(obj));
								appendNewLine(buffer, prettyPrint, 1);
								
								appendStringWithSpace(buffer, "MODIFY");
								appendStringWithSpace(buffer, "CONSTRAINT");
								appendStringWithSpace(buffer, storageDesign.getFormatedName(fk));
								
								advancedComment = buffer.toString();
								
								appendStringWithSpace(buffer, relyValue);
								this.appendToBuffer(oldbuffer, buffer, advancedComment);
								
								// New line
								appendNewLine(buffer, prettyPrint, 0);

								// Line Finisher
								appendLineFinisher(buffer, prettyPrint);
								appendNewLine(buffer, prettyPrint, 0);
								this.appendToBuffer(oldbuffer, buffer, advancedComment);
								getStatus().incrementAlterTable();
							}
						}
					}
					
					appendAfterAlterScript(oldbuffer, prettyPrint, table);
				}
			}
		}
	}

	private void appendReferences(StringBuffer buffer, FKProxyOraclev10g fk, boolean prettyPrint) {
		boolean refStructType = false;
		// Writes the referenced table and its column list. This needs storageDesign and, for an
		// existing table, pkColumns to be set already.
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "REFERENCES");
		FKContainer refTable = fk.getFKTable();
		// With no referred table left, the association's formatted long name is used.
		if(refTable == null){
			// If table does not exist any more
			appendStringWithSpace(buffer, storageDesign.getFormatedName(fk.getIndex().getFKAssociation().getFormattedReferredTableLongName()));
		} else {
			// The table-view or table proxy is preferred for the long name, and the model object
			// itself is used when no proxy exists.
			ModelIDObject refTableObj = null;
			if (refTable instanceof oracle.dbtools.crest.model.design.relational.TableView) {
				refTableObj = storageDesign.getTableViewProxySet().getProxy(refTable.getObjectID());
			} else {
				refTableObj = storageDesign.getTableProxySet().getProxy(refTable.getObjectID());
			}
			if (refTableObj == null) {
				refTableObj = refTable;
			}
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(refTableObj));
			// On a BST table, any FK column proxy that is a reference column with getUse() equal
			// to 3 removes the parenthesised column list.
			if (refTable.isBST()) {
				ColumnProxy[] columnProxies = fk.getColumnProxies();
				for (int i=0;i < columnProxies.length; i++){
					FKElement column = columnProxies[i].getColumn();
	    			if (column.isReference()) {
	    				if (column.getUse() == 3) {
	    					refStructType = true;
	    				}
	    			}
				}
			}
		}
		if(!refStructType){
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 1);
			if (refTable == null) {
				appendStringWithSpace(buffer, storageDesign.getFormattedNameList(fk.getIndex().getFKAssociation().getReferredColumnNames()));
			} else {
				appendColumns(buffer, pkColumns);
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	private void appendOnDelete(StringBuffer buffer, CompareObjectSelection obj, boolean prettyPrint) {
		// SET DEFAULT becomes RESTRICT for a mandatory FK and SET NULL otherwise. RESTRICT and NO
		// ACTION write no clause. For example, DELETE_RULE "SET DEFAULT" with MANDATORY "true"
		// gives RESTRICT, so nothing is appended.
		String onDelete = obj.getChoosedPropertyValue(PropertiesComparator.DELETE_RULE);
		if (onDelete.equalsIgnoreCase("SET DEFAULT")) {
			String mandatory = obj.getChoosedPropertyValue(PropertiesComparator.MANDATORY);
			boolean isMandatory = Boolean.parseBoolean(mandatory);
			if(isMandatory){
				onDelete = "RESTRICT";
			} else {
				onDelete = "SET NULL";
			}
		}
		
		if (!onDelete.equalsIgnoreCase("RESTRICT") && !onDelete.equalsIgnoreCase("NO ACTION")) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ON");
			appendStringWithSpace(buffer, "DELETE");
			appendStringWithSpace(buffer, onDelete);
		}
	}
	
	private void appendConstraintState(StringBuffer buffer, FKProxyOraclev10g fk, boolean prettyPrint) {

		appendNewLine(buffer, prettyPrint, 1);
		
		// Deferrable
		if ("NO".equalsIgnoreCase(fk.getDeferrable())) {
			appendStringWithSpace(buffer, "NOT");
			appendStringWithSpace(buffer, "DEFERRABLE");
		} else {
			appendStringWithSpace(buffer, "DEFERRABLE");
			if("DEFERRED".equalsIgnoreCase(fk.getInitially())){
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "DEFERRED");
			} else {
				if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "IMMEDIATE");
				}
			}
		}
		
		// Enable
		if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			if ("YES".equalsIgnoreCase(fk.getEnable())) {
				appendStringWithSpace(buffer, "ENABLE");
			} else {
				appendStringWithSpace(buffer, "DISABLE");
			}
			// Validate / Novalidate
			if ("YES".equalsIgnoreCase(fk.getValidate())) {
				appendStringWithSpace(buffer, "VALIDATE");
			} else {
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		} else {
			// Enable
			if (! "YES".equalsIgnoreCase(fk.getEnable())) {
				appendStringWithSpace(buffer, "DISABLE");
				// Validate
				if ("YES".equalsIgnoreCase(fk.getValidate())) {
					appendStringWithSpace(buffer, "VALIDATE");
				};
			}
			// Validate / Novalidate
			if (! "YES".equalsIgnoreCase(fk.getValidate())) {
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		}
		
		// Exceptions into
		if (fk.getExceptionsTable() != null) {
			appendNewLine(buffer, prettyPrint, 1);
			// This is appended directly and not through appendStringWithSpace, so no trailing
			// space follows the exceptions table name.
			buffer.append("EXCEPTIONS INTO ").append(this.storageDesign.getFormatedLongNameDDL(fk.getExceptionsTable()));
		}
	}

	@Override
	public boolean canHandle(Object object) {
		// The correspondent is read only when the node's own object is not an FKIndexAssociation.
		// The node is accepted when either side holds one.
		if (!(((CompareObjectSelection) object).getObject() instanceof FKIndexAssociation)
			&& !(((CompareObjectSelection) object).getCorrespondentNode().getObject() instanceof FKIndexAssociation)) {
			return false;
		} else {
			return true;
		}
	}
	
	private CompareObjectSelection getPKObjectSelection(CompareObjectSelection object, KeyObject pkIndex) {
		CompareObjectSelection pkIndexObj = null;
		if (pkIndex != null) {
			// Goes up from the FK node through three parents to the node above the tables, finds
			// the key's table there, then its child group at index 2, then the key's node. The
			// result is null if the key is null or any step is missing.
			ContainerWithKeyObject table = pkIndex.getContainerWithKeyObject();
			CompareObjectSelection fkParent = object.getParent();
			CompareObjectSelection rootTables = fkParent.getParent().getParent();
			CompareObjectSelection tableObj = rootTables.getChild(table);
			if (tableObj == null) {
				return null;
			}
			CompareObjectSelection pkIndexes = tableObj.getChild(2);
			if (pkIndexes == null) {
				return null;
			}
			pkIndexObj = pkIndexes.getChild(pkIndex);
		}
		
		return pkIndexObj;
	}
	
	private void initFKandRefColumns(CompareObjectSelection pkObject, FKIndexAssociation fkIndAss, CompareObjectSelection tableSelection) {
		// Each restorable key column is mapped to this table's FK column, and the matching
		// selection node is found two levels deep. Columns with no FK column or no node are
		// skipped, so fkColumns can be shorter than pkColumns.
		this.pkColumns = getColumnsForRestore(pkObject);
		this.fkColumns = new ArrayList<>();
		FKContainer fkTable = fkIndAss.getContainerWithKeyObject();
		
		for (Iterator it = pkColumns.iterator(); it.hasNext(); ) {
			FKElement pkColumn = (FKElement) it.next();
			FKElement fkColumn = fkTable.getFKColumn(fkIndAss, pkColumn);
			if (fkColumn != null) {
				CompareObjectSelection cs = tableSelection.getChildNested(fkColumn, 2);
				if (cs != null) {
					this.fkColumns.add(cs);
				}
			}
		}
	}
	
	private void initFKandRefColumns(CompareObjectSelection pkObject, FKIndexAssociation fkIndAss) {
		// Same mapping as the three-argument overload, but fkColumns keeps the FKElement objects
		// themselves, which is the form appendRenameFK prints through appendColumns.
		this.pkColumns = getColumnsForRestore(pkObject);
		this.fkColumns = new ArrayList<>();
		FKContainer fkTable = fkIndAss.getContainerWithKeyObject();
		
		for (Iterator it = pkColumns.iterator(); it.hasNext(); ) {
			FKElement pkColumn = (FKElement) it.next();
			FKElement fkColumn = fkTable.getFKColumn(fkIndAss, pkColumn);
			if (fkColumn != null) {
				this.fkColumns.add(fkColumn);
			}
		}
	}
	private void initFKandRefColumns(FKIndexAssociation fkIndAss, CompareObjectSelection tableSelection) {
		// Used when the referred key is not in the compare tree: all remote index elements are
		// taken without restore filtering. With no remote index, both lists stay empty and
		// appendFK then needs a referred long name.
		this.pkColumns = new ArrayList<>();
		this.fkColumns = new ArrayList<>();
		
		if (fkIndAss.getRemoteIndex() != null) {
			this.pkColumns.addAll(fkIndAss.getRemoteIndex().getElementsCollection());
			
			FKContainer fkTable = fkIndAss.getContainerWithKeyObject();
			
			for (Iterator it = pkColumns.iterator(); it.hasNext(); ) {
				FKElement pkColumn = (FKElement) it.next();
				FKElement fkColumn = fkTable.getFKColumn(fkIndAss, pkColumn);
				if (fkColumn != null) {
					CompareObjectSelection cs = tableSelection.getChildNested(fkColumn, 2);
					if (cs != null) {
						this.fkColumns.add(cs);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the key's columns in key order, keeping only those found among the table node's
	 * child group 0 by identity. For example, a column that is new but unselected, or that is
	 * dropped while its correspondent is selected, is left out.
	 */
	private List getColumnsForRestore(CompareObjectSelection object) {
		List list = new ArrayList<>();
		KeyObject pkIndex = ((KeyObject) object.getObject());
		if (pkIndex != null) {
			
			CompareObjectSelection pkIndexes = object.getParent();
			CompareObjectSelection tableObj = pkIndexes.getParent();
			
			if (tableObj != null) {
				List sourceColumns = tableObj.getChildObjects(0);
				
				for (Iterator pkColIt = pkIndex.getElementsCollection().iterator(); pkColIt.hasNext(); ) {
					FKElement pkCol = (FKElement) pkColIt.next();
					for (Iterator it = sourceColumns.iterator(); it.hasNext(); ) {
						CompareObjectSelection obj = (CompareObjectSelection) it.next();
						if (pkCol == obj.getObject()) {
							// Both branches stop the inner search once the matching node is found,
							// so each key column is added at most once.
							if ((obj.canBeCreate() && ! obj.isSelected()) || (obj.canBeDrop() && obj.getCorrespondentNode().isSelected())) {
								break;
							} else {
								list.add(pkCol);
							}
							break;
						}
					}
				}
			}
		}
		
		return list;
	}

	private void appendColumns(StringBuffer buffer, List fkColumns) {
		// Entries are separated by a comma and an indented newline that ignores prettyPrint. A
		// null entry writes only the leading space.
		boolean first = true;
		for (Iterator it = fkColumns.iterator(); it.hasNext();) {
			FKElement col = (FKElement) it.next();
			if ( ! first) {
				appendString(buffer, ',');
				appendNewLine(buffer, true, 1);
			}
			appendString(buffer, ' ');
			if (col != null) {
				appendString(buffer, storageDesign.getFormatedName(col));
			}
			first = false;
		}
	}
	
	private void appendColumnsSelection(StringBuffer buffer, List fkColSele) {
		boolean first = true;
		// Iterates the fkColumns field and not the parameter. Its only caller passes that same
		// field, so the output is identical.
		for (Iterator it = fkColumns.iterator(); it.hasNext();) {
			CompareObjectSelection col = (CompareObjectSelection) it.next();
			if ( ! first) {
				appendString(buffer, ',');
				appendNewLine(buffer, true, 1);
			}
			appendString(buffer, ' ');
			if (col != null) {
				 // The selected formatted name is used, so a name chosen in the compare is printed
				 // instead of the model name.
				 appendString(buffer, getFormattedSelectedName(col, storageDesign));
			}
			first = false;
		}
	}
	
	private void appendRenameFK(StringBuffer oldbuffer, boolean prettyPrint, FKIndexAssociation fkObj, FKContainer table, CompareObjectSelection obj) {

		// Works from the target FK and table: storageDesign comes from the target table, and the
		// proxy is found by the local index ID.
		this.pkColumns = null;
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";
		
		Design design = table.getDesign();
		RDBMSSite site = table.getSelectedRDBMSSite();
		this.storageDesign = (StorageDesignOraclev10g) design.getStorageDesign(site, table);
		
		FKProxyOraclev10g fk = (FKProxyOraclev10g) this.storageDesign.getFKProxySet().getProxy(fkObj.getLocalFKIndex().getObjectID()); 
		if (fk != null) {
			
			appendComment(oldbuffer, fk);
			appendNewLine(oldbuffer, prettyPrint, 0);
			appendBeforeAlterScript(oldbuffer, prettyPrint, table);
			
			// The referred key is found from the target key. Columns are filled only when the
			// key's correspondent node is selected or unmodified, and they are mapped through the
			// correspondent's FK association.
			CompareObjectSelection targetPkIndObject = getPKObjectSelection(obj, fkObj.getKeyObject());
			if (targetPkIndObject != null) {
				CompareObjectSelection sourcePKIndObj = targetPkIndObject.getCorrespondentNode();
				// if PK index was dropped and is not going to be created then continue.
				if (sourcePKIndObj.isSelected() || ! sourcePKIndObj.isModified()) {
					ModelIDObject sFKInd = obj.getCorrespondentNode().getObject();
					if (sFKInd != null) {
						initFKandRefColumns(sourcePKIndObj, (FKIndexAssociation) sFKInd);
					}
				}
			}
			
			if (this.pkColumns != null && this.pkColumns.size() > 0) {
				
				appendStringWithSpace(buffer, "ALTER");
				
				if (table instanceof TableView) {
					appendStringWithSpace(buffer, "VIEW");
				} else {
					appendStringWithSpace(buffer, "TABLE");
				}
				
				appendStringWithSpace(buffer, getTableName(obj));
				// The selected formatting method is used because the container from CompareObjectSelection and table 
				// (getting FKProxy and the table formatted name) are not the same object. 
				String fkName;
				// When the correspondent node is selected, the compared name is used. Otherwise
				// the proxy's own name is used.
				if (obj.getCorrespondentNode().isSelected()) {
					fkName = getFormattedSelectedName(obj, this.storageDesign);
				} else {
					fkName = this.storageDesign.getFormatedName(fk);
				}
				
				advancedComment = buffer.toString() + "ADD CONSTRAINT "+ fkName;
				
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "ADD");
			
				if (!fkName.startsWith("SYS_")) {
					appendStringWithSpace(buffer, "CONSTRAINT");
					appendStringWithSpace(buffer, fkName);
				}
				
				appendStringWithSpace(buffer, "FOREIGN KEY");
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 1);
				appendColumns(buffer, this.fkColumns);
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
				
				appendReferences(buffer, fk, prettyPrint);
				
				appendOnDelete(buffer, obj, prettyPrint);
				
				// On the rename path, when neither the backup option nor the restore option of the
				// referencing table's proxy is NONE, the stored state is written instead. For
				// example, a backup option of NONE keeps DEFERRABLE INITIALLY DEFERRED NOVALIDATE.
				boolean renameTarget = true;
				TableProxyOracle targetProxy = (TableProxyOracle)storageDesign.getTableProxySet().getProxy(fk.getFKTable().getObjectID());
				if (isRenamedTable && !(targetProxy.getBackupOption().equals(TableProxy.NONE) || targetProxy.getRestoreOption().equals(TableProxy.NONE))) {
					renameTarget = false;
				}
				
				if (isRenamedTable && renameTarget) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "DEFERRABLE");
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "DEFERRED");
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "NOVALIDATE");			
				} else {
					appendConstraintState(buffer, fk, prettyPrint);
				}
				
				this.appendToBuffer(oldbuffer, buffer, advancedComment);
				
				// New line
				appendNewLine(buffer, prettyPrint, 0);

				// Line Finisher
				appendLineFinisher(buffer, prettyPrint);

				this.appendToBuffer(oldbuffer, buffer, advancedComment);
				
				getStatus().incrementAlterTable();
				
				appendAfterAlterScript(oldbuffer, prettyPrint, table);
			}
		}
	}
	
	private String getTableName(CompareObjectSelection index) {
		// An empty string is returned when the node has no table node, so the statement then lacks
		// a table name.
		CompareObjectSelection table = index.getTableNode();
		if (table != null) {
			return getFormattedTableName(table, this.storageDesign);
		} else {
			return "";
		}
	}

	protected void appendViewFK(StringBuffer oldbuffer, FKIndexAssociation fk, CompareObjectSelection obj, boolean prettyPrint) {
	    // A view FK is written only when its local index has at least one column. Otherwise an
	    // error comment line is written and the error count is increased. No before-alter or
	    // after-alter scripts are written here.
	    if (fk.getLocalFKIndex().getElements().length > 0) {
	        StringBuffer buffer = new StringBuffer();
			String advancedComment = "";
	        appendComment(oldbuffer, fk);
	        appendNewLine(oldbuffer, prettyPrint, 0);
	        
	       
	        appendStringWithSpace(buffer, "ALTER");
	        appendStringWithSpace(buffer, "VIEW");
	        appendStringWithSpace(buffer, getTableName(obj));
	        appendNewLine(buffer, prettyPrint, 1);
	        appendStringWithSpace(buffer, "ADD");
			if (!fk.getName().startsWith("SYS_")) {
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(fk));
			}
			appendStringWithSpace(buffer, "FOREIGN KEY");
		    // The advanced comment stops at FOREIGN KEY, before the column list.
		    advancedComment = buffer.toString();
	        appendNewLine(buffer, prettyPrint, 1);
	        appendStringWithSpace(buffer, '(');
	        appendNewLine(buffer, prettyPrint, 0);
	        appendString(buffer, getViewFKColumns(fk));
	        appendNewLine(buffer, prettyPrint, 1);
	        appendStringWithSpace(buffer, ')');
			
	        appendViewFKReferences(buffer, fk);
	        appendStringWithSpace(buffer, "DISABLE");
	        
	        this.appendToBuffer(oldbuffer, buffer, advancedComment);
	        
	        // New line
			appendNewLine(buffer, prettyPrint, 0);

			// Line Finisher
			appendLineFinisher(buffer, prettyPrint);
	        appendNewLine(buffer, prettyPrint, 0);
			this.appendToBuffer(oldbuffer, buffer, advancedComment);
			
			getStatus().incrementAlterView();
	        
	        // The RELY flag is applied in a separate MODIFY CONSTRAINT statement on the view, and
	        // each statement counts as one alter-view.
	        if (fk.isRely()) {
		        appendStringWithSpace(buffer, "ALTER");
		        appendStringWithSpace(buffer, "VIEW");
		        appendStringWithSpace(buffer, getTableName(obj));
		        appendNewLine(buffer, prettyPrint, 1);
		        appendStringWithSpace(buffer, "MODIFY");
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(fk));
				advancedComment = buffer.toString();
				appendStringWithSpace(buffer, "RELY");
				this.appendToBuffer(oldbuffer, buffer, advancedComment);

		        // New line
				appendNewLine(buffer, prettyPrint, 0);

				// Line Finisher
				appendLineFinisher(buffer, prettyPrint);
		        appendNewLine(buffer, prettyPrint, 0);
				this.appendToBuffer(oldbuffer, buffer, advancedComment);
				
				getStatus().incrementAlterView();
	        }
	    } else {
	        appendNewLine(oldbuffer, prettyPrint, 0);
	        oldbuffer.append("-- Error - Foreign Key ");
	        oldbuffer.append(storageDesign.getFormatedName(fk));
	        oldbuffer.append(" has no columns");
	        appendNewLine(oldbuffer, prettyPrint, 0);
	        getStatus().incrementErrors();
	    }
	}
	
	// Returns the columns of a Foreign Key constraint by name only.
	public String getViewFKColumns(FKIndexAssociation fk) {
        // Each name is indented by five spaces, and names are joined with a comma and a literal
        // newline whatever prettyPrint is set to. No columns gives an empty string.
        StringBuffer result = new StringBuffer();
        ContainedObject[] columns = fk.getLocalFKIndex().getElements();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                result.append(",\n");
            }
            result.append("     ").append(storageDesign.getFormatedName(columns[i]));
        }
        return result.toString();
    }

	private void appendViewFKReferences(StringBuffer buffer, FKIndexAssociation fk) {
		boolean refStructType = false;
	    // Mirrors appendReferences but reads the association directly. The remote table comes from
	    // the association, the BST check uses its local index elements, and newlines are always
	    // pretty-printed.
	    appendNewLine(buffer, true, 1);
	    appendStringWithSpace(buffer, "REFERENCES");
	    FKContainer refTable = fk.getRemoteTable();
	    // If PK container/table was dropped
	    if(refTable == null){
	    	// When the referred table is gone, its stored long name is formatted instead.
	    	appendStringWithSpace(buffer, storageDesign.getFormatedName(fk.getFormattedReferredTableLongName()));
	    } else {
	    	ModelIDObject refTableObject = null;
	    	if (refTable instanceof oracle.dbtools.crest.model.design.relational.TableView) {
	    		refTableObject = storageDesign.getTableViewProxySet().getProxy(refTable.getObjectID());
	    	} else {
	    		refTableObject = storageDesign.getTableProxySet().getProxy(refTable.getObjectID());
	    	}
	    	if (refTableObject == null) {
	    		refTableObject = refTable;
	    	}
	    	
	    	appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(refTableObject));
			if (refTable.isBST()) {
				ContainedObject[] columns = fk.getLocalFKIndex().getElements();
				for (int i=0;i < columns.length; i++){
					FKElement column = (FKElement)columns[i];
	    			if (column.isReference() && column.getUse() == 3) {
	    					refStructType = true;
	    			}
				}
			}
	    }
	    if(!refStructType){
		    appendNewLine(buffer, true, 1);
		    appendStringWithSpace(buffer, '(');
		    appendNewLine(buffer, true, 1);
		    if (refTable == null || this.pkColumns == null) {
		    	appendStringWithSpace(buffer, storageDesign.getFormattedNameList(fk.getReferredColumnNames()));
		    } else {
		    	// pkColumns is set by appendFK's init call when the referred key is usable; otherwise
		    	// it is null and the stored referred column names are used above.
		    	appendColumns(buffer, this.pkColumns);
		    }
		    appendNewLine(buffer, true, 1);
		    appendStringWithSpace(buffer, ')');
	    }
	}
}
