package oracle.dbtools.crest.exports.ddl.oracle;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.DDLGenerator;
import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBCreateBitmapJoinIndexOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBDimensionOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBDiskGroupOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBFKOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBSynonymOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBViewOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v11g.SSBTableOraclev11g;
import oracle.dbtools.crest.exports.ddl.oracle.v12c.SSBRedactionPolicyOracle;
import oracle.dbtools.crest.exports.ddl.oracle.v12c.SSBTSDPPolicyOracle;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBCreateBitmapJoinIndexOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBDimensionOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBIndexOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBTableOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBViewOraclev9i;
import oracle.dbtools.crest.model.design.relational.FKArc;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.TableProxyOraclev11g;

/**
 * The DDL of a design's objects in the maker's database: tables (with their constraints,
 * comments, indexes and grants; those of an 11g or later design by the 11g table builder),
 * indexes, views, synonyms, foreign keys, dimensions, disk groups and bitmap join indexes, from
 * their storage proxies; after a table, the sequences and triggers of its auto-increment columns, the triggers
 * of its non-transferable foreign keys, the scopes of its reference columns and its data redaction
 * policy; the triggers of an arc of foreign keys; at the end, the TSDP policies of the sensitive
 * columns met.
 */
public class OracleDDLGenerator extends DDLGenerator {

    /** The builders that write what follows a table's CREATE TABLE, made for the first table's storage design. */
    private final List<SQLStatementBuilder> afterTable = new ArrayList<SQLStatementBuilder>();

    /** The table builder of the 11g release, for the tables of 11g and later designs. */
    private SSBTableOraclev11g tableOraclev11g;

    @Override
    protected void initChainOfResponsibility() {
        // The generated-sequence set is static and shared, so it is emptied at the start of each
        // run as well as in finish; names left from an earlier run would suppress their CREATE
        // SEQUENCE.
        SSBAutoIncrementColumnOracle.clearGenSequenceSet();
        // Kept out of the chain; appendDDLFor calls it directly for 11g table proxies.
        tableOraclev11g = new SSBTableOraclev11g();
        tableOraclev11g.setDDLGenerator(this);
        append(new SSBTableOraclev9i());
        append(new SSBIndexOraclev9i());
        // the 10g views before the 9i ones, whose proxies they extend
        append(new SSBViewOraclev10g());
        append(new SSBViewOraclev9i());
        append(new SSBSynonymOraclev10g());
        append(new SSBFKOraclev10g());
        // the 10g dimensions before the 9i ones, whose class they extend
        append(new SSBDimensionOraclev10g());
        append(new SSBDimensionOraclev9i());
        append(new SSBDiskGroupOraclev10g());
        // the 10g bitmap join indexes before the 9i ones, whose class they extend
        append(new SSBCreateBitmapJoinIndexOraclev10g());
        append(new SSBCreateBitmapJoinIndexOraclev9i());
    }

    @Override
    public void appendDDLFor(StringBuffer buffer, Object object) {
        // Each arc gets a new builder, made for the storage design of the arc's relational design,
        // and nothing is written after the arc.
        if (object instanceof FKArc) {
            SQLStatementBuilder arcTriggers = new SSBArcFKOracle(((RelationalDesign) ((FKArc) object).getDesignPart()).getStorageDesign());
            arcTriggers.setDDLGenerator(this);
            arcTriggers.appendTo(buffer, object, true);
            return;
        }
        // 11g table proxies bypass the chain and go straight to the 11g table builder.
        if (object instanceof TableProxyOraclev11g) {
            tableOraclev11g.appendTo(buffer, object, true);
        } else {
            super.appendDDLFor(buffer, object);
        }
        // Runs after the table's own DDL, for 11g proxies too, so sequences, triggers, scopes and
        // policies always follow the CREATE TABLE.
        if (object instanceof TableProxyOracle) {
            for (SQLStatementBuilder builder : getAfterTableBuilders(((TableProxyOracle) object).getStorageDesign())) {
                builder.appendTo(buffer, object, true);
            }
        }
    }

    /**
     * The builders are made once, for the storage design of the first table seen, and later tables
     * reuse them; the cast requires an Oracle storage design.
     */
    private List<SQLStatementBuilder> getAfterTableBuilders(StorageDesign storageDesign) {
        if (afterTable.isEmpty()) {
            afterTable.add(new SSBAutoIncrementColumnOracle((StorageDesignOracle) storageDesign));
            afterTable.add(new SSBNoneTransferableFKOracle(storageDesign));
            afterTable.add(new SSBAlterTableScope());
            afterTable.add(new SSBRedactionPolicyOracle(storageDesign));
            afterTable.add(new SSBTSDPPolicyOracle(storageDesign));
            for (SQLStatementBuilder builder : afterTable) {
                builder.setDDLGenerator(this);
            }
        }
        return afterTable;
    }

    @Override
    public void finish(StringBuffer buffer) {
        super.finish(buffer);
        // Only the after-table builders get doOnFinish, which is where end-of-run output such as
        // the TSDP policies is written; if no table was met the list is empty and nothing is
        // written.
        for (SQLStatementBuilder builder : afterTable) {
            builder.doOnFinish(buffer);
            builder.clearTemporaryObjects();
        }
        SSBAutoIncrementColumnOracle.clearGenSequenceSet();
    }
}
