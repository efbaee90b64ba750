/*
 * Generates a BEFORE INSERT OR UPDATE trigger for each eligible foreign key in a foreign key arc.
 * Each trigger checks that the referenced row in the arc table carries the discriminator value
 * assigned to that key. doAppend applies the arc-level conditions: marked for generation, reverse,
 * not a view arc, the arc trigger setting enabled, a table present and at least two keys. It also
 * skips any key whose table proxy is absent or not marked for generation. For each remaining key
 * it writes a comment, then appendArcTrigger writes either the trigger block or an ERROR comment
 * line and updates the trigger or error counter.
 */
package oracle.dbtools.crest.exports.ddl.oracle;

import java.util.Iterator;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKArc;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;

/**
 * Statement String Builder generating arc constraint triggers for foreign key arcs.
 */
public class SSBArcFKOracle extends AbstractSSBOracle {
    /**
     * Fixed for the builder's lifetime; it resolves table proxies and formats every emitted name.
     */
    private StorageDesign storageDesign;

    public SSBArcFKOracle(StorageDesign storageDesign) {
        this.storageDesign = storageDesign;
    }

    public boolean canHandle(Object object) {
        return object instanceof FKArc;
    }

    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        // The cast is unchecked, so only objects accepted by canHandle may be passed; anything
        // else throws ClassCastException.
        FKArc arc = (FKArc)object;
        if (arc.isMarkedGenerate() && arc.isReverse() && arc.getDesign().getDesign().getSettings().isGenerateFKArcTriggers() && !arc.isViewArc()) {
            Table arcTable = (Table) arc.getTable();
            if (arcTable != null && arc.getFkeys().size() > 1) {
                Iterator iter = arc.getFkeys().iterator();
                while (iter.hasNext()) {
                    FKIndexAssociation fkey = (FKIndexAssociation) iter.next();
                    FKContainer fkeyTable = fkey.getTable();
                    // The proxy is looked up by the foreign key table's object ID in the supplied
                    // storage design.
                    TableProxy fkeyTableProxy = (TableProxy) storageDesign.getTableProxySet().getProxy(fkeyTable.getObjectID());
    				if (fkeyTableProxy != null && fkeyTableProxy.isMarkedGenerate()) {
                        appendComment(oldbuffer, arc);
                        // Passes true for prettyPrint regardless of the value doAppend received.
                        appendArcTrigger(oldbuffer, arc, fkey, fkeyTableProxy, true);
                    }
                }
            }
        }
    }

    /**
     * Writes either the complete trigger or an ERROR comment line into oldbuffer and updates the
     * matching counter.
     */
    private void appendArcTrigger(StringBuffer oldbuffer, FKArc arc, FKIndexAssociation fkey, TableProxy tableProxy, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        String fkeyTableLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
        String advancedComment = "create Arc constraint trigger for table " + fkeyTableLongName;

        // create trigger name, e.g. "ARC_PARENT_CHILD"
        String tablePart = getStringWithMaxLength(tableProxy.getName(), 25);
        // The arc part is limited to 25 minus the table part's length; for example, a 10-character
        // table name leaves 15 characters for the arc name in ARC_arc_table.
        String arcPart = getStringWithMaxLength(arc.getName(), (25 - tablePart.length()));
        String trName = "ARC_" + arcPart + "_" + tablePart;
        trName = storageDesign.getFormatedName(trName);
        // The schema prefix is added only when the proxy has a user schema and the design settings
        // ask for schemas in DDL.
        if (tableProxy.getUserSchema() != null && storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
            trName = storageDesign.getFormatedName(tableProxy.getUserSchema()) + "." + trName;
        }
        String trTab = storageDesign.getFormatedLongNameDDL(tableProxy);
        FKElement[] fkeyCols = fkey.getColumns();
        // Comma-separated formatted foreign key column names, used in the UPDATE OF list; the same
        // array is paired by position with the key columns below.
        String trCols = "";
        boolean first = true;
        for (int i = 0; i < fkeyCols.length; i++) {
            FKElement fkeyCol = fkeyCols[i];
            if (first) {
                trCols = storageDesign.getFormatedName(fkeyCol);
                first = false;
            } else {
                trCols = trCols + ", " + storageDesign.getFormatedName(fkeyCol);
            }
        }

        // doAppend already excludes view arcs, so in practice this branch fires when the arc has
        // no discriminator column.
        if (arc.getDiscriminatorColumn() == null || arc.isViewArc()) {
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendStringWithSpace(oldbuffer,"--  ERROR: No Discriminator Column found in Arc " + arc.getName() + " - constraint trigger for Arc cannot be generated");
            appendNewLine(oldbuffer, prettyPrint, 0);
            incrementErrors();
        } else {
            String arcTab = storageDesign.getFormatedLongNameDDL(arc.getTable());
            ContainedObject[] arcCols = fkey.getKeyObject().getElements();
            Column arcDCol = arc.getDiscriminatorColumn();
            String fkeyName = storageDesign.getFormatedLongNameDDL(fkey);
            // The foreign key must name the same discriminator column as the arc; otherwise an
            // error line is written instead.
            if (arcDCol.equals(fkey.getDiscriminatorColumn())) {
                String fkeyDVal = fkey.getDiscriminatorValue();
                if (fkeyDVal != null && !fkeyDVal.equals("")) {
                    String arcDColDatatype = arcDCol.getDatatypeString(storageDesign.getRDBMSType().getName());
                    // Character discriminator values are quoted; for example, A on a VARCHAR2
                    // column becomes 'A', while a NUMBER value or one already starting with a
                    // quote is kept as is.
                    if (arcDColDatatype.indexOf("CHAR") > -1 && !fkeyDVal.startsWith("'")) {
                        fkeyDVal = "'" + fkeyDVal + "'";
                    }
    				appendStringWithSpace(buffer,"CREATE OR REPLACE TRIGGER " + trName);
    				appendNewLine(buffer, prettyPrint, 0);
    				appendStringWithSpace(buffer,"BEFORE INSERT OR UPDATE OF " + trCols);
    				appendNewLine(buffer, prettyPrint, 0);
    				appendStringWithSpace(buffer,"ON " + trTab);
    				appendNewLine(buffer, prettyPrint, 0);
    				appendStringWithSpace(buffer,"FOR EACH ROW");
    				appendNewLine(buffer, prettyPrint, 0);
    				appendStringWithSpace(buffer,"DECLARE");
				appendNewLine(buffer, prettyPrint, 1);
    				appendStringWithSpace(buffer,"d " + arcDColDatatype + ";");
				appendNewLine(buffer, prettyPrint, 0);
    				appendStringWithSpace(buffer,"BEGIN");
				appendNewLine(buffer, prettyPrint, 1);
    				appendStringWithSpace(buffer,"SELECT A." + storageDesign.getFormatedName(arcDCol) + " INTO d");
				appendNewLine(buffer, prettyPrint, 1);
    				appendStringWithSpace(buffer,"FROM " + arcTab + " A");
                    // Builds WHERE/AND conditions pairing arcCols[j] with fkeyCols[j]; fkeyCols
                    // must have at least as many entries as arcCols, or indexing throws.
                    for (int j = 0; j < arcCols.length; j++) {
    					appendNewLine(buffer, prettyPrint, 1);
    					if (j == 0) {
    						appendStringWithSpace(buffer,"WHERE");
    					} else {
    						appendStringWithSpace(buffer,"AND");
    					}
    					appendString(buffer,"A." + storageDesign.getFormatedName(arcCols[j]) + " = :new." + storageDesign.getFormatedName(fkeyCols[j]));
                    }
    				appendStringWithSpace(buffer,';');
				appendNewLine(buffer, prettyPrint, 1);
    				// A NULL discriminator, or one different from the key's value, makes the
    				// trigger raise the application error.
    				appendStringWithSpace(buffer,"IF (d IS NULL OR d <> " + fkeyDVal + ") THEN");
				appendNewLine(buffer, prettyPrint, 2);
                    // Quotes are doubled only after the comparison is written, so the value fits
                    // inside the message's string literal; for example, 'A' becomes ''A''.
                    fkeyDVal = fkeyDVal.replaceAll("'", "''");
    				appendStringWithSpace(buffer,"raise_application_error(-20223,'FK " + fkeyName + " in Table " + trTab + " violates Arc constraint on Table " + arcTab + " - discriminator column " + arcDCol.getName() + " doesn''t have value " + fkeyDVal + "');");
				appendNewLine(buffer, prettyPrint, 1);
    				appendStringWithSpace(buffer,"END IF;");
				appendNewLine(buffer, prettyPrint, 1);
    				appendStringWithSpace(buffer,"EXCEPTION");
				appendNewLine(buffer, prettyPrint, 1);
    				// When no arc row matches the new key values, the trigger does nothing and
    				// lets the row through; any other error is re-raised.
    				appendStringWithSpace(buffer,"WHEN NO_DATA_FOUND THEN");
				appendNewLine(buffer, prettyPrint, 2);
    				appendStringWithSpace(buffer,"NULL;");
				appendNewLine(buffer, prettyPrint, 1);
    				appendStringWithSpace(buffer,"WHEN OTHERS THEN");
				appendNewLine(buffer, prettyPrint, 2);
    				appendStringWithSpace(buffer,"RAISE;");
				appendNewLine(buffer, prettyPrint, 0);
    				appendStringWithSpace(buffer,"END;");
    				// The block is appended with "/" as its terminator.
    				appendBlockDefinitionToBuffer(oldbuffer,buffer,advancedComment,"/");
    				appendNewLine(oldbuffer,prettyPrint,0);
    				appendNewLine(oldbuffer, prettyPrint, 0);
    				incrementCreateTrigger();
                } else {
    				// A null or empty discriminator value on the foreign key produces an error
    				// line instead of a trigger.
    				appendNewLine(oldbuffer, prettyPrint, 0);
    				appendStringWithSpace(oldbuffer,"--  ERROR: No Discriminator Value found for FK " + fkey.getName() + " - constraint trigger for Arc " + arc.getName() + " cannot be generated");
    				appendNewLine(oldbuffer, prettyPrint, 0);    				
    				incrementErrors();
                }
            } else {
				appendNewLine(oldbuffer, prettyPrint, 0);
				appendStringWithSpace(oldbuffer,"--  ERROR: Discriminator Column found in FK " + fkey.getName() + " not same as in Arc " + arc.getName() + " - constraint trigger for Arc cannot be generated");
				appendNewLine(oldbuffer, prettyPrint, 0);
				incrementErrors();
            }
        }
		
    }

}
