package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The foreign keys of a relational model.
 */
public class FKIndexAssociationSet extends DesignObjectSet {

	public static final FKIndexAssociation[] PROTOTYPE_ARRAY = new FKIndexAssociation[0];

	@Override
	public Object[] getProtoTypeArray() {
		return PROTOTYPE_ARRAY;
	}

	/**
	 * @return the keys whose child or parent is the container
	 */
	public List<FKIndexAssociation> getAssociationsWith(FKContainer container) {
		List<FKIndexAssociation> list = new ArrayList<FKIndexAssociation>();
		for (Object fk : elements) {
			FKIndexAssociation association = (FKIndexAssociation) fk;
			if (association.getTable() == container || association.getRemoteTable() == container) {
				list.add(association);
			}
		}
		return list;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "FK";
	}
}
