/*
 * Generates Oracle ALTER TABLE statements that add, drop or rename foreign key constraints while
 * two compared models are merged. doAppend receives one compare-selection node, looks at the
 * foreign key association on it and on its correspondent node, and picks one path: a re-add
 * through appendRenameFK, a re-add through appendFK, a drop through appendDropFK, or a RENAME
 * CONSTRAINT. The fields storageDesign, pkColumns, fkColumns and isRenamedTable carry state
 * between these steps. So the storage design and the column lists must be set before a statement
 * is built from them. Each statement is passed to appendToBuffer with a one-line summary and
 * counted through getStatus().incrementAlterTable().
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.FKProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;

/**
 * Handles compare nodes that hold an FKIndexAssociation on either side, as canHandle checks; one
 * instance keeps per-call state in its fields, so its calls must not interleave.
 */
public class CSSBFKIndex extends AbstractCSSBOracle {

    /**
     * Keyed by object ID and only tested for a non-null value; a hit on the correspondent FK
     * routes doAppend to the re-add path, a hit on a remote index re-adds the FK and suppresses
     * drops.
     */
    private Map fkMap;
    /**
     * Set true on the correspondent-in-map path and false on the source-FK path; chooses between a
     * fixed DEFERRABLE INITIALLY DEFERRED NOVALIDATE clause and the FK's own constraint state.
     */
    private boolean isRenamedTable = true;
    /**
     * Overwritten by doAppend, appendDropFK and appendRenameFK; appendFK, appendColumns,
     * appendReferences and the other helpers read it without setting it, so a caller must set it
     * first.
     */
    private StorageDesignOracle storageDesign;
    /**
     * Referenced key columns, paired position by position with fkColumns; reset to null at the
     * start of each add so a list from an earlier node cannot produce a statement.
     */
    private List pkColumns;
    private List fkColumns;

    public CSSBFKIndex(Map fkMap) {
	this.fkMap = fkMap;
    }

