package oracle.dbtools.crest.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.util.string.ToStringComparator;

/**
 * A helper class to handle sets of ModelObjects.
 */
public abstract class ModelObjectSet extends ModelObject implements ElementSet, Iterable
{
    // ======== Members ================

    public static final Comparator           TOSTRING_COMPARATOR         = new ToStringComparator();
    public static final Comparator           NAME_COMPARATOR             = new NameComparator();
    public static final Comparator           NAME_IGNORE_CASE_COMPARATOR = new NameIgnoreCaseComparator();
    public static final Comparator           LONG_NAME_COMPARATOR        = new LongNameComparator();
    public static final Comparator           UPPERCASE_NAME_COMPARATOR   = new UpperCaseNameComparator();
    /**
     * Next number tried by createName; it only increases unless reset, so freed names are not
     * reused.
     */
    protected int                            count = 1;
    protected List                           elements = new ArrayList();
    private Set                              listeners = new HashSet();
    /**
     * Highest index handed out or reported so far; nextIndex returns one more.
     */
    private int                              maxIndex = 0;

    /**
     * Get the sorter for sorting the elements set.
     * @return the comparator to use for sorting.
     */
    public Comparator getElementSorter()
    {
        return TOSTRING_COMPARATOR;
    }

    /**
     * Add a model object to the set and notify listeners.
     * @param object the model object to add.
     */
    public void add(ModelObject object)
    {
        elements.add(object);
        // Unnamed objects get a generated name after being added, so the object itself is already
        // in the list when createName checks for clashes.
        if (object.getName() == null || object.getName().equals(""))
        {
            // Retries with a new generated name until the object accepts it.
            while (!object.setName(createName()))
                ;
        }
        doAdd();
        // Listeners receive -1 instead of the real position of the new element.
        int childIndex = -1;
        fireAdded(object, childIndex);
    }

    /**
     * Do some job after adding an object
     */
    public void doAdd()
    {
    }

    /**
     * Remove amodel object from the set and notify listeners.
     * @param object the model object to remove.
     * @return true if the object was removed, false else.
     */
    public boolean remove(ModelObject object)
    {
        int i = elements.indexOf(object);
        // The removal event always reports index -1, not the element's former position.
        i = -1;
        boolean result = elements.remove(object);
        if (result)
        {
            fireRemoved(object, i);
        }
        return result;
    }

    /**
     * Moves an element to the index
     * @param object the element to be moved
     * @param index where to put it
     * @return wether the index is ok.
     */
    public boolean moveElementToIndex(ModelObject object, int index)
    {
        // Index must lie inside the current list; removing first then inserting places the object
        // at exactly that index.
        if (elements.contains(object) && elements.size() > index && index >= 0)
        {
            elements.remove(object);
            elements.add(index, object);
            return true;
        }
        return false;
    }

    public void removeAll()
    {
        // Iterates over a copy because remove changes the element list.
        ModelObject[] mos = (ModelObject[])toArray();
        for (int i = 0; i < mos.length; i++)
        {
            remove(mos[i]);
        }
    }

    /**
     * Is the object contained in the set ?
     * @param object the object to test.
     * @return is the object in the list.
     */
    @Override
    public boolean contains(ModelObject object)
    {
        return elements.contains(object);
    }

    /**
     * Copy all elements to an array.
     * @return the array containing the elements.
     */
    @Override
    public Object[] toArray()
    {
        return elements.toArray(getProtoTypeArray());
    }

    /**
     * Get an unmodifiable list with all elements.
     * @return the list with all elements.
     */
    public List getElementsList()
    {
        return Collections.unmodifiableList(elements);
    }

    /**
     * Get the iterator for all contained elements.
     * @return the contained elements iterator.
     */
    @Override
    public Iterator iterator()
    {
        return getElementsList().iterator();
    }

    /**
     * How may elements are contained.
     * @return the number of elements.
     */
    @Override
    public int size()
    {
        return elements.size();
    }

    public abstract Object[] getProtoTypeArray();

