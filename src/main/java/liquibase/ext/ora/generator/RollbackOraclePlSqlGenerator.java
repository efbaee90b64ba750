/*
 * Decides at generation time whether a PL/SQL rollback statement becomes a create or a drop, based
 * on whether it carries source text, then passes it to the shared base generator with
 * replace-if-exists turned on.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;

public class RollbackOraclePlSqlGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {
    /**
     * Holds the action chosen by the most recent generateSql call. It is null until that call runs
     * on Oracle, and it is shared by every statement this instance handles.
     */
    ACTIONS act;

    @Override
    public ACTIONS createOrDrop() {
        // Returns whatever the last generateSql call stored, so its answer depends on call order.
        return act;
    }


    @Override
    public Sql[] generateSql(AbstractCommonPlSqlStatement stmt, Database database, SqlGeneratorChain chain) {
        if (database instanceof OracleDatabase) {
	    String sxml = stmt.getSource();
	    // This changes the caller's statement object itself, not a copy made here.
	    stmt.setReplaceIfExists(true); // because rollback
	    // For example, a null or "" source gives DROP, and any other text, even text made only of
	    // spaces, gives CREATE.
	    if (sxml == null || sxml.equalsIgnoreCase("")) {
	      act = ACTIONS.DROP;
	    } else {
	      act = ACTIONS.CREATE;
	    }
            // The action is stored before this call, so any createOrDrop lookup made during the
            // call sees this statement's choice.
            return super.generateSql(stmt, database, chain);
        } else {
            // Non-Oracle databases get null rather than an empty array.
            return null;
        }
    }

    @Override
    public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
        return database instanceof OracleDatabase && statement instanceof RollbackOraclePlSqlStatement;
    }

}
