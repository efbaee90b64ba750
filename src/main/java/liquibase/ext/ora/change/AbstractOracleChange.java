/*
 * Holds the Oracle object description that every change here shares: name, type, owner, source
 * text, source type and two flags. Subclasses read these through getters when they build
 * statements. The copy constructor lets a create change pass its whole state, including its change
 * set, to another change such as its inverse. Author, file and id are not stored; they are read
 * from the attached change set, so they stay null until one is set.
 */
package liquibase.ext.ora.change;

import liquibase.change.AbstractChange;
import liquibase.changelog.ChangeSet;

public abstract class AbstractOracleChange extends AbstractChange
{
	/**
	 * Boxed, so unlike emitSchema it can hold null after setReplaceIfExists(null).
	 */
	private Boolean replaceIfExists = false;
	private String sourceType = null;
	private String objectName = null;
	private String objectType = null;
	private String ownerName = null;
	private String source	=	null;
	private boolean emitSchema = false;

	public AbstractOracleChange()
	{
		super();
	}
	
	/**
	 * Copies every field and the change set from the given change; a null argument throws
	 * NullPointerException at the first getter call.
	 */
	public AbstractOracleChange(AbstractOracleChange change)
	{
		setReplaceIfExists( change.getReplaceIfExists() );
		setSourceType( change.getSourceType() );
		setObjectName( change.getObjectName() );
		setObjectType( change.getObjectType() );
		setOwnerName( change.getOwnerName() );
		setSource( change.getSource() );
		setEmitSchema( change.getEmitSchema());	
		setChangeSet( change.getChangeSet() );
	}
	
    /**
     * Author, file and id each return null when no change set has been attached yet.
     */
    public String getAuthor() {
    	if (getChangeSet() != null) {
    		return getChangeSet().getAuthor();
    	}
    	return null;
    }
	
    public boolean getEmitSchema()
    {
        return emitSchema;
    }
	
    public String getFile() {
    	if (getChangeSet() != null) {
    		return getChangeSet().getFilePath();
    	}
    	return null;
    }
	
    public String getId() {
    	if (getChangeSet() != null) {
    		return getChangeSet().getId();
    	}
    	return null;
    }
	
	public String getObjectName()
	{
		return objectName;
	}
	
	public String getObjectType()
	{
		return objectType;
	}
	
	public String getOwnerName()
	{
		return ownerName;
	}

	public Boolean getReplaceIfExists() 
	{
		return replaceIfExists;
	}

	public String getSource()
	{
		return source;
	}

	public String getSourceType() 
	{
		return sourceType;
	}

	@Override
	public void setChangeSet(ChangeSet changeSet) 
	{
		super.setChangeSet(changeSet);
	}

	public void setEmitSchema(boolean emitSchema)
	{
	    this.emitSchema = emitSchema;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public void setObjectType(String objectType)
	{
		this.objectType = objectType;
	}

	public void setOwnerName(String ownerName)
	{
		this.ownerName = ownerName;
	}

	public void setReplaceIfExists(Boolean replaceIfExists) 
	{
		this.replaceIfExists = replaceIfExists;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public void setSourceType(String sourceType) 
	{
		this.sourceType = sourceType;
	}        
}
