/*
 * Binds a structured type of the model to a storage design, adding no state or behaviour of its
 * own, and hands both kinds of construction straight to its parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxy;

/**
 * The storage of a structured type in the maker's database.
 */
public class StructuredTypeProxyOracle extends StructuredTypeProxy {

	public StructuredTypeProxyOracle(StructuredType object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	/**
	 * Takes the design, identifier and long name in place of a model object; the parent decides
	 * how they are used.
	 */
	public StructuredTypeProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

}