    protected void doAppend(StringBuffer oldbuffer, Object object,
	    boolean prettyPrint) {
	// obj is the side being processed and tobj its counterpart; the counterpart node is
	// dereferenced at once, so it must never be null.
	CompareObjectSelection obj = (CompareObjectSelection) object;
	CompareObjectSelection tobj = obj
		.getCorrespondentNode();
	FKIndexAssociation fkObj = (FKIndexAssociation) obj.getObject();
	FKIndexAssociation tfkObj = (FKIndexAssociation) tobj.getObject();
	// This test comes first, so a correspondent FK found in fkMap wins even when a source FK also
	// exists.
	if (tfkObj != null && fkMap.get(tfkObj.getObjectID()) != null) {
	    isRenamedTable = true;
	    // The re-add is skipped only when the source is selected and the target can be dropped; in
	    // every other case the constraint is re-added.
	    if (!obj.isSelected() || !tobj.canBeDrop()) {
		FKContainer targetTable = tfkObj.getTable();
		appendRenameFK(oldbuffer, prettyPrint, tfkObj, targetTable,
			tobj);
	    }
	} else if (fkObj != null) {
	    isRenamedTable = false;
	    FKContainer table = fkObj.getTable(); // Parent table
	    Design design = table.getDesign();
	    RDBMSSite site = table.getSelectedRDBMSSite();
	    // Must be set here because appendFK reads storageDesign but does not look it up itself.
	    storageDesign = (StorageDesignOracle) design.getStorageDesign(site,
		    table);
	    KeyObject remoteIndex = fkObj.getRemoteIndex(); // target index
	    if (remoteIndex != null
		    && fkMap.get(remoteIndex.getObjectID()) != null) { // Check if
		// the
		// pk
		// index
		// has
		// been
		// renamed
		// or
		// modified
		appendFK(oldbuffer, prettyPrint, fkObj, table, obj);
	    } else if (fkObj.shouldBeMerge() && table.shouldBeMerge()
		    && obj.isModified()) {
		// When the node can be created, the property checks are skipped and control goes straight
		// to appendFK below.
		if (!obj.canBeCreate()) {
		    boolean dropAndRecreate = false;
		    String formattedNewName = null;
		    String formattedOldName = null;
		    Iterator it = obj.getPropertiesComparator()
			    .getPropertiesList().iterator();
		    // Only selected properties count. NAME records the old and new formatted names. A
		    // change in the referred columns, delete rule or transferable flag forces a drop and
		    // recreate. A column association change does the same unless the matching PK node
		    // exists, is modified and is not selected.
		    while (it.hasNext()) {
			EngPropertyHolder ph = (EngPropertyHolder) it.next();
			if (ph.isSelected()) {
			    String propertyName = ph.getName();
			    if (propertyName.equals(PropertiesComparator.NAME)) {
				formattedNewName = storageDesign
					.getFormatedName(obj.getObject());
				formattedOldName = storageDesign
					.getFormatedName(obj
						.getCorrespondentNode()
						.getObject());
			    } else if (propertyName
				    .equals(PropertiesComparator.COLUMN_ASSOCIATION)) {
				CompareObjectSelection sourcePkIndObject = getPKObjectSelection(
					obj, fkObj.getKeyObject()); // get
				// correspondent
				// old primary
				// key
				// index
				if (sourcePkIndObject == null
					|| !sourcePkIndObject.isModified()
					|| sourcePkIndObject.isSelected()) {
				    // For example, if the PK node is missing or unmodified, or the user selected
				    // it, the FK columns follow a changed key and the constraint cannot simply be
				    // renamed.
				    dropAndRecreate = true;
				}
			    } else if (propertyName
				    .equals(PropertiesComparator.REFERRED_COLUMNS)
				    || propertyName
					    .equals(PropertiesComparator.DELETE_RULE)
				    || propertyName
					    .equals(PropertiesComparator.TRANSFERABLE)) {
				dropAndRecreate = true;
			    }
			}
		    }
		    // The drop is written only for a selected node whose target remote index is absent
		    // from fkMap, but the re-add at the end runs in either case.
		    if (dropAndRecreate) {
			if (obj.isSelected()) {
			    if (tfkObj != null) {
				KeyObject tfkRemoteIndex = tfkObj
					.getRemoteIndex();
				if (tfkRemoteIndex == null
					|| fkMap.get(tfkRemoteIndex
						.getObjectID()) == null) {
				    appendDropFK(oldbuffer, fkObj, obj,
					    prettyPrint);
				}
			    }
			}
		    } else { // no specific change to recreate FK
			// With no recreate reason and no name change, nothing is emitted, not even the re-add.
			if (formattedNewName == null) { // name not changed
			    return; // nothing to do
			}
			// A plain table gets an in-place rename and returns; a TableView falls through to a
			// drop here and a re-add below.
			if (!(table instanceof TableView)) {
			    renameConstraint(oldbuffer, formattedOldName,
				    formattedNewName, obj, prettyPrint);
			    return;
			} else {
			    appendDropFK(oldbuffer, fkObj, obj, prettyPrint);
			}
		    }
		}
		appendFK(oldbuffer, prettyPrint, fkObj, table, obj);
	    }
	} else if (tfkObj != null) {
	    // The FK exists only on the counterpart side; it is dropped only when selected and its
	    // remote index is not tracked in fkMap.
	    if (obj.isSelected()) {
		KeyObject remoteIndex = tfkObj.getRemoteIndex(); // target
		// index
		if (remoteIndex == null
			|| fkMap.get(remoteIndex.getObjectID()) == null) { // Check
		    // if the
		    // pk
		    // index
		    // has
		    // been
		    // renamed
		    // or
		    // modified
		    appendDropFK(oldbuffer, tfkObj, obj, prettyPrint);
		}
	    }
	}
    }

