package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.ModelObjectSet;

/**
 * The objects of one kind of a design part.
 */
public abstract class DesignObjectSet extends ModelObjectSet {
}
