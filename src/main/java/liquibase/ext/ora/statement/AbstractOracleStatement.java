/*
 * Holds the fields every Oracle extension statement shares: the file, id and author identifying
 * the change, the target object's name, owner and type, the schema and replace flags, and the
 * source text with its kind. The change constructor copies all ten values from an
 * AbstractOracleChange through the setters. The no-argument constructor leaves the field defaults
 * in place for later setter calls.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;
import liquibase.statement.AbstractSqlStatement;

public abstract class AbstractOracleStatement extends AbstractSqlStatement {

	private String file = null;
	private String id = null;
	private String author = null;
	private String objectName = null;
	private String ownerName = null;
	private String objectType = null;
	private boolean emitSchema = false;
	/**
	 * Defaults to true, while emitSchema defaults to false and every string field to null.
	 */
	private boolean replaceIfExists = true;
	private String source = null;
	private String sourceType = null;

	public AbstractOracleStatement() {

	}

	/**
	 * change must be non-null because each of its getters is called; the owner value is stored
	 * through setObjectOwner, since there is no setOwnerName.
	 */
	public AbstractOracleStatement(AbstractOracleChange change) {
		setFile(change.getFile());
		setId(change.getId());
		setAuthor(change.getAuthor());
		setObjectName(change.getObjectName());
		setObjectOwner(change.getOwnerName());
		setObjectType(change.getObjectType());
		setEmitSchema(change.getEmitSchema());
		setReplaceIfExists(change.getReplaceIfExists());
		setSource(change.getSource());
		setSourceType(change.getSourceType());
	}
	
	public String getAuthor() {
		return author;
	}
	
	public boolean getEmitSchema() {
		return emitSchema;
	}
	
	public String getFile() {
		return file;
	}

	public String getId() {
		return id;
	}
	
	public String getObjectName() {
		return objectName;
	}
	
	/**
	 * Upper-cases on read, so setObjectType("function") reads back as "FUNCTION", and null stays
	 * null; the subclasses that override this return a fixed name instead.
	 */
	public String getObjectType() {
		if (objectType != null) {
			return objectType.toUpperCase();
		} else {
			return null;
		}
	}
	
	public String getOwnerName() {
		return ownerName;
	}
	
	public Boolean getReplaceIfExists() {
		return replaceIfExists;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getSourceType() {
		return sourceType;
	}
	
	public void setAuthor(String author) { 
		this.author = author;
	}
	
	public void setEmitSchema(boolean emitSchema) {
		this.emitSchema = emitSchema;
	}
	
	public void setFile(String file) {
		this.file = file;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	
	public void setObjectOwner(String ownerName) {
		this.ownerName = ownerName;
	}
	
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	
	/**
	 * Takes a Boolean but stores a primitive boolean, so passing null throws NullPointerException
	 * on unboxing.
	 */
	public void setReplaceIfExists(Boolean replaceIfExists) {
		this.replaceIfExists = replaceIfExists;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
}