    /**
     * Writes a single RENAME CONSTRAINT statement on the owning table and counts it as one ALTER
     * TABLE.
     */
    private void renameConstraint(StringBuffer oldbuffer,
	    String formattedOldName, String formattedNewName,
	    CompareObjectSelection obj, boolean prettyPrint) {
	StringBuffer buffer = new StringBuffer();
	appendStringWithSpace(buffer, "ALTER");
	appendStringWithSpace(buffer, "TABLE");
	appendStringWithSpace(buffer, getTableName(obj));
	// Built before the pretty-print line break, so the summary keeps the table prefix and the old
	// name on one line.
	String advancedComment = buffer.toString() + "RENAME CONSTRAINT "
		+ formattedOldName;
	appendNewLine(buffer, prettyPrint, 1);
	appendStringWithSpace(buffer, "RENAME");
	appendStringWithSpace(buffer, "CONSTRAINT");
	appendStringWithSpace(buffer, formattedOldName);
	appendStringWithSpace(buffer, "TO");
	appendStringWithSpace(buffer, formattedNewName);
	appendToBuffer(oldbuffer, buffer, advancedComment);
	appendLineFinisher(buffer, prettyPrint);
	appendNewLine(buffer, prettyPrint, 0);
	appendToBuffer(oldbuffer, buffer, advancedComment);
	getStatus().incrementAlterTable();
    }

    /**
     * The dropped name comes from the correspondent node's FK, not from fkObj; fkObj supplies only
     * the table for the before and after scripts and for the storage lookup.
     */
    private void appendDropFK(StringBuffer oldbuffer,
	    FKIndexAssociation fkObj, CompareObjectSelection obj,
	    boolean prettyPrint) {
	StringBuffer buffer = new StringBuffer();
	FKContainer table = fkObj.getTable();
	FKIndexAssociation fkModObj = (FKIndexAssociation) obj
		.getCorrespondentNode().getObject();
	// The statement is wrapped by the table's before-alter and after-alter scripts.
	appendBeforeAlterScript(oldbuffer, prettyPrint, table);
	Design design = table.getDesign();
	RDBMSSite site = table.getSelectedRDBMSSite();
	// Replaces the shared storageDesign with the one for this table's selected site, and later
	// helpers use it.
	storageDesign = (StorageDesignOraclev9i) design.getStorageDesign(site,
		table);
	appendStringWithSpace(buffer, "ALTER");
	appendStringWithSpace(buffer, "TABLE");
	appendStringWithSpace(buffer, getTableName(obj));
	appendStringWithSpace(buffer, "DROP");
	appendStringWithSpace(buffer, "CONSTRAINT");
	appendStringWithSpace(buffer, storageDesign.getFormatedName(fkModObj));
	String advancedComment = buffer.toString();
	appendToBuffer(oldbuffer, buffer, advancedComment);
	appendNewLine(buffer, prettyPrint, 0);
	appendLineFinisher(buffer, prettyPrint);
	appendToBuffer(oldbuffer, buffer, advancedComment);
	getStatus().incrementAlterTable();
	appendAfterAlterScript(oldbuffer, prettyPrint, table);
    }

