/*
 * Wraps the database's DBMS_CLOUD PL/SQL package behind one JDBC connection. It builds and runs
 * copy_data and create_external_table calls, validates external tables, reads their log and bad
 * tables, puts and deletes bucket objects, manages credentials and drops tables. A caller first
 * runs startService or restartService, which set _conn and reset _exitCode; every later call reads
 * that shared state. Most database calls go through lock()/unlock() unless the caller declared the
 * connection already locked. Failures are recorded in _exitCode and written to the optional
 * ToolLogger.
 */
package oracle.dbtools.raptor.deployment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.util.Logger;

/**
 * Holds one connection plus per-session state: the schema used to qualify bare table names, the
 * last copy operation id, the last exit code and the separator placed after commas in generated
 * argument lists.
 */
public class DbmsCloudAPI {
  /**
   * Text fragments used to assemble named-parameter PL/SQL argument lists such as table_name =>
   * 'T'.
   */
  private static final String CLOSEP = ")";
  private static final String COMMA = ",";
  private static final String COPY_DATA = "copy_data";
  private static final String CREDENTIAL_NAME = "credential_name => ";
  private static final String DBMS_CLOUD_OWNER = "C##CLOUD$SERVICE";
  private static final String DBMS_CLOUD = "dbms_cloud";
  private static final String DOT = ".";
  private static final String EXT_TAB = "create_external_table";
  private static final String FILE_URI_LIST = "file_uri_list => ";
  private static final String NL = "\n";
  private static final String OPENP = "(";
  private static final String SINGLEQ = "'";
  private static final String SPACE = " ";
  private static final String TABLE_NAME = "table_name => ";


  /**
   * Set by startService, restartService or cloneAndValidateConnection; the database methods all
   * read it and do not open their own connection.
   */
  Connection _conn;
  String _connName;
  String _connUser;
  String _schema;
  /**
   * When true, lock() and unlock() skip LockManager because the caller already holds the lock on
   * _conn.
   */
  boolean _isConnLocked = false;
  /**
   * Chooses ConnectionResolver.getUniqueConnection (true) or getConnection (false) whenever the
   * connection is resolved from _connName.
   */
  boolean _isClone = false;
  /**
   * Outcome of the most recent step; startService and restartService reset it to EXIT_SUCCESS, and
   * failure handlers replace it with EXIT_SEVERE, EXIT_ERROR or EXIT_WARNING.
   */
  ExitCode _exitCode;
  ToolLogger _tLogger;
  /**
   * Operation id from the last doCopy; set to null at the start of each doCopy, so it stays null
   * when the lock is not obtained.
   */
  BigDecimal _operationId;
  /**
   * Appended after each comma in generated argument lists; the default newline puts each named
   * argument on its own line.
   */
  String _spacing = NL;


  /**
   * Without a logger, every tLog and tLogException call does nothing.
   */
  public DbmsCloudAPI() {
    this(null);
  }

  public DbmsCloudAPI(ToolLogger tLogger) {
    _tLogger = tLogger;
  }

  /**
   * Pass true when the caller manages LockManager itself, so this object neither takes nor
   * releases the lock.
   */
  public void isConnLocked(boolean isConnLocked) {
    _isConnLocked = isConnLocked;
  }

  public void setTLogger(ToolLogger tLogger) {
    _tLogger = tLogger;
  }

  /**
   * Stores the name and clone flag, resets the exit code, then resolves the connection and default
   * schema through cloneAndValidateConnection. A non-empty message from that step becomes
   * EXIT_SEVERE, with the start-error text as its short message, and is returned to the caller.
   */
  public ExitCode startService(String connName, boolean isClone) {
    _connName = connName;
    _isClone = isClone;
    setExitCode(ExitCode.EXIT_SUCCESS);

    String msg = cloneAndValidateConnection();
    if (!msg.isEmpty()) {
      ExitCode exitCode = ExitCode.EXIT_SEVERE;
      exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_START_ERR") + " ");
      exitCode.setMessage(getExitCode().getShortMessage() + msg);
      setExitCode(exitCode);
    }

    return getExitCode();
  }

  /**
   * Takes an already open connection as is; _connUser and _schema are not filled here, so addUser
   * relies on a schema given through setSchema.
   */
  public ExitCode startService(String connName, Connection conn) {
    _connName = connName;
    _conn = conn;
    setExitCode(ExitCode.EXIT_SUCCESS);
    return getExitCode();
  }

  /**
   * Re-resolves the connection from the _connName stored by startService, leaving _schema and
   * _connUser unchanged; a resolution failure becomes EXIT_SEVERE and is logged as a warning
   * rather than thrown.
   */
  public ExitCode restartService(boolean isClone) {
    _isClone = isClone;
    setExitCode(ExitCode.EXIT_SUCCESS);

    try {
      if (_isClone) {
        _conn = ConnectionResolver.getUniqueConnection(_connName);
      } else {
        _conn = ConnectionResolver.getConnection(_connName);
      }
    } catch (Exception e) {
      ExitCode exitCode = ExitCode.EXIT_SEVERE;
      exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_START_ERR") + " ");
      exitCode.setMessage(getExitCode().getShortMessage() + e.getLocalizedMessage());
      setExitCode(exitCode);
      Logger.warn(DbmsCloudAPI.class, e);
    }

    return getExitCode();
  }

  public void finishService() {
  }


  public ExitCode getExitCode() {
    return _exitCode;
  }

  public void setExitCode(ExitCode exitCode) {
    _exitCode = exitCode;
  }

  public Connection getConnection() {
    return _conn;
  }

  public String getConnectionUser() {
    return _connUser;
  }

  /**
   * Set this before startService(String, boolean) to keep cloneAndValidateConnection from
   * replacing it with the connection's user name; addUser prefixes bare table names with it.
   */
  public void setSchema(String schema) {
    _schema = schema;
  }

  /**
   * For example, passing " " instead of the default newline keeps a generated copy_data call on a
   * single line.
   */
  public void setSqlSpacing(String spacing) {
    _spacing = spacing;
  }

// COPY_DATA
  public static String COPY_DATA_PREFIX =
   "C##CLOUD$SERVICE.dbms_cloud.copy_data(\n";

