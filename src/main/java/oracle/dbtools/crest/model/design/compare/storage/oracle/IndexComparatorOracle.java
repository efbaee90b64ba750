/*
 * Compares one Oracle property of two index proxies, their logging setting, under the same key
 * name as the table comparator.
 */
package oracle.dbtools.crest.model.design.compare.storage.oracle;

import oracle.dbtools.crest.model.design.compare.storage.StoragePropertiesComparator;
import oracle.dbtools.crest.model.design.storage.IndexProxy;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;

/**
 * Compares the Oracle properties of two index proxies.
 */
public class IndexComparatorOracle extends StoragePropertiesComparator {

	public static final String LOGGING = TableComparatorOracle.LOGGING;

	private final IndexProxy sourceIndexProxy;
	private final IndexProxy targetIndexProxy;

	public IndexComparatorOracle(IndexProxy sourceIndexProxy, IndexProxy targetIndexProxy) {
		super(sourceIndexProxy, targetIndexProxy);
		this.sourceIndexProxy = sourceIndexProxy;
		this.targetIndexProxy = targetIndexProxy;
		// Called only after both fields are assigned, since it reads them.
		initPropertiesList();
	}

	@Override
	protected void initPropertiesList() {
		addProperty(LOGGING, logging(sourceIndexProxy), logging(targetIndexProxy));
	}

	private static String logging(IndexProxy proxy) {
		// A null proxy or one that is not an Oracle index proxy yields "", so it differs from any
		// non-empty logging value on the other side.
		return proxy instanceof IndexProxyOracle ? ((IndexProxyOracle) proxy).getLogging() : ""; //$NON-NLS-1$
	}

	public IndexProxy getSourceIndexProxy() {
		return sourceIndexProxy;
	}

	public IndexProxy getTargetIndexProxy() {
		return targetIndexProxy;
	}
}
