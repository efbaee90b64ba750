package oracle.dbtools.rest.metadata.catalog.swagger;

/**
 * Numbers the request bodies of one document: the first keeps its bare name, the later ones get
 * their number.
 */
public class PayLoadCounter {

	/**
	 * Starts at 1, the number of the first body; the field is public and mutable.
	 */
	public int payloadId = 1;

	public void increment() {
		payloadId++;
	}
}
