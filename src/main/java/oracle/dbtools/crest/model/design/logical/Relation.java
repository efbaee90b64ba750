/*
 * Models a logical-design relationship between two entity ends, source and target, each with a
 * one-or-many cardinality, an optionality flag and a role name. The flag and role name are held by
 * an inner Connection object per end. Changing an end through setEntity moves that end's
 * Connection between entities and fires a model change event. setSourceEntity and setTargetEntity
 * also drop stale diagram bindings and rebuild figures through addToAllDPVs. Per-diagram state
 * lives in dpvInfo records in dpvCol, which pair the relation's own figure with the figures of its
 * two end entities. Foreign-key attributes and keys go through a lazily created
 * FKAttributeManager, and getPKProviderEndPoint decides which end or ends supply the primary key.
 */
package oracle.dbtools.crest.model.design.logical;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.ConnectionInterface;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociationSet;
import oracle.dbtools.crest.model.design.relational.TableSet;
import oracle.dbtools.crest.swingui.ContainerView;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TopView;
import oracle.dbtools.crest.swingui.logical.TVEntity;
import oracle.dbtools.crest.swingui.logical.TVRelation;
import oracle.dbtools.crest.util.GUID;

/**
 * Index 0 of each two-slot array below is the source end and index 1 the target end, matching
 * SOURCE and TARGET, so every per-end accessor takes one of those two values as its endPoint.
 */
public class Relation extends DesignObject implements ConnectionInterface {
    
    public final static String TYPE_NAME = "Relation"; //$NON-NLS-1$

    public static final int SOURCE = 0;

    public static final int TARGET = 1;

    /**
     * Numeric value of the many cardinality; the one cardinality has value 1, so code tests
     * getValue() against 1 for one and 0 for many.
     */
    public static final int MANY = 0;

    /**
     * End entities by SOURCE/TARGET index; each stays null until assigned, and isValid requires
     * both to be set.
     */
    private final Entity[] ENTITIES = new Entity[2];

    /**
     * Shared instances compared by identity elsewhere (== MANY_CARD), so the stored cardinalities
     * are expected to be these two objects.
     */
    private final static Cardinality MANY_CARD = new Cardinality(MANY, "*"); //$NON-NLS-1$
    private static Cardinality ONE_CARD = new Cardinality(1);

    /**
     * The int overload of setCardinality uses the array index as a code, so code 0 selects many
     * and code 1 selects one; reordering changes that mapping.
     */
    public final static Cardinality[] CARDINALITY_CHOICES = new Cardinality[] {
        MANY_CARD, ONE_CARD };
    
    /**
     * A new relation starts as many at both ends.
     */
    private final Cardinality[] CARDINALITIES = new Cardinality[] {
        MANY_CARD, MANY_CARD };

    /**
     * One connection per end, created with the relation and never replaced; setEntity hands these
     * same objects from one entity to another.
     */
    private final Connection[] CONNECTIONS = new Connection[] {
        new SourceConnection(),
        new TargetConnection()
    };
    
    private FKAttributeManager fkAttributeManager = null;

    /**
     * Holds one dpvInfo per diagram; getDPVInfoFor adds entries on demand, and removeTopView and
     * removeViewFor take them out again.
     */
    Collection dpvCol = new ArrayList();

    private boolean belongsToTargetPK = false;

    private boolean belongsToSourcePK = false;
    /**
     * When false, setCardinality stores the new value without firing RELATION_CARDINALITY_CHANGED.
     */
    private boolean fireCardinalityChange = true;

    public Relation(final DesignPart designPart) {
        super(designPart);
        this.setUseSurrogateKey(designPart.getDesign().getSettings().isDefaultUseSurrogateKey());
        // Forces the lazy manager into existence, so getSourcePk and the other key accessors,
        // which read the field directly, find it set.
        this.getFKAttributeManager();
        String delr = designPart.getDesign().getSettings().getDefaultFKDeleteRule();
        // Field initializers run before this body, so the settings value replaces the RESTRICT
        // default given at the field.
        deleteRule = delr;
    }

    /**
     * A relation has no child model objects, so the tree accessors report a leaf with none.
     */
    public int getNumberOfChildren() {
        return 0;
    }

    public ModelObject getChild(final int index) {
        return null;
    }

    public int getIndexForChild(final ModelObject child) {
        return -1;
    }

    public boolean isLeaf() {
        return true;
    }

    public Object getParent() {
        // The cast requires the design part to be a LogicalDesign.
        return ((LogicalDesign)getDesignPart()).getRelationSet();
    }
    
    public String getObjectTypeName() {
        return TYPE_NAME;
    }
    
    /**
     * Replaces one end. The old entity loses this end's connection, and also its
     * relation-collection entry unless it sits at both ends, where the other end still needs that
     * entry. The new entity then gets the connection and the entry before
     * RELATION_ENDPOINT_CHANGED fires. Passing the current entity is a no-op with no event; null
     * just detaches the end.
     */
    public void setEntity(final int endPoint, final Entity entity) {
        if (ENTITIES[endPoint] == entity)
            return;

        if (ENTITIES[endPoint] != null) {
          if (ENTITIES[0] != ENTITIES[1]) {
            ENTITIES[endPoint].removeRelationFromRelationCollections(this);
          }
          ENTITIES[endPoint].remove(CONNECTIONS[endPoint]);
        }

        if (entity != null) {
            entity.add(CONNECTIONS[endPoint]);
        }

        ENTITIES[endPoint] = entity;
        if (entity != null) {
          entity.addRelationToRelationCollections(this);
        }

        fireChange(ObjectChangeEvent.RELATION_ENDPOINT_CHANGED);
    }

    /**
     * Performs the same end swap as setEntity, then inheritance bookkeeping after the event. A new
     * source becomes the hierarchical parent of the current target. Replacing an existing target
     * clears the old target's parent and makes the new target join the inheritance with the
     * current source. Setting a target where none was set skips both of these target steps.
     */
    public void setEntityInh(final int endPoint, final Entity entity) {
        // Captured before the swap because the inheritance steps at the end need the previous
        // target.
        Entity oldEntity = ENTITIES[endPoint];
        if (ENTITIES[endPoint] == entity)
            return;
        
        if (ENTITIES[endPoint] != null) {
          if (ENTITIES[0] != ENTITIES[1]) {
            ENTITIES[endPoint].removeRelationFromRelationCollections(this);
          }
          ENTITIES[endPoint].remove(CONNECTIONS[endPoint]);
        }
        
        if (entity != null) {
            entity.add(CONNECTIONS[endPoint]);
        }
        
        ENTITIES[endPoint] = entity;
        if (entity != null) {
          entity.addRelationToRelationCollections(this);
        }
        
        fireChange(ObjectChangeEvent.RELATION_ENDPOINT_CHANGED);
        if (SOURCE == endPoint && ENTITIES[TARGET] != null) {
            ENTITIES[TARGET].setHierarchicalParent(entity);
        }
        if (TARGET == endPoint && oldEntity != null) {
            oldEntity.setHierarchicalParentToNull();
            if (entity != null) {
		entity.joinInheritanceRelation(this, ENTITIES[SOURCE]);
            }
        }
    }

    public Entity getEntity(final int endPoint) {
        return ENTITIES[endPoint];
    }
    
