package oracle.dbtools.crest.model.design.logical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.KeyObjectSet;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TopView;

/**
 * An entity of a logical model: its attributes, its unique identifiers (candidate keys), the
 * relations it takes part in, and its place in a hierarchy of entities (its supertype).
 */
public class Entity extends ContainerWithKeyObject {

	/**
	 * A shared empty array that only tells toArray the element type.
	 */
	private static final CandidateKey[] KEY_ARRAY_PROTOTYPE = new CandidateKey[0];

	private String shortName = "";

	private final List<Relation.Connection> connections = new ArrayList<Relation.Connection>();

	private final List<Relation> relations = new ArrayList<Relation>();

	private Entity hierarchicalParent;

	private Relation containerRelation;

	private final Map<String, String> referIDMap = new HashMap<String, String>();

	public Entity(DesignPart designPart) {
		super(designPart);
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		// null is stored as "", so getShortName never returns null.
		this.shortName = shortName == null ? "" : shortName;
	}

	@Override
	public KeyObject createKeyObject(String keyType) {
		// keyType is ignored, so every key of an entity is a candidate key.
		return createCandidateKey();
	}

	/**
	 * @return a new unique identifier of the entity, among its keys
	 */
	public CandidateKey createCandidateKey() {
		CandidateKey key = new CandidateKey(getDesignPart());
		// The key is added to the entity before it is returned.
		add(key);
		return key;
	}

	@Override
	protected KeyObjectSet createKeySet() {
		return new KeyObjectSet() {
			@Override
			public Object[] getProtoTypeArray() {
				return KEY_ARRAY_PROTOTYPE;
			}
		};
	}

	@Override
	public KeyObject[] getKeyArrayPrototype() {
		return KEY_ARRAY_PROTOTYPE;
	}

	/**
	 * @return a new attribute, the entity's last
	 */
	public Attribute createAttribute() {
		Attribute attribute = new Attribute(getDesignPart());
		add(attribute);
		return attribute;
	}

	public Attribute createAttribute(String name) {
		Attribute attribute = createAttribute();
		attribute.setName(name);
		return attribute;
	}

	/**
	 * Attaches an end of a relation to the entity.
	 */
	public void add(Relation.Connection connection) {
		// A connection already attached is ignored.
		if (!connections.contains(connection)) {
			connections.add(connection);
		}
	}

	public void remove(Relation.Connection connection) {
		connections.remove(connection);
	}

	public void addRelationToRelationCollections(Relation relation) {
		if (!relations.contains(relation)) {
			relations.add(relation);
		}
	}

	public void removeRelationFromRelationCollections(Relation relation) {
		relations.remove(relation);
	}

	/**
	 * @return the relations the entity takes part in
	 */
	public List<Relation> getRelations() {
		return relations;
	}

	/**
	 * @return the entity's supertype, null for none
	 */
	public Entity getHierarchicalParent() {
		return hierarchicalParent;
	}

	public void setHierarchicalParent(Entity parent) {
		hierarchicalParent = parent;
	}

	/**
	 * Same effect as setHierarchicalParent(null).
	 */
	public void setHierarchicalParentToNull() {
		hierarchicalParent = null;
	}

	/**
	 * Makes the entity a subtype of the source of the inheritance relation.
	 */
	public void joinInheritanceRelation(Relation relation, Entity source) {
		// The relation is recorded once. From then on the entity's key comes from the source
		// through getHierarchicalPK.
		addRelationToRelationCollections(relation);
		setHierarchicalParent(source);
	}

	/**
	 * @return the primary key of the top of the entity's hierarchy (a subtype is identified as
	 *         its supertype is)
	 */
	public KeyObject getHierarchicalPK() {
		// Walks up to the top of the hierarchy. With C under B under A, C gets A's primary key
		// even if C has its own. A loop of parents never returns.
		return hierarchicalParent == null ? getPK() : hierarchicalParent.getHierarchicalPK();
	}

	/**
	 * Makes the entity the one holding the attributes of the relation.
	 */
	public void setContainerRelation(Relation relation) {
		containerRelation = relation;
	}

	/**
	 * @return the object IDs to give the foreign key attributes made anew, by the ID of the
	 *         attribute each stands for
	 */
	public Map<String, String> getReferIDMap() {
		return referIDMap;
	}

	/**
	 * @return the attributes that the relation made in this entity
	 */
	public List<Attribute> getAllElementsListGeneratedBy(Relation relation) {
		List<Attribute> list = new ArrayList<Attribute>();
		// Every element is cast to Attribute. Matching is by generator ID equal to the relation's
		// object ID, so relation must not be null.
		for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			if (relation.getObjectID().equals(attribute.getGeneratorID())) {
				list.add(attribute);
			}
		}
		return list;
	}

	/**
	 * @return the attribute of this entity, none of those taken already, that best stands for the
	 *         key attribute of a parent: one that refers to it, else one of the same name (any
	 *         case); null for none
	 */
	public Attribute findBestMatchForFKattr(Attribute fkattr, List taken) {
		Attribute byName = null;
		// An attribute that refers to fkattr is returned at once, even after a name match. Only
		// the first name match is kept. For example, with [ID, CUST_ID referring to fkattr] and
		// fkattr named ID, the result is CUST_ID.
		for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			if (taken.contains(attribute)) {
				continue;
			}
			if (fkattr.getObjectID().equals(attribute.getReferedAttribute())) {
				return attribute;
			}
			if (byName == null && attribute.getName().equalsIgnoreCase(fkattr.getName())) {
				byName = attribute;
			}
		}
		return byName;
	}

	/**
	 * @return the entity's views in the diagram
	 */
	public Collection<TopView> getAllViews(DesignPartView dpv) {
		List<TopView> views = new ArrayList<TopView>();
		// A null diagram or no view gives an empty collection. There is never more than one view.
		TopView view = dpv == null ? null : dpv.getViewFor(this);
		if (view != null) {
			views.add(view);
		}
		return views;
	}

	/**
	 * @return the diagrams of the logical model that show the entity
	 */
	public Collection<DesignPartView> getAffectedDPVs() {
		List<DesignPartView> dpvs = new ArrayList<DesignPartView>();
		// Only the logical model's main view is checked. Without a design the result is empty.
		DesignPartView main = getDesign() == null ? null : getDesign().getLogicalDesign().getMainView();
		if (!getAllViews(main).isEmpty()) {
			dpvs.add(main);
		}
		return dpvs;
	}

	@Override
	public Attribute getExactRefToStructurtedType(StructuredType type, ContainerObject cont) {
		// Narrows the base result to Attribute, so the base must give an Attribute for an entity.
		return (Attribute) super.getExactRefToStructurtedType(type, cont);
	}

	@Override
	public Attribute getRefToStructurtedType(StructuredType type, ContainerObject cont) {
		return (Attribute) super.getRefToStructurtedType(type, cont);
	}
}