  /**
   * Opens an anonymous block that declares a local copy_data procedure with OUT operation_id and
   * err_msg; the generated argument operation_id => operation_id binds to that OUT parameter.
   */
  public static String COPY_DATA_PROC1 =
    "declare " +
    " PROCEDURE copy_data (operation_id OUT NOCOPY NUMBER, err_msg OUT NOCOPY VARCHAR2) IS " +
    " BEGIN \n";

  /**
   * Closes the call and adds a handler that concatenates every UTL_CALL_STACK error message into
   * err_msg, so errors come back as an OUT value instead of being raised. The outer block then
   * binds ? 1 to the operation id and ? 2 to the error text, the positions that doCopy registers.
   */
  public static String COPY_DATA_PROC2 =
      "; \n" +
      "EXCEPTION WHEN OTHERS THEN    " +
      "FOR err_depth IN 1..UTL_CALL_STACK.ERROR_DEPTH LOOP " +
      "      err_msg := err_msg || UTL_CALL_STACK.ERROR_MSG (err_depth) || ' ';" +
      "    END LOOP; end; BEGIN \n" +
      "   copy_data(OPERATION_ID => ?, ERR_MSG => ?);\nend; \n";

  /**
   * Concatenates the owner-qualified copy_data opening with the argument list; unlike
   * getCopyDataProcedure, the result carries no bind markers and no surrounding block.
   */
  public String getCopyDataStatement(String tableName, String credentials, String fileUri, String schemaName,
                          String fields, String format) {
    StringBuffer sql = new StringBuffer();
    sql.append(COPY_DATA_PREFIX);
    sql.append(getCopyDataParms(tableName, credentials, fileUri, schemaName, fields, format));
    return sql.toString();
  }

  /**
   * Produces PROC1 + call + PROC2, the only shape doCopy can execute, because doCopy registers
   * exactly two OUT binds at positions 1 and 2.
   */
  public String getCopyDataProcedure(String tableName, String credentials, String fileUri, String schemaName,
                                           String fields, String format) {
    StringBuffer sql = new StringBuffer();
    sql.append(COPY_DATA_PROC1);
    sql.append(COPY_DATA_PREFIX);
    sql.append(getCopyDataParms(tableName, credentials, fileUri, schemaName, fields, format));
    sql.append(COPY_DATA_PROC2);
    return sql.toString();
  }

  /**
   * Emits arguments in a fixed order: table, credential, file URI, operation id, schema, optional
   * field list, format, and then the closing parenthesis. For table T, credential C, URI u, schema
   * S, no fields and format F with newline spacing, the result is table_name =>
   * 'T',\ncredential_name => 'C',\nfile_uri_list => 'u',\noperation_id =>
   * operation_id,\nschema_name => 'S',\nformat => F).
   */
  public String getCopyDataParms(String tableName, String credentials, String fileUri, String schemaName,
                          String fields, String format) {
    StringBuffer sql = new StringBuffer();
    sql.append("table_name => ");
    sql.append(toLiteral(tableName));
    sql.append(COMMA+_spacing);
    appendCredential(sql,credentials);
    appendFileUri(sql,fileUri);
    appendOperationId(sql);
    appendSchemaName(sql,schemaName);
    appendFields(sql,fields);
    appendFormat(sql,format);
    sql.append(CLOSEP);
    return sql.toString();
  }

  public BigDecimal getLastOperationId() {
    return _operationId;
  }
  /**
   * Expects text from getCopyDataProcedure. Under the lock it executes the block and reads both
   * OUT binds. A non-null err_msg sets EXIT_ERROR and throws a SQLException carrying that text.
   * When lock() fails, nothing runs, the success message is logged and null is returned.
   */
  public BigDecimal doCopy(String sql) throws SQLException {

    ExitCode exitCode = ExitCode.EXIT_SUCCESS;
    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_COPY_DATA")));
    tLog(sql);
    _operationId = null;
    String errMsg = null;
    CallableStatement stmt = null;

    if (lock()){
      try {
        stmt = _conn.prepareCall(sql.toString());
        stmt.registerOutParameter(1, java.sql.Types.NUMERIC);
        stmt.registerOutParameter(2, java.sql.Types.VARCHAR);
        stmt.execute();
        // The id is read before the error check, so getLastOperationId still gives the failed
        // operation's id after the throw.
        _operationId = stmt.getBigDecimal(1);
        tLog("Returned: OPERATION_ID => " + _operationId);
        errMsg = stmt.getString(2);

        if (errMsg != null) {
          exitCode = ExitCode.EXIT_ERROR;
          exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
          msg = getExitCode().getShortMessage() + errMsg;
          exitCode.setMessage(msg);
          setExitCode(exitCode);
          tLog(msg);
          tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_COPY_DATA")) + NL);
          // Thrown inside the try, so the finally block closes the statement and releases the lock
          // before the exception leaves.
          throw new SQLException(msg);
        }
      } finally {
        if (stmt != null) {
          stmt.close();
        }
        unlock();
      }
    }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_COPY_DATA")) + NL);

    return _operationId;
  }
  // CREATE_EXTERNAL_TABLE
  public static String EXT_TABLE_PREFIX =
    "C##CLOUD$SERVICE.dbms_cloud.create_external_table(\n";

  /**
   * Wrap the create_external_table text in JDBC call escape syntax inside createExternalTable.
   */
  public final static String dbms_cloudCreateExternalTablePrefix = "{call ";
  public final static String dbms_cloudCreateExternalTableSuffix = " }";

  /**
   * The result is meant for createExternalTable, which adds the {call and } wrappers itself.
   */
  public String getExtCreateTableStatement(String tableName, String credentials, String fileUri, String schemaName,
                                           String columns, String format) {
    StringBuffer sql = new StringBuffer();
    sql.append(EXT_TABLE_PREFIX);
    sql.append(getExtCreateTableParms(tableName, credentials, fileUri, schemaName, columns, format));
    return sql.toString();
  }

  /**
   * Unlike the copy_data list, this one has no operation_id or schema_name; the table name is
   * quoted as a plain literal, and the column list is left out when null or empty.
   */
  public String getExtCreateTableParms(String tableName, String credentials, String fileUri, String schemaName,
                                           String columns, String format) {
    StringBuffer sql = new StringBuffer();
    appendQSchemaTableName(sql,tableName);
    appendCredential(sql,credentials);
    appendFileUri(sql,fileUri);
    appendColumns(sql,columns);
    appendFormat(sql,format);
    sql.append(CLOSEP);
    return sql.toString();
  }

