/*
 * Holds a data types model's types in three typed sets, plus the list of references that elements
 * make to structured types. The create methods build a type owned by this part and add it to the
 * matching set, so a type made there is found by the set's lookups by name, ID or Hive definition.
 */
package oracle.dbtools.crest.model.design.datatypes;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The data types model of a design: its structured types, collection types and the references to
 * structured types.
 */
public class DataTypesDesign extends DesignPart {

	/**
	 * HiveTypeSet adds lookups by name, object ID and Hive definition on top of the list.
	 */
	private final HiveTypeSet<StructuredType> structuredTypeSet = new HiveTypeSet<StructuredType>();
	private final HiveTypeSet<CollectionType> collectionTypeSet = new HiveTypeSet<CollectionType>();
	private final HiveTypeSet<DistinctType> distinctTypeSet = new HiveTypeSet<DistinctType>();
	/**
	 * TypeElement.updateReference adds to this list, at most once per element.
	 */
	private final List<DTReference> dtReferenceSet = new ArrayList<DTReference>();

	public DataTypesDesign(Design design) {
		super(design);
		setName("DataTypes");
	}

	public HiveTypeSet<StructuredType> getStructuredTypeSet() {
		return structuredTypeSet;
	}

	public HiveTypeSet<CollectionType> getCollectionTypeSet() {
		return collectionTypeSet;
	}

	public HiveTypeSet<DistinctType> getDistinctTypeSet() {
		return distinctTypeSet;
	}

	public List<DTReference> getDTReferenceSet() {
		return dtReferenceSet;
	}

	public StructuredType createStructuredType() {
		// Binding the type to this part lets StructuredType.getAllSubTypes scan this part's
		// structured type set.
		StructuredType type = new StructuredType(this);
		structuredTypeSet.add(type);
		return type;
	}

	public CollectionType createCollectionType() {
		CollectionType type = new CollectionType(this);
		collectionTypeSet.add(type);
		return type;
	}
}
