package oracle.dbtools.crest.exports.ddl.oracle.v9i;
import java.util.Iterator;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LobStorageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListStorageTemplatePartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.LobStorageOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionListOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

public class SSBTableOraclev9i extends AbstractSSBOracle {

	private StorageDesignOraclev9i storageDesign;
	private Table table;
	private TableProxyOraclev9i tableProxy = null;


	/**
	 * appends table COMMENT ON statement
	 * @param tableProxy
	 */
	protected void appendTableCommentOn(StringBuffer buffer, Table table, TableProxyOraclev9i tableProxy, boolean prettyPrint)
	{
		if (tableProxy != null) {
			appendCommentOn(buffer, tableProxy, prettyPrint);
			ColumnProxy[] columnProxies = tableProxy.getColumnProxies();
			ColumnProxy col = null;
			for (int i = 0; i < columnProxies.length; i++) {
				col = columnProxies[i];
				// remark found that RDBMS comments could come from column not from proxy
				String comment;
				// The RDBMS comment stored on the column proxy is used only when it is non-null
				// and flagged as changed; otherwise the comment comes from the underlying column,
				// so an unchanged proxy never overrides the model.
				if (col.getCommentInRDBMS() != null && col.isCommentInRDBMSChanged()) {
					comment =  col.getCommentInRDBMS();
				} else {
					comment = col.getColumn().getCommentInRDBMS();
				}
				// Comment is assumed non-null here; if neither the proxy nor the column returns a
				// value, the call fails, unlike the table branch below, which checks for null
				// first.
				if (!comment.equalsIgnoreCase("")) {
					// there is some comment defined
					String name = storageDesign.getFormatedLongNameDDL(tableProxy) + "."
							+ storageDesign.getFormatedName(col);

					appendNewLine(buffer, prettyPrint, 0);

					StringBuffer tempBuffer = new StringBuffer();
					appendStringWithSpace(tempBuffer, "COMMENT ON");
					appendStringWithSpace(tempBuffer, "COLUMN");
					appendStringWithSpace(tempBuffer, name);

					String advancedComment = tempBuffer.toString();
					appendStringWithSpace(tempBuffer, "IS");

					appendString(tempBuffer, '\'');
					appendString(tempBuffer, replaceSingleQuote(comment));
					appendStringWithSpace(tempBuffer, '\'');

					// The first appendToBuffer call receives the statement before the newline and
					// line finisher are added; the second receives the completed statement, with
					// advancedComment as the unterminated prefix in both calls.
					appendToBuffer(buffer, tempBuffer, advancedComment);
					appendNewLine(tempBuffer, prettyPrint, 0);

					appendLineFinisher(tempBuffer, prettyPrint);

					appendToBuffer(buffer, tempBuffer, advancedComment);
				}
			}
		} else if (table != null) {
			// if there is no proxy try to get comments directly
			String tableComment = table.getCommentInRDBMS();
			if (tableComment != null && !"".equalsIgnoreCase(tableComment)) {
				appendNewLine(buffer, prettyPrint, 0);

				StringBuffer tempBuffer = new StringBuffer();
				appendStringWithSpace(tempBuffer, "COMMENT ON");
				appendStringWithSpace(tempBuffer, "TABLE");
				appendStringWithSpace(tempBuffer, storageDesign.getFormatedLongNameDDL(table));

				String advancedComment = tempBuffer.toString();
				
				appendStringWithSpace(tempBuffer, "IS");
				appendString(tempBuffer, '\'');
				appendString(tempBuffer, replaceSingleQuote(tableComment));
				appendStringWithSpace(tempBuffer, '\'');

				appendToBuffer(buffer, tempBuffer, advancedComment);
				appendNewLine(tempBuffer, prettyPrint, 0);

				appendLineFinisher(tempBuffer, prettyPrint);

				appendToBuffer(buffer, tempBuffer, advancedComment);
			}
			ContainedObject columns[] = table.getElements();
			for (int i = 0; i < columns.length; i++) {
				Column col = (Column)columns[i];
				String columnComment = col.getCommentInRDBMS();
				if (columnComment != null && !"".equalsIgnoreCase(columnComment)) {
					String name = storageDesign.getFormatedLongNameDDL(table) + "."
							+ storageDesign.getFormatedName(col);

					appendNewLine(buffer, prettyPrint, 0);

					StringBuffer tempBuffer = new StringBuffer();
					appendStringWithSpace(tempBuffer, "COMMENT ON");
					appendStringWithSpace(tempBuffer, "COLUMN");
					appendStringWithSpace(tempBuffer, name);

					String advancedComment = tempBuffer.toString();
					
					appendStringWithSpace(tempBuffer, "IS");
					appendString(tempBuffer, '\'');
					appendString(tempBuffer, replaceSingleQuote(columnComment));
					appendStringWithSpace(tempBuffer, '\'');

					appendToBuffer(buffer, tempBuffer, advancedComment);
					appendNewLine(tempBuffer, prettyPrint, 0);

					appendLineFinisher(tempBuffer, prettyPrint);

					appendToBuffer(buffer, tempBuffer, advancedComment);
				}
			}

	    }
	}

