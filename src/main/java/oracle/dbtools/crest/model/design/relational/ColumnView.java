package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A column of a view of a relational model: it shows a column of a table or view, or an
 * expression.
 */
public class ColumnView extends AbstractViewElement {

	/**
	 * Makes a column not tied to any foreign key; the other constructor is for a key's column.
	 */
	public ColumnView(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * Makes the column of the view's foreign key that refers to the parent's column.
	 */
	public ColumnView(DesignPart designPart, FKElement referred, FKIndexAssociation fk) {
		super(designPart, referred, fk);
	}
}
