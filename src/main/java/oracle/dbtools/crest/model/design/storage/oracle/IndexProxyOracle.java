package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.IndexProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of an index in the maker's database.
 */
public class IndexProxyOracle extends IndexProxy {

	private BitmapJoinIndexOracle bitmapJoinIndex;
	private String logging = "";
	private SegmentOracle segment;
	private TableSpaceOracle tableSpace;

	public IndexProxyOracle(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public IndexProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	public BitmapJoinIndexOracle getBitmapJoinIndex() {
		return bitmapJoinIndex;
	}

	public String getLogging() {
		return logging;
	}

	public SegmentOracle getSegment() {
		return segment;
	}

	public void setSegment(SegmentOracle segment) {
		this.segment = segment;
	}

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	public void setTableSpace(TableSpaceOracle tableSpace) {
		this.tableSpace = tableSpace;
	}

	/**
	 * @return the proxy of the index's table, null when it has none here
	 */
	public TableProxyOracle getTableProxy() {
		// Looks the table up by the object ID of the index's container. Null when there is no
		// index or container, or when the found object is not a TableProxyOracle.
		Index index = getIndex();
		Object table = index == null || index.getContainerWithKeyObject() == null ? null
				: getStorageDesign().getStorageObject(index.getContainerWithKeyObject().getObjectID());
		return table instanceof TableProxyOracle ? (TableProxyOracle) table : null;
	}

	/**
	 * @return the proxies of the index's columns, in their order; a column without one is left
	 *         out
	 */
	public ColumnProxy[] getColumnProxies() {
		// Never null; with no index the array is empty. Columns without a ColumnProxy are skipped,
		// so the array may be shorter than the index and positions need not line up.
		List<ColumnProxy> list = new ArrayList<ColumnProxy>();
		if (getIndex() != null) {
			for (ContainedObject element : getIndex().getElements()) {
				Object proxy = getStorageDesign().getStorageObject(element.getObjectID());
				if (proxy instanceof ColumnProxy) {
					list.add((ColumnProxy) proxy);
				}
			}
		}
		return list.toArray(new ColumnProxy[list.size()]);
	}

	/**
	 * @return the IDs of the index's columns, separated by commas
	 */
	public String getColumns() {
		// IDs are joined by "," with no space, e.g. "C1,C2", while the overload below uses ", ".
		// With no index the result is "".
		List<String> ids = new ArrayList<String>();
		if (getIndex() != null) {
			for (ContainedObject element : getIndex().getElements()) {
				ids.add(element.getObjectID());
			}
		}
		return String.join(",", ids); //$NON-NLS-1$
	}

	/**
	 * @return the index's columns as DDL names them, separated by commas
	 */
	public String getColumns(StorageDesign storageDesign) {
		// Names come from the storage design passed in, not from this proxy's own.
		List<String> names = new ArrayList<String>();
		if (getIndex() != null) {
			for (ContainedObject element : getIndex().getElements()) {
				names.add(storageDesign.getFormatedName(element));
			}
		}
		return String.join(", ", names); //$NON-NLS-1$
	}
}
