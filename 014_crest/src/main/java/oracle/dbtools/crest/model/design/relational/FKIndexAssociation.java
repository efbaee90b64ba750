package oracle.dbtools.crest.model.design.relational;

import java.util.Arrays;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A foreign key: the index of the child table whose columns refer to a key of the parent table,
 * and what a delete of a parent row does.
 */
public class FKIndexAssociation extends DesignObject {

	private final Index localFKIndex;

	private final Index remoteIndex;

	private String deleteRule = "NO ACTION";

	private boolean mandatory;

	private boolean transferable = true;

	public FKIndexAssociation(DesignPart designPart, Index localFKIndex, Index remoteIndex) {
		super(designPart);
		this.localFKIndex = localFKIndex;
		this.remoteIndex = remoteIndex;
	}

	public Index getLocalFKIndex() {
		return localFKIndex;
	}

	public Index getRemoteIndex() {
		return remoteIndex;
	}

	public Table getRemoteTable() {
		return remoteIndex.getContainerWithKeyObject();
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
	 * Takes the key as mandatory when all its columns are.
	 */
	public void resetMandatoryUsingColumns() {
		boolean all = localFKIndex.getElements().length > 0;
		for (Column column : localFKIndex.getElements()) {
			all &= column.isMandatory();
		}
		mandatory = all;
	}

	/**
	 * Sets the ends of the key from its columns: the child end is mandatory when the key is, and
	 * a key whose columns are all in the child's primary key ties the child to its parent (not
	 * transferable).
	 */
	public void resetEdgeParams() {
		Index pk = localFKIndex.getContainerWithKeyObject().getPK();
		boolean inPK = pk != null && localFKIndex.getElements().length > 0;
		if (inPK) {
			for (Column column : localFKIndex.getElements()) {
				inPK &= Arrays.asList(pk.getElements()).contains(column);
			}
		}
		transferable = !inPK;
	}
}
