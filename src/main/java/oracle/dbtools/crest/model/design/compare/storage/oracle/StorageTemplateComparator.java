package oracle.dbtools.crest.model.design.compare.storage.oracle;

import java.lang.reflect.Method;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.compare.storage.StoragePropertiesComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * Compares the storage of two proxies: their tablespace and the attributes of their segments
 * (PCTFREE, INITRANS, the STORAGE clause, ...); the holders are named as the DDL writes them. The
 * setters, when given, write the source's segment and tablespace into the target proxy on merge.
 */
public class StorageTemplateComparator extends StoragePropertiesComparator {

	private final ModelIDObject targetProxy;
	private final SegmentOracle sourceSegment;
	private final SegmentOracle targetSegment;
	private final TableSpaceOracle sourceTableSpace;
	private final TableSpaceOracle targetTableSpace;
	private final Method templateSetter;
	private final Method tableSpaceSetter;

	/**
	 * Either setter may be null; properties of that kind are then never copied. When present, a
	 * setter is invoked reflectively on the target proxy: the template setter with a
	 * SegmentOracle, the tablespace setter with a TableSpaceOracle.
	 */
	public StorageTemplateComparator(ModelIDObject sourceProxy, ModelIDObject targetProxy, SegmentOracle sourceSegment,
			SegmentOracle targetSegment, TableSpaceOracle sourceTableSpace, TableSpaceOracle targetTableSpace,
			Method templateSetter, Method tableSpaceSetter) {
		super(sourceProxy, targetProxy);
		this.targetProxy = targetProxy;
		this.sourceSegment = sourceSegment;
		this.targetSegment = targetSegment;
		this.sourceTableSpace = sourceTableSpace;
		this.targetTableSpace = targetTableSpace;
		this.templateSetter = templateSetter;
		this.tableSpaceSetter = tableSpaceSetter;
		initPropertiesList();
	}

	@Override
	protected void initPropertiesList() {
		// A side without a segment gives "" for every segment attribute. The tablespace is
		// compared by name.
		SegmentOracle s = sourceSegment;
		SegmentOracle t = targetSegment;
		add(TABLESPACE, sourceTableSpace != null ? sourceTableSpace.getName() : "", //$NON-NLS-1$
				targetTableSpace != null ? targetTableSpace.getName() : ""); //$NON-NLS-1$
		add(PCT_FREE, s != null ? String.valueOf(s.getPCTFree()) : "", t != null ? String.valueOf(t.getPCTFree()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		add(PCT_USED, s != null ? String.valueOf(s.getPCTUsed()) : "", t != null ? String.valueOf(t.getPCTUsed()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		add(INIT_TRANS, s != null ? String.valueOf(s.getInitrans()) : "", t != null ? String.valueOf(t.getInitrans()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		add(SC_INITIAL_EXTENT, s != null ? String.valueOf(s.getSCInitialExtent()) : "", //$NON-NLS-1$
				t != null ? String.valueOf(t.getSCInitialExtent()) : ""); //$NON-NLS-1$
		add(SC_NEXT_EXTENT, s != null ? String.valueOf(s.getSCNextExtent()) : "", //$NON-NLS-1$
				t != null ? String.valueOf(t.getSCNextExtent()) : ""); //$NON-NLS-1$
		add(SC_MIN_EXTENTS, s != null ? String.valueOf(s.getSCMinExtents()) : "", t != null ? String.valueOf(t.getSCMinExtents()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		add(SC_MAX_EXTENTS, s != null ? String.valueOf(s.getSCMaxExtents()) : "", t != null ? String.valueOf(t.getSCMaxExtents()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		add(SC_PCT_INCREASE, s != null ? String.valueOf(s.getSCPctIncrease()) : "", t != null ? String.valueOf(t.getSCPctIncrease()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		add(SC_FREE_LISTS, s != null ? String.valueOf(s.getSCFreeLists()) : "", t != null ? String.valueOf(t.getSCFreeLists()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		add(SC_FREE_LISTS_GRPS, s != null ? String.valueOf(s.getSCFreelistGroups()) : "", t != null ? String.valueOf(t.getSCFreelistGroups()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
		add(SC_BUFFER_POOL, s != null ? String.valueOf(s.getSCBufferPool()) : "", t != null ? String.valueOf(t.getSCBufferPool()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A storage holder; it differs only when both proxies have storage to compare. */
	private void add(String name, String left, String right) {
		EngPropertyHolder ph = addProperty(name, left, right);
		// && binds tighter than ||. So a holder is cleared and deselected when either side has
		// neither a segment nor a tablespace: storage that is absent on one side shows no
		// difference and is never copied.
		if (ph.isModified() && (sourceSegment == null && sourceTableSpace == null || targetSegment == null && targetTableSpace == null)) {
			ph.setModified(false);
			ph.setSelected(false);
		}
	}

	/** Writes the source's segment and tablespace into the target proxy when any is selected. */
	@Override
	public void copySelectedProperties() {
		try {
			for (Object o : propertiesList) {
				EngPropertyHolder ph = (EngPropertyHolder) o;
				// Each selected non-tablespace holder calls the template setter again with the
				// same source segment. The whole segment is written, never a single attribute.
				if (ph.isSelected() && targetProxy != null) {
					if (ph.getName().equals(TABLESPACE) && tableSpaceSetter != null) {
						// This may pass a null source tablespace, since the guard only checks the
						// target proxy.
						tableSpaceSetter.invoke(targetProxy, sourceTableSpace);
					} else if (!ph.getName().equals(TABLESPACE) && templateSetter != null) {
						templateSetter.invoke(targetProxy, sourceSegment);
					}
				}
			}
		} catch (Exception e) {
			// The catch is outside the loop, so the first reflective failure is logged and the
			// holders after it are not copied.
			Logger.error(e);
		}
	}
}
