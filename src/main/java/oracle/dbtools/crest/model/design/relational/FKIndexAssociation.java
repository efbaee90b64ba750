package oracle.dbtools.crest.model.design.relational;

import java.util.Arrays;

import oracle.dbtools.crest.model.design.ConnectionInterface;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TopView;

/**
 * A foreign key: the index of the child table (or view) whose columns refer to a key of the
 * parent (or, for a key to a table outside the model, the names of that table and its columns),
 * and what a delete of a parent row does. A diagram draws it as a line from parent to child.
 */
public class FKIndexAssociation extends DesignObject implements ConnectionInterface {

	/**
	 * Final: a key is made after at most one other key, fixed when it is built.
	 */
	private final FKIndexAssociation originatingFK;

	private FKContainer container;

	private KeyObject localFKIndex;

	private KeyObject remoteKey;

	/**
	 * A new key takes NO ACTION until setDeleteRule is called.
	 */
	private String deleteRule = "NO ACTION";

	private boolean mandatory;

	/**
	 * True until resetEdgeParams finds every column of the key in the child's primary key.
	 */
	private boolean transferable = true;

	private boolean columnDependencyConstraintGenerateInDDL;

	private String columnDependencyConstraintGenerateName = "";

	private String referredTableLongName = "";

	private String referredColumnNames = "";

	private String referredKeyName = "";

	private boolean rely;

	private Column discriminatorColumn;

	private String discriminatorValue = "";

	/**
	 * @param originatingFK the foreign key this one is made after (a view's key made after a
	 *            table's), null for none
	 */
	public FKIndexAssociation(DesignPart designPart, FKIndexAssociation originatingFK) {
		super(designPart);
		this.originatingFK = originatingFK;
	}

	public FKIndexAssociation getOriginatingFK() {
		return originatingFK;
	}

	/**
	 * @return the child: the table or view that holds the key
	 */
	public FKContainer getContainerWithKeyObject() {
		return container;
	}

	/**
	 * Makes the table or view the child; one that has no index of the key yet makes it (a design
	 * being read from its files brings the index itself).
	 */
	public void setContainerWithKeyObject(FKContainer container) {
		this.container = container;
		// The index is made only when the key has none and the design isn't being read from its
		// files. A key outside any design counts as not loading. Setting a new child when an index
		// exists already makes no new one.
		if (container != null && localFKIndex == null && (getDesign() == null || !getDesign().isLoading())) {
			container.createIndexFK(this);
		}
	}

	/**
	 * Adds the key to its child's foreign keys and to the model's.
	 */
	public void addToTable() {
		// The child must be set first: with none, this throws NullPointerException.
		container.addFKAssociation(this);
	}

	public FKContainer getTable() {
		return container;
	}

	public KeyObject getLocalFKIndex() {
		return localFKIndex;
	}

	public void setLocalFKIndex(KeyObject index) {
		localFKIndex = index;
	}

	/**
	 * @return the parent's key that the foreign key refers to
	 */
	public KeyObject getKeyObject() {
		return remoteKey;
	}

	public void setKeyObject(KeyObject key) {
		remoteKey = key;
	}

	public KeyObject getRemoteIndex() {
		return remoteKey;
	}

	/**
	 * @return the parent: the table or view whose key the foreign key refers to
	 */
	public FKContainer getRemoteTable() {
		// The parent is whatever container holds the referred key; with no key set, there is no
		// parent.
		return remoteKey == null ? null : (FKContainer) remoteKey.getContainerWithKeyObject();
	}

	public FKContainer getFKTable() {
		return getRemoteTable();
	}

	/**
	 * @return the parent (the source of the connector a diagram draws)
	 */
	public FKContainer getSourceObject() {
		return getRemoteTable();
	}

	/**
	 * @return the child (the target of the connector a diagram draws)
	 */
	public FKContainer getTargetObject() {
		return container;
	}

	/**
	 * @return the connector that shows the key in the diagram, null for none
	 */
	public TopView getViewFor(DesignPartView dpv) {
		return dpv.getViewFor(this);
	}

	public TopView getFirstViewForDPV(DesignPartView dpv) {
		return dpv.getFirstViewFor(this);
	}

	/**
	 * The diagram keeps the views of its objects: nothing is held here.
	 */
	public void removeTopView(TopView view) {
	}

	public TopView getSourceTopView(DesignPartView dpv) {
		// With no parent, there is no view to look up, so null comes back without asking the
		// diagram.
		return getSourceObject() == null ? null : dpv.getViewFor(getSourceObject());
	}

	public TopView getTargetTopView(DesignPartView dpv) {
		return container == null ? null : dpv.getViewFor(container);
	}

	/**
	 * @return the long name (schema.table) of the parent outside the model, "" for a parent in it
	 */
	public String getReferredTableLongName() {
		return referredTableLongName;
	}