    /**
     * Stores the instance as given and fires unless suppressed by setFireCardinalityChange.
     */
    public void setCardinality(final int endPoint, final Cardinality value) {
        CARDINALITIES[endPoint] = value;
        if (fireCardinalityChange) {
           fireChange(ObjectChangeEvent.RELATION_CARDINALITY_CHANGED);
        }
    }

    /**
     * Example: code 0 gives many and code 1 gives one; 2 or -1 fail the range check and throw
     * IllegalArgumentException.
     */
    public void setCardinality(final int endPoint, final int code) {
        if (code >= 0 && code < CARDINALITY_CHOICES.length) {
            setCardinality(endPoint, CARDINALITY_CHOICES[code]);
        } else {
            throw new IllegalArgumentException(Messages.getString("Relation.CodeMustPointCardinality")); //$NON-NLS-1$
        }
    }
    
    public Cardinality getCardinality(final int endPoint) {
        return CARDINALITIES[endPoint];
    }
    
    public Entity getTargetEntity() {
      return getEntity(TARGET);
    }

    /**
     * Unlike setEntity, replacing an existing target also unbinds the target figure in every
     * diagram. addToAllDPVs then derives figures for the new pair, and it does nothing until both
     * ends are set.
     */
    public void setTargetEntity(final Entity entity) {
        if (getTargetEntity() != entity) {
            Entity old = getTargetEntity();
            setEntity(TARGET, entity);
            if ((old != null) && (old != entity)) {
                clearTargetTV();
            }
            addToAllDPVs();
        }

    }

    public Entity getSourceEntity() {
      return getEntity(SOURCE);
    }

    /**
     * Mirror of setTargetEntity for the source end, clearing source figures when an existing
     * source is replaced.
     */
    public void setSourceEntity(final Entity entity) {
        if (getSourceEntity() != entity) {
            Entity old = getSourceEntity();
          setEntity(SOURCE, entity);
            if ((old != null) && (old != entity)) {
                clearSourceTV();
            }
            addToAllDPVs();
        }

    }

    /**
     * Accepts a Cardinality or its text form ("*" or "1"); any other type, including null, is
     * silently ignored.
     */
    public void setTargetCardinality(final Object cardinality) {
        if (cardinality instanceof Cardinality) {
            setCardinality(TARGET, (Cardinality) cardinality);
        } else if (cardinality instanceof String) {
            setCardinality(TARGET, (String)cardinality);
        }
    }

    public Object getTargetCardinality() {
        return getCardinality(TARGET);
    }

    public void setSourceCardinality(final Object cardinality) {
        if (cardinality instanceof Cardinality) {
            setCardinality(SOURCE, (Cardinality) cardinality);
        } else if (cardinality instanceof String) {
            setCardinality(SOURCE, (String)cardinality);
        }
    }
    
    public Object getSourceCardinality() {
      return getCardinality(SOURCE);
    }
    
    /**
     * Valid only once both ends hold an entity; a self reference with the same entity at both ends
     * counts as valid.
     */
    public boolean isValid() {
        return (getEntity(SOURCE) != null) && (getEntity(TARGET) != null);
    }

    public static Cardinality[] getCardinalityChoices() {
        return CARDINALITY_CHOICES;
    }

    public final Connection getSourceConnection() {
        return getConnection(SOURCE);
    }

    public final Connection getTargetConnection() {
        return getConnection(TARGET);
    }

    /**
     * Maps one end index to the other; any value besides 0 and 1 throws IllegalArgumentException.
     */
    public int getOtherEndPoint(final int endPoint) {
        if (endPoint == SOURCE)
            return TARGET;
        else
        if (endPoint == TARGET)
            return SOURCE;
        else
            throw new IllegalArgumentException(Messages.getString("Relation.EndPointMmustBeRelation.SOURCE")); //$NON-NLS-1$
    }

    public Connection getConnection(final int endPoint) {
        return CONNECTIONS[endPoint];
    }
    
    public boolean isOptional(final int endPoint) {
      return getConnection(endPoint).isOptional();
    }

    public Boolean getOptional(final int endPoint) {
      return getConnection(endPoint).getOptionality();
    }

    /**
     * Fires RELATION_OPTIONALITY_CHANGED only when the flag actually changes; value is unboxed for
     * the comparison, so it must not be null.
     */
    public void setOptional(final int endPoint, final Boolean value) {
      Connection con = getConnection(endPoint);
        if (con!=null && con.isOptional()!=value.booleanValue()) {
            con.setOptionality(value);
            fireChange(ObjectChangeEvent.RELATION_OPTIONALITY_CHANGED);
        }
    }

