/*
 * Generates Oracle DDL for one compared index whose difference between a model and a target has
 * been selected for synchronisation. doAppend is the entry point: it stores the index's table node
 * and storage design in fields, which every later helper reads. An existing index whose only
 * selected change is its name gets a single rename; a selected column, function-expression, status
 * or storage change instead produces a drop through CSSBDropIndex followed by a full re-add. A new
 * index goes straight to the re-add, which emits the CREATE INDEX text through a shared CSSBIndex
 * and then any ADD PRIMARY KEY or ADD UNIQUE constraint backed by the same index. Each emitted
 * statement bumps a counter on the status object, and each problem writes an SQL comment line.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PKProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UniqueOraclev9i;

public class CSSBAlterIndex extends AbstractCSSBOracle {

	/**
	 * Created fresh for each drop-and-recreate, passing this object's fkMap along.
	 */
	CSSBDropIndex dropIndex;
	/**
	 * One instance is reused across calls; appendIndexDefinition overwrites its restored columns,
	 * expression and table name before each use.
	 */
	private CSSBIndex cssbIndex = new CSSBIndex();
	Map fkMap;
	/**
	 * Overwritten by every appendPKDefinition call with the primary-key proxy for the current
	 * index, or null when the index has none.
	 */
	private PKProxyOraclev9i pk = null;
	private StorageDesignOraclev9i storageDesign;
	/**
	 * The comparison node of the index's table, set at the start of doAppend; renameConstraint,
	 * appendAddIndex and the constraint emitters read it, so they must only run after doAppend has
	 * set it.
	 */
	private CompareObjectSelection tableObj;

	public CSSBAlterIndex(Map fkMap) {
		this.fkMap = fkMap;
	}

	/**
	 * The index node's grandparent in the comparison tree is taken as its table. When canBeCreate
	 * is false the index already exists in the target, and the selected properties decide between
	 * doing nothing, a rename, or a drop followed by a re-add.
	 */
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		CompareObjectSelection obj = (CompareObjectSelection) object;

		this.tableObj = obj.getParent().getParent();
		Table table = (Table) tableObj.getObject();
		Design design = table.getDesign();
		RDBMSSite site = table.getSelectedRDBMSSite();
		// The cast means this generator only works with the Oracle 9i storage design; every later
		// helper formats names through this field.
		this.storageDesign = (StorageDesignOraclev9i) design.getStorageDesign(site, table);

		if (!obj.canBeCreate()) {
			// the index already exists in the target, so it is altered
			boolean dropAndRecreate = false;
			String formattedNewName = null;
			String formattedOldName = null;

			Iterator it = obj.getPropertiesComparator().getPropertiesList().iterator();
			// iterate through index properties
			while (it.hasNext()) {
				EngPropertyHolder ph = (EngPropertyHolder) it.next();
				if (ph.isSelected()) {

					String propertyName = ph.getName();
					// A selected NAME only records the old and new names; the rename is emitted
					// after the loop, and only when no other change forces a drop.
					if (propertyName.equals(PropertiesComparator.NAME)) {
						// Rename object at the table level
						formattedNewName = storageDesign.getFormatedName(obj.getObject());
						formattedOldName = storageDesign.getFormatedName(obj.getCorrespondentNode()
								.getObject());
					} else if (propertyName.equals(PropertiesComparator.COLUMNS)
							|| propertyName.equals(PropertiesComparator.INDEX_FUNCTION_EXPRESSION)
							|| propertyName.equals(PropertiesComparator.INDEX_STATUS)) {
						dropAndRecreate = true;
					}
				}
			}
			// Storage properties are only inspected when the general properties did not already
			// force a drop; the first selected one is enough, so the loop breaks.
			if (!dropAndRecreate) {
				Iterator it1 = obj.getPropertiesComparator().getStoragePropertiesList().iterator();
				// iterate through index storage properties
				while (it1.hasNext()) {
					EngPropertyHolder ph = (EngPropertyHolder) it1.next();
					if (ph.isSelected()) {
						// any selected storage property forces drop and recreate
						dropAndRecreate = true;
						break;
					}
				}
			}
			if (!dropAndRecreate) {
				// With no name change and no forcing change, nothing at all is written for this
				// existing index.
				if (formattedNewName != null) {

					// Rename object at the table level

					Index oldIndex = (Index) obj.getCorrespondentNode().getObject();
					// An index backing a primary key or unique constraint is renamed through ALTER
					// TABLE ... RENAME CONSTRAINT with the old and new names; any other index uses
					// ALTER INDEX ... RENAME TO.
					if (oldIndex.isPK() || oldIndex.isUnique()) {
						renameConstraint(oldbuffer, formattedOldName, formattedNewName, prettyPrint);
					} else {
						renameIndex(oldbuffer, oldIndex, formattedNewName, prettyPrint);
					}
				}
				// The rename path ends here, so appendAddIndex is only reached for new indexes or
				// after the drop below.
				return;
			}
			// Drop first, the index is added again below
			dropIndex = new CSSBDropIndex(this.fkMap);
			// The drop is written into the same buffer before the add statements, so the output
			// runs drop then create.
			dropIndex.doAppend(oldbuffer, object, prettyPrint);
		}
		appendAddIndex(oldbuffer, obj, prettyPrint);
	}

	/**
	 * Looks up the index proxy in the storage design of the old index's own table, but formats the
	 * current name with the storageDesign field. If no proxy is found nothing is written and the
	 * alter-index counter is left unchanged.
	 */
	private void renameIndex(StringBuffer oldbuffer, Index oldIndex, String formattedNewName, boolean prettyPrint) {

		Table oldTable = oldIndex.getTable();
		Design design = oldTable.getDesign();
		RDBMSSite site = oldTable.getSelectedRDBMSSite();
		StorageDesign targetStorageDesign = design.getStorageDesign(site, oldTable);
		IndexProxyOracle indexProxy = (IndexProxyOracle) targetStorageDesign.getIndexProxySet().getProxy(
				oldIndex.getObjectID());
		if (indexProxy != null) {

			StringBuffer buffer = new StringBuffer();
			appendStringWithSpace(buffer, "ALTER");
			appendStringWithSpace(buffer, "INDEX");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(indexProxy));
			appendStringWithSpace(buffer, "RENAME");
			appendStringWithSpace(buffer, "TO");
			appendStringWithSpace(buffer, formattedNewName);

			// advancedComment is the statement text without its finisher; appendToBuffer is called
			// with it both before and after the finisher and newline are added to the local
			// buffer, the same sequence every statement in this class uses.
			final String advancedComment = buffer.toString();
			appendToBuffer(oldbuffer, buffer, advancedComment);
			appendLineFinisher(buffer, prettyPrint);
			this.appendNewLine(buffer, prettyPrint, 0);
			appendToBuffer(oldbuffer, buffer, advancedComment);
			this.getStatus().incrementAlterIndex();
		}

	}

	/**
	 * Builds ALTER TABLE <table> RENAME CONSTRAINT <old> TO <new> and counts it as an alter-table,
	 * not an alter-index.
	 */
	private void renameConstraint(StringBuffer oldbuffer, String formattedOldName, String formattedNewName,
			boolean prettyPrint) {
		StringBuffer buffer = new StringBuffer();
		appendStringWithSpace(buffer, "ALTER");
		appendStringWithSpace(buffer, "TABLE");
		appendStringWithSpace(buffer, getFormattedTableName(this.tableObj, this.storageDesign));
		// Made as single-line text from the table prefix before any pretty-print newline is
		// inserted, so it reads like "ALTER TABLE T1 RENAME CONSTRAINT PK_OLD" whatever
		// prettyPrint is.
		String advancedComment = buffer.toString() + "RENAME CONSTRAINT " + formattedOldName;
        this.appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "RENAME");
		appendStringWithSpace(buffer, "CONSTRAINT");
		appendStringWithSpace(buffer, formattedOldName);
		appendStringWithSpace(buffer, "TO");
		appendStringWithSpace(buffer, formattedNewName);
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendLineFinisher(buffer, prettyPrint);
		this.appendNewLine(buffer, prettyPrint, 0);
		appendToBuffer(oldbuffer, buffer, advancedComment);
		this.getStatus().incrementAlterTable();
	}

	/**
	 * Writes nothing unless the table has a 9i table proxy in the storage design. The plain index
	 * is written first, then a primary-key clause, then a unique clause; each helper decides for
	 * itself whether it applies.
	 */
	private void appendAddIndex(StringBuffer oldbuffer, CompareObjectSelection obj, boolean prettyPrint) {
		Table table = (Table) this.tableObj.getObject();
		TableProxyOraclev9i tableProxy = (TableProxyOraclev9i) storageDesign.getTableProxySet().getProxy(
				table.getObjectID());
		if (tableProxy != null) {
			appendIndexDefinition(oldbuffer, obj, prettyPrint);
			appendPKDefinition(oldbuffer, tableProxy, obj, prettyPrint);
			appendUniqueDefinition(oldbuffer, tableProxy, obj, prettyPrint);
		}
	}

	/**
	 * Only runs when the shared CSSBIndex accepts the raw index object. The restored column list
	 * keeps each column's sort order, and the selected function expression is passed as chosen in
	 * the comparison.
	 */
	private void appendIndexDefinition(StringBuffer oldbuffer, CompareObjectSelection indexObj, boolean prettyPrint) {
		if (cssbIndex.canHandle(indexObj.getObject())) {
			StringBuffer columnList = getColumnsForRestore(indexObj, prettyPrint, true);
			this.cssbIndex.setRestoredColumns(columnList);
			this.cssbIndex.setRestoredExpression(indexObj
					.getChoosedPropertyValue(PropertiesComparator.INDEX_FUNCTION_EXPRESSION));
			this.cssbIndex.setTableName(getFormattedTableName(this.tableObj, this.storageDesign));
			this.cssbIndex.doAppend(oldbuffer, indexObj.getObject(), prettyPrint);
		}
	}

	/**
	 * The argument must be a CompareObjectSelection, otherwise the cast throws; it is accepted
	 * when the object it wraps is an Index.
	 */
	public boolean canHandle(Object object) {
		if (((CompareObjectSelection) object).getObject() instanceof Index) {
			return true;
		}
		return false;
	}

	/**
	 * Writes ALTER TABLE ... ADD [CONSTRAINT name] PRIMARY KEY (...) only when the index has a
	 * primary-key proxy that shouldBeMerge reports true for. An empty column string on the proxy
	 * produces an error comment instead; an empty restored list, when every column was filtered
	 * out, writes nothing.
	 */
	private void appendPKDefinition(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy,
			CompareObjectSelection indexObj, boolean prettyPrint) {
		if (tableProxy != null) {
			Index pkInd = (Index) indexObj.getObject();
			this.pk = (PKProxyOraclev9i) this.storageDesign.getPKProxySet().getProxy(pkInd.getObjectID());
			if (this.pk != null && pkInd.shouldBeMerge()) {
				if (!"".equalsIgnoreCase(this.pk.getColumns())) { // not empty index
					StringBuffer columnList = getColumnsForRestore(indexObj, prettyPrint, false);
					if (isNotEmpty(columnList.toString())) {
						// A changed, non-empty comment on the proxy wins; otherwise the model
						// object's own comment is written when it is non-empty.
						if (this.pk.isCommentChanged() && !"".equalsIgnoreCase(this.pk.getComment())) {
							appendComment(oldbuffer, this.pk);
						} else if (!"".equalsIgnoreCase(this.pk.getObject().getComment())) {
							appendComment(oldbuffer, this.pk.getObject());
						}
						StringBuffer buffer = new StringBuffer();
						appendStringWithSpace(buffer, "ALTER");
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer, getFormattedTableName(this.tableObj, this.storageDesign));
			            appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "ADD");
						// Names beginning with SYS_ get no CONSTRAINT clause, so the database
						// picks the name.
						if (!this.pk.getName().startsWith("SYS_")) {
							appendStringWithSpace(buffer, "CONSTRAINT");
							appendStringWithSpace(buffer, storageDesign.getFormatedName(this.pk));
						}
						// Captured here, so it holds the text up to and including the constraint
						// name but not the PRIMARY KEY column list.
						String advancedComment = buffer.toString();
						appendStringWithSpace(buffer, "PRIMARY KEY");
						appendStringWithSpace(buffer, '(');
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, columnList);
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, ')');
						// Any value other than NO (case-insensitive, null included) makes the key
						// DEFERRABLE; INITIALLY IMMEDIATE and NOT DEFERRABLE are written only when
						// default settings are to be included in the DDL.
						if (!("NO".equalsIgnoreCase(pk.getDeferrable()))) {
							appendStringWithSpace(buffer, "DEFERRABLE");
							if ("DEFERRED".equalsIgnoreCase(pk.getInitially())) {
								appendStringWithSpace(buffer, "INITIALLY");
								appendStringWithSpace(buffer, "DEFERRED");
							} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
								appendStringWithSpace(buffer, "INITIALLY");
								appendStringWithSpace(buffer, "IMMEDIATE");
							}
						} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendStringWithSpace(buffer, "NOT");
							appendStringWithSpace(buffer, "DEFERRABLE");
						}

						// A USING INDEX clause follows unless the proxy's using-index value is NO.
						if (!("NO".equalsIgnoreCase(pk.getUsingIndex()))) {
							appendUsingIndex(buffer, pk, prettyPrint);
						}
						if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							if ("YES".equalsIgnoreCase(pk.getEnable())) {
								appendStringWithSpace(buffer, "ENABLE");
							} else {
								appendStringWithSpace(buffer, "DISABLE");
							}

							if ("YES".equalsIgnoreCase(pk.getValidate())) {
								appendStringWithSpace(buffer, "VALIDATE");
							} else {
								appendStringWithSpace(buffer, "NOVALIDATE");
							}
						} else {
							// Without default settings only departures from ENABLE VALIDATE are
							// written. Traced: enable YES and validate YES gives nothing; NO and
							// NO gives DISABLE NOVALIDATE; YES and NO gives NOVALIDATE; NO and YES
							// gives DISABLE VALIDATE.
							if (!("YES".equalsIgnoreCase(pk.getEnable()))) {
								appendStringWithSpace(buffer, "DISABLE");

								if ("YES".equalsIgnoreCase(pk.getValidate())) {
									appendStringWithSpace(buffer, "VALIDATE");
								}
							}
							if (!("YES".equalsIgnoreCase(pk.getValidate()))) {
								appendStringWithSpace(buffer, "NOVALIDATE");
							}
						}
						appendToBuffer(oldbuffer, buffer, advancedComment);
						appendLineFinisher(buffer, prettyPrint);
						this.appendNewLine(buffer, prettyPrint, 0);
						appendToBuffer(oldbuffer, buffer, advancedComment);
						this.getStatus().incrementAlterTable();
					}
				} else {
					// A proxy whose column string is empty yields an error comment naming it, and
					// no constraint.
					appendError(oldbuffer, prettyPrint, "Index " + pk.getLongNameDDL() + " without columns");
				}
			}
		}
	}

	/**
	 * Appends USING INDEX and then one of three forms chosen by the proxy's using-index value: an
	 * existing index's name, a parenthesised CREATE INDEX statement, or inline partitioning,
	 * storage, sort and statistics options.
	 */
	private void appendUsingIndex(StringBuffer buffer, PKProxyOraclev9i pkProxy, boolean prettyPrint) {
        this.appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "USING INDEX");
		IndexProxyOracle exIndex = pkProxy.getExistingIndex();
		if ("BY INDEX NAME".equalsIgnoreCase(pkProxy.getUsingIndex()) && pkProxy.getExistingIndex() != null) {
			Index existInd = exIndex.getIndex();
			// The existing index name is only written when that index is not removed and can
			// support this constraint; otherwise USING INDEX is left with nothing after it.
			if (!(existInd.isRemoved()) && existInd.canSupportConstraint(pkProxy.getIndex(), true)) {
				appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pkProxy.getExistingIndex()));
			}
		} else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(pkProxy.getUsingIndex())) {
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, pkProxy.getCreateIndexStatement());
			appendStringWithSpace(buffer, ')');
		} else {
			TableProxyOracle tableProxy = pkProxy.getTableProxy();
			boolean temporaryTable = tableProxy.getTemporary().equals("YES");
			// Partitioning, segment, tablespace and logging options are skipped when the table
			// proxy's temporary flag is exactly YES, but the sort and statistics options below are
			// still written.
			if (!temporaryTable) {
				if ("LOCAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
					appendStringWithSpace(buffer, "LOCAL");
				} else if ("GLOBAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
					appendGlobalIndex(buffer, pkProxy, prettyPrint);
				}
				// A segment, when present, supplies all storage options together with the proxy's
				// tablespace and logging; otherwise only the tablespace and logging are written
				// here.
				if (pkProxy.getIndexSegment() != null) {
					appendSegment(buffer, (SegmentOraclev9i) pkProxy.getIndexSegment(), prettyPrint,
							pkProxy.getTableSpace(), pkProxy.getLogging());
				} else {
					if (pkProxy.getTableSpace() != null
							&& this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(pkProxy.getTableSpace()));
			            this.appendNewLine(buffer, prettyPrint, 1);
					}
					// Logging is only written while the storage design reports itself open; values
					// other than YES or NO write nothing.
					if (this.storageDesign.isOpen() && this.storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
						if ("YES".equalsIgnoreCase(pkProxy.getLogging())) {
							appendStringWithSpace(buffer, "LOGGING");
                            this.appendNewLine(buffer, prettyPrint, 1);
						} else if ("NO".equalsIgnoreCase(pkProxy.getLogging())) {
							appendStringWithSpace(buffer, "NOLOGGING");
                            this.appendNewLine(buffer, prettyPrint, 1);
						}
					}
				}
			}
			// NO gives NOSORT, REVERSE gives REVERSE with SORT before it only under default
			// settings, and any other value gives SORT only under default settings.
			if (pkProxy.getIndexSort().equalsIgnoreCase("NO")) {
				appendStringWithSpace(buffer, "NOSORT");
                this.appendNewLine(buffer, prettyPrint, 1);
			} else if (pkProxy.getIndexSort().equalsIgnoreCase("REVERSE")) {
				if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendStringWithSpace(buffer, "SORT");
				}
				appendStringWithSpace(buffer, "REVERSE");
                this.appendNewLine(buffer, prettyPrint, 1);
			} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendStringWithSpace(buffer, "SORT");
                this.appendNewLine(buffer, prettyPrint, 1);
			}
			if (pkProxy.getComputeStatistics().equalsIgnoreCase("YES")) {
				appendStringWithSpace(buffer, "COMPUTE STATISTICS");
			}
		}
	}

	/**
	 * Writes GLOBAL PARTITION BY RANGE (<columns>) from the proxy's global partition list and then
	 * its partitions; with no list, nothing is added, not even the keyword GLOBAL.
	 */
	private void appendGlobalIndex(StringBuffer buffer, PKProxyOraclev9i pkProxy, boolean prettyPrint) {
		if (pkProxy.getIndexGlobalPL() != null) {
            this.appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "RANGE");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer,
					storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendGlobalPartitions(buffer, pkProxy, prettyPrint);
		}
	}

	/**
	 * Partition text is produced by the shared CSSBIndex, so the primary-key and unique proxies
	 * passed here are handled as index proxies.
	 */
	private void appendGlobalPartitions(StringBuffer buffer, IndexProxyOracle indexProxy, boolean prettyPrint) {
		this.cssbIndex.appendGlobalPartitions(buffer, indexProxy, prettyPrint);
	}

	/**
	 * Writes segment options grouped by the design's settings flags; several flags can switch a
	 * clause off entirely.
	 */
	private void appendSegment(StringBuffer buffer, SegmentOraclev9i segment, boolean prettyPrint,
			TableSpaceOracle tableSpace, String logging) {
		if (segment != null) {
			if (this.storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				if (this.storageDesign.getDesign().getSettings().isIncludePctFreeInDDL()) {
                    this.appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "PCTFREE");
					appendStringWithSpace(buffer, segment.getPCTFree());
				}
				if (this.storageDesign.getDesign().getSettings().isIncludeInitransInDDL()) {
					// INITRANS and MAXTRANS values above 1 are written as they are; at 1 or below
					// they are replaced by 1 and 255 only when default settings are included. For
					// example MAXTRANS 0 with defaults on writes MAXTRANS 255, and with defaults
					// off writes nothing.
					if (segment.getInitrans() > 1) {
                        this.appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "INITRANS");
						appendStringWithSpace(buffer, segment.getInitrans());
					} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						this.appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "INITRANS");
						appendStringWithSpace(buffer, "1");
					}
					if (segment.getMaxTrans() > 1) {
                        this.appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "MAXTRANS");
						appendStringWithSpace(buffer, segment.getMaxTrans());
					} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						this.appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "MAXTRANS");
						appendStringWithSpace(buffer, "255");
					}
				}
			}
			if (this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                // The tablespace passed in takes precedence; the segment's own tablespace is used
                // only when that one is null.
                if (tableSpace != null) {
                    this.appendNewLine(buffer, prettyPrint, 2);
                    appendStringWithSpace(buffer, "TABLESPACE");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
                }
                else if (segment.getTableSpace() != null) {
                    this.appendNewLine(buffer, prettyPrint, 2);
                    appendStringWithSpace(buffer, "TABLESPACE");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(segment.getTableSpace()));
                }
            }
			
			// An empty logging value writes nothing; NO in any case gives NOLOGGING and any other
			// non-empty value gives LOGGING.
			if (this.storageDesign.getDesign().getSettings().isIncludeLoggingInDDL() && !"".equals(logging)) {
                this.appendNewLine(buffer, prettyPrint, 2);
				if (logging.equalsIgnoreCase("NO")) {
					appendStringWithSpace(buffer, "NOLOGGING");
				} else {
					appendStringWithSpace(buffer, "LOGGING");
				}
			}
			if (this.storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
                this.appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
                this.appendNewLine(buffer, prettyPrint, 2);
				boolean props = false; // whether any storage property was added

				// INITIAL and NEXT are written only for values above zero, while the later storage
				// options are written whenever their setting is on, whatever their value.
				if (segment.getSCInitialExtent() > 0
						&& this.storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, segment.getSCInitialExtent());
                    this.appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (segment.getSCNextExtent() > 0
						&& this.storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
					appendStringWithSpace(buffer, "NEXT");
					appendStringWithSpace(buffer, segment.getSCNextExtent());
                    this.appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (this.storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
					appendStringWithSpace(buffer, "PCTINCREASE");
					appendStringWithSpace(buffer, segment.getSCPctIncrease());
                    this.appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (this.storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
					appendStringWithSpace(buffer, "MINEXTENTS");
					appendStringWithSpace(buffer, segment.getSCMinExtents());
                    this.appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (this.storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
					appendStringWithSpace(buffer, "MAXEXTENTS");
					appendStringWithSpace(buffer, segment.getSCMaxExtents());
                    this.appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (this.storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL()) {
					appendStringWithSpace(buffer, "FREELISTS");
					appendStringWithSpace(buffer, segment.getSCFreeLists());
                    this.appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (this.storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL()) {
					appendStringWithSpace(buffer, "FREELIST");
					appendStringWithSpace(buffer, "GROUPS");
					appendStringWithSpace(buffer, segment.getSCFreelistGroups());
                    this.appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (this.storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
					appendStringWithSpace(buffer, "BUFFER_POOL");
					appendStringWithSpace(buffer, segment.getSCBufferPool());
                    this.appendNewLine(buffer, prettyPrint, 1);
					props = true;
				}
				// When no option was added, the buffer is cut from the last "STORAGE (" to its
				// end, removing the opening clause and whatever followed it.
				if (props) {
					appendStringWithSpace(buffer, ')');
				} else { //if no storage property was added then replace STORAGE (... with ''
					buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
				}
			}
		}
	}

	/**
	 * Mirrors appendPKDefinition for a unique constraint found by the index's object ID in the
	 * unique set; it has no separate column-string check, so an empty restored column list goes
	 * straight to the error comment.
	 */
	private void appendUniqueDefinition(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy,
			CompareObjectSelection indexObj, boolean prettyPrint) {
		UniqueOraclev9i unique = (UniqueOraclev9i) this.storageDesign.getUniqueSet().getProxy(
				indexObj.getObject().getObjectID());
		if (unique != null && unique.shouldBeMerge()) {
			StringBuffer columnList = getColumnsForRestore(indexObj, prettyPrint, false);
			if (isNotEmpty(columnList.toString())) {
				if (unique.isCommentChanged() && !"".equalsIgnoreCase(unique.getComment())) {
					appendComment(oldbuffer, unique);
				} else if (!"".equalsIgnoreCase(unique.getObject().getComment())) {
					appendComment(oldbuffer, unique.getObject());
				}
				StringBuffer buffer = new StringBuffer();
				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");
				appendStringWithSpace(buffer, getFormattedTableName(this.tableObj, this.storageDesign));
	            this.appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "ADD");
				if (!unique.getName().startsWith("SYS_")) {
					appendStringWithSpace(buffer, "CONSTRAINT");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
				}
				String advancedComment = buffer.toString();
				appendStringWithSpace(buffer, "UNIQUE");
				appendStringWithSpace(buffer, '(');
	            this.appendNewLine(buffer, prettyPrint, 1);
				// Unlike the primary-key path, the column list is appended with appendString
				// rather than appendStringWithSpace.
				this.appendString(buffer, columnList);
	            this.appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
				if (!("NO".equalsIgnoreCase(unique.getDeferrable()))) {
					appendStringWithSpace(buffer, "DEFERRABLE");
					if ("DEFERRED".equalsIgnoreCase(unique.getInitially())) {
						appendStringWithSpace(buffer, "INITIALLY");
						appendStringWithSpace(buffer, "DEFERRED");
					} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						appendStringWithSpace(buffer, "INITIALLY");
						appendStringWithSpace(buffer, "IMMEDIATE");
					}
				} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendStringWithSpace(buffer, "NOT");
					appendStringWithSpace(buffer, "DEFERRABLE");
				}

				if (!("NO".equalsIgnoreCase(unique.getUsingIndex()))) {
					appendUniqueUsingIndex(buffer, unique, prettyPrint);
				}
				if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					if ("YES".equalsIgnoreCase(unique.getEnable())) {
						appendStringWithSpace(buffer, "ENABLE");
					} else {
						appendStringWithSpace(buffer, "DISABLE");
					}

					if ("YES".equalsIgnoreCase(unique.getValidate())) {
						appendStringWithSpace(buffer, "VALIDATE");
					} else {
						appendStringWithSpace(buffer, "NOVALIDATE");
					}
				} else {
					if (!("YES".equalsIgnoreCase(unique.getEnable()))) {
						appendStringWithSpace(buffer, "DISABLE");

						if ("YES".equalsIgnoreCase(unique.getValidate())) {
							appendStringWithSpace(buffer, "VALIDATE");
						}
					}
					if (!("YES".equalsIgnoreCase(unique.getValidate()))) {
						appendStringWithSpace(buffer, "NOVALIDATE");
					}
				}
				appendToBuffer(oldbuffer, buffer, advancedComment);
				appendLineFinisher(buffer, prettyPrint);
	            this.appendNewLine(buffer, prettyPrint, 0);
				appendToBuffer(oldbuffer, buffer, advancedComment);
				this.getStatus().incrementAlterTable();
			} else {
				appendError(oldbuffer, prettyPrint, "Index " + unique.getLongNameDDL() + " without columns");
			}
		}
	}

	/**
	 * Same three forms as appendUsingIndex, applied to a unique proxy.
	 */
	private void appendUniqueUsingIndex(StringBuffer buffer, UniqueOraclev9i unique, boolean prettyPrint) {
        this.appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "USING INDEX");
		IndexProxyOracle exIndex = unique.getExistingIndex();
		if ("BY INDEX NAME".equalsIgnoreCase(unique.getUsingIndex()) && unique.getExistingIndex() != null) {
			Index existInd = exIndex.getIndex();
			if (!(existInd.isRemoved()) && existInd.canSupportConstraint(unique.getIndex(), true)) {
				appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(unique.getExistingIndex()));
			}
		} else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(unique.getUsingIndex())) {
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, unique.getCreateIndexStatement());
			appendStringWithSpace(buffer, ')');
		} else {
			TableProxyOracle tableProxy = unique.getTableProxy();
			boolean temporaryTable = tableProxy.getTemporary().equals("YES");
			if (!temporaryTable) {
				if ("LOCAL PARTITIONED".equalsIgnoreCase(unique.getUsingIndex())) {
					appendStringWithSpace(buffer, "LOCAL");
				} else if (unique.getUsingIndex().equalsIgnoreCase("GLOBAL PARTITIONED")) {
					appendUniqueGlobalIndex(buffer, unique, prettyPrint);
				}
				if (unique.getIndexSegment() != null) {
					appendSegment(buffer, (SegmentOraclev9i) unique.getIndexSegment(), prettyPrint, unique.getTableSpace(), unique.getLogging());
				} else {
					if (unique.getTableSpace() != null && this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(unique.getTableSpace()));
			            this.appendNewLine(buffer, prettyPrint, 1);
					}
					// Unlike the primary-key path, logging is written here whether or not the
					// storage design is open.
					if (this.storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
						if ("YES".equalsIgnoreCase(unique.getLogging())) {
							appendStringWithSpace(buffer, "LOGGING");
                            this.appendNewLine(buffer, prettyPrint, 1);
						} else if ("NO".equalsIgnoreCase(unique.getLogging())) {
							appendStringWithSpace(buffer, "NOLOGGING");
                            this.appendNewLine(buffer, prettyPrint, 1);
						}
					}
				}
			}
			if (unique.getIndexSort().equalsIgnoreCase("NO")) {
				appendStringWithSpace(buffer, "NOSORT");
	            this.appendNewLine(buffer, prettyPrint, 1);
			} else if (unique.getIndexSort().equalsIgnoreCase("REVERSE")) {
				if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendStringWithSpace(buffer, "SORT");
				}
				appendStringWithSpace(buffer, "REVERSE");
	            this.appendNewLine(buffer, prettyPrint, 1);
			} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendStringWithSpace(buffer, "SORT");
	            this.appendNewLine(buffer, prettyPrint, 1);
			}
			if (unique.getComputeStatistics().equalsIgnoreCase("YES")) {
				appendStringWithSpace(buffer, "COMPUTE STATISTICS");
			}
		}
	}

	/**
	 * Reads the unique proxy's using-index global partition list rather than an index global list;
	 * with no list, nothing is added.
	 */
	private void appendUniqueGlobalIndex(StringBuffer buffer, UniqueOraclev9i unique, boolean prettyPrint) {
		if (unique.getUsingIndexGlobalPL() != null) {
            this.appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "RANGE");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(unique.getUsingIndexGlobalPL()
					.getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendGlobalPartitions(buffer, unique, prettyPrint);
		}
	}

	/**
	 * Builds the column list in the index's own column order, matching each index column against
	 * the table node's type-0 children by equals. An index column with no matching table node is
	 * left out silently.
	 */
	private StringBuffer getColumnsForRestore(CompareObjectSelection indexObj, boolean prettyPrint,
			boolean getColumnSortOrder) {
		Index index = (Index) indexObj.getObject();
		CompareObjectSelection tableObj = indexObj.getParent()
				.getParent();
		StringBuffer columnList = new StringBuffer();
		boolean notFirst = false;
		// child objects of type 0 are the table columns
		List sourceColumns = tableObj.getChildObjects(0);

		Iterator itIndCol = index.getElementsCollection().iterator();
		while (itIndCol.hasNext()) {
			Column indexCol = (Column) itIndCol.next();

			Iterator itTabCol = sourceColumns.iterator();
			while (itTabCol.hasNext()) {
				CompareObjectSelection tableCol = (CompareObjectSelection) itTabCol.next();
				ModelIDObject column = tableCol.getObject();
				if (column != null && column.equals(indexCol)) {

					// Columns that are new but not selected, or that will be dropped because their
					// counterpart is selected, are left out. For an index on (A, B) where B is new
					// and unselected the result is just A.
					if ((tableCol.canBeCreate() && !tableCol.isSelected())
							|| (tableCol.canBeDrop() && tableCol.getCorrespondentNode().isSelected())) {
						// do not append this column
						break;
					}
					// Separators go only between columns: a comma, a pretty-print newline, then a
					// space.
					if (notFirst) {
						columnList.append(',');
			            this.appendNewLine(columnList, prettyPrint, 1);
						columnList.append(' ');
					}
					String formattedColumnName;
					// A selected column uses its selected formatted name; an unselected one uses
					// the name of its counterpart node.
					if (tableCol.isSelected())
						formattedColumnName = getFormattedSelectedName(tableCol, this.storageDesign);
					else
						formattedColumnName = storageDesign.getFormatedName(tableCol.getCorrespondentNode().getObject());
					appendStringWithSpace(columnList, formattedColumnName);
					// Sort order is only added for the plain index definition; the constraint
					// column lists pass false.
					if (getColumnSortOrder) {
						appendStringWithSpace(columnList, index.getColumnSortOrder(tableCol.getObject()));
					}
					notFirst = true;
					// Only the first matching table column is used for each index column.
					break;
				}
			}
		}
		return columnList;
	}

	/**
	 * Writes the message on its own line after "--  ERROR: ", which SQL treats as a comment, so
	 * the script still runs, and increments the status error count.
	 */
	private void appendError(StringBuffer oldbuffer, boolean prettyPrint, String errorMsg) {
        this.appendNewLine(oldbuffer, prettyPrint, 0);
		appendStringWithSpace(oldbuffer, "--  ERROR: ");
		appendString(oldbuffer, errorMsg);
        this.appendNewLine(oldbuffer, prettyPrint, 0);
		this.getStatus().incrementErrors();
	}

}
