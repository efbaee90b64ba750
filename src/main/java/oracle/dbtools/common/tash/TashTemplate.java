package oracle.dbtools.common.tash;

import oracle.dbtools.common.util.AssociativeArray;

/**
 * A parsed template; see {@link TashTemplates} for the syntax.
 */
public interface TashTemplate {

	/**
	 * @param values The values the template's tags name
	 * @return The rendered text
	 */
	String render(AssociativeArray<String, ?> values);
}
