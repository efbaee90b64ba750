package oracle.dbtools.rest.metadata.catalog.swagger.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * A handler of a template in a module's OpenAPI document: its method, source and parameters (the
 * declared ones, the implicit binds and the columns it answers with).
 */
public class Handler {

	public String method;

	public String sourceType;

	public String source;

	public String comments;

	public String mimesAllowed;

	/**
	 * Keyed "<source type> <name>", so iteration follows that sorted order.
	 */
	public Map<String, Parameter> parameters = new TreeMap<>();

	/**
	 * Each parameter is copied too, so a narrowed module shares no parameter with the full one.
	 */
	public Handler deepCopy() {
		Handler copy = new Handler();
		copy.method = method;
		copy.sourceType = sourceType;
		copy.source = source;
		copy.comments = comments;
		copy.mimesAllowed = mimesAllowed;
		for (Map.Entry<String, Parameter> p : parameters.entrySet()) {
			copy.parameters.put(p.getKey(), p.getValue().deepCopy());
		}
		return copy;
	}
}
