/*
 * Exports a database schema as Liquibase XML changelogs, using capture objects that exist in the
 * database only for the length of one run. doSchemaExport creates the capture objects and then
 * calls four steps in order: loadCaptureTable fills the table type by type in ordered_types order,
 * processCaptureTable turns each row's metadata into DDL and assigns names, files and
 * dependencies, sortCaptureTable orders the rows, and cleanupCaptureTable moves ref constraints
 * into rows of their own. The finished rows are rendered by getChangeLog and tied together by a
 * controller file. The same renderer also serves single objects, ORDS exports and APEX exports.
 * Output either goes straight to disk under the context's working directory or comes back as a map
 * of file name to XML text, and progress and timing text collects in an optional StringBuilder.
 */
package oracle.dbtools.raptor.liquibase.generator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import liquibase.Scope;
import liquibase.configuration.SqlclConfigWrapper;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;
import oracle.dbtools.raptor.liquibase.core.Messages;
import oracle.dbtools.raptor.liquibase.exception.ProcessFailedException;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.liquibase.util.StopWatch;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.apex.APEXExport;
import oracle.dbtools.raptor.newscriptrunner.apex.APEXExportV1;
import oracle.dbtools.raptor.newscriptrunner.apex.ApexExportInterface;
import oracle.dbtools.raptor.newscriptrunner.apex.AppNotInstalledException;

public class  SchemaGenerator {
    /**
     * Every query, capture-table write and metadata call of an instance runs on this connection,
     * and the capture-table helpers commit or roll back on it directly.
     */
    private final Connection conn;
    /**
     * File names of captured objects whose DDL yielded no object name; processCaptureTable fills
     * it and doSchemaExport lists its entries under the LB_NO_PARSE message.
     */
    private final List<String> file_names = new ArrayList<>();

