/*
 * Builds Oracle DDL text for the object-relational and storage parts of table definitions: row
 * dependencies, XMLType, varray and nested-table column storage, substitutability, column lists
 * for object tables with their NOT NULL, CHECK and primary key entries, and INSERT statements that
 * register spatial columns in USER_SDO_GEOM_METADATA. Every method appends to a StringBuffer the
 * caller passes in and writes nothing else. Most clauses depend on design settings read through
 * the storageDesign field, which this class never assigns, so it must be set before those methods
 * run. appendObjectTypeColProperties joins several helpers into one parenthesized list by passing
 * a `first` flag through them, and each helper returns the updated flag.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.Iterator;

import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableOraclev10g;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBCreateTableOraclev10g;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.SpatialColumnDefObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;

public abstract class AbstractCSSBOraclev9i extends AbstractCSSBOracle
{
  /**
   * Cached SDO_GEOMETRY structured type from the design, looked up the first time a structured
   * spatial column is handled and then compared by identity against attribute types. If the lookup
   * yields null, the field stays null and the lookup is repeated on the next call.
   */
  private DesignObject sType;

  /**
   * Supplies design settings and name formatting to almost every method here. Nothing in this
   * class assigns it.
   */
  protected StorageDesignOracle storageDesign;

  /**
   * Writes ROWDEPENDENCIES when the proxy value is "YES" in any case. For any other value,
   * including null, it writes NOROWDEPENDENCIES only when default settings are included in DDL,
   * and otherwise writes nothing.
   */
  protected void appendRowDependency(StringBuffer buffer, TableProxyOracle tableProxy, 
                                     boolean prettyPrint)
  {
    if ("YES".equalsIgnoreCase(tableProxy.getRowDependency()))
    {
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer, "ROWDEPENDENCIES");
    }
    else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
    {
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer, "NOROWDEPENDENCIES");
    }
  }

  /**
   * Writes the XMLTYPE COLUMN ... STORE AS clause. OBJECT RELATIONAL storage adds nothing beyond
   * the keyword. CLOB storage adds a parenthesized block of LOB parameters, and each parameter is
   * gated by its own design setting or value check. Both storage kinds end with the optional XML
   * schema spec.
   */
  protected void appendXMLTypeColumnProps(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, 
                                          boolean prettyPrint)
  {
    Column column = columnProxy.getColumn();
    // A reference column whose use code is 3 gets no clause at all, not even the schema spec.
    if (column.isReference() && column.getUse() == 3) 
      return;
    appendNewLine(buffer, prettyPrint, 1);
    appendStringWithSpace(buffer, "XMLTYPE");
    appendStringWithSpace(buffer, "COLUMN");
    appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
    appendStringWithSpace(buffer, "STORE AS");
    // getStoreAs() is dereferenced, so it must not be null. Any value other than OBJECT
    // RELATIONAL, in any case, falls through to CLOB.
    if (columnProxy.getStoreAs().equalsIgnoreCase("OBJECT RELATIONAL"))
    {
      appendStringWithSpace(buffer, "OBJECT RELATIONAL");
    }
    else
    {
      appendStringWithSpace(buffer, "CLOB");
      String lobSegmentName = columnProxy.getLobSegmentName();
      if (lobSegmentName != null && lobSegmentName.length() > 0) 
        appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegmentName));
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer, '(');
      appendNewLine(buffer, prettyPrint, 2);
      // The tablespace is written only when the proxy has one and the tablespace setting is on.
      if (columnProxy.getTablespace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
      {
        appendStringWithSpace(buffer, "TABLESPACE");
        appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy.getTablespace()));
        appendNewLine(buffer, prettyPrint, 2);
      }
      if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL())
      {
        appendStringWithSpace(buffer, "STORAGE");
        appendStringWithSpace(buffer, '(');
        appendNewLine(buffer, prettyPrint, 3);
        // props records whether any storage parameter was written. It decides below whether
        // STORAGE ( is closed or cut back out.
        boolean props = false;
        if (columnProxy.getSCInitialExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL())
        {
          appendStringWithSpace(buffer, "INITIAL");
          appendStringWithSpace(buffer, columnProxy.getSCInitialExtent());
          appendNewLine(buffer, prettyPrint, 3);
          props = true;
        }
        if (columnProxy.getSCNextExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL())
        {
          appendStringWithSpace(buffer, "NEXT");
          appendStringWithSpace(buffer, columnProxy.getSCNextExtent());
          appendNewLine(buffer, prettyPrint, 3);
          props = true;
        }
        // Unlike INITIAL and NEXT, which need a positive value, PCTINCREASE through BUFFER_POOL
        // are written whatever their value whenever their setting is on.
        if (storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL())
        {
          appendStringWithSpace(buffer, "PCTINCREASE");
          appendStringWithSpace(buffer, columnProxy.getSCPctIncrease());
          appendNewLine(buffer, prettyPrint, 3);
          props = true;
        }
        if (storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL())
        {
          appendStringWithSpace(buffer, "MINEXTENTS");
          appendStringWithSpace(buffer, columnProxy.getSCMinExtents());
          appendNewLine(buffer, prettyPrint, 3);
          props = true;
        }
        if (storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL())
        {
          appendStringWithSpace(buffer, "MAXEXTENTS");
          appendStringWithSpace(buffer, columnProxy.getSCMaxExtents());
          appendNewLine(buffer, prettyPrint, 3);
          props = true;
        }
        if (storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL())
        {
          appendStringWithSpace(buffer, "FREELISTS");
          // FREELISTS ends without a newline, so the two clauses after it write their newline
          // first.
          appendStringWithSpace(buffer, columnProxy.getSCFreeLists());  
          props = true;
        }
        // FREELIST GROUPS needs more than one group. FREEPOOLS further down needs one group or
        // fewer, so the two never appear together.
        if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL() 
            && columnProxy.getSCFreelistGroups() > 1)
        {
          appendNewLine(buffer, prettyPrint, 3);
          appendStringWithSpace(buffer, "FREELIST");
          appendStringWithSpace(buffer, "GROUPS");
          appendStringWithSpace(buffer, columnProxy.getSCFreelistGroups());
          props = true;
        }
        if (storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL())
        {
          appendNewLine(buffer, prettyPrint, 3);
          appendStringWithSpace(buffer, "BUFFER_POOL");
          appendStringWithSpace(buffer, columnProxy.getSCBufferPool());
          props = true;
        }
        if (props)
        {
          appendNewLine(buffer, prettyPrint, 2);
          appendStringWithSpace(buffer, ')');
          appendNewLine(buffer, prettyPrint, 2);
        }
        else
        {
          // When no parameter was written, the text from the last "STORAGE (" to the end of the
          // buffer is cut, together with the indent written after the paren. The search string
          // relies on appendStringWithSpace putting exactly one space between STORAGE and '('.
          // StringBuffer.replace returns the same buffer, so the caller's buffer is the one
          // changed.
          buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
        }
      }
      // CHUNK is written only for a positive chunk size.
      if (columnProxy.getChunk() > 0)
      {
        appendStringWithSpace(buffer, "CHUNK");
        appendStringWithSpace(buffer, columnProxy.getChunk());
        appendNewLine(buffer, prettyPrint, 2);
      }
      // getOldVersions() is dereferenced. Any value other than RETENTION yields PCTVERSION
      // followed by the proxy's percentage.
      if (columnProxy.getOldVersions().equalsIgnoreCase("RETENTION"))
        appendStringWithSpace(buffer, "RETENTION");
      else
      {
        appendStringWithSpace(buffer, "PCTVERSION");
        appendStringWithSpace(buffer, columnProxy.getPCTVersion());
      }
      if (columnProxy.getFreepools() > 0 
          && columnProxy.getSCFreelistGroups() <= 1)
      {
        appendNewLine(buffer, prettyPrint, 2);
        appendStringWithSpace(buffer, "FREEPOOLS");
        appendStringWithSpace(buffer, columnProxy.getFreepools());
      }
      // The table proxy is passed so that an index-organized table gets no ENABLE STORAGE IN ROW.
      appendStorageInRow(buffer, columnProxy.getTableProxy(),  columnProxy.getStorageInRow(), prettyPrint);
      appendNewLine(buffer, prettyPrint, 2);
      // The cache value is written as is. LOGGING or NOLOGGING follows only when that value is not
      // CACHE and the logging setting is on. A logging value other than YES or NO writes nothing.
      appendStringWithSpace(buffer, columnProxy.getCache());
      if (!"CACHE".equalsIgnoreCase(columnProxy.getCache()) 
          && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL())
      {
        if ("YES".equalsIgnoreCase(columnProxy.getLogging()))
          appendStringWithSpace(buffer, "LOGGING");
        else if ("NO".equalsIgnoreCase(columnProxy.getLogging()))
          appendStringWithSpace(buffer, "NOLOGGING");
      }
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer, ')');
    }
    // Reached for both storage kinds, so the schema spec follows either OBJECT RELATIONAL or the
    // closing paren of the CLOB block.
    appendXMLSchemaSpec(buffer, columnProxy.getXmlSchemaUrl(), columnProxy.getXmlSchemaElement(), 
                        prettyPrint);
  }

  /**
   * Any value other than ENABLE, in any case and including null, writes DISABLE STORAGE IN ROW.
   * ENABLE is suppressed when the table organization equals "INDEX", and that comparison is
   * case-sensitive.
   */
  protected void appendStorageInRow(StringBuffer buffer, TableProxyOracle tableProxy, 
                                    String enableDisable, boolean prettyPrint)
  {
    if ("ENABLE".equalsIgnoreCase(enableDisable))
    {
      if (!"INDEX".equals(tableProxy.getOrganization()))
      {
        appendNewLine(buffer, prettyPrint, 2);
        appendStringWithSpace(buffer, "ENABLE");
        appendStringWithSpace(buffer, "STORAGE IN ROW");
      }
    }
    else
    {
      appendNewLine(buffer, prettyPrint, 2);
      appendStringWithSpace(buffer, "DISABLE");
      appendStringWithSpace(buffer, "STORAGE IN ROW");
    }
  }

  /**
   * Writes nothing unless the element name is non-empty. The URL is optional. Both are wrapped in
   * double quotes as given, without name formatting. They go through plain append, so for url u
   * and element e the result is XMLSCHEMA "u" then ELEMENT "e" with one trailing space.
   */
  protected void appendXMLSchemaSpec(StringBuffer buffer, String xmlSchemaUrl, 
                                     String xmlSchemaElement, boolean prettyPrint)
  {
    if (xmlSchemaElement != null && xmlSchemaElement.length() > 0)
    {
      appendNewLine(buffer, prettyPrint, 2);
      if (xmlSchemaUrl != null && xmlSchemaUrl.length() > 0)
      {
        buffer.append("XMLSCHEMA").append(' ')
              .append('"').append(xmlSchemaUrl).append('"');
        appendNewLine(buffer, prettyPrint, 2);
      }
      buffer.append("ELEMENT").append(' ')
            .append('"').append(xmlSchemaElement).append('"')
            .append(' ');
    }
  }
  
  /**
   * getSubtitutable() and getLobSegname() are both dereferenced here and in hasVarrayClause, so
   * neither may be null.
   */
  protected void appendVarrayColumnProp(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, boolean prettyPrint)
  {
    if (hasVarrayClause(columnProxy))
    {
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer, "VARRAY");
      appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
      // columnClause is false, so the substitutability keywords follow the varray column name
      // directly, with no COLUMN prefix and no IS OF TYPE form.
      appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint, false);
      if (!columnProxy.getLobSegname().equals(""))
      {
        appendStringWithSpace(buffer, "STORE AS");
        appendStringWithSpace(buffer, "LOB");
        appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy.getLobSegname()));
      }
    }
  }

  /**
   * Only for tables where isBST() is true and a proxy is given. Builds one parenthesized list from
   * column entries, mandatory nested-column checks, unnamed merged table checks and the OID
   * primary key. `first` stays true until some entry is written. The closing paren is written only
   * when it has been cleared.
   */
  protected void appendObjectTypeColProperties(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint)
  {
    if (table.isBST() && tableProxy != null) 
    {
      boolean first = true;
      //columns
      Column[] cols = table.getElements();
      for (int i = 0; i < cols.length; i++) 
      {
        Column column = cols[i];
        // The proxy is cast to the 9i column proxy type, so every column proxy of such a table
        // must be of that type.
        ColumnProxyOraclev9i columnProxy =
          (ColumnProxyOraclev9i) tableProxy.getColumnProxy(column
                                                           .getObjectID());
        // Only columns with a NOT NULL, a default, WITH ROWID or an inline constraint get an
        // entry. Nullable columns with none of these are left to the type definition.
        if (shouldGenerateObjectPropDefinition(column, columnProxy)) 
        {
          if (first)
          {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, '(');
            first = false; 
          }
          else
          {
            appendComma(buffer);
          }
          appendNewLine(buffer, prettyPrint, 1);
          appendString(buffer, ' ');
          appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
          appendColumnOptions(buffer, column, columnProxy, prettyPrint);
          appendInlineRefConstraint(buffer, column, columnProxy, prettyPrint);
          // Inline column constraints come from the static helper of the 10g create-table
          // generator and follow the column options and WITH ROWID.
          CSSBCreateTableOraclev10g.appendColumnConstraints(buffer, column, columnProxy, prettyPrint);
        }
      }
      // This pre-scan only decides whether a "(" must be opened before the helper writes the
      // nested checks.
      boolean nestedColNotNullChecksRequired = false;
      Iterator itNest = table.getNestedElements().iterator();
      while (itNest.hasNext())
      {
        Column nestedColumn = (Column)itNest.next();
        if (nestedColumn.isMandatory())
        {
          nestedColNotNullChecksRequired = true;
        }
      }
      if (nestedColNotNullChecksRequired)
      {
        // The "(" is opened here without clearing `first`, so the helper's first entry gets no
        // leading comma. The helper returns false once it writes an entry.
        if (first)
        {
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, '(');
        }
        first = appendNestedColumnNotNullChecks(buffer, table, tableProxy, prettyPrint, first);          
      }
      // Mirrors the filter in appendTableConstraintsDefinition, so the "(" opened below is opened
      // only when that method will find at least one entry.
      boolean TableChecksRequired = false;
      Iterator it = tableProxy.getTableCheckConstraints().iterator();
      while (it.hasNext())
      {
        TableCheckConstraintOracle constraint = (TableCheckConstraintOracle)it.next();
        if (constraint.getTableConstraint().shouldBeMerge() && constraint.getTableConstraint().isGenerateInDDL())
        {
          String rule = constraint.getTableConstraint().getRule();
          String cname =constraint.getName().toUpperCase();
          // System-style names, tested after upper-casing, count as no name. Only such unnamed
          // checks with a non-empty rule go into this list, and constraints with a user name never
          // do.
          if (cname.startsWith("SYS_") ||
              cname.startsWith("NULL SET GENERATED_"))
          {
            cname = "";
          }
          if ("".equals(cname) && !"".equals(rule))
          {
            TableChecksRequired = true;
          }
        }
      }
      if (TableChecksRequired)
      {
        if (first)
        {
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, '(');
        }
        first = appendTableConstraintsDefinition(buffer, tableProxy, prettyPrint, first);
      }
      //primary key constraints
      if (table.getOidPKColumns().size() > 0) 
      {
        // The primary key entry comes last and is preceded by a comma when any earlier entry was
        // written.
        if (first)
        {
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, '(');
          first = false;
        }
        else
        {
          appendComma(buffer);
        }
        appendPK_ObjectType(buffer, table, tableProxy, prettyPrint);
      }
      if (!first)
      {
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, ')');
      }
    }
  }

  /**
   * Checked in order, and the first match wins. OID columns are never listed. Non-nullable columns
   * always are. Nullable ones are listed only for a non-empty proxy default, a reference with WITH
   * ROWID set to YES, or when the 10g table generator reports an inline constraint for them.
   */
  private boolean shouldGenerateObjectPropDefinition(Column column, ColumnProxyOracle columnProxy)
  {
    if (column.isOid()) 
    {
      return false;
    }
    if (!column.getNullsAllowed()) 
    {
      return true;
    }
    String defaultValue = columnProxy.getDefaultValue();
    if (defaultValue != null && !"".equalsIgnoreCase(defaultValue)) 
    {
      return true;
    }
    if (column.isReference() && "YES".equalsIgnoreCase(columnProxy.getWithRowId()))
    {
      return true;
    }
    return SSBTableOraclev10g.willGenerateInlineColumnConstrOra(column, columnProxy);
  }

  /**
   * Prefers the primary key proxy from the storage design's proxy set and falls back to the
   * logical key when no proxy exists. A name starting with SYS_ is left out, so only PRIMARY KEY
   * and the column list appear. Nothing is written when the table has no primary key.
   */
  private void appendPK_ObjectType(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint)
  {
    KeyObject pk = table.getPK();
    if (pk != null)
    {
      // This local variable shadows the field. Names here are formatted by the storage design that
      // owns the table proxy.
      StorageDesignOracle storageDesign = (StorageDesignOracle)tableProxy.getStorageDesign();
      ModelIDObject keyObject = storageDesign.getPKProxySet().getProxy(pk.getObjectID());
      if (keyObject == null) 
      {
        keyObject = pk;
      }
      appendNewLine(buffer, prettyPrint, 1);
      if (!keyObject.getName().startsWith("SYS_"))
      {
        appendStringWithSpace(buffer, "CONSTRAINT");
        appendStringWithSpace(buffer, storageDesign.getFormatedName(keyObject));
      }
      appendStringWithSpace(buffer, "PRIMARY KEY");
      appendStringWithSpace(buffer, '(');
      boolean first = true;
      // The key columns come from the table's OID primary key column list, not from the key
      // object, and are joined with commas.
      Iterator it = table.getOidPKColumns().iterator();
      while (it.hasNext()) 
      {
        Column column = (Column)it.next();
        ColumnProxyOracle columnProxy = (ColumnProxyOracle)tableProxy.getColumnProxy(column.getObjectID());
        if (first)
        {
          first = false;
        }
        else
        {
          appendStringWithSpace(buffer, ',');
        }
        appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
      }
      appendStringWithSpace(buffer, ')');
    }
  }

  /**
   * Delegates only to appendWithRowid, so WITH ROWID is the only inline reference option written.
   */
  protected void appendInlineRefConstraint(StringBuffer buffer, Column column, ColumnProxyOraclev9i columnProxy, boolean prettyPrint)
  {
    //inline reference constraints - on new column
    // "WITH ROWID" column option
    appendWithRowid(buffer, column, columnProxy, prettyPrint);
  }

  /**
   * Uses the same condition that makes shouldGenerateObjectPropDefinition list a reference column.
   */
  private void appendWithRowid(StringBuffer buffer, Column column, ColumnProxyOraclev9i columnProxy, boolean prettyPrint)
  {
    if (column.isReference() && "YES".equalsIgnoreCase(columnProxy.getWithRowId()))
    {
      appendNewLine(buffer, prettyPrint, 2);
      appendStringWithSpace(buffer, "WITH");
      appendStringWithSpace(buffer, "ROWID");
    }
  }

  /**
   * Writes DEFAULT first and then the nullability. A nullable column gets an explicit NULL only
   * when default settings are included in DDL, and otherwise no keyword at all.
   */
  protected void appendColumnOptions(StringBuffer buffer, Column column, ColumnProxyOraclev9i columnProxy, boolean prettyPrint) 
  {
    appendWithDefaultDefinition(buffer, columnProxy);
    if (!column.getNullsAllowed())
    {
      appendNotNullDefinition(buffer, columnProxy, prettyPrint);
    }
    else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
    {
      appendString(buffer, ' ');
      appendStringWithSpace(buffer, "NULL");
    }
  } 
 
  /**
   * While the storage design is not open, the logical column's default is used, and once it is
   * open the proxy's default is used. The column's Oracle9i datatype string is passed to
   * addQuotesToDefault, which decides how the default text is quoted. A null or empty default
   * writes nothing.
   */
  protected void appendWithDefaultDefinition(StringBuffer buffer, ColumnProxyOracle columnProxy) 
  {
    boolean isSDOpen = columnProxy.getStorageDesign().isOpen();
    String defaultValue = "";
    Column column =columnProxy.getColumn(); 
    if (!isSDOpen)
    {
      defaultValue = column.getDefaultValue();
    }
    else
    { 
      defaultValue = columnProxy.getDefaultValue();
    }
    if (defaultValue != null && !"".equalsIgnoreCase(defaultValue)){
      appendStringWithSpace(buffer, "DEFAULT");
      String dt = column.getDatatypeString("Oracle9i");
      String df = addQuotesToDefault(dt, defaultValue);
      appendStringWithSpace(buffer, df);
    }
  }

  /**
   * Returns the updated `first` flag so the caller can place later entries and the closing paren.
   */
  protected boolean appendTableConstraintsDefinition(StringBuffer buffer, TableProxyOracle tableProxy, 
                                                     boolean prettyPrint, boolean first)
  {
    if (tableProxy != null) 
    {
      Iterator it = tableProxy.getTableCheckConstraints().iterator();
      while (it.hasNext()) 
      {
        TableCheckConstraintOracle constraint = (TableCheckConstraintOracle)it.next();
        TableLevelConstraint tlc = constraint.getTableConstraint();
        // These are the same checks that appendObjectTypeColProperties counted, shouldBeMerge
        // included, so the "(" that caller opened gets its entries.
        if (tlc.shouldBeMerge() && tlc.isGenerateInDDL()) 
        {
          String rule = constraint.getTableConstraint().getRule();
          String cname =constraint.getName().toUpperCase();
          if (cname.startsWith("SYS_") ||
              cname.startsWith("NULL SET GENERATED_"))
          {
            cname = "";
          }
          // Each entry is written as CHECK(rule), with the rule inserted verbatim, followed by its
          // state clauses. A comma is written before every entry except the first in the list.
          if ("".equals(cname) && !"".equals(rule))
          {
            if (first)
            {
              first = false;
            }
            else
            {
              appendComma(buffer);
            }
            appendNewLine(buffer, prettyPrint, 1);
            appendString(buffer, ' ');
            appendStringWithSpace(buffer, "CHECK");
            appendString(buffer, '(');
            appendString(buffer, rule);
            appendString(buffer, ')');
            appendTableConstraintState(buffer, constraint, prettyPrint);
          }
        }
      }
    }
    return first;
  }

  /**
   * A null deferrable value counts as deferrable, because only "NO" selects NOT DEFERRABLE. With
   * default settings included, enable and validate are always spelled out, and any enable value
   * other than YES gives DISABLE. Otherwise only the non-default states appear. For example,
   * enable NO with validate YES gives DISABLE VALIDATE, and enable YES with validate NO gives
   * NOVALIDATE on its own line.
   */
  protected void appendTableConstraintState(StringBuffer buffer, TableCheckConstraintOracle constraint, boolean prettyPrint)
  {
    if (!"NO".equalsIgnoreCase(constraint.getDeferrable()))
    {
      appendNewLine(buffer, prettyPrint, 2);
      appendStringWithSpace(buffer, "DEFERRABLE");
      if ("DEFERRED".equalsIgnoreCase(constraint.getInitially()))
      {
        appendStringWithSpace(buffer, "INITIALLY");
        appendStringWithSpace(buffer, "DEFERRED");
      }
      else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
      {
        appendStringWithSpace(buffer, "INITIALLY");
        appendStringWithSpace(buffer, "IMMEDIATE");
      }
    }
    else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
    {
      appendNewLine(buffer, prettyPrint, 2);
      appendStringWithSpace(buffer, "NOT");
      appendStringWithSpace(buffer, "DEFERRABLE");
    }
    if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
    {
      appendNewLine(buffer, prettyPrint, 2);
      if ("YES".equalsIgnoreCase(constraint.getEnable()))
        appendStringWithSpace(buffer, "ENABLE");
      else                                                                                                                       
        appendStringWithSpace(buffer, "DISABLE");
      if ("YES".equalsIgnoreCase(constraint.getValidate()))
        appendStringWithSpace(buffer, "VALIDATE");
      else 
        appendStringWithSpace(buffer, "NOVALIDATE");
    }
    else
    {
      if ("NO".equalsIgnoreCase(constraint.getEnable()))
      {
        appendNewLine(buffer, prettyPrint, 2);
        appendStringWithSpace(buffer, "DISABLE"); 
        if ("YES".equalsIgnoreCase(constraint.getValidate()))
          appendStringWithSpace(buffer, "VALIDATE");
      }
      if ("NO".equalsIgnoreCase(constraint.getValidate()))
      {
        appendNewLine(buffer, prettyPrint, 2);
        appendStringWithSpace(buffer, "NOVALIDATE");
      }
    }
    // The exceptions table name uses the long-name formatter, so it can carry a qualifying prefix.
    if (constraint.getExceptionsTable() != null)
    {
      appendNewLine(buffer, prettyPrint, 2);
      appendStringWithSpace(buffer, "EXCEPTIONS");
      appendStringWithSpace(buffer, "INTO");
      appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(constraint.getExceptionsTable())); 
    }
  }

  /**
   * When short-form generation is off, the name is the proxy's renamed NOT NULL name or else the
   * column's own. Names starting with SYS_ are dropped. The plain " NOT NULL" form is used only
   * for a constraint that is not deferrable, is enabled and validated, and is unnamed. For
   * example, deferrable NO, enable YES and validate NO take the long form and get NOVALIDATE from
   * the state helper.
   */
  protected void appendNotNullDefinition(StringBuffer buffer, ColumnProxyOracle columnProxy, boolean prettyPrint)
  {
    String nncName = null;
    if (!columnProxy.getDesign().getSettings().notNullShortFormGeneration())
    {
      nncName = columnProxy.isNotNullConstraintNameChanged()? columnProxy.getNncName() :
                columnProxy.getColumn().getNotNullConstraintName();
      if (nncName != null && nncName.startsWith("SYS_"))
      {
        nncName = null;
      }
    }
    if ("NO".equalsIgnoreCase(columnProxy.getNncDeferrable())
        && "YES".equalsIgnoreCase(columnProxy.getNncEnable())
        && "YES".equalsIgnoreCase(columnProxy.getNncValidate()) && (nncName == null || "".equals(nncName)))
    {
      appendString(buffer, ' ');
      appendStringWithSpace(buffer, "NOT NULL");
    }
    else
    {
      appendNewLine(buffer, prettyPrint, 1);
      appendString(buffer, ' ');
      if (nncName != null && !"".equals(nncName))
      {
        nncName = storageDesign.getFormatedName(nncName);
        appendStringWithSpace(buffer, "CONSTRAINT");
        appendStringWithSpace(buffer, nncName);
      }
      appendStringWithSpace(buffer, "NOT NULL");
      appendNotNullConstraintState(buffer, columnProxy);
    }
  }

  /**
   * Each mandatory nested column that has a proxy becomes a CHECK ( column IS NOT NULL ) entry
   * with its state clauses. A mandatory column without a proxy is skipped and leaves `first`
   * unchanged. Unlike appendNotNullDefinition, the short-form setting is not consulted when
   * choosing a constraint name.
   */
  protected boolean appendNestedColumnNotNullChecks(StringBuffer buffer, Table table, TableProxyOracle tableProxy, 
                                           boolean prettyPrint, boolean first)
  {
    Iterator it = table.getNestedElements().iterator();
    while (it.hasNext())
    {
      Column nestedColumn = (Column)it.next();
      if (nestedColumn.isMandatory())
      {
        ColumnProxyOraclev9i columnProxy = (ColumnProxyOraclev9i)tableProxy.getColumnProxy(nestedColumn.getObjectID());
        if (columnProxy != null) 
        {
          if (first)
          {
            first = false;
          }
          else
          {
            appendComma(buffer);
          }
          appendNewLine(buffer, prettyPrint, 1);
          appendString(buffer, ' ');
          String nncName = columnProxy.isNotNullConstraintNameChanged()? columnProxy.getNncName() :
            nestedColumn.getNotNullConstraintName();
          if (nncName != null && !nncName.isEmpty() && !nncName.startsWith("SYS_"))
          {
            appendStringWithSpace(buffer, "CONSTRAINT");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(nncName));
          }
          appendStringWithSpace(buffer, "CHECK");
          appendStringWithSpace(buffer, '(');
          appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
          appendStringWithSpace(buffer, "IS");
          appendStringWithSpace(buffer, "NOT NULL");
          appendStringWithSpace(buffer, ')');
          appendNotNullConstraintState(buffer, columnProxy);
        }
      }
    }
    return first;
  }

  /**
   * Follows the same rules as appendTableConstraintState but writes no newlines. Without default
   * settings it tests for values other than YES rather than for NO, so a null or empty enable
   * counts as disabled. For example, enable null and validate null give DISABLE NOVALIDATE.
   */
  private void appendNotNullConstraintState(StringBuffer buffer, ColumnProxyOracle columnProxy)
  {
    if (!"NO".equalsIgnoreCase(columnProxy.getNncDeferrable()))
    {
      appendStringWithSpace(buffer, "DEFERRABLE");
      if ("DEFERRED".equalsIgnoreCase(columnProxy.getNncInitially()))
      {
        appendStringWithSpace(buffer, "INITIALLY");
        appendStringWithSpace(buffer, "DEFERRED");
      }
      else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
      {
        appendStringWithSpace(buffer, "INITIALLY");
        appendStringWithSpace(buffer, "IMMEDIATE");
      }
    }
    else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
    {
      appendStringWithSpace(buffer, "NOT");
      appendStringWithSpace(buffer, "DEFERRABLE");
    }
    if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
    {
      if ("YES".equalsIgnoreCase(columnProxy.getNncEnable()))
        appendStringWithSpace(buffer, "ENABLE");
      else                                                                                                                       
        appendStringWithSpace(buffer, "DISABLE");
      if ("YES".equalsIgnoreCase(columnProxy.getNncValidate()))
        appendStringWithSpace(buffer, "VALIDATE");
      else 
        appendStringWithSpace(buffer, "NOVALIDATE");
    }
    else
    {
      if (!"YES".equalsIgnoreCase(columnProxy.getNncEnable()))
      {
        appendStringWithSpace(buffer, "DISABLE"); 
        if ("YES".equalsIgnoreCase(columnProxy.getNncValidate()))
          appendStringWithSpace(buffer, "VALIDATE");
      }
      if (!"YES".equalsIgnoreCase(columnProxy.getNncValidate()))
        appendStringWithSpace(buffer, "NOVALIDATE");
    }   
  }
  
  /**
   * Writes NESTED TABLE name, its substitutability, and STORE AS with the storage table name.
   * Additional storage text and the RETURN AS value are written verbatim, and only when non-empty.
   * getNtStorageTable(), getAdditionalNTS() and getNtReturn() are all dereferenced, so none may be
   * null.
   */
  protected void appendNestedTableColumnProp(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, boolean prettyPrint)
  {
    appendNewLine(buffer, prettyPrint, 1);
    appendStringWithSpace(buffer, "NESTED");
    appendStringWithSpace(buffer, "TABLE");
    appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
    appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint, false); 
    String storageTableName = columnProxy.getNtStorageTable();
    // A blank storage table name writes a warning as a "--" SQL line comment at indent 0, counts
    // one warning in the status, and falls back to the column name.
    if (storageTableName.trim().isEmpty())
    {
      appendNewLine(buffer, prettyPrint, 0);
      appendStringWithSpace(buffer, "--  WARNING: Using column name as default storage_table name for nested column " + columnProxy.getName());
      getStatus().incrementWarnings();
      storageTableName = columnProxy.getName();
    }
    appendNewLine(buffer, prettyPrint, 2);
    appendStringWithSpace(buffer, "STORE AS");
    appendStringWithSpace(buffer, storageDesign.getFormatedName(storageTableName));
    if (!columnProxy.getAdditionalNTS().equals(""))
    {
      appendNewLine(buffer, prettyPrint, 2);
      appendStringWithSpace(buffer, '(');
      appendStringWithSpace(buffer, columnProxy.getAdditionalNTS());
      appendStringWithSpace(buffer, ')');
    }
    if (!columnProxy.getNtReturn().equals(""))
    {
      appendNewLine(buffer, prettyPrint, 2);
      appendStringWithSpace(buffer, "RETURN");
      appendStringWithSpace(buffer, "AS");
      appendStringWithSpace(buffer, columnProxy.getNtReturn());
    } 
  }

  /**
   * Writes nothing for reference columns or for object tables that are not substitutable. A column
   * that disallows subtype substitution gets NOT SUBSTITUTABLE AT ALL LEVELS. When substitution is
   * allowed, the proxy setting chooses between IS OF TYPE (ONLY ...), explicit [NOT]
   * SUBSTITUTABLE, or the default SUBSTITUTABLE, which is written only when default settings are
   * included.
   */
  protected void appendSubstitutableColumnClause(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, 
                                                 boolean prettyPrint, boolean columnClause)
  {
    Column column = columnProxy.getColumn();
    Table table = (Table)column.getContainerWithKeyObject();
    if (table.isBST() && !table.isSubstitutable())
    {
      return;
    }
    if (!column.isReference())
    {
      if (column.isAllowSubtypeSubstitution())
      {
        // The IS OF TYPE form needs columnClause. With columnClause false, an ONLY FOR TYPE
        // setting matches neither YES nor NO. It then writes SUBSTITUTABLE AT ALL LEVELS only when
        // default settings are included, and otherwise nothing.
        if (columnClause && ((column.isRestrictedTypeSubstitution() && column.getPermittedSubTypes().size() == 1) ||
          columnProxy.getSubtitutable().equals("ONLY FOR TYPE")))
        {
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, "COLUMN");
          appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
          appendStringWithSpace(buffer, "IS");
          appendStringWithSpace(buffer, "OF");
          appendStringWithSpace(buffer, "TYPE");
          appendStringWithSpace(buffer, '(');
          appendStringWithSpace(buffer, "ONLY");
          // With exactly one permitted subtype, the name is the long DDL name of that type's
          // generated proxy, or the type's formatted name when no proxy exists. Otherwise the
          // proxy's element type string is written as is.
          if (column.isRestrictedTypeSubstitution() && column.getPermittedSubTypes().size() == 1)
          {
            StructuredType st = (StructuredType) column.getPermittedSubTypes().get(0);
            StructuredTypeProxyOracle stp = (StructuredTypeProxyOracle)storageDesign.getStructuredTypeProxySet().
                                             getObjectGeneratedBy(st);
            if (stp != null) 
            {
              appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(stp));
            }
            else 
            {
              appendStringWithSpace(buffer, storageDesign.getFormatedName(st));
            }
          }
          else
          {
            appendStringWithSpace(buffer, columnProxy.getElementType());
          }
          appendStringWithSpace(buffer, ')');
        }
        else if (columnProxy.getSubtitutable().equals("YES") ||
          columnProxy.getSubtitutable().equals("NO"))
        {
          if (columnClause)
          {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "COLUMN");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
          }
          if (columnProxy.getSubtitutable().equals("NO"))
          {
            appendStringWithSpace(buffer, "NOT");
          }
          appendStringWithSpace(buffer, "SUBSTITUTABLE");
          appendStringWithSpace(buffer, "AT");
          appendStringWithSpace(buffer, "ALL");
          appendStringWithSpace(buffer, "LEVELS");
        }
        else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
        {
          if (columnClause)
          {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "COLUMN");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
          }
          appendStringWithSpace(buffer, "SUBSTITUTABLE");
          appendStringWithSpace(buffer, "AT");
          appendStringWithSpace(buffer, "ALL");
          appendStringWithSpace(buffer, "LEVELS");
        }
      }
      else
      {
        if (columnClause)
        {
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, "COLUMN");
          appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
        }
        appendStringWithSpace(buffer, "NOT");
        appendStringWithSpace(buffer, "SUBSTITUTABLE");
        appendStringWithSpace(buffer, "AT");
        appendStringWithSpace(buffer, "ALL");
        appendStringWithSpace(buffer, "LEVELS");
      }
    }
  }

  /**
   * Returns false only when both the substitutable value and the LOB segment name are empty
   * strings. Either one being set is enough to produce the VARRAY clause.
   */
  private boolean hasVarrayClause(ColumnProxyOraclev9i columnProxy)
  {
    if (columnProxy.getSubtitutable().equals("") && columnProxy.getLobSegname().equals(""))
    {
      return false;
    }
    return true;
  }
  
  /**
   * Builds the INSERT statement in a separate buffer, and only the leading newline goes to
   * oldbuffer directly. The INSERT INTO USER_SDO_GEOM_METADATA prefix is also captured as a string
   * and passed with each of the two hand-overs to appendToBuffer: one after the column or function
   * body, one after the line finisher.
   */
  protected void appendRegisterSpatialTable(StringBuffer oldbuffer, Table table, 
                                            SpatialColumnDefObject spObjects, boolean prettyPrint)
  {
    StringBuffer buffer = new StringBuffer();
    String advancedComment = "";
    appendNewLine(oldbuffer, prettyPrint, 0);
    appendStringWithSpace(buffer, "INSERT");
    appendStringWithSpace(buffer, "INTO");
    appendStringWithSpace(buffer, "USER_SDO_GEOM_METADATA");
    advancedComment = buffer.toString();
    
    appendSpatialColumnDefinition(buffer,table, spObjects, prettyPrint);
    appendFunctionDefinition(buffer, table, spObjects, prettyPrint);
    appendToBuffer(oldbuffer, buffer, advancedComment);
    appendNewLine(buffer, prettyPrint, 0);
    appendLineFinisher(buffer, prettyPrint);
    appendNewLine(buffer, prettyPrint, 0);
    appendToBuffer(oldbuffer, buffer, advancedComment);
  }

  /**
   * Used for function-based spatial entries. It writes only a VALUES list with no column list, in
   * which the table name and the function expression are quoted in single quotes as given,
   * followed by the dimension array and the SRID.
   */
  private void appendFunctionDefinition(StringBuffer buffer, Table table, 
                                        SpatialColumnDefObject spObjects, boolean prettyPrint)
  {
    if (spObjects.isFunction())
    {
      appendNewLine(buffer, prettyPrint, 1);
      appendString(buffer,"VALUES");
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer,'(');
      appendNewLine(buffer, prettyPrint, 2);
      appendString(buffer, '\'');
      appendString(buffer, storageDesign.getFormatedName(table));
      appendString(buffer, '\'');
      appendString(buffer, ',');
      appendNewLine(buffer, prettyPrint, 2);
      appendString(buffer, '\'');
      appendString(buffer, spObjects.getFuncExpression());
      appendString(buffer, '\'');
      appendString(buffer, ',');
      appendSpace(buffer);
      appendTableDimensional(buffer, spObjects, prettyPrint);
      appendStringWithSpace(buffer, ',');
      appendNewLine(buffer, prettyPrint, 2);
      // A null or blank system ID is written as NULL. Otherwise the value is written verbatim,
      // unquoted.
      if (spObjects.getSystemID()!=null && !spObjects.getSystemID().trim().equals(""))
      {
        appendStringWithSpace(buffer, spObjects.getSystemID());
      }
      else
      {
        appendStringWithSpace(buffer, "NULL");
      }
      appendNewLine(buffer, prettyPrint, 1);
      appendString(buffer,')');
    }
  }

  /**
   * Writes the explicit column list and VALUES with the quoted table name, column path, dimension
   * array and SRID. Nothing is written when the definition has no spatial column.
   */
  private void appendSpatialColumnDefinition(StringBuffer buffer, Table table, SpatialColumnDefObject spObjects, boolean prettyPrint)
  {
    if (spObjects.getSpatialColumn() != null)
    {
      appendStringWithSpace(buffer,'(');
      appendStringWithSpace(buffer, "TABLE_NAME");
      appendStringWithSpace(buffer, ',');
      appendStringWithSpace(buffer, "COLUMN_NAME");
      appendStringWithSpace(buffer, ',');
      appendStringWithSpace(buffer, "DIMINFO");
      appendStringWithSpace(buffer, ',');
      appendStringWithSpace(buffer, "SRID");
      appendStringWithSpace(buffer, ')');
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer,"VALUES");
      appendStringWithSpace(buffer,'(');
      appendString(buffer, '\'');
      appendString(buffer, storageDesign.getFormatedName(table));
      appendString(buffer, '\'');
      appendStringWithSpace(buffer, ',');
      appendString(buffer, '\'');
      //--If the geometry is composited and SDO_GEOMETRY is a leaf, add the name of the leaf.  Otherwise, just drop the column in.
      Datatype colType = spObjects.getSpatialColumn().getDataType();
      String columnName = storageDesign.getFormatedName(spObjects.getSpatialColumn());
      // For a structured column type, the labelled block is left at the first attribute whose type
      // is the SDO_GEOMETRY type, and that attribute is appended to the path. For example, column
      // LOC of a type with attribute GEO gives LOC.GEO. Any other type, or no matching attribute,
      // leaves the plain column name.
      searchSpecLabel:
      {
        if (colType instanceof StructuredType)
        {
          // need a basic-type SDO_GEOMETRY instance
          if (sType == null)
          {
            // The lookup result is kept in sType. Attribute types are compared to it by reference.
            sType =
              table.getDesign().getDataTypesDesign().
              getStructuredTypeSet().getByName("SDO_GEOMETRY");
          }
          StructuredType st = (StructuredType) colType;
          for (Iterator attrIt = st.getAllElements().iterator();
            attrIt.hasNext(); )
          {
            TypeElement te = (TypeElement) attrIt.next();
            if (te.getType() == sType)
            {
              columnName = columnName.concat(".").
                concat(storageDesign.getFormatedName(te));
              break searchSpecLabel;
            }
          }
        }
      }
      appendString(buffer, columnName);
      appendStringWithSpace(buffer, '\'');
      appendStringWithSpace(buffer, ',');
      appendTableDimensional(buffer, spObjects, prettyPrint);
      appendStringWithSpace(buffer, ',');
      appendNewLine(buffer, prettyPrint, 2);
      if (spObjects.getSystemID()!=null && !spObjects.getSystemID().trim().equals(""))
      {
        appendStringWithSpace(buffer, spObjects.getSystemID());
      }
      else
      {
        appendStringWithSpace(buffer, "NULL");
      }
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer, ')');
    }
  }

  /**
   * Writes MDSYS.SDO_DIM_ARRAY with one MDSYS.SDO_DIM_ELEMENT per dimension. Each element holds
   * the quoted dimension name and the lower bound, upper bound and tolerance inserted verbatim. An
   * empty dimension list gives an empty array.
   */
  private void appendTableDimensional(StringBuffer buffer, SpatialColumnDefObject spObjects, boolean prettyPrint)
  { 
    appendNewLine(buffer, prettyPrint, 2);
    appendStringWithSpace(buffer, "MDSYS.SDO_DIM_ARRAY");
    appendStringWithSpace(buffer, '(');
    for (Iterator it = spObjects.getTableDimensions().iterator();
         it.hasNext();)  
    {
      SpatialColumnDefObject.TableDimension td = (SpatialColumnDefObject.TableDimension)it.next();
      appendNewLine(buffer, prettyPrint, 3);
      appendStringWithSpace(buffer,"MDSYS.SDO_DIM_ELEMENT");
      appendString(buffer,'(');
      appendString(buffer, '\'');
      appendString(buffer, storageDesign.getFormatedName(td.getName()));
      appendString(buffer, '\'');
      appendString(buffer, ',');
      appendString(buffer,td.getLowBoundary());
      appendString(buffer,',');
      appendString(buffer,td.getUpperBoundary());
      appendString(buffer,',');
      appendString(buffer,td.getTolerance());
      appendString(buffer,')');
      // Commas go only between elements. Two dimensions give one comma, and none follows the last
      // element.
      if (it.hasNext()) 
      {
        appendString(buffer,',');
      }
    }
    appendNewLine(buffer, prettyPrint, 2);
    appendString(buffer,')');
  }
}
