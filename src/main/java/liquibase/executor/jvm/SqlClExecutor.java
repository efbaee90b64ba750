package liquibase.executor.jvm;

import java.util.ArrayList;
import java.util.List;

import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.AbstractOracleStatement;
import liquibase.ext.ora.statement.DropCommentStatement;
import liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import liquibase.sql.Sql;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;
import oracle.dbtools.raptor.liquibase.exception.ProcessFailedException;
import oracle.dbtools.raptor.liquibase.exception.PropertyNotFoundException;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;

/**
 * Executor that runs statements deriving from AbstractOracleStatement itself and hands every other
 * statement to JdbcExecutor unchanged.
 */
public class SqlClExecutor extends JdbcExecutor {
    
    @Override
    public void execute(SqlStatement stmt, List<SqlVisitor> sqlVisitors) throws DatabaseException
    {
        // Failures are collected instead of thrown at once, so every generated Sql entry is
        // attempted before the rollback step runs.
        List<Exception> errors = new ArrayList<Exception>();
        
        if (stmt instanceof AbstractOracleStatement) {
            LiquibaseActions.log("Executing with the 'SqlCl-jdbc' executor", 
                   getClass() );
            
            Sql[] sqls = SqlGeneratorFactory.getInstance()
                    .generateSql(stmt, database); 
            
            // A null array means the generator produced nothing; this is reported and returns with
            // no error and no rollback.
            if(sqls == null){ // nothing was generated for this statement
                LiquibaseActions.report("No SQL to execute object not changed.",   getClass());
                return;
            }
            
            for (Sql sql : sqls) {

                if(sql == null){ // skip empty entries, just report them
                    LiquibaseActions.report("No SQL to execute object not changed.",   getClass());
                    continue;
                }
               
                LiquibaseActions.log(sql.toSql(), 
                        getClass());
      
                // The table manager supplies the two marker comments that identify action log
                // insert and delete statements.
                ActionLogTableManager tm = new ActionLogTableManager(database);
                
                try {
                    String testString = null;
                    // If the SQL text is shorter than the marker, substring throws and testString
                    // stays null, so the statement falls through to the normal path.
                    try{ // Just in case there is no real sql. (Protect Actionlog Inserts)
                        testString = sql.toString().substring(0, tm.addLogRecordComment.length());
                    }catch(Exception e){
                        // DO nothing. Let it fail if it is going to fail. 
                    }
                    
                    // Action log rows are written or removed here and reported with a fixed
                    // success message instead of the query result.
                    if(tm.addLogRecordComment.equals(testString) ||
                       tm.delLogRecordComment.equals(testString)){
                        
                        QueryUtils.runSqlReturnResult(
                                sql.toSql(), 
                                ((JdbcConnection)database.getConnection()).getUnderlyingConnection(),false);
                        LiquibaseActions.report(tm.LogActionSuccessMessage, getClass());
                    }else{
  
                    if (stmt instanceof DropCommentStatement) {
                        String result = QueryUtils.runSqlReturnResult(
                                sql.toSql(), 
                                ((JdbcConnection)database.getConnection()).getUnderlyingConnection(),false);
                        
                        // The result text is reworded so the drop reads as "dropped" rather than
                        // "created".
                        LiquibaseActions.report(result.replaceAll("created", "dropped"), getClass());
                    } else { //normal statements    
                        LiquibaseActions.report(QueryUtils.runSqlReturnResult(
                                               sql.toSql(),
                                               ((JdbcConnection)database.getConnection()).getUnderlyingConnection() ,false), getClass());
                    }
                 }
                } catch (Exception e) {
                    // report the error together with the changelog file
                    
                    LiquibaseActions.report(e, getClass(),((AbstractOracleStatement) stmt).getFile());
                    
                    // Only the exception is recorded here; the loop goes on with the next Sql
                    // entry.
                    errors.add(e);
                }
            }
            // There was at least one error. Rollback the failed statement.
            if(errors.size() > 0) { 
                
                // Commit the work done so far.
                ((JdbcConnection)database.getConnection()).commit();
                

                // The rollback runs only after the whole loop, never in the middle of it.
                LiquibaseActions.report("Rolling back changeset.", getClass());
                LiquibaseActions.log("ChangeSet failed rolling back.", getClass());
                
                // Get the source and change action to "rollback".
                ActionLogTableManager tm = new ActionLogTableManager(database);
                AbstractOracleStatement rec;
                
                try {
                    // The original object text is read back from the action log by changeset id,
                    // author and file, then set as the statement source for the rollback statement
                    // to use.
                    rec = (AbstractOracleStatement) stmt;
                    
                    String origObject = tm.getActionFromActionLog(
                            rec.getId(), 
                            rec.getAuthor(), 
                            rec.getFile());
                    
                    rec.setSource(origObject);
                    
                    String origAction = LiquibaseActions.getLbParameter("action");
                    // The "action" parameter is switched to "rollback" for the nested execute and
                    // restored afterwards, also when that execute throws.
                    LiquibaseActions.setLbParameter("action", "rollback");
                    
                    try {
                    // PL/SQL statements get a PL/SQL rollback; every other Oracle statement gets
                    // the SXML rollback.
                    if (stmt instanceof AbstractCommonPlSqlStatement) { // you have a begin end to roll back
                        // This recursive call goes back through this executor, so the rollback
                        // statement is handled by the same rules.
                        execute(new RollbackOraclePlSqlStatement(rec), null);
                    } else {
                        execute(new RollbackOracleSxmlStatement(rec), null);
                    }
                    } finally {
                    LiquibaseActions.setLbParameter("action", origAction);
                    }
                    // Rollback successful.
                    ((JdbcConnection)database.getConnection()).commit();                    
                } catch (ProcessFailedException e) {
                    // Rollback failed
                    LiquibaseActions.report("Rollback Failed.", getClass());
                    // A failed rollback is reported but not thrown, so the first original error is
                    // still the one raised below.
                    LiquibaseActions.report(e, getClass(), ((AbstractOracleStatement) stmt).getFile());

                } catch (DatabaseException e) {
                    // Rollback failed
                    LiquibaseActions.report("Rollback Failed.", getClass());
                    LiquibaseActions.report(e, getClass(), ((AbstractOracleStatement) stmt).getFile());

                } catch (PropertyNotFoundException pfe) {
                    //not an issue at all.
                }

                // The first collected error is rethrown, wrapped in a DatabaseException when it is
                // not one already.
                if(errors.get(0) instanceof DatabaseException){
                    throw (DatabaseException)errors.get(0);
                }else{
                    throw new DatabaseException(errors.get(0));
                }    
            }
        }else{
            // NOT a sqlcl Statement
            super.execute(stmt, sqlVisitors);
        }
    }
    
    public String getName() {        
        // Uses the same name as the standard JDBC executor, so with the higher priority this class
        // is chosen in its place.
        return "jdbc"; 
    }
    
    public int getPriority() {
        return 999; 
    }
}
