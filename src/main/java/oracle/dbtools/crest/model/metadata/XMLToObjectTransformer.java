package oracle.dbtools.crest.model.metadata;

/**
 * What reading objects from XML does: whether objects read are merged into existing ones (keeping
 * their IDs) rather than taking the IDs the file holds.
 */
public class XMLToObjectTransformer {

	/**
	 * Static and mutable, so one setting holds for every read until it is set back.
	 */
	public static boolean checkShouldMerge = false;
}
