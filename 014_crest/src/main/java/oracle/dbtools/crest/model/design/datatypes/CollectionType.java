package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A collection type: an array of the type of its element.
 */
public class CollectionType extends Datatype {

	private final TypeElement elementType;

	public CollectionType(DesignPart designPart) {
		super(designPart);
		elementType = new TypeElement(designPart);
	}

	public TypeElement getElementType() {
		return elementType;
	}

	@Override
	public String getDataTypePresentationForHive() {
		return "array<" + elementType.getDataTypePresentationForHive() + ">";
	}
}
