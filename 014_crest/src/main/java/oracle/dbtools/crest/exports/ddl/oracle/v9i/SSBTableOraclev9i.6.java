package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.HashPartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LobStorageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemSetOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListStorageTemplatePartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.LobStorageOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionListOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

/**
 * Returns SSB table statement for the given object
 * 
 */
public class SSBTableOraclev9i extends AbstractSSBOracle {
	private StorageDesignOraclev9i storageDesign;
	private Table table;
	private TableProxyOraclev9i tableProxy = null;

	/**
	 * Orders partitions by ascending position so range partitions come out in the order their
	 * VALUES LESS THAN bounds must follow; equal positions compare as 0 and keep no defined
	 * relative order.
	 */
	static class PossitionComparator implements Comparator {
		@Override
		public int compare(Object one, Object two) {
			if (((PartitionOraclev9i) one).getPosition() > ((PartitionOraclev9i) two).getPosition()) {
				return 1;
			} else if (((PartitionOraclev9i) one).getPosition() < ((PartitionOraclev9i) two).getPosition()) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Writes the partition list for a range-partitioned table, optionally with list or hash
	 * subpartitions when composite is true. Nothing is written when the proxy has no partitions,
	 * and the closing parenthesis appears only if at least one element was a PartitionOracle.
	 */
	private void appendPartitions(StringBuffer buffer, PartitionListOraclev9i partitionList, boolean composite,
			boolean prettyPrint) {
		StorageObjectCollection partitions = tableProxy.getPartitions();
		if (partitions.size() > 0) {

			// The collection is copied and sorted by position before output; the collection's own
			// iteration order is not relied on.
			Object[] partitionsList = partitions.toArray();
			// Permet de ranger les parties avant de les manipuler
			Arrays.sort(partitionsList, new PossitionComparator());
			List sortedList = new ArrayList();
			for (int i = 0; i < partitionsList.length; i++) {
				sortedList.add(partitionsList[i]);
			}

			Iterator setIt = sortedList.iterator();

			boolean first = true;
			while (setIt.hasNext()) {
				Object partitionObj = setIt.next();

				// Elements that are not PartitionOracle are skipped silently, so "first" stays
				// true until a real partition is found.
				if (partitionObj instanceof PartitionOracle) {
					PartitionOracle partition = (PartitionOracle) partitionObj;
					if (first) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');

						first = false;
					} else {
						appendStringWithSpace(buffer, ',');
					}

					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "PARTITION");
					// Names starting with SYS_ (in any case) are treated as system-generated and
					// left out unless the settings ask for system names, letting the database name
					// the partition.
					if (!partition.getName().toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
					    appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
					}
					appendStringWithSpace(buffer, "VALUES LESS THAN");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, partition.getValueList());
					appendStringWithSpace(buffer, ')');
					// With a segment present, tablespace and logging are handed to the segment
					// writer; the explicit TABLESPACE and LOGGING lines below are used only when
					// there is no segment, so they are never written twice.
					if (partition.getSegment() != null) {
						appendSegment(buffer, (SegmentOraclev9i)partition.getSegment(), true, prettyPrint,
								partition.getTableSpace(), partition.getLogging());
					} else {
						if ((partition.getTableSpace() != null) && 
								storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
							appendNewLine(buffer, prettyPrint, 2);
							appendStringWithSpace(buffer, "TABLESPACE");
							appendStringWithSpace(buffer, storageDesign.getFormatedName(partition.getTableSpace()));
						}
						if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
						    // Only YES and NO produce a logging keyword; any other value writes
						    // nothing.
						    if (partition.getLogging().equalsIgnoreCase("NO")) {
						        appendNewLine(buffer, prettyPrint, 2);
						        appendStringWithSpace(buffer, "NOLOGGING");
						    } else if (partition.getLogging().equalsIgnoreCase("YES")) {
						        appendNewLine(buffer, prettyPrint, 2);
						        appendStringWithSpace(buffer, "LOGGING");
						    }
						}
					}
					if (partition.getDataSegmentCompression().equalsIgnoreCase("NO")) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "NOCOMPRESS");
					} else if (partition.getDataSegmentCompression().equalsIgnoreCase("YES")) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "COMPRESS");
					} else {
						// We have an unspecified compression state
						if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							// Default settings are requested, so write the
							// default NOCOMPRESS
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "NOCOMPRESS");
						}
					}
					// Check for an Overflow segment in the Partitioned Table
					SegmentOracle overflowSegment = partition.getIOTOverflowSegment();
					if (overflowSegment != null) {
						TableSpaceOracle overflowTableSpace = overflowSegment.getTableSpace();
						// An overflow segment without its own tablespace falls back to the
						// partition's tablespace.
						if (overflowTableSpace == null) {
							overflowTableSpace = partition.getTableSpace();
						}
						appendStringWithSpace(buffer, "OVERFLOW");
						appendSegment(buffer, (SegmentOraclev9i) overflowSegment, true, prettyPrint, overflowTableSpace, partition.getLogging());
					}
					// Per-partition LOB storage is never written for spatial tables.
					if (!this.table.isSpatialTable()) {
						// Get the list of LOBs for the Partition.
						Iterator lobs = partition.getLobs().iterator();
						while (lobs.hasNext()) {
							LobStorageOracle lob = (LobStorageOracle) lobs.next();
							appendLobStorage(buffer, (LobStorageOraclev9i) lob, prettyPrint);
						}
					}
					// Table Partition can be composite or simple.
					// So we need to define the SubPartition List.
					if (composite) {
						if (partitionList.getPartitionType().equalsIgnoreCase("COMPOSITE BY HASH")) {
							// Composite Partition: Create a list of sub
							// partitions from the Hashpartitions
							// linking to the partition to create
							if (!appendHashSubPartitions(buffer, (PartitionOraclev9i) partition, partitionList, prettyPrint)) {
								if (partition.getSubPartitionsQuantity() > 0) {
									appendNewLine(buffer, prettyPrint, 1);
									appendStringWithSpace(buffer, "SUBPARTITIONS");
									appendStringWithSpace(buffer, partition.getSubPartitionsQuantity());
									if (!"".equalsIgnoreCase(partition.getSubPartitionsTableSpaces())) {
										appendNewLine(buffer, prettyPrint, 1);
										appendStringWithSpace(buffer, "STORE IN");

										appendStringWithSpace(buffer, '(');
										appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partition
												.getSubPartitionsTableSpaces()));
										appendStringWithSpace(buffer, ')');
									}
								}
							}
						} else // Composite Partition: Partition is List
								// partitionned
						if (partition.getListPartitions().size() > 0) {
							boolean firstListPart = true;
							Iterator listPartitions = partition.getListPartitions().iterator();

							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, '(');
							while (listPartitions.hasNext()) {
								ListStorageTemplatePartitionOraclev9i listPartition = (ListStorageTemplatePartitionOraclev9i) listPartitions
										.next();
								if (!firstListPart) {
									appendStringWithSpace(buffer, ',');
								} else {
									firstListPart = false;
								}
								appendNewLine(buffer, prettyPrint, 2);
								appendStringWithSpace(buffer, "SUBPARTITION");
								if (!listPartition.getName().toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
								    appendStringWithSpace(buffer, storageDesign.getFormatedName(listPartition));
								}
								appendStringWithSpace(buffer, "VALUES");
								appendStringWithSpace(buffer, '(');
								appendStringWithSpace(buffer, listPartition.getValueList());
								appendStringWithSpace(buffer, ')');
								appendPartStorage(buffer, listPartition, prettyPrint);
							}
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, ')');
						}
					}
				}
			}
			if (!first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
			}
		}
	}

	/**
	 * Writes the hash subpartitions that belong to this partition and returns true only if at
	 * least one was written. When the subpartition template is used (any value other than NO),
	 * nothing is written and false is returned so the caller falls back to the count form.
	 */
	private boolean appendHashSubPartitions(StringBuffer buffer, PartitionOraclev9i partition, PartitionListOraclev9i partitionList,
			boolean prettyPrint) {
		boolean result = false;

		if (partitionList.getUseSubpartStorageTemplate().equalsIgnoreCase("NO")) {
			HashPartitionSetOracle hashPartitionSet = ((StorageDesignOracle) partition.getStorageDesign())
					.getHashPartitionSet();

			Iterator setIt = hashPartitionSet.iterator();
			boolean first = true;
			while (setIt.hasNext()) {
				HashPartitionOraclev9i hashPartition = (HashPartitionOraclev9i) setIt.next();
				// Ownership is checked by reference identity, not equality, against the partition
				// object.
				if (hashPartition.getSubPartitionOf() == partition) {
					if (first) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');
						first = false;
						result = true;
					} else {
						appendStringWithSpace(buffer, ',');
						appendNewLine(buffer, prettyPrint, 1);
					}
					appendStringWithSpace(buffer, "SUBPARTITION");
					if (!hashPartition.getName().toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
					    appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition));
					}
					appendPartStorage(buffer, hashPartition, prettyPrint);
				}
			}
			if (!first) {
				appendStringWithSpace(buffer, ')');
			}
		}
		return result;
	}

	/**
	 * Writes the hash partitions of the table proxy and returns true only if at least one was
	 * written. Every element is cast to HashPartitionOraclev9i, so a mixed collection would throw
	 * ClassCastException.
	 */
	private boolean appendHashPartitions(StringBuffer buffer, TableProxyOraclev9i tableProxy,
			boolean prettyPrint) {
		boolean result = false;
		Iterator it = tableProxy.getPartitions().iterator();
		boolean first = true;
		while (it.hasNext()) {
			HashPartitionOraclev9i hashPartition = (HashPartitionOraclev9i) it.next();
			if (first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 1);
				first = false;
				result = true;

			} else {
				appendStringWithSpace(buffer, ',');
				appendNewLine(buffer, prettyPrint, 1);
			}
			appendStringWithSpace(buffer, "PARTITION");

			if (!hashPartition.getName().toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
			    appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition));
			}
			if (hashPartition.getTableSpace() != null &&
					storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition.getTableSpace()));
			}

			// LOB Storage items of a Hash (sub-)Partition
			appendHashPLobItems(buffer, hashPartition, prettyPrint);
		}
		if (!first) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');

		}
		return result;
	}

	/**
	 * Matches LOB items to the hash partition by comparing toString values ignoring case, so two
	 * partitions with the same text form would share items. Items with no hash partition are
	 * skipped.
	 */
	private void appendHashPLobItems(StringBuffer buffer,
			HashPartitionOraclev9i hashPartition, boolean prettyPrint) {
		HashPartitionLobItemSetOraclev9i hashPLobItemSet = (HashPartitionLobItemSetOraclev9i) ((StorageDesignOraclev9i) hashPartition
				.getStorageDesign()).getHashPartitionLobItemSet();
		Iterator setIt = hashPLobItemSet.iterator();
		while (setIt.hasNext()) {
			HashPartitionLobItemOraclev9i hashPLobItem = (HashPartitionLobItemOraclev9i) setIt.next();
			if ((hashPLobItem.getHashPartition() != null) &&
					hashPLobItem.getHashPartition().toString().equalsIgnoreCase(hashPartition.toString())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendLobPartitioningStorage(buffer, hashPLobItem, hashPLobItem.getLobColumn(), "",
						hashPLobItem.getTableSpace(), prettyPrint);
			}
		}
	}

	/**
	 * Writes a LOB ... STORE AS clause for a partition LOB item. A column with no usable name
	 * writes an error comment line and counts an error, but the clause is still completed. With no
	 * segment name, the LOB object's own name is used only when no tablespace is given.
	 */
	private void appendLobPartitioningStorage(StringBuffer buffer, StorageObject lobObject, Object column,
			String lobSegName, TableSpaceOracle tableSpace, boolean prettyPrint) {
		appendStringWithSpace(buffer, "LOB");
		appendStringWithSpace(buffer, '(');
		if (column instanceof ColumnProxy) {
			appendStringWithSpace(buffer, storageDesign.getFormatedName((ColumnProxy) column));
		} else {
			String columnName = "";
			if (column != null) {
				columnName = column.toString();
			}
			if (columnName.length() > 0) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(columnName));
			} else {
				appendNewLine(buffer, prettyPrint, 0);
				buffer.append("--  ERROR: Lob ");
				buffer.append(lobObject.getName());
				buffer.append(" has no Column specified");
				incrementErrors();
			}
		}
		appendStringWithSpace(buffer, ')');
		appendStringWithSpace(buffer, "STORE AS");
		if (!lobSegName.equalsIgnoreCase("")) {
			appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegName));
		} else {
			if (tableSpace == null) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobObject));
			}
		}
		if (tableSpace != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, "TABLESPACE");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
			appendStringWithSpace(buffer, ')');
		}

	}

	/**
	 * Writes a full LOB storage clause; a null lobStorage writes nothing. PCTINCREASE, MINEXTENTS,
	 * MAXEXTENTS, FREELISTS and BUFFER_POOL are written whenever enabled in settings, whatever
	 * their value, while INITIAL and NEXT need a positive value.
	 */
	private void appendLobStorage(StringBuffer buffer, LobStorageOraclev9i lobStorage, boolean prettyPrint) {
		if (lobStorage != null) {

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "LOB");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage.getColumn()));
			appendStringWithSpace(buffer, ')');

			appendStringWithSpace(buffer, "STORE AS");
			if (!lobStorage.getLobSegmentName().equalsIgnoreCase("")) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage.getLobSegmentName()));
			}
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 2);

			if ((lobStorage.getTableSpace() != null) &&
					storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage.getTableSpace()));
				appendNewLine(buffer, prettyPrint, 2);
			}
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 3);
				// LOB Storage Parameters just like an Index
				// False means we have nothing to say yet
				boolean props = false;

				if ((lobStorage.getSCInitialExtent() > 0) &&
						storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, lobStorage.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 3);
					// Since there is Property to say
					props = true;
				}

				if ((lobStorage.getSCNextExtent() > 0) &&
						storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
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
					// FREELIST GROUPS is written only above 1, as 1 is treated as the default.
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
				// Only end STORAGE if we wrote it
				if (props) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, ')');
					appendNewLine(buffer, prettyPrint, 2);
					// Nothing to say in storage, so delete it
				} else {
					// The buffer is cut back from the last "STORAGE (" to the end, removing the
					// opening just written above; this relies on that text being the last
					// occurrence, so any new option written between the opening and this point
					// must set props or it is erased too.
					buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
				}
			}

			// end of LOB STORAGE
			if (lobStorage.getChunk() > 0) {
				appendStringWithSpace(buffer, "CHUNK");
				appendStringWithSpace(buffer, lobStorage.getChunk());
				appendNewLine(buffer, prettyPrint, 2);
			}

			// RETENTION and PCTVERSION are exclusive; any value other than RETENTION writes
			// PCTVERSION.
			if (lobStorage.getOldVersions().equalsIgnoreCase("RETENTION")) {
				appendStringWithSpace(buffer, "RETENTION");
			} else {
				appendStringWithSpace(buffer, "PCTVERSION");
				appendStringWithSpace(buffer, lobStorage.getPCTVersion());
			}

			// If we actually have FREEPOOLS and have not already put them
			// out as a property of FREELIST GROUP(S)
			if ((lobStorage.getFreepools() > 0) && lobStorage.getSCFreelistGroups() <= 1) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "FREEPOOLS");
				appendStringWithSpace(buffer, lobStorage.getFreepools());
			}

			// Append out STORAGE IN ROW if needed
			appendStorageInRow(buffer, lobStorage.getStorageInRow(), prettyPrint);
			appendNewLine(buffer, prettyPrint, 2);

			appendStringWithSpace(buffer, lobStorage.getCache());
			// Logging is written only for a cache value other than CACHE; with CACHE the cache
			// keyword alone is emitted and any logging flag is ignored.
			if (!"CACHE".equalsIgnoreCase(lobStorage.getCache()) && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
				if ("YES".equalsIgnoreCase(lobStorage.getLogging())) {
					appendStringWithSpace(buffer, "LOGGING");
				} else if ("NO".equalsIgnoreCase(lobStorage.getLogging())) {
					appendStringWithSpace(buffer, "NOLOGGING");
				}
			}

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Any value other than ENABLE, including null, writes DISABLE STORAGE IN ROW. ENABLE is left
	 * out for index-organized tables.
	 */
	private void appendStorageInRow(StringBuffer buffer, String enableDisable, boolean prettyPrint) {
		if ("ENABLE".equalsIgnoreCase(enableDisable)) {
			// Check Storage Organization
			// not valid for INDEX ORGANIZATION
			if (!"INDEX".equals(tableProxy.getOrganization())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "ENABLE");
				appendStringWithSpace(buffer, "STORAGE IN ROW");
			}
		} else {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "DISABLE");
			appendStringWithSpace(buffer, "STORAGE IN ROW");
		}
	}

}
