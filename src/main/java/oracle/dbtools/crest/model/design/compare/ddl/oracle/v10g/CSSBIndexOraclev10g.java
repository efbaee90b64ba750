package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.compare.ddl.oracle.CSSBIndex;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionListOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexHashPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;

/**
 * Writes the CREATE INDEX of a plain index of a compared Oracle 10g (and later) table, and the
 * partition clauses of the indexes of its keys: global range or hash partitions, and the local
 * partitions that follow the table's.
 */
public class CSSBIndexOraclev10g extends CSSBIndex {

	/**
	 * Range partitions go straight to the inherited global partition writer, with no filtering
	 * here.
	 */
	public void appendGlobalRangePartitions(StringBuffer buffer, IndexProxyOracle indexProxy, boolean prettyPrint) {
		appendGlobalPartitions(buffer, indexProxy, prettyPrint);
	}

	/** Writes the hash partitions of the key index's global partition list. */
	public void appendGlobalHashPartitions(StringBuffer buffer, IndexProxyOracle indexProxy, boolean prettyPrint) {
		PartitionListOracle list = getGlobalPartitionList(indexProxy);
		// Nothing is written when the index has no global partition list or when its storage
		// design is not a StorageDesignOraclev10g, because only that design holds the index hash
		// partition set.
		if (list == null || !(indexProxy.getStorageDesign() instanceof StorageDesignOraclev10g)) {
			return;
		}
		StorageDesignOraclev10g sd = (StorageDesignOraclev10g) indexProxy.getStorageDesign();
		List<PartitionOracle> partitions = new ArrayList<PartitionOracle>();
		for (Object o : sd.getIndexHashPartitionSet()) {
			// A partition is kept only if its global list is the same object as this index's list.
			// The check uses identity, not equals.
			if (o instanceof IndexHashPartitionOraclev10g && ((IndexHashPartitionOraclev10g) o).getIndexGlobalPartList() == list) {
				partitions.add((PartitionOracle) o);
			}
		}
		appendPartitions(buffer, partitions, sd, false, prettyPrint);
	}

	/** Writes the local partitions of a key's index: one for each partition of the table. */
	public void appendPartitionList(StringBuffer buffer, IndexProxyOracle key, TableProxyOracle tableProxy, boolean prettyPrint) {
		PartitionListOracle list = tableProxy.getPartitionList();
		// Nothing is written when the table is not partitioned or when its storage design is not a
		// StorageDesignOraclev9i instance.
		if (list == null || !(tableProxy.getStorageDesign() instanceof StorageDesignOraclev9i)) {
			return;
		}
		StorageDesignOraclev9i sd = (StorageDesignOraclev9i) tableProxy.getStorageDesign();
		List<PartitionOracle> partitions = new ArrayList<PartitionOracle>();
		for (Object o : sd.getPartitionSet()) {
			// Only partitions whose list is the same object as the table's list are written, in
			// partition-set order.
			if (o instanceof PartitionOracle && ((PartitionOracle) o).getPartitionList() == list) {
				partitions.add((PartitionOracle) o);
			}
		}
		appendPartitions(buffer, partitions, sd, false, prettyPrint);
	}
}
