package oracle.dbtools.crest.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the segment (the file a design is saved in part by part) that each object, known by its
 * ID, is stored in.
 */
public class SegmentNameManager {

	private final Map<String, String> segments = new HashMap<String, String>();

	public void add(String segment, String id) {
		// Keyed by ID, so adding the same ID again moves it to the new segment.
		segments.put(id, segment);
	}

	public void removeID(String id) {
		segments.remove(id);
	}

	/**
	 * @return the object's segment, "" for none
	 */
	public String getSegmentName(ModelIDObject object) {
		return getSegmentName(object.getObjectID());
	}

	/**
	 * @return the segment of the object with that ID, "" for none
	 */
	public String getSegmentName(String id) {
		String segment = segments.get(id);
		// Unknown IDs give "" instead of null.
		return segment == null ? "" : segment;
	}
}