    /**
     * Maps capture-table type keys, which use underscores, to the spaced names Oracle SQL uses for
     * the same object kinds, e.g. PACKAGE_BODY to PACKAGE BODY.
     */
    public static final HashMap<String, String> typeNameTransform = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
            put("PACKAGE_SPEC", "PACKAGE");
            put("PACKAGE_BODY", "PACKAGE BODY");
            put("TYPE_SPEC", "TYPE");
            put("TYPE_BODY", "TYPE BODY");
            put("MATERIALIZED_VIEW_LOG", "MATERIALIZED VIEW LOG");
            put("MATERIALIZED_VIEW", "MATERIALIZED VIEW");
            put("DB_LINK", "DATABASE LINK");
            put("PUBLIC_SYNONYM", "PUBLIC SYNONYM");
        }};

    /**
     * Types whose captured metadata is DDL text rather than SXML, each with the Oracle extension
     * change element its changelog uses. processCaptureTable, writeChangeLog and getChangeLog all
     * test membership here, so adding a type changes both how its metadata is read and which
     * element it is written as.
     */
    public static final HashMap<String, String> ddlChangeTypes = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
            put("CONSTRAINT", "createOracleConstraint");
            put("REF_CONSTRAINT", "createOracleRefConstraint");
            put("DIMENSION", "createOracleDimension");
            put("FUNCTION", "createOracleFunction");
            put("PROCEDURE", "createOracleProcedure");
            put("PACKAGE_SPEC", "createOraclePackageSpec");
            put("PACKAGE_BODY", "createOraclePackageBody");
            put("TYPE_SPEC", "createOracleTypeSpec");
            put("TYPE_BODY", "createOracleTypeBody");
            put("PUBLIC_SYNONYM", "createOraclePublicSynonym");
            put("SYNONYM", "createOracleSynonym");
            put("OBJECT_GRANT", "createOracleGrant");
            put("DB_LINK", "createOracleDbLink");
            put("TRIGGER", "createOracleTrigger");
            put("JOB", "createOracleJob");
            put("DIRECTORY", "createOracleDirectory");
            put("COMMENT", "createOracleComment");
        }
    };
    
    /**
     * Insertion order is the order in which loadCaptureTable loads the types, and each value is
     * the rank stored with that type's rows. Ranks go up in steps of ten, which leaves gaps for
     * rows added later: comment rows use 65, and the REF_CONSTRAINT rows added by
     * cleanupCaptureTable reuse rank 100.
     */
    public static LinkedHashMap<String, Integer> ordered_types = new LinkedHashMap<String, Integer>(){
		private static final long serialVersionUID = 1L;
    	{
            put("TYPE_SPEC", 10);
            put("TYPE_BODY", 20);
            put("SEQUENCE", 30);
            put("DIRECTORY", 40);
            put("CLUSTER", 50);
            put("TABLE", 60);
            put("MATERIALIZED_VIEW_LOG", 70);
            put("MATERIALIZED_VIEW", 80);
            put("VIEW", 90);
            put("REF_CONSTRAINT", 100);
            put("DIMENSION", 110);
            put("FUNCTION", 120);
            put("PROCEDURE", 130);
            put("PACKAGE_SPEC", 140);
            put("DB_LINK", 150);
            put("SYNONYM", 160);
            put("INDEX", 170);
            put("TRIGGER", 180);
            put("PACKAGE_BODY", 190);
            put("JOB", 200);
            put("PUBLIC_SYNONYM", 210);
            put("OBJECT_GRANT", 220);
    	}};

    /**
     * Shared by all instances and replaced by each constructor with an instance for the newest
     * connection; the methods shown here fetch their own DBUtil instead of reading this field.
     */
    static DBUtil dbUtil;

    public SchemaGenerator(Connection connection) {
        dbUtil = DBUtil.getInstance(connection);
        this.conn = connection;
    }

    /**
     * Runs the full schema export. Outside SQLcl it returns a map of file name to changelog XML;
     * in SQLcl each changelog is written to disk as soon as it is read. The returned map also
     * holds the controller entry and, whenever sb exists, a screen entry with timings and flags.
     */
    public HashMap<String, String> doSchemaExport() throws ProcessFailedException {
        StringBuilder sb = null;
        // All Liquibase parameters for the run arrive as strings; the flags are parsed with
        // Boolean.parseBoolean, so a missing key reads as false.
        HashMap<String, String> params = LiquibaseActions.getAllLbParameters();
        HashMap<String, String> ret = new HashMap<>();
        boolean isSqlCl = Boolean.parseBoolean(params.get("isSqlCl"));
        boolean report = Boolean.parseBoolean(params.get("report"));
        
        boolean pubSyns = Boolean.parseBoolean(params.get("synonyms"));
        boolean grants = Boolean.parseBoolean(params.get("grants"));
        
        // sb stays null only when running in SQLcl with report set. In that case the flag summary
        // is written to the context at once instead of being collected, and every step below
        // receives null.
        if (!isSqlCl || !report) {
            sb = new StringBuilder();
        }

        if (sb == null) {
            LiquibaseActions.getContext().write("\n" + Messages.getString("LB_FLAGS") + "\n");
            LiquibaseActions.getContext().write(Messages.getString("LB_GRANTS") + "\t\t" + grants + "\n");
            LiquibaseActions.getContext().write(Messages.getString("LB_SYNS") + "\t\t" + pubSyns + "\n\n");
         
        }
                
        // The capture objects must exist before the load step; the finally block drops them again
        // whether the export succeeds or fails.
        SchemaGeneratorUtils.createCaptureObjects(conn);
        boolean split = false;
        if (params.get("split") != null) {
            split = Boolean.parseBoolean(params.get("split"));
        }
        try {
            // Each step works on the rows the previous one left in the capture table: load inserts
            // them, process fills in names, files and dependencies, sort runs the stored sort, and
            // cleanup rewrites some rows and adds ref-constraint rows.
            loadCaptureTable(params, sb);
            processCaptureTable(params, sb);
            sortCaptureTable(sb);
            cleanupCaptureTable(sb);
            
            StopWatch stopWatch = new StopWatch("Method writeChangeLogs", sb);
            
            // Objects whose DDL gave no name are reported here by file name. SQLcl output goes to
            // the context; other runs append it to sb, which is never null when isSqlCl is false.
            if (file_names.size() > 0) {
                if (isSqlCl) {
                    LiquibaseActions.getContext().write("\n" + Messages.getString("LB_NO_PARSE") + "\n");
                } else {
                    sb.append("\n" + Messages.getString("LB_NO_PARSE") + "\n");
                }
                for (String name : file_names) {
                    if (isSqlCl) {
                        LiquibaseActions.getContext().write(name + "\n");
                    } else {
                        sb.append(name + "\n");
                    }
                }
            }
            
            LinkedList<String> includes = new LinkedList<String>();

            // now begin the spitting the objects out as files
            String writeFiles = QueryUtils.getXMLQueries().getQuery("writeCaptureTable", conn).getSql();

            // Each row of this final read gives object name, type, file name and metadata CLOB in
            // columns 1 to 4, and the order of the rows becomes the include order of the
            // controller file.
            PreparedStatement pstatement = conn.prepareStatement(writeFiles);
            ResultSet rs = pstatement.executeQuery();

            while (rs.next()) {
            	// params is reused for every row, so these keys are overwritten before each
            	// render, while keys not set here, such as fail, context and label, carry over
            	// from the run's parameters.
            	createOrReplaceParam(params, "name", rs.getString(1));
            	createOrReplaceParam(params, "type", rs.getString(2));
                String filename = rs.getString(3);
                // With split, each file goes into a folder named after its lower-cased type. For
                // example, type TABLE and file emp_table.xml give table/emp_table.xml, and that
                // path is what gets written and included.
                if (split) {
                	createOrReplaceParam(params, "filename", rs.getString(2).toLowerCase() + "/" + filename);
                } else {
                    createOrReplaceParam(params, "filename", filename);
                }
                
                createOrReplaceParam(params, "ddl", LiquibaseStringUtils.clobToString(rs.getClob(4)));
                if (isSqlCl) {
                    writeChangeLog(params);
                } else {
                    // Outside SQLcl the map is keyed by the bare file name without the split
                    // folder, while the include list below uses the path that contains the folder.
                    ret.put(filename, getChangeLog(params));
                }
                includes.add(params.get("filename"));
            }
            
            // In SQLcl mode this call writes the controller file straight to disk, like the
            // changelogs above. Its returned array then holds two nulls, and ret receives a null
            // key.
            String[] controller = writeControllerFile(includes, isSqlCl ? null : sb);
            ret.put(controller[0], controller[1]);
            stopWatch.end(sb);
            
            // The screen entry carries the timing and flag summary; writeChangeLogMap skips this
            // key when it writes files.
            if (sb != null) {
                sb.append("\n" + Messages.getString("LB_FLAGS") + "\n");
                sb.append(Messages.getString("LB_GRANTS") + "\t\t" + grants + "\n");
                sb.append(Messages.getString("LB_SYNS") + "\t\t" + pubSyns + "\n");
                ret.put(SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().getScreenFileName(), sb.toString());
              
            }
            LiquibaseActions.getContext().write("\n");

            return ret;
        } catch (Exception e) {
            // Any failure is logged and rethrown as ProcessFailedException. getStackTrace()[1] is
            // the frame of the current method, so the exception carries the name doSchemaExport;
            // the other methods repeat this pattern.
            LiquibaseActions.log(e, this.getClass());
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e,
                        Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        } finally {
            SchemaGeneratorUtils.dropCaptureObjects(conn);
        }
    }

    /**
     * Exports APEX applications through the APEX export classes and renders each exported script
     * as a runOracleScript changelog. Returns a map of file name to XML, plus a controller entry
     * when more than one script came back and, in every successful run, a screen-text entry. The
     * caller's params map is changed in place.
     */
    public HashMap<String, String> getApexChangeLogs(HashMap<String, String> params, StringBuilder sb) throws ProcessFailedException {
        HashMap<String, String> ret = new HashMap<String, String>();
        LinkedList<String> names = new LinkedList<>();
        StringBuilder screen = new StringBuilder();

        ApexExportInterface genApex = null;
		try {
			// Versions newer than 19.2 use APEXExport and older ones use APEXExportV1; when APEX
			// is missing or cannot be read, the export ends with ProcessFailedException.
			if (newApexVersion(conn)) {
				genApex = new APEXExport(true);
			} else {
				genApex = new APEXExportV1(true);
			}
		} catch (AppNotInstalledException e) {
			throw new ProcessFailedException(e,
			        Thread.currentThread().getStackTrace()[1].getMethodName());
		}
        
        genApex.setConnection(conn);
        genApex.setOutStream( LiquibaseActions.getContext().getOutputStream());
        genApex.setCWD(FileUtils.getCWD(LiquibaseActions.getContext()));
        try {
        	// The empty String array only fixes the element type for toArray, which then allocates
        	// an array of the right size.
        	String[] temp = {};
            genApex.processArgs(LiquibaseActions.getAllApexParameters().toArray(temp));
            genApex.doCapture();

            LinkedHashMap<String, Clob> data = genApex.getClobData();

            // Each export entry is keyed by its script name, and every .sql in that name becomes
            // .xml to name the changelog, e.g. app.sql becomes app.xml.
            for (Map.Entry<String, Clob> item: data.entrySet()) {
                String fileName = item.getKey();
                fileName = fileName.replace(".sql", ".xml");
                names.add(fileName);
                Clob script = item.getValue();

                params.put("name" , "SCRIPT");
                params.put("type" , "APEX");
                String ddl = LiquibaseStringUtils.clobToString(script);

                //fixup the ddl incase the terminator (/) appears at the end
                if (ddl.endsWith("/\n")) {
                	// Only a slash line at the very end is removed; the $ anchor leaves any slash
                	// lines earlier in the script in place.
                	ddl = ddl.replaceAll("/\n$", "");
                }
                
                params.put("ddl" , ddl);
                params.put("filename" , fileName);
                ret.put(fileName, getChangeLog(params));
            }

            // With several scripts, a controller file ties them together. With one script, the
            // screen names that script's changelog, and with none the screen text stays empty. The
            // controller name shown is the configured name lower-cased, without the .xml suffix
            // that writeControllerFile adds.
            if (data.size() > 1) {
                //create index file
                String[] controller = writeControllerFile(names, sb);
                ret.put(controller[0], controller[1]);
                screen.append(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().getControllerFileName().toLowerCase()));
            } else if (data.size() == 1 ) {
                String filename = (String) data.keySet().toArray()[0];
                screen.append(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), filename.replace(".sql", ".xml")));
            }

            ret.put(SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().getScreenFileName(), screen.toString());

            return ret;
        }
        catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e,
                        Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        }
    }

    /**
     * Renders one changeset for the type, name and ddl in params by filling the placeholders of a
     * fixed template. cleanDdlParam runs first and, when ddl is empty, fetches the object's
     * metadata from the database and stores it back in the same map. The changeset id is the SHA-1
     * of the DDL, so identical DDL gives the same id. The author is the connection's schema in
     * brackets followed by -Generated.
     */
    public String getChangeLog(HashMap<String, String> params) throws ProcessFailedException {
        params = cleanDdlParam(params);
        String oType = params.get("type");
        String oName = params.get("name");
        String ddlXml = params.get("ddl");
        String fail = params.get("fail");
        String context = params.get("context");
        String label = params.get("label");
        boolean replace = Boolean.parseBoolean(params.get("replace"));
        boolean runonchange = Boolean.parseBoolean(params.get("runonchange"));
        boolean runalways = Boolean.parseBoolean(params.get("runalways"));
        boolean disableTrans = false;
        String schema = "";

        String rawChangeLogString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<databaseChangeLog \n" +
                "\txmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n" +
                "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" +
                "\txmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n" +
                "\txsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n" +
                "\thttp://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-3.9.xsd\">\n" +
                "\t<changeSet id=\"%ID%\" author=\"%AUTHOR%\" failOnError=\"%FAILONERROR%\" %CONTEXTS% %LABELS% %RUNOPTIONS% >\n" +
                "\t\t<n0:%CHANGE_TYPE% objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" %SOURCE_TYPE% %REPLACEXISTS% >\n" +
                "\t\t\t<n0:source><![CDATA[%SOURCE%]]></n0:source>\n" +
                "\t\t</n0:%CHANGE_TYPE%>\n" +
                "\t</changeSet>\n" +
                "</databaseChangeLog>\n";
        String change = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<databaseChangeLog \n" +
                "\txmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n" +
                "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" +
                "\txmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n" +
                "\txsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n" +
                "\thttp://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-3.9.xsd\">\n" +
                "\t<changeSet id=\"%ID%\" author=\"%AUTHOR%\" failOnError=\"%FAILONERROR%\" %CONTEXTS% %LABELS% %RUNOPTIONS% >\n" +
                "\t\t<n0:%CHANGE_TYPE% objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" %SOURCE_TYPE% %REPLACEXISTS% >\n" +
                "\t\t\t<n0:source><![CDATA[%SOURCE%]]></n0:source>\n" +
                "\t\t</n0:%CHANGE_TYPE%>\n" +
                "\t</changeSet>\n" +
                "</databaseChangeLog>\n";
        try {
            schema = conn.getSchema();
            change = LiquibaseStringUtils.replaceVal("%ID%", getSha1fromString(ddlXml), change);

            change = LiquibaseStringUtils.replaceVal("%AUTHOR%",  "(" + conn.getSchema() + ")-Generated", change);
            if (oName != null) {
                // Quotes are removed from the name, e.g. "My Tab" becomes My Tab, so it fits
                // inside the attribute's own quotes.
                change = LiquibaseStringUtils.replaceVal("%OBJECT_NAME%", oName.replaceAll("\"", ""), change);
            }
            if (oType != null) {
                change = LiquibaseStringUtils.replaceVal("%OBJECT_TYPE%", oType, change);
            }
            if (schema != null) {
                change = LiquibaseStringUtils.replaceVal("%OWNER_NAME%", schema, change);
            }
            // A ]]> inside the DDL would close the CDATA section early, so each one is split
            // across two sections: a]]>b becomes a]]]]><![CDATA[>b, which an XML parser reads back
            // as a]]>b.
            change = LiquibaseStringUtils.replaceVal("%SOURCE%", ddlXml.replaceAll("\\]\\]\\>","]]]]><![CDATA[>"), change);
            // A null type fails here and surfaces as ProcessFailedException. SXML types use
            // createSxmlObject; SCRIPT, ORDS, COMMENT and APEX set a source type of STRING; every
            // other type takes its element name from ddlChangeTypes.
            if (DbmsMetaUtils.isSxmlType(oType.toUpperCase())) {
                change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "createSxmlObject",change);
            } else if ("SCRIPT".equalsIgnoreCase(oType) || "ORDS".equalsIgnoreCase(oType)) {
                change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runOracleScript",change);
                change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
            } else if ("COMMENT".equalsIgnoreCase(oType)) {
                change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "createOracleComment",change);
                change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
            } else if ("APEX".equalsIgnoreCase(oType)) {
                change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runOracleScript",change);
                change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
                // APEX scripts are the only type that gets runInTransaction="false" in the run
                // options below.
                disableTrans = true;
            } else {
                change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", ddlChangeTypes.get(oType.toUpperCase()),change);
            }
            // Clears the source-type placeholder for the branches above that did not set it.
            change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "", change);

            // Unlike the checks above, this match is case-sensitive. It puts a slash line before
            // each ALTER TRIGGER that starts a line, so the ALTER reaches the changelog as a
            // statement separate from the trigger body.
            if ("TRIGGER".equals(oType)) {
                change = change.replaceAll("\\nALTER TRIGGER","\n/\nALTER TRIGGER");
            }

            // fail is inserted exactly as given; when the fail parameter is missing, replaceVal
            // receives null.
            change = LiquibaseStringUtils.replaceVal("%FAILONERROR%", fail, change);

            // This flag and the ones below each add an attribute only when set; otherwise null is
            // passed for the placeholder.
            if (replace) {
                change = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "replaceIfExists=\"true\"", change);
            } else {
                change = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", null, change);
            }

            if (context != null && !context.isEmpty()) {
                change = LiquibaseStringUtils.replaceVal("%CONTEXTS%", "context=\"" + context + "\"", change);
            } else {
                change = LiquibaseStringUtils.replaceVal("%CONTEXTS%", null, change);
            }

            if (label != null && !label.isEmpty()) {
                change = LiquibaseStringUtils.replaceVal("%LABELS%", "labels=\"" + label + "\"", change);
            } else {
                change = LiquibaseStringUtils.replaceVal("%LABELS%", null, change);
            }

            // Options build up with a trailing space after each one, e.g. runonchange and
            // runalways together give runOnChange="true" runAlways="true" followed by a space.
            String runOptions = "";
            if (runonchange) {
                runOptions = runOptions + "runOnChange=\"true\" ";
            }

            if (runalways) {
                runOptions = runOptions + "runAlways=\"true\" ";
            }

            if (disableTrans) {
                runOptions = runOptions + "runInTransaction=\"false\" ";
            }

            if (runOptions != null && !runOptions.isEmpty()) {
                change = LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", runOptions, change);
            } else {
                change = LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", null, change);
            }

            return change;
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e,
                        Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        }
    }

    /**
     * Returns a master changelog template with a single include whose file is the literal text
     * {filename.xml}; nothing is filled in here.
     */
    public String getMasterLog() throws ProcessFailedException
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" +
                "<databaseChangeLog\n" +
                "  xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n" +
                "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                "  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog\n" +
                "                      http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-4.3.xsd\">\n" +
                "  <include file=\"{filename.xml}\"/> \n" +
                "</databaseChangeLog> \n";
    }

    /**
     * Exports ORDS REST definitions through ords_metadata.ords_export and renders the script as a
     * runOracleScript changelog via getChangeLog. A non-empty name exports that module; otherwise
     * the definitions of the whole schema are exported.
     */
    public String getOrdsChangeLog(HashMap<String, String> params) throws ProcessFailedException {

        String module = params.get("name");
        boolean enable = Boolean.parseBoolean(params.get("enable"));
        boolean privs = Boolean.parseBoolean(params.get("privs"));

        CallableStatement stmt = null;
        try {
            if (params.get("name") != null && !params.get("name").isEmpty()) {
                // Both flags are bound as numbers, and the CASE expressions turn them into PL/SQL
                // booleans, with 0 meaning true; e.g. enable=true and privs=false bind 0 and 1.
                String ordsQuery = "begin ? := ords_metadata.ords_export.export_module(P_MODULE_NAME => ?, P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end, P_INCLUDE_PRIVS => case when ?=0 then true else false end); end;";
                stmt = conn.prepareCall(ordsQuery);
                stmt.registerOutParameter(1, Types.CLOB);
                stmt.setString(2, module);
                stmt.setInt(3, (enable ? 0 : 1));
                stmt.setInt(4, (privs ? 0 : 1));

            } else {
                String ordsQuery = "begin ? := ords_metadata.ords_export.export_schema(P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end , P_INCLUDE_PRIVS => case when ?=0 then true else false end); end; ";
                stmt = conn.prepareCall(ordsQuery);
                stmt.registerOutParameter(1, Types.CLOB);
                stmt.setInt(2, (enable ? 0 : 1));
                stmt.setInt(3, (privs ? 0 : 1));
            }

            stmt.execute();
            Clob script = stmt.getClob(1);

            // The caller's name, type and ddl entries are overwritten, so afterwards they describe
            // the ORDS script rather than the module.
            createOrReplaceParam(params, "name", "SCRIPT");
            createOrReplaceParam(params, "type", "ORDS");
            createOrReplaceParam(params, "ddl", LiquibaseStringUtils.clobToString(script));

            return getChangeLog(params);
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e,
                        Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                }catch (SQLException e) {}
            }
        }
    }

    /**
     * Returns plain DDL for the type and ddl in params, reading ddl as SXML; when ddl is empty,
     * cleanDdlParam first fetches the object's metadata by type and name.
     */
    public String getSqlLog(HashMap<String, String> params) throws ProcessFailedException {
        params = cleanDdlParam(params);
        String oType = params.get("type");
        String SXML = params.get("ddl");
        return DbmsMetaUtils.getDdlFromSxml(conn, SXML, oType);
    }

    /**
     * Renders params with getChangeLog and writes the XML under the context's working directory at
     * the path in params filename, creating any folders that the name contains, such as the type
     * folder of a split export. When the sql parameter is set, a companion .sql file is written
     * next to it.
     */
    public void writeChangeLog(HashMap<String, String> params) throws ProcessFailedException {

        BufferedWriter xmlwriter = null;
        BufferedWriter sqlwriter = null;
        try {
            String data = getChangeLog(params);
            String cwd = FileUtils.getCWD(LiquibaseActions.getContext());
            Path path = Paths.get( cwd + '/' + params.get("filename"));
            File file = path.toFile();
            File dir = path.getParent().toFile();
            dir.mkdirs();
            xmlwriter = new BufferedWriter(new FileWriter(file));
            xmlwriter.write(data);
            // The ddl read below is the value cleanDdlParam stored while rendering, so metadata
            // fetched from the database is reused rather than fetched a second time.
            if (LiquibaseActions.getBoolenParameter("sql")) {
                // Every .xml in the name is replaced, e.g. emp_table.xml becomes emp_table.sql.
                path = Paths.get( cwd + '/' + params.get("filename").replace(".xml",".sql"));
                file = path.toFile();
                sqlwriter = new BufferedWriter(new FileWriter(file));
                // Types in ddlChangeTypes already hold DDL and are copied as they are; other types
                // hold SXML and are converted first.
                if (ddlChangeTypes.containsKey(params.get("type"))) {
                    sqlwriter.write(params.get("ddl"));
                } else {
                    try {
                        sqlwriter.write(DbmsMetaUtils.getDdlFromSxml(conn, params.get("ddl"), params.get("type")));
                    }
                    catch (Exception ignore) {
                        // the sql file is optional, a failed conversion leaves it empty
                    }
                }
            }
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e,
                        Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        } finally {
            // Each writer is closed in its own try, so an error closing one does not stop the
            // other from closing; close errors are ignored.
            try {
                if (xmlwriter != null) {
                    xmlwriter.close();
                }
            } catch (IOException e) {}
            try {
                if (sqlwriter != null) {
                    sqlwriter.close();
                }
            } catch (IOException e) {}
        }
    }

    /**
     * Writes every entry of a map of file name to XML, such as the one doSchemaExport returns
     * outside SQLcl, below the working directory of ctx. The screen-text entry is skipped because
     * it holds report text, not a changelog.
     */
    public void writeChangeLogMap(HashMap<String, String> logs, ScriptRunnerContext ctx) throws ProcessFailedException {
        BufferedWriter writer = null;

        try {
            final String cwd = FileUtils.getCWD(ctx);
            for (Map.Entry<String, String> entry : logs.entrySet()) {
                final String filename = entry.getKey();
                if (filename.equals(SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().getScreenFileName())) {
                    continue;
                }
                final String log = entry.getValue();
                Path path = Paths.get( cwd + '/' + filename);
                File file = path.toFile();
                File dir = path.getParent().toFile();
                // mkdirs returns false when the folder already exists, so the method fails only
                // when the folder is still missing afterwards.
                boolean mkdirs =dir.mkdirs();
                if (!mkdirs) {
                	if (!dir.exists()) {
                        throw new ProcessFailedException(null,
                                Thread.currentThread().getStackTrace()[1].getMethodName());
                	}
                }
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(log);
                writer.close();
                // A file-created message goes to the Liquibase UI only when ctx has an output
                // stream.
                if (ctx != null && ctx.getOutputStream() != null) {
                    Scope.getCurrentScope().getUI().sendMessage(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), file.getName()));
                }
            }
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e,
                        Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        }
    }

    /**
     * Writes the getMasterLog template unchanged to path, with its placeholder include left as it
     * is.
     */
    public void writeMasterLog(Path path) throws ProcessFailedException {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(path.toFile()));
            writer.write(getMasterLog());
            writer.close();
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());

            throw new ProcessFailedException(e,
                    Thread.currentThread().getStackTrace()[1].getMethodName());
        }
    }

    /**
     * Runs the same ORDS export as getOrdsChangeLog, but writeChangeLog writes the rendered
     * changelog to disk at params filename instead of returning it.
     */
    public void writeOrdsChangeLog(HashMap<String, String> params) throws ProcessFailedException {
        String module = params.get("name");
        boolean enable = Boolean.parseBoolean(params.get("enable"));
        boolean privs = Boolean.parseBoolean(params.get("privs"));

        CallableStatement stmt = null;
        Clob script = null;
        try {
            if (params.get("name") != null && !params.get("name").isEmpty()) {
                String ordsQuery = "begin ? := ords_metadata.ords_export.export_module(P_MODULE_NAME => ?, P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end, P_INCLUDE_PRIVS => case when ?=0 then true else false end); end;";
                stmt = conn.prepareCall(ordsQuery);
                stmt.registerOutParameter(1, Types.CLOB);
                stmt.setString(2, module);
                stmt.setInt(3, (enable ? 0 : 1));
                stmt.setInt(4, (privs ? 0 : 1));

            } else {
                String ordsQuery = "begin ? := ords_metadata.ords_export.export_schema(P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end , P_INCLUDE_PRIVS => case when ?=0 then true else false end); end; ";
                stmt = conn.prepareCall(ordsQuery);
                stmt.registerOutParameter(1, Types.CLOB);
                stmt.setInt(2, (enable ? 0 : 1));
                stmt.setInt(3, (privs ? 0 : 1));
            }

            stmt.execute();
            script = stmt.getClob(1);

            createOrReplaceParam(params, "name", "SCRIPT");
            createOrReplaceParam(params, "type", "ORDS");
            createOrReplaceParam(params, "ddl", LiquibaseStringUtils.clobToString(script));

            writeChangeLog(params);
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e,
                        Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                }catch (SQLException e) {}
            }
        }
    }

    /**
     * Both branches leave key mapped to value. A null value is stored as a mapping to null, which
     * later get calls read the same as a missing key.
     */
    protected void createOrReplaceParam(HashMap<String, String> params, String key, String value) {
        if (params.containsKey(key)) {
            params.replace(key,value);
        } else {
            params.put(key,value);
        }
    }

    /**
     * Fills in the ddl entry of params and returns the same map, changed in place. A null or empty
     * ddl is fetched from the database by type and name, and an empty result fails with
     * ProcessFailedException. For non-empty JOB DDL that contains create_program, the first BEGIN
     * is replaced with the whole DDL text; Matcher.quoteReplacement stops any $ or backslash in
     * that text from being read as a group reference.
     */
    private HashMap<String,String> cleanDdlParam(HashMap<String, String> params) throws ProcessFailedException {
        String type = params.get("type");
        String ddl = params.get("ddl");

        try {
            if (ddl != null && !ddl.isEmpty()) {
                if ("JOB".equalsIgnoreCase(type)) {
                    if (ddl.contains("create_program")) {
                        ddl = ddl.replaceFirst("BEGIN", Matcher.quoteReplacement(ddl));
                    }
                }
            } else {
                ddl = DbmsMetaUtils.getObjectFromDb(conn, params.get("type"), params.get("name"));
                if (ddl == null || ddl.length() == 0) {
                    throw new ProcessFailedException(new Exception("Unable to retrieve object metadata are you sure it exists?"),
                            Thread.currentThread().getStackTrace()[1].getMethodName());
                }
            }
            params.put("ddl", ddl);
            return params;
        }
        catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException)e;
            } else {
                throw new ProcessFailedException(e,
                        Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        }
    }

    /**
     * Reworks the rows that the queryCaptureTableRecursion query returns. Each object's metadata
     * is fetched again without ref constraints and stored on its row, and its ref constraints are
     * read separately and stored as a REF_CONSTRAINT row of their own. As a result, the object's
     * changelog holds it without its foreign keys, and the foreign keys get a file of their own.
     */
    private void cleanupCaptureTable(StringBuilder sb) throws ProcessFailedException {
    	StopWatch stopWatch = new StopWatch("Method cleanupCaptureTable", sb);
        
        String queryCaptureTable = QueryUtils.getXMLQueries().getQuery("queryCaptureTableRecursion", conn).getSql();
        String getRefConstraints = QueryUtils.getXMLQueries().getQuery("getRefConstraints", conn).getSql();

        PreparedStatement pstatement = null;
        DBUtil dbUtil = DBUtil.getInstance(conn);
        ResultSet rs = null;
        
        try {
            pstatement = conn.prepareStatement(queryCaptureTable);
            rs = pstatement.executeQuery();
            // Sequence numbers for the added REF_CONSTRAINT rows start at 1 and go up by one for
            // each row returned.
            int counter = 1;

            while (rs.next()) {
                int seq = rs.getInt(1);
                String name = rs.getString(2);
                String type = rs.getString(3);

                // now recall dbms_metadata and extract out the tables without ref constraints
                modifyDDL(dbUtil, "off");
                // The transform was turned off only for this fetch and is turned back on straight
                // after, so later metadata calls in the session include ref constraints again.
                String newMeta = DbmsMetaUtils.getObjectFromDb(conn, type, name);
                modifyDDL(dbUtil, "on");

                // now go get all the ref constraints so they can form there own changelog file
                HashMap<String, String> binds = new HashMap<>();
                binds.put("ONAME", name);
                String refs = dbUtil.executeReturnOneCol(getRefConstraints, binds);

                // The new metadata is stored as a plain string and replaces the row's earlier
                // value; the row is matched by seq and type.
                updateCaptureTableMeta(newMeta, seq, type);

                // now add the ref constraints to the capture table as their own entry
                Clob refClob = conn.createClob();
                refClob.setString(1, refs);
                // Both parts end up lower-case, e.g. name EMP gives emp_refs.xml.
                insertCaptureTable(counter++, refClob, (name.toLowerCase() + "_REFS.xml").toLowerCase());
            }
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            }
            else {
                throw new ProcessFailedException(e,
                        Thread.currentThread().getStackTrace()[1].getMethodName());
            }

        } finally {
            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e) {}
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
        }
        stopWatch.end(sb);

    }
    
    /**
     * Returns the comment statements for a table or view as one string, or null when it has none.
     */
    private String getComments(String oName) throws ProcessFailedException {
        String querycomments = QueryUtils.getXMLQueries().getQuery("querycomments", conn).getSql();
        String ddlSetup = QueryUtils.getXMLQueries().getQuery("ddlSetup", conn).getSql();

        StringBuilder sb = new StringBuilder();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // ddlSetup runs first on its own statement, which is closed before the comment query
            // reuses the variable.
            stmt=conn.prepareStatement(ddlSetup);
            stmt.executeQuery();
            stmt.close();

            stmt=conn.prepareStatement(querycomments);
            stmt.setString(1, oName);

            rs = stmt.executeQuery();
            while (rs.next()) {
                Clob clob = rs.getClob(1);
                String sql = LiquibaseStringUtils.clobToString(clob);
                // Unless emit_schema is set, the quoted schema prefix is removed; with schema HR,
                // "HR"."EMP" becomes "EMP".
                if (!LiquibaseActions.getBoolenParameter("emit_schema")) {
                    sql = sql.replaceAll("\""+conn.getSchema()+"\".", "");
                }
                sb.append(sql);
            }
            // Empty text comes back as null, which processCaptureTable treats as an object without
            // comments.
            if (sb.toString().length() > 0) {
                return sb.toString();
            }
            return null;
        }
        catch (SQLException e1) {
            // error 31608 means there are no comments for the object,
            // so return nothing
            if (e1.getErrorCode() == 31608) {
                return null;
            }
            LiquibaseActions.log(e1, this.getClass());
            throw new ProcessFailedException(e1,
                    Thread.currentThread().getStackTrace()[1].getMethodName());
        }
        catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            throw new ProcessFailedException(e,
                    Thread.currentThread().getStackTrace()[1].getMethodName());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {}
            }
        }
    }

    private String getControllerFooter() {

        return "</databaseChangeLog> \n";
    }

    /**
     * A controller file consists of this header, one include line per changelog, then the footer.
     */
    private String getControllerHeader() {

        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" +
                "<databaseChangeLog\n" +
                "  xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n" +
                "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                "  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog\n" +
                "                      http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-3.9.xsd\">\n";
    }

    /**
     * Wraps the given name, unescaped, in the file attribute of an include element, e.g.
     * table/emp_table.xml appears in the attribute exactly as written.
     */
    private String getControllerInclude(String fileName) {

        String include = "  <include file=\"%FILE%\"/> \n";

        return LiquibaseStringUtils.replaceVal("%FILE%", fileName, include);
    }

    /**
     * The %040x format pads with leading zeros so the id is 40 hex digits in every case;
     * BigInteger drops leading zeros, so a digest starting with a zero byte would otherwise print
     * shorter. The sign argument 1 keeps the value positive.
     */
    private final String getSha1fromString(String data) throws ProcessFailedException {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            digest.update(data.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e,
                        Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        }
    }

    /**
     * Adds a REF_CONSTRAINT row with rank 100, the same rank ordered_types gives REF_CONSTRAINT,
     * and commits at once; on failure the write is rolled back and rethrown.
     */
    private void insertCaptureTable(int seq, Clob meta, String filename) throws ProcessFailedException {
        String insertCaptureTable = QueryUtils.getXMLQueries().getQuery("insertCaptureTable", conn).getSql();

        try (PreparedStatement insert = conn.prepareStatement(insertCaptureTable)) {
            insert.setInt(1, 100);
            insert.setString(2, "REF_CONSTRAINT");
            insert.setInt(3, seq);
            insert.setClob(4, meta);
            insert.setString(5, filename);
            insert.executeUpdate();
            conn.commit();
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            try {
                conn.rollback();
            } catch (SQLException e1) {}
            throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
        }
    }

    /**
     * Adds a COMMENT row with rank 65, which lies between TABLE at 60 and MATERIALIZED_VIEW_LOG at
     * 70 in ordered_types. File name and object name come from params, and the write commits or
     * rolls back like the other capture-table writes.
     */
    private void insertCommentCaptureTable(HashMap<String, String> params, Clob source) throws ProcessFailedException {
        String insertCaptureTable = QueryUtils.getXMLQueries().getQuery("insertCommentCaptureTable", conn).getSql();

        try (PreparedStatement insert = conn.prepareStatement(insertCaptureTable)) {
            insert.setInt(1, 65);
            insert.setString(2, "COMMENT");
            insert.setClob(3, source);
            insert.setString(4, params.get("filename"));
            insert.setString(5, params.get("name"));
            insert.executeUpdate();
            conn.commit();
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            try {
                conn.rollback();
            } catch (SQLException e1) {}
            throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
        }
    }

    /**
     * Runs the callLoadCapture call once for each entry of ordered_types, binding the type and its
     * rank by name, so the table is filled in map order. Public synonyms and object grants are
     * loaded only when the synonyms and grants flags are set.
     */
    private void loadCaptureTable(HashMap<String, String> params, StringBuilder sb) throws ProcessFailedException {
    	ScriptRunnerContext ctx = LiquibaseActions.getContext();
        boolean pubSyns = Boolean.parseBoolean(params.get("synonyms"));
        boolean grants = Boolean.parseBoolean(params.get("grants"));
        String filter = params.get("filter");

        StopWatch stopWatch = new StopWatch("Method loadCaptureTable", sb);

        String callLoadCapture = QueryUtils.getXMLQueries().getQuery("callLoadCapture", conn).getSql();
        // key holds the last type attempted, so the error message names the type that failed.
        String key = "";
        try (CallableStatement statement = conn.prepareCall(callLoadCapture)) {
            for (Map.Entry<String, Integer> entry: ordered_types.entrySet()) {
                key = entry.getKey();
                
                if (("PUBLIC_SYNONYM".equals(key)) && (!pubSyns)) {
                    continue;
                }
                
                if ((("OBJECT_GRANT".equals(key))||("SYSTEM_GRANT".equals(key))||("ROLE_GRANT".equals(key))) && (!grants)) {
                    continue;
                }
                
                Integer rank = entry.getValue();
                statement.setString("otype", key);
                statement.setInt("rank", rank);
                
				// The DDL options and the filter are bound only when the context has DDL options
				// whose DEFAULT entry is not ON; otherwise this code binds only otype and rank.
				if ((ctx.getDDLOptions() != null) && (!"ON".equals(ctx.getDDLOptions().get("DEFAULT")))) {
                    statement.setString("storage", ctx.getDDLOptions().get("STORAGE"));
                    statement.setString("inherit", ctx.getDDLOptions().get("INHERIT"));
                    statement.setString("sqlterminator", ctx.getDDLOptions().get("SQLTERMINATOR"));
                    statement.setString("oid", ctx.getDDLOptions().get("OID"));
                    statement.setString("specification", ctx.getDDLOptions().get("SPECIFICATION"));
                    statement.setString("tablespace", ctx.getDDLOptions().get("TABLESPACE"));
                    statement.setString("size_byte_keyword", ctx.getDDLOptions().get("SIZE_BYTE_KEYWORD"));
                    statement.setString("pretty", ctx.getDDLOptions().get("PRETTY"));
                    statement.setString("ref_constraints", ctx.getDDLOptions().get("REF_CONSTRAINTS"));
                    statement.setString("force", ctx.getDDLOptions().get("FORCE"));
                    statement.setString("partitioning", ctx.getDDLOptions().get("PARTITIONING"));
                    statement.setString("constraints", ctx.getDDLOptions().get("CONSTRAINTS"));
                    statement.setString("inserts", ctx.getDDLOptions().get("INSERT"));
                    statement.setString("body", ctx.getDDLOptions().get("BODY"));
                    statement.setString("constraints_as_alter", ctx.getDDLOptions().get("CONSTRAINTS_AS_ALTER"));
                    statement.setString("segment_attributes", ctx.getDDLOptions().get("SEGMENT_ATTRIBUTES"));
                    statement.setString("inserts", ctx.getDDLOptions().get("INSERT"));
                    statement.setString("filter", filter);
                }
                statement.execute();
                // Records one timing split for each type loaded.
                stopWatch.split("Type - " + key, sb);
            }

        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            throw new ProcessFailedException(e, "type -"+key +" failed\n"+Thread.currentThread().getStackTrace()[1].getMethodName());
        } finally
        {  
        	stopWatch.end(sb);
        }
    }
    
    /**
     * Sets the session's REF_CONSTRAINTS metadata transform and records the same value in the
     * context's DDL options so the two agree. Only "on", in any letter case, turns it on; any
     * other state turns it off.
     */
    private void modifyDDL(DBUtil dbUtil, String state) throws ProcessFailedException
    {
        String optionSQL;
        if ("on".equalsIgnoreCase(state)) {
            optionSQL = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,true); end;";
            LiquibaseActions.getContext().setDDLOptions("REF_CONSTRAINTS", "ON");
        } else {
            optionSQL = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,false); end;";
            LiquibaseActions.getContext().setDDLOptions("REF_CONSTRAINTS", "OFF");
        }

        Map<String, String> binds = new HashMap<String, String>();
        binds.put("OPTION",  "REF_CONSTRAINTS");
        try {
            dbUtil.execute(optionSQL , binds );
        }
        catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            throw new ProcessFailedException(e,
                    Thread.currentThread().getStackTrace()[1].getMethodName());
        }
    }

    /**
     * For each captured row, turns the metadata into DDL, lets SqlRecognizer find the object name
     * and the referenced types, picks a file name, and writes name, dependency list, dependency
     * count and file name back to the row. Named tables and views that have comments also get an
     * extra COMMENT row. params is overwritten row by row and ends up holding the last row's
     * values.
     */
    private void processCaptureTable(HashMap<String, String> params, StringBuilder sb) throws ProcessFailedException {

    	StopWatch stopWatch = new StopWatch("Method processCaptureTable", sb);
        String queryCaptureTable = QueryUtils.getXMLQueries().getQuery("queryCaptureTable", conn).getSql();

        PreparedStatement pstatement = null;
        ResultSet rs = null;
        try {
            pstatement = conn.prepareStatement(queryCaptureTable);
            rs = pstatement.executeQuery();

            // counter numbers the unnamed rows of the types listed below, shared across all of
            // those types; badFile numbers the rows that could not be named.
            int counter = 0;
            int badFile = 0;
            while (rs.next()) {
                String name = null, depList = null;

                String type = rs.getString(1);
                Clob meta = rs.getClob(2);
                int seq = rs.getInt(3);

                String ddl;
                // Types in ddlChangeTypes were captured as DDL text, which is trimmed and has the
                // phrase REFERENCING FOR EACH ROW removed; all other types are SXML that gets
                // turned into DDL.
                if (ddlChangeTypes.containsKey(type)) {
                    ddl = LiquibaseStringUtils.trim(LiquibaseStringUtils.clobToString(meta)).
                            replace("REFERENCING FOR EACH ROW", "");
                } else {
                    // The int cast limits the SXML read to 2,147,483,647 characters.
                    ddl = DbmsMetaUtils.getDdlFromSxml(conn, meta.getSubString(1, (int) meta.length()).trim(), type);
                }

                SqlRecognizer recognizer = new SqlRecognizer(ddl);
                List<String> names = recognizer.getObjectNames();
                List<String> deps = recognizer.getReferencedTypes();

                // Only the first recognised name is used, with its quotes removed.
                if (names != null && names.size() > 0) {
                    name = names.get(0).replaceAll("\"", "");
                }

                // Dependencies become one comma-separated, quote-free, upper-case list; e.g. "a"
                // and B give A,B.
                if (deps != null && deps.size() > 0) {
                    depList = String.join(",", deps);
                    depList = depList.replaceAll("\"", "").toUpperCase();
                }

                String fileName = null;

                // For example, name EMP with type TABLE gives emp_table.xml; an unnamed
                // OBJECT_GRANT with counter 0 gets name object_grant0 and file object_grant0.xml;
                // an unnamed VIEW that is the first bad row gets view_bad_0.xml and keeps a null
                // name.
                if (name != null) {
                    fileName = (name + "_" + type + ".xml").toLowerCase();
                } else if ("REF_CONSTRAINT".equals(type) || "ROLE_GRANT".equals(type) || "OBJECT_GRANT".equals(type) || "SYSTEM_GRANT".equals(type) || "MATERIALIZED_VIEW_LOG".equals(type)) {
                    name = type.toLowerCase() + counter;
                    fileName = (type + counter++ + ".xml").toLowerCase();
                } else {
                    //no name dont know what do from here
                    fileName = (type + "_BAD_" + (badFile++) + ".xml").toLowerCase();
                    file_names.add(fileName);
                }

                createOrReplaceParam(params, "name", name);
                createOrReplaceParam(params, "filename", fileName);
                createOrReplaceParam(params, "ddl", ddl);
                createOrReplaceParam(params, "type", type);

                if (deps != null && deps.size() > 0) {
                    updateCaptureTable(name, depList, deps.size(), fileName, seq, type);
                } else {
                    updateCaptureTable(name, null, 0, fileName, seq, type);
                }
                
                // Comments are looked up only for named tables and views. A comment row reuses the
                // object's name with a _comments suffix, e.g. emp_comments.xml.
                if (name != null && ("TABLE".equalsIgnoreCase(type) || "VIEW".equalsIgnoreCase(type))) {
                    String comments = getComments(name);
                    if (comments != null) {
                        fileName = (name + "_comments.xml").toLowerCase();
                        createOrReplaceParam(params, "name", name+"_comments");
                        createOrReplaceParam(params, "filename", fileName);
                        createOrReplaceParam(params, "ddl", comments);
                        createOrReplaceParam(params, "type", "COMMENT");
                        Clob sourceClob = conn.createClob();
                        sourceClob.setString(1, comments);
                        insertCommentCaptureTable(params, sourceClob);
                    }
                }
            }
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e,
                        Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        } finally {
            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e) {}
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            
        }
        stopWatch.end(sb);
        
    }

    /**
     * Runs the callSortCapture stored call, which does its work entirely in the database; nothing
     * is bound and nothing is read back.
     */
    private void sortCaptureTable(StringBuilder sb) throws ProcessFailedException {
    	StopWatch stopWatch = new StopWatch("Method sortCaptureTable", sb);
    	String query = QueryUtils.getXMLQueries().getQuery("callSortCapture", conn).getSql();
        try (CallableStatement statement = conn.prepareCall(query)) {
            statement.execute();
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
        }
        stopWatch.end(sb);
    }

    /**
     * Stores the name, dependency list, dependency count and file name on the row matched by seq
     * and type. Autocommit is switched off on the shared connection and stays off afterwards, so
     * each write here ends with an explicit commit, or with a rollback on failure.
     */
    private void updateCaptureTable(String name, String depList, int depCount, String fileName, int seq, String type) throws ProcessFailedException {

        String updateCaptureTable = QueryUtils.getXMLQueries().getQuery("updateCaptureTable", conn).getSql();

        PreparedStatement update = null;
        try {
            conn.setAutoCommit(false);
            update =  conn.prepareStatement(updateCaptureTable);
            update.setString(1, name);
            update.setString(2, depList);
            update.setInt(3, depCount);
            update.setString(4, fileName);
            update.setInt(5, seq);
            update.setString(6, type);
            update.executeUpdate();
            conn.commit();
        } catch(Exception e) {
            LiquibaseActions.log(e, this.getClass());
            try {
                conn.rollback();
            } catch (SQLException e1) {}

            throw new ProcessFailedException(e,
                    Thread.currentThread().getStackTrace()[1].getMethodName());

        } finally {
            if (update != null) {
                try {
                    update.close();
                } catch (SQLException e) {}
            }
        }

    }

    /**
     * Replaces the metadata of the row matched by seq and type with meta, bound as a string, and
     * commits.
     */
    private void updateCaptureTableMeta(String meta, int seq, String type) throws ProcessFailedException {

        String updateCaptureTable = QueryUtils.getXMLQueries().getQuery("updateCaptureTableMeta", conn).getSql();

        try (PreparedStatement update = conn.prepareStatement(updateCaptureTable)) {
            update.setString(1, meta);
            update.setInt(2, seq);
            update.setString(3, type);
            update.executeUpdate();
            conn.commit();
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            try {
                conn.rollback();
            } catch (SQLException e1) {}
            throw new ProcessFailedException(e,
                    Thread.currentThread().getStackTrace()[1].getMethodName());
        }
    }

    /**
     * Builds the controller changelog that includes every file in files, in list order. Its name
     * is the configured controller name plus .xml, lower-cased, e.g. Controller gives
     * controller.xml. With sb null, the file is written to disk through the context's current
     * directory and both array slots stay null; otherwise nothing is written, slot 0 holds the
     * name and slot 1 holds the XML text.
     */
    private String[] writeControllerFile(LinkedList<String> files, StringBuilder sb) throws ProcessFailedException {
        String[] ar = new String[2];
        try {
            String fileName = (SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().getControllerFileName() + ".xml").toLowerCase();

            if (sb == null) {
                BufferedWriter writer = new BufferedWriter(new FileWriter(LiquibaseActions.getContext().prependCD(fileName.toLowerCase())));
                writer.write(getControllerHeader());
                for (String file: files) {
                    writer.write(getControllerInclude(file));
                }
                writer.write(getControllerFooter());
                writer.close();
            } else {
                ar[0] = fileName;
                ar[1] = getControllerHeader();
                for (String file: files) {
                    ar[1] = ar[1] + getControllerInclude(file);
                }
                ar[1] = ar[1] + getControllerFooter();
            }

            return ar;
        } catch (Exception e) {
            LiquibaseActions.log(e, this.getClass());
            throw new ProcessFailedException(e,
                    Thread.currentThread().getStackTrace()[1].getMethodName());
        }
    }
    
    /**
     * Reads the installed APEX version and reports whether it is newer than 19.2 by Version's
     * ordering, so 19.2 itself counts as old. When no version text comes back,
     * AppNotInstalledException is thrown.
     */
    public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
    	DBUtil dbUtil = DBUtil.getInstance(conn);
    	String version = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("checkApexVersion", conn).getSql());
    	if (version != null && !version.isEmpty()) {
    		Version source = new Version(version);
    		return source.compareTo(new Version("19.2")) > 0;
    	}
    	throw new AppNotInstalledException("APEX is not installed in DB or this connection has no access.");
    }
}