  /**
   * Executes the wrapped call under the lock. A SQLException sets EXIT_ERROR, is logged and is
   * rethrown as a new SQLException with the same message, SQL state and vendor code but not the
   * original as cause. If the lock is not obtained, nothing runs and success is logged.
   */
  public void createExternalTable(String sql) throws SQLException {
    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_XTAB")));

    CallableStatement stmt = null;

    if (lock()){
      try {
        stmt = _conn.prepareCall(dbms_cloudCreateExternalTablePrefix + sql + dbms_cloudCreateExternalTableSuffix);
        tLog(dbms_cloudCreateExternalTablePrefix + sql + dbms_cloudCreateExternalTableSuffix);
        stmt.execute();
      } catch (SQLException e) {
        ExitCode exitCode = ExitCode.EXIT_ERROR;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
        msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(e);
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_XTAB")) + NL);
        throw new SQLException(e.getLocalizedMessage(), e.getSQLState(), e.getErrorCode());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
        unlock();
      }
    }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_XTAB")) + NL);
  }

  // VALIDATE_EXTERNAL_TABLE
  private static String VALIDATE_EXTERNAL_TABLE =
    "declare " +
          " PROCEDURE validate_external_table (table_name IN VARCHAR2,operation_id OUT NOCOPY NUMBER,err_msg OUT NOCOPY VARCHAR2, schema_name IN VARCHAR2, row_count IN NUMBER) IS " +
          " BEGIN " +
          "   DBMS_CLOUD.validate_external_table(" +
          "    table_name      => table_name," +
          "    operation_id\t=> operation_id," +
          "    schema_name\t    => schema_name," +
          "    rowCount\t    => row_count," +
          "    STOP_ON_ERROR \t=> false); "+
          "EXCEPTION WHEN OTHERS THEN    " +
          "FOR err_depth IN 1..UTL_CALL_STACK.ERROR_DEPTH LOOP " +
          "      err_msg := err_msg || UTL_CALL_STACK.ERROR_MSG (err_depth) || ' ';" +
          "    END LOOP; end; BEGIN " +
          "   validate_external_table(TABLE_NAME => ?, OPERATION_ID => ?, ERR_MSG => ?, SCHEMA_NAME => ?, ROW_COUNT => ?); end; ";
  /**
   * Query prefixes; the caller appends the table name directly into the SQL text. For example,
   * getCountCloudTab("X", "10") runs select count(*) from X where rownum <= 10, and isDataRows
   * appends where rownum = 1 so the count can only be 0 or 1.
   */
  public final static String dbms_cloudGetValidateLog = "select record from ";
  public final static String dbms_cloudGetValidateBadCount = "select count(*) from ";
  public final static String dbms_cloudGetValidateBad = "select record from ";
  public final static String dbms_cloudGetCloudTabCount1 = "select count(*) from ";
  public final static String dbms_cloudGetCloudTabCount2 = " where rownum <= ";
  public final static String dbms_cloudGetXTabRows1 = "select count(*) from ";
  public final static String dbms_cloudGetXTabRows2 = " where rownum = 1";
  /**
   * Runs the VALIDATE_EXTERNAL_TABLE block, which has five binds: 1 table name IN, 2 operation id
   * OUT, 3 error text OUT, 4 schema IN and 5 row count IN, with STOP_ON_ERROR false. Unlike
   * doCopy, a returned error text does not throw: it sets EXIT_ERROR and still returns the
   * operation id so the validation logs can be read.
   */
  public BigDecimal validateExternalTable(String tableName, String schemaName, BigDecimal rowCount) throws SQLException {
    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");

    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_VALIDATE")));

    BigDecimal operationId = null;
    String errMsg = null;
    CallableStatement stmt = null;
    if (lock()){
      try {
        stmt = _conn.prepareCall(VALIDATE_EXTERNAL_TABLE);
        tLog(VALIDATE_EXTERNAL_TABLE);
        // A null row count or -1 is sent as 0. BigDecimal.equals compares scale, so -1.0 does not
        // match new BigDecimal(-1) and is passed through unchanged.
        if (rowCount != null && !rowCount.equals(new BigDecimal(-1))) {
          stmt.setBigDecimal(5, rowCount);
          tLog("ROWCOUNT => " + rowCount);
        } else {
          stmt.setBigDecimal(5, new BigDecimal(0));
          tLog("ROWCOUNT => 0");
        }
        stmt.setString(1, tableName);
        stmt.registerOutParameter(2, java.sql.Types.NUMERIC);
        stmt.registerOutParameter(3, java.sql.Types.VARCHAR);
        stmt.setString(4, schemaName);
        tLog(NL + "TABLE_NAME => " + tableName);
        tLog("SCHEMA_NAME => " + schemaName);
        stmt.execute();
        operationId = stmt.getBigDecimal(2);
        tLog(NL + "Returned: OPERATION_ID => " + operationId);
        errMsg = stmt.getString(3);
        if (errMsg != null) {
          ExitCode exitCode = ExitCode.EXIT_ERROR;
          exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
          msg = getExitCode().getShortMessage() + errMsg;
          setExitCode(exitCode);
          tLog(msg);
          tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_VALIDATE")) + NL);
          // The early return still runs the finally block, closing the statement and unlocking.
          return operationId;
        }
      } finally {
        if (stmt != null) {
          stmt.close();
        }
        unlock();
      }
    }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_VALIDATE")) + NL);
    return operationId;
  }