    /**
     * Add a listener for events of all containerlement events.
     * @param listener the listener to add.
     */
    public void addSetListener(ModelObjectSetListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Remove a listener for events of all container events.
     * @param listener the listener to remove.
     */
    public void removeSetListener(ModelObjectSetListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Fire of an relations add event.
     * @param affected
     * @param childIndex
     */
    protected void fireAdded(ModelObject affected, int childIndex)
    {
        fireChange(affected, 1, childIndex);
    }

    /**
     * Fire of an relations remove event.
     * @param affected
     * @param childIndex
     */
    protected void fireRemoved(ModelObject affected, int childIndex)
    {
        fireChange(affected, 0, childIndex);
    }

    /**
     * Fire a status changed event.
     * @param affected
     */
    public void fireObjectStarusChanged(ModelObject affected)
    {
        int index = elements.indexOf(affected);
        if (index > -1)
        {
            fireChange(affected, 2, index);
        }
    }

    /**
     * Fire of the given event.
     * @param affected
     * @param type
     * @param childIndex
     */
    protected void fireChange(ModelObject affected, int type, int childIndex)
    {
        Iterator it = listeners.iterator();
        ModelObjectSetEvent event = new ModelObjectSetEvent(affected, type);
        event.childIndex = childIndex;
        while (it.hasNext())
        {
            ((ModelObjectSetListener)it.next()).changed(this, event);
        }
    }

    /**
     * Get the prefix for new names. The prefix is followed by a numeric dependent on
     * previous names.
     * @return name prefix.
     */
    public abstract String getDefaultNamePrefix();

    /**
     * Get the separator used between prefix and number in a name.
     * @return the sepaartor. Default is "_".
     */
    public String getSeparator()
    {
        return "_";
    }

    /**
     * Is the name contained in the set?
     * @param name the name to test.
     * @return true if a ModelObject with the given name is in the set, false else.
     */
    public boolean containsName(String name)
    {
        Iterator it = elements.iterator();
        while (it.hasNext())
        {
            ModelObject mo = (ModelObject)it.next();
            // Name matching is case-insensitive and the name must not be null.
            if (name.equalsIgnoreCase(mo.getName()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public ModelObject getByName(String name)
    {
        if (name != null)
        {
            String trimedName = name.trim();
            Iterator it = elements.iterator();
            while (it.hasNext())
            {
                ModelObject mo = (ModelObject)it.next();
                // Lookup ignores surrounding whitespace and case; elements without a name never
                // match.
                if (mo.getName() != null && mo.getName().trim().equalsIgnoreCase(trimedName))
                {
                    return mo;
                }
            }
        }
        return null;
    }

    /**
     * Is not contained the name?
     * @param name the name to test.
     * @return true if a ModelObject with the given name is in not in the set, false else.
     */
    public boolean notContainsName(String name)
    {
        return !containsName(name);
    }

    /**
     * Is the longname contained in the set
     * @param name the name to test.
     * @return true if a ModelObject with the given name is in the set, false else.
     */
    public boolean containsLongName(String name)
    {
        Iterator it = elements.iterator();
        while (it.hasNext())
        {
            ModelObject mo = (ModelObject)it.next();
            if (name.equalsIgnoreCase(mo.getLongName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Is the longname contained in the of the elements not for the object.
     * @param object the object to exclude the test for.
     * @param name the name to test.
     * @return true if another ModelObject with the given name is in the set, false else.
     */
    public boolean containsLongName(ModelObject object, String name)
    {
        Iterator it = elements.iterator();
        while (it.hasNext())
        {
            ModelObject mo = (ModelObject)it.next();
            if (object != mo && name.equalsIgnoreCase(mo.getLongName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Is the name contained in the of the elements not for the object.
     * @param object the object to exclude the test for.
     * @param name the name to test.
     * @return true if another ModelObject with the given name is in the set, false else.
     */
    public boolean containsName(ModelObject object, String name)
    {
        Iterator it = elements.iterator();
        while (it.hasNext())
        {
            ModelObject mo = (ModelObject)it.next();
            if (object != mo && name.equalsIgnoreCase(mo.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Is not contained the long name?
     * @param name the name to test.
     * @return true if a ModelObject with the given name is in not in the set, false else.
     */
    public boolean notContainsLongName(String name)
    {
        return !containsLongName(name);
    }

    public Class getElementClass()
    {
        // Element class is taken from the subclass's prototype array, for example ModelObject from
        // a ModelObject[0].
        return getProtoTypeArray().getClass().getComponentType();
    }

    /**
     * Create a name for a new element.
     * @return a string with the increased number, default prefix and a "_" as separator.
     */
    protected String createName()
    {
        // Skips numbers already used by existing names, e.g. with TABLE_1 and TABLE_2 present and
        // count 1 this returns TABLE_3 and leaves count at 4.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getDefaultNamePrefix());
        buffer.append(getSeparator());
        while (containsName(buffer.toString() + String.valueOf(count)))
        {
            count++;
        }
        buffer.append(count++);
        return buffer.toString();
    }

    protected void setNameCounter(int value)
    {
        count = value;
    }

    public void resetCounter()
    {
        count = 1;
    }

    protected void nameCounterDecrement()
    {
        count--;
    }

    /**
     * Get the element at the index point.
     * @param index the index of the element to retrieve.
     * @return the element.
     * @see java.util.List#get(int)
     */
    public ModelObject getElement(int index)
    {
        return (ModelObject)elements.get(index);
    }

    /**
     * get the index of the given child.
     * @param child the child element
     * @return the index of the child.
     */
    public int getIndexOf(ModelObject child)
    {
        return elements.indexOf(child);
    }

    @Override
    public int getNumberOfChildren()
    {
        return size();
    }

    @Override
    public int getIndexForChild(ModelObject child)
    {
        return getIndexOf(child);
    }

    @Override
    public ModelObject getChild(int index)
    {
        return getElement(index);
    }

    @Override
    public boolean isLeaf()
    {
        return size() <= 0;
    }

    @Override
    public boolean isObjectCollection()
    {
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        return elements.isEmpty();
    }

    static class NameComparator implements Comparator
    {
        @Override
        public int compare(Object one, Object two)
        {
            // These comparators cast to LongNameObject and throw on null names.
            return ((LongNameObject)one).getName().compareTo(((LongNameObject)two).getName());
        }
    }

    static class NameIgnoreCaseComparator implements Comparator
    {
        @Override
        public int compare(Object one, Object two)
        {
            return ((LongNameObject)one).getName().compareToIgnoreCase(((LongNameObject)two).getName());
        }
    }

    static class LongNameComparator implements Comparator
    {
        @Override
        public int compare(Object one, Object two)
        {
            return ((LongNameObject)one).getLongName().compareTo(((LongNameObject)two).getLongName());
        }
    }

    static class UpperCaseNameComparator implements Comparator
    {
        @Override
        public int compare(Object one, Object two)
        {
            return ((LongNameObject)one).getName().toUpperCase().compareTo(
                    ((LongNameObject)two).getName().toUpperCase());
        }
    }

    @Override
    public ModelIDObject getObjectGeneratedBy(DesignObject object)
    {
        return getObjectGeneratedBy(object.getObjectID());
    }

    @Override
    public void addAllElementsTo(Collection collection)
    {
        collection.addAll(elements);
    }

    @Override
    public ModelIDObject getObjectGeneratedBy(String generatorID)
    {
        // Iterates the unmodifiable view, so the list cannot be changed during the search.
        Iterator it = iterator();
        while (it.hasNext())
        {
            ModelIDObject object = (ModelIDObject)it.next();
            if (generatorID.equals(object.getGeneratorID()))
            {
                it = null;
                return object;
            }
        }
        it = null;
        return null;
    }

    @Override
    public ModelIDObject getObjectByID(String objectID)
    {
        Iterator it = elements.iterator();
        while (it.hasNext())
        {
            ModelIDObject object = (ModelIDObject)it.next();
            if (objectID.equals(object.getObjectID()))
            {
                return object;
            }
        }
        return null;
    }

    @Override
    public Collection getObjectsGeneratedBy(String generatorId, Collection collection)
    {
        Iterator it = iterator();
        while (it.hasNext())
        {
            DesignObject object = (DesignObject)it.next();
            if (generatorId.equals(object.getGeneratorID()))
            {
                collection.add(object);
            }
        }
        return collection;
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public String getName()
    {
        // A blank set name falls back to the default prefix.
        if (super.getName() == null || super.getName().trim().equalsIgnoreCase(""))
        {
            return getDefaultNamePrefix();
        }
        return super.getName();
    }

    public DesignObject[] getProtoArray()
    {
        return (DesignObject[])getProtoTypeArray();
    }

    /**
     * Sort the list of elements by long name.
     */
    public void sortByLongName()
    {
        Collections.sort(elements, LONG_NAME_COMPARATOR);
    }

    /**
     * Sort the list of elements by name.
     */
    public void sortByName()
    {
        Collections.sort(elements, NAME_COMPARATOR);
    }

    /**
     * Indicates that indexed values up to index already exist.
     * @param index the index up to which values are taken
     */
    public void updateMaxIndex(int index)
    {
        maxIndex = Math.max(maxIndex, index);
    }

    /**
     * Returns an index with a value greater than the one used before.
     *
     * @return A unique index value
     */
    public int nextIndex()
    {
        // Pre-increment, so after updateMaxIndex(5) this returns 6.
        return ++maxIndex;
    }
    @Override
    public boolean canSort()
    {
        return false;
    }
    @Override
    public void sort()
    {
        Collections.sort(elements, NAME_COMPARATOR);
    }

}
