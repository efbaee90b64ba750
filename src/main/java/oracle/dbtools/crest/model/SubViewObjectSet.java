package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.placeholder.PlaceHolder;

/**
 * The placeholders of the subordinate displays of a diagram, under a name.
 */
public class SubViewObjectSet extends DesignObjectSet {

	private static final DesignObject[] PROTO_ARRAY = new DesignObject[0];

	private final boolean sortable;

	/**
	 * @param sortable whether a view may sort the displays
	 */
	public SubViewObjectSet(DesignPart designPart, String name, boolean sortable) {
		// designPart must not be null; the name and design are set before the set is used.
		setName(name);
		setDesign(designPart.getDesign());
		this.sortable = sortable;
	}

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "Display"; //$NON-NLS-1$
	}

	@Override
	public boolean canSort() {
		return sortable;
	}

	/**
	 * @return whether a placeholder of the set stands for the object
	 */
	public boolean containsObject(Object object) {
		for (Object element : toArray()) {
			// Matched by identity, so only the same instance counts, not an equal one.
			if (element instanceof PlaceHolder && ((PlaceHolder) element).getObject() == object) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the placeholder that stands for the object.
	 */
	public void removePlaceHolderFor(Object object) {
		// Iterates the array from toArray, so remove can run inside the loop. Only the first
		// matching placeholder is removed.
		for (Object element : toArray()) {
			if (element instanceof PlaceHolder && ((PlaceHolder) element).getObject() == object) {
				remove((ModelObject) element);
				return;
			}
		}
	}
}
