package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.Collection;
import java.util.Iterator;
import oracle.dbtools.crest.exports.ddl.oracle.SSBAutoIncrementColumnOracle;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBCreateBitmapJoinIndexOraclev10g;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.BitmapJoinIndexOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PKProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.UniqueOraclev10g;

/**
 * Generates ALTER TABLE statements that add primary and unique keys, plus bitmap join index,
 * auto-increment sequence and trigger DDL, for the v10g storage model.
 */
public class CSSBCreateTableOraclev10g extends AbstractCSSBOraclev10g {
		
	/**
	 * Created on first use by getCSSBIndex and reused, so it keeps the storage design it was first
	 * given.
	 */
	private CSSBIndexOraclev10g cssbIndex = null;
	/**
	 * Created on first use by appendBitmapJoinIndexes and reused for every later table.
	 */
	private SSBCreateBitmapJoinIndexOraclev10g ssbBJIndex = null;
	
	/**
	 * Writes nothing unless the table's PK proxy wraps this exact index instance and the key has
	 * columns or an index expression.
	 */
	private void appendPKDefinition(StringBuffer oldbuffer, TableProxyOraclev10g tableProxy, Index index, StringBuffer columnList, boolean prettyPrint)
	{
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";
		
		if (tableProxy != null)
		{
			PKProxyOraclev10g pk = getPKProxy(tableProxy);
			if (pk != null && pk.getObject() == index)
			{
				Index pkInd = pk.getIndex();
				// isRenamed always returns false, so only shouldBeMerge decides whether the key is
				// emitted here.
				if ( (pkInd.shouldBeMerge() || isRenamed()) && !hasNoMergeColumns(pkInd.getElements()) && !("".equalsIgnoreCase(pk.getColumns()) && "".equals(pkInd.getIndexExpression())))
				{
					appendNewLine(oldbuffer, prettyPrint, 0);
					if (pk.isCommentChanged() && !"".equalsIgnoreCase(pk.getComment()))
						appendComment(oldbuffer, pk);
					else 
						if (!"".equalsIgnoreCase(pk.getObject().getComment()))
							appendComment(oldbuffer, pk.getObject());
					
					String pkName = pk.getName();
					// An overlong name is reported as a SQL comment and counted as an error, but
					// the statement is still generated.
					if (pkName.length() > tableProxy.getMaxNameLength())
					{
						appendNewLine(oldbuffer, prettyPrint, 0);
						appendStringWithSpace(oldbuffer, "--  ERROR: PK name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
						appendNewLine(oldbuffer, prettyPrint, 0);
						this.getStatus().incrementErrors();
					}
					// ALTER TABLE ... ADD [CONSTRAINT name] PRIMARY KEY (...)
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "ADD");
					// Names starting with SYS_ are treated as system-generated, so the CONSTRAINT
					// clause is left out and the database names the constraint.
					if (!pkName.startsWith("SYS_"))
					{
						appendStringWithSpace(buffer, "CONSTRAINT"); //$NON-NLS-1$
						appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
					}
					// Holds the statement text up to and including the constraint name, before the
					// key type is appended; it is passed to every later appendToBuffer call.
					advancedComment = buffer.toString();
					appendStringWithSpace(buffer, "PRIMARY KEY");
					appendStringWithSpace(buffer, '(');

					// A non-empty index expression takes precedence over the column list.
					if (!"".equals(pkInd.getIndexExpression()))
						appendStringWithSpace(buffer, pkInd.getIndexExpression());
					else 
						appendStringWithSpace(buffer, columnList);

					appendStringWithSpace(buffer, ')');
					
					// Any value other than NO, in any case and including null, counts as
					// deferrable.
					if (!"NO".equalsIgnoreCase(pk.getDeferrable()))
					{
						appendStringWithSpace(buffer, "DEFERRABLE");
						if ("DEFERRED".equalsIgnoreCase(pk.getInitially()))
						{
							appendStringWithSpace(buffer, "INITIALLY");
							appendStringWithSpace(buffer, "DEFERRED");
						}
						else
						{
							if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
							{
								appendStringWithSpace(buffer, "INITIALLY");
								appendStringWithSpace(buffer, "IMMEDIATE");
							}
						}
					}
					else
					{
						if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
						{
							appendStringWithSpace(buffer, "NOT");
							appendStringWithSpace(buffer, "DEFERRABLE");
						}
					}
					
					if (!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
						this.appendUsingIndex(buffer, pk, tableProxy, prettyPrint);
					}
					
					// With default settings included, both states are always written. Otherwise
					// only non-default states appear: enable=YES, validate=NO gives only
					// NOVALIDATE; enable=NO, validate=YES gives DISABLE VALIDATE.
					if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
					{
						if ("YES".equalsIgnoreCase(pk.getEnable()))
						{
							appendStringWithSpace(buffer, "ENABLE");
						}else
						{
							appendStringWithSpace(buffer, "DISABLE");
						}
						if ("YES".equalsIgnoreCase(pk.getValidate()))
						{
							appendStringWithSpace(buffer, "VALIDATE");
						}else
						{
							appendStringWithSpace(buffer, "NOVALIDATE");
						}
					}
					else
					{
						if (!"YES".equalsIgnoreCase(pk.getEnable()))
						{
							appendStringWithSpace(buffer, "DISABLE");						
							if ("YES".equalsIgnoreCase(pk.getValidate()))
							{
								appendStringWithSpace(buffer, "VALIDATE");
							}
						}
						if (!"YES".equalsIgnoreCase(pk.getValidate()))
						{
							appendStringWithSpace(buffer, "NOVALIDATE");
						}
					}
					appendToBuffer(oldbuffer, buffer, advancedComment);
					appendLineFinisher(buffer, prettyPrint);
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComment);
					this.getStatus().incrementAlterTable();
					
					// Only an exact uppercase YES matches here, unlike the case-insensitive checks
					// above; a RELY flag needs its own MODIFY statement.
					if (pk.getRely().equals("YES"))
					{
						appendStringWithSpace(buffer, "ALTER");
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "MODIFY");
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
						advancedComment = buffer.toString();
						appendStringWithSpace(buffer, "RELY");
						appendToBuffer(oldbuffer, buffer, advancedComment);
						appendNewLine(buffer, prettyPrint, 0);
						appendLineFinisher(buffer, prettyPrint);
						appendNewLine(buffer, prettyPrint, 0);
						appendToBuffer(oldbuffer, buffer, advancedComment);
						this.getStatus().incrementAlterTable();
					}
					
					// The exceptions clause is only written for an enabled constraint. Each extra
					// statement also increments the alter-table count.
					if (pk.getExceptionsTable() != null && "YES".equalsIgnoreCase(pk.getEnable())){
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "ALTER");
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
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
						this.getStatus().incrementAlterTable();
					}
				}
			}
		}
	}

	
	/**
	 * Unlike the PK path, this always writes the statement and does not check tableProxy for null.
	 */
	private void appendUniqueDefinition(StringBuffer oldbuffer, TableProxyOracle tableProxy, UniqueOraclev10g unique, boolean prettyPrint, StringBuffer columnList)
	{
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";

		appendNewLine(oldbuffer, prettyPrint, 0);
		if (unique.isCommentChanged() && !"".equalsIgnoreCase(unique.getComment()))
			appendComment(oldbuffer, unique);
		else 
			if (!"".equalsIgnoreCase(unique.getObject().getComment()))
				appendComment(oldbuffer, unique.getObject());
		
		String uniqueName = unique.getName();
		if (uniqueName.length() > tableProxy.getMaxNameLength())
		{
			appendNewLine(oldbuffer, prettyPrint, 0);
			appendStringWithSpace(oldbuffer, "--  ERROR: UK name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
			appendNewLine(oldbuffer, prettyPrint, 0);
			this.getStatus().incrementErrors();
		}
		// ALTER TABLE ... ADD [CONSTRAINT name] UNIQUE (...)
		appendStringWithSpace(buffer, "ALTER");
		appendStringWithSpace(buffer, "TABLE");
		appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "ADD");
		if (!uniqueName.startsWith("SYS_"))
		{
			appendStringWithSpace(buffer, "CONSTRAINT"); //$NON-NLS-1$
			appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
		}
		advancedComment = buffer.toString();
		appendStringWithSpace(buffer, "UNIQUE");
		appendStringWithSpace(buffer, '(');
		// Appended without a trailing space; the closing parenthesis supplies the separator.
		appendString(buffer, columnList);
		appendStringWithSpace(buffer, ')');
		
		if (!"NO".equalsIgnoreCase(unique.getDeferrable()))
		{
			appendStringWithSpace(buffer, "DEFERRABLE");
			if ("DEFERRED".equalsIgnoreCase(unique.getInitially()))
			{
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "DEFERRED");
			}
			else
			{
				if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
				{
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "IMMEDIATE");
				}
			}
		}
		else
		{
			if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
			{
				appendStringWithSpace(buffer, "NOT");
				appendStringWithSpace(buffer, "DEFERRABLE");
			}
		}
		
		if (!"NO".equalsIgnoreCase(unique.getUsingIndex())) {
			this.appendUniqueUsingIndex(buffer, unique, tableProxy, prettyPrint);
		}
		
		if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
		{
			if ("YES".equalsIgnoreCase(unique.getEnable()))
			{
				appendStringWithSpace(buffer, "ENABLE");
			}else
			{
				appendStringWithSpace(buffer, "DISABLE");
			}
			if ("YES".equalsIgnoreCase(unique.getValidate()))
			{
				appendStringWithSpace(buffer, "VALIDATE");
			}else
			{
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		}
		else
		{
			// Same rules as for the primary key: only non-default states are written when default
			// settings are excluded.
			if (!"YES".equalsIgnoreCase(unique.getEnable()))
			{
				appendStringWithSpace(buffer, "DISABLE");						
				if ("YES".equalsIgnoreCase(unique.getValidate()))
				{
					appendStringWithSpace(buffer, "VALIDATE");
				}
			}
			if (!"YES".equalsIgnoreCase(unique.getValidate()))
			{
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		}
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendLineFinisher(buffer, prettyPrint);
		appendNewLine(buffer, prettyPrint, 0);
		appendToBuffer(oldbuffer, buffer, advancedComment);
		this.getStatus().incrementAlterTable();
		
		if (unique.getRely().equals("YES"))
		{
			appendStringWithSpace(buffer, "ALTER");
			appendStringWithSpace(buffer, "TABLE");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "MODIFY");
			appendStringWithSpace(buffer, "CONSTRAINT");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
			advancedComment = buffer.toString();
			appendStringWithSpace(buffer, "RELY");
			appendToBuffer(oldbuffer, buffer, advancedComment);
			appendNewLine(buffer, prettyPrint, 0);
			appendLineFinisher(buffer, prettyPrint);
			appendNewLine(buffer, prettyPrint, 0);
			appendToBuffer(oldbuffer, buffer, advancedComment);
			this.getStatus().incrementAlterTable();
		}
		
		if (unique.getExceptionsTable() != null && "YES".equalsIgnoreCase(unique.getEnable())){
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ALTER");
			appendStringWithSpace(buffer, "TABLE");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
			advancedComment = buffer.toString();
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "MODIFY");
			appendStringWithSpace(buffer, "CONSTRAINT");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
			appendStringWithSpace(buffer, "ENABLE EXCEPTIONS INTO");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(unique.getExceptionsTable()));
			appendToBuffer(oldbuffer, buffer, advancedComment);
			appendNewLine(buffer, prettyPrint, 0);
			appendLineFinisher(buffer, prettyPrint);
			appendToBuffer(oldbuffer, buffer, advancedComment);
			this.getStatus().incrementAlterTable();
		}
	}
	/**
	 * Constant false; the PK merge check depends on it.
	 */
	private boolean isRenamed() {
		return false;
	}
	/**
	 * Appends bitmap join index to the buffer.
	 */
	private void appendBitmapJoinIndexes(StringBuffer oldbuffer, TableProxyOraclev10g sourceProxy, boolean prettyPrint) {
		// Every element must be a BitmapJoinIndexOraclev10g, or the cast below fails.
		Iterator it = sourceProxy.getBjIndexes().iterator();
		while (it.hasNext()) {
			Object object = it.next();
			if (ssbBJIndex == null) {
				ssbBJIndex = new SSBCreateBitmapJoinIndexOraclev10g();
			}
			BitmapJoinIndexOraclev10g index = (BitmapJoinIndexOraclev10g) object;
			// Indexes with no columns are skipped, since they cannot produce a valid index.
			if (index.getIndexColumnSet().size() > 0) {
				if (ssbBJIndex.canHandle(object)) {
					ssbBJIndex.doAppendBJIndex(oldbuffer, object, prettyPrint);
				}
			}
		}
	}
	
	/**
	 * Appends the sequence and trigger for each auto increment column to the buffer.
	 */
	private void appendAutoIncTriggers(StringBuffer oldbuffer, TableProxyOraclev10g sourceProxy, boolean prettyPrint) {
		// The proxy must wrap a Table; only auto-increment columns produce output, each with its
		// own sequence and trigger.
		Table table = (Table) sourceProxy.getObject();
		Collection<Column> colList = table.getElementsCollection();
		for (Column column : colList) {
			if (column.isAutoIncrementColumn()) {
				// ssbAutoIncCol is inherited; it is created once and reused with the storage
				// design in effect at that time.
				if (ssbAutoIncCol == null) {
					ssbAutoIncCol = new SSBAutoIncrementColumnOracle(this.storageDesign);
				}
				ssbAutoIncCol.appendAutoIncrementSequenceAndTrigger(oldbuffer, column, prettyPrint);
			}
		}
	}
	
	protected CSSBIndexOraclev10g getCSSBIndex()
	{
		if (cssbIndex == null)
		{
			cssbIndex = new CSSBIndexOraclev10g();
			// The cast requires the storage design to be the v10g kind.
			cssbIndex.setStorageDesign((StorageDesignOraclev10g) this.storageDesign);
		}
		return cssbIndex;
	}
}
