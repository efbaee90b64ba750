/*
 * Keeps a set of RelationalObjectProxy wrappers for design objects, indexed in two ways: idMap
 * maps object ID to proxy, and the elements list keeps insertion order and supplies child indexes
 * and iteration. add(proxy) indexes a proxy, registers it with the storage design and notifies
 * RelationalObjectProxySetListeners with its child index; add(DesignObject) and add(id, longName)
 * build proxies and pass them to add(proxy), while justAdd only indexes, sets the parent and
 * fires. remove(id) unregisters the proxy and, when the storage design is open and not importing,
 * keeps it and a map snapshot in undoRecycleMap. As a SetListener, changed() mirrors additions and
 * removals from a DesignObjectSet, and segment lookups apply only when the storage design lists
 * this set among its storable sets.
 */
package oracle.dbtools.crest.model.design.storage;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ModelObjectSetEvent;
import oracle.dbtools.crest.model.RelationalObjectProxySetListener;
import oracle.dbtools.crest.model.SegmentNameManager;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.SetListener;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.metadata.XMLTransformationManager;
import oracle.dbtools.crest.util.logging.Logger;

public class RelationalObjectProxySet extends ModelObject implements SetListener, StorageSet, ElementSet
{
  /**
   * TreeMap keyed by object ID, so size(), isEmpty(), getObjectCollection() and dumpContents see
   * proxies in ID order, while child indexes come from elements.
   */
  private Map idMap = new TreeMap();
  /**
   * Removed objects are kept here under their ID, and their serialized map under the ID plus the
   * _map suffix.
   */
  protected Map undoRecycleMap = new TreeMap();
  private StorageDesign storageDesign;
  protected List elements = new ArrayList();
  private Set listeners = new HashSet();
  private SegmentNameManager segManager = new SegmentNameManager();
  /**
   * Tri-state cache: null until isContainsTopLevelStorableObjects first runs, then fixed to TRUE
   * or FALSE.
   */
  private Boolean containsTopLevelStorableObjects = null;
  /**
   * Created lazily by getLongNameMap; keys are upper-cased long names.
   */
  private Map longNameMap;
  /**
   * Suffix that separates the snapshot key from the object key in undoRecycleMap, e.g. ID "A1"
   * stores its map under "A1_map".
   */
  protected String _map = "_map";

  public RelationalObjectProxySet(StorageDesign storageDesign) {
    setStorageDesign(storageDesign);
  }

  public void setStorageDesign(StorageDesign storageDesign) {
    this.storageDesign = storageDesign;
  }

  public StorageDesign getStorageDesign() {
    return storageDesign;
  }

  /**
   * Hook that add(proxy) calls after registration, but only when a storage design is set; it does
   * nothing here.
   */
  public void doAfterAdd(RelationalObjectProxy addedProxy) {
  }

  /**
   * Linear scan over elements that compares generatorID with the ID of each proxy's wrapped design
   * object and returns the first match, or null if none matches.
   */
  public ModelIDObject getObjectGeneratedBy(String generatorID)
  {
    Iterator it = elements.iterator();

    while (it.hasNext())
    {
      RelationalObjectProxy object = (RelationalObjectProxy)it.next();
      if (generatorID.equals(object.getObject().getObjectID())) {
        it = null;
        return object;
      }
    }

    it = null;
    return null;
  }

  public ModelIDObject getObjectGeneratedBy(DesignObject object) {
    return getObjectGeneratedBy(object.getObjectID());
  }

  /**
   * Matches on each element's generator ID rather than its own ID, appends every match to the
   * caller's collection and returns that same collection.
   */
  public Collection getObjectsGeneratedBy(String generatorId, Collection collection) {
    Iterator it = iterator();
    while (it.hasNext()) {
      StorageObject object = (StorageObject)it.next();
      if (generatorId.equals(object.getGeneratorID())) {
        collection.add(object);
      }
    }
    return collection;
  }

  /**
   * Backup objects are ignored; an existing proxy is only loaded if lazy, never re-added or
   * re-announced, while a missing one is restored from the recycle map or newly created, added and
   * followed by fireUpdate.
   */
  public void add(DesignObject object) //Logical object
  {
    if (!isBackupObject(object)) {

    String id = object.getObjectID();
    // getProxy answers null for a null or empty ID, so such an object goes down the create path.
    RelationalObjectProxy proxy = getProxy(id); //check if this proxy exists

    if (proxy == null) {
      // restoreProxyFromRecycleMap returns null in this class, so this branch runs only where a
      // subclass supplies a proxy.
      proxy = restoreProxyFromRecycleMap(object);
      if (proxy != null) {
        add(proxy);
        fireUpdate();
        return;
      }
    }

    if (proxy != null)
    {
      if (!proxy.isLoaded()) {
        //the proxy exists but is lazy loaded - load its design object
        proxy.loadDesignObject();
      }
    } else {
      proxy = createProxy(object);
      add(proxy);
      fireUpdate();
    }
    }
  }

