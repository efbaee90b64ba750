package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.Comparator;
import oracle.dbtools.crest.model.design.compare.TableSelection;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ClusterOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.LobStorageOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

public class CSSBCreateRenameTable extends AbstractCSSBOraclev9i {

	private TableProxyOraclev9i tableProxy = null;
	private TableSelection tableObj;

	private void appendLobStorage(StringBuffer buffer, LobStorageOraclev9i lobStorage, boolean prettyPrint) {
		if (lobStorage != null) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "LOB");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage.getColumn()));
			appendStringWithSpace(buffer, ')');
			appendStringWithSpace(buffer, "STORE AS");
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 2);
			if (lobStorage.getTableSpace() != null
					&& storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage.getTableSpace()));
				appendNewLine(buffer, prettyPrint, 2);
			}
			// Storage setting exclusion
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 3);
				boolean props = false;
				if (lobStorage.getSCInitialExtent() > 0
						&& storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, lobStorage.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (lobStorage.getSCNextExtent() > 0
						&& storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
					appendStringWithSpace(buffer, "NEXT");
					appendStringWithSpace(buffer, lobStorage.getSCNextExtent());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
					appendStringWithSpace(buffer, "PCTINCREASE");
					appendStringWithSpace(buffer, lobStorage.getSCPctIncrease());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
					appendStringWithSpace(buffer, "MINEXTENTS");
					appendStringWithSpace(buffer, lobStorage.getSCMinExtents());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
					appendStringWithSpace(buffer, "MAXEXTENTS");
					appendStringWithSpace(buffer, lobStorage.getSCMaxExtents());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL()) {
					appendStringWithSpace(buffer, "FREELISTS");
					appendStringWithSpace(buffer, lobStorage.getSCFreeLists());
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL()) {
					// FREELIST GROUPS is written here only for a count above 1, so the default of
					// one group is left out of the LOB storage clause.
					if (lobStorage.getSCFreelistGroups() > 1) {
						appendNewLine(buffer, prettyPrint, 3);
						appendStringWithSpace(buffer, "FREELIST");
						appendStringWithSpace(buffer, "GROUPS");
						appendStringWithSpace(buffer, lobStorage.getSCFreelistGroups());
						props = true;
					}
				}
				if (storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
					appendNewLine(buffer, prettyPrint, 3);
					appendStringWithSpace(buffer, "BUFFER_POOL");
					appendStringWithSpace(buffer, lobStorage.getSCBufferPool());
					props = true;
				}

				if (props) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, ')');
					appendNewLine(buffer, prettyPrint, 2);
				} else {
					// If no storage property was emitted, the dangling "STORAGE (" opened above is
					// cut off along with anything after it, so no empty parenthesis pair reaches
					// the DDL. The search relies on appendStringWithSpace leaving exactly one
					// space between the keyword and the parenthesis.
					buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
				}

			}
			if (lobStorage.getChunk() > 0) {
				appendStringWithSpace(buffer, "CHUNK");
				appendStringWithSpace(buffer, lobStorage.getChunk());
				appendNewLine(buffer, prettyPrint, 2);
			}
			// Exactly one of RETENTION or PCTVERSION is always emitted. Any value other than
			// "RETENTION", in any case, falls through to PCTVERSION with the stored percentage.
			if (lobStorage.getOldVersions().equalsIgnoreCase("RETENTION")) {
				appendStringWithSpace(buffer, "RETENTION");
			} else {
				appendStringWithSpace(buffer, "PCTVERSION");
				appendStringWithSpace(buffer, lobStorage.getPCTVersion());
			}
			if (lobStorage.getFreepools() > 0) {
				// FREEPOOLS is written only while the freelist group count is 1 or less; when
				// FREELIST GROUPS above came out with a count above 1, the two clauses are never
				// emitted together.
				if (lobStorage.getSCFreelistGroups() <= 1) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "FREEPOOLS");
					appendStringWithSpace(buffer, lobStorage.getFreepools());
				}
			}

			appendStorageInRow(buffer, tableProxy, lobStorage.getStorageInRow(), prettyPrint);
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, lobStorage.getCache());
			// The cache value is printed as it stands; LOGGING or NOLOGGING follows only when that
			// value is not "CACHE", and nothing follows for a logging value other than YES or NO.
			if (!"CACHE".equalsIgnoreCase(lobStorage.getCache())) {
				// print logging if not put in cache
				if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
					if ("YES".equalsIgnoreCase(lobStorage.getLogging())) {
						appendStringWithSpace(buffer, "LOGGING");
					} else if ("NO".equalsIgnoreCase(lobStorage.getLogging())) {
						appendStringWithSpace(buffer, "NOLOGGING");
					}
				}
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Writes the physical attributes of a segment: PCTFREE, PCTUSED, INITRANS/MAXTRANS,
	 * tablespace, logging and the STORAGE clause, each gated by a design setting. pctUsed is false
	 * for index-organized tables so PCTUSED is left out for them. A non-null tableSpace argument
	 * takes precedence over the segment's own tablespace.
	 */
	private void appendSegment(StringBuffer buffer, SegmentOraclev9i segment, boolean pctUsed, boolean prettyPrint,
			TableSpaceOracle tableSpace, String logging) {
		if (segment != null) {
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				if (storageDesign.getDesign().getSettings().isIncludePctFreeInDDL()) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "PCTFREE");

					appendStringWithSpace(buffer, segment.getPCTFree());
				}
				if (pctUsed && storageDesign.getDesign().getSettings().isIncludePctUsedInDDL()) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "PCTUSED");

					appendStringWithSpace(buffer, segment.getPCTUsed());
				}
				if (storageDesign.getDesign().getSettings().isIncludeInitransInDDL()) {
					// Counts of 1 or less are treated as unset; the literal default 1 (and 255 for
					// MAXTRANS below) is written only when default settings are to be included.
					if (segment.getInitrans() > 1) {
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "INITRANS");
						appendStringWithSpace(buffer, segment.getInitrans());
					} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "INITRANS");
						appendStringWithSpace(buffer, "1");
					}
					if (segment.getMaxTrans() > 1) {
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "MAXTRANS");
						appendStringWithSpace(buffer, segment.getMaxTrans());
					} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "MAXTRANS");
						appendStringWithSpace(buffer, "255");
					}
				}
			}
			if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				if (tableSpace != null) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
				} else if (segment.getTableSpace() != null) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(segment.getTableSpace()));
				}
			}
			if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
				// An empty logging value writes nothing; any non-empty value other than NO, in any
				// case, becomes LOGGING.
				if (!"".equals(logging)) {
					appendNewLine(buffer, prettyPrint, 2);
					if (logging.equalsIgnoreCase("NO")) {
						appendStringWithSpace(buffer, "NOLOGGING");
					} else {
						appendStringWithSpace(buffer, "LOGGING");
					}
				}
			}
			// Storage setting exclusion
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 2);
				boolean props = false;
				if (segment.getSCInitialExtent() > 0
						&& storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, segment.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (segment.getSCNextExtent() > 0
						&& storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
					appendStringWithSpace(buffer, "NEXT");
					appendStringWithSpace(buffer, segment.getSCNextExtent());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
					appendStringWithSpace(buffer, "PCTINCREASE");
					appendStringWithSpace(buffer, segment.getSCPctIncrease());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
					appendStringWithSpace(buffer, "MINEXTENTS");
					appendStringWithSpace(buffer, segment.getSCMinExtents());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
					appendStringWithSpace(buffer, "MAXEXTENTS");
					appendStringWithSpace(buffer, segment.getSCMaxExtents());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL()) {
					appendStringWithSpace(buffer, "FREELISTS");
					appendStringWithSpace(buffer, segment.getSCFreeLists());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL()) {
					appendStringWithSpace(buffer, "FREELIST");
					appendStringWithSpace(buffer, "GROUPS");
					appendStringWithSpace(buffer, segment.getSCFreelistGroups());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
					appendStringWithSpace(buffer, "BUFFER_POOL");
					appendStringWithSpace(buffer, segment.getSCBufferPool());
					appendNewLine(buffer, prettyPrint, 1);
					props = true;
				}
				if (props) {
					appendStringWithSpace(buffer, ')');
				} else {
					// Same rollback as for LOB storage: with no property written, everything from
					// the last "STORAGE (" to the end of the buffer is removed, including the line
					// break added after it.
					buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
				}
			}
		}
	}

	private void appendTableSpace(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
			TableSpaceOracle tableSpace = tableProxy.getTableSpace();
			// A tablespace named "[NONE]", in any case, is skipped just like a missing one.
			if (tableSpace != null && !"[NONE]".equalsIgnoreCase(tableSpace.getName())) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
			}
		}
	}

	/**
	 * Writes ORGANIZATION plus its dependent clauses. Index-organized tables get mapping table,
	 * PCTTHRESHOLD, COMPRESS and OVERFLOW. Other tables get data segment COMPRESS. Row movement is
	 * written for partitioned tables of either kind.
	 */
	private void appendOrganization(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		boolean indexOrg = "INDEX".equalsIgnoreCase(tableProxy.getOrganization());
		if (indexOrg) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ORGANIZATION");
			appendStringWithSpace(buffer, "INDEX");
		} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			// An explicit ORGANIZATION HEAP is left out for tables where isBST() is true, even
			// when default settings are requested.
			if (!((Table) tableProxy.getObject()).isBST()) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "ORGANIZATION");
				appendStringWithSpace(buffer, "HEAP");
			}
		}
		// Without a segment, only the tablespace and logging are written at table level; with one,
		// appendSegment writes both, using the table's tablespace and logging.
		if (tableProxy.getSegment() == null) {
			appendTableSpace(buffer, tableProxy, prettyPrint);
			if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
				if ("YES".equalsIgnoreCase(tableProxy.getLogging())) {
					appendStringWithSpace(buffer, "LOGGING");
				} else if ("NO".equalsIgnoreCase(tableProxy.getLogging())) {
					appendStringWithSpace(buffer, "NOLOGGING");
				}
			}
		} else {
			appendSegment(buffer, (SegmentOraclev9i) tableProxy.getSegment(), (!indexOrg), prettyPrint,
					tableProxy.getTableSpace(), tableProxy.getLogging());
		}
		if (indexOrg) {
			if (tableProxy.getIOTMappingTable().equalsIgnoreCase("YES")) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "MAPPING TABLE");
			}
			if (tableProxy.getIotPctThreshold() > 0) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "PCTTHRESHOLD");
				appendStringWithSpace(buffer, tableProxy.getIotPctThreshold());
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "PCTTHRESHOLD");
				appendStringWithSpace(buffer, "50");
			}
			if (tableProxy.getIotCompress() > 0) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "COMPRESS");
				appendStringWithSpace(buffer, tableProxy.getIotCompress());
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "NOCOMPRESS");
			}
			TableSpaceOracle overflowTableSpace = tableProxy.getIotOverflowTablespace();
			String overflowLogging = tableProxy.getIotOverflowLogging();
			SegmentOraclev9i overflowSegment = (SegmentOraclev9i) tableProxy.getIotOverflowSegment();
			ColumnProxy includingColumn = tableProxy.getIotIncluding();
			// An OVERFLOW clause is opened when any overflow attribute or an INCLUDING column is
			// given; INCLUDING must come before the OVERFLOW keyword.
			if (overflowTableSpace != null || !overflowLogging.equals("") || overflowSegment != null
					|| includingColumn != null) {
				appendNewLine(buffer, prettyPrint, 1);
				if (includingColumn != null) {
					appendStringWithSpace(buffer, "INCLUDING");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(includingColumn));
					appendNewLine(buffer, prettyPrint, 1);
				}
				appendStringWithSpace(buffer, "OVERFLOW");
				// Overflow tablespace and logging fall back to the table's own values when unset,
				// so the overflow segment inherits them.
				if (overflowTableSpace == null) {
					overflowTableSpace = tableProxy.getTableSpace();
				}
				if (overflowLogging.equals("")) {
					overflowLogging = tableProxy.getLogging();
				}
				if (overflowSegment != null) {
					appendSegment(buffer, overflowSegment, true, prettyPrint, overflowTableSpace, overflowLogging);
				} else {
					if (overflowTableSpace != null) {
						if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "TABLESPACE");
							appendStringWithSpace(buffer, storageDesign.getFormatedName(overflowTableSpace));
						}
					}
					// Overflow logging without an overflow segment is written only while the
					// storage design is open.
					if (storageDesign.isOpen()) {
						if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
							if ("NO".equalsIgnoreCase(overflowLogging)) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "NOLOGGING");
							} else if ("YES".equalsIgnoreCase(overflowLogging)) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "LOGGING");
							}
						}
					}
				}
			}
		} else if (tableProxy.getDataSegmentCompression().equalsIgnoreCase("YES")) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "COMPRESS");
		} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "NOCOMPRESS");
		}
		if ("YES".equalsIgnoreCase(tableProxy.getPartitioned())) {
			appendNewLine(buffer, prettyPrint, 1);
			// Any value other than ENABLE yields DISABLE ROW MOVEMENT, so partitioned tables
			// always get one of the two.
			if ("ENABLE".equalsIgnoreCase(tableProxy.getParttitionedRowMovement())) {
				appendStringWithSpace(buffer, "ENABLE");
			} else {
				appendStringWithSpace(buffer, "DISABLE");
			}
			appendStringWithSpace(buffer, "ROW MOVEMENT");
		}
	}

	/**
	 * A clustered table gets only the CLUSTER clause with its optional column list; organization
	 * and LOB storage are written only for tables outside a cluster.
	 */
	private void appendCluster(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		ClusterOraclev9i cluster = (ClusterOraclev9i) tableProxy.getCluster();
		if (cluster != null) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "CLUSTER");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(cluster));
			// The cluster columns hold IDs, turned into formatted column names; an empty string
			// leaves out the parenthesised list.
			if (!("".equalsIgnoreCase(tableProxy.getClusterColumns()))) {
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer,
						storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getClusterColumns()));
				appendStringWithSpace(buffer, ')');
			}
		} else {
			appendOrganization(buffer, tableProxy, prettyPrint);
			Table table = (Table) tableObj.getObject();
			// Spatial tables never get LOB storage clauses, even when LOB storages are defined.
			if (!table.isSpatialTable()) {
				for (int i = 0; i < tableProxy.getLobStorages().size(); i++) {
					appendLobStorage(buffer, (LobStorageOraclev9i) tableProxy.getLobStorages().getElement(i),
							prettyPrint);
				}
			}
		}
	}

	/**
	 * Orders partitions by ascending position; equal positions compare as 0, so the relative order
	 * of ties depends on the sort used. Both arguments must be PartitionOraclev9i, or the cast
	 * fails with ClassCastException.
	 */
	static class PossitionComparator implements Comparator {
		@Override
		public int compare(Object one, Object two) {
			if (((PartitionOraclev9i) one).getPosition() > ((PartitionOraclev9i) two).getPosition()) {
				return 1;
			}
			if (((PartitionOraclev9i) one).getPosition() < ((PartitionOraclev9i) two).getPosition()) {
				return -1;
			}
			return 0;
		}
	}

}
