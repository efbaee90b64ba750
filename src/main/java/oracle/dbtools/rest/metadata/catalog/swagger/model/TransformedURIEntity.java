package oracle.dbtools.rest.metadata.catalog.swagger.model;

/**
 * The module that a catalog request names, and the rest of the request's path below the
 * module's base path (empty for the whole module, else the template it is narrowed to).
 */
public class TransformedURIEntity {

	/**
	 * A narrowed copy holding only the matched template when remainingURI is not empty.
	 */
	public final Module entity;

	public final String remainingURI;

	public TransformedURIEntity(Module entity, String remainingURI) {
		this.entity = entity;
		this.remainingURI = remainingURI;
	}
}
