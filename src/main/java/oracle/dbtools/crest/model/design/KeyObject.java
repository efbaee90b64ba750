package oracle.dbtools.crest.model.design;

import java.util.Collection;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A key or index of a container: its elements (elements of the container, which stay the
 * container's) in order and whether it is the primary key, a unique key or the index of a foreign
 * key.
 */
public abstract class KeyObject extends ContainerObject {

	private ContainerWithKeyObject container;

	private boolean pk;

	private boolean unique;

	private boolean oidKey;

	private FKIndexAssociation fkAssociation;

	private boolean surrogateKey;

	private IndexMemento indexMemento;

	public KeyObject(DesignPart designPart) {
		super(designPart);
	}

	public ContainerWithKeyObject getContainerWithKeyObject() {
		return container;
	}

	public ContainerObject getContainerObject() {
		return container;
	}

	public void setContainerObject(ContainerWithKeyObject container) {
		this.container = container;
	}

	/**
	 * Removes the key, and from its container when the removal did not start there.
	 */
	@Override
	public void remove() {
		super.remove();
		// The key set is checked first, so the container is asked to remove the key only while the
		// key is still listed there. Once the container has already dropped it, nothing more
		// happens.
		if (container != null && container.getKeySet().contains(this)) {
			container.remove(this);
		}
	}

	/**
	 * Adds the element as the key's last; its container stays.
	 */
	@Override
	public void add(ContainedObject element) {
		// An element already in the key is not added again and keeps its place, so the order of
		// the elements does not change.
		if (!getElementsCollection().contains(element)) {
			getElementsCollection().add(element);
		}
	}

	@Override
	public void remove(ContainedObject element) {
		getElementsCollection().remove(element);
	}

	public ContainedObject getElement(int index) {
		return (ContainedObject) getElementsCollection().get(index);
	}

	public boolean contains(ContainedObject element) {
		return getElementsCollection().contains(element);
	}

	/**
	 * @return whether every object of the collection is an element of the key
	 */
	public boolean containsAll(Collection objects) {
		// An empty collection gives true.
		return getElementsCollection().containsAll(objects);
	}

	public boolean isPK() {
		return pk;
	}

	/**
	 * Makes the key the container's primary key, or no longer so.
	 */
	public void setPK(boolean pk) {
		// The flag is set before the container is told. With no container, only the flag changes.
		this.pk = pk;
		if (container != null) {
			if (pk) {
				container.setPK(this);
			} else if (container.getPK() == this) {
				container.setPK(null);
			}
		}
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	/**
	 * @return whether the primary key has elements, none of which allows nulls
	 */
	public boolean isValidPK() {
		// A key that is not the primary key, or one with no elements, is never a valid primary
		// key.
		if (!pk || size() == 0) {
			return false;
		}
		for (ContainedObject element : getElements()) {
			if (element.getNullsAllowed()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return whether the key is the index of a foreign key
	 */
	public boolean isFK() {
		return fkAssociation != null;
	}

	public FKIndexAssociation getFKAssociation() {
		return fkAssociation;
	}

	public void setFKAssociation(FKIndexAssociation fkAssociation) {
		this.fkAssociation = fkAssociation;
	}

	/**
	 * @return whether the key is on the object identifier of a container based on a structured type
	 */
	public boolean isOidKey() {
		return oidKey;
	}

	public void setOidKey(boolean oidKey) {
		this.oidKey = oidKey;
	}

	/**
	 * @return the key's storage object in the storage design of its relational model (the one with
	 *         the key's ID), null for none
	 */
	public ModelIDObject getProxyObject() {
		// Only keys of a relational design have a storage object; keys of any other design part
		// give null.
		if (!(getDesignPart() instanceof RelationalDesign)) {
			return null;
		}
		return ((RelationalDesign) getDesignPart()).getStorageDesign().getStorageObject(getObjectID());
	}

	/**
	 * @return the key's elements as the storage design names them, separated by commas, e.g.
	 *         "ID, CODE"
	 */
	public String getColumnsAsString(StorageDesign storageDesign) {
		StringBuilder columns = new StringBuilder();
		for (ContainedObject element : getElements()) {
			// A separator goes before every element but the first, so a key with no elements gives
			// "".
			if (columns.length() > 0) {
				columns.append(", "); //$NON-NLS-1$
			}
			columns.append(storageDesign.getFormatedName(element));
		}
		return columns.toString();
	}

	/**
	 * @return whether the key is on a surrogate column made for it
	 */
	public boolean isSurrogateKey() {
		return surrogateKey;
	}

	public void setSurrogateKey(boolean surrogateKey) {
		this.surrogateKey = surrogateKey;
	}

	/**
	 * @return the key's state as last saved (its name), made on first use
	 */
	public IndexMemento getIndexMemento() {
		// The name is taken on the first call only, so later renames of the key do not change the
		// memento.
		if (indexMemento == null) {
			indexMemento = new IndexMemento();
			indexMemento.setName(getName());
		}
		return indexMemento;
	}

	/**
	 * The saved state of a key: its name.
	 */
	public static class IndexMemento {

		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
