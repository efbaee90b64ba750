/*
 * Keeps a relation's foreign-key attributes in step with the key of the entity at each end. The
 * constructor registers on the relation and both entities, then builds the list for the source and
 * target endpoints. makeAttributesForEndpoint picks the referenced key and decides whether the
 * endpoint should carry foreign keys. It then reuses, creates or removes attributes through
 * reuseCreateOrRemoveFKAttributes, orders them as in the key, updates the child's primary key for
 * identifying relations and moves listening to the chosen key. The per-endpoint lists and the
 * cached sourcePk/targetPk are shared state, and the static CAN_SYNCHRONIZE plus needSync defer
 * rebuilds that reSync later replays.
 */
package oracle.dbtools.crest.model.design.logical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.ContainerObjectEvent;
import oracle.dbtools.crest.model.design.ContainerObjectListener;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.util.logging.Logger;

public class FKAttributeManager implements ObjectListener, ContainerObjectListener {

	/**
	 * Empty typed array passed to toArray so the returned arrays are really Attribute[] and the
	 * casts succeed.
	 */
	private static final Attribute[] ATTRIBUTE_ARRAY_PROTOTYPE = new Attribute[0];

	/**
	 * Shared by every manager because it is static; while false, makeAttributesForEndpoint only
	 * records needSync and returns, so rebuilds reached during primary key creation are deferred.
	 */
	public static boolean CAN_SYNCHRONIZE = true;
	private Relation relation;
	/**
	 * Set whenever a rebuild was skipped; reSync checks it before rebuilding both endpoints.
	 */
	private boolean needSync = false;
	/**
	 * Per-instance counterpart of CAN_SYNCHRONIZE, checked at the same point.
	 */
	private boolean canSync = true;

	/**
	 * Foreign-key attributes generated for the source endpoint, in the referenced key's order;
	 * getFKSetFor selects it for source connections and getFKAttributes for index 0.
	 */
	private List sourceAttributes = new ArrayList();
	private List targetAttributes = new ArrayList();
	private Entity source;
	private Entity target;

	/**
	 * Key listened to for each side, stored under the side of the entity that owns it;
	 * getKeyForEndPoint returns it as the first choice for the referenced key.
	 */
	private CandidateKey sourcePk;
	private CandidateKey targetPk;

	private Map fkSort = new HashMap();

	private static final Logger LOGGER=new Logger(FKAttributeManager.class);

	/**
	 * Both endpoints are built at once, and makeAttributesForEndpoint calls getDesign() before the
	 * validity check, so the relation needs a design part here; null entities are simply not
	 * listened to.
	 */
	public FKAttributeManager(Relation relation){
		this.relation=relation;
		relation.addObjectListener(this);
		source=relation.getSourceEntity();
		target=relation.getTargetEntity();
		if(source != null){
			source.addObjectListener(this);
		}
		if(target != null){
			target.addObjectListener(this);
		}
		makeAttributesForEndpoint(relation.getSourceConnection());
		makeAttributesForEndpoint(relation.getTargetConnection());
	}

	/**
	 * Empty: object notifications from the relation, entities and keys trigger no work, so
	 * rebuilds within this class happen only at construction and in reSync.
	 */
	public void changed(DesignObject object, ObjectChangeEvent event) {
	}

	public void changed(ContainerObject container, ContainerObjectEvent event) {
	}

