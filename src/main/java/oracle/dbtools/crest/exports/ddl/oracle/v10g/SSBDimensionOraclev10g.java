/*
 * Writes one CREATE DIMENSION statement for each dimension marked for generation, with its clauses
 * in a fixed order: levels, then hierarchies, then attributes. doAppend stores the dimension's
 * storage design in a field that the clause writers read for name formatting, so it must be set
 * first. Level, hierarchy and attribute members are stored as id strings and are resolved to
 * column or level objects through the dimension's Oracle storage design. An id that does not
 * resolve is written in its place, except for the columns of a level that has a level table, which
 * are then left out. A dimension with no levels produces an error comment instead of DDL and
 * raises the error count.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DimensionAttributeOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HierarchyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LevelOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.DimensionOraclev10g;

/**
 * Writes out an Oracle Dimension.
 *  
 * The caption of the dimension is written out as a comment followed by the dimension's name (which includes the schema name
 * when the setting includeSchemaInDDL is set to true).
 * All levels are written out like this:
 * LEVEL <name> IS (<columns>), with each column name prefixed by the table's long name as defined by the storageDesign
 * when the level has a level table.
 * 
 * All hierarchies are written out like this:
 * HIERARCHY <name> (<levels separated by CHILD OF>)
 * 
 * All attributes are written out like this:
 * ATTRIBUTE [<name> LEVEL] <level> DETERMINES (<columns>)
 */
public class SSBDimensionOraclev10g extends AbstractSSBOracle {
	private StorageDesign storageDesign;
	
	@Override
	public void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {	
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";
		DimensionOraclev10g dimension = (DimensionOraclev10g) object;
		storageDesign = dimension.getStorageDesign();
		appendComment(buffer, dimension);
		if (dimension.getLevelSet().length > 0) {
			appendPrompt(buffer, dimension, "DIMENSION");
			appendCreate(buffer, dimension);
			// The advanced comment is the prompt, comment and CREATE header, captured before any
			// clauses are added.
			advancedComment = buffer.toString();
			appendLevels(buffer, dimension, prettyPrint);
			appendHierarchies(buffer, dimension, prettyPrint);
			appendExtendedAttributes(buffer, dimension, prettyPrint);
			appendToBuffer(oldbuffer, buffer, advancedComment);			
			// The terminator is added after the body has been handed over once, and it goes out
			// through a second appendToBuffer call with the same comment.
			appendNewLine(buffer, prettyPrint, 0);
			appendLineFinisher(buffer, prettyPrint);
			appendToBuffer(oldbuffer, buffer, advancedComment);
			incrementCreateDimension();
		} else {
			appendStringWithSpace(oldbuffer,"--  ERROR: Invalid Dimension without Levels: " + dimension.getName());
			appendNewLine(oldbuffer, prettyPrint, 0);
			incrementErrors();
		}
		appendNewLine(oldbuffer, prettyPrint, 0);
	}

	private void appendCreate(StringBuffer buffer, DimensionOraclev10g dimension) {		
		appendCreate(buffer);
		appendStringWithSpace(buffer,"DIMENSION");
		if (dimension.getUser() != null) {				
			String uname = dimension.getUser().getName();  
			// The schema prefix is written only when the user has a non-empty name and the
			// settings include the schema in DDL.
			if (!"".equals(uname) && storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
				appendString(buffer, storageDesign.getFormatedName(dimension.getUser()));
				appendString(buffer, '.');
			}
		}	
		appendStringWithSpace(buffer,storageDesign.getFormatedName(dimension));
	}

