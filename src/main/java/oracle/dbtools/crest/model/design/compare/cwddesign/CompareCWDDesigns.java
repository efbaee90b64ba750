package oracle.dbtools.crest.model.design.compare.cwddesign;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;

/**
 * A node of the tree that compares a relational design with a logical one (tables with entities,
 * indexes with keys).
 */
public class CompareCWDDesigns extends CompareObjectSelection {

	public CompareCWDDesigns(ModelIDObject object, String type) {
		// The type string is passed through unchanged. This class adds no state or behaviour of
		// its own.
		super(object, type);
	}
}
