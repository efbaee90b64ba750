package oracle.dbtools.crest.model.design.relational;

/**
 * A foreign key together with the remote column that an element refers to through it.
 */
public class FK_And_Delegate_Holder {
	/**
	 * Both fields are public and stay null until the caller fills them.
	 */
	public FKElement delegateColumn;
	public FKIndexAssociation fk;
}
