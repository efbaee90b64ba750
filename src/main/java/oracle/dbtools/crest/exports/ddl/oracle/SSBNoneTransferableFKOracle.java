/*
 * Generates Oracle PL/SQL triggers that block updates to the columns of foreign keys flagged as
 * non-transferable, for a table given directly or through its storage proxy. doAppend resolves
 * both the table and its proxy and replaces the shared storageDesign field with the design that
 * owns them. When the design setting for these triggers is on, it asks the two static collectors
 * for the columns of optional keys and of mandatory keys. Each non-empty list yields one trigger
 * block: FKNTO_ for optional keys, which rejects an update only when the old value is not null,
 * and FKNTM_ for mandatory keys, which rejects every update of the listed columns. The trigger
 * builders read the storageDesign field, so doAppend must set it before calling them.
 */
package oracle.dbtools.crest.exports.ddl.oracle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

public class SSBNoneTransferableFKOracle extends AbstractSSBOracle {
	/**
	 * Set by the constructor but overwritten on every generating doAppend call, so the trigger
	 * builders format names against the design of the object being written.
	 */
	StorageDesign storageDesign;

	public SSBNoneTransferableFKOracle(StorageDesign storageDesign) {
		this.storageDesign = storageDesign;
	}

	@Override
	public boolean canHandle(Object object) {
		return ((object instanceof TableProxy) || (object instanceof Table));
	}

	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		if (((ModelIDObject)object).isMarkedGenerate()) {
			Table table = null;
			TableProxy tableProxy = null;
			// A proxy gives its table directly. A bare table looks up its storage design through
			// the selected RDBMS site and then finds its proxy there by object id.
			if (object instanceof TableProxy) {
				tableProxy = (TableProxy) object;
				table = (Table) tableProxy.getObject();
				storageDesign = tableProxy.getStorageDesign();
			} else if (object instanceof Table) {
				table = (Table) object;
				Design design = table.getDesign();
				RDBMSSite site = table.getSelectedRDBMSSite();
				storageDesign = design.getStorageDesign(site, table);
				tableProxy = (TableProxy) storageDesign.getTableProxySet().getProxy(table.getObjectID());
			}
			// Both are needed: the proxy supplies the formatted names and the table supplies the
			// foreign keys. Nothing is written unless the design settings enable non-transferable
			// FK triggers.
			if ((tableProxy != null) && (table != null) && 
					table.getDesign().getDesign().getSettings().isGenerateFKNoneTransferableTriggers()){
				StringBuffer buffer = new StringBuffer();
				String advancedComment;
				// collect columns in optional non transferable fks
	    		List columns = getColumnsInOptionalFK(table);
				if (columns.size() > 0) {
					advancedComment = "create Non Transferable FK constraint UPDATE trigger for table " + storageDesign.getFormatedLongNameDDL(tableProxy);
					appendFKOptionalUpdateTrigger(buffer, (TableProxyOracle)tableProxy, columns, true);
					appendBlockDefinitionToBuffer(oldbuffer,buffer, advancedComment, "/");
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					// Counts each trigger written, so a table with both kinds of keys adds two.
					incrementCreateTrigger();
				}

				// collect columns in mandatory non transferable fks
	    		columns = getColumnsInMandatoryFK(table);
				if (columns.size() > 0) {
					advancedComment = "create Non Transferable FK constraint UPDATE trigger for table " + storageDesign.getFormatedLongNameDDL(tableProxy);
					appendFKMandatoryUpdateTrigger(buffer, (TableProxyOracle)tableProxy, columns, true);
					appendBlockDefinitionToBuffer(oldbuffer,buffer, advancedComment, "/");
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					incrementCreateTrigger();
				}
			}
		}
	}

	private void appendFKOptionalUpdateTrigger(StringBuffer buffer, TableProxyOracle tableProxy, List columns, boolean prettyPrint) {
		//Create or replace trigger FKNTO_<TNAME>
		//  before
		//  update of <column 1>, <column 2>, ... on <Formated Long Name>
		//  for each row
    	//       begin
		//        if :old.<column 1>   is not null then
		//           raise_application_error(-20225,'Non Transferable FK constraint XY on table <Formated Long Name> is violated');
		//        end if;
		// 		  if :old.<column 2> is not null then
		//           raise_application_error(-20225,'Non Transferable FK constraint XY on table <Formated Long Name> is violated');
		//        end if;
		//        ....
    	//       end;
		String tr_name = "FKNTO_";
		// The table name gets what is left of the proxy's maximum name length after the
		// 6-character prefix. With a limit of 30, for example, the budget passed for the table
		// name is 24.
		tr_name = storageDesign.getFormatedName(tr_name + getStringWithMaxLength(tableProxy.getName(), tableProxy.getMaxNameLength() - tr_name.length()));
		if (storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
			String longName = "";
			// The snapshot's long name is preferred when there is one, and only its part before
			// the first dot is used.
			if (tableProxy.getSnapshot() != null) {
				longName = storageDesign.getFormatedLongName(tableProxy.getSnapshot());
			} else {
				longName = storageDesign.getFormatedLongName(tableProxy);
			}
			int ind = longName.indexOf('.');
			// A dot at index 2 or beyond counts as a schema separator. For HR.EMP the dot is at
			// index 2, so the formatted HR is put in front of the trigger name.
			if (ind > 1)
				tr_name = storageDesign.getFormatedName((longName.substring(0, ind))) + "." + tr_name;
		}
		String cols  = "";
		boolean first = true;
		for (Iterator it = columns.iterator(); it.hasNext();) {
			Column column = (Column)it.next();
			if (first) {
				cols  = storageDesign.getFormatedName(column);
				first = false;
			} else {
				cols  = cols + ", " + storageDesign.getFormatedName(column);
			}
		}
		appendStringWithSpace(buffer, "CREATE OR REPLACE TRIGGER " + tr_name);
		appendNewLine(buffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "BEFORE UPDATE OF " + cols);
		appendNewLine(buffer, prettyPrint, 0);
		String formattedTableName = storageDesign.getFormatedLongNameDDL(tableProxy);
		appendStringWithSpace(buffer, "ON " + formattedTableName);
		appendNewLine(buffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "FOR EACH ROW");
		appendNewLine(buffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "BEGIN");
		appendNewLine(buffer, prettyPrint, 0);
		// One IF block per column, so each column's error message names the key of that column.
		for (Iterator it = columns.iterator(); it.hasNext();) {
			Column column = (Column)it.next();
			String fkName = "";
			// The name is filled in only when the column's key is optional and non-transferable.
			// Otherwise the message carries an empty key name.
			FKIndexAssociation fk = column.getFKIndexAssociation();
			if (fk != null) {
				if (!fk.isTransferable()) {
					if (!fk.isMandatory()) {
						fkName = fk.getName();
					}
				}
			}
			appendStringWithSpace(buffer, " IF :old." + storageDesign.getFormatedName(column) + " IS NOT NULL THEN");
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, "  raise_application_error(-20225,'Non Transferable FK constraint " + fkName +
										  " on table " + formattedTableName + " is violated');");
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, " END IF;");
			appendNewLine(buffer, prettyPrint, 0);
		}
		appendStringWithSpace(buffer,"END;");
	}

	private void appendFKMandatoryUpdateTrigger(StringBuffer buffer, TableProxyOracle tableProxy, List columns, boolean prettyPrint) {
		//Create or replace trigger FKNTM_<TNAME>
		//  before
		//  update of <column 1>, <column 2>, ... on <Formated Long Name>
    	//       begin
		//        raise_application_error(-20225,'Non Transferable FK constraint <XY,...> on table <Formated Long Name> is violated');
    	//       end;
		String tr_name = "FKNTM_";
		tr_name = storageDesign.getFormatedName(tr_name + getStringWithMaxLength(tableProxy.getName(), tableProxy.getMaxNameLength() - tr_name.length()));
		if (storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
			String longName = "";
			if (tableProxy.getSnapshot() != null) {
				longName = storageDesign.getFormatedLongName(tableProxy.getSnapshot());
			} else {
				longName = storageDesign.getFormatedLongName(tableProxy);
			}
			int ind = longName.indexOf('.');
			if (ind > 1)
				tr_name = storageDesign.getFormatedName((longName.substring(0, ind))) + "." + tr_name;
		}
		String cols  = "";
		// Keyed by the key's object id, so a key that spans several columns is named only once in
		// the message.
		Map map = new HashMap();
		String fkName = "";
		boolean first = true;
		for (Iterator it = columns.iterator(); it.hasNext();) {
			Column column = (Column)it.next();
			if (first) {
				cols  = storageDesign.getFormatedName(column);
				first = false;
			} else {
				cols  = cols + ", " + storageDesign.getFormatedName(column);
			}
			FKIndexAssociation fk = column.getFKIndexAssociation();
			if (fk != null) {
				if (!fk.isTransferable()) {
					if (fk.isMandatory()) {
						Object obj = map.get(fk.getObjectID());
						if (obj == null) {
							map.put(fk.getObjectID(), fk);
							// Names after the first are joined with " ,", so keys FK_A then FK_B
							// give "FK_A ,FK_B".
							if (map.size() > 1) {
								fkName = fkName + " ," + fk.getName();
							} else {
								fkName = fk.getName();
							}
						}
					}
				}
			}
		}
		appendStringWithSpace(buffer, "CREATE OR REPLACE TRIGGER " + tr_name);
		appendNewLine(buffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "BEFORE UPDATE OF " + cols);
		appendNewLine(buffer, prettyPrint, 0);
		String formattedTableName = storageDesign.getFormatedLongNameDDL(tableProxy);
		appendStringWithSpace(buffer, "ON " + formattedTableName);
		appendNewLine(buffer, prettyPrint, 0);
		// Unlike the optional trigger, this one has no FOR EACH ROW and no condition: the single
		// error fires for any update of the listed columns.
		appendStringWithSpace(buffer, "BEGIN");
		appendNewLine(buffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "  raise_application_error(-20225,'Non Transferable FK constraint " + fkName +
									  " on table " + formattedTableName + " is violated');");
		appendNewLine(buffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "END;");
	}

	/**
	 * Collects the columns of each optional, non-transferable key in the order the keys and their
	 * index elements are iterated. A column shared by several keys is listed once. The list is
	 * empty when no key qualifies.
	 */
	public static List getColumnsInOptionalFK(Table table) {
		List list = new ArrayList();
		FKIndexAssociation[] fkeys = table.getFKAssociations();
		for (int i=0; i<fkeys.length; i++) {
			FKIndexAssociation fk = fkeys[i];
			if (!fk.isMandatory() && !fk.isTransferable()) {
				for (Iterator it = fk.getLocalFKIndex().getElementsCollection().iterator(); it.hasNext();) {
					Column column = (Column)it.next();
					if (!list.contains(column)) {
						list.add(column);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Same walk as getColumnsInOptionalFK, but for mandatory non-transferable keys. A column in
	 * both an optional and a mandatory key appears in both lists.
	 */
	public static List getColumnsInMandatoryFK(Table table) {
		List list = new ArrayList();
		FKIndexAssociation[] fkeys = table.getFKAssociations();
		for (int i=0; i<fkeys.length; i++) {
			FKIndexAssociation fk = fkeys[i];
			if (fk.isMandatory() && !fk.isTransferable()) {
				for (Iterator it = fk.getLocalFKIndex().getElementsCollection().iterator(); it.hasNext();) {
					Column column = (Column)it.next();
					if (!list.contains(column)) {
						list.add(column);
					}
				}
			}
		}
		return list;
	}

}