  public boolean logXTabLog(String xTabLogName, ArrayList<String> badFileNames, ArrayList<String> logFileNames)  {
    return logXTabLog(null, xTabLogName, badFileNames, logFileNames);
  }
  /**
   * Reads the record column of the named log table, logs each row and scans every record for names
   * ending in .bad and .log, appending them to the caller's lists. Lists are neither cleared nor
   * deduplicated. Returns whether any row was read. A SQLException is not thrown: it sets
   * EXIT_WARNING and returns the row flag as it stood when the error occurred.
   */
  public boolean logXTabLog(String schema, String xTabLogName, ArrayList<String> badFileNames, ArrayList<String> logFileNames)  {
    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_GET_LOG")));
    boolean isLogRows = false;
    ResultSet rs = null;
    String name = null;
    if (lock()){
      try {
        name = xTabLogName;
        String record = null;
        DBUtil dbUtil = DBUtil.getInstance(_conn);
        String sql = dbms_cloudGetValidateLog + name;
        tLog(sql);
        // An empty bind map is passed because the table name is already concatenated into the SQL
        // text.
        rs = dbUtil.executeQuery(sql, Collections.<String, Object>emptyMap());
        if (rs != null) {
          int fileIndex = -1;
          String badFileName;
          String logFileName;
          while (rs.next()) {
            isLogRows = true;
            record = rs.getString(1);
            // A null record is logged as a single space and is not scanned for file names.
            if (record == null) {
              record = " ";
            } else {

              // collect the bad and log file names mentioned in the record
              String searchString = record;
              // Each pass cuts the text up to and including the next .bad and keeps the rest. For
              // "f a_1.bad and b.bad ok", the first pass takes "f a_1.bad" and yields a_1.bad, the
              // second takes " and b.bad" and yields b.bad, and then " ok" has no match and ends
              // the loop. The loop also stops once 4 or fewer characters remain.
              while (searchString.length() > 4) {
                fileIndex = searchString.indexOf(".bad");
                if (fileIndex != -1) {
                  badFileName = getFileNameFromLog(searchString.substring(0,fileIndex+4));
                  if (!badFileName.isEmpty()) {
                    badFileNames.add(badFileName);
                  }
                  searchString = searchString.substring(fileIndex+4, searchString.length());
                } else {
                  searchString = "";
                }
              }
              // Restarts from the whole record so that .log names are found independently of the
              // .bad scan.
              searchString = record;
              while (searchString.length() > 4) {
                 fileIndex = searchString.indexOf(".log");
                 if (fileIndex != -1) {
                   logFileName = getFileNameFromLog(searchString.substring(0,fileIndex+4));
                   if (!logFileName.isEmpty()) {
                     logFileNames.add(logFileName);
                   }
                   searchString = searchString.substring(fileIndex+4, searchString.length());
                 } else {
                   searchString = "";
                 }
              }
            }
            tLog(record);
          }
        }
      } catch (SQLException e) {

        ExitCode exitCode = ExitCode.EXIT_WARNING;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
        msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(e);
        if (!isLogRows) {
          tLog(DbmsCloudResources.getString("DBMS_CLOUD_LOG_NO_ROWS"));
        }
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_GET_LOG")) + NL);
        return isLogRows;
      } finally {
        // Runs on every path, including the return from the catch block, so the result set is
        // closed and the lock released.
        DBUtil.closeResultSet(rs);
        unlock();
      }
    }
    if (!isLogRows) {
      tLog(DbmsCloudResources.getString("DBMS_CLOUD_LOG_NO_ROWS"));
    }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_GET_LOG")) + NL);
    return isLogRows;
  }

  public boolean logXTabBad(String xTabBadName)  {
    return logXTabBad(null, xTabBadName);
  }
  /**
   * Counts the rows of the named bad table and logs that count. Returns true only when a count
   * came back and parses as a number greater than zero; a lock failure leaves count null and gives
   * false.
   */
  public boolean logXTabBad(String schema, String xTabBadName)  {
    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_LOG_BAD")));
    String name = xTabBadName;
    String count = null;
    if (lock()){
      try {
        count = DBUtil.getInstance(_conn).executeReturnOneCol(dbms_cloudGetValidateBadCount + name, Collections.<String, Object>emptyMap());
        tLog(DbmsCloudResources.format("DBMS_CLOUD_VAL_XTAB_BAD_COUNT", name, count));
      } finally {
        unlock();
      }
    }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_LOG_BAD")) + NL);
    return count != null && Float.valueOf(count)>0;
  }

  public String getCountCloudTab(String xTabName) {
    return getCountCloudTab(xTabName, null);
  }
  /**
   * A null rowLimit counts every row; otherwise rownum caps the count. Returns the count as text,
   * or null if the lock was not obtained.
   */
  public String getCountCloudTab(String xTabName, String rowLimit) {
    String count = null;
    String limit = (rowLimit==null ? "" : dbms_cloudGetCloudTabCount2 + rowLimit);

    if (lock()) {
      try {
        count = DBUtil.getInstance(_conn).executeReturnOneCol(dbms_cloudGetCloudTabCount1 + xTabName + limit, Collections.<String, Object>emptyMap());
      } finally {
        unlock();
      }
    }
    return count;
  }

  /**
   * Count starts at "0", so a lock failure or a null result gives false; the name is
   * schema-qualified through addUser, and only the text "1" gives true.
   */
  public boolean isDataRows(String tabName) {
    String count = "0";
    if (lock()){
      try {
        count = DBUtil.getInstance(_conn).executeReturnOneCol(dbms_cloudGetXTabRows1 + addUser(tabName) + dbms_cloudGetXTabRows2, Collections.<String, Object>emptyMap());
      } finally {
        unlock();
      }
    }
    return (count!=null ? count.equals("1") : false);
  }

  /**
   * Used both as the probe object's name prefix and as its content.
   */
  private static String temp = "sqldev_temp";
  /**
   * Positional JDBC calls. putObject with a file list runs dbms_cloudPutObject and deleteOperation
   * runs dbms_cloudDeleteOperation directly; the other object and credential calls fetch their
   * text from DbmsCloudQuery and bind by name.
   */
  public final static String dbms_cloudPutObjectBlob = "{call C##CLOUD$SERVICE.DBMS_CLOUD.PUT_OBJECT(CREDENTIAL_NAME => ?, OBJECT_URI => ?,CONTENTS => ?,COMPRESSION => ?)}";
  public final static String dbms_cloudPutObject = "{call C##CLOUD$SERVICE.DBMS_CLOUD.PUT_OBJECT(CREDENTIAL_NAME => ?, OBJECT_URI => ?, DIRECTORY_NAME => ?, FILE_NAME => ?)}";
  public final static String dbms_cloudDeleteSingleObject = "{call C##CLOUD$SERVICE.DBMS_CLOUD.DELETE_OBJECT(CREDENTIAL_NAME => ?, OBJECT_URI => ?)}";
  public final static String dbms_cloudDeleteOperation = "{call C##CLOUD$SERVICE.DBMS_CLOUD.DELETE_OPERATION(ID => ?)}";
  public final static String dropTable = "drop table ";

