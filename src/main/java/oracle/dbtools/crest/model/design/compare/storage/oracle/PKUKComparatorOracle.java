/*
 * Adds three constraint-state rows (deferrable, enable, validate) to the index rows of the parent
 * comparator. Each value is read from the primary key or unique proxy on either side. The state
 * helper turns a row index into a getter call.
 */
package oracle.dbtools.crest.model.design.compare.storage.oracle;

import oracle.dbtools.crest.model.design.storage.IndexProxy;
import oracle.dbtools.crest.model.design.storage.oracle.PKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UniqueOracle;

/**
 * Compares the Oracle properties of two primary or unique key proxies: those of their index and
 * the constraint's state.
 */
public class PKUKComparatorOracle extends IndexComparatorOracle {

	public static final String DEFERRABLE = "Deferrable"; //$NON-NLS-1$
	public static final String ENABLE = "Enable"; //$NON-NLS-1$
	public static final String VALIDATE = "Validate"; //$NON-NLS-1$

	public PKUKComparatorOracle(IndexProxy sourceIndexProxy, IndexProxy targetIndexProxy) {
		super(sourceIndexProxy, targetIndexProxy);
	}

	@Override
	protected void initPropertiesList() {
		// The parent's index rows are added first, so the three state rows follow them.
		super.initPropertiesList();
		addProperty(DEFERRABLE, state(getSourceIndexProxy(), 0), state(getTargetIndexProxy(), 0));
		addProperty(ENABLE, state(getSourceIndexProxy(), 1), state(getTargetIndexProxy(), 1));
		addProperty(VALIDATE, state(getSourceIndexProxy(), 2), state(getTargetIndexProxy(), 2));
	}

	/**
	 * Index 0 reads the deferrable state, 1 the enable state, and any other value the validate
	 * state; for example, state(uk, 2) returns uk.getValidate(). A proxy that is neither a primary
	 * key nor a unique proxy, null included, fails both instanceof tests and yields "".
	 */
	private static String state(IndexProxy proxy, int which) {
		if (proxy instanceof PKProxyOracle) {
			PKProxyOracle pk = (PKProxyOracle) proxy;
			return which == 0 ? pk.getDeferrable() : which == 1 ? pk.getEnable() : pk.getValidate();
		}
		if (proxy instanceof UniqueOracle) {
			UniqueOracle uk = (UniqueOracle) proxy;
			return which == 0 ? uk.getDeferrable() : which == 1 ? uk.getEnable() : uk.getValidate();
		}
		return ""; //$NON-NLS-1$
	}
}
