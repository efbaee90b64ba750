/*
 * Finds the result columns of a SQL query and returns them as OpenAPI response parameters. The
 * constructor builds one PL/SQL call that uses DBMS_SQL to parse the query text, describe its
 * columns and return them as JSON through an OUT bind. getSQLParameters binds the query, runs the
 * call on the injected connection and passes the JSON text to buildParametersFromJSON. That method
 * turns each described column into an OUT Parameter. If the call fails with a SQLException, a
 * warning is logged and the caller gets an empty list instead of an exception.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Parameter;

@Provides
public class SQLParameters {
  /**
   * Every describe call runs on this connection. Only the BindableCall opened on it is closed
   * here, by the try-with-resources in getSQLParameters; the connection itself is left open.
   */
  private final Connection conn;
  private final JDBCStatements jdbc;
  /**
   * Built once and reused by every getSQLParameters call, so the PL/SQL text is assembled a single
   * time per instance.
   */
  private final Statement querycolumnsMeta;
  private final JSONObjects jsonObjects;
  private final Log log;
  private final oracle.dbtools.rest.metadata.catalog.swagger.ORDSTypes types;

  @Inject
  public SQLParameters(Connection conn, JDBCStatements jdbc, Statements stmts, JSONObjects jsonObjects, Log log,
      oracle.dbtools.rest.metadata.catalog.swagger.ORDSTypes types) {
    this.conn = conn;
    this.jdbc = jdbc;
    // These parameter names must match the :json_columns and :query placeholders in
    // QUERY_COLUMNS_META. json_columns is declared OUT, so its value can be read from the results
    // after execution.
    this.querycolumnsMeta = stmts.call().append(QUERY_COLUMNS_META)
        .parameter("json_columns", String.class, ParameterAccess.OUT).parameter("query", String.class).build();
    this.jsonObjects = jsonObjects;
    this.log = log;
    this.types = types;
  }

  /**
   * The PL/SQL block calls DBMS_SQL.PARSE and DESCRIBE_COLUMNS3 on the source; its EXECUTE line is
   * commented out. The returned list follows the order in which DESCRIBE_COLUMNS3 reports the
   * columns.
   */
  public List<Parameter> getSQLParameters(String source) {
    // Starts empty so that, if the call throws, buildParametersFromJSON sees an empty string and
    // returns an empty list.
    String rawJSON = "";
    try (BindableCall query = jdbc.call(conn, querycolumnsMeta)) {
      // json_columns is a declared parameter of the statement, so it is bound here as well; its
      // real value is read back from the results after execution.
      ImmutableMap<String, Object> parameters = Immutables.maps().builder().add("query", source)
          .add("json_columns", rawJSON).build();
      query.bind(parameters);
      BindableCallResults result = query.execute();
      // The block builds text like {"cols":[{"col_name" : "ID",...},...]} by appending one object
      // per column, trimming the trailing comma and closing the array.
      rawJSON = result.get("json_columns", String.class);
    } catch (SQLException e) {
      // No Parameters
      log.warning("Could not retrieve column information.");
    }
    // Reached both on success and after a logged SQLException; in the second case rawJSON is still
    // empty.
    return buildParametersFromJSON(rawJSON);
  }

  /**
   * Expects the document written by QUERY_COLUMNS_META: a root object whose "cols" array holds one
   * object per column, with col_name, col_type_name and col_type_gen_name read here.
   */
  private List<Parameter> buildParametersFromJSON(String rawJSON) {
    List<Parameter> paramList = new ArrayList<Parameter>();
    // Null or empty input, as after a failed describe call, skips parsing and yields an empty
    // list.
    if (!NullOrEmpty.nullOrEmpty(rawJSON)) {
      // The cast relies on the top-level value being an object, which the block always produces.
      JSONObject root = (JSONObject) jsonObjects.read(rawJSON);
      // A query with no columns still yields a valid document, {"cols":[]}. That is because the
      // block trims only a trailing comma, so the '[' is kept when no column was appended.
      JSONArray columns = (JSONArray) root.get("cols");
      for (Object columnObject : columns.values()) {
        final JSONObject column = (JSONObject) columnObject;
        Parameter param = new Parameter();
        param.isAutoREST = false;
        // The display name is lowercased with Locale.ROOT so the result does not depend on the
        // server's default locale. For example, "EMP_ID" becomes "emp_id", while bindName on the
        // next assignment keeps "EMP_ID".
        param.name = (String) column.get("col_name");
        if (param.name != null) {
          param.name = param.name.toLowerCase(Locale.ROOT);
        }
        param.bindName = (String) column.get("col_name");
        param.sourceType = "RESPONSE";
        param.accessMethod = "OUT";
        // The reported type name comes first. Only when it is null or empty does the code fall
        // back to col_type_gen_name, the generic name the block picks from the numeric col_type,
        // and that value is normalized through types.
        param.paramType = (String) column.get("col_type_name");
        if (NullOrEmpty.nullOrEmpty(param.paramType)) {
          param.paramType = types.normalizeComplexType((String) column.get("col_type_gen_name"));
        }
        param.accessMethod = "OUT";
        // Comments are set to empty rather than left unset.
        param.comments = "";
        paramList.add(param);
      }
    }
    return paramList;
  }

  // Describes the columns of the :query statement and returns them as JSON in :json_columns
  private static final String QUERY_COLUMNS_META =
      "DECLARE\n"
          + " c           NUMBER;\n"
          + " d           NUMBER;\n"
          + " col_cnt     INTEGER;\n"
          + " f           BOOLEAN;\n"
          + " rec_tab     DBMS_SQL.DESC_TAB3;\n"
          + " col_num    NUMBER;\n"
          + " l_json     varchar2(32000) :='{\"cols\":[';\n"
          + " function print_rec(rec in DBMS_SQL.DESC_REC3) return varchar2 as\n"
          + " BEGIN\n"
          + "   return '{'||\n"
          + "   '\"col_name\" : \"'||rec.col_name||'\",'\n"
          + "   || '\"col_type_name\" : \"'||rec.col_type_name||'\",'\n"
          + "   ||'\"col_type_name_len\" : \"'|| rec.col_type_name_len||'\",'\n"
          + "   ||'\"col_type\" : \"'||rec.col_type||'\",'\n"
          + "   ||'\"col_type_gen_name\" : \"'||case\n"
          + "   when rec.col_type = 1 then 'VARCHAR2'\n"
          + "   when rec.col_type = 2 then 'NUMBER'\n"
          + "   when rec.col_type = 8 then 'LONG'\n"
          + "   when rec.col_type =  9 then 'VARCHAR'\n"
          + "   when rec.col_type =  11 then 'ROWID'\n"
          + "   when rec.col_type =  12 then 'DATE'\n"
          + "   when rec.col_type =  23 then 'RAW'\n"
          + "   when rec.col_type =  69 then 'ROWID'\n"
          + "   when rec.col_type =  96 then 'CHAR'\n"
          + "   when rec.col_type =  100 then 'BINARY_FLOAT'\n"
          + "   when rec.col_type =  101 then 'BINARY_DOUBLE'\n"
          + "   when rec.col_type =  105 then 'MLSLABEL'\n"
          + "   when rec.col_type =  106 then 'MLSLABEL'\n"
          + "   when rec.col_type =  112 then  'CLOB'\n"
          + "   when rec.col_type =  113 then 'BLOB'\n"
          + "   when rec.col_type =  114 then 'BFILE'\n"
          + "   when rec.col_type =  115 then 'CFILE'\n"
          + "   when rec.col_type =  178 then 'TIME'\n"
          + "   when rec.col_type =  179 then 'TIME WITH TIME ZONE'\n"
          + "   when rec.col_type =  180 then 'TIMESTAMP'\n"
          + "   when rec.col_type =  181 then 'TIMESTAMP WITH TIME ZONE'\n"
          + "   when rec.col_type =  208 then 'UROWID'\n"
          + "   when rec.col_type =  231 then 'TIMESTAMP WITH LOCAL TIME ZONE'\n"
          + "   when rec.col_type =  182 then 'INTERVAL YEAR TO MONTH'\n"
          + "   when rec.col_type =  183 then 'INTERVAL DAY TO SECOND'\n"
          + "   else 'OTHER'\n" + "end||'\",'\n"
          + "   ||'\"col_null_ok\" : \"'|| case when rec.col_null_ok then 'true' else" + "'false' end || '\"'\n"
          + "   ||'},';\n" + " END;\n" + "BEGIN\n" + " c := DBMS_SQL.OPEN_CURSOR;\n"
          + " DBMS_SQL.PARSE(c, :query, DBMS_SQL.NATIVE);\n" + " --d := DBMS_SQL.EXECUTE(c);\n"
          + " DBMS_SQL.DESCRIBE_COLUMNS3(c, col_cnt, rec_tab);\n" + "/*\n"
          + "* Following loop could simply be for j in 1..col_cnt loop.\n"
          + "* Here we are simply illustrating some PL/SQL table\n" + "* features.\n" + "*/\n"
          + " col_num := rec_tab.first;\n" + " IF (col_num IS NOT NULL) THEN\n" + "   LOOP\n"
          + "     l_json := l_json || print_rec(rec_tab(col_num));\n"
          + "     col_num := rec_tab.next(col_num);\n" + "     EXIT WHEN (col_num IS NULL);\n" + "   END LOOP;\n"
          + " END IF;\nl_json := rtrim(l_json, ',') || ']}';\n" + " DBMS_SQL.CLOSE_CURSOR(c);\n"
          + " :json_columns := l_json;\n"
          + "EXCEPTION\n"
          + " WHEN OTHERS THEN\n"
          + "   IF DBMS_SQL.IS_OPEN(c) THEN\n"
          + "     DBMS_SQL.CLOSE_CURSOR(c);\n"
          + "   END IF;\n"
          + "   RAISE;\n"
          + "END;\n";

}
