package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A key of a view: its primary or unique key, or the index of one of its foreign keys.
 */
public class ViewIndex extends Index {

	public ViewIndex(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * Makes the index of the view's foreign key.
	 */
	public ViewIndex(DesignPart designPart, FKIndexAssociation fk) {
		super(designPart);
		// The link goes both ways. The index points at the key and the key at the index, so either
		// can find the other.
		setFKAssociation(fk);
		fk.setLocalFKIndex(this);
	}

	@Override
	protected ContainedObject[] getElementArrayPrototype() {
		// The elements of a view's key are view columns.
		return new ColumnView[0];
	}

	public TableView getView() {
		return (TableView) getContainerWithKeyObject();
	}
}
