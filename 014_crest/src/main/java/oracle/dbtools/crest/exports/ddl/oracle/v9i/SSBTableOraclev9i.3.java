package oracle.dbtools.crest.exports.ddl.oracle.v9i;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableOraclev10g;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PKProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

public class SSBTableOraclev9i extends AbstractSSBOracle
{
  private StorageDesignOraclev9i storageDesign;

 private void appendElementList(StringBuffer buffer, Table table,
      TableProxyOraclev9i tableProxy, boolean prettyPrint)
  {
    Column[] columns = (Column[])table.getElements();
    Column column = null;
    ColumnProxyOraclev9i columnProxy = null;
    appendNewLine(buffer, prettyPrint, 1);
    // External tables get no column options, constraints or table-level clauses, and object or
    // collection columns are declared as VARCHAR2(4000).
    boolean ext_table = "EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization());

    if ( table.isBST())
    {
      appendStringWithSpace(buffer, "OF");
      String typeName = "";
      StructuredType type = table.getBasedOnStructuredType();
      if (type != null)
      {
        ModelIDObject typeOrProxy = type;
        if (tableProxy != null)
        {
          StructuredTypeProxyOracle typeProxy = (StructuredTypeProxyOracle)tableProxy.getStorageDesign().getProxy(type);
          if (typeProxy != null)
          {
            typeOrProxy = typeProxy;
          }
        }
        appendStringWithSpace(buffer, this.storageDesign.getFormatedLongNameDDL(typeOrProxy));
        typeName = typeOrProxy.getName();
      }
      else
      {
        String typeLongName = table.getBasedOnStructuredTypeLongName();
        // When no '.' is present, indexOf returns -1, so the whole long name is kept. For example,
        // "SCOTT.ADDR_T" gives "ADDR_T".
        typeName = typeLongName.substring(typeLongName.indexOf('.')+1);
        // SYS.XMLTYPE is always written without its schema, whatever the schema setting.
        if (typeLongName.equalsIgnoreCase("SYS.XMLTYPE") ||
            !table.getDesign().getSettings().isIncludeSchemaInDDL())
        {
          typeLongName = typeName;
        }
        appendStringWithSpace(buffer, this.storageDesign.getFormatedName(typeLongName));
      }

      // Only the part after the schema is compared, so both XMLTYPE and SYS.XMLTYPE tables take
      // the XMLType storage branch.
      if (typeName.equalsIgnoreCase("XMLTYPE"))
      {
        appendObjectTypeColProperties(buffer, table, tableProxy, prettyPrint);
        if (tableProxy != null)
        {
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, "XMLTYPE");
          appendStringWithSpace(buffer, "STORE AS");
          if (tableProxy.getStoreAs().equalsIgnoreCase("OBJECT RELATIONAL"))
          {
            appendStringWithSpace(buffer, "OBJECT RELATIONAL");
          }
          else
          {
            appendStringWithSpace(buffer, "CLOB");
            String lobSegmentName = tableProxy.getLobSegmentName();
            if ((lobSegmentName != null) && (lobSegmentName.length() > 0))
            {
              appendStringWithSpace(buffer, this.storageDesign.getFormatedName(lobSegmentName));
            }
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, '(');
            appendNewLine(buffer, prettyPrint, 2);
            if ((tableProxy.getXmlTypeTableSpace() != null) &&
                this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
            {
              appendStringWithSpace(buffer, "TABLESPACE");
              appendStringWithSpace(buffer, this.storageDesign.getFormatedName(tableProxy.getXmlTypeTableSpace()));
              appendNewLine(buffer, prettyPrint, 2);
            }
            if (tableProxy.getChunk() > 0)
            {
              appendStringWithSpace(buffer, "CHUNK");
              appendStringWithSpace(buffer, tableProxy.getChunk());
              appendNewLine(buffer, prettyPrint, 2);
            }
    
            // Any value other than RETENTION falls back to PCTVERSION with the proxy's percentage.
            if (tableProxy.getOldVersions().equalsIgnoreCase("RETENTION"))
            {
              appendStringWithSpace(buffer, "RETENTION");
            }
            else
            {
              appendStringWithSpace(buffer, "PCTVERSION");
              appendStringWithSpace(buffer, tableProxy.getPCTVersion());
            }
            if (tableProxy.getFreepools() > 0)
            {
              appendNewLine(buffer, prettyPrint, 2);
              appendStringWithSpace(buffer, "FREEPOOLS");
              appendStringWithSpace(buffer, tableProxy.getFreepools());
            }
            else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
            {
              appendNewLine(buffer, prettyPrint, 2);
              appendStringWithSpace(buffer, "FREEPOOLS");
              appendStringWithSpace(buffer, "1");
            }
            appendStorageInRow(buffer, tableProxy.getStorageInRow(), prettyPrint);
            appendNewLine(buffer, prettyPrint, 2);
            appendStringWithSpace(buffer, tableProxy.getXmlTypeCache());
            // A logging clause is written only for NOCACHE-style settings. With CACHE it is left
            // out, and values other than YES or NO write nothing.
            if (!("CACHE".equalsIgnoreCase(tableProxy.getXmlTypeCache())) && this.storageDesign.getDesign().getSettings().isIncludeLoggingInDDL())
            {
              if ("YES".equalsIgnoreCase(tableProxy.getXmlTypeLogging()))
              {
                appendStringWithSpace(buffer, "LOGGING");
              }
              else if ("NO".equalsIgnoreCase(tableProxy.getXmlTypeLogging()))
              {
                appendStringWithSpace(buffer, "NOLOGGING");
              }
            }
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
          }
          appendXMLSchemaSpec(buffer, tableProxy.getXmlSchemaUrl(), tableProxy.getXmlSchemaElement(), prettyPrint);
        }
      }
      else
      {
        if (!table.isSubstitutable())
        {
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, "NOT");
          appendStringWithSpace(buffer, "SUBSTITUTABLE");
          appendStringWithSpace(buffer, "AT");
          appendStringWithSpace(buffer, "ALL");
          appendStringWithSpace(buffer, "LEVELS");
        }
        else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
        {
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, "SUBSTITUTABLE");
          appendStringWithSpace(buffer, "AT");
          appendStringWithSpace(buffer, "ALL");
          appendStringWithSpace(buffer, "LEVELS");
        }
        appendObjectTypeColProperties(buffer, table, tableProxy, prettyPrint);
      }
    }
    else if (columns.length < 1)
    {
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer, "-- No Columns");
      appendNewLine(buffer, prettyPrint, 1);
    }
    else
    {
      // The first pass finds the longest formatted column name so that datatypes line up. For
      // example, with names of length 4 and 9, a 4-character name is padded by 6 spaces.
      Map map = new HashMap();
      int max = 0;
      for (int i = 0; i < columns.length; i++)
      {
        column = columns[i];
        if (tableProxy != null)
        {
          columnProxy = (ColumnProxyOraclev9i)tableProxy.getColumnProxy(column.getObjectID());
          String fname = storageDesign.getFormatedName(columnProxy);
          int l = fname.length();
          if (max < l)
            max = l;
          map.put(column, columnProxy);
        }
      }
      boolean first = true;
      for (int i = 0; i < columns.length; i++)
      {
        column = columns[i];
        // OID columns are never listed, and the opening parenthesis goes before the first column
        // that is not an OID.
        if (column.isOid())
        {
          continue;
        }
        if (first)
        {
          appendStringWithSpace(buffer, '(');
          first = false;
        }
        else
        {
          appendStringWithSpace(buffer, ',');
        }
        if (tableProxy != null)
        {
          // Falls back to a direct lookup when the map has no entry. When the table proxy is null,
          // columnProxy keeps its last value, which is null for the first column.
          columnProxy = (ColumnProxyOraclev9i)map.get(column);
          if (columnProxy == null) {
            columnProxy = (ColumnProxyOraclev9i)tableProxy.getColumnProxy(column.getObjectID());
          }
        }
        // A name that is too long is still emitted, with an error line before it.
        if (columnProxy.getName().length() > columnProxy.getMaxNameLength())
        {
          appendNewLine(buffer, prettyPrint, 0);
          appendStringWithSpace(buffer, "--  ERROR: Column name length exceeds maximum allowed length(" + columnProxy.getMaxNameLength() + ")");
          appendNewLine(buffer, prettyPrint, 0);
          incrementErrors();
        }
        if ((columnProxy.isCommentChanged()) && (!"".equalsIgnoreCase(columnProxy.getComment())))
        {
          appendComment(buffer, columnProxy);
        }
        else if (!"".equalsIgnoreCase(columnProxy.getObject().getComment()))
        {
          appendComment(buffer, columnProxy.getObject());
        }
        // A comment just written ends with a newline, so only indentation is added. Otherwise a
        // new line is started.
        if (endsWithNewline(buffer))
        {
          appendTab(buffer, prettyPrint, 1);
        }
        else
        {
          appendNewLine(buffer, prettyPrint, 1);
        }
        appendString(buffer, ' ');
        String fname = storageDesign.getFormatedName(columnProxy);
        appendStringWithSpace(buffer, fname, max - fname.length() + 1);
        String datatypeString = "";
        Datatype type = column.getDataType();
        if ((type instanceof StructuredType) || (type instanceof CollectionType))
        {
          if (!ext_table)
          {
            RelationalObjectProxy proxy = storageDesign.getProxy(type);
            if (proxy != null)
            {
              datatypeString = storageDesign.getFormatedLongNameDDL(proxy);
              // REF is prefixed only for references to structured types, not to collections.
              if ((column.isReference()) && ((type instanceof StructuredType)))
              {
                datatypeString = "REF " + datatypeString;
              }
            }
          } else {
            datatypeString = "VARCHAR2(4000)";
          }
        }
        // An empty string here means no proxy type name was found, so the column's own datatype
        // string is used.
        if (datatypeString.equals(""))
        {
          datatypeString = column.getDatatypeString(this.storageDesign.getRDBMSType().getName());
          // UROWID gets an explicit size only when default settings are requested.
          if (datatypeString.equals("UROWID"))
          {
            if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
            {
              datatypeString = datatypeString + " (4000)";
            }
          }
        }
        if (datatypeString.equalsIgnoreCase("unknown"))
        {
          String nativeDataType = column.getNativeDataType();
          if (!table.getDesign().getSettings().isIncludeSchemaInDDL())
          {
            // A leading "REF " is removed before the schema is stripped and restored afterwards,
            // so only the type name loses its prefix.
            boolean isRef = nativeDataType.startsWith("REF ");
            if (isRef)
            {
              nativeDataType = nativeDataType.substring(4);
            }
            // drop the schema prefix together with its dot
            nativeDataType = nativeDataType.substring(
              nativeDataType.indexOf('.') + 1);
            if (isRef)
            {
              nativeDataType = "REF " + nativeDataType;
            }
          }
          datatypeString = nativeDataType;
        }
        appendStringWithSpace(buffer, datatypeString);
        // These checks run on the final string. A bare VARCHAR2, NVARCHAR2 or RAW with no size
        // counts as an error, and a bare CHAR or NCHAR only as a warning.
        if (datatypeString.equalsIgnoreCase("unknown"))
        {
          appendNewLine(buffer, prettyPrint, 0);
          appendStringWithSpace(buffer, "--  ERROR: Datatype UNKNOWN is not allowed");
          appendNewLine(buffer, prettyPrint, 5);
          incrementErrors();
        }
        else if ((datatypeString.equals("VARCHAR2")) || 
          (datatypeString.equals("NVARCHAR2")) || 
          (datatypeString.equals("RAW")))
        {
          appendNewLine(buffer, prettyPrint, 0);
          appendStringWithSpace(buffer, "--  ERROR: " + datatypeString + " size not specified");
          appendNewLine(buffer, prettyPrint, 5);
          incrementErrors();
        }
        else if ((datatypeString.equals("CHAR")) || 
          (datatypeString.equals("NCHAR")))
        {
          appendNewLine(buffer, prettyPrint, 0);
          appendStringWithSpace(buffer, "--  WARNING: CHAR size not specified");
          appendNewLine(buffer, prettyPrint, 5);
          incrementWarnings();
        }
        if ((tableProxy != null) && (!ext_table))
        {
          appendColumnOptions(buffer, column, columnProxy, prettyPrint);
          appendInlineRefConstraint(buffer, column, columnProxy, prettyPrint);
          appendColumnConstraints(buffer, column, columnProxy, prettyPrint);
        }
      }
      if ((tableProxy != null) && (!ext_table))
      {
        appendNestedColumnNotNullChecks(buffer, tableProxy, prettyPrint, false);
        // An inline primary key is written only for index-organized tables.
        if ("INDEX".equalsIgnoreCase(tableProxy.getOrganization()))
        {
          appendPKDefinitionConstraint(buffer, tableProxy, prettyPrint);
        }
        appendTableConstraintsDefinition(buffer, tableProxy, prettyPrint, false);
        appendSupplementalLoggings(buffer, tableProxy, prettyPrint);
      }
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer, ')');
    }
  }

  private void appendInlineRefConstraint(StringBuffer buffer, Column column, ColumnProxyOraclev9i columnProxy, boolean prettyPrint)
  {
    appendWithRowid(buffer, column, columnProxy, prettyPrint);
  }

  private void appendColumnRefConstraint(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint)
  {
    appendWithRowid(buffer, column, columnProxy, prettyPrint);
  }

  private void appendWithRowid(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint)
  {
    // WITH ROWID applies only to reference columns whose proxy flag is YES, case-insensitively.
    if ((column.isReference()) && ("YES".equalsIgnoreCase(columnProxy.getWithRowId())))
    {
      appendNewLine(buffer, prettyPrint, 2);
      appendStringWithSpace(buffer, "WITH");
      appendStringWithSpace(buffer, "ROWID");
    }
  }

  private void appendColumnOptions(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint)
  {
    appendWithDefaultDefinition(buffer, columnProxy);

    // An explicit NULL is written only when default settings are requested, since NULL is the
    // implied default.
    if (!column.getNullsAllowed())
    {
      appendNotNullDefinition(buffer, columnProxy, prettyPrint);
    }
    else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
    {
      appendString(buffer, ' ');
      appendStringWithSpace(buffer, "NULL");
    }
  }

  private void appendWithDefaultDefinition(StringBuffer buffer, ColumnProxyOracle columnProxy)
  {
    // When the storage design is not open, the default comes from the logical column, not the
    // proxy.
    boolean isSDOpen = columnProxy.getStorageDesign().isOpen();
    String defaultValue = "";
    Column column = columnProxy.getColumn();
    if (!isSDOpen)
    {
      defaultValue = column.getDefaultValue();
    }
    else
    {
      defaultValue = columnProxy.getDefaultValue();
    }
    if ((defaultValue != null) && (!"".equalsIgnoreCase(defaultValue)))
    {
      appendStringWithSpace(buffer, "DEFAULT");
      String dt = column.getDatatypeString(this.storageDesign.getRDBMSType().getName());
      // The datatype string is passed along so the default can be quoted according to the column's
      // type.
      String df = addQuotesToDefault(dt, defaultValue);
      appendStringWithSpace(buffer, df);
    }
  }

  private void appendColumnConstraints(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint)
  {
    if (SSBTableOraclev10g.willGenerateInlineColumnConstrOra(column, columnProxy))
    {
      if (column.isGenerateConstraintInDDL())
      {
        String text = column.getConstraintsText(this.storageDesign.getFormatedName(columnProxy));
        String cname = column.getConstraintName();
        if (!cname.equals(""))
        {
          if ((!cname.toUpperCase().startsWith("SYS_")) || (this.storageDesign.getDesign().getSettings().isIncludeSystemNames()))
          {
            // A constraint name longer than 30 characters is dropped and the check is emitted
            // unnamed. Names starting with SYS_ are kept only when system names are enabled.
            if (cname.length() <= 30)
            {
              appendStringWithSpace(buffer, "CONSTRAINT");
              appendStringWithSpace(buffer, this.storageDesign.getFormatedName(cname));
            }
          }
        }
        appendStringWithSpace(buffer, "CHECK");
        appendStringWithSpace(buffer, '(');
        appendString(buffer, text);
        appendStringWithSpace(buffer, ')');
        SSBTableOraclev10g.appendConstraintState(buffer, columnProxy, true, prettyPrint);
      }
    }
  }

  /**
   * Returns null when the table has no primary key. The table proxy's storage design must be a v9i
   * design, or the cast fails.
   */
  private PKProxyOraclev9i getPKProxy(TableProxyOracle tableProxy)
  {
    Table table = (Table)tableProxy.getObject();
    KeyObject pk = table.getPK();
    if (pk != null) 
    {
      return (PKProxyOraclev9i)((StorageDesignOraclev9i)tableProxy.getStorageDesign()).getPKProxySet().getProxy(pk.getObjectID());
    }
    return null;
  }

  /**
   * Writes the primary key of the table as separate ALTER TABLE statements into the outer buffer.
   * Nothing is written when the proxy is null, the table has no key, or the key is not marked for
   * generation.
   */
  private void appendPKDefinition(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint)
  {
    StringBuffer buffer = new StringBuffer();
    String advancedComment = "";
    
    if (tableProxy != null)
    {
      PKProxyOraclev9i pk = getPKProxy(tableProxy);
      if ((pk != null) && (pk.isMarkedGenerate()))
      {
        Index ind = (Index)pk.getObject();
        // The key is emitted only when it has a column list or an index expression. A key with
        // neither produces no output at all.
        if (!"".equalsIgnoreCase(pk.getColumns()) || !"".equals(ind.getIndexExpression()))
        {

          // Comments and the name-length error go straight into the outer buffer, so they appear
          // before the ALTER TABLE statement that is built in the local buffer.
          appendNewLine(oldbuffer, prettyPrint, 0);
          // A comment edited on the proxy takes precedence over the one on the index. The index
          // comment is used only when the proxy comment is unchanged or empty.
          if ((pk.isCommentChanged()) && (!"".equalsIgnoreCase(pk.getComment())))
          {
            appendComment(oldbuffer, pk);
          }
          else if (!"".equalsIgnoreCase(ind.getComment()))
          {
            appendComment(oldbuffer, ind);
          }
          String pkName = pk.getName();
          // A name that is too long still produces the statement. An error line is written above
          // it and the error count is raised.
          if (pkName.length() > tableProxy.getMaxNameLength())
          {
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendStringWithSpace(oldbuffer, "--  ERROR: PK name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
            appendNewLine(oldbuffer, prettyPrint, 0);
            incrementErrors();
          }

          appendStringWithSpace(buffer, "ALTER");
          appendStringWithSpace(buffer, "TABLE");
          appendStringWithSpace(buffer, this.storageDesign.getFormatedLongNameDDL(tableProxy));
          // Captures only the "ALTER TABLE name" prefix, before the newline and ADD clause, for
          // use as the comment text passed to appendToBuffer.
          advancedComment = buffer.toString();
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, "ADD");
          appendStringWithSpace(buffer, "CONSTRAINT");
          appendStringWithSpace(buffer, this.storageDesign.getFormatedName(pk));
          appendStringWithSpace(buffer, "PRIMARY KEY");
          appendStringWithSpace(buffer, '(');
          // A function-based key uses its index expression in place of the column list. An empty
          // expression means the key is on plain columns.
          if ("".equals(ind.getIndexExpression()))
            appendStringWithSpace(buffer, pk.getColumns(this.storageDesign));
          else
            appendStringWithSpace(buffer, ind.getIndexExpression());
          appendStringWithSpace(buffer, ')');
          // Any value other than NO, including an empty value, is treated as deferrable.
          if (!"NO".equalsIgnoreCase(pk.getDeferrable()))
          {
            appendStringWithSpace(buffer, "DEFERRABLE");
            if ("DEFERRED".equalsIgnoreCase(pk.getInitially()))
            {
              appendStringWithSpace(buffer, "INITIALLY");
              appendStringWithSpace(buffer, "DEFERRED");
            }
            else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
            {
              appendStringWithSpace(buffer, "INITIALLY");
              appendStringWithSpace(buffer, "IMMEDIATE");
            }
          }
          else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
          {
            appendStringWithSpace(buffer, "NOT");
            appendStringWithSpace(buffer, "DEFERRABLE");
          }
          if (!"NO".equalsIgnoreCase(pk.getUsingIndex()))
          {
            appendUsingIndex(buffer, pk, prettyPrint);
          }
          // With default settings on, both the enable and validate states are always spelled out.
          // Any value other than YES counts as DISABLE or NOVALIDATE.
          if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
          {
            if ("YES".equalsIgnoreCase(pk.getEnable()))
            {
              appendStringWithSpace(buffer, "ENABLE");
            }
            else
            {
              appendStringWithSpace(buffer, "DISABLE");
            }
            if ("YES".equalsIgnoreCase(pk.getValidate()))
            {
              appendStringWithSpace(buffer, "VALIDATE");
            }
            else
            {
              appendStringWithSpace(buffer, "NOVALIDATE");
            }
          }
          else
          {
            // Without default settings, only non-default states are written. ENABLE is omitted and
            // VALIDATE is written only after DISABLE. NOVALIDATE is written whenever validate is
            // not YES, even for an enabled key.
            if (!"YES".equalsIgnoreCase(pk.getEnable()))
            {
              appendStringWithSpace(buffer, "DISABLE");
              if ("YES".equalsIgnoreCase(pk.getValidate())) {
                appendStringWithSpace(buffer, "VALIDATE");
              }
            }
            if (!"YES".equalsIgnoreCase(pk.getValidate())) {
              appendStringWithSpace(buffer, "NOVALIDATE");
            }
          }
          // The statement is flushed into the outer buffer before the line finisher, then the
          // finisher and newline are flushed in a second call; both calls pass the same comment
          // text.
          appendToBuffer(oldbuffer, buffer, advancedComment);
          appendLineFinisher(buffer, prettyPrint);
          appendNewLine(buffer, prettyPrint, 0);
          appendToBuffer(oldbuffer, buffer, advancedComment);
          // Counts once per primary key emitted, whether or not a RELY statement follows.
          incrementAlterTable();

          // RELY is issued as a separate ALTER ... MODIFY CONSTRAINT statement after the ADD
          // CONSTRAINT statement. The comparison here is case-sensitive, unlike the other flag
          // checks, so only the exact value "YES" triggers it.
          if (pk.getRely().equals("YES"))
          {
            appendStringWithSpace(buffer, "ALTER");
            appendStringWithSpace(buffer, "TABLE");
            appendStringWithSpace(buffer, this.storageDesign.getFormatedLongNameDDL(pk.getTableProxy()));
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "MODIFY");
            appendStringWithSpace(buffer, "CONSTRAINT");
            appendStringWithSpace(buffer, this.storageDesign.getFormatedName(pk));
            // The comment text is captured before RELY is appended, so it ends at the constraint
            // name.
            advancedComment = buffer.toString();
            appendStringWithSpace(buffer, "RELY");
            appendToBuffer(oldbuffer, buffer, advancedComment);
            appendNewLine(buffer, prettyPrint, 0);
            appendLineFinisher(buffer, prettyPrint);
            appendNewLine(buffer, prettyPrint, 0);
            appendToBuffer(oldbuffer, buffer, advancedComment);
            incrementAlterTable();
          }
        }
      }
    }
  }
}
