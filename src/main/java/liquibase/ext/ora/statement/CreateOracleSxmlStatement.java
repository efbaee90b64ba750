/*
 * Adds nothing to its base; only the implicit no-argument constructor exists.
 */
package liquibase.ext.ora.statement;

public class CreateOracleSxmlStatement extends AbstractCommonSxmlStatement {

}
