package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The foreign keys of a relational model.
 */
public class FKIndexAssociationSet extends DesignObjectSet {

	/**
	 * Empty, so one shared instance can serve every set as its array prototype.
	 */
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
			// Compared by identity, so a key whose child and parent are both the container is
			// listed once, not twice.
			if (association.getTable() == container || association.getRemoteTable() == container) {
				list.add(association);
			}
		}
		return list;
	}

	/**
	 * @return the key of that name whose child is in that schema, null for none
	 */
	public FKIndexAssociation getBySchemaAndName(String schema, String name) {
		for (Object fk : elements) {
			FKIndexAssociation association = (FKIndexAssociation) fk;
			// A key with no child table is passed over, since its schema cannot be read.
			if (association.getName().equals(name) && association.getTable() != null
					&& association.getTable().getSchema().equals(schema)) {
				return association;
			}
		}
		return null;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "FK";
	}
}