  protected boolean isBackupObject(DesignObject object) {
    return object.isBackup();
  }

  public void sort()
  {
    // Only the list is reordered; idMap keeps ID order, and child indexes reported by earlier
    // events no longer match positions.
    Collections.sort(elements, ModelObjectSet.NAME_COMPARATOR);
  }

  public void remove(ModelIDObject object)
  {
    remove(object.getObjectID());
  }

  /**
   * Nothing happens for an unknown ID, since the idMap removal returns null.
   */
  public void remove(String id)
  {
    ModelIDObject object = (ModelIDObject)idMap.remove(id);

    if (object != null) {

      // The index is taken before the list removal so that fireRemoved reports the position the
      // object held.
      int childIndex = elements.indexOf(object);
      elements.remove(object);

      if ((getStorageDesign() != null) && (object != null)) {
        getStorageDesign().unregisterModelIDObject(object);
      }

      //save it for undo
      Map map = null;
      try {
        // While importing, no snapshot is made and map stays null, so the object is not kept for
        // undo; a failed transformation is logged and has the same effect.
        if (!getDesign().isImporting()) {
      map = XMLTransformationManager.getInstance().transformFromObjectToMap(object, null, null);
        }
      }
      catch (Exception e) {
        Logger.error(e);
      }

      object.remove(); //this has to be after transformFromObjectToMap

      // Both conditions must hold, the storage design open and a snapshot taken, before the object
      // and its map go into undoRecycleMap.
      if (getStorageDesign().isOpen() & (map != null)) {
        undoRecycleMap.put(id, object);

        if (map != null)
          undoRecycleMap.put(id + _map, map);
      }

      fireUpdate();
      fireRemoved(object, childIndex);
    }
  }

  /**
   * Only re-keys idMap; the proxy and its place in elements are unchanged, and an unknown oldID
   * does nothing.
   */
  public void updateProxyID(String oldID, String newID) {
    ModelIDObject object = (ModelIDObject)idMap.remove(oldID);
    if (object != null) {
      idMap.put(newID, object);
    }
  }

  /**
   * An ID already present is skipped; otherwise a proxy is built from the design, ID and long name
   * and handed to add(proxy), which registers it and fires events.
   */
  public void add(String id, String longName)
  {
    if (!idMap.containsKey(id)) {

    //createProxy uses the model to know what kind of a proxy to create
    RelationalObjectProxy proxy = createProxy(getDesign(), id, longName);
    add(proxy);
    }
  }

  public void addSetListener(RelationalObjectProxySetListener listener) {
    listeners.add(listener);
  }

  public void removeSetListener(RelationalObjectProxySetListener listener) {
    listeners.remove(listener);
  }

  /**
   * Added events carry type 1 and removed events type 0, with the child index set on the event.
   */
  protected void fireAdded(ModelObject affected, int childIndex)
  {
    fireChange(affected, 1, childIndex);
  }

  protected void fireRemoved(ModelObject affected, int childIndex)
  {
    fireChange(affected, 0, childIndex);
  }

  /**
   * Listeners sit in a HashSet, so the order in which they are called is not defined.
   */
  protected void fireChange(ModelObject affected, int type, int childIndex)
  {
    Iterator it = listeners.iterator();
    ModelObjectSetEvent event = new ModelObjectSetEvent(affected, type);
    event.childIndex = childIndex;

    while (it.hasNext()) {
      RelationalObjectProxySetListener elem = (RelationalObjectProxySetListener)it.next();
      elem.changed(this, event);
    }
  }

  public void createReadRequest(RelationalObjectProxy proxy)
  {
    if (shouldCreateRequest(proxy)) {
    }
  }

  public void reloadExistingData(RelationalObjectProxy proxy) {

  }

  /**
   * True for any wrapped design object other than a Column, Index or FKIndexAssociation.
   */
  private boolean shouldCreateRequest(RelationalObjectProxy proxy)
  {
    DesignObject object = proxy.getObject();

    if (!(object instanceof Column) &&
        !(object instanceof Index) &&
        !(object instanceof FKIndexAssociation)
        )
    {
      return true;
    }

    return false;
  }

  protected RelationalObjectProxy createProxy(DesignObject object)
  {
    return new RelationalObjectProxy(object, getStorageDesign());
  }

  protected RelationalObjectProxy createProxy(Design design, String id, String longName)
  {
    return new RelationalObjectProxy(design, id, longName, getStorageDesign());
  }

