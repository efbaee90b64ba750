package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A reference from an attribute to a structured type, drawn on the data types diagrams.
 */
public class DTReference extends DesignObject {

	/**
	 * The structured type this reference points to; it is fixed when the reference is made.
	 */
	private final StructuredType referenced;

	private boolean shown;

	public DTReference(DesignPart designPart, StructuredType referenced) {
		super(designPart);
		this.referenced = referenced;
	}

	/**
	 * Puts the reference on the data types model's diagrams.
	 */
	public void addToAllDPVs() {
		// Only sets the shown flag, and nothing here sets it back.
		shown = true;
	}

}