	private void appendLevels(StringBuffer buffer, DimensionOraclev10g dimension, boolean prettyPrint) {
		boolean useid;
		LevelOracle level;
		Object[] levels = dimension.getLevelSet();
		for (int i=0;i<levels.length;i++) {
			level = (LevelOracle)levels[i];
			// With a level table, column entries are proxy ids and are written qualified by their
			// table, as in SALES.REGION. Without one, the entry text is written as it is.
			useid = level.getLevelTable() != null?true:false;
			appendNewLine(buffer, prettyPrint, 1);
			if (level.getColumnSet().size() > 0) {
				appendStringWithSpace(buffer,"LEVEL");
				appendStringWithSpace(buffer,storageDesign.getFormatedName(level));
				appendStringWithSpace(buffer,"IS");
				// Parentheses are used only for multi-column levels: one column gives LEVEL L IS
				// C, while two give LEVEL L IS (C1, C2).
				if (level.getColumnSet().size() > 1)
					appendStringWithSpace(buffer,'(');
				LevelOracle.InlineList cols = level.getColumnSet();
				for (int j=0;j<cols.size();j++)
				{
					String cid = (String)cols.elementAt(j);
					if (useid)
					{
						ColumnProxyOracle column = (ColumnProxyOracle)dimension.getStorageDesignOracle().getColumnProxySet().getProxy(cid);
						if (column != null)
						{
							if (j > 0) appendComma(buffer);
							appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(column.getTableProxy()) + "." + storageDesign.getFormatedName(column));
						}
					}
					else
					{
						if (j > 0) appendComma(buffer);
						appendStringWithSpace(buffer, cid);
					}
				}
				if (level.getColumnSet().size() > 1) appendStringWithSpace(buffer,')');
			}
			else {
				// For a level with no columns, the LEVEL keyword is not written; only this error
				// comment is, and the error counter is raised.
				appendStringWithSpace(buffer,"--  ERROR: Invalid Level with no Columns: " + level.getName());
				incrementErrors();
			}
		}
	}

	private void appendHierarchies(StringBuffer buffer, DimensionOraclev10g dimension, boolean prettyPrint) {
		HierarchyOracle h;
		LevelOracle level;
		Object[] hierarchies = dimension.getHierarchySet();
		for (int i=0;i<hierarchies.length;i++)
		{
			h = (HierarchyOracle)hierarchies[i];
			// Hierarchies without levels are skipped without an error.
			if (h.getLevelSet().size() > 0)
			{	
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer,"HIERARCHY");
				appendStringWithSpace(buffer,storageDesign.getFormatedName(h));
				appendStringWithSpace(buffer, '(');
				for (int j=0;j<h.getLevelSet().size();j++)
				{
					String lid = (String)h.getLevelSet().get(j);
					// Levels are chained in set order, with each later level separated by CHILD
					// OF. The first level in the set is therefore the lowest: for example, CITY
					// CHILD OF STATE.
					if (j > 0) appendStringWithSpace(buffer," CHILD OF ");
					level = (LevelOracle)dimension.getStorageDesignOracle().getLevelSet().getById(lid);
					if (level != null) {
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, storageDesign.getFormatedName(level));
					}
					else {
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, storageDesign.getFormatedName(lid));
					}
				}
				// Join entries are written verbatim after the level chain, inside the parentheses.
				for (int j=0;j<h.getJoinSet().size();j++)
				{
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer,h.getJoinSet().elementAt(j));
				}
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer,')');
			}
		}
	}

	private void appendExtendedAttributes(StringBuffer buffer, DimensionOraclev10g dimension, boolean prettyPrint) {
		DimensionAttributeOracle attr;
		Object[] attributes = dimension.getAttributeSet();
		for (int i=0;i<attributes.length;i++) {
			attr = (DimensionAttributeOracle)attributes[i];
			// Attributes that lack a level or columns are skipped without an error.
			if ((attr.getLevel() != null) && (attr.getColumnSet().size() > 0)) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer,"ATTRIBUTE");
				// With an empty name, the short form ATTRIBUTE <level> DETERMINES is written,
				// without the name and the LEVEL keyword.
				if (!"".equals(attr.getName())) {
					appendStringWithSpace(buffer,storageDesign.getFormatedName(attr));
					appendStringWithSpace(buffer,"LEVEL");
				}
				appendStringWithSpace(buffer,storageDesign.getFormatedName(attr.getLevel()));
				appendStringWithSpace(buffer,"DETERMINES");
				for (int j=0;j<attr.getColumnSet().size();j++) {
					// The opening parenthesis is written before the first column only when there
					// are several columns. The closing one is matched after the loop.
					if (attr.getColumnSet().size() > 1  && (j == 0)) appendStringWithSpace(buffer, '(');
					String cid = (String)attr.getColumnSet().elementAt(j);
					ColumnProxyOracle column = (ColumnProxyOracle)dimension.getStorageDesignOracle().getColumnProxySet().getProxy(cid);
					if (j > 0) appendComma(buffer);
					appendNewLine(buffer, prettyPrint, 2);
					if (column != null) {
						appendStringWithSpace(buffer, storageDesign.getFormatedName(column));
					}
					else {
						appendStringWithSpace(buffer, storageDesign.getFormatedName(cid));
					}
				}
				if (attr.getColumnSet().size() > 1) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer,')');
				}
			}
		}
	}

	@Override
	public boolean canHandle(Object object) {
		// Dimensions not marked for generation are refused here, so doAppend does not check the
		// flag again.
		return object instanceof DimensionOraclev10g && ((DimensionOraclev10g)object).isMarkedGenerate();
	}

}
