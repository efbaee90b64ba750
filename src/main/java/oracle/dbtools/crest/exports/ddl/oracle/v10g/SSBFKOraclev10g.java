/*
 * Writes foreign keys as ALTER TABLE … ADD CONSTRAINT … FOREIGN KEY statements in two ways. As a
 * chain builder, canHandle picks design proxies and doAppend writes them, counting each through
 * incrementAlterTable. The static appendFK_DDL works without an instance: it takes foreign keys
 * read from the database, writes them always pretty-printed, and counts them on the given status.
 * Both paths add ON DELETE only for the CASCADE and SET NULL rules.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.DDLGenerationStatus;
import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;
import oracle.dbtools.crest.imports.metadata.oracle.MOHTableOracle;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.FKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

/**
 * Writes foreign keys of the 10g release as ALTER TABLE … ADD CONSTRAINT … FOREIGN KEY: those of the
 * design (their proxies), and those read from the database that compare restores.
 */
public class SSBFKOraclev10g extends SQLStatementBuilder {

    /** Takes the proxies of foreign keys marked for generation whose parent table is in the design. */
    @Override
    public boolean canHandle(Object object) {
        // A proxy that is not marked for generation, or that has no parent table, is left to the
        // other builders in the chain.
        return object instanceof FKProxyOracle && ((FKProxyOracle) object).isMarkedGenerate()
                && ((FKProxyOracle) object).getFKTable() != null;
    }

    /**
     * Writes ALTER TABLE … ADD CONSTRAINT … FOREIGN KEY ( … ) REFERENCES parent ( … ), with the
     * delete rule unless it is the default (RESTRICT, NO ACTION).
     */
    @Override
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        FKProxyOracle fk = (FKProxyOracle) object;
        StorageDesign storageDesign = fk.getStorageDesign();
        // The foreign key must have an index. The association may be null, and then no delete rule
        // is written.
        FKIndexAssociation association = fk.getIndex().getFKAssociation();
        StringBuffer buffer = new StringBuffer();
        // The leading blank line goes straight into the caller's buffer; the statement itself is
        // built in a local buffer first.
        appendNewLine(oldbuffer, prettyPrint, 0);
        appendStringWithSpace(buffer, "ALTER TABLE");
        appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(proxyOrObject(storageDesign, fk.getTable())));
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "ADD CONSTRAINT");
        appendStringWithSpace(buffer, storageDesign.getFormatedName(fk));
        // Keeps the statement's head, up to and including the constraint name, and passes it with
        // each flush to appendToBuffer.
        String advancedComment = buffer.toString();
        appendStringWithSpace(buffer, "FOREIGN KEY (");
        appendStringWithSpace(buffer, fk.getColumns(storageDesign));
        appendStringWithSpace(buffer, ")");
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "REFERENCES");
        appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(proxyOrObject(storageDesign, fk.getFKTable())));
        appendStringWithSpace(buffer, "(");
        appendStringWithSpace(buffer, fk.getReferenceColumns(storageDesign));
        appendStringWithSpace(buffer, ")");
        // For example, "cascade" becomes "ON DELETE CASCADE", while "NO ACTION" or a null
        // association writes no clause.
        String onDelete = association == null ? "" : association.getDeleteRule();
        if ("CASCADE".equalsIgnoreCase(onDelete) || "SET NULL".equalsIgnoreCase(onDelete)) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ON DELETE " + onDelete.toUpperCase());
        }
        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer, buffer, advancedComment);
        // Counts one ALTER TABLE for each foreign key written.
        incrementAlterTable();
    }

    /**
     * Names the table by its storage proxy when the design has one, and otherwise by the
     * relational table itself.
     */
    private static ModelIDObject proxyOrObject(StorageDesign storageDesign, ModelIDObject table) {
        ModelIDObject proxy = storageDesign.getProxy(table);
        return proxy != null ? proxy : table;
    }

    /**
     * Writes the foreign keys read from the database (those that refer to a key that compare
     * drops and makes again), one ALTER TABLE each.
     */
    public static void appendFK_DDL(StringBuffer buffer, List<MOHTableOracle.FKTemp> fks, StorageDesignOracle storageDesign,
            DDLGenerationStatus status) {
        for (MOHTableOracle.FKTemp fk : fks) {
            appendNewLine(buffer, true, 0);
            appendStringWithSpace(buffer, "ALTER TABLE");
            // Owner and table are formatted separately and then joined by a dot.
            appendStringWithSpace(buffer, storageDesign.getFormatedName(fk.owner) + "." + storageDesign.getFormatedName(fk.table));
            appendNewLine(buffer, true, 1);
            appendStringWithSpace(buffer, "ADD CONSTRAINT");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(fk.name));
            appendStringWithSpace(buffer, "FOREIGN KEY (");
            appendStringWithSpace(buffer, names(storageDesign, fk.columns));
            appendStringWithSpace(buffer, ")");
            appendNewLine(buffer, true, 1);
            appendStringWithSpace(buffer, "REFERENCES");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(fk.refOwner) + "." + storageDesign.getFormatedName(fk.refTable));
            appendStringWithSpace(buffer, "(");
            appendStringWithSpace(buffer, names(storageDesign, fk.refColumns));
            appendStringWithSpace(buffer, ")");
            // Comparing the literal against the rule keeps a null deleteRule out of the clause;
            // toUpperCase is reached only after a match.
            if ("CASCADE".equalsIgnoreCase(fk.deleteRule) || "SET NULL".equalsIgnoreCase(fk.deleteRule)) {
                appendNewLine(buffer, true, 1);
                appendStringWithSpace(buffer, "ON DELETE " + fk.deleteRule.toUpperCase());
            }
            appendLineFinisher(buffer, true);
            status.incrementAlterTable();
        }
    }

    /**
     * Formats each column name and joins them with ", ", so two columns give "A, B" after
     * formatting and an empty list gives "".
     */
    private static String names(StorageDesignOracle storageDesign, List<String> names) {
        List<String> formatted = new ArrayList<String>();
        for (String name : names) {
            formatted.add(storageDesign.getFormatedName(name));
        }
        return String.join(", ", formatted);
    }
}