  /**
   * Checks that a credential can write to and delete from a location by uploading a small probe
   * object and then removing it. Any failure sets EXIT_ERROR, is logged and is rethrown as a
   * SQLException through asSQLException.
   */
  public void testBucketUrl(String credentialName, String dest) throws SQLException  {
    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    String step = DbmsCloudResources.getString("DBMS_CLOUD_STEP_TEST_BUCKET");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", step));

    try {
      // A dest of bucket/dir becomes bucket/dir/sqldev_temp_<stamp>; a dest that already ends with
      // a slash gets no extra one.
      String tempName = (dest.endsWith("/") ? dest : dest + "/" ) + getTempName(temp);

      // The content is the bytes of the prefix text in the platform default charset.
      try (ByteArrayInputStream fis = new ByteArrayInputStream(temp.getBytes())) {
        putObject(credentialName, tempName, fis);
        fis.close();
      } catch (Throwable t) {
        ExitCode exitCode = ExitCode.EXIT_ERROR;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " " + step);
        msg = getExitCode().getShortMessage() + t.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(t);
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", step) + NL);
        throw (asSQLException(t));
      }

      try {
        deleteObject(credentialName, tempName);
        // Returning right after the delete means the success path ends here without the step-end
        // log lines.
        return;
      } catch (Throwable t) {
        ExitCode exitCode = ExitCode.EXIT_ERROR;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " " + step);
        msg = getExitCode().getShortMessage() + t.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(t);
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", step) + NL);
        throw (asSQLException(t));
      }

    } catch (Throwable t) {
      ExitCode exitCode = ExitCode.EXIT_ERROR;
      exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " " + step);
      msg = getExitCode().getShortMessage() + t.getLocalizedMessage();
      setExitCode(exitCode);
      tLogException(t);
      tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", step) + NL);
      throw (asSQLException(t));
    }
  }
  /**
   * Appends an underscore and the current time, formatted with the pattern shown, to the prefix so
   * repeated probes get different names.
   */
  public static String getTempName(String prefix) {
    SimpleDateFormat df = new SimpleDateFormat("yymmdd_HHmmssssss");
    StringBuilder dt = new StringBuilder(df.format(new Date()));
    return prefix + "_" + dt ;
  }

  /**
   * Uploads a stream as one object. The LinkedHashMap keeps the bind names in insertion order, and
   * COMPRESSION is bound as null. A missing query text for this connection throws before locking
   * and leaves the exit code unchanged. Failures that DBUtil records through getLastException are
   * rethrown, so they reach the same warning handler as thrown ones.
   */
  public void putObject(String credentialName, String dest, InputStream contents) throws SQLException  {

    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_DATA")));

    LinkedHashMap<String, Object> binds = new LinkedHashMap<String, Object>();
    binds.put("CREDENTIAL_NAME",credentialName);
    binds.put("OBJECT_URI",dest);
    binds.put("CONTENTS",contents);
    binds.put("COMPRESSION",null);
    String query = DbmsCloudQuery.getQuery("dbms_cloudPutObjectBlob", _conn);
    if (query==null){
      throw new SQLException(DbmsCloudResources.getString("DBMS_CLOUD_PKG_ERR"));
    }

    if (lock()) {
      try {
        DBUtil dbUtil = DBUtil.getInstance(_conn);
        dbUtil.execute(query, binds);
        SQLException e = dbUtil.getLastException();
        if (e != null){
          throw e;
        }
      } catch (SQLException e) {
        ExitCode exitCode = ExitCode.EXIT_WARNING;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
        msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(e);
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")) + NL);
        throw new SQLException(e.getLocalizedMessage(), e.getSQLState(), e.getErrorCode());
      } finally {
        unlock();
      }
    }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_DATA")) + NL);

  }

  /**
   * Copies files from the DATA_PUMP_DIR directory into objects next to the given bucket URI and
   * returns the accumulated object URIs. The root is the bucket text up to its last slash, so for
   * b/dir/file.csv and x_1.bad the object is b/dir/x_1.bad. A bucket without a slash is used whole
   * as the root. The first failure sets EXIT_WARNING and stops the loop by throwing.
   */
  public String putObject(String credentialName, String bucket, ArrayList<String> putFileNames, boolean logAdvice) throws SQLException  {
    String results = "";
    String separator = "";
    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_OBJECT")));

    if (putFileNames != null && !putFileNames.isEmpty()) {
      int i = bucket.lastIndexOf("/");
      String root = ( i < 0 ? bucket : bucket.substring(0, i));
      CallableStatement stmt = null;
      for (String badFile : putFileNames) {
        // File names without an underscore are skipped entirely, with no upload and no advice
        // message.
        int idx = badFile.indexOf("_");
        if (idx != -1) {
          if (lock()) {
            try {
              if (_tLogger != null) {
                tLog(dbms_cloudPutObject);
                tLog("CREDENTIAL_NAME => " + credentialName);
                tLog("OBJECT_URI => " + root + "/" + badFile);
                tLog("DIRECTORY_NAME => DATA_PUMP_DIR");
                tLog("FILE_NAME => " + badFile);
              }
              stmt = _conn.prepareCall(dbms_cloudPutObject);
              stmt.setString(1, credentialName);
              stmt.setString(2, root + "/" + badFile);
              stmt.setString(3, "DATA_PUMP_DIR");
              stmt.setString(4, badFile);
              stmt.execute();
              results = results + separator + root + "/" + badFile;
            } catch (SQLException e) {
              ExitCode exitCode = ExitCode.EXIT_WARNING;
              exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
              msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
              setExitCode(exitCode);
              tLogException(e);
              tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_OBJECT")) + NL);
              throw new SQLException(e.getLocalizedMessage(), e.getSQLState(), e.getErrorCode());
            } finally {
              if (stmt != null) {
                stmt.close();
              }
              unlock();
            }
          }
          if (logAdvice) {
            tLog(DbmsCloudResources.format("DBMS_CLOUD_COPY_BAD_ADVICE",root + "/" + putFileNames.get(0)));
          }
        }
      }
      tLog(msg);
      tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_OBJECT")) + NL);
    }
    return results;
  }

  /**
   * Uses the same root derivation and underscore filter as putObject with a file list, so it
   * targets the objects that method uploaded. Each delete is a separate call and the first failure
   * stops the loop.
   */
  public void deleteObject(String credentialName, String source, ArrayList<String> putFileNames) throws SQLException {
    if (putFileNames != null && !putFileNames.isEmpty()) {
      int i = source.lastIndexOf("/");
      String root = ( i < 0 ? source : source.substring(0, i));

      for (String badFile : putFileNames) {
        int idx = badFile.indexOf("_");
        if (idx != -1) {
          deleteObject(credentialName, root + "/" + badFile);
        }
      }
    }
  }

  /**
   * Runs without taking the lock. A missing query text throws before anything executes, and
   * failures become EXIT_WARNING and are rethrown.
   */
  public void deleteObject(String credentialName, String object) throws SQLException {

    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_DELETE_OBJECT")));

    LinkedHashMap<String, Object> binds = new LinkedHashMap<String, Object>();
    binds.put("CREDENTIAL_NAME",credentialName);
    binds.put("OBJECT_URI",object);

    String query = DbmsCloudQuery.getQuery("dbms_cloudDeleteSingleObject", _conn);
    if (query==null){
      throw new SQLException(DbmsCloudResources.getString("DBMS_CLOUD_PKG_ERR"));
    }
    try {
      DBUtil dbUtil = DBUtil.getInstance(_conn);
      dbUtil.execute(query, binds);
      SQLException e = dbUtil.getLastException();
      if (e != null){
        throw e;
      }
    } catch (SQLException e) {
        ExitCode exitCode = ExitCode.EXIT_WARNING;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
        msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(e);
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")) + NL);
        throw new SQLException(e.getLocalizedMessage(), e.getSQLState(), e.getErrorCode());
      }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",DbmsCloudResources.getString("DBMS_CLOUD_STEP_DELETE_OBJECT")) + NL);
 }

  /**
   * Returns true when the count query for the credential name gives a number greater than zero.
   * The count starts at "0", so a lock failure gives false. The count is logged before
   * getLastException is checked, so a failed query is logged and then thrown.
   */
  public boolean existsCredential(String cred) throws SQLException {

    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_EXISTS_CREDENTIAL")));

    String count = "0";
    if (lock()) {
      try {
        LinkedHashMap<String, Object> binds = new LinkedHashMap<String, Object>();
        binds.put("CREDENTIAL_NAME", cred);
        String query = DbmsCloudQuery.getQuery("dbms_cloudExistsCredential", _conn);
        if (query == null) {
          throw new SQLException(DbmsCloudResources.getString("DBMS_CLOUD_PKG_ERR"));
        }
        DBUtil dbUtil = DBUtil.getInstance(_conn);
        count = dbUtil.executeReturnOneCol(query, binds);

        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_EXISTS_CREDENTIAL", cred, count));

        SQLException e = dbUtil.getLastException();
        if (e != null) {
          throw e;
        }
      } finally {
        unlock();
      }
    }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_EXISTS_CREDENTIAL")) + NL);
    return (Float.valueOf(count)>0?true:false);
  }

  /**
   * Binds the credential name, user name and password by name into the connection-specific
   * create-credential query; runs without the lock.
   */
  public void createCredential(String cred, String user, String pass) throws SQLException {

    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")));

    LinkedHashMap<String, Object> binds = new LinkedHashMap<String, Object>();
    binds.put("CREDENTIAL_NAME",cred);
    binds.put("USERNAME",user);
    binds.put("PASSWORD",pass);

    String query = DbmsCloudQuery.getQuery("dbms_cloudCreateCredential", _conn);
    if (query==null){
      throw new SQLException(DbmsCloudResources.getString("DBMS_CLOUD_PKG_ERR"));
    }
    try {
      DBUtil dbUtil = DBUtil.getInstance(_conn);
      dbUtil.execute(query, binds);
      SQLException e = dbUtil.getLastException();
      if (e != null){
        throw e;
      }
    } catch (SQLException e) {
        ExitCode exitCode = ExitCode.EXIT_WARNING;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
        msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(e);
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")) + NL);
        throw new SQLException(e.getLocalizedMessage(), e.getSQLState(), e.getErrorCode());
      }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")) + NL);
  }

  /**
   * Same pattern as createCredential, binding the user id, tenancy id, private key and fingerprint
   * instead of a user name and password.
   */
  public void createPrivateKeyCredential(String cred, String authUserId, String tenancyId, String privateKey, String keyFingerprint) throws SQLException {

    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")));

    LinkedHashMap<String, Object> binds = new LinkedHashMap<String, Object>();
    binds.put("CREDENTIAL_NAME",cred);
    binds.put("USER_OCID",authUserId);
    binds.put("TENANCY_OCID",tenancyId);
    binds.put("PRIVATE_KEY",privateKey);
    binds.put("FINGERPRINT",keyFingerprint);

    String query = DbmsCloudQuery.getQuery("dbms_cloudCreateCredentialPrivateKey", _conn);
    if (query==null){
      throw new SQLException(DbmsCloudResources.getString("DBMS_CLOUD_PKG_ERR"));
    }
    try {
      DBUtil dbUtil = DBUtil.getInstance(_conn);
      dbUtil.execute(query, binds);
      SQLException e = dbUtil.getLastException();
      if (e != null){
        throw e;
      }
    } catch (SQLException e) {
      ExitCode exitCode = ExitCode.EXIT_WARNING;
      exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
      msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
      setExitCode(exitCode);
      tLogException(e);
      tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")) + NL);
      throw new SQLException(e.getLocalizedMessage(), e.getSQLState(), e.getErrorCode());
    }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")) + NL);
  }

  /**
   * Same pattern for dropping a credential by name; runs without the lock.
   */
  public void dropCredential(String cred) throws SQLException {

    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_DROP_CREDENTIAL")));

    LinkedHashMap<String, Object> binds = new LinkedHashMap<String, Object>();
    binds.put("CREDENTIAL_NAME",cred);
    String query = DbmsCloudQuery.getQuery("dbms_cloudDropCredential", _conn);
    if (query==null){
      throw new SQLException(DbmsCloudResources.getString("DBMS_CLOUD_PKG_ERR"));
    }
    try {
      DBUtil dbUtil = DBUtil.getInstance(_conn);
      dbUtil.execute(query, binds);
      SQLException e = dbUtil.getLastException();
      if (e != null){
        throw e;
      }
    } catch (SQLException e) {
        ExitCode exitCode = ExitCode.EXIT_WARNING;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
        msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(e);
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")) + NL);
        throw new SQLException(e.getLocalizedMessage(), e.getSQLState(), e.getErrorCode());
      }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_DROP_CREDENTIAL")) + NL);
  }

  /**
   * Same pattern for disabling a credential by name; runs without the lock.
   */
  public void disableCredential(String cred) throws SQLException {

    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_DISABLE_CREDENTIAL")));

    LinkedHashMap<String, Object> binds = new LinkedHashMap<String, Object>();
    binds.put("CREDENTIAL_NAME",cred);
    String query = DbmsCloudQuery.getQuery("dbms_cloudDisableCredential", _conn);
    if (query==null){
      throw new SQLException(DbmsCloudResources.getString("DBMS_CLOUD_PKG_ERR"));
    }
    try {
      DBUtil dbUtil = DBUtil.getInstance(_conn);
      dbUtil.execute(query, binds);
      SQLException e = dbUtil.getLastException();
      if (e != null){
        throw e;
      }
    } catch (SQLException e) {
        ExitCode exitCode = ExitCode.EXIT_WARNING;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
        msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(e);
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")) + NL);
        throw new SQLException(e.getLocalizedMessage(), e.getSQLState(), e.getErrorCode());
      }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_DISABLE_CREDENTIAL")) + NL);
  }

  /**
   * Same pattern for enabling a credential by name; runs without the lock.
   */
  public void enableCredential(String cred) throws SQLException {

    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_ENABLE_CREDENTIAL")));


    LinkedHashMap<String, Object> binds = new LinkedHashMap<String, Object>();
    binds.put("CREDENTIAL_NAME",cred);
    String query = DbmsCloudQuery.getQuery("dbms_cloudEnableCredential", _conn);
    if (query==null){
      throw new SQLException(DbmsCloudResources.getString("DBMS_CLOUD_PKG_ERR"));
    }
    try {
      DBUtil dbUtil = DBUtil.getInstance(_conn);
      dbUtil.execute(query, binds);
      SQLException e = dbUtil.getLastException();
      if (e != null){
        throw e;
      }
    } catch (SQLException e) {
        ExitCode exitCode = ExitCode.EXIT_WARNING;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
        msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(e);
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")) + NL);
        throw new SQLException(e.getLocalizedMessage(), e.getSQLState(), e.getErrorCode());
      }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_ENABLE_CREDENTIAL")) + NL);
  }

  /**
   * Sets one named attribute of the credential to the given value through the connection-specific
   * update query.
   */
  public void updateCredential(String cred, String attribute, String value) throws SQLException {

    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_UPDATE_CREDENTIAL")));

    LinkedHashMap<String, Object> binds = new LinkedHashMap<String, Object>();
    binds.put("CREDENTIAL_NAME",cred);
    binds.put("ATTRIBUTE",attribute);
    binds.put("VALUE",value);
    String query = DbmsCloudQuery.getQuery("dbms_cloudUpdateCredential", _conn);
    if (query==null){
      throw new SQLException(DbmsCloudResources.getString("DBMS_CLOUD_PKG_ERR"));
    }
    try {
      DBUtil dbUtil = DBUtil.getInstance(_conn);
      dbUtil.execute(query, binds);
      SQLException e = dbUtil.getLastException();
      if (e != null){
        throw e;
      }
    } catch (SQLException e) {
        ExitCode exitCode = ExitCode.EXIT_WARNING;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
        msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(e);
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_CREDENTIAL")) + NL);
        throw new SQLException(e.getLocalizedMessage(), e.getSQLState(), e.getErrorCode());
      }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_UPDATE_CREDENTIAL")) + NL);
  }

  /**
   * Removes the operation with the given id, such as one returned by doCopy or
   * validateExternalTable. A failure sets EXIT_ERROR and is rethrown with its message, SQL state
   * and code.
   */
  public void deleteOperation(BigDecimal operationId) throws SQLException {

    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", DbmsCloudResources.getString("DBMS_CLOUD_STEP_DROP_OPERATION")));

    CallableStatement stmt = null;
    if (lock()) {
      try {
        stmt = _conn.prepareCall(dbms_cloudDeleteOperation);
        tLog(dbms_cloudDeleteOperation);
        stmt.setBigDecimal(1, operationId);
        tLog("OPERATION_ID => " + operationId);
        stmt.execute();
      } catch (SQLException e) {
        ExitCode exitCode = ExitCode.EXIT_ERROR;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED") + " ");
        msg = getExitCode().getShortMessage() + e.getLocalizedMessage();
        setExitCode(exitCode);
        tLogException(e);
        tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_DROP_OPERATION")) + NL);
        throw new SQLException(e.getLocalizedMessage(), e.getSQLState(), e.getErrorCode());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
        unlock();
      }
    }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", DbmsCloudResources.getString("DBMS_CLOUD_STEP_DROP_OPERATION")) + NL);

  }

  public boolean dropTable(String tableName, String type) {

    return dropTable(tableName, type, true);
  }
  /**
   * Builds drop table plus the schema-qualified name and runs it through pstmtExec. On failure it
   * prefixes the exit code's message, already set by pstmtExec to the SQL and error text, with the
   * statement-failed short message, logs it and returns false instead of throwing.
   */
  public boolean dropTable(String tableName, String type, boolean log) {

    String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
    String lmsg = DbmsCloudResources.format("DBMS_CLOUD_STEP_DROP_TABLE", (type != null ? type : ""));

    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", lmsg));
    String sql = dropTable + addUser(tableName);
    tLog(sql);
    boolean isSuccess = pstmtExec(sql);
    if (!isSuccess) {
      getExitCode().setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_STATEMENT_FAILED")+" ");
      msg = getExitCode().getShortMessage() + getExitCode().getMessage();
      tLog(msg);
      tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", lmsg + NL));
      return false;
    }
    tLog(msg);
    tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", lmsg + NL));

    return true;
  }

  /**
   * Returns true only when the lock was obtained and execute succeeded. A SQLException sets
   * EXIT_ERROR with the SQL text and error message, and returns false. A failure to close the
   * statement is only logged and does not change the result.
   */
  public boolean pstmtExec(String sql) {
    PreparedStatement pstmt = null;
    if (lock()) {
      try {
        pstmt = _conn.prepareStatement(sql);
        pstmt.execute();
      } catch (SQLException e) {
        Logger.warn(DbmsCloudAPI.class, e);
        _exitCode = ExitCode.EXIT_ERROR;
        _exitCode.setMessage(sql + " " + e.getMessage());
        return false;
      } finally {
        if (pstmt != null) {
          try {
            pstmt.close();
          } catch (SQLException e) {
            Logger.warn(DbmsCloudAPI.class, e);
          }
        }
        unlock();
      }
      return true;
    }
    return false;
  }

  /**
   * Any name containing a dot is taken as already qualified; otherwise _schema, as quoted by
   * DBUtil.addDoubleQuote, is prefixed with a dot. _schema must be set by setSchema or by
   * startService(String, boolean) first.
   */
  public String addUser (String tableName)  {

    return (tableName.contains(".") ? tableName : DBUtil.addDoubleQuote(_schema) + "." + tableName);
  }

  private void appendQSchemaTableName(StringBuffer sql, String tableName) {
    sql.append(TABLE_NAME);
    sql.append(getQSchemaTableName(tableName));
    sql.append(COMMA+_spacing);
  }

  private String getQSchemaTableName(String tableName) {
    return toLiteral(tableName);
  }

  /**
   * Doubles embedded single quotes and wraps the value in them, so it's becomes 'it''s';
   * String.valueOf turns a null value into the literal 'null'.
   */
  private static String toLiteral(String value) {
    return SINGLEQ + String.valueOf(value).replace(SINGLEQ, SINGLEQ + SINGLEQ) + SINGLEQ;
  }

  private void appendCredential(StringBuffer sql, String credentials) {
    sql.append(CREDENTIAL_NAME);
    sql.append(toLiteral(credentials));
    sql.append(COMMA+_spacing);
  }

  private void appendFileUri(StringBuffer sql, String fileUri) {
    sql.append(FILE_URI_LIST);
    sql.append(toLiteral(fileUri));
    sql.append(COMMA+_spacing);
  }

  private void appendOperationId(StringBuffer sql) {
    sql.append("operation_id => operation_id");
    sql.append(COMMA+_spacing);
  }

  private void appendSchemaName(StringBuffer sql, String schemaName) {
    sql.append("schema_name => ");
    sql.append(toLiteral(schemaName));
    sql.append(COMMA+_spacing);
  }

  /**
   * The field_list argument is left out entirely when fields is null or empty.
   */
  private void appendFields(StringBuffer sql, String fields) {
    if (fields != null && !fields.isEmpty()) {
      sql.append("field_list => "+toLiteral(fields));
      sql.append(","+_spacing);
      }
  }

  private void appendColumns(StringBuffer sql, String cols) {
    if (cols != null && !cols.isEmpty()) {
      sql.append("column_list => "+toLiteral(cols));
      sql.append(","+_spacing);
    }
  }

  /**
   * The format is appended without quoting and without a trailing comma, so it must be a complete
   * PL/SQL expression and stays the last argument before the closing parenthesis; a null format
   * appends the text null.
   */
  private void appendFormat(StringBuffer sql, String format) {
    sql.append("format => ");
    sql.append(format);
  }

  /**
   * Returns the text after the last space, so "see a_1.bad" gives a_1.bad; with no space,
   * fileIndex becomes 0 and the substring starts at index 1.
   */
  private String getFileNameFromLog(String searchString) {
    int fileIndex = searchString.lastIndexOf(SPACE);
    if (fileIndex == -1) fileIndex = 0;
    return searchString.substring(fileIndex + 1, searchString.length());
  }

  /**
   * Returns an empty string on success or a message to report. A resolution exception returns its
   * message at once, and a missing name or connection returns the unavailable-connection text.
   * Only when no schema was set does it read the user name from connection metadata into both
   * _connUser and _schema.
   */
  private String cloneAndValidateConnection(){

    String msg = "";
    if (_connName != null) {
      try {
        if (_isClone) {
          _conn = ConnectionResolver.getUniqueConnection(_connName);
        } else {
          _conn = ConnectionResolver.getConnection(_connName);
        }
      } catch (Exception e) {
        msg = e.getLocalizedMessage();
        Logger.warn(DbmsCloudAPI.class, e);
        return msg;
      }
    }
    if (_connName == null || _conn == null) {
      msg = DbmsCloudResources.getString("DBMS_CLOUD_DEST_CONN_UNAVAIL");
        return msg;
      }

    if (_schema == null) {
      try {
        _connUser = _conn.getMetaData().getUserName();
        _schema = _connUser;
      } catch (SQLException e) {
        msg = e.getLocalizedMessage();
        Logger.warn(DbmsCloudAPI.class, e);
        return msg;
      }
    }
    return msg;
  }

  /**
   * A null logger turns every log call into a no-op, so callers need no null checks.
   */
  private void tLog(String msg) {
    if (_tLogger != null) {
      _tLogger.log(msg);
    }
  }
  private void tLogException(Throwable t) {
    if (_tLogger != null) {
      _tLogger.logException(t);
    }
  }
  /**
   * Unwraps at most one level: the throwable itself, then its direct cause. Anything else is
   * wrapped in a new SQLException.
   */
  protected static SQLException asSQLException(Throwable t) {
    if (t instanceof SQLException)
      return (SQLException) t;

    Throwable c = t.getCause();
    if (c instanceof SQLException)
      return (SQLException) c;

    return new SQLException(t);
  }

  /**
   * Returns true without calling LockManager when the caller declared the lock held. Otherwise a
   * false result from LockManager.lock makes each caller skip its database work.
   */
  private boolean lock() {
    if (!_isConnLocked) {
      return LockManager.lock(_conn);
    }
    return true;
  }

  /**
   * Mirrors lock() so a lock held by the caller is never released here.
   */
  private void unlock() {
    if (!_isConnLocked) {
      LockManager.unlock(_conn);
    }
  }

}
