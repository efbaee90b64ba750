package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.DDLGenerationStatus;
import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;
import oracle.dbtools.crest.imports.metadata.oracle.MOHTableOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

/**
 * Writes foreign keys of the 10g release as ALTER TABLE … ADD CONSTRAINT … FOREIGN KEY.
 */
public abstract class SSBFKOraclev10g extends SQLStatementBuilder {

    /**
     * Writes the foreign keys read from the database (those that refer to a key that compare
     * drops and makes again), one ALTER TABLE each.
     */
    public static void appendFK_DDL(StringBuffer buffer, List<MOHTableOracle.FKTemp> fks, StorageDesignOracle storageDesign,
            DDLGenerationStatus status) {
        for (MOHTableOracle.FKTemp fk : fks) {
            appendNewLine(buffer, true, 0);
            appendStringWithSpace(buffer, "ALTER TABLE");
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
            if ("CASCADE".equalsIgnoreCase(fk.deleteRule) || "SET NULL".equalsIgnoreCase(fk.deleteRule)) {
                appendNewLine(buffer, true, 1);
                appendStringWithSpace(buffer, "ON DELETE " + fk.deleteRule.toUpperCase());
            }
            appendLineFinisher(buffer, true);
            status.incrementAlterTable();
        }
    }

    private static String names(StorageDesignOracle storageDesign, List<String> names) {
        List<String> formatted = new ArrayList<String>();
        for (String name : names) {
            formatted.add(storageDesign.getFormatedName(name));
        }
        return String.join(", ", formatted);
    }
}
