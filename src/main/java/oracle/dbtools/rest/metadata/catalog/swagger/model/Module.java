/*
 * Holds one REST module's descriptive fields as public mutable data, with its templates kept in a
 * map keyed by name.
 */
package oracle.dbtools.rest.metadata.catalog.swagger.model;

import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.rest.metadata.catalog.swagger.Template;

public class Module {

	public String name;

	public String prefix;

	public Integer items;

	public String status;

	public String comments;

	public Boolean isProtected;

	public Integer id;

	// Add a boolean property to indicate an AutoREST module
	public Boolean isAutoREST = false;

		
	public Map<String, Template> getTemplates() {
		return templates;
	}

	public void setTemplates(Map<String, Template> newTemplates) {
		templates = newTemplates;
	};

	/**
	 * Starts as a TreeMap, so templates iterate in key order; setTemplates swaps in the given map
	 * object, which then decides the order.
	 */
	Map<String, Template> templates = new TreeMap<String, Template>();
}