	public void setReferredTableLongName(String name) {
		referredTableLongName = name == null ? "" : name;
	}

	/**
	 * @return the parent's long name as the DDL writes it (names not in upper case are quoted
	 *         already)
	 */
	public String getFormattedReferredTableLongName() {
		return referredTableLongName;
	}

	/**
	 * @return the parent's columns outside the model, separated by commas
	 */
	public String getReferredColumnNames() {
		return referredColumnNames;
	}

	public void setReferredColumnNames(String names) {
		referredColumnNames = names == null ? "" : names;
	}

	public String getReferredKeyName() {
		return referredKeyName;
	}

	public void setReferredKeyName(String name) {
		referredKeyName = name == null ? "" : name;
	}

	/**
	 * @return whether the database relies on the key without checking it
	 */
	public boolean isRely() {
		return rely;
	}

	public void setRely(boolean rely) {
		this.rely = rely;
	}

	/**
	 * @return the column of the parent whose value tells that this key of an arc applies, null for
	 *         none
	 */
	public Column getDiscriminatorColumn() {
		return discriminatorColumn;
	}

	public void setDiscriminatorColumn(Column column) {
		discriminatorColumn = column;
	}

	/**
	 * @return the discriminator column's value for which this key applies
	 */
	public String getDiscriminatorValue() {
		return discriminatorValue;
	}

	public void setDiscriminatorValue(String value) {
		discriminatorValue = value == null ? "" : value;
	}

	/**
	 * @return whether the key refers to its own container
	 */
	public boolean isSelfReference() {
		// A key with no child is never a self reference, even when its parent is null too.
		return container != null && container == getRemoteTable();
	}

	/**
	 * @return whether the DDL checks that the columns depending on this optional key are filled
	 *         only when the key is
	 */
	public boolean isColumnDependencyConstraintGenerateInDDL() {
		return columnDependencyConstraintGenerateInDDL;
	}

	public void setColumnDependencyConstraintGenerateInDDL(boolean generate) {
		columnDependencyConstraintGenerateInDDL = generate;
	}

	/**
	 * @return the name of that check constraint, "" for none
	 */
	public String getColumnDependencyConstraintGenerateName() {
		return columnDependencyConstraintGenerateName;
	}

	/**
	 * @return the child's columns of the key, in order
	 */
	public FKElement[] getColumns() {
		if (localFKIndex == null) {
			// A key with no index yet has no columns.
			return new FKElement[0];
		}
		// Every element of the index must be an FKElement; any other element makes toArray throw
		// ArrayStoreException.
		return (FKElement[]) localFKIndex.getElementsCollection().toArray(new FKElement[0]);
	}

	public boolean isBackupFK() {
		return isBackup();
	}

	/**
	 * Gives the child a column for each column of the parent's key that none of its columns
	 * refers to yet through this key.
	 */
	public void addAllFKElements() {
		// Needs both ends: without a child or a parent key, nothing is made.
		if (container == null || remoteKey == null) {
			return;
		}
		for (Object element : remoteKey.getElementsCollection()) {
			FKElement referred = (FKElement) element;
			// Only elements not yet referred to get a column, so calling this again makes no
			// duplicates.
			if (container.getFKColumn(this, referred) == null) {
				container.createColumnFK(referred, this);
			}
		}
	}

	public String getDeleteRule() {
		return deleteRule;
	}

	/**
	 * @param rule CASCADE, RESTRICT, SET NULL or NO ACTION
	 */
	public void setDeleteRule(String rule) {
		deleteRule = rule;
	}

	/**
	 * @return whether every child row must have a parent
	 */
	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	/**
	 * @return whether a child row may move to another parent
	 */
	public boolean isTransferable() {
		return transferable;
	}

	/**
	 * Takes the key as mandatory when all its columns are.
	 */
	public void resetMandatoryUsingColumns() {
		FKElement[] columns = getColumns();
		// Starts false for a key with no columns, so an empty key is never mandatory. For example,
		// two columns with one optional give false.
		boolean all = columns.length > 0;
		for (FKElement column : columns) {
			all &= column.isMandatory();
		}
		mandatory = all;
	}

	/**
	 * Sets the ends of the key from its columns: a key whose columns are all in the child's
	 * primary key ties the child to its parent (not transferable).
	 */
	public void resetEdgeParams() {
		KeyObject pk = container == null ? null : container.getPK();
		FKElement[] columns = getColumns();
		// A child with no primary key, or a key with no columns, leaves the key transferable.
		boolean inPK = pk != null && columns.length > 0;
		if (inPK) {
			for (FKElement column : columns) {
				// Membership is tested with equals against the primary key's elements, one column
				// at a time.
				inPK &= Arrays.asList(pk.getElements()).contains(column);
			}
		}
		transferable = !inPK;
	}
}