	/**
	 * When false, makeAttributesForEndpoint returns without touching any list.
	 */
	private boolean isValid(){
		return relation!=null&&relation.isValid();
	}
	private boolean isInvalid(){
		return !isValid();
	}
	private Design getDesign(){
		return relation.getDesignPart().getDesign();
	}
	private void makeAttributesForEndpoints(){
		makeAttributesForEndpoint(relation.getSourceConnection());
		// Each endpoint keeps its own FK list, so a self-reference rebuilds both ends too.
		makeAttributesForEndpoint(relation.getTargetConnection());
	}
	/**
	 * Replays both endpoints only when an earlier rebuild was deferred and synchronization is
	 * enabled again.
	 */
	public void reSync() {
		if(CAN_SYNCHRONIZE){
			if (needSync) {
				makeAttributesForEndpoints();
			}
		}
	}
	/**
	 * Returns the cached key for that side, which is null until a rebuild has stored one; the
	 * caller then falls back to the entity's own keys.
	 */
	public CandidateKey getKeyForEndPoint(Relation.Connection endPoint){
		if( endPoint.isSource() ){
			return getSourcePk();
		}else{
			return getTargetPk();
		}
	}
	/**
	 * The endpoint's entity is the child that receives foreign-key attributes; the other entity
	 * supplies the referenced key.
	 */
	private void makeAttributesForEndpoint(Relation.Connection endPoint){
		if(!CAN_SYNCHRONIZE || !canSync){
			needSync = true;
			return ;
		}
		// The setting is read before the validity check and is used both for choosing the parent
		// key and for giving the child a primary key.
		boolean useFirstUnique = getDesign().getSettings().isUseFirstUniqueForIdentifyingRelation();
		if(isInvalid()){
			return ;
		}
		Entity other=endPoint.getOtherEntity();
		CandidateKey pk = null;
		boolean isPKProvider = false;
		Relation rel = endPoint.getRelation();
		// With a surrogate key, pk stays null and isPKProvider false, so control always reaches
		// the else branch below.
		if( !relation.isUseSurrogateKey() ){
			// Key choice order: the cached key for the other side, then the other entity's
			// hierarchical primary key, then its primary key or first unique key if the setting
			// allows it.
			pk = getKeyForEndPoint(endPoint.getOtherConnection());
			if ( pk == null ){
				pk = (CandidateKey)other.getHierarchicalPK();
			}
			if ( pk == null && useFirstUnique ){
				pk = (CandidateKey)other.getPKorUnique();
			}
			// The other entity counts as key provider only if one of the relation's provider
			// endpoints resolves to that very entity.
			int[] endps = rel.getPKProviderEndPoint();
			for( int ss=0; ss< endps.length; ss++ ){
				if( rel.getEntity(endps[ss])== other  ){
					isPKProvider = true;
				}
			}
		}
		List fkattributes = getFKSetFor(endPoint);
		// Snapshot taken before any change, so the event at the end fires only when the list
		// differs.
		List fk_copy = new ArrayList(fkattributes);
		// The endpoint carries foreign keys when the other entity provides a key, the relation is
		// not being removed, a key was found, and either this end is one and the other is not, or
		// the other end is one and there is no dominant role, this end is one with the other
		// entity dominant, or the relation is identifying and this end is not one. Example: in a
		// one-to-one relation whose dominant role is the other entity, this endpoint gets foreign
		// keys, while the opposite endpoint, whose other entity is not dominant, does not.
		if( isPKProvider && !endPoint.getRelation().getIsBeingRemoved() && ( pk != null && ( ( endPoint.isOneCardinality() && !endPoint.getOtherConnection().isOneCardinality()  ) || ( endPoint.getOtherConnection().isOneCardinality()  &&
		( rel.getDominantRole() == rel.getNONEEntity() ||
				( endPoint.isOneCardinality() && other == rel.getDominantRole()  ) ||
				( rel.isIdentifying() && !endPoint.isOneCardinality() ) ) ) )		 ) ){
			// Parent key attributes in key order; they drive both reuse and ordering.
			Attribute[] attributes = (Attribute[])pk.getElementsCollection().toArray(new Attribute[0]);
			// reuse already existing fkattributes
			reuseCreateOrRemoveFKAttributes(attributes, fkattributes, endPoint );
			Attribute[] reusables = (Attribute[])fkattributes.toArray(new Attribute[0]);
			fkattributes.clear(); // will have to keep the order as close to pk as possible
			// matching the fkattributes and attributes  in order
			for ( int i = 0; i < attributes.length; i++) {
				for ( int j = 0; j < reusables.length; j++) {	// fetching fks in correct order as close to parent key as possible
					if ( reusables[j].getDelegate() != null && reusables[j].getDelegate().equals(attributes[i]) ) {
						fkattributes.add(reusables[j]);
						break;
					}
				}
			}
			// An identifying relation makes the relation part of the child's primary key, so the
			// child must first have one.
			if( endPoint.getRelation().isIdentifying() ){
				if( !endPoint.getEntity().hasPK() ){
					try{
						// The listener is removed while the key is created and restored in the
						// outer finally, even if creation fails.
						endPoint.getEntity().removeObjectListener(this);
						KeyObject key = null;
						// With the setting on, an existing primary or unique key is promoted;
						// otherwise a new candidate key is named by the design's naming standard.
						if ( useFirstUnique ){
							key = endPoint.getEntity().getPKorUnique();
						}
						try{
							// Restored to true, not to its earlier value, once the key is marked
							// primary.
							CAN_SYNCHRONIZE = false;
							if(key==null){
								key = endPoint.getEntity().createCandidateKey();
								key.setName(ApplyAttributesNamingStandards.createPrimaryIdentifierName(
									endPoint.getEntity().getName(), endPoint.getEntity().getShortName(), getDesign().getDesignLevelSettings().getNamingStandardRule() ));
							}
							key.setPK(true);
						}finally{
							CAN_SYNCHRONIZE=true;
						}
					}finally{
						endPoint.getEntity().addObjectListener(this);
					}
				}
				// During loading the relation is not added to the key; outside loading getPK() is
				// expected to be non-null after the block above.
				if(!getDesign().isLoading()){
					Entity end=endPoint.getEntity();
					CandidateKey pkey=(CandidateKey)end.getPK();
					pkey.addElement(relation );
					pkey.setDirty(true);
				}
			}else{
				// Non-identifying: the relation leaves the child's primary key, which is marked
				// dirty only outside loading.
				Entity end=endPoint.getEntity();
				CandidateKey pkey=(CandidateKey)end.getPK();
				if(pkey!=null){
					pkey.removeElement(relation);
					if(!getDesign().isLoading()){
						pkey.setDirty(true);
					}
				}
			}

			// Listening moves from the previously cached key to pk, cached under the other side so
			// getKeyForEndPoint finds it on the next rebuild.
			CandidateKey previous = getPkListeneningTo( endPoint.getOtherConnection() );
			if( previous!= null ){
				previous.removeObjectListener(this);
				previous.removeContainerListener(this);
			}
			pk.addObjectListener(this);
			pk.addContainerListener(this);
			setPkListeneningTo(endPoint.getOtherConnection(), pk);

		}else{
			// A surrogate-key identifying relation on an endpoint that is not one still puts the
			// relation into the child's primary key, but no attributes are generated.
			if( rel.isUseSurrogateKey() && rel.isIdentifying() && !endPoint.isOneCardinality() ){
					if( !endPoint.getEntity().hasPK() ){
						try{
							endPoint.getEntity().removeObjectListener(this);
							KeyObject key = null;
							if ( useFirstUnique ){
								key = endPoint.getEntity().getPKorUnique();
							}
							try{
								CAN_SYNCHRONIZE = false;
								if(key==null){
									key = endPoint.getEntity().createCandidateKey();
									key.setName(ApplyAttributesNamingStandards.createPrimaryIdentifierName(
										endPoint.getEntity().getName(), endPoint.getEntity().getShortName(), getDesign().getDesignLevelSettings().getNamingStandardRule() ));
								}
								key.setPK(true);
							}finally{
								CAN_SYNCHRONIZE=true;
							}
						}finally{
							endPoint.getEntity().addObjectListener(this);
						}
					}
					if(!getDesign().isLoading()){
						Entity end=endPoint.getEntity();
						CandidateKey pkey=(CandidateKey)end.getPK();
						pkey.addElement(relation );
						pkey.setDirty(true);
					}
			}else{
				// Otherwise listening to the previous key stops; the cached reference itself is
				// left in place.
				KeyObject previous = getPkListeneningTo( endPoint.getOtherConnection() );
				if( previous!= null ){
					previous.removeObjectListener(this);
					previous.removeContainerListener(this);
				}
				// Structured-type-based entities keep their attributes; for others each attribute
				// is made writable, removed and stripped of its delegate so it no longer points at
				// a parent key attribute.
				if ( !endPoint.getEntity().isBST() ) {
					Attribute[] fks = (Attribute[])fkattributes.toArray(new Attribute[0]);
					for( int i=0; i<fks.length; i++ ){
						fks[i].setTemporaryWriteable(true);
						fks[i].remove();
						fks[i].setDelegate(null);
						fks[i].setTemporaryWriteable(false);
					}
					fkattributes.clear(); // need to clear this set, it is set that handles fk attributes for this relation
					if(!getDesign().isLoading()){
						Entity end=endPoint.getEntity();
						CandidateKey pkey=(CandidateKey)end.getPK();
						if(pkey!=null){
							pkey.removeElement(relation);
							pkey.setDirty(true);
						}
					}
				}
			}
		}
		// List equality compares order as well as members, so a pure reordering also fires the
		// change event.
		if( !fk_copy.equals(fkattributes) ){
			relation.fireFK_AttributesChanged();
		}
	}
	/**
	 * Fills fkattributes with this relation's attributes on the child, matched to the parent key
	 * attributes, creating missing ones and ordering the result as the key.
	 */
	private void reuseCreateOrRemoveFKAttributes( Attribute[] attributes, List fkattributes,
		Relation.Connection connection){
		Entity ent = connection.getEntity();
		Entity other = connection.getOtherEntity();
		// Taken when neither entity is structured-type-based, or only the other one is but the key
		// is non-empty and its first attribute is not an OID.
		if(!ent.isBST() && (!other.isBST() || (attributes.length !=0 && !(attributes[0].isOid() )))){
			// incoming and outcomming elements
			List list = connection.getEntity().getAllElementsListGeneratedBy(relation);
			list = replacePlainWithFKAttributes(connection, list);
			fkattributes.clear();
			fkattributes.addAll(list);
		} else if ( ent.isBST() ) {
			if ( other.isBST() ) {
				Attribute attr = ent.getExactRefToStructurtedType(other.getBasedOnStructuredType(), other);
				if(attr==null)
					attr = ent.getRefToStructurtedType(other.getBasedOnStructuredType(), other);

				if ( attr != null ) {
					replaceRefWithFKAttribute(attr, connection );
				} else {
					matchPKtoFKattributes( ent, other, connection );
				}
			} else { // other is not BST, so it does not have OID ...
				matchPKtoFKattributes( ent, other, connection );
			}
		// 1 BST, implicitely one attribute to match, plus refers
		} else if ( other.isBST() ) { // some element needs to be added
			Attribute attr = ent.getExactRefToStructurtedType(other.getBasedOnStructuredType(), other);
			if(attr==null)
				attr = ent.getRefToStructurtedType(other.getBasedOnStructuredType(), other);

			if ( attr == null ) {
				createRefToStructuredType(other.getBasedOnStructuredType(), connection);
			} else {
				replaceRefWithFKAttribute(attr, connection );
			}
			List list = connection.getEntity().getAllElementsListGeneratedBy(relation);
			fkattributes.clear();
			fkattributes.addAll(list);
		}
		// replace or create the attributes here
		Attribute[] reusables = (Attribute[])fkattributes.toArray(new Attribute[0]);
		// Keeps only attributes whose delegate equals one of the key attributes. Example: key (A,
		// B) and reusables delegating to A and C leaves just the one delegating to A.
		List list = new ArrayList();
		for ( int i = 0; i < reusables.length; i++) {
			boolean found = false;
			for ( int j = 0; j < attributes.length; j++) {
				if ( reusables[i].getDelegate() != null &&
					reusables[i].getDelegate().equals(attributes[j]) ) {
					found = true;
					break;
				}
			}
			if ( found ) {
				list.add(reusables[i]);
				found = false;
			}
		}
		reusables = (Attribute[])list.toArray(new Attribute[0]);
		// attributes coming from pk of parent table
		if ( reusables.length < attributes.length ) { // needs to create some attributes
			for ( int i = 0; i < attributes.length; i++) { // look for attribute in already existing list
				boolean found = false;
				for ( int j = 0; j < reusables.length; j++) {
					if ( reusables[j].getDelegate() != null &&
						reusables[j].getDelegate().equals(attributes[i]) ) {
						found = true;
						break;
					}
				}
				if ( !found ) { // need to create a new attribute
					if( !(attributes[i].getContainer()==ent && attributes[i].isFKAttribute() && attributes[i].getDelegate()!=null
							&& attributes[i].getDelegate().getContainer()==ent) ){
						if ( !ent.isBST()) {
							createAttribute( connection, attributes[i] );
						}
					}
				}
			}
		}
		// order the generated attributes as in the parent key
		list = connection.getEntity().getAllElementsListGeneratedBy(relation);
		List ord_list = new ArrayList();
		for ( int i = 0; i < attributes.length; i++) {
			boolean found = false;
			Attribute attr = null;
			for ( int j = 0; j < list.size(); j++) {
				attr = (Attribute)list.get(j);
				if ( attr.getDelegate() != null &&
					attr.getDelegate() == attributes[i]
				 ) {
					found = true;
					break;
				}
			}
			if ( found && attr != null ) {
				ord_list.add(attr);
			}
		}
		fkattributes.clear();
		fkattributes.addAll(ord_list);
	};
	/**
	 * Both helpers choose the slot by whether the connection is the source.
	 */
	private CandidateKey getPkListeneningTo( Relation.Connection endPoint ){
		return (endPoint.isSource()?sourcePk:targetPk);
	}
	private void setPkListeneningTo( Relation.Connection endPoint, CandidateKey pk  ){
		if( endPoint.isSource() ){
			sourcePk = pk;
		}else{
			targetPk = pk;
		}
	}
	/**
	 * Each parent primary key element needs a best child match not already picked; the first miss
	 * returns with nothing changed. Matches are then paired with getElements() by position.
	 */
	private void matchPKtoFKattributes( Entity child, Entity parent, Relation.Connection connection ) {
		KeyObject pk = parent.getPK();
		if ( pk != null ) {
			List list = new ArrayList();
			Iterator it = pk.getElementsCollection().iterator();
			while( it.hasNext() ){
				Attribute fkattr = (Attribute)it.next();
				Attribute attr = child.findBestMatchForFKattr(fkattr,list);
				if ( attr == null ) {
					return;
				}
				list.add(attr);
			}
			Object[] fks = pk.getElements();	// gets list in right order
			if ( list.size() == fks.length ) { // ok we have matching attributes
				fkSort.clear();
				for ( int i=0; i< fks.length; i++) {
					Attribute fkattr = (Attribute)fks[i];
					Attribute attr = (Attribute)list.get(i);
					attr.setReferedAttribute(fkattr.getObjectID());
					attr.setGeneratorID(relation.getObjectID());
					replacePlaneWithFKAttribute(attr, connection);
				}
			}
		}
	}
	/**
	 * For a structured-type-based other entity with an OID, the attribute is redirected to that
	 * OID; it is then bound to the connection, this relation's generator ID and the other entity's
	 * scope.
	 */
	private void replaceRefWithFKAttribute(Attribute attribute,
			Relation.Connection connection) {
		Entity other = connection.getOtherEntity();
		Attribute refAttribute = null;
		String refid = attribute.getReferedAttribute();
		if(other.isBST()) {
			Attribute oidel=(Attribute) other.getOidElement();
			if (oidel != null){
				refid=oidel.getObjectID();
				refAttribute=oidel;
			}
		}
		attribute.setTemporaryWriteable(true);
		if ( refid != null ) {
			attribute.setReferedAttribute(refid);
		}
		if(refAttribute != null){
			attribute.setDelegate(refAttribute);
		}
		attribute.setConnection(connection);
		attribute.setGeneratorID(relation.getObjectID());
		attribute.setScopeId(other.getObjectID());
		attribute.setTemporaryWriteable(false);
	}
	/**
	 * An existing referred ID is kept; the OID is the fallback only when it is null, and a
	 * referred ID that resolves to an Attribute in the design replaces the OID as delegate.
	 */
	private void replacePlaneWithFKAttribute(Attribute attribute,
		Relation.Connection connection) {
		Entity other = connection.getOtherEntity();
		Attribute refAttribute = null;
		String refid = attribute.getReferedAttribute();
		if(refid == null && other.isBST()) {
			Attribute oidel=(Attribute) other.getOidElement();
			if (oidel != null){
				refid=oidel.getObjectID();
				refAttribute=oidel;
			}
		}
		if (refid != null) {
			Object obj = attribute.getDesign().getDesignObject(refid);
			if (obj instanceof Attribute) {
				refAttribute = (Attribute) obj;
			}
		}
		attribute.setTemporaryWriteable(true);
		if ( refid != null ) {
			attribute.setReferedAttribute(refid);
		}
		if(refAttribute != null){
			attribute.setDelegate(refAttribute);
		}
		attribute.setConnection(connection);

		attribute.setTemporaryWriteable(false);
	}
	/**
	 * Returns null unless the other entity is structured-type-based and has an OID element; the
	 * new reference attribute is named after the type and points at the OID only when the type is
	 * a parent of the other entity's type.
	 */
	private Attribute createRefToStructuredType( StructuredType type, Relation.Connection connection ){
		Entity entity=connection.getEntity();
		Entity other=connection.getOtherEntity();
		Attribute attribute=(Attribute)other.getOidElement();
		if( attribute!=null && other.isBST()){
			String obId = entity.getReferIDMap().get(attribute.getObjectID());
			Attribute fkattribute=createAttribute(entity.getDesignPart(), connection, attribute, attribute.getDesign(), obId, attribute);
			fkattribute.setTemporaryWriteable(true);
			fkattribute.setScopeId(other.getObjectID());
			fkattribute.setGeneratorID(connection.getRelation().getObjectID());
			fkattribute.setUse((short) 3);
			fkattribute.setReference(true);
			fkattribute.setStructuredType(type);
			if(attribute != null && other.isBST()){
				if(type.isParentOf(other.getBasedOnStructuredType())){
					fkattribute.setReferedAttribute(attribute.getObjectID());
				}
			}

			String name = type.getName();
			fkattribute.setName(name);


			fkattribute.setTemporaryWriteable(false);
			return fkattribute;
		}
		return null;
	}
	/**
	 * The object ID is looked up in the child's refer-ID map under the parent attribute's ID, so
	 * an ID recorded earlier can be given to the new attribute; its name comes from the parent's
	 * short name.
	 */
	private Attribute createAttribute(Relation.Connection connection, Attribute attribute) {
		Entity entity=connection.getEntity();
		String obId = entity.getReferIDMap().get(attribute.getObjectID());
		Attribute fkattribute=createAttribute(entity.getDesignPart(), connection, attribute,
				attribute.getDesign(), obId, attribute);
		fkattribute.setTemporaryWriteable(true);
		fkattribute.setScopeId(attribute.getScopeId());
		fkattribute.setAllowSubtypeSubstitution(attribute.isAllowSubtypeSubstitution());
		fkattribute.setRestrictedTypeSubstitution(attribute.isRestrictedTypeSubstitution());
		List list=fkattribute.getPermittedSubTypes();
		list.clear();
		list.addAll(attribute.getPermittedSubTypes());
        fkattribute.setReferedAttribute(attribute.getObjectID());

		fkattribute.setName(attribute.getShortName());
		fkattribute.setTemporaryWriteable(false);
		return fkattribute;
	}
	/**
	 * Copies type and substitution settings from the parent attribute, then registers the new
	 * attribute with the child entity, the logical design's attribute set and this endpoint's
	 * list; a rejected set addition is only logged.
	 */
	private Attribute createAttribute(DesignPart designPart, Relation.Connection connection, Attribute attribute, Design design, String objectId, Attribute delegate) {
		Attribute fkattribute=new Attribute(designPart);
		fkattribute.setContainer(connection.getEntity());
		fkattribute.setTemporaryWriteable(true);
		fkattribute.setConnectionIfNull(connection);

		fkattribute.setDesign(design);
		fkattribute.setDelegate(delegate);

		fkattribute.setComment(attribute.getComment() );
		fkattribute.setUse(attribute.getUse());
		fkattribute.setReference(attribute.isReference());
		fkattribute.setStructuredType(attribute.getStructuredType());

		fkattribute.setStructAttributeID(attribute.getStructAttributeID());
		fkattribute.setRestrictedTypeSubstitution(attribute
				.isRestrictedTypeSubstitution());
		List list = fkattribute.getPermittedSubTypes();
		list.clear();
		list.addAll(attribute.getPermittedSubTypes());
		fkattribute.setScopeId(attribute.getScopeId());
		fkattribute.setAllowSubtypeSubstitution(attribute.isAllowSubtypeSubstitution());

		fkattribute.setDomain(attribute.getDomain() );


		fkattribute.setLogicalDatatype(attribute.getLogicalDatatype() );
        fkattribute.copyParametersFrom(attribute);
		fkattribute.setDistinctType(attribute.getDistinctType());

		connection.getEntity().add( fkattribute );
		if(!design.getLogicalDesign().getAttributeSet().add(fkattribute)){
			LOGGER.error("FKAttributeManager: can not add FKAttribute to AttributeSet. FKAttributeManager.createAttribute");
		}

		relation.getDesign().getLogicalDesign().getAttributeSet().add(fkattribute);
		getFKSetFor(connection).add( fkattribute );
		fkattribute.setGeneratorID(relation.getObjectID());
		fkattribute.setTemporaryWriteable(false);
		return fkattribute;
	}
	private List getFKSetFor(Relation.Connection endPoint) {
		return (endPoint.isSource() ? sourceAttributes : targetAttributes);
	}
	/**
	 * Turns plain attributes generated by the relation into foreign-key attributes by resolving
	 * their referred ID; ones already foreign keys pass through unchanged, in input order.
	 */
	public List replacePlainWithFKAttributes(Relation.Connection connection,
			List fkattributes) {
		Attribute[] atts = (Attribute[])fkattributes.toArray(ATTRIBUTE_ARRAY_PROTOTYPE);
		List list = new ArrayList();
		fkSort.clear();
		for (int i = 0; i < atts.length; i++) {
			Attribute attribute = atts[i];
			if ( !attribute.isFKAttribute() ) {
				Entity other = connection.getOtherEntity();
				Attribute refAttribute = null;
				String refid = attribute.getReferedAttribute();
				if(refid == null && other.isBST()){
					Attribute oidel=(Attribute) other.getOidElement();
					if (oidel != null){
						refid=oidel.getObjectID();
						refAttribute=oidel;
					}
				}
				attribute.setTemporaryWriteable(true);
				if ( refid != null ) {
					attribute.setReferedAttribute(refid);

					Object obj = attribute.getDesign().getDesignObject(refid);

					if (obj instanceof Attribute) {
						refAttribute = (Attribute) obj;
					}
				}

				if(refAttribute != attribute && refAttribute != null ){
					attribute.setDelegate(refAttribute);
				} else if ( refAttribute != null && refAttribute  == attribute ) {
					// attribute refers to itself: detach it and create a new fk attribute instead
					attribute.setReferedAttribute(null);
					// Insertion into the input list does not disturb this loop, which walks the
					// array copied above.
					attribute.setGeneratorID("");

					attribute = createAttribute( connection, refAttribute );
					fkattributes.add(i,attribute);

				}
				attribute.setConnection(connection);
				attribute.setTemporaryWriteable(false);
			}
			list.add(attribute);
		}
		return list;
	}
	/**
	 * Index 0 means source and 1 target; any other value throws. A new array is returned each
	 * time, so changes to it do not touch the lists.
	 */
	public Attribute[] getFKAttributes(int endPoint) {
		Collection attributeSet=null;
		if (endPoint==0){
			attributeSet=sourceAttributes;
		} else if (endPoint==1){
			attributeSet=targetAttributes;
		} else throw new IllegalArgumentException("endPoint marker is not Relation.SOURCE or Relation.TARGET, was: " + endPoint);
		return (Attribute[]) attributeSet.toArray(ATTRIBUTE_ARRAY_PROTOTYPE);
	}
	/**
	 * True as soon as any attribute of that endpoint is a primary key element; false for an empty
	 * list.
	 */
	public boolean hasFKAttributesInPK( int endPoint ){
		Attribute[] atts = getFKAttributes(endPoint);
		for (int i = 0; i < atts.length; i++) {
			if(atts[i].isPKElement()){
				return true;
			}
		}
		return false;
	}

