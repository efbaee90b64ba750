package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;
import java.util.Iterator;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.LobStorageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.HashPartitionLobItemOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.HashPartitionLobItemSetOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.HashPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ListStorageTemplatePartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.LobStorageOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;

/**
 * Builds the partition and LOB storage parts of v10g CREATE TABLE DDL.
 */
public class CSSBCreateTableOraclev10g extends AbstractCSSBOraclev10g {

	protected void appendListSubPartitions(StringBuffer buffer,
			StorageObjectCollection subpartitions, boolean prettyPrint) {
		// An empty collection writes nothing, not an empty pair of parentheses.
		if (subpartitions.size() > 0) {
			// add headers for list subpartitions
			boolean firstListPart = true;
			Iterator listSubpartitions = subpartitions.iterator();

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');

			while (listSubpartitions.hasNext()) {
				// Every element must be a list template subpartition, or the cast throws.
				ListStorageTemplatePartitionOraclev10g listSubpartition = (ListStorageTemplatePartitionOraclev10g) listSubpartitions
						.next();

				if (!firstListPart) {
					appendStringWithSpace(buffer, ',');
				} else {
					firstListPart = false;
				}
				appendNewLine(buffer, prettyPrint, 2);

				appendStringWithSpace(buffer, "SUBPARTITION");
				// Names starting with SYS_ (any case) are treated as system-generated, so the
				// subpartition is written without a name.
				if (!listSubpartition.getName().toUpperCase().startsWith("SYS_")) {
					appendStringWithSpace(buffer,
							storageDesign.getFormatedName(listSubpartition));
				}

				appendStringWithSpace(buffer, "VALUES");
				appendStringWithSpace(buffer, '(');

				appendStringWithSpace(buffer, listSubpartition.getValueList());

				appendStringWithSpace(buffer, ')');

				appendPartStorage(buffer, listSubpartition, prettyPrint);
			}

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	protected boolean appendHashSubPartitions(StringBuffer buffer,
			StorageObjectCollection subpartitions,
			PartitionListOraclev10g partitionList, boolean prettyPrint) {
		boolean result = false;
		// With a subpartition template in use ("YES", any case), nothing is written and false is
		// returned.
		if (!partitionList.getUseSubpartStorageTemplate().equalsIgnoreCase(
				"YES")) {
			Iterator it = subpartitions.iterator();
			boolean first = true;
			while (it.hasNext()) {
				HashPartitionOraclev10g hashPartition = (HashPartitionOraclev10g) it
						.next();

				// The first subpartition opens the list and marks the result; later ones are
				// preceded by a comma.
				if (first) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					first = false;
					result = true;
				} else {
					appendStringWithSpace(buffer, ',');
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, ' ');
				}

				appendStringWithSpace(buffer, "SUBPARTITION");
				if (!hashPartition.getName().toUpperCase().startsWith("SYS_")) {
					appendStringWithSpace(buffer,
							storageDesign.getFormatedName(hashPartition));
				}

				appendPartStorage(buffer, hashPartition, prettyPrint);
			}

			// Close the list only if it was opened.
			if (!first) {
				appendStringWithSpace(buffer, ')');
			}
		}

		return result;
	}

