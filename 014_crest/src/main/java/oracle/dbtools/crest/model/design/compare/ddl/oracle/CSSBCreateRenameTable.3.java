package oracle.dbtools.crest.model.design.compare.ddl.oracle;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.TableSelection;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PKProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

public class CSSBCreateRenameTable extends AbstractCSSBOraclev9i {

	private TableProxyOraclev9i tableProxy = null;

	private boolean isRenamed = false;

	private TableSelection tableObj;

	private void appendPKDefinition(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy, Index index, StringBuffer cols,
			boolean prettyPrint) {

		StringBuffer buffer = new StringBuffer();
		String advancedComment = ""; // for pk definition comments

		if (tableProxy != null) {
			PKProxyOraclev9i pk = getPKProxy(tableProxy);

			// Only the primary key whose underlying object is this exact index (reference
			// equality) is generated; any other index returns without writing anything.
			if (pk == null || pk.getObject() != index) {
				return;
			}

			// only a primary key that is merged (or belongs to a renamed table) is generated
			Index pkInd = pk.getIndex();
			// A primary key is written only when its index is marked for merge or the table is
			// being renamed; otherwise nothing is emitted.
			if (!pkInd.shouldBeMerge() && !isRenamed()) {
				return; // exclude this primary key if it not included
			}

			// Returns before anything is written, including the leading newline and comment, so
			// oldbuffer is untouched for skipped keys.
			if (hasNoMergeColumns(pkInd.getElements())) {
				return; // do not generate PK for table unless it has fully defined columns
			}

			if ("".equalsIgnoreCase(pk.getColumns())) {
				return;
			}

			appendNewLine(oldbuffer, prettyPrint, 0);

			if (pk.isCommentChanged() && !"".equalsIgnoreCase(pk.getComment())) {
				appendComment(oldbuffer, pk);
			} else if (!"".equalsIgnoreCase(pk.getObject().getComment())) {
				appendComment(oldbuffer, pk.getObject());
			}

			String pkName = pk.getName();
			// An over-long name is reported as an SQL comment line and counted as an error, but
			// the statement is still generated with that name.
			if (pkName.length() > tableProxy.getMaxNameLength()) {
				appendNewLine(oldbuffer, prettyPrint, 0);
				appendStringWithSpace(oldbuffer,"--  ERROR: PK name length exceeds maximum allowed length("+tableProxy.getMaxNameLength()+")");
				appendNewLine(oldbuffer, prettyPrint, 0);
				getStatus().incrementErrors();
			}

			appendStringWithSpace(buffer, "ALTER");
			appendStringWithSpace(buffer, "TABLE");
			appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ADD");

			// A name starting with SYS_ is treated as system generated, so no CONSTRAINT clause is
			// written and the database names the key itself.
			if (!pkName.startsWith("SYS_")){
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
			}

			// This string stores the front of the add constraint or alter table
			// stmnt which may need to be added to some comments
			advancedComment = buffer.toString();

			appendStringWithSpace(buffer, "PRIMARY KEY");
			appendStringWithSpace(buffer, '(');

			// if index expression defined, then us it in favor of the defined table columns
			if (!"".equals(pkInd.getIndexExpression())) {
				appendStringWithSpace(buffer, pkInd.getIndexExpression());
			} else {
				appendStringWithSpace(buffer, cols);
			}
			appendStringWithSpace(buffer, ')');

			// Any value other than NO counts as deferrable. INITIALLY IMMEDIATE and NOT DEFERRABLE
			// are the defaults, so they are written only when default settings are to be included
			// in the DDL.
			if (!"NO".equalsIgnoreCase(pk.getDeferrable())) {
				// Check if deferrable
				appendStringWithSpace(buffer, "DEFERRABLE");

				if ("DEFERRED".equalsIgnoreCase(pk.getInitially())) {
					// Check initially deferred
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "DEFERRED");
				} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "IMMEDIATE");
				}
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendStringWithSpace(buffer, "NOT");
				appendStringWithSpace(buffer, "DEFERRABLE");
			}

			if (!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
				appendUsingIndex(buffer, pk, prettyPrint);
			}

			// With defaults included, both ENABLE/DISABLE and VALIDATE/NOVALIDATE are always
			// spelled out. Otherwise only non-default states appear: a disabled key gets DISABLE,
			// plus VALIDATE if validate is YES, and NOVALIDATE is added whenever validate is not
			// YES.
			if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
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
				if (!"YES".equalsIgnoreCase(pk.getEnable())) {
					appendStringWithSpace(buffer, "DISABLE");
					if ("YES".equalsIgnoreCase(pk.getValidate())) {
						appendStringWithSpace(buffer, "VALIDATE");
					}
				}

				if (!"YES".equalsIgnoreCase(pk.getValidate())) {
					appendStringWithSpace(buffer, "NOVALIDATE");
				}
			}

			// Append advanced commented and normal comments
			appendToBuffer(oldbuffer, buffer, advancedComment);
			appendLineFinisher(buffer, prettyPrint);


			// Append alter table add primary key
			appendToBuffer(oldbuffer, buffer, advancedComment);
			getStatus().incrementAlterTable();

			// RELY is set by a separate ALTER TABLE ... MODIFY CONSTRAINT statement after the key
			// is added, and it counts as one more alter-table statement.
			if (pk.getRely().equals("YES")) {

				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");
				appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "MODIFY");

				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));

				// This string stores the front of the add constraint or alter
				// table
				// stmnt which may need to be added to some comments
				advancedComment = buffer.toString();

				appendStringWithSpace(buffer, "RELY");

				// Append alter table add primary key
				appendToBuffer(oldbuffer, buffer, advancedComment);

				appendNewLine(buffer, prettyPrint, 0);
				appendLineFinisher(buffer, prettyPrint);
				appendNewLine(buffer, prettyPrint, 0);

				appendToBuffer(oldbuffer, buffer, advancedComment);
				getStatus().incrementAlterTable();

			}

			// The exceptions table clause is generated only for an enabled key; a disabled key
			// with an exceptions table gets no statement.
			if (pk.getExceptionsTable() != null && "YES".equalsIgnoreCase(pk.getEnable())) {

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");

				appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));

				advancedComment = buffer.toString();

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "MODIFY");
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));

				appendStringWithSpace(buffer, "ENABLE EXCEPTIONS INTO");

				appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pk.getExceptionsTable()));

				appendToBuffer(oldbuffer, buffer, advancedComment);

				appendNewLine(buffer, prettyPrint, 0);
				appendLineFinisher(buffer, prettyPrint);
				appendToBuffer(oldbuffer, buffer, advancedComment);

				getStatus().incrementAlterTable();
			}
		}
	}

	/**
	 * Builds the primary key from restoreCols instead of the index columns or expression. Unlike
	 * appendPKDefinition, it does not check that pk's object matches an index, and it does not
	 * check name length.
	 */
	private void appendRestorePKDefinition(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy, boolean prettyPrint, StringBuffer restoreCols, CompareObjectSelection indexObj) {

		StringBuffer buffer = new StringBuffer();
		String advancedComment = ""; // for pk definition comments

		if (tableProxy != null) {
			PKProxyOraclev9i pk = getPKProxy(tableProxy);

			if (pk == null) {
				return;
			}

			// see comment in appendPKDefinition for details about this
			// statement
			Index pkInd = pk.getIndex();
			if (!pkInd.shouldBeMerge() && !isRenamed()) {
				return; // exclude this primary key if it not included
			}

			// Returns when there are no restore columns, so an empty list never produces a PRIMARY
			// KEY () clause.
			if (!isNotEmpty(restoreCols.toString())) {
				return; // do not generate PK for table unless it has restore columns
			}

			if ("".equalsIgnoreCase(pk.getColumns())) {
				return;
			}

			appendNewLine(oldbuffer, prettyPrint, 0);

			if (pk.isCommentChanged() && !"".equalsIgnoreCase(pk.getComment())) {
				appendComment(oldbuffer, pk);
			} else if (!"".equalsIgnoreCase(pk.getObject().getComment())) {
				appendComment(oldbuffer, pk.getObject());
			}

			appendStringWithSpace(buffer, "ALTER");
			appendStringWithSpace(buffer, "TABLE");
			appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ADD");

			if (!pk.getName().startsWith("SYS_")){
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
			}

			// This string stores the front of the add constraint or alter table
			// stmnt which may need to be added to some comments
			advancedComment = buffer.toString();

			appendStringWithSpace(buffer, "PRIMARY KEY");
			appendStringWithSpace(buffer, '(');

			appendStringWithSpace(buffer, restoreCols);
			appendStringWithSpace(buffer, ')');

			if (!"NO".equalsIgnoreCase(pk.getDeferrable())) {
				// Check if deferrable
				appendStringWithSpace(buffer, "DEFERRABLE");

				if ("DEFERRED".equalsIgnoreCase(pk.getInitially())) {
					// Check initially deferred
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "DEFERRED");
				} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "IMMEDIATE");
				}
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendStringWithSpace(buffer, "NOT");
				appendStringWithSpace(buffer, "DEFERRABLE");
			}

			if (!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
				appendUsingIndex(buffer, pk, prettyPrint);
			}

			if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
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
				if (!"YES".equalsIgnoreCase(pk.getEnable())) {
					appendStringWithSpace(buffer, "DISABLE");
					if ("YES".equalsIgnoreCase(pk.getValidate())) {
						appendStringWithSpace(buffer, "VALIDATE");
					}
				}

				if (!"YES".equalsIgnoreCase(pk.getValidate())) {
					appendStringWithSpace(buffer, "NOVALIDATE");
				}
			}

			// Append advanced commented and normal comments
			appendToBuffer(oldbuffer, buffer, advancedComment);

			// Append alter table add primary key
			appendNewLine(buffer, prettyPrint, 0);
			appendLineFinisher(buffer, prettyPrint);
			appendToBuffer(oldbuffer, buffer, advancedComment);
			getStatus().incrementAlterTable();

			if (pk.getRely().equals("YES")) {

				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");
				appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "MODIFY");

				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));

				// This string stores the front of the add constraint or alter
				// table
				// stmnt which may need to be added to some comments
				advancedComment = buffer.toString();

				appendStringWithSpace(buffer, "RELY");

				// Append alter table add primary key
				appendToBuffer(oldbuffer, buffer, advancedComment);

				appendNewLine(buffer, prettyPrint, 0);
				appendLineFinisher(buffer, prettyPrint);
				appendNewLine(buffer, prettyPrint, 0);

				appendToBuffer(oldbuffer, buffer, advancedComment);
				getStatus().incrementAlterTable();

			}

			if (pk.getExceptionsTable() != null && "YES".equalsIgnoreCase(pk.getEnable())) {

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");

				appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));

				advancedComment = buffer.toString();

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "MODIFY");
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));

				appendStringWithSpace(buffer, "ENABLE EXCEPTIONS INTO");

				appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pk.getExceptionsTable()));

				appendToBuffer(oldbuffer, buffer, advancedComment);

				appendNewLine(buffer, prettyPrint, 0);
				appendLineFinisher(buffer, prettyPrint);
				appendToBuffer(oldbuffer, buffer, advancedComment);

				getStatus().incrementAlterTable();
			}
		}
	}

	/**
	 * Appends a comma, then the SUPPLEMENTAL LOG GROUP clause, only when a group name is set, so
	 * an empty name adds nothing to the table definition.
	 */
	private void appendSupplementalLoggings(StringBuffer buffer,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		if (tableProxy != null) {
			if (!"".equalsIgnoreCase(tableProxy.getSuplementalLogGroupName())) {
				appendComma(buffer);
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUPPLEMENTAL");
				appendStringWithSpace(buffer, "LOG");
				appendStringWithSpace(buffer, "GROUP");
				appendStringWithSpace(buffer,
						storageDesign.getFormatedName(tableProxy
								.getSuplementalLogGroupName()));
				appendStringWithSpace(buffer, '(');

				appendStringWithSpace(
						buffer,
						storageDesign.getFormatedColumnNamesFromIDs(tableProxy
								.getSuplementalLogColumns()));
				appendStringWithSpace(buffer, ')');

				// ALWAYS is the only condition written; any other value leaves the clause
				// unconditional.
				if (tableProxy.getSuplementalLogConditions().equalsIgnoreCase("ALWAYS")) {
					appendStringWithSpace(buffer, "ALWAYS");
				}

			}
		}
	}

	/**
	 * Returns first unchanged, so the caller's comma state is unaffected and no inline constraints
	 * are added; the primary key is instead emitted as separate ALTER TABLE statements.
	 */
	@Override
	protected boolean appendTableConstraintsDefinition(StringBuffer buffer,
			TableProxyOracle tableProxy, boolean prettyPrint, boolean first) {
		// constraints are not added to the table definition here
		return first;
	}

	/**
	 * Writes the USING INDEX clause in one of three forms: a named existing index, an explicit
	 * CREATE INDEX statement in parentheses, or inline index attributes.
	 */
	private void appendUsingIndex(StringBuffer buffer, PKProxyOraclev9i pkProxy, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "USING INDEX");

		IndexProxyOracle exIndex = pkProxy.getExistingIndex();
		// if we are told to use the existing index
		if ("BY INDEX NAME".equalsIgnoreCase(pkProxy.getUsingIndex()) && pkProxy.getExistingIndex() != null) {
			Index existInd = exIndex.getIndex();

			// The existing index name is written only if that index is not removed and can support
			// the key's index; otherwise USING INDEX is left with nothing after it.
			if (!existInd.isRemoved()) {
				if (existInd
						.canSupportConstraint(pkProxy.getIndex(), true)) {
					appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pkProxy.getExistingIndex()));
				}
			}
		}
		// if we have been told to explicitly use the create statement
		else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(pkProxy.getUsingIndex())) {
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, pkProxy.getCreateIndexStatement());
			appendStringWithSpace(buffer, ')');
		} else {
			TableProxyOracle tableProxy = (TableProxyOracle)pkProxy.getTableProxy();
			boolean temporaryTable = (tableProxy.getTemporary().equals("YES"));
			// Partitioning, segment, tablespace and logging attributes are skipped for temporary
			// tables. Sort and statistics options are still written.
			if (!temporaryTable) {
				if ("LOCAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
					appendStringWithSpace(buffer, "LOCAL");
				} else if ("GLOBAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
					appendGlobalIndex(buffer, pkProxy, prettyPrint);
				}

				// check index segment first
				if (pkProxy.getIndexSegment() != null) {
					appendSegment(buffer, (SegmentOraclev9i) pkProxy.getIndexSegment(), false, prettyPrint, pkProxy.getTableSpace(), pkProxy.getLogging());
				} else {
					// take tablespace and logging from the primary key proxy
					if (pkProxy.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(pkProxy.getTableSpace()));
						appendNewLine(buffer, prettyPrint, 1);
					}

					// Logging is written only when the storage design is open and the logging
					// setting is on; a logging value other than YES or NO writes nothing.
					if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
						if ("YES".equalsIgnoreCase(pkProxy.getLogging())) {
							appendStringWithSpace(buffer, "LOGGING");
							appendNewLine(buffer, prettyPrint, 1);
						} else if ("NO".equalsIgnoreCase(pkProxy.getLogging())) {
							appendStringWithSpace(buffer, "NOLOGGING");
							appendNewLine(buffer, prettyPrint, 1);
						}
					}
				}
			}

			// NO maps to NOSORT. With REVERSE, the SORT keyword is added only when defaults are
			// included. Any other value writes SORT only when default settings are included.
			if (pkProxy.getIndexSort().equalsIgnoreCase("NO")) {
				appendStringWithSpace(buffer, "NOSORT");
				appendNewLine(buffer, prettyPrint, 1);
			} else if (pkProxy.getIndexSort().equalsIgnoreCase("REVERSE")) {
				if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendStringWithSpace(buffer, "SORT");
				}

				appendStringWithSpace(buffer, "REVERSE");
				appendNewLine(buffer, prettyPrint, 1);
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendStringWithSpace(buffer, "SORT");
				appendNewLine(buffer, prettyPrint, 1);
			}

			if (pkProxy.getComputeStatistics().equalsIgnoreCase("YES")) {
				appendStringWithSpace(buffer, "COMPUTE STATISTICS");

			}
		}
	}
}
