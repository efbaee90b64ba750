/*
 * Lists ten rows of an Oracle table's properties for the source and target table proxies. A side
 * whose proxy is null contributes "". Two rows are built as text: the supplemental log groups, one
 * line per group, and the four identification-key settings joined by spaces. The constructor
 * stores both proxies before it calls initPropertiesList, because the list reads them from the
 * fields.
 */
package oracle.dbtools.crest.model.design.compare.storage.oracle;

import oracle.dbtools.crest.model.design.compare.storage.StoragePropertiesComparator;
import oracle.dbtools.crest.model.design.storage.oracle.SupplementalLogGroup;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

/**
 * Compares the Oracle properties of two table proxies: logging, supplemental logging and the
 * properties of an external table.
 */
public class TableComparatorOracle extends StoragePropertiesComparator {

	/**
	 * These are the row names given to addProperty, one per listed property.
	 */
	public static final String LOGGING = "Logging"; //$NON-NLS-1$
	public static final String SUPPLEMENTAL_GROUPS = "Supplemental Log Groups"; //$NON-NLS-1$
	public static final String SUPPLEMENTAL_ID_KEYS = "Supplemental Log Identification Keys"; //$NON-NLS-1$
	public static final String ACCESS_PARAMS = "Access Parameters"; //$NON-NLS-1$
	public static final String DEFAULT_DIR = "Default Directory"; //$NON-NLS-1$
	public static final String REJECT_LIMIT = "Reject Limit"; //$NON-NLS-1$
	public static final String OPAQUE_FORMAT_SPEC = "Opaque Format Spec"; //$NON-NLS-1$
	public static final String LOCATIONS = "Locations"; //$NON-NLS-1$
	public static final String PROJECT_COLUMN = "Project Column"; //$NON-NLS-1$
	public static final String CLOB_SUBQUERY = "CLOB Subquery"; //$NON-NLS-1$

	/**
	 * Either proxy may be null; the fields feed initPropertiesList, and the target is handed out
	 * by getTargetTableProxy.
	 */
	private final TableProxyOracle sourceTableProxy;
	private final TableProxyOracle targetTableProxy;

	public TableComparatorOracle(TableProxyOracle sourceTableProxy, TableProxyOracle targetTableProxy) {
		super(sourceTableProxy, targetTableProxy);
		this.sourceTableProxy = sourceTableProxy;
		this.targetTableProxy = targetTableProxy;
		// This runs only after both fields are assigned, since every row reads them.
		initPropertiesList();
	}

	@Override
	protected void initPropertiesList() {
		TableProxyOracle s = sourceTableProxy;
		TableProxyOracle t = targetTableProxy;
		// When one proxy is null, its side compares as "" against the other side's value.
		addProperty(LOGGING, s != null ? s.getLogging() : "", t != null ? t.getLogging() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(SUPPLEMENTAL_GROUPS, s != null ? groups(s) : "", t != null ? groups(t) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(SUPPLEMENTAL_ID_KEYS, s != null ? idKeys(s) : "", t != null ? idKeys(t) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(ACCESS_PARAMS, s != null ? s.getAccessParametersType() : "", t != null ? t.getAccessParametersType() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(DEFAULT_DIR, s != null ? s.getDefaultDirName() : "", t != null ? t.getDefaultDirName() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(REJECT_LIMIT, s != null ? s.getRejectLimit() : "", t != null ? t.getRejectLimit() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(OPAQUE_FORMAT_SPEC, s != null ? s.getOpaqueFormatSpec() : "", t != null ? t.getOpaqueFormatSpec() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(LOCATIONS, s != null ? s.getLocation() : "", t != null ? t.getLocation() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(PROJECT_COLUMN, s != null ? s.getProjectColumn() : "", t != null ? t.getProjectColumn() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(CLOB_SUBQUERY, s != null ? s.getClobSubquery() : "", t != null ? t.getClobSubquery() : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Each group becomes its name, its columns' DDL text and its condition, separated by spaces
	 * and ended by a newline. A table with no groups gives "", and two groups give two lines.
	 * Because the text follows the order of getLoggingGroups, the same groups listed in another
	 * order produce different text.
	 */
	private static String groups(TableProxyOracle proxy) {
		StringBuilder sb = new StringBuilder();
		for (SupplementalLogGroup group : proxy.getLoggingGroups()) {
			sb.append(group.getName()).append(' ').append(group.getColumnsDDLPresentation()).append(' ')
					.append(group.getCondition()).append('\n');
		}
		return sb.toString();
	}

	/**
	 * The primary key, unique, foreign key and all-columns settings are joined in that order with
	 * single spaces, so a change in any one of them changes the compared text.
	 */
	private static String idKeys(TableProxyOracle proxy) {
		return proxy.getSupplementalLogPK() + " " + proxy.getSupplementalLogUK() + " " + proxy.getSupplementalLogFK() //$NON-NLS-1$ //$NON-NLS-2$
				+ " " + proxy.getSupplementalLogALL(); //$NON-NLS-1$
	}

	/**
	 * This returns the proxy passed as the target, which is null when none was given.
	 */
	public TableProxyOracle getTargetTableProxy() {
		return targetTableProxy;
	}
}
