package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;

/**
 * Is told of the proxies added to, removed from or changed in a set of relational object
 * proxies.
 */
public interface RelationalObjectProxySetListener {

	/**
	 * The event tells whether proxies were added, removed or had their status changed, and perhaps
	 * the position.
	 */
	void changed(RelationalObjectProxySet source, ModelObjectSetEvent event);
}
