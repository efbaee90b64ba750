/*
 * Shared base for the SXML Oracle changes; both constructors only delegate to
 * AbstractOracleChange.
 */
package liquibase.ext.ora.change;

public abstract class AbstractCommonSxmlChange extends AbstractOracleChange 
{ 	
	public AbstractCommonSxmlChange()
	{
		super();
	}
	
	public AbstractCommonSxmlChange(AbstractOracleChange change)
	{
		super(change);
	}	
}