  public void add(RelationalObjectProxy proxy)
  {
    // Indexed under the proxy's own ID; the child index is the last list position because the
    // proxy was just appended.
    idMap.put(proxy.getObjectID(), proxy);
    elements.add(proxy);
    int childIndex = elements.size()-1;
    proxy.setParent(this);
    proxy.setProxySet(this);

    if (getStorageDesign() != null) {
    	getStorageDesign().registerModelIDObject(proxy);
      // An IllegalStateException from createReadRequest is swallowed so that doAfterAdd and the
      // add events still happen.
      try {
    	createReadRequest(proxy);
      }
      catch(IllegalStateException e) {

      }
      doAfterAdd(proxy);
    }

    fireUpdate();
    fireAdded(proxy, childIndex);
  }

  /**
   * Unlike add(proxy), this neither sets the proxy set, registers with the storage design, creates
   * a read request nor calls fireUpdate; it only indexes, sets the parent and fires the added
   * event.
   */
  public void justAdd(RelationalObjectProxy proxy)
  {
    idMap.put(proxy.getObjectID(), proxy);
    elements.add(proxy);

    int childIndex = elements.indexOf(proxy);
    proxy.setParent(this);
    fireAdded(proxy, childIndex);
  }

  public RelationalObjectProxy getProxy(String id)
  {
    // Guards the TreeMap lookup, which cannot take a null key under natural ordering.
    if ((id != null) && (!id.isEmpty()))
      return (RelationalObjectProxy)idMap.get(id);

    return null;
  }

  public Collection getObjectCollection()
  {
    // Live view of idMap values in ID order, not in elements order.
    return idMap.values();
  }

  public int size()
  {
    // Counts idMap entries, whereas getNumberOfChildren counts the elements list.
    return idMap.size();
  }

  public List getObjectList()
  {
    List list = new ArrayList();
    list.addAll(getObjectCollection());

    return list;
  }

  public boolean containsId(String id)
  {
    return idMap.containsKey(id);
  }

  public void changed(DesignObjectSet set, SetEvent event)
  {
    // Events with no affected object are ignored.
    if (event.getAffected() != null) {

      if (event.isAdded()) {
        add(event.getAffected());
      }
      else if (event.isRemoved()) {
        remove(event.getAffected());
      }
    }
  }

  public void fireUpdate()
  {

  }

  public void dumpContents(PrintStream out)
  {
    // Prints one tab-separated line per proxy in ID order: long name, ID and loaded flag.
    Iterator it = idMap.keySet().iterator();

    out.println("PhysicalObjectProxy.dumpContents(): -------------------------");

    while (it.hasNext()) {
      String id = (String)it.next();

      RelationalObjectProxy proxy = getProxy(id);

      out.print("--");
      out.print(proxy.getLongName());
      out.print("\t");
      out.print(proxy.getObjectID());
      out.print("\t");
      out.print("loaded: ");
      out.println(proxy.isLoaded());
    }

    out.println("end PhysicalObjectProxy.dumpContents() ----------------------");
  }

  public RelationalObjectProxy[] toProxyArray()
  {
    // The array follows idMap order; getElementsPrototype lets a subclass choose the array's
    // runtime type.
    return (RelationalObjectProxy[]) getObjectCollection().toArray(getElementsPrototype());
  }

  public Object[] toArray()
  {
    return toProxyArray();
  }

  protected Object[] getElementsPrototype()
  {
    return new RelationalObjectProxy[0];
  }

  public boolean containsSiteStorageObjects()
  {
    return false;
  }

  public boolean containsDesignStorageObjects()
  {
    return !containsSiteStorageObjects();
  }

  public boolean contains(ModelObject object)
  {
    // containsValue scans every idMap value, so this check is linear in the set size.
    return (object instanceof RelationalObjectProxy) && idMap.containsValue(object);
  }

  public Iterator iterator()
  {
    // Read-only iterator; calling remove on it throws UnsupportedOperationException.
    return Collections.unmodifiableCollection(elements).iterator();
  }

  public boolean isEmpty()
  {
    return idMap.isEmpty();
  }

  public void clearAll()
  {
    // Copied to an array first because remove() changes elements while the loop runs; each removal
    // still fires events and fills undoRecycleMap, which is then cleared.
    Object[] objects = elements.toArray();

    for (int i=0; i<objects.length; i++) {
      remove((ModelIDObject)objects[i]);
    }


    idMap.clear();
    undoRecycleMap.clear();
    elements.clear();
    unregisterFromDesignObjectSet();
    
  }

  protected void unregisterFromDesignObjectSet()
  {

  }

  public int getNumberOfChildren() {
    return elements.size();
  }

  public ModelObject getChild(int index) {
    return (ModelObject)elements.get(index);
  }

  public Object getChildPlain(int index) {
  	return getChild(index);
  }

