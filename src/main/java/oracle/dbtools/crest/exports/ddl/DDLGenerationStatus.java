/*
 * Each DDLGenerator owns one status, which its builders update as they write. Statement kinds,
 * errors and warnings are tallied in one sorted map keyed by kind. The status also carries the
 * step number for advanced scripts. The DDLAdvancedGenerator constructor registers itself here, so
 * a non-null generator is what tells builders to number their statements. getAdvancedStep gives
 * the number to use and incrementAdvancedStep moves on. Nothing in this class resets the counter,
 * so numbering runs across every object of one generation.
 */
package oracle.dbtools.crest.exports.ddl;

import java.util.Map;
import java.util.TreeMap;

/**
 * What one DDL generation has written: the statements of each kind, the errors and warnings, and,
 * for an advanced generator, the number of the next step.
 */
public class DDLGenerationStatus {

    /** Number of the next step of an advanced generator's script; steps count from 1. */
    int advancedStep = 1;
    /**
     * Set only by the DDLAdvancedGenerator constructor; it stays null for a plain generator.
     */
    DDLAdvancedGenerator ddlAdvancedGenerator;
    /**
     * TreeMap keeps the kind names in sorted order; a kind appears only once it has been counted.
     */
    private final Map<String, Integer> counts = new TreeMap<String, Integer>();

    /**
     * Null unless the generator is an advanced one, so builders can test this before wrapping
     * statements as steps.
     */
    public DDLAdvancedGenerator getddlAdvancedGenenerator() {
        return ddlAdvancedGenerator;
    }

    /** The replace argument of cwd_query_to_file: whether an unload file that exists is replaced. */
    public String getReplaceOption() {
        // A fixed text, not a boolean, so it does not vary with any option.
        return "TRUE";
    }

    public int getAdvancedStep() {
        return advancedStep;
    }

    public void incrementAdvancedStep() {
        // After step 1 is written, this makes getAdvancedStep return 2.
        advancedStep++;
    }

    private void count(String kind) {
        // merge stores 1 for a kind's first call and adds 1 on each later call; two
        // incrementCreateTable calls give CreateTable=2.
        counts.merge(kind, 1, Integer::sum);
    }

    public void incrementErrors() {
        // Errors and warnings share the map with the statement kinds, under keys that no statement
        // kind uses.
        count("Errors");
    }

    public void incrementWarnings() {
        count("Warnings");
    }

    public void incrementCreateDatabase() {
        count("CreateDatabase");
    }

    public void incrementCreateTable() {
        count("CreateTable");
    }

    public void incrementCreateIndex() {
        count("CreateIndex");
    }

    public void incrementCreateTablespace() {
        count("CreateTablespace");
    }

    public void incrementCreateView() {
        count("CreateView");
    }

    public void incrementAlterTable() {
        count("AlterTable");
    }

    public void incrementAlterView() {
        count("AlterView");
    }

    public void incrementCreateTrigger() {
        count("CreateTrigger");
    }

    /**
     * The ORDS counters have keys of their own, apart from the other schema and object kinds.
     */
    public void incrementORDSDropSchema() {
        count("ORDSDropSchema");
    }

    public void incrementORDSEnableSchema() {
        count("ORDSEnableSchema");
    }

    public void incrementORDSEnableObject() {
        count("ORDSEnableObject");
    }

    public void incrementAlterTrigger() {
        count("AlterTrigger");
    }

    public void incrementCreatePackage() {
        count("CreatePackage");
    }

    public void incrementCreateProc() {
        count("CreateProc");
    }

    public void incrementCreateFunction() {
        count("CreateFunction");
    }

    public void incrementCreatePackageBody() {
        count("CreatePackageBody");
    }

    public void incrementCreateStructuredType() {
        count("CreateStructuredType");
    }

    public void incrementCreateStructuredTypeBody() {
        count("CreateStructuredTypeBody");
    }

    public void incrementCreateCollectionType() {
        count("CreateCollectionType");
    }

    public void incrementCreateSynomym() {
        // The key is exactly the text given here, method name and key alike.
        count("CreateSynomym");
    }

    public void incrementCreateCluster() {
        count("CreateCluster");
    }

    public void incrementCreateContext() {
        count("CreateContext");
    }

    public void incrementCreateDimension() {
        count("CreateDimension");
    }

    public void incrementCreateDirectory() {
        count("CreateDirectory");
    }

    public void incrementCreateRole() {
        count("CreateRole");
    }

    public void incrementCreateRollbackSegment() {
        count("CreateRollbackSegment");
    }

    public void incrementCreateSequence() {
        count("CreateSequence");
    }

    public void incrementCreateSnapshot() {
        count("CreateSnapshot");
    }

    public void incrementCreateDiskgroup() {
        count("CreateDiskgroup");
    }

    public void incrementCreateUser() {
        count("CreateUser");
    }

    /**
     * Redaction and TSDP policies are counted under separate keys.
     */
    public void incrementRedactionPolicies() {
        count("RedactionPolicies");
    }

    public void incrementTSDPPolicies() {
        count("TSDPPolicies");
    }

    /**
     * Each drop kind has its own key, so drops are never merged with the create counts of the same
     * object kind.
     */
    public void incrementDropTrigger() {
        count("DropTrigger");
    }

    public void incrementDropProcedure() {
        count("DropProcedure");
    }

    public void incrementDropSynonym() {
        count("DropSynonym");
    }

    public void incrementDropSequence() {
        count("DropSequence");
    }

    public void incrementDropTablespace() {
        count("DropTablespace");
    }

    /**
     * AlterIndex is kept apart from CreateIndex and DropIndex.
     */
    public void incrementAlterIndex() {
        count("AlterIndex");
    }

    public void incrementDropTable() {
        count("DropTable");
    }

    public void incrementDropIndex() {
        count("DropIndex");
    }

    public void incrementDropView() {
        count("DropView");
    }

}
