/*
 * Models a dimension that owns two child collections, levels and hierarchies, and keeps them in
 * step with the design-wide level and hierarchy sets. The constructor wraps each design set in a
 * StorageObjectCollection, registers as a set listener and scans the members already present.
 * After that, add/remove set events and per-object change events sort each level or hierarchy into
 * or out of the matching collection, depending on whether its getDimension() returns this
 * instance. Attributes are not held in a collection; they are found on demand by filtering the
 * design's dimension attribute set.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ModelObjectSetEvent;
import oracle.dbtools.crest.model.ModelObjectSetListener;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.StorageObjectListener;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

public class DimensionOracle extends AbstractStorageObjectOracle implements
		ModelObjectSetListener, StorageObjectListener, OwnedObjectOracle{
	
	private UserOracle user;
	private StorageObjectCollection levels;
	private StorageObjectCollection hierarchies;
	
	
	public static final String TYPE_NAME = "Dimension";
	
	public DimensionOracle(StorageDesign storageDesign){
		setStorageDesign(storageDesign);
		
		// The design must be a StorageDesignOracle; any other StorageDesign makes this cast throw
		// ClassCastException.
		StorageDesignOracle design = (StorageDesignOracle) storageDesign;
		levels = new StorageObjectCollection(design.getLevelSet());
		levels.setParent(this);
		levels.setName(Messages.getString("DimensionOracle.Levels"));
		levels.setSetMethod("setDimension");
		levels.setClassForParent(DimensionOracle.class);
		((StorageDesignOracle) storageDesign).getLevelSet().addSetListener(this);
		addLevelsFromDesign(((StorageDesignOracle) storageDesign).getLevelSet());
		
		hierarchies = new StorageObjectCollection(design.getHierarchySet());
		hierarchies.setParent(this);
		hierarchies.setName(Messages.getString("DimensionOracle.Hierarchies"));
		hierarchies.setSetMethod("setDimension");
		hierarchies.setClassForParent(DimensionOracle.class);
		((StorageDesignOracle) storageDesign).getHierarchySet().addSetListener(this);
		addHierarchiesFromDesign(((StorageDesignOracle) storageDesign).getHierarchySet());
		
	}
	
	/**
	 * The tree view has a fixed shape: index 0 is the level collection and index 1 the hierarchy
	 * collection. getChild returns null for any other index, and getIndexForChild returns -1 for
	 * any object that is not one of these two instances, compared by identity.
	 */
	public int getNumberOfChildren() {
		return 2;
	}

	
	public ModelObject getChild(int index) {
		switch (index){
			case 0: return levels;
			case 1: return hierarchies;
			default: return null;
		}
	}

	public Object getChildPlain(int index) {
		return getChild(index);
	}

	public int getIndexForChild(ModelObject child) {
		if (child == levels) return 0;
		if (child == hierarchies) return 1;
		return -1;
	}

	public int getIndexForChild(Object child) {
		if (child == levels) return 0;
		if (child == hierarchies) return 1;
		return -1;
	}

	public boolean isLeaf() {
		return false;
	}
	
	public void clearChildren(){
		levels.removeAll();
		hierarchies.removeAll();
	}
	
	/**
	 * On an add (type 1) the new object gets this dimension as object listener, so a later change
	 * of its dimension is reported to changed(object, event). It is then filed by ownership. On a
	 * remove (type 0) it leaves the collection and the listener is dropped.
	 */
	public void changed(ModelObjectSet set, ModelObjectSetEvent event) {
		// type 1: object added, type 0: object removed
		if (event.isType(1)){
			if (event.getAffected() instanceof LevelOracle){
				LevelOracle level = (LevelOracle) event.getAffected();
				// Every dimension listens to every level, not only to its own, so that any
				// dimension can claim a level that is reassigned to it.
				level.addObjectListener(this);
				if (level.getDimension() == this){
					level.setParent(levels);
					levels.add(level);
				}
				else{
					levels.remove(level);
				}
			}
			else if (event.getAffected() instanceof HierarchyOracle){
				HierarchyOracle hier = (HierarchyOracle) event.getAffected();
				hier.addObjectListener(this);
				if (hier.getDimension() == this){
					hier.setParent(hierarchies);
					hierarchies.add(hier);
				}
				else{
					hierarchies.remove(hier);
				}
			}
		}
		else if (event.isType(0)){
			if (event.getAffected() instanceof LevelOracle){
				LevelOracle level = (LevelOracle) event.getAffected(); 
				levels.remove(level);
				level.removeObjectListener(this);
			}
			else if (event.getAffected() instanceof HierarchyOracle){
				HierarchyOracle hier = (HierarchyOracle) event.getAffected(); 
				hierarchies.remove(hier);
				hier.removeObjectListener(this);
			}
		
		}
	}

	/**
	 * Re-sorts a level or hierarchy after it changes. For example, when a level moves from
	 * dimension A to dimension B, both receive this event: A takes the else branch and removes the
	 * level, and B adds it and reparents it under its level collection.
	 */
	public void changed(StorageObject object, ObjectChangeEvent event) {
		if (event.getAffected() instanceof LevelOracle){
			LevelOracle level = (LevelOracle) event.getAffected();
			
			if (level.getDimension() == this){
				level.setParent(levels);
				levels.add(level);
			}
			else{
				levels.remove(level);
			}
		}
		else if (event.getAffected() instanceof HierarchyOracle){
			HierarchyOracle hier = (HierarchyOracle) event.getAffected();
			if (hier.getDimension() == this){
				hier.setParent(hierarchies);
				hierarchies.add(hier);
			}
			else{
				hierarchies.remove(hier);
			}
		}
	}

	public void showPropertyDialog() {

	}
	
	public String getObjectTypeName() {
		return TYPE_NAME;
	}
	
	public String getIDPrefix() {
		return "Dim";
	}
	
	public UserOracle getUser() {
		return user;
	}
	
	/**
	 * Fires NAME_CHANGED only when a different user instance is set, because the user's long name
	 * forms the prefix of getLongName().
	 */
	public void setUser(UserOracle user) {
		if (this.user != user){
			this.user = user;
			fireChange(ObjectChangeEvent.NAME_CHANGED);
		}
	}
	
	/**
	 * Scans the design's level set rather than the local collection and returns a new array, which
	 * is empty when no level points to this dimension.
	 */
	public Object[] getLevelSet(){
		ArrayList levels = new ArrayList();
		Iterator it = ((StorageDesignOracle)getStorageDesign()).getLevelSet().iterator();
		LevelOracle level = null;
		while (it.hasNext()){
			level = (LevelOracle)it.next();
			if (level.getDimension() == this){
				levels.add(level);
			}
		}
		return levels.toArray();
	}
	
	public StorageObjectCollection getLevelCollection(){
		return levels;
	}
	
	/**
	 * Returns null when the level collection has no backing object set; otherwise the collection
	 * creates the element.
	 */
	public LevelOracle createLevel(){
		if (levels.getStorageObjectSet() != null){
			return (LevelOracle) levels.createElement(null);
		}
		return null;
	}
	
	/**
	 * Works the same way as getLevelSet, over the design's hierarchy set.
	 */
	public Object[] getHierarchySet(){
		ArrayList hierarchies = new ArrayList();
		Iterator it = ((StorageDesignOracle)getStorageDesign()).getHierarchySet().iterator();
		HierarchyOracle hier = null;
		while (it.hasNext()){
			hier = (HierarchyOracle)it.next();
			if (hier.getDimension() == this){
				hierarchies.add(hier);
			}
		}
		return hierarchies.toArray();
	}
	
	public StorageObjectCollection getHierarchyCollection(){
		return hierarchies;
	}
	
	/**
	 * Returns null when the hierarchy collection has no backing object set.
	 */
	public HierarchyOracle createHierarchy(){
		if (hierarchies.getStorageObjectSet() != null){
			return (HierarchyOracle) hierarchies.createElement(null);
		}
		return null;
	}
	
	public Object[] getAttributeSet() {
		
		return getAttributeList().toArray();
		}
	
	/**
	 * Returns a new list of the design's dimension attributes whose getDimension() is this
	 * instance; getAttributeSet turns it into an array.
	 */
	public List getAttributeList() {
		ArrayList attributes = new ArrayList();
		Iterator it = ((StorageDesignOracle)getStorageDesign()).getDimensionAttributeSet().iterator();
		DimensionAttributeOracle att = null;
		while (it.hasNext()){
			att = (DimensionAttributeOracle)it.next();
			if (att.getDimension() == this){
				attributes.add(att);
			}
		}
		return attributes;
	}
	
	/**
	 * The attribute is created in the design-wide set and then bound to this dimension, which is
	 * what makes getAttributeList return it.
	 */
	public DimensionAttributeOracle createAttribute(){
		DimensionAttributeOracle att = ((StorageDesignOracle)getStorageDesign()).getDimensionAttributeSet().createDimensionAttribute();
		att.setDimension(this);
		return att;
	}
	
	/**
	 * Registers this object as listener on every level of the set and attaches the levels
	 * that belong to this dimension to the level collection.
	 * @param set set of levels that should be connected to the dimension object
	 */
	public void addLevelsFromDesign(StorageObjectSet set){
		Iterator it = set.iterator();
		while (it.hasNext()){
			LevelOracle level = (LevelOracle) it.next();
			level.addObjectListener(this);
			if (level.getDimension() == this){
				level.setParent(levels);
				levels.add(level);
				}
			else{
				levels.remove(level);
			}
		}
	}
	
	/**
	 * Does the same for hierarchies as addLevelsFromDesign does for levels: it listens on every
	 * hierarchy and collects only those owned by this dimension.
	 */
	public void addHierarchiesFromDesign(StorageObjectSet set){
		Iterator it = set.iterator();
		while (it.hasNext()){
			HierarchyOracle h = (HierarchyOracle) it.next();
			h.addObjectListener(this);
			if (h.getDimension() == this){
				h.setParent(hierarchies);
				hierarchies.add(h);
				}
			else{
				hierarchies.remove(h);
			}
		}
	}

	/**
	 * Matches case-insensitively among this dimension's levels and returns the first match in
	 * iteration order, or null when none matches.
	 */
	public LevelOracle getLevelByName(String name) {
		Iterator it = ((StorageDesignOracle)getStorageDesign()).getLevelSet().iterator();
		LevelOracle level = null;
		while (it.hasNext()){
			level = (LevelOracle)it.next();
			if (level.getDimension() == this && level.getName().equalsIgnoreCase(name)){
				return level;
			}
		}
		return null;
	}
	
	/**
	 * Returns the long name to identify this object. This is either the short name flagged with
	 * the owners name or just the short name, if there is no owner.
	 * @return long, unique name
	 */
	public String getLongName(){
		// With a user whose long name is "HR" and the name "TIME_DIM", the result is
		// "HR.TIME_DIM"; a null user or an empty user long name falls back to the inherited long
		// name.
		if (getUser() != null && !"".equals(getUser().getLongName())){
			return new StringBuffer(getUser().getLongName()).append('.').append(getName()).toString();
		}
		else{
			return super.getLongName();
		}
	}
	
	/**
	 * Every name is accepted while the design is loading or when the object is not in a set yet. A
	 * short name is qualified with the user's long name before the lookup, so with user "HR" the
	 * name "SALES" is checked as "HR.SALES".
	 */
	public boolean allowName(String name, boolean isLongName){
		if (getStorageDesign() != null){
			if (getStorageDesign().isLoading()) return true;
		}
		ModelObjectSet objectSet = getObjectSet();
		if (objectSet == null){
			return true;
		}
		if (!isLongName){
			//check for long name
			if (getUser() != null) name = getUser().getLongName() +"."+name;
		}
		return !objectSet.containsLongName(this, name);
	}
	
	public void clearNoneMergableStructure(){
		// The attributes are copied into an array before any of them is removed, so removing them
		// from the design does not disturb the iteration.
		Object[] attribs = getAttributeSet();
		for (int i = 0; i < attribs.length; i++){
			((StorageObject)attribs[i]).remove();
		}
		levels.removeAll();
		hierarchies.removeAll();
	}


}
