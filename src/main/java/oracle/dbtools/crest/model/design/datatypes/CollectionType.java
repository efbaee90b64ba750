package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A collection type: an array of the type of its element.
 */
public class CollectionType extends Datatype {

	private TypeElement elementType;

	/**
	 * The default, false, makes a new type a nested table.
	 */
	private boolean arrayType;

	private int maxElement;

	public CollectionType(DesignPart designPart) {
		super(designPart);
		// A new type always has an element type. Setting null later makes the Hive presentation
		// throw.
		elementType = new TypeElement(designPart);
	}

	public TypeElement getElementType() {
		return elementType;
	}

	public void setElementType(TypeElement elementType) {
		this.elementType = elementType;
	}

	/**
	 * @return whether the type is a VARRAY (else a nested table)
	 */
	public boolean isArrayType() {
		return arrayType;
	}

	/**
	 * Makes the type a VARRAY.
	 */
	public void setArrayType() {
		arrayType = true;
	}

	/**
	 * Makes the type a nested table.
	 */
	public void setCollectionType() {
		arrayType = false;
	}

	public void setMaxElement(int maxElement) {
		this.maxElement = maxElement;
	}

	@Override
	public String getDataTypePresentationForHive() {
		// If the element's presentation is "int", this gives "array<int>".
		return "array<" + elementType.getDataTypePresentationForHive() + ">";
	}
}