    public void setOptionalTarget(final boolean value) {
        setOptional(TARGET, value ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setOptionalSource(final boolean value) {
        setOptional(SOURCE, value ? Boolean.TRUE : Boolean.FALSE);
    }
    
    /**
     * Connections start optional and setOptionality turns null into FALSE, so getOptional here
     * never yields null.
     */
    public boolean isOptionalTarget() {
      return getOptional(TARGET).booleanValue();
    }

    public boolean isOptionalSource() {
      return getOptional(SOURCE).booleanValue();
    }

    public void setNameOnTarget(final String name) {
      getConnection(TARGET).setNameOn(name);
    }

    public String getNameOnTarget() {
      return getConnection(TARGET).getNameOn();
    }

    public void setNameOnSource(final String name) {
      getConnection(SOURCE).setNameOn(name);
    }

    public String getNameOnSource() {
      return getConnection(SOURCE).getNameOn();
    }
    
    /**
     * Prefixes a lower bound only when it differs from the cardinality shown. Optional one gives
     * "0 .. 1" and mandatory many gives "1 .. *". Optional many is just "*" and mandatory one just
     * "1". A non-null role name follows after a single space.
     */
    public String getLabelText(final int endPoint) {
        StringBuffer buffer = new StringBuffer();
        if (isOptional(endPoint) && getCardinality(endPoint) != MANY_CARD) {
   	  buffer.append("0 .. "); //$NON-NLS-1$
        } else if (!isOptional(endPoint) && getCardinality(endPoint) == MANY_CARD) {
   	  buffer.append("1 .. "); //$NON-NLS-1$
        }
	buffer.append(getCardinality(endPoint));
        String nameOnEndpoint = getNameOn(endPoint);
        if (nameOnEndpoint != null) {
          buffer.append(' ');
          buffer.append(nameOnEndpoint);
        }
        return buffer.toString();
    }

    public String getNameOn(final int endPoint) {
      return getConnection(endPoint).getNameOn();
    }

    public void setNameOn(final int endPoint, final String nameOnEndpoint) {
      getConnection(endPoint).setNameOn(nameOnEndpoint);
    }
    
    /**
     * Cardinalities are swapped directly, so no cardinality event fires; entities go through
     * setEntity, which fires endpoint events. During the swap both ends briefly hold the former
     * target, so the second setEntity keeps that entity's relation-collection entry, which it
     * still needs as the new source. Connections stay at their index, so optionality and role
     * names do not move.
     */
    public void invertSense() {
        Cardinality tempc = CARDINALITIES[SOURCE];
        CARDINALITIES[SOURCE] = CARDINALITIES[TARGET];
        CARDINALITIES[TARGET] = tempc;
        Entity tempe = getEntity(SOURCE);
        setEntity(SOURCE, getEntity(TARGET));
        setEntity(TARGET, tempe);
    }
    
    /**
     * Compares against each choice's text ("*" or "1"); unmatched text changes nothing, and a null
     * argument throws NullPointerException.
     */
    public void setCardinality(final int endPoint, final String representation) {
        for (int i = 0; i < CARDINALITY_CHOICES.length; i++) {
            if (representation.equals(CARDINALITY_CHOICES[i].toString())) {
                setCardinality(endPoint, CARDINALITY_CHOICES[i]);
            }
        }
    }
    
    /**
     * Built on Connection.isOneCardinality (value equal to 1), so many-to-many means neither end
     * is one.
     */
    public boolean isManyToMany() {
        return !getConnection(SOURCE).isOneCardinality()
            && !getConnection(TARGET).isOneCardinality();
    }

    public boolean isOneToOne() {
        return getConnection(SOURCE).isOneCardinality()
            && getConnection(TARGET).isOneCardinality();
    }

    public boolean isInheritanceRelation() {
        return false;
    }

    public FKAttributeManager getFKAttributeManager() {
        if (fkAttributeManager == null)
            fkAttributeManager = new FKAttributeManager(this);
        return fkAttributeManager;
    }
    
    public Attribute[] getFKAttributes(final int endPoint) {
      return getFKAttributeManager().getFKAttributes(endPoint);
    }

    /**
     * For null, returns DesignObject.PROTOTYPE cast to Attribute[] instead of resolving an end.
     */
    public Attribute[] getFKAttributes(final Entity sourceOrTarget) {
      if (sourceOrTarget != null) {
        return getFKAttributes(getEndPointFor(sourceOrTarget));
      } else {
        return (Attribute[])DesignObject.PROTOTYPE;
      }
    }

    /**
     * Source is tested first, so a self-referencing entity always maps to SOURCE. Matching uses
     * equals, not identity. An entity at neither end, or null, throws IllegalArgumentException.
     */
    public int getEndPointFor(final Entity sourceOrTarget) {
        if (sourceOrTarget != null) {
          if (sourceOrTarget.equals(getSourceEntity())) {
	      return SOURCE;
          } else if (sourceOrTarget.equals(getTargetEntity())) {
            return TARGET;
          } else {
            throw new IllegalArgumentException(MessageFormat
                .format(Messages.getString("Relation.EntityNotSourceOrTarget"), //$NON-NLS-1$
                                       sourceOrTarget));
          }
        } else {
            throw new IllegalArgumentException(Messages.getString("Relation.EndpointForNullCanNotBeDetermined")); //$NON-NLS-1$
        }
    }
    
    public boolean isPrimaryForeignKey(final int endPoint) {
        return getFKAttributeManager().isPrimaryForeignKey(endPoint);
    }

    /**
     * Returns the end indexes whose entity supplies the primary key for foreign keys. Many-to-many
     * gives both ends. One-to-many gives the end whose cardinality is one: source one with target
     * many yields {SOURCE}. For one-to-one, a self reference yields {SOURCE}; otherwise a chosen
     * dominant role decides, and failing that optionality does. When exactly one end is optional,
     * that end provides; when both match, both provide.
     */
    public int[] getPKProviderEndPoint() {
        if (isManyToMany()) {
          return new int[] {SOURCE, TARGET};
        } else if (getSourceConnection().isOneCardinality()
            && getTargetConnection().isOneCardinality()) {
          // one-to-one
	    if (getEntity(SOURCE) == getEntity(TARGET)) {
	      return new int[] {SOURCE};
	    }
          // getDominantRole returns the NONE placeholder when unset, so this comparison asks
          // whether a dominant role was chosen; a dominant role other than the source yields
          // TARGET.
          if (getDominantRole() != NONE) {
	      if (getDominantRole() == getSourceEntity()) {
                return new int[] {SOURCE};
	      } else {
                return new int[] {TARGET};
              }
          }
          if (getSourceConnection().isOptional()
              && !getTargetConnection().isOptional()) {
            // minus: optional source, mandatory target
            return new int[] {SOURCE};
          } else if (!getSourceConnection().isOptional()
              && getTargetConnection().isOptional()) {
            // minus: mandatory source, optional target
            return new int[] {TARGET};
          } else {
            // plus: optional source, optional target
            // plus: mandatory source, mandatory target
            return new int[] {SOURCE, TARGET};
          }
        } else if (getSourceConnection().isOneCardinality()) {
	  return new int[] {SOURCE};
        } else if(getTargetConnection().isOneCardinality()) {
          return new int[] {TARGET};
        } else {
          return new int[0];
        }
    }
      
    /**
     * The child's key comes from the opposite end: a child at the source gets the target key and
     * vice versa. Source is tested first, so a self reference gets the target key. Returns null
     * for an entity at neither end or without a manager.
     */
    public CandidateKey getPKProviderKeyForChild(Entity childEntity) {
      if (fkAttributeManager!=null) {
        if (getSourceEntity() == childEntity) {
          return fkAttributeManager.getTargetPk();
        } else if (getTargetEntity() == childEntity) {
          return fkAttributeManager.getSourcePk();
        }
      }
      return null;
    }

    /**
     * Immutable pair of a numeric value and its display text; the constructors are private, so
     * only the outer class creates instances, namely the two shared constants.
     */
    public static class Cardinality {
        
        private int cardinality;
        
        private Cardinality(int value) {
            this.cardinality = value;
            representation = String.valueOf(value);
        }
        
        private Cardinality(int value, String repr) {
            this.cardinality = value;
            this.representation = repr;
        }
        
        public String toString() {
            return this.representation;
        }
        
        public int getValue() {
            return cardinality;
        }
        
        private String representation;
    }

    public String getIDPrefix() {
        return getPreference("relation id prefix"); //$NON-NLS-1$
    }

    public boolean isDesignLevelAccessibleObject() {
        return true;
    }

  /**
   * Takes the relation out of both ends' relation collections and the FK manager's listeners, then
   * empties any owned attribute container and runs the inherited removal. Finally it nulls the
   * target and then the source through setEntity, which takes the connections off the entities and
   * fires endpoint events.
   */
  public void remove() {
        if (getTargetEntity() != null) {
          getTargetEntity().removeRelationFromRelationCollections(this);
        }
        if (getSourceEntity() != null) {
          getSourceEntity().removeRelationFromRelationCollections(this);
        }
        if (fkAttributeManager!=null) {
          fkAttributeManager.removeFromListeners();
        }
        if (ownedEntity!=null) {
          ownedEntity.removeAll();
        }
        super.remove();
        setEntity(TARGET, null);
        setEntity(SOURCE, null);
        delete();
  }
    
    public void delete() {
    }

    /**
     * One end of the relation as seen from its entity. It stores the end's optionality and role
     * name itself, while entity and cardinality are read from the outer relation on each call, so
     * they follow setEntity and setCardinality.
     */
    public abstract class Connection {

        /**
         * Ends start optional, and the role name starts as an empty string rather than null.
         */
        private Boolean optionality = Boolean.TRUE;
        private String nameOn = ""; //$NON-NLS-1$
        
        public Relation getRelation() {
            return Relation.this;
        }
        
        public abstract Entity getEntity();
        
        public abstract Entity getOtherEntity();

        public abstract Cardinality getCardinality();

        public abstract String getDescriptor();

        public abstract Connection getOtherConnection();

        public abstract boolean isSource();
        
        public String toString() {
            // The relation name and the Source/Target descriptor are joined without a separator.
            return Relation.this.getName() + getDescriptor();
        }

        public boolean isOneCardinality() {
            return getCardinality().getValue() == 1;
        }
        
        public boolean isOptional() {
            return optionality.booleanValue();
        }

        public void setOptional(boolean value) {
            optionality = value ? Boolean.TRUE : Boolean.FALSE;
        }
        
        public Boolean getOptionality() {
            return optionality;
        }
        
        public void setOptionality(final Boolean value) {
            // null is stored as FALSE, which keeps optionality non-null at all times.
            optionality = value == null ? Boolean.FALSE : value;
        }

        public boolean isSingleEntityRelation() {
            return getEntity() == getOtherEntity();
        }
        
        public void setNameOn(String name) {
            nameOn = name;
        }
        
        public TopView getTopView() {
          
            return Relation.this.getTopView();
          
        }
        
        public String getNameOn() {
            return nameOn;
        }
    }
 
    /**
     * On TOPVIEW_REMOVED, removes this relation's view from the removed figure's diagram and
     * clears the entry's relation figure, plus either end figure that is the removed view itself.
     * Other event types are ignored.
     */
    public void changed(TopView tv, ObjectChangeEvent evt) {

        if (evt.isType(ObjectChangeEvent.TOPVIEW_REMOVED)) {
            DesignPartView dpv = tv.getDesignPartView();
            dpv.removeViewFor(this);
	        Relation.dpvInfo dpi = getDPVInfoFor(dpv);
	        dpi.tv = null;
	        if (dpi.sourceTV == tv) {
	          dpi.sourceTV = null;
	        }
	        if (dpi.targetTV == tv) {
	          dpi.targetTV = null;
	        }
        }
        	
    }
    
    public void setTopView(TopView view) {
        
        addTopView(view);
    }
    
    /**
     * Returns the first non-null relation figure in dpvCol insertion order, so with several
     * diagrams the result depends on which was bound first; null when none is bound.
     */
    public TopView getTopView() {
        
    	Iterator it = dpvCol.iterator();
		while (it.hasNext()) {
		    Relation.dpvInfo dpi = (dpvInfo)it.next();
			if (dpi.tv !=null) {
		      return dpi.tv;
			}
		}
		return null;
    }

    /**
     * Adds a TopView to a component represented by this DesignObject.
     *
     * @param view this DesignObject is represented in.
     */
    public void addTopView(final TopView view) {
      // The lookup creates an entry for this diagram if none exists; binding a second, different
      // view for the same diagram throws, while re-adding the same view just reassigns it.
      DesignPartView dpv = view.getDesignPartView();
      Relation.dpvInfo inf = getDPVInfoFor(dpv);
      if (inf.tv != null && inf.tv != view) {
        throw new RuntimeException(Messages.getString("Relation.AssociationAlreadyexists")); //$NON-NLS-1$
    }
      inf.tv = view;
    }
    
    /**
     * Removes a TopView that belongs to a component represented by this DesignObject.
     *
     * @param view this DesignObject is represented in. If null is passed in the method does nothing.
     */
    public void removeTopView(final TopView view) {
        // The figure's connection is removed and unregistered from the tree model before the entry
        // is checked. Only when the entry held a figure is it dropped from dpvCol and the view
        // removed as a listener. Otherwise the entry stays, including one the lookup just created.
        if (view != null) {
          DesignPartView dpv = view.getDesignPartView();
          Relation.dpvInfo inf = getDPVInfoFor(dpv);
          ((TVRelation)view).removeConnection();
	        if (inf.dpv != null) {
		    inf.dpv.unregisterFromTreemodel(view);
	        }
          if (inf.tv == null) {
            return;
          }
          dpvCol.remove(inf);
          removeObjectListener(view);
        }
    }
    
    /**
     * Tears down the figure for one diagram: its connection, labels 0, 2 and 1, and its tree-model
     * registration, then drops the entry. With no figure bound it does nothing, though the lookup
     * may leave a new empty entry behind.
     */
    public void removeViewFor(DesignPartView dpv) {
      if (dpv != null) {
        Relation.dpvInfo inf = getDPVInfoFor(dpv);
        if (inf.tv != null) {
          ((TVRelation)inf.tv).removeConnection();
          ((TVRelation)inf.tv).removeLabel(0);
          ((TVRelation)inf.tv).removeLabel(2);
          ((TVRelation)inf.tv).removeLabel(1);
	        if (inf.dpv != null) {
		      inf.dpv.unregisterFromTreemodel(inf.tv);
	        }
          dpvCol.remove(inf);
        }
      }
    }
      
    /**
     * Finds the entry by identity of the diagram and, when none exists, creates and stores an
     * empty one, so it never returns null. Every call with an unseen diagram grows dpvCol,
     * including calls from query methods such as getViewFor and matchSourceTV.
     */
    public dpvInfo getDPVInfoFor(DesignPartView dpv) {
        
    	Iterator it = dpvCol.iterator();
		while (it.hasNext()) {
		    Relation.dpvInfo dpi = (dpvInfo)it.next();
			if(dpi.dpv == dpv) {
		      return dpi;
			}
		}
		Relation.dpvInfo dpi = new Relation.dpvInfo();
		dpi.dpv = dpv;
		dpvCol.add(dpi);
		return dpi;
    }
              
    /**
     * Returns a new list of the bound relation figures in dpvCol order, skipping entries without
     * one.
     */
    public List getAllTVRelations() {
        
    	List list = new ArrayList();
    	Iterator it = dpvCol.iterator();
		while (it.hasNext()) {
		    Relation.dpvInfo dpi = (dpvInfo)it.next();
			if (dpi.tv !=null) {
		      list.add(dpi.tv);
			}
		}
		return list;
    }
    
    public TopView getViewFor(DesignPartView dpv) {
        
			dpvInfo dpi = getDPVInfoFor(dpv);
		  return dpi.tv;
    }
    
    TVEntity sourceTVT = null;
    
    TVEntity targetTVT = null;
    
    /**
     * Redraws the first figure returned by getTopView by removing and re-adding its connection, so
     * at least one figure must be bound.
     */
    public void updateConnections() {
        TVRelation tv = (TVRelation) getTopView();
        tv.removeConnection();
        tv.addConnection();
    }

    /**
     * Records the source entity's figure for that figure's own diagram. If it replaces an earlier
     * figure while a relation figure exists, the old line is removed and unregistered first.
     * addTVRelation then reconnects or builds the relation figure once both end figures are known.
     * null or the already-recorded figure does nothing.
     */
    public void setSourceTV(TVEntity source) {
	
        if (source == null ) return;

        DesignPartView dpv = source.getDesignPartView();
	    Relation.dpvInfo dpi = getDPVInfoFor(dpv);

        if (dpi.sourceTV != source) {
				    if (dpi.sourceTV != null && dpi.tv != null) {
				      ((TVRelation)dpi.tv).removeConnection();
              if (dpi.dpv != null) {
				          dpi.dpv.unregisterFromTreemodel(dpi.tv);
			        }
				    }
				    dpi.sourceTV = source;
			      addTVRelation(dpi);
		    }
    }
    
    /**
     * Target-end counterpart of setSourceTV, with the same replace-then-reconnect order.
     */
    public void setTargetTV(TVEntity target) {
        
	    if (target == null ) return;
	
      DesignPartView dpv = target.getDesignPartView();
	    Relation.dpvInfo dpi = getDPVInfoFor(dpv);

        if (dpi.targetTV != target) {
				    if (dpi.targetTV != null && dpi.tv != null) {
				      ((TVRelation)dpi.tv).removeConnection();
		          if (dpi.dpv != null) {
				          dpi.dpv.unregisterFromTreemodel(dpi.tv);
			        }
				    }
				    dpi.targetTV = target;
			      addTVRelation(dpi);
		    }
    }
   
    /**
     * When the entry has no figure yet but has source, target and diagram, a new TVRelation is
     * built at 100 by 100. It listens to this relation, is registered in the tree model and draws
     * its connection. An existing figure with all parts present only redraws its connection, and a
     * missing end figure means nothing happens. The new figure is not assigned to dpi.tv here, so
     * the closing registerTopView step runs only when dpi.tv is already set.
     */
    public void addTVRelation(Relation.dpvInfo dpi) {
	    
      if (dpi.tv==null && dpi.sourceTV!=null && dpi.targetTV!=null && dpi.dpv!=null) {
        TVRelation tvr = new TVRelation(dpi.dpv);
        tvr.setModel(this);
        tvr.setSize(new Dimension(100, 100));                     
        addObjectListener(tvr);
        dpi.dpv.registerForTreemodel(tvr);
        tvr.addConnection();
	    }
			else if (dpi.tv!=null && dpi.sourceTV!=null && dpi.targetTV!=null && dpi.dpv!=null) {
          ((TVRelation)dpi.tv).addConnection();
			}			

      if (dpi.tv!=null && dpi.sourceTV!=null && dpi.targetTV!=null && dpi.dpv!=null) {
        dpi.dpv.registerTopView(dpi.tv);
      }			
   	}		

    /**
     * Variant that takes the parts separately; it builds a figure only when tv is null and the
     * rest are present, and records nothing in dpvCol.
     */
    public void addTVRelation(TopView tv, TVEntity sourceTV, TVEntity targetTV, DesignPartView dpv) {
	    
      if (tv==null && sourceTV!=null && targetTV!=null && dpv!=null) {
        TVRelation tvr = new TVRelation(dpv);
        tvr.setModel(this);
        tvr.setSize(new Dimension(100, 100));                     
        addObjectListener(tvr);
        dpv.registerForTreemodel(tvr);
        tvr.addConnection();
	    }
        
			
   	}		

        public void addToAllDPVs() {
        // Requires both ends. For each diagram showing the target or the source, the getTargetTV
        // or getSourceTV lookup fills in a missing end figure from the entity's first view there,
        // building the relation figure through addTVRelation once both are present.
        if (getTargetEntity() == null || getSourceEntity() == null) return;
		Collection targetDPVs=getTargetEntity().getAffectedDPVs();
		Collection sourceDPVs=getSourceEntity().getAffectedDPVs();
		Iterator tit=targetDPVs.iterator();
		Iterator sit=sourceDPVs.iterator();
		while(tit.hasNext()){
			DesignPartView dpv=(DesignPartView)tit.next();
			getTargetTV(dpv);
		}
		while(sit.hasNext()){
			DesignPartView dpv=(DesignPartView)sit.next();
			getSourceTV(dpv);
		}
	}		
        public void removeFromAllAllDPVs() {
        // Removes the figure from each diagram showing the target, then from diagrams showing only
        // the source; the map records diagrams already handled, so one showing both ends is
        // processed once.
        if (getTargetEntity() == null || getSourceEntity() == null) return;
                Map map=new HashMap();
		Collection targetDPVs=getTargetEntity().getAffectedDPVs();
		Iterator tit=targetDPVs.iterator();
		while(tit.hasNext()){
			DesignPartView dpv=(DesignPartView)tit.next();
                        
                        map.put(dpv, dpv);
			removeViewFor(dpv);
		}
		Collection sourceDPVs=getSourceEntity().getAffectedDPVs();
		Iterator sit=sourceDPVs.iterator();
		while(sit.hasNext()){
			DesignPartView dpv=(DesignPartView)sit.next();
                        
                        if (map.get(dpv)==null) {
                            removeViewFor(dpv);
                        }
		}
	}		
   
    /**
     * Unbinds the source figure in every diagram and tears down any relation figure drawn there;
     * the entries remain, so getSourceTV can later refill them from the new source.
     */
    public void clearSourceTV() {
        Iterator it = dpvCol.iterator();
        while (it.hasNext()) {
            Relation.dpvInfo dpi = (dpvInfo)it.next();
            dpi.sourceTV = null;
            if (dpi.tv != null) {
              ((TVRelation)dpi.tv).removeConnection();
              if (dpi.dpv != null) {
                dpi.dpv.unregisterFromTreemodel(dpi.tv);
              }
              dpi.tv = null;
            }
        }
    }

    /**
     * Target-end counterpart of clearSourceTV.
     */
    public void clearTargetTV() {
        Iterator it = dpvCol.iterator();
        while (it.hasNext()) {
            dpvInfo dpi = (dpvInfo)it.next();
            dpi.targetTV = null;
            if (dpi.tv != null) {
              ((TVRelation)dpi.tv).removeConnection();
              if (dpi.dpv != null) {
                dpi.dpv.unregisterFromTreemodel(dpi.tv);
              }
              dpi.tv = null;
            }
        }
    }

    /**
     * Resolves against the logical design's main view only; getSourceTV may create the entry and
     * relation figure there as a side effect.
     */
    public TVEntity getSourceTVEntity() {
					DesignPartView dpv = getDesign().getLogicalDesign()
						.getMainView();
					return getSourceTV(dpv);
    }		
   	
    public TVEntity getTargetTVEntity() {
        DesignPartView dpv = getDesign().getLogicalDesign()
            .getMainView();
        return getTargetTV(dpv);
    }

    /**
     * Identity comparison of the recorded source figure for that diagram with the given container
     * view.
     */
    public boolean matchSourceTV(DesignPartView dpv, ContainerView cv ) {
        Relation.dpvInfo dpi = getDPVInfoFor(dpv);
        return dpi.sourceTV == cv;
    }
		
    /**
     * With no source figure recorded, binds the first of the source entity's views in that
     * diagram, even if there are several, and tries to build the relation figure. Returns null
     * when the source is unset or has no view in that diagram.
     */
    public TVEntity getSourceTV(DesignPartView dpv) {

	    Relation.dpvInfo dpi = getDPVInfoFor(dpv);

    	if (dpi.sourceTV == null) {
            if ( getSourceEntity() != null ) {
		        Collection c = getSourceEntity().getAllViews(dpv);	
		        if (!c.isEmpty()) {
		            Iterator it = c.iterator();
		            dpi.sourceTV = (TVEntity)it.next();
			          addTVRelation(dpi);
		        }
            }
		}
	return dpi.sourceTV;
    }		

    public boolean matchTargetTV(DesignPartView dpv, ContainerView cv ) {
        Relation.dpvInfo dpi = getDPVInfoFor(dpv);
        return dpi.targetTV == cv;
    }
		
    /**
     * Target-end counterpart of getSourceTV, drawing from the target entity's views.
     */
    public TVEntity getTargetTV(DesignPartView dpv) {

	    Relation.dpvInfo dpi = getDPVInfoFor(dpv);

    	if (dpi.targetTV == null) {
            if ( getTargetEntity() != null ) {
		        Collection c = getTargetEntity().getAllViews(dpv);
		        if (!c.isEmpty()) {
		            Iterator it = c.iterator();
		            dpi.targetTV = (TVEntity)it.next();
			          addTVRelation(dpi);
		        }
            }
		}
	    return dpi.targetTV;
    }		

    /**
     * OBJECT_REMOVED is a shared event constant, so the affected object is set only for the
     * duration of fireChange and then reset to null.
     */
    public void callRemoveListeners() {
        ObjectChangeEvent evt = ObjectChangeEvent.OBJECT_REMOVED;
        evt.setAffected(this);
        fireChange(evt);
        evt.setAffected(null);
    }

    public void repairSelfReference() {
    }

    /**
     * Applies to every bound relation figure, across all diagrams.
     */
    public void createDefaultSelfReferencePoints() {
        Iterator it = getAllTVRelations().iterator();
        while(it.hasNext()) {
          TVRelation tv = (TVRelation)it.next();
          tv.createDefaultSelfReferencePoints();
        }
    }
    
  /**
   * Reads its end data from the SOURCE slots of the outer relation; TargetConnection mirrors it
   * with the indexes swapped.
   */
  public class SourceConnection extends Connection {
    
    public Entity getEntity() {
      return Relation.this.getEntity(SOURCE);
    }
    
    public Entity getOtherEntity() {
      return Relation.this.getEntity(TARGET);
    }

    public Cardinality getCardinality() {
      return Relation.this.getCardinality(SOURCE);
    }

    public String getDescriptor() {
      return "Source"; //$NON-NLS-1$
    }

    public Connection getOtherConnection() {
      return Relation.this.getTargetConnection();
    }

    public boolean isSource() {
      return true;
    }
  }
  
  public class TargetConnection extends Connection {
    
    public Entity getEntity() {
      return Relation.this.getEntity(TARGET);
    }
    
    public Entity getOtherEntity() {
      return Relation.this.getEntity(SOURCE);
    }

    public Cardinality getCardinality() {
      return Relation.this.getCardinality(TARGET);
    }

    public String getDescriptor() {
      return "Target"; //$NON-NLS-1$
    }

    public Connection getOtherConnection() {
      return Relation.this.getSourceConnection();
    }

    public boolean isSource() {
      return false;
    }
  }

  public final static Object[] CONNECTION_PROTO_ARRAY = new Connection[0];
  
    /**
     * Per-diagram binding: the source and target entity figures used as line ends, the relation's
     * own figure, and the diagram itself; addTVRelation builds a figure only when both end figures
     * are present.
     */
    public class dpvInfo{
      public TVEntity sourceTV,targetTV;
      public TopView tv;
      public DesignPartView dpv;
      dpvInfo(){};

    };

  public boolean belongsToTargetPK() {
    return this.belongsToTargetPK;
  }

  public void setBelongsToTargetPK(final boolean belongsToPK) {
     this.belongsToTargetPK = belongsToPK;
  }

  public boolean belongsToSourcePK() {
    return this.belongsToSourcePK;
  }

  public void setBelongsToSourcePK(final boolean belongsToPK) {
     this.belongsToSourcePK = belongsToPK;
  }

  /**
   * Read-only when either set end entity is read-only; otherwise the inherited rule decides.
   */
  public boolean isReadOnly() {
    if (getTargetEntity() != null && getTargetEntity().isReadOnly() ||
        getSourceEntity() != null && getSourceEntity().isReadOnly()) {
      return true;
    }
    return super.isReadOnly();
  }
  
  /**
   * True when the generator ID equals "User generated", ignoring case, or names an object in the
   * relational design's FK index association set or table set; false when found in neither. The
   * association set is fetched before the literal check, so a relational design must exist in
   * every case.
   */
  public boolean hasAliveGenerator() {
      FKIndexAssociationSet set=getDesign().getRelationalDesign().getFKIndexAssociationSet();
      
      if ("User generated".equalsIgnoreCase(getGeneratorID())) {
          return true;
      }

      DesignObject obj=set.getObjectByID(getGeneratorID());
      if (obj==null) {
          TableSet tset=getDesign().getRelationalDesign().getTableSet();
          if (tset.getObjectByID(getGeneratorID())==null) {
              return false;
          }
      } 

      return true;
  }
  
  public boolean hasRepresentationInDPV(DesignPartView dpv) {
    return getViewFor(dpv) != null;
  }

  public void setFireCardinalityChange(boolean fireCardinalityChange) {
    this.fireCardinalityChange = fireCardinalityChange;
  }
  /**
   * null means no dominant role; getDominantRole then returns the NONE placeholder, which
   * getPKProviderEndPoint compares against.
   */
  private Entity DOMINANT_ROLE;
  /**
   * Placeholder entity created per relation with its design part; getNONEEntity resets its name to
   * the localized none text on every call.
   */
  private Entity NONE = new Entity(getDesignPart());
  private boolean identifying = false;
  public Entity getDominantRole() {
    if (DOMINANT_ROLE == null) return getNONEEntity();
    return DOMINANT_ROLE;
  }

  public void setDominantRole(Entity dominant_role) {
    if (dominant_role == null) DOMINANT_ROLE = getNONEEntity();
    DOMINANT_ROLE = dominant_role;
  }

  public Entity getNONEEntity() {
    NONE.setName(Messages.getString("AbstractEditorConstants.None")); //$NON-NLS-1$
    return NONE;
  }

  public void setNONEEntity(Entity none) {
    NONE = none;
  }

  public boolean isIdentifying() {
    return identifying;
  }

  /**
   * Fires FK_ATTRIBUTES_CHANGED on every call, even when the value does not change.
   */
  public void setIdentifying(boolean identifying) {
    this.identifying = identifying;
    fireFK_AttributesChanged();
  }

  /**
   * The source part pairs source optionality with the target cardinality, and the target part
   * pairs target optionality with the source cardinality. Example: name R, optional source A,
   * mandatory target B, source many, target one. That gives "0..1" and "1..*", so the result is "R
   * (A - 0..1:1..* - B)". A null end leaves out its half.
   */
  public String toString() {
    String name = getName()+" ("; //$NON-NLS-1$
    String scard;
    if (isOptionalSource()) {
      scard = "0"; //$NON-NLS-1$
    } else {
      scard = "1"; //$NON-NLS-1$
    }
    String repr = getTargetCardinality().toString();

    scard += ".." + repr; //$NON-NLS-1$
    String tcard;
    if (isOptionalTarget()) {
      tcard = "0"; //$NON-NLS-1$
    } else {
      tcard = "1"; //$NON-NLS-1$
    }
    
    repr = getSourceCardinality().toString();
    tcard += ".." + repr; //$NON-NLS-1$
    
    if (getSourceEntity()!=null) {
      name += getSourceEntity().getName() + " - " + scard + ":";
    }
    if (getTargetEntity()!=null) {
      name += tcard + " - " + getTargetEntity().getName();
    }
    return name + ")";
  }

    /**
     * The argument must be a TVEntity; the cast throws ClassCastException otherwise.
     */
    public void setSourceTopView(TopView source) {
        setSourceTV((TVEntity)source);
    }

    public void setTargetTopView(TopView target) {
        setTargetTV((TVEntity)target);
    }

    public void restoreTopView(TopView tv, TopView source, TopView target) {
    }
    
    public TopView getSourceTopView(DesignPartView dpv) {
        return getSourceTV(dpv);
    }

    public TopView getTargetTopView(DesignPartView dpv) {
        return getTargetTV(dpv);
    }

    public TopView getFirstViewForDPV(DesignPartView dpv) {
        return getViewFor(dpv);
    }

    public DesignObject getSourceObject() {
        return getSourceEntity();
    }

    public DesignObject getTargetObject() {
        return getTargetEntity();
    }

   /**
     * @return If entity is source it returns target and vice versa.
     */
    public Entity getOtherEntity(Entity entity) {
        // Compared by identity: anything other than the source, including unrelated entities,
        // yields the source, and a self reference returns the same entity.
        if (entity==getSourceEntity()) {
            return getTargetEntity();
        }
        return getSourceEntity();
    }
    
    /**
     * True when the entity is an end and some PK-providing end holds a different entity, or the
     * relation is a self reference with at least one provider. Example: source one, target many
     * gives providers {SOURCE}. The target entity is then a consumer and the source entity is not.
     * Entities at neither end never are.
     */
    public boolean isPKConsumer(Entity entity) {
        if ((entity== getSourceEntity()) || (entity==getTargetEntity())) {
            int[] ends = getPKProviderEndPoint();
            for (int i=0; i<ends.length; i++) {
                if ((getEntity(ends[i]) != entity) || (getSourceEntity() == getTargetEntity())) {
                  return true;
                }
            }  
            return false;       
        }
        return false;
    }
 
   void fireFK_AttributesChanged() {
      fireChange(ObjectChangeEvent.FK_ATTRIBUTES_CHANGED);
  }

    public List getAllViews() {
        List col = new ArrayList();
    	Iterator it = dpvCol.iterator();
		while (it.hasNext()) {
		    Relation.dpvInfo dpi = (dpvInfo)it.next();
			if (dpi.tv !=null) {
		      col.add(dpi.tv);
			}
		}
		return col;
    }

    public DesignObject getObject() {
        return this;
    }
          
    private Arc arc = null;

    public Arc getArc() {
      return arc;
    }

    public void setArc(Arc arc) {
        this.arc = arc;
    }
    
    public boolean inArc() {
        return arc != null;
    }

    private boolean transferable = true;
    
    public boolean isTransferable() {
        return transferable;
    }

    public void setTransferable(boolean transferable) {
        this.transferable = transferable;
    }
    
    /**
     * The path is the design part's storage path plus relation/<objectID>.xml in canonical form;
     * an IOException while canonicalizing yields null.
     */
    public String getStorageName() {
        try {
            return new File(getDesignPart().getStoragePath(), "relation" + File.separatorChar + getObjectID() + ".xml").getCanonicalPath();
        } catch (IOException ex) {
            return null;
        }
    }
    
    public String getSourceCardinalityString() {
        return getSourceCardinality().toString();
    }
    
    /**
     * Only "*" selects many; any other text, null included, sets one, and the change goes through
     * setSourceCardinality with its event.
     */
    public void setSourceCardinalityString(String card) {
        if ("*".equals(card)) {
            setSourceCardinality(MANY_CARD);
        } else {
            setSourceCardinality(ONE_CARD);
        }
    }

    public String getTargetCardinalityString() {
        return getTargetCardinality().toString();
    }
    
    public void setTargetCardinalityString(String card) {
        if ("*".equals(card)) {
            setTargetCardinality(MANY_CARD);
        } else {
            setTargetCardinality(ONE_CARD);
        }
    }

    /**
     * Identity test, so it is also true when both ends are null.
     */
    public boolean isSelfRefrence() {
        return getSourceEntity() == getTargetEntity();
    }
    
      private String deleteRule = "RESTRICT";

  public String getDeleteRule() {
      return deleteRule;
  }

  public void setDeleteRule(String deleteRule) {
      this.deleteRule = deleteRule;
  }

  /**
   * Reads the field directly and relies on the manager the constructor already created.
   */
  public CandidateKey getSourcePk() {
    return fkAttributeManager.getSourcePk();
  }

  public CandidateKey getTargetPk() {
    return fkAttributeManager.getTargetPk();
  }
  
  public void setSourcePk(CandidateKey sourcePk) {
      fkAttributeManager.setSourcePk(sourcePk);
  }

  public void setTargetPk(CandidateKey targetPk) {
    fkAttributeManager.setTargetPk(targetPk);
  }
  
  private boolean useSurrogateKey = false;

  public boolean isUseSurrogateKey() {
	return useSurrogateKey;
  }

  public void setUseSurrogateKey(boolean useSurrogateKey) {
      this.useSurrogateKey = useSurrogateKey;
  }

  private boolean sourceTransferable=true;

  public boolean isSourceTransferable() {
    return sourceTransferable;
  }

  public void setSourceTransferable(boolean sourceTransferable) {
    this.sourceTransferable = sourceTransferable;
  }

  private boolean targetTransferable=true;
  
  public boolean isTargetTransferable() {
    return targetTransferable;
  }

  public void setTargetTransferable(boolean targetTransferable) {
    this.targetTransferable = targetTransferable;
  }

  /**
   * Entity that holds the relation's own attributes; ownedEntityID can be preset through
   * setOwnedEntityID before first access so a stored ID is kept.
   */
  private Entity ownedEntity;
  private String ownedEntityID;

  /**
   * First access creates the entity, reusing a preset ID or generating a GUID, and links it back
   * to this relation as its container. Later calls return the same instance, so a later
   * setOwnedEntityID does not change its ID.
   */
  public Entity getOwnedEntity() {
    if (ownedEntity == null) {
      ownedEntity = new Entity(getDesignPart());
      if (ownedEntityID == null) {
        ownedEntityID = new GUID().toString();
      }
      ownedEntity.setObjectID(ownedEntityID);
      ownedEntity.setContainerRelation(this);
    }
    return ownedEntity;
  }

  public String getOwnedEntityID() {
    return ownedEntityID;
  }
  
  public void setOwnedEntityID(String ownedEntityID) {
    this.ownedEntityID = ownedEntityID;
  }

  /**
   * Reads the field without creating the container, unlike the attribute methods below, which all
   * go through getOwnedEntity and create it on demand.
   */
  public boolean hasAttributes() {
    return ownedEntity != null && ownedEntity.getElementsCollection().size()>0;
  }

  public Attribute createAttribute() {
    return getOwnedEntity().createAttribute();
  }
  
  public Attribute createAttribute(String name) {
    return getOwnedEntity().createAttribute(name);
  }
  
  public Collection getAttributesCollection() {
    return getOwnedEntity().getElementsCollection();
  }
  
  public Attribute getAttributeByID(String id) {
    return (Attribute)getOwnedEntity().getElementByID(id);
  }

  public void moveAttributeToIndex(Attribute attr, int index) {
    getOwnedEntity().moveToIndex(attr, index);
  }

  /**
   * Target is tested first, so a self reference returns the target figure; any other entity falls
   * through to the source figure.
   */
  public TopView getViewForEntity(Entity ent, DesignPartView dpv) {
    if (ent == getTargetEntity()) {
      return getTargetTV(dpv);
    }
    return getSourceTV(dpv);
  }

    /**
     * Fills end-marker codes for notation 0, 1 or 2 from the cardinality values (0 many, 1 one),
     * the identifying flag, the dominant role and optionality. Only exact Relation instances are
     * described; subclasses get the defaults: no markers and both ends transferable. An unknown
     * notation also leaves the markers at their defaults.
     */
    public RelationEndsDescription getRelationEndsDescription(int notation) {
        RelationEndsDescription rd = new RelationEndsDescription();
        Relation rel = this;


        if (rel.getClass() == Relation.class) {
            final Cardinality scar = (Cardinality)rel.getSourceCardinality();
            final  Cardinality tcar = (Cardinality)rel.getTargetCardinality();

            if (notation == 0) {
                rd.beginOptional = false;
                rd.endOptional = false;

                // For identifying one-to-one, the codes depend on whether the source is the
                // dominant role. Otherwise code 14 goes to the target when its cardinality is many
                // and to the source in every other case, the opposite end getting 5.
                if (rel.isIdentifying()) {
                    if ((scar.getValue() == 1) && (tcar.getValue() == 1)) {
                        Entity dominantEntity = rel.getDominantRole();
                        if (rel.getSourceEntity() == dominantEntity) {
                            rd.beginType = 5;
                            rd.endType = 5;
                            rd.endType = 15;
                        } else {
                            rd.beginType = 15;
                            rd.endType = 5;
                        }
                    } else if (tcar.getValue() == 0) {
                        rd.beginType = 5;
                        rd.endType = 14;
                    } else {
                        rd.beginType = 14;
                        rd.endType = 5;
                    }
                } else {
                    // Non-identifying: each end independently gets 2 when many and 5 when one.
                    if (tcar.getValue() == 0) {
                        rd.endType = 2;
                    } else {
                        rd.endType = 5;
                    }

                    if (scar.getValue() == 0) {
                        rd.beginType = 2;
                    } else {
                        rd.beginType = 5;
                    }
                }
                // Optional flags come from the connections and overwrite the false values set at
                // the start of this branch.
                if (rel.getOptional(Relation.SOURCE)) {
                    rd.beginOptional = true;
                } else {
                    rd.beginOptional = false;
                }
                if (rel.getOptional(Relation.TARGET)) {
                    rd.endOptional = true;
                } else {
                    rd.endOptional = false;
                }

            } else if (notation == 1) {
                rd.beginOptional = false;
                rd.endOptional = false;


                // For identifying one-to-one, code 7 goes to the non-dominant end. With no
                // dominant role, it goes to the mandatory end when the other end is optional. When
                // both ends share the same optionality, neither end is marked.
                if (rel.isIdentifying()) {
                    if ((scar.getValue() == 1) && (tcar.getValue() == 1)) {
                        Entity dominantEntity = rel.getDominantRole();

                        if (rel.getSourceEntity() == dominantEntity) {
                            rd.beginType = RelationEndsDescription.ARROW_NONE;
                            rd.endType = 7;
                        } else if (rel.getTargetEntity() == dominantEntity) {
                            rd.beginType = 7;
                            rd.endType = RelationEndsDescription.ARROW_NONE;
                        } else if (rel.isOptionalSource() && !rel.isOptionalTarget()) {
                            rd.beginType = RelationEndsDescription.ARROW_NONE;
                            rd.endType = 7;
                        } else if (!rel.isOptionalSource() && rel.isOptionalTarget()) {
                            rd.beginType = 7;
                            rd.endType = RelationEndsDescription.ARROW_NONE;
                        }
                    } else if (tcar.getValue() == 0) {
                        rd.beginType = RelationEndsDescription.ARROW_NONE;
                        rd.endType = 17;
                    } else {
                        rd.beginType = 17;
                        rd.endType = RelationEndsDescription.ARROW_NONE;
                    }
                } else {
                    // Non-identifying: code 16 marks each many end, and a one end gets no marker.
                    if (tcar.getValue() == 0) {
                        rd.endType = 16;
                    } else {
                        rd.endType = RelationEndsDescription.ARROW_NONE;
                    }
                    if (scar.getValue() == 0) {
                        rd.beginType = 16;
                    } else {
                        rd.beginType = RelationEndsDescription.ARROW_NONE;
                    }
                }
                if (rel.getOptional(Relation.SOURCE)) {
                    rd.beginOptional = true;
                } else {
                    rd.beginOptional = false;
                }
                if (rel.getOptional(Relation.TARGET)) {
                    rd.endOptional = true;
                } else {
                    rd.endOptional = false;
                }
            } else if (notation == 2) {
                // Each end's code combines its own cardinality with the optionality of the
                // opposite end. Many gives 19 or 17 and one gives 18 or 8, the first of each pair
                // when the opposite end is optional. The optional flags stay false. Example:
                // target many with an optional source gives endType 19.
                rd.beginOptional = false;
                rd.endOptional = false;

                if (tcar.getValue() == 0) {
                    if (rel.getOptional(Relation.SOURCE)) {
                        rd.endType = 19;
                    } else {
                        rd.endType = 17;
                    }
                } else {
                    if (rel.getOptional(Relation.SOURCE)) {
                        rd.endType = 18;
                    } else {
                        rd.endType = 8;
                    }
                }

                if (scar.getValue() == 0) {
                    if (rel.getOptional(Relation.TARGET)) {
                        rd.beginType = 19;
                    } else {
                        rd.beginType = 17;
                    }
                } else {
                    if (rel.getOptional(Relation.TARGET)) {
                        rd.beginType = 18;
                    } else {
                        rd.beginType = 8;
                    }
                }

            }

            // Transferability flags take effect only in notation 1; other notations report both
            // ends transferable.
            if (notation == 1) {
                if (rel.isSourceTransferable()) {
                    rd.beginTransferable = true;
                } else {
                    rd.beginTransferable = false;
                }
                if (rel.isTargetTransferable()) {
                    rd.endTransferable = true;
                } else {
                    rd.endTransferable = false;
                }
            } else {
                rd.beginTransferable = true;
                rd.endTransferable = true;
            }
        }

        return rd;
    }

    /**
     * Plain result holder: begin refers to the source end and end to the target end, and
     * ARROW_NONE (0) means no marker.
     */
    public class RelationEndsDescription {
        public static final int ARROW_NONE = 0;
        public int beginType = ARROW_NONE;
        public int endType = ARROW_NONE;
        public boolean beginOptional;
        public boolean endOptional;
        public boolean beginTransferable = true;
        public boolean endTransferable = true;
    }

    
}
