/*
 * Shared base for the PL/SQL Oracle changes; its constructors only pass through to
 * AbstractOracleChange.
 */
package liquibase.ext.ora.change;

public abstract class AbstractCommonPlSqlChange extends AbstractOracleChange 
{
	public AbstractCommonPlSqlChange()
	{
		super();
	}
	
	public AbstractCommonPlSqlChange(AbstractOracleChange change)
	{
		super(change);
	}
}
