package oracle.dbtools.crest.model.design;

/**
 * A placeholder for an object of a container that shows the object's own name.
 */
public class ContainerObjectPH_ShortName extends ContainerObjectPlaceHolder {

	public ContainerObjectPH_ShortName(DesignPart designPart, DesignObject object) {
		super(designPart, object);
	}

	/**
	 * Unlike the long name shown by its superclass, this is the bare name of the object.
	 */
	@Override
	public String toString() {
		return getDesignObject().getName();
	}
}