    /**
     * Re-adds a foreign key from the proxy of its local FK index; no output is produced when that
     * proxy is missing.
     */
    private void appendFK(StringBuffer oldbuffer, boolean prettyPrint,
	    FKIndexAssociation fkObj, FKContainer table,
	    CompareObjectSelection obj) {
	pkColumns = null; // reset columns
	StringBuffer buffer = new StringBuffer();
	String advancedComment = "";
	FKProxyOraclev9i fk = (FKProxyOraclev9i) storageDesign.getFKProxySet()
		.getProxy(fkObj.getLocalFKIndex().getObjectID());
	if (fk != null) {
	    appendComment(oldbuffer, fk);
	    appendNewLine(oldbuffer, prettyPrint, 0);
	    appendBeforeAlterScript(oldbuffer, prettyPrint, table);
	    CompareObjectSelection tableSelection = obj
		    .getParent().getParent();
	    CompareObjectSelection sourcePkIndObject = null;
	    String remoteTableLongName = null;
	    KeyObject localFKIndex = fkObj.getLocalFKIndex();
	    KeyObject remoteKey = fkObj.getKeyObject();
	    // With a remote key, the columns come from the matching PK node. If that node is absent,
	    // they come from the remote index itself. If it is modified and unselected, pkColumns
	    // stays null and no statement follows.
	    if (remoteKey != null) {
		sourcePkIndObject = getPKObjectSelection(obj, remoteKey);
		if (sourcePkIndObject == null) { // the correspondent pk
		    // index has been restored
		    initFKandRefColumns(fkObj);
		} else {
		    // append only if pk index is selected or not modified
		    if (sourcePkIndObject.isSelected()
			    || !sourcePkIndObject.isModified()) {
			initFKandRefColumns(sourcePkIndObject, fkObj);
		    }
		}
	    } else {
		// Without a remote key, the FK columns are found in the table's compare subtree, two
		// levels down. The referenced side is named by its long table name instead of by columns.
		fkColumns = new ArrayList();
		ContainedObject[] fkCols = localFKIndex.getElements();
		for (int i = 0; i < fkCols.length; i++) {
		    CompareObjectSelection cs = tableSelection
			    .getChildNested(fkCols[i], 2);
		    if (cs != null) {
			fkColumns.add(cs.getObject());
		    }
		}
		remoteTableLongName = fkObj.getReferredTableLongName();
	    }
	    // A statement is built only if there are referenced columns or a referred table name;
	    // otherwise only the comment and the before-alter script have been written.
	    if ((pkColumns != null && !pkColumns.isEmpty())
		    || (remoteTableLongName != null && !remoteTableLongName
			    .isEmpty())) {
		appendStringWithSpace(buffer, "ALTER");
		appendStringWithSpace(buffer, "TABLE");
		appendStringWithSpace(buffer, getTableName(obj));
		advancedComment = buffer.toString() + "ADD CONSTRAINT "
			+ storageDesign.getFormatedName(fk);
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "ADD");
		// For names starting with "SYS_", the CONSTRAINT name clause is left out.
		if (!fk.getName().startsWith("SYS_")) {
		    appendStringWithSpace(buffer, "CONSTRAINT");
		    appendStringWithSpace(buffer,
			    storageDesign.getFormatedName(fk));
		}
		appendStringWithSpace(buffer, "FOREIGN KEY");
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, '(');
		appendNewLine(buffer, prettyPrint, 1);
		appendColumns(buffer, fkColumns);
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, ')');
		appendReferences(buffer, fk, prettyPrint);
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
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendNewLine(buffer, prettyPrint, 0);
		appendLineFinisher(buffer, prettyPrint);
		appendToBuffer(oldbuffer, buffer, advancedComment);
		getStatus().incrementAlterTable();

		// ALTER TABLE T2
		// MODIFY CONSTRAINT FK NORELY;

		if ((fk.getRely().equals("YES") || storageDesign.getDesign()
			.getSettings().isIncludeDefaultSettingsInDDL())
			&& fk.getValidate().equals("NO")) {
		    appendStringWithSpace(buffer, "ALTER");
		    appendStringWithSpace(buffer, "TABLE");
		    appendStringWithSpace(buffer, getTableName(obj));
		    appendNewLine(buffer, prettyPrint, 1);
		    appendStringWithSpace(buffer, "MODIFY");
		    appendStringWithSpace(buffer, "CONSTRAINT");
		    appendStringWithSpace(buffer,
			    storageDesign.getFormatedName(fk));
		    advancedComment = buffer.toString();
		    if (fk.getRely().equals("YES")) {
			appendStringWithSpace(buffer, "RELY");
		    } else {
			appendStringWithSpace(buffer, "NORELY");
		    }
		    appendToBuffer(oldbuffer, buffer, advancedComment);
		    appendNewLine(buffer, prettyPrint, 0);
		    appendLineFinisher(buffer, prettyPrint);
		    appendNewLine(buffer, prettyPrint, 0);
		    appendToBuffer(oldbuffer, buffer, advancedComment);
		    getStatus().incrementAlterTable();
		}

