package oracle.dbtools.crest.model.design;

import java.util.Iterator;

/**
 * A set of placeholders of design objects that belong elsewhere.
 */
public class DesignObjectCollection extends DesignObjectSet {

	private static final DesignObject[] PROTO_ARRAY = new DesignObject[0];

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "PH"; //$NON-NLS-1$
	}

	private Object elementDescriptor;

	public void setElementDescriptor(Object elementDescriptor) {
		this.elementDescriptor = elementDescriptor;
	}

	/**
	 * @return whether a placeholder of the set stands for the object
	 */
	public boolean containsPlaceHolderFor(DesignObject object) {
		Iterator it = iterator();
		while (it.hasNext()) {
			Object element = it.next();
			// Matches by identity, not by equals.
			if (element instanceof DesignObjectPlaceHolder && ((DesignObjectPlaceHolder) element).getDesignObject() == object) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the first placeholder that stands for the object.
	 */
	public void removePlaceHolderFor(DesignObject object) {
		// Iterating the toArray copy lets the loop remove from the set without disturbing the
		// iteration.
		for (Object element : toArray()) {
			if (element instanceof DesignObjectPlaceHolder && ((DesignObjectPlaceHolder) element).getDesignObject() == object) {
				remove((DesignObjectPlaceHolder) element);
				return;
			}
		}
	}
}