	/*****************************************************************************************/
	/****************************** -----> PARTITIONS <------ ********************************/
	/*****************************************************************************************/

	public void appendPartitionList(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		PartitionListOraclev9i partitionList = (PartitionListOraclev9i)tableProxy.getPartitionList();
		if (partitionList != null) {
			// These fields are set before any partition is written because the helper methods
			// below read table and storageDesign from the instance rather than taking them as
			// parameters.
			this.tableProxy = tableProxy;
			this.table = (Table)tableProxy.getObject();
			// storageDesign is set from the first proxy that has a partition list and is kept for
			// later calls, so it is not refreshed when a proxy from another design is passed.
			if (storageDesign == null) {
				storageDesign = (StorageDesignOraclev9i)tableProxy.getStorageDesign();
			}
			
			String partitionType = partitionList.getPartitionType();
			appendNewLine(buffer, prettyPrint, 1);
			// Partition types are matched without regard to case; an unknown type writes only the
			// leading newline and no clause.
			if ("RANGE".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "RANGE");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');
				appendPartitions(buffer, partitionList, false, prettyPrint);
			} else if ("COMPOSITE BY HASH".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "RANGE");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUBPARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "HASH");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getSubPartitionsColumnIDs()));
				appendStringWithSpace(buffer, ')');
				// append not fully defined hash partition
				if ("NO".equals(partitionList.getUseSubpartStorageTemplate())) {
					// A single subpartition with no tablespaces is the default, so it is written
					// only when default settings are to be included; zero or negative quantities
					// also follow this branch.
					if ((partitionList.getSubPartitionsQuantity() <= 1) && "".equals(partitionList.getSubPartitionsTableSpaces())) { // apply default value
						if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "SUBPARTITIONS");
							appendStringWithSpace(buffer, "1");
						}
					} else {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "SUBPARTITIONS");
						appendStringWithSpace(buffer, partitionList.getSubPartitionsQuantity());

						// STORE IN is written only when tablespace IDs are present; an empty ID
						// string means no tablespaces were chosen.
						if (!"".equals(partitionList.getSubPartitionsTableSpaces())) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "STORE IN");
							appendStringWithSpace(buffer, '(');
							appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(
									partitionList.getSubPartitionsTableSpaces()));
							appendStringWithSpace(buffer, ')');
						}
					}
				} else {
					appendHashSubPartitionTemplates(buffer, tableProxy, prettyPrint);
				}
				// The true flag selects the composite form of the partition clause, which both
				// composite types need and plain RANGE does not.
				appendPartitions(buffer, partitionList, true, prettyPrint);
			} else if ("COMPOSITE BY LIST".equalsIgnoreCase(partitionType)) {
				// range by column list with subpartition by column list
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "RANGE");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUBPARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "LIST");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getSubPartitionsColumnIDs()));
				appendStringWithSpace(buffer, ')');

				// COMPOSITE BY LIST always uses the template form and has no SUBPARTITIONS
				// quantity clause, unlike COMPOSITE BY HASH.
				appendListSubPartitionTemplates(buffer, tableProxy, prettyPrint);
				appendPartitions(buffer, partitionList, true, prettyPrint);
			} else if ("HASH BY QUANTITY".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "HASH");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "PARTITIONS");
				appendStringWithSpace(buffer, partitionList.getHashPQuantity());

				// Both STORE IN clauses are optional and independent: an empty string for either
				// ID list leaves that clause out.
				if (!"".equals(partitionList.getHashPTableSpaces())) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "STORE IN");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(
							partitionList.getHashPTableSpaces()));
					appendStringWithSpace(buffer, ')');
				}
				if (!"".equals(partitionList.getIOTOverflowHashPTS())) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "OVERFLOW");
					appendStringWithSpace(buffer, "STORE IN");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(
							partitionList.getIOTOverflowHashPTS()));
					appendStringWithSpace(buffer, ')');
				}
			} else if ("HASH BY LIST OF PARTITIONS".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "HASH");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');

				appendHashPartitions(buffer, tableProxy, prettyPrint);
			} else if ("LIST".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "LIST");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');

				appendListPartitions(buffer, tableProxy, prettyPrint);
			}
		}
	}

	/**
	 * appends 'SUBPARTITION TEMPLATE' statement for composite RANGE by LIST
	 * @param tableProxy
	 */
	private void appendListSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint)
	{
		StorageObjectCollection templates = tableProxy.getListStorageTemplates();
		if (templates.size() > 0) {
			ListStorageTemplatePartitionOraclev9i temp = null;

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "SUBPARTITION");
			appendStringWithSpace(buffer, "TEMPLATE");

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');
			for (int i = 0; i < templates.size(); i++) {
				temp = (ListStorageTemplatePartitionOraclev9i)templates.getElement(i);
				if (i > 0) {
					appendStringWithSpace(buffer, ',');
				}
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "SUBPARTITION");

				// Names starting with SYS_ are treated as system generated and left out unless
				// system names are requested, so the database assigns the name again.
				if (!temp.getName().toUpperCase().startsWith("SYS_") ||
						storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
					appendStringWithSpace(buffer, storageDesign.getFormatedName(temp));
				}

				appendStringWithSpace(buffer, "VALUES");
				appendStringWithSpace(buffer, '(');
				// An empty value list becomes DEFAULT, so the template catches all values not
				// listed in other templates.
				if (!"".equalsIgnoreCase(temp.getValueList())) {
					appendStringWithSpace(buffer, temp.getValueList());
				} else {
					appendStringWithSpace(buffer, "DEFAULT");
				}
				appendStringWithSpace(buffer, ')');

				appendPartStorage(buffer, temp, prettyPrint);
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * appends 'SUBPARTITION TEMPLATE' statement for composite RANGE by HASH
	 * @param tableProxy
	 */
	private void appendHashSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint)
	{
		// The list storage templates collection holds hash partitions for composite hash; each
		// element is cast to HashPartitionOraclev9i, so any other type makes the cast fail.
		if (tableProxy.getListStorageTemplates().size() > 0) {

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "SUBPARTITION");
			appendStringWithSpace(buffer, "TEMPLATE");

			Iterator setIt = tableProxy.getListStorageTemplates().iterator();
			boolean first = true;
			while (setIt.hasNext()) {
				HashPartitionOraclev9i partition = (HashPartitionOraclev9i) setIt.next();
				if (first) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					first = false;
				} else {
					appendStringWithSpace(buffer, ',');
				}

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUBPARTITION");

				if (!partition.getName().toUpperCase().startsWith("SYS_") ||
						storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
					appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
				}

				appendPartStorage(buffer, partition, prettyPrint);
			}
			// The closing parenthesis is written only if an opening one was written, which always
			// holds here because the size check above guarantees at least one element.
			if (!first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
			}
		}
	}

	/**
	 * appends the storage suffix (tablespaces and LOB storage) of hash subpartition
	 * and list subpartition templates
	 * @param buffer
	 * @param template
	 * @param prettyPrint
	 */
	@SuppressWarnings("unchecked")
	private void appendPartStorage(StringBuffer buffer, AbstractStorageObjectOracle template, boolean prettyPrint) {
		TableSpaceOracle tableSpace = null;
		TableSpaceOracle overflowTableSpace = null;
		StorageObjectCollection lobs = null;

		AbstractStorageObjectOracle owningPartition = null;

		// Only hash partitions have an IOT overflow tablespace; for list templates
		// overflowTableSpace stays null and nothing is written for it.
		if (template instanceof HashPartitionOraclev9i) {
			tableSpace = ((HashPartitionOraclev9i)template).getTableSpace();
			overflowTableSpace = ((HashPartitionOraclev9i)template).getIotOverflowTablespace();
			lobs = ((HashPartitionOraclev9i)template).getLobs();
			owningPartition = ((HashPartitionOraclev9i)template).getSubPartitionOf();
		} else if (template instanceof ListStorageTemplatePartitionOraclev9i) {
			tableSpace = ((ListStorageTemplatePartitionOraclev9i)template).getTablespace();
			lobs = ((ListStorageTemplatePartitionOraclev9i)template).getLobs();
			owningPartition = ((ListStorageTemplatePartitionOraclev9i)template).getSubPartitionOf();
		}

		// Both tablespace clauses depend on the same setting, but LOB storage below is written
		// whatever its value.
		if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
			if (tableSpace != null) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
			}
			if (overflowTableSpace != null) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "OVERFLOW");
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(overflowTableSpace));
			}
		}
		if (lobs != null) {
			final Iterator it = lobs.iterator();
			while (it.hasNext()) {
				Object storageObject = it.next();
				if (storageObject instanceof LobStorageOraclev9i) {
					LobStorageOraclev9i lobStorage = ((LobStorageOraclev9i)storageObject);

					// A LOB storage with neither a tablespace nor a segment name has nothing to
					// write and is skipped; a null segment name would fail at trim.
					if (lobStorage.getTableSpace()==null && lobStorage.getLobSegmentName().trim().equals("")) {
						continue;
					}
					
					appendNewLine(buffer, prettyPrint, 2);
					appendLobPartitioningStorage(buffer,
							lobStorage,
							lobStorage.getColumn(),
							lobStorage.getLobSegmentName(), lobStorage.getTableSpace(), prettyPrint);
				} else if (storageObject instanceof HashPartitionLobItemOraclev9i) {
					HashPartitionLobItemOraclev9i lobItem = ((HashPartitionLobItemOraclev9i)storageObject);
					if (lobItem.getTableSpace() != null) {
						appendNewLine(buffer, prettyPrint, 2);

						String lobSegName = lobItem.getName();

						// For a subpartition, a generated segment name is blanked so the database
						// names it: either a SYS_LOB name when system names are off, or one that
						// starts with the item's ID prefix.
						if (owningPartition != null) {
							if (((lobSegName.startsWith("SYS_LOB") && !storageDesign.getDesign().getSettings().isIncludeSystemNames()) ||
									lobSegName.startsWith(lobItem.getIDPrefix()))) {
								lobSegName = "";
							}
						}

						// The LOB item is written only when it has a tablespace, whatever its
						// name.
						appendLobPartitioningStorage(buffer, lobItem, lobItem.getLobColumn(), lobSegName, lobItem.getTableSpace(), prettyPrint);
					}
				}
			}
		}
	}

	/**
	 * appends LIST partitions;
	 * if a partition has a segment its storage parameters are used,
	 * otherwise tablespace and logging are written directly
	 * @param tableProxy
	 */
	private void appendListPartitions(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		// Partitions are written inside one parenthesised list; if there are none, no parentheses
		// are written at all.
		final Iterator it = tableProxy.getPartitions().iterator();
		boolean first = true;
		while (it.hasNext()) {
			ListPartitionOraclev9i partition = (ListPartitionOraclev9i) it.next();

			if (first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 1);
				first = false;
			} else {
				appendStringWithSpace(buffer, ',');
				appendNewLine(buffer, prettyPrint, 1);
			}

			appendStringWithSpace(buffer, "PARTITION");
			// The same SYS_ rule as for templates: the name is left out so the database generates
			// it.
			if (!partition.getName().toUpperCase().startsWith("SYS_") ||
					storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
			}
			appendStringWithSpace(buffer, "VALUES");
			appendStringWithSpace(buffer, '(');
			if (!"".equalsIgnoreCase(partition.getColumns())) {
				appendStringWithSpace(buffer, partition.getColumns());
			} else {
				appendStringWithSpace(buffer, "DEFAULT");
			}
			appendStringWithSpace(buffer, ')');

			// When a segment exists, it writes the tablespace and logging of the partition itself;
			// the direct clauses below are used only when there is no segment.
			if (partition.getSegment() != null) {
				appendSegment(buffer, (SegmentOraclev9i)partition.getSegment(), true, prettyPrint,
						partition.getTablespace(), partition.getLogging());
			} else {
				if (partition.getTablespace() != null &&
						storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(partition.getTablespace()));
				}
				// Logging is written only for an open design and when requested; values other than
				// YES or NO add a newline and no keyword.
				if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
					String logging = partition.getLogging();
					if (logging.length() > 0) {
						appendNewLine(buffer, prettyPrint, 1);

						if (logging.equalsIgnoreCase("YES")) {
							appendStringWithSpace(buffer, "LOGGING");
						} else if (logging.equalsIgnoreCase("NO")) {
							appendStringWithSpace(buffer, "NOLOGGING");
						}
					}
				}
			}

			// An explicit compression setting is always written; an unset value produces
			// NOCOMPRESS only when defaults are included.
			if (partition.getDataSegmentCompression().equalsIgnoreCase("NO")) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "NOCOMPRESS");
			} else if (partition.getDataSegmentCompression().equalsIgnoreCase("YES")) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "COMPRESS");
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "NOCOMPRESS");
			}

			// LOB storage clauses are left out for spatial tables; table is the field set by
			// appendPartitionList.
			if (!table.isSpatialTable()) {
				final Iterator lobs = partition.getLobStorages().iterator();
				while (lobs.hasNext()) {
					LobStorageOracle lob = (LobStorageOracle) lobs.next();
					appendLobStorage(buffer, (LobStorageOraclev9i)lob, prettyPrint);
				}
			}
		}
		// Closes the partition list only when at least one partition opened it.
		if (!first) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}
}
