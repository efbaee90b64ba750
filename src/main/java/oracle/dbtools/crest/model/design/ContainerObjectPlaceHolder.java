package oracle.dbtools.crest.model.design;

/**
 * Stands in a collection for an object of a container (a key of a table): it shows the object's
 * long name.
 */
public class ContainerObjectPlaceHolder extends DesignObjectPlaceHolder {

	/**
	 * The part is given separately, so it may differ from the object's own part.
	 */
	public ContainerObjectPlaceHolder(DesignPart designPart, DesignObject object) {
		super(designPart, object);
	}
}
