package oracle.dbtools.crest.exports.ddl;

/**
 * A generator whose script runs each statement as a numbered step (adv_scripting.EXEC_STATEMENT):
 * its status names it, and the builders then wrap their statements as steps.
 */
public abstract class DDLAdvancedGenerator extends DDLGenerator {

    protected DDLAdvancedGenerator() {
        // Runs after the base constructor has built the chain; builders see advanced mode through
        // the shared status.
        getStatus().ddlAdvancedGenerator = this;
    }
}
