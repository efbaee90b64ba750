/*
 * Validates a caller-supplied SQL filter (a WHERE clause) for one table, which may sit behind a
 * cloud database link, and answers with a JSON verdict. doPost reads the size-checked JSON body
 * and runs securityCheck on the raw owner, table, filter and link name. It then loads the table's
 * visible column names with getColumnNames and passes them with the filter to a token parser. Only
 * if the parser returns 0 does it run a one-row trial query, so the database itself reports syntax
 * errors. The verdict is wrapped in ValidationResult and written out by reportResults, and every
 * query runs on the single injected connection held in a field.
 */
package oracle.dataingest.ords.whereclausefilter;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.json.Json;
import javax.json.JsonObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dataingest.databaseutil.DataCopyDBUtils;
import oracle.dataingest.metadata.model.CloudDatabaseLink;
import oracle.dataingest.model.ADPDIRunTimeException;
import oracle.dataingest.model.SourceObject;
import oracle.dataingest.parser.ValidationTokenParser;
import oracle.dataingest.security.ParameterSecurityCheck;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

@Dispatches(
  @PathTemplate(
    value = "/_adpdi/whereclausevalidation",
    methods = {"POST"}
  )
)
@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules")
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class ADPDIWhereClauseValidation
  extends HttpServlet
{
  // Injected under the name "ords" and cast to OracleConnection for name quoting and statements,
  // so it has to be an Oracle JDBC connection.
  private final Connection conn;
  private final Log log;
  private final ObjectMapper jsonMapper;
  // Builds the JsonGenerator over each response writer, and jsonMapper serializes the
  // ValidationResult into it.
  private final JsonFactory jsonFactory;
  private static final long serialVersionUID = -7142806878758849926L;
  // Compared only with the request's declared Content-Length, not with the characters actually
  // read.
  private static final int MAX_PAYLOAD_SIZE = 32768;

  @Inject
  ADPDIWhereClauseValidation(
    @Named("ords")
      final Connection conn,
    Log log,
    ObjectMapper jsonMapper)
  {
    this.conn = conn;
    this.log = log;
    this.jsonMapper = jsonMapper;
    this.jsonFactory = new JsonFactory();
  }

  @Override
  protected void doPost(
    HttpServletRequest req,
    HttpServletResponse resp) throws ServletException, IOException, ADPDIRunTimeException
  {
    String ownerPayloadParam = "owner";
    String tableNamePayloadParam = "tableName";
    String filterPayloadParam = "filter";
    String linkNamePayloadParam = "linkName";

    String dataPayload = getPayloadBody(req);

    // readObject throws if the body is not a single JSON object, and getString throws when a key
    // is missing or not a string, so all four keys are required.
    JsonObject payloadBody = Json.createReader(new StringReader(dataPayload)).readObject();

    String owner = payloadBody.getString("owner");
    String tableName = payloadBody.getString("tableName");
    String filter = payloadBody.getString("filter");

    // Trimming lets the leading "WHERE" test and the length checks below ignore surrounding
    // whitespace.
    if (filter != null)
      filter = filter.trim();
    else
      filter = "";

    String pdbCloudLinkName = payloadBody.getString("linkName");

    boolean sqlSyntaxErrorFlag = false;
    ValidationResult validationResult = null;

    // Runs on the unquoted link name, before enquoteName changes it, and stops the request with a
    // ServletException on any failed check.
    boolean secResult = securityCheck(owner, tableName, filter, pdbCloudLinkName, conn);

    if (!secResult)
      throw new ServletException("Security Check failed, invalid parameter value found");

    // An empty link name is left unquoted, and CloudDatabaseLink is still built from it.
    if ((pdbCloudLinkName != null) && (pdbCloudLinkName.length() > 0))
      pdbCloudLinkName = DataCopyDBUtils.enquoteName((OracleConnection)conn, pdbCloudLinkName);

    CloudDatabaseLink cloudDBLink = new CloudDatabaseLink(pdbCloudLinkName);

    List<String> columnNames = getColumnNames(owner, tableName, cloudDBLink);

    // The column names handed to the parser are already enquoted by getColumnNames.
    ValidationTokenParser tokenParser = new ValidationTokenParser(filter, columnNames);

    ValidationTokenParser.ValidationResult validationTokenResult = tokenParser.validate();

    // The trial query runs only for parser result 0; any other parser result is reported as it is.
    if (validationTokenResult.getResult() == 0) {
      String qOwner = DataCopyDBUtils.enquoteName((OracleConnection)this.conn, owner);
      String qTableName = DataCopyDBUtils.enquoteName((OracleConnection)this.conn, tableName);

      String rowNumFilter = "";

      // The joining "and" is needed only when a filter precedes it; for example "a = 1" gives
      // "where a = 1 and rownum < 2" and an empty filter gives "where  rownum < 2".
      if (filter.length() > 0)
      {
        rowNumFilter = " and rownum < 2";
      } else {
        rowNumFilter = " rownum < 2";
      }
      // substring(6) drops the five letters plus one following character, so "WHERE x = 1" becomes
      // "x = 1"; rowNumFilter was already chosen, which is fine because the rest is still
      // non-empty.
      if ((filter.length() > 5) && (filter.substring(0, 5).toUpperCase().equals("WHERE")))
      {
        filter = filter.substring(6);
      }

      StringBuilder sqlQryBuilder = new StringBuilder();
      sqlQryBuilder.append("select * from ").append(qOwner).append(".").append(cloudDBLink.appendDBLinkName(qTableName)).append(" where ").append(filter).append(rowNumFilter);

      // The rows are read and discarded; only whether parsing and execution raise a SQLException
      // matters, and rownum < 2 limits the work to one row.
      try (OraclePreparedStatement ps = (OraclePreparedStatement)this.conn.prepareStatement(sqlQryBuilder.toString())) {
        try (OracleResultSet rs = (OracleResultSet)ps.executeQuery()) {
          while(rs.next()) {

          }
        }

      }
      catch (SQLException se)
      {
        // A database error overrides the parser's verdict with result 4 and the driver's message,
        // and the flag picks that message for the response.
        sqlSyntaxErrorFlag = true;

        validationTokenResult.setResult(4);
        validationTokenResult.setValidationResultText(se.getLocalizedMessage());
      }

    }

    if (!sqlSyntaxErrorFlag)
    {
      // getInvalidToken() is dereferenced here, so the parser result has to carry a token object
      // even when validation passes.
      validationResult = new ValidationResult(validationTokenResult.getResult(), validationTokenResult.getInjectionResultText(), validationTokenResult.getInvalidToken().getValue());
    }
    else
    {
      validationResult = new ValidationResult(validationTokenResult.getResult(), validationTokenResult.getValidationResultText(), "");
    }

    // reportResults sets the content type again from ContentTypes.JSON once the writer is open.
    resp.setContentType("application/json");
    resp.setCharacterEncoding("UTF-8");

    reportResults(req, resp, validationResult);
  }

  // Returns the enquoted names of the table's non-hidden columns in column_id order, one per
  // column_id, read from SYS.ALL_TAB_COLS over the link if one is set; an unknown table yields an
  // empty list and a SQL error becomes InternalServerException.
  private List<String> getColumnNames(String owner, String tableName, CloudDatabaseLink cloudDBLink)
    throws InternalServerException
  {
    List<String> columnNames = new ArrayList<>();

    StringBuilder sqlMetadataQryBuilder = new StringBuilder();

    // COLLATE BINARY forces exact, case-sensitive matching of owner and table name, and the
    // secondary order by data_type_owner decides which row of a repeated column_id comes first.
    sqlMetadataQryBuilder.append("select column_name, column_id, hidden_column from ").append(cloudDBLink.appendDBLinkName("SYS.ALL_TAB_COLS")).append(" where owner COLLATE BINARY = ? COLLATE BINARY").append(" and").append(" table_name COLLATE BINARY = ? COLLATE BINARY").append(" order by column_id asc, data_type_owner asc nulls last");

    // Both start at 0, meaning no row seen yet; rs.getInt returns 0 for a NULL column_id.
    Integer lastColumnId = Integer.valueOf(0);
    Integer currentColumnId = Integer.valueOf(0);

    String columnNameParam = "column_name";
    String columnIdParam = "column_id";
    String hiddenColumnParam = "hidden_column";
    try
    {
      try (OraclePreparedStatement ps = (OraclePreparedStatement)this.conn.prepareStatement(sqlMetadataQryBuilder.toString())) {
        ps.setString(1, owner);
        ps.setString(2, tableName);

        try (OracleResultSet rs = (OracleResultSet)ps.executeQuery()) {
          while (rs.next()) {
            String columnName = rs.getString("column_name");
            int columnId = rs.getInt("column_id");
            String hiddenColumn = rs.getString("hidden_column");

            // Hidden columns are skipped, as are further rows sharing the previous column id
            if ((hiddenColumn != null) && (hiddenColumn.equalsIgnoreCase("YES"))) {
              // Recording a hidden row's id makes a following visible row with the same id be
              // skipped.
              currentColumnId = Integer.valueOf(columnId);
              lastColumnId = currentColumnId;
            }
            else
            {
              // The second test also assigns currentColumnId; with rows (1,A), (2,B), (2,C) the
              // list is A then B, because C's id equals the last id 2; the first row is never
              // skipped since currentColumnId is still 0.
              if ((currentColumnId.intValue() > 0) && (
              (currentColumnId = Integer.valueOf(columnId)).equals(lastColumnId)))
              {
                continue;
              }

              currentColumnId = Integer.valueOf(columnId);

              columnName = DataCopyDBUtils.enquoteName((OracleConnection)this.conn, columnName);
              columnNames.add(columnName);

              lastColumnId = currentColumnId;
            }
          }
        }
      }

    }
    catch (SQLException se)
    {
      throw new InternalServerException(se, new Reason[0]);
    }

    return columnNames;
  }

  // The generator wraps the response writer and is closed by try-with-resources; any IOException
  // from creating or writing it becomes InternalServerException.
  private void reportResults(HttpServletRequest req, HttpServletResponse resp, ValidationResult validationResult)
  {
    try (JsonGenerator json = this.jsonFactory.createGenerator(resp.getWriter())) {
      resp.setContentType(ContentTypes.JSON.mediaType());

      try {
        this.jsonMapper.writeValue(json, validationResult);
      } catch (IOException e) {
        throw new InternalServerException(e, new Reason[0]);
      }

    }
    catch (IOException e)
    {
      throw new InternalServerException(e, new Reason[0]);
    }
  }

  // Returns false at once if the link name or the link's existence fails; otherwise it still runs
  // the schema, table and filter checks after one of them fails, and checks that owner and table
  // exist only when all of them passed.
  private boolean securityCheck(String owner, String tableName, String whereClause, String pdbCloudLinkName, Connection sourceConnection)
    throws ADPDIRunTimeException
  {
    boolean secResult = true;

    CloudDatabaseLink cloudDBLink = new CloudDatabaseLink(pdbCloudLinkName);

    ParameterSecurityCheck psc = new ParameterSecurityCheck(pdbCloudLinkName, "DATABASE_LINK", true, "", this.log);
    secResult = psc.checkParameter();

    if (!secResult)
      return false;

    // From here on empty values are rejected for the schema, table and filter checks, and the
    // connection is set for the lookups that follow.
    psc.setEmptyAllowed(false);
    psc.setConnection(sourceConnection);

    if ((pdbCloudLinkName != null) && (pdbCloudLinkName.length() > 0))
    {
      psc.setParameterType("DATABASE_LINK");
      psc.setParameterValue(pdbCloudLinkName);

      secResult = psc.checkIfDatabaseLinkExists(pdbCloudLinkName);

      if (!secResult)
      {
        return false;
      }
    }

    psc.setParameterType("SCHEMA");
    psc.setParameterValue(owner);
    if (!psc.checkParameter())
      secResult = false;

    psc.setParameterType("TABLE");
    psc.setParameterValue(tableName);
    if (!psc.checkParameter())
      secResult = false;

    psc.setParameterType("WHERE_CLAUSE");
    psc.setParameterValue(whereClause);

    if (!psc.checkParameter())
      secResult = false;

    if (secResult) {
      SourceObject tableObj = new SourceObject();
      tableObj.setOwner(owner);
      tableObj.setName(tableName);

      psc.setTableObj(tableObj);

      // Uses the link so the table is looked up on the same database that the trial query will
      // hit.
      if (!psc.checkSourceOwnerAndTableNameExists(tableObj, cloudDBLink)) {
        secResult = false;
      }

    }

    return secResult;
  }

  // Joins lines without separators, so line breaks in the body are dropped; a declared length
  // above 32768 raises an IOException before anything is read.
  public static String getPayloadBody(HttpServletRequest request) throws IOException
  {
    int payloadSize = request.getContentLength();

    if (payloadSize > MAX_PAYLOAD_SIZE) {
      throw new IOException("Maximum payload body size exceeded.");
    }
    StringBuilder buffer = new StringBuilder();
    BufferedReader reader = request.getReader();

    String line;
    while ((line = reader.readLine()) != null) {
      buffer.append(line);
    }
    String data = buffer.toString();

    return data;
  }

  // The response body; Jackson writes it through the getters as result, message and
  // invalidTokenStr, and the no-argument constructor and setters also let it be read back.
  protected static class ValidationResult
  {
    /**
     * The parser's code, or 4 when the trial query failed.
     */
    int result;
    String message;
    String invalidTokenStr;

    public ValidationResult()
    {
    }

    public ValidationResult(int result, String message, String invalidTokenStr)
    {
      this.result = result;
      this.message = message;
      this.invalidTokenStr = invalidTokenStr;
    }

    public String getInvalidTokenStr() {
      return this.invalidTokenStr;
    }

    public String getMessage() {
      return this.message;
    }

    public int getResult() {
      return this.result;
    }

    public void setInvalidTokenStr(String invalidTokenStr) {
      this.invalidTokenStr = invalidTokenStr;
    }

    public void setMessage(String message) {
      this.message = message;
    }

    public void setResult(int result) {
      this.result = result;
    }
  }
}
