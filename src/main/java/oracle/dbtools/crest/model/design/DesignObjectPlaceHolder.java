package oracle.dbtools.crest.model.design;

/**
 * Stands in a collection for a design object that belongs elsewhere (a view's keys and foreign
 * keys listed under the view): it shows the object's long name.
 */
public class DesignObjectPlaceHolder extends DesignObject {

	private final DesignObject designObject;

	public DesignObjectPlaceHolder(DesignObject designObject) {
		// The object must not be null; the placeholder takes its part from it.
		this(designObject.getDesignPart(), designObject);
	}

	protected DesignObjectPlaceHolder(DesignPart designPart, DesignObject designObject) {
		super(designPart);
		this.designObject = designObject;
	}

	public DesignObject getDesignObject() {
		return designObject;
	}

	@Override
	public String getName() {
		// Delegates, so a rename of the real object shows here at once.
		return designObject.getName();
	}

	@Override
	public String toString() {
		return designObject.getLongName();
	}
}