	/**
	 * Returns true only when at least one partition was written.
	 */
	protected boolean appendHashPartitions(StringBuffer buffer,
			TableProxyOraclev10g tableProxy, boolean prettyPrint) {
		boolean result = false;

		Iterator it = tableProxy.getPartitions().iterator();
		boolean first = true;
		while (it.hasNext()) {
			HashPartitionOraclev10g hashPartition = (HashPartitionOraclev10g) it
					.next();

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
			// SYS_ names are left out, as for subpartitions.
			if (!hashPartition.getName().toUpperCase().startsWith("SYS_")) {
				appendStringWithSpace(buffer,
						storageDesign.getFormatedName(hashPartition));
			}

		if ((hashPartition.getTableSpace() != null)
						&& storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				// get tablespace as in model...
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign
						.getFormatedName(hashPartition.getTableSpace()));
			}

			appendHashPLobItems(buffer, hashPartition, prettyPrint);

		}
		if (!first) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}

		return result;
	}

	/**
	 * Writes a LOB clause for each LOB item tied to this hash partition.
	 */
	private void appendHashPLobItems(StringBuffer buffer,
			HashPartitionOraclev10g hashPartition, boolean prettyPrint) {
		HashPartitionLobItemSetOraclev10g hashPLobItemSet = (HashPartitionLobItemSetOraclev10g) ((StorageDesignOraclev10g) hashPartition
				.getStorageDesign()).getHashPartitionLobItemSet();
		Iterator setIt = hashPLobItemSet.iterator();
		while (setIt.hasNext()) {
			HashPartitionLobItemOraclev10g hashPLobItem = (HashPartitionLobItemOraclev10g) setIt
					.next();
			// Every partition scans the whole design-wide LOB item set and matches by
			// case-insensitive toString. Items with no hash partition are skipped.
			if (hashPLobItem.getHashPartition() != null
					&& hashPLobItem.getHashPartition().toString().equalsIgnoreCase(
							hashPartition.toString())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendLobPartitioningStorage(buffer, hashPLobItem,
						hashPLobItem.getLobColumn(), "", hashPLobItem
								.getTableSpace(), prettyPrint);
			}
		}
	}

	/**
	 * An empty lobSegName means no segment name was given.
	 */
	private void appendLobPartitioningStorage(StringBuffer buffer,
			StorageObject lobObject, Object column, String lobSegName,
			TableSpaceOracle tableSpace, boolean prettyPrint) {
		appendStringWithSpace(buffer, "LOB");
		appendStringWithSpace(buffer, '(');

		if (column instanceof ColumnProxy) {
			appendStringWithSpace(buffer,
					storageDesign.getFormatedName((ColumnProxy) column));
		} else {
			String columnName = "";
			if (column != null) {
				columnName = column.toString();
			}
			if (columnName.length() > 0) {
				appendStringWithSpace(buffer, storageDesign
						.getFormatedName(columnName));
			} else { // Must be an error
				appendNewLine(buffer, prettyPrint, 0);
				buffer.append("--  ERROR: Lob ");
				buffer.append(lobObject.getName());
				buffer.append(" has no Column specified");
				getStatus().incrementErrors();
			}
		}

		appendStringWithSpace(buffer, ')');

		appendStringWithSpace(buffer, "STORE AS");
		// The SECUREFILE/BASICFILE keyword is only written for v11g LOB objects; other storage
		// type values add nothing.
		if (lobObject instanceof LobStorageOraclev11g) {
			String lobStorageType = ((LobStorageOraclev11g) lobObject)
					.getLobStorageType();
			if (lobStorageType.equalsIgnoreCase("SECUREFILE")) {
				appendStringWithSpace(buffer, "SECUREFILE");
			} else if (lobStorageType.equalsIgnoreCase("BASICFILE")) {
				appendStringWithSpace(buffer, "BASICFILE");
			}
		}
		if (!lobSegName.equalsIgnoreCase("")) {
			appendStringWithSpace(buffer, storageDesign
					.getFormatedName(lobSegName));
		} else if (tableSpace == null){ // not setting it if the TS is being set
			appendStringWithSpace(buffer, storageDesign.getFormatedName(lobObject));
		}

		if (tableSpace != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, "TABLESPACE");
			appendStringWithSpace(buffer, storageDesign
					.getFormatedName(tableSpace));
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Static, so it formats names through the LOB's own storage design. A null lobStorage writes
	 * nothing.
	 */
	public static void appendLobStorage(StringBuffer buffer,
			LobStorageOracle lobStorage, TableProxyOraclev10g tableProxy,
			boolean prettyPrint) {
		if (lobStorage != null) {
			StorageDesignOracle storageDesign = lobStorage
					.getStorageDesignOracle();

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "LOB");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage
					.getColumn()));
			appendStringWithSpace(buffer, ')');

			appendStringWithSpace(buffer, "STORE AS");
			if (lobStorage instanceof LobStorageOraclev11g) {
				if (lobStorage.getLobStorageType().equalsIgnoreCase("SECUREFILE")) {
					appendStringWithSpace(buffer, "SECUREFILE");
				} else if (lobStorage.getLobStorageType().equalsIgnoreCase(
						"BASICFILE")) {
					appendStringWithSpace(buffer, "BASICFILE");
				}
			}

			if (!lobStorage.getLobSegmentName().equalsIgnoreCase("")) {
				appendStringWithSpace(buffer, storageDesign
						.getFormatedName(lobStorage.getLobSegmentName()));
			}

			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 2);

			if ((lobStorage.getTableSpace() != null)
					&& storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign
						.getFormatedName(lobStorage.getTableSpace()));
				appendNewLine(buffer, prettyPrint, 2);
			}
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 3);
				boolean props = false;
				// Extents of zero or less are left out. The properties below are written whenever
				// their setting is on, whatever their value.
				if ((lobStorage.getSCInitialExtent() > 0) && 
						storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, lobStorage
							.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 3);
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
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}

				if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL() && (lobStorage.getSCFreelistGroups() > 1)) {
					appendStringWithSpace(buffer, "FREELIST");
					appendStringWithSpace(buffer, "GROUPS");
					appendStringWithSpace(buffer, lobStorage.getSCFreelistGroups());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}

				if (storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
					appendStringWithSpace(buffer, "BUFFER_POOL");
					appendStringWithSpace(buffer, lobStorage.getSCBufferPool());
					// Indent level 2 here so the closing parenthesis lines up with STORAGE.
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}

				// props records whether any storage property was written. If none was, everything
				// from the last "STORAGE (" to the end is cut, including the line breaks after it.
				// This only works while the text written above reads exactly "STORAGE ("; if it is
				// not found, lastIndexOf gives -1 and replace throws.
				if (props) {
					appendStringWithSpace(buffer, ')');
				} else {
					/*
					 * Remove the empty STORAGE clause
					 */
					buffer = buffer.replace(
							buffer.lastIndexOf("STORAGE ("),
							buffer.length(), "");
				}

				appendNewLine(buffer, prettyPrint, 2);
			} // end include Storage

			if (lobStorage.getChunk() > 0) {
				appendStringWithSpace(buffer, "CHUNK");
				appendStringWithSpace(buffer, lobStorage.getChunk());
				appendNewLine(buffer, prettyPrint, 2);
			}
			// Any value other than RETENTION (any case) falls back to PCTVERSION.
			if (lobStorage.getOldVersions().equalsIgnoreCase("RETENTION")) {
				appendStringWithSpace(buffer, "RETENTION");
			} else {
				appendStringWithSpace(buffer, "PCTVERSION");
				appendStringWithSpace(buffer, lobStorage.getPCTVersion());
			}
			
			// FREEPOOLS is written only when freelist groups are 1 or fewer, while FREELIST GROUPS
			// above needs more than 1, so the two never appear together.
			if (lobStorage.getFreepools() > 0 && lobStorage.getSCFreelistGroups() <= 1) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "FREEPOOLS");
				appendStringWithSpace(buffer, lobStorage.getFreepools());
			}
			
			appendStorageInRow(buffer, tableProxy, lobStorage.getStorageInRow(), prettyPrint);

			// Compression and deduplication are written only when isSecureFile holds.
			if (isSecureFile(lobStorage.getLobStorageType(), storageDesign)) {
				if (lobStorage.getCompression().equalsIgnoreCase("YES")) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "COMPRESS");
					appendStringWithSpace(buffer, lobStorage.getCompressionType());
				}

				if (lobStorage.getDuplication().equalsIgnoreCase("DEDUPLICATE")) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "DEDUPLICATE");
				}
			}

			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, lobStorage.getCache());
			
			// Logging is skipped when the cache value is CACHE (ignoring case), unless the design
			// is a v12c one.
			if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL() &&
					(!"CACHE".equalsIgnoreCase(lobStorage.getCache())
							|| storageDesign instanceof StorageDesignOraclev12c)) {
				String logging = lobStorage.getLogging();
				if (logging.equalsIgnoreCase("YES")) {
					appendStringWithSpace(buffer, "LOGGING");
				} else if (logging.equalsIgnoreCase("NO")) {
					appendStringWithSpace(buffer, "NOLOGGING");
				} else if (logging.equalsIgnoreCase("FILESYSTEM_LIKE_LOGGING")
						&& isSecureFile(lobStorage.getLobStorageType(),
								storageDesign)) {
					appendStringWithSpace(buffer, "FILESYSTEM_LIKE_LOGGING");
				}
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}
}
