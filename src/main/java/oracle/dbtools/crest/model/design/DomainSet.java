package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.ModelObject;

/**
 * The domains of a design, with the default domain (of the unknown logical type) that objects
 * without a domain use.
 */
public class DomainSet extends DesignObjectSet {

	private static final Domain[] PROTO_ARRAY = new Domain[0];

	private final DesignPart designPart;

	private Domain defaultDomain;

	public DomainSet(DesignPart designPart) {
		this.designPart = designPart;
		setDesign(designPart.getDesign());
	}

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "Domain"; //$NON-NLS-1$
	}

	/**
	 * @return the domain "Unknown" of the default domains, made on first use
	 */
	public Domain getDefaultDomain() {
		// Made once and added to the set. It relies on the standard "unknown" logical type that
		// every Design adds in its constructor.
		if (defaultDomain == null) {
			defaultDomain = new Domain(designPart);
			defaultDomain.setName("Unknown"); //$NON-NLS-1$
			defaultDomain.setLogicalDatatype(getDesign().getLogicalDatatypeSet().getByName("unknown", false)); //$NON-NLS-1$
			add(defaultDomain);
		}
		return defaultDomain;
	}

	/**
	 * @return the domain that an import gave that ID (its property "importedID"), null for none
	 */
	public Domain getObjectByImportedID(String id) {
		// A null ID matches nothing. The first match wins.
		for (Object element : toArray()) {
			if (id != null && id.equals(((ModelObject) element).getProperty("importedID"))) { //$NON-NLS-1$
				return (Domain) element;
			}
		}
		return null;
	}

	/**
	 * @return the domain that stands for the one with that ID in another design, null for none
	 */
	public Domain getObjectByRemoteObjectID(String id) {
		for (Object element : toArray()) {
			if (id != null && id.equals(((Domain) element).getRemoteObjectID())) {
				return (Domain) element;
			}
		}
		return null;
	}
}