  public int getIndexForChild(ModelObject child) {
    return elements.indexOf(child);
  }

  public int getIndexForChild(Object child) {
  	return elements.indexOf(child);
  }

  public boolean isLeaf() {
    return elements.size() == 0;
  }

  public List getElements() {
    // The live list is returned; changes made through it bypass idMap and fire no events.
    return elements;
  }

  public String getSegmentName(ModelIDObject object) {
    // Objects in a set that is not top-level get an empty segment name.
    if (isContainsTopLevelStorableObjects()) {
      return segManager.getSegmentName(object);
    }

    return "";
  }

  public String getSegmentName(String id) {
    if (isContainsTopLevelStorableObjects()) {
      return segManager.getSegmentName(id);
    }

    return "";
  }

  public void addSegmentEntry(String segment, String id) {
    addSegmentEntry(segment, id, false);
  }

  /**
   * With clear true the ID's existing segment entry is dropped first, so the ID ends up only under
   * the new segment.
   */
  public void addSegmentEntry(String segment, String id, boolean clear) {
    if (isContainsTopLevelStorableObjects()) {
      if (clear) {
        segManager.removeID(id);
      }
      segManager.add(segment, id);
    }
  }

  public boolean isContainsTopLevelStorableObjects() {
    // Computed once from the storage design's storable sets list, so a storage design must be set
    // on the first call, and later changes to that list are not seen.
    if (containsTopLevelStorableObjects == null) {
      if (getStorageDesign().getStorableSetsList().contains(this)) {
        containsTopLevelStorableObjects = Boolean.TRUE;
      }
      else {
        containsTopLevelStorableObjects = Boolean.FALSE;
      }
    }

    return containsTopLevelStorableObjects.booleanValue();
  }
  
  /**
   * The trimmed name is compared case-insensitively with each trimmed element name, and the first
   * match in list order wins, e.g. " Emp " finds "EMP"; a null name gives null.
   */
  public ModelObject getByName(String name) {
    if (name != null) {
    String trimedName = name.trim();
    Iterator it = elements.iterator();
    while (it.hasNext()) {
      ModelObject mo = (ModelObject)it.next();
      if (mo.getName() != null && mo.getName().trim().equalsIgnoreCase(trimedName)) {
        return mo;
      }
    }
    }
    return null;
  }
  
  public ModelIDObject getObjectByID(String objectID) {
    return getProxy(objectID);
  }

  public void addAllElementsTo(Collection collection) {
    collection.addAll(elements);
  }

  public boolean canSort() {
    // Sorting is allowed only with a storage design present that is not loading.
    if ((getStorageDesign() != null) && !getStorageDesign().isLoading()) {
      return true;
    }

    return false;
  }

  /**
   * Rebuilds the map from elements; proxies added later are missing until the next refresh, and of
   * two objects whose long names match ignoring case, the later one in the list wins.
   */
  public void refreshLongNameMap() {
    Map map = getLongNameMap();
    map.clear();
    Iterator it = iterator();
    while (it.hasNext()) {
      ModelIDObject obj = (ModelIDObject)it.next();
      String lname = obj.getLongName();
      map.put(lname.toUpperCase(), obj);
    }
  }

  public Map getLongNameMap() {
    if (longNameMap == null) {
      // Initial capacity of 10000 buckets.
      longNameMap = new HashMap(10000);
    }
    return longNameMap;
  }

  public ModelIDObject getObjectFromLongNameMap(String longName) {
    // The key is upper-cased to match refreshLongNameMap, so lookups ignore case; longName must
    // not be null.
    return (ModelIDObject)getLongNameMap().get(longName.toUpperCase());
  }

  public RelationalObjectProxy restoreProxyFromRecycleMap(DesignObject object) {
    // Always null here; subclasses may return a recycled proxy.
    RelationalObjectProxy proxy = null;
    return proxy;
  }

  /**
   * @return the proxy of that name (ignoring case) in the schema whose user has that name, null
   *         for none
   */
  public RelationalObjectProxy getBySchemaAndName(String schema, String name) {
    Iterator it = elements.iterator();
    while (it.hasNext()) {
      RelationalObjectProxy proxy = (RelationalObjectProxy)it.next();
      // Both arguments must be non-null; name is compared with the proxy's name and schema with
      // its owner name, both ignoring case, and the first match in list order is returned.
      if (name != null && name.equalsIgnoreCase(proxy.getName()) && schema != null && schema.equalsIgnoreCase(proxy.getOwnerName())) {
        return proxy;
      }
    }
    return null;
  }

  public RelationalObjectProxy getByUserSchemaAndName(String user, String name) {
    // The user name is treated as the schema name.
    return getBySchemaAndName(user, name);
  }
}