		appendAfterAlterScript(oldbuffer, prettyPrint, table);
	    }

	}
    }

    /**
     * Joins the columns with commas, putting a line break after each comma no matter what
     * prettyPrint is. Each entry starts with a space, and a null entry leaves only that space; for
     * example, columns A and B give " A," then a new line and " B".
     */
    private void appendColumns(StringBuffer buffer, List fkColumns) {
	Iterator it = fkColumns.iterator();
	boolean first = true;
	while (it.hasNext()) {
	    FKElement col = (FKElement) it.next();
	    if (!first) {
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

    /**
     * Re-adds the FK for the counterpart side. It takes its columns from the source FK
     * association, but only when the source PK node is selected or unmodified; otherwise pkColumns
     * stays null and only the comment and the before-alter script are written.
     */
    private void appendRenameFK(StringBuffer oldbuffer, boolean prettyPrint,
	    FKIndexAssociation fkObj, FKContainer table,
	    CompareObjectSelection obj) {
	pkColumns = null; // reset columns
	StringBuffer buffer = new StringBuffer();
	String advancedComment = "";
	Design design = table.getDesign();
	RDBMSSite site = table.getSelectedRDBMSSite();
	storageDesign = (StorageDesignOraclev9i) design.getStorageDesign(site,
		table);
	FKProxyOraclev9i fk = (FKProxyOraclev9i) storageDesign.getFKProxySet()
		.getProxy(fkObj.getLocalFKIndex().getObjectID());
	if (fk != null) {
	    appendComment(oldbuffer, fk);
	    appendNewLine(oldbuffer, prettyPrint, 0);
	    appendBeforeAlterScript(oldbuffer, prettyPrint, table);
	    CompareObjectSelection targetPkIndObject = getPKObjectSelection(
		    obj, fkObj.getKeyObject()); // get correspondent old
	    // primary key index
	    if (targetPkIndObject != null) { // if pk index exists
		// The PK node found here is on the counterpart side; its own correspondent node is the
		// source PK whose selection state decides whether columns are copied.
		CompareObjectSelection sourcePKIndObj = targetPkIndObject
			.getCorrespondentNode();
		if (sourcePKIndObj.isSelected()
			|| !sourcePKIndObj.isModified()) { // if pk was not
		    // restored
		    ModelIDObject sFKInd = obj
			    .getCorrespondentNode().getObject();
		    if (sFKInd != null) { // get the original FK Index and
			// copy the elements
			initFKandRefColumns(sourcePKIndObj,
				(FKIndexAssociation) sFKInd);
		    }
		}
	    }
	    // Unlike appendFK, there is no referred-table-name fallback; a non-empty pkColumns is
	    // required.
	    if (pkColumns != null && pkColumns.size() > 0) {
		appendStringWithSpace(buffer, "ALTER");
		appendStringWithSpace(buffer, "TABLE");
		appendStringWithSpace(buffer, getTableName(obj));
		String fkName;
		// A selected correspondent means the user chose the rename, so the selected name replaces
		// the proxy's own name.
		if (obj.getCorrespondentNode().isSelected()) { // rename
		    fkName = getFormattedSelectedName(obj, storageDesign);
		} else {
		    fkName = storageDesign.getFormatedName(fk);
		}
		advancedComment = buffer.toString() + "ADD CONSTRAINT " + fkName;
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
		appendColumns(buffer, fkColumns);
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, ')');
		appendReferences(buffer, fk, prettyPrint);
		appendOnDelete(buffer, obj, prettyPrint);
		TableProxyOracle targetProxy = (TableProxyOracle) storageDesign
			.getTableProxySet().getProxy(
				fk.getFKTable().getObjectID());
		// The FK table's proxy must exist. The fixed DEFERRABLE INITIALLY DEFERRED NOVALIDATE
		// clause is used only for a renamed table whose backup or restore option is NONE;
		// otherwise the FK's own state is written.
		if (!isRenamedTable
			|| (!targetProxy.getBackupOption().equals(
				TableProxy.NONE) && !targetProxy
				.getRestoreOption().equals(TableProxy.NONE))) {
		    appendConstraintState(buffer, fk, prettyPrint);
		} else {
		    appendNewLine(buffer, prettyPrint, 1);
		    appendStringWithSpace(buffer, "DEFERRABLE");
		    appendNewLine(buffer, prettyPrint, 1);
		    appendStringWithSpace(buffer, "INITIALLY");
		    appendStringWithSpace(buffer, "DEFERRED");
		    appendNewLine(buffer, prettyPrint, 1);
		    appendStringWithSpace(buffer, "NOVALIDATE");
		}
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendNewLine(buffer, prettyPrint, 0);
		appendLineFinisher(buffer, prettyPrint);
		appendToBuffer(oldbuffer, buffer, advancedComment);
		getStatus().incrementAlterTable();
		appendAfterAlterScript(oldbuffer, prettyPrint, table);
	    }
	}
    }

    /**
     * Writes REFERENCES with the table name and, where needed, the column list in parentheses.
     */
    private void appendReferences(StringBuffer buffer, FKProxyOraclev9i fk,
	    boolean prettyPrint) {
	boolean refStructType = false;
	appendNewLine(buffer, prettyPrint, 1);
	appendStringWithSpace(buffer, "REFERENCES");
	FKContainer refTable = fk.getFKTable();
	// With no FK table, both the table name and the column names come from the association's
	// referred long name and referred column names.
	if (refTable == null) {
	    appendStringWithSpace(buffer, storageDesign.getFormatedName(fk
		    .getIndex().getFKAssociation()
		    .getFormattedReferredTableLongName()));
	} else {
	    ModelIDObject refTableObj = (ModelIDObject) fk.getStorageDesign()
		    .getTableProxySet().getProxy(refTable.getObjectID());
	    // The table's storage proxy is preferred; the table object itself is used when that proxy
	    // is missing.
	    if (refTableObj == null) { // refered table not within
		// hierarchy
		refTableObj = refTable;
	    }
	    appendStringWithSpace(buffer,
		    storageDesign.getFormatedLongNameDDL(refTableObj));
	    // On a BST table, any reference column whose use value is 3 sets refStructType, and then
	    // the column list is left out.
	    if (refTable.isBST()) {
		ColumnProxy[] columnProxies = fk.getColumnProxies();
		for (int i = 0; i < columnProxies.length; i++) {
		    FKElement column = columnProxies[i].getColumn();
		    if (column.isReference()) {
			if (column.getUse() == 3) {
			    refStructType = true;
			}
		    }
		}
	    }
	}
	if (!refStructType) {
	    appendNewLine(buffer, prettyPrint, 1);
	    appendStringWithSpace(buffer, '(');
	    appendNewLine(buffer, prettyPrint, 1);
	    if (refTable == null) {
		appendStringWithSpace(buffer, storageDesign.getFormattedNameList(fk
			.getIndex().getFKAssociation().getReferredColumnNames()));
	    } else {
		// These are the columns set up earlier by initFKandRefColumns, so they must be prepared
		// before this call.
		appendColumns(buffer, pkColumns);
	    }
	    appendNewLine(buffer, prettyPrint, 1);
	    appendStringWithSpace(buffer, ')');
	}
    }

    /**
     * Reads the chosen delete rule, which must not be null, and writes an ON DELETE clause for it
     * when one is needed.
     */
    private void appendOnDelete(StringBuffer buffer,
	    CompareObjectSelection obj, boolean prettyPrint) {
	String onDelete = obj
		.getChoosedPropertyValue(PropertiesComparator.DELETE_RULE); // Delete
									    // Behaviour
									    // Type
	if (onDelete.equalsIgnoreCase("SET DEFAULT")) {
	    String mandatory = obj
		    .getChoosedPropertyValue(PropertiesComparator.MANDATORY);
	    boolean isMandatory = Boolean.parseBoolean(mandatory);
	    if (isMandatory) {
		onDelete = "RESTRICT";
	    } else {
		onDelete = "SET NULL";
	    }
	}
	// RESTRICT and NO ACTION produce no clause; any other rule is written as ON DELETE with that
	// value.
	if (onDelete.equalsIgnoreCase("RESTRICT")
		|| onDelete.equalsIgnoreCase("NO ACTION")) {
	    if (storageDesign.getDesign().getSettings()
		    .isIncludeDefaultSettingsInDDL()) {
	    }
	} else {
	    appendNewLine(buffer, prettyPrint, 1);
	    appendStringWithSpace(buffer, "ON");
	    appendStringWithSpace(buffer, "DELETE");
	    appendStringWithSpace(buffer, onDelete);
	}
    }

    /**
     * Writes the deferrable, initially, enable and validate clauses, plus any exceptions table.
     */
    private void appendConstraintState(StringBuffer buffer,
	    FKProxyOraclev9i fk, boolean prettyPrint) {
	appendNewLine(buffer, prettyPrint, 1);
	// A deferrable value of "NO" gives NOT DEFERRABLE. Any other value gives DEFERRABLE, followed
	// by INITIALLY DEFERRED when set, or by INITIALLY IMMEDIATE only when default settings are
	// included.
	if ("NO".equalsIgnoreCase(fk.getDeferrable())) {
	    appendStringWithSpace(buffer, "NOT");
	    appendStringWithSpace(buffer, "DEFERRABLE");
	} else {
	    appendStringWithSpace(buffer, "DEFERRABLE");
	    if ("DEFERRED".equalsIgnoreCase(fk.getInitially())) {
		appendStringWithSpace(buffer, "INITIALLY");
		appendStringWithSpace(buffer, "DEFERRED");
	    } else {
		if (storageDesign.getDesign().getSettings()
			.isIncludeDefaultSettingsInDDL()) {
		    appendStringWithSpace(buffer, "INITIALLY");
		    appendStringWithSpace(buffer, "IMMEDIATE");
		}
	    }
	}
	// With default settings included, both the enable and the validate keywords are always
	// written. Without them, only the values that are not "YES" are written, so enable "NO" with
	// validate "NO" gives DISABLE NOVALIDATE.
	if (storageDesign.getDesign().getSettings()
		.isIncludeDefaultSettingsInDDL()) {
	    if ("YES".equalsIgnoreCase(fk.getEnable())) {
		appendStringWithSpace(buffer, "ENABLE");
	    } else {
		appendStringWithSpace(buffer, "DISABLE");
	    }
	    if ("YES".equalsIgnoreCase(fk.getValidate())) {
		appendStringWithSpace(buffer, "VALIDATE");
	    } else {
		appendStringWithSpace(buffer, "NOVALIDATE");
	    }
	} else {
	    if (!"YES".equalsIgnoreCase(fk.getEnable())) {
		appendStringWithSpace(buffer, "DISABLE");
		if ("YES".equalsIgnoreCase(fk.getValidate())) {
		    appendStringWithSpace(buffer, "VALIDATE");
		}
	    }
	    if (!"YES".equalsIgnoreCase(fk.getValidate())) {
		appendStringWithSpace(buffer, "NOVALIDATE");
	    }
	}
	// Appended straight to the buffer, without the trailing space added by the other helpers.
	if (fk.getExceptionsTable() != null) {
	    appendNewLine(buffer, prettyPrint, 1);
	    buffer.append("EXCEPTIONS INTO ").append(
		    storageDesign.getFormatedLongNameDDL(fk
			    .getExceptionsTable()));
	}

    }

    /**
     * Accepts a node when either its own object or its counterpart's object is an
     * FKIndexAssociation.
     */
    public boolean canHandle(Object object) {
	if (!(((CompareObjectSelection) object).getObject() instanceof FKIndexAssociation)
		&& !(((CompareObjectSelection) object).getCorrespondentNode()
			.getObject() instanceof FKIndexAssociation)) {
	    return false;
	}
	return true;
    }

    /**
     * pkColumns gets the source PK columns that survive the merge, and each one is mapped to its
     * FK column. Unmatched FK columns are skipped, so fkColumns can be shorter than pkColumns.
     */
    private void initFKandRefColumns(CompareObjectSelection pkObject,
	    FKIndexAssociation fkIndAss) {
	pkColumns = getColumnsForRestore(pkObject); // get columns of source
	// pk index which match
	// with modified columns
	// in target
	fkColumns = new ArrayList();
	FKContainer fkTable = fkIndAss
		.getContainerWithKeyObject();
	Iterator it = pkColumns.iterator();
	while (it.hasNext()) {
	    FKElement pkColumn = (FKElement) it.next();
	    FKElement fkColumn = fkTable.getFKColumn(fkIndAss, pkColumn);
	    if (fkColumn != null) {
		fkColumns.add(fkColumn);
	    }
	}
    }

    /**
     * Uses every element of the remote index as a referenced column. With no remote index, both
     * lists stay empty and the add paths write no statement.
     */
    private void initFKandRefColumns(FKIndexAssociation fkIndAss) {
	pkColumns = new ArrayList(); // get primary key index columns and its
	// correspondent FK columns
	fkColumns = new ArrayList();
	if (fkIndAss.getRemoteIndex() != null) {
	    pkColumns.addAll(fkIndAss.getRemoteIndex().getElementsCollection());
	    FKContainer fkTable = fkIndAss
		    .getContainerWithKeyObject();
	    Iterator it = pkColumns.iterator();
	    while (it.hasNext()) {
		FKElement pkColumn = (FKElement) it.next();
		FKElement fkColumn = fkTable.getFKColumn(fkIndAss, pkColumn);
		if (fkColumn != null) {
		    fkColumns.add(fkColumn);
		}
	    }
	}
    }

    /**
     * Walks up from the FK node to its parent and then two more levels to the table-list node. It
     * then finds the PK's table, that table's child group at index 2, and the PK inside it. It
     * returns null when pkIndex is null or the table is not in the tree.
     */
    private CompareObjectSelection getPKObjectSelection(
	    CompareObjectSelection object, KeyObject pkIndex) { // check if
	// remote
	// primary key
	// index
	// exists in
	// FK table
	// of source
	// schema
	CompareObjectSelection pkIndexObj = null;
	if (pkIndex != null) {
	    FKContainer table = (FKContainer) pkIndex
		    .getContainerWithKeyObject();
	    CompareObjectSelection fkParent = object
		    .getParent();
	    CompareObjectSelection rootTables = fkParent
		    .getParent().getParent();
	    CompareObjectSelection tableObj = rootTables
		    .getChild(table);
	    if (tableObj == null) {
		return null;
	    }
	    CompareObjectSelection pkIndexes = tableObj
		    .getChild(2);
	    pkIndexObj = pkIndexes.getChild(pkIndex);
	}
	return pkIndexObj;
    }

    /**
     * Returns the PK's elements, in the PK's order, that match by identity a node in the table's
     * child group 0. A node is kept when it cannot be created or is selected, and also cannot be
     * dropped or has an unselected correspondent.
     */
    private List getColumnsForRestore(CompareObjectSelection object) {
	List list = new ArrayList();
	KeyObject pkIndex = (KeyObject) object.getObject();
	if (pkIndex != null) {
	    CompareObjectSelection pkIndexes = object
		    .getParent();
	    CompareObjectSelection tableObj = pkIndexes
		    .getParent();
	    if (tableObj != null) {
		List sourceColumns = tableObj
			.getChildObjects(0);
		Iterator pkColIt = pkIndex.getElementsCollection().iterator();
		while (pkColIt.hasNext()) {
		    FKElement pkCol = (FKElement) pkColIt.next();
		    Iterator it = sourceColumns.iterator();
		    while (it.hasNext()) {
			CompareObjectSelection obj = (CompareObjectSelection) it
				.next();
			if (pkCol == obj.getObject()) { // if pk column
			    if (!obj.canBeCreate() || obj.isSelected()) {
				if (!obj.canBeDrop()
					|| !obj.getCorrespondentNode()
						.isSelected()) {
				    list.add(pkCol); // copy
				    // this
				    // column
				}
			    }
			}
		    }
		}
	    }
	}
	return list;
    }

    /**
     * Returns an empty string when the node has no table, which yields "ALTER TABLE" with no name.
     */
    private String getTableName(CompareObjectSelection index) {
	CompareObjectSelection table = index.getTableNode();
	if (table != null) {
	    return getFormattedTableName(table, storageDesign);
	} else {
	    return "";
	}
    }

}
