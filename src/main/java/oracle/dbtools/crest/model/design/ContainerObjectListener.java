package oracle.dbtools.crest.model.design;

/**
 * Is told of the elements and keys added to or removed from the containers it listens to.
 */
public interface ContainerObjectListener {

	/**
	 * Called for each element or key change; event.isType tells which kind it is.
	 */
	void changed(ContainerObject container, ContainerObjectEvent event);
}
