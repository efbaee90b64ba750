package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * An arc of foreign keys: of the keys in the arc (all referring to one table), exactly one applies
 * to a row of that table, told apart by the value of its discriminator column. A reverse arc is
 * enforced by a trigger on the tables of the keys.
 */
public class FKArc extends DesignObject {

	/**
	 * Returned itself by getFkeys: keys are added to and removed from the arc through that list.
	 */
	private final List<FKIndexAssociation> fkeys = new ArrayList<FKIndexAssociation>();

	/**
	 * Typed as FKContainer rather than Table, so an arc of a view's keys (see viewArc) fits too.
	 */
	private FKContainer table;

	private Column discriminatorColumn;

	/**
	 * Only a reverse arc is enforced by a trigger on the tables of its keys.
	 */
	private boolean reverse;

	private boolean viewArc;

	public FKArc(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * @return the keys of the arc, the list itself
	 */
	public List<FKIndexAssociation> getFkeys() {
		return fkeys;
	}

	/**
	 * @return the table the keys of the arc refer to
	 */
	public FKContainer getTable() {
		return table;
	}

	public void setTable(FKContainer table) {
		this.table = table;
	}

	public Column getDiscriminatorColumn() {
		return discriminatorColumn;
	}

	public void setDiscriminatorColumn(Column column) {
		discriminatorColumn = column;
	}

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	/**
	 * @return whether the arc is one of a view's keys
	 */
	public boolean isViewArc() {
		return viewArc;
	}

	public void setViewArc(boolean viewArc) {
		this.viewArc = viewArc;
	}
}
