/*
 * Turns two materialized view logs into named string pairs, one for each property, and keeps them
 * in the inherited properties list for comparison; getPropertiesMap then exposes that list keyed
 * by name. The properties cover what is logged, the column list, logging, the tablespace name and
 * three segment storage numbers. A missing log, tablespace or segment gives "" for its side, so a
 * log present on only one side shows its properties as differing.
 */
package oracle.dbtools.crest.model.design.compare.storage.oracle;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.crest.model.design.compare.storage.StoragePropertiesComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.storage.oracle.MaterializedViewLogOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;

/**
 * Compares two materialized view logs: what they log (ROWID, primary key, sequence, object ID,
 * columns, new values), their logging and their storage.
 */
public class MViewLogComparator extends StoragePropertiesComparator {

	/**
	 * These strings name the properties and are the keys returned by getPropertiesMap.
	 */
	public static final String RowIDLogged = "ROWID"; //$NON-NLS-1$
	public static final String PKLogged = "PRIMARY KEY"; //$NON-NLS-1$
	public static final String SequenceLogged = "SEQUENCE"; //$NON-NLS-1$
	public static final String OBJECT_ID_LOGGED = "OBJECT ID"; //$NON-NLS-1$
	public static final String NewValues = "NEW VALUES"; //$NON-NLS-1$
	public static final String LOGGING = "LOGGING"; //$NON-NLS-1$

	private final MaterializedViewLogOracle source;
	private final MaterializedViewLogOracle target;

	public MViewLogComparator(MaterializedViewLogOracle source, MaterializedViewLogOracle target) {
		super(source, target);
		this.source = source;
		this.target = target;
		// Called only after both fields are assigned, since it reads them.
		initPropertiesList();
	}

	@Override
	protected void initPropertiesList() {
		MaterializedViewLogOracle s = source;
		MaterializedViewLogOracle t = target;
		// Flags are compared in their string form; for example, true becomes "true".
		addProperty(RowIDLogged, s != null ? String.valueOf(s.getRowIDLogged()) : "", t != null ? String.valueOf(t.getRowIDLogged()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(PKLogged, s != null ? String.valueOf(s.getPkLogged()) : "", t != null ? String.valueOf(t.getPkLogged()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(SequenceLogged, s != null ? String.valueOf(s.getSequenceLogged()) : "", t != null ? String.valueOf(t.getSequenceLogged()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(OBJECT_ID_LOGGED, s != null ? String.valueOf(s.getObjectIDLogged()) : "", t != null ? String.valueOf(t.getObjectIDLogged()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		// The column list is compared in its String.valueOf form, such as "[A, B]", so two lists
		// match only with the same names in the same order.
		addProperty(COLUMNS, s != null ? String.valueOf(s.getSortedColumnNamesList()) : "", //$NON-NLS-1$
				t != null ? String.valueOf(t.getSortedColumnNamesList()) : ""); //$NON-NLS-1$
		addProperty(NewValues, s != null ? String.valueOf(s.getNewValues()) : "", t != null ? String.valueOf(t.getNewValues()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(LOGGING, s != null ? String.valueOf(s.getLogging()) : "", t != null ? String.valueOf(t.getLogging()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		// The tablespace is compared by name only.
		addProperty(TABLESPACE, s != null && s.getTablespace() != null ? s.getTablespace().getName() : "", //$NON-NLS-1$
				t != null && t.getTablespace() != null ? t.getTablespace().getName() : ""); //$NON-NLS-1$
		// With no segment, PCT_FREE, PCT_USED and INIT_TRANS are all "" for that side.
		SegmentOracle ss = s != null ? s.getSegment() : null;
		SegmentOracle ts = t != null ? t.getSegment() : null;
		addProperty(PCT_FREE, ss != null ? String.valueOf(ss.getPCTFree()) : "", ts != null ? String.valueOf(ts.getPCTFree()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(PCT_USED, ss != null ? String.valueOf(ss.getPCTUsed()) : "", ts != null ? String.valueOf(ts.getPCTUsed()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(INIT_TRANS, ss != null ? String.valueOf(ss.getInitrans()) : "", ts != null ? String.valueOf(ts.getInitrans()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The holders by property name. */
	public Map<String, EngPropertyHolder> getPropertiesMap() {
		// LinkedHashMap keeps the list order; a repeated name keeps the last holder.
		Map<String, EngPropertyHolder> map = new LinkedHashMap<String, EngPropertyHolder>();
		for (Object o : propertiesList) {
			EngPropertyHolder ph = (EngPropertyHolder) o;
			map.put(ph.getName(), ph);
		}
		return map;
	}
}