	public boolean isPrimaryForeignKey(int endPoint) {
		return hasFKAttributesInPK(endPoint);
	}
	/**
	 * The set merges both lists so an attribute in both is handled once; attributes whose
	 * key-owning container is not structured-type-based are removed, others are only detached from
	 * the connection.
	 */
	protected void removeAllFKAttributes() {
		Set fkAttributes=new HashSet();
		fkAttributes.addAll(sourceAttributes);
		fkAttributes.addAll(targetAttributes);
		Attribute[] attributes=(Attribute[])fkAttributes.toArray(new Attribute[0]);
		for (int i = 0; i < attributes.length; i++) {
			if ( attributes[i].getContainerWithKeyObject()!= null&&
					!attributes[i].getContainerWithKeyObject().isBST()) {
				attributes[i].remove();
			} else {
				attributes[i].setConnection(null);
			}
		}
	}
	/**
	 * Takes the relation out of the new-elements collections of both entities' primary or unique
	 * keys and of both cached keys, and unregisters this manager everywhere it listens.
	 */
	public void removeFromListeners(){
		Entity ent=relation.getSourceEntity();
		if( ent!= null ){
			CandidateKey key=(CandidateKey)ent.getPKorUnique();
			if(key!=null)
				key.getNewElementsCollection().remove(relation);
			ent.removeObjectListener(this);
			ent.removeContainerListener(this);
		}
		ent=relation.getTargetEntity();
		if( ent!= null ){
			CandidateKey key=(CandidateKey)ent.getPKorUnique();
			if(key!=null)
				key.getNewElementsCollection().remove(relation);
			ent.removeObjectListener(this);
			ent.removeContainerListener(this);
		}

		if( sourcePk != null ){
			sourcePk.getNewElementsCollection().remove(relation);
			sourcePk.removeObjectListener(this);
			sourcePk.removeContainerListener(this);
		}
		if( targetPk != null ){
			targetPk.getNewElementsCollection().remove(relation);
			targetPk.removeObjectListener(this);
			targetPk.removeContainerListener(this);
		}

	}
	public CandidateKey getSourcePk() {
		return sourcePk;
	}


	public CandidateKey getTargetPk() {
		return targetPk;
	}


	/**
	 * Replaces the cached key without moving the listeners attached to the old one.
	 */
	public void setSourcePk(CandidateKey sourcePk) {
		this.sourcePk = sourcePk;
	}


	public void setTargetPk(CandidateKey targetPk) {
		this.targetPk = targetPk;
	}

}
