/*
 * Runs the broker configuration commands: each public method takes its arguments, calls a dbms_drs
 * PL/SQL function over the shared JDBC connection, and writes the outcome through the script
 * context. Each public method first calls checkConnection. Several of them branch on database
 * version: below 21 they go to private helpers that send XML DO_CONTROL documents, use
 * per-object-id property queries, or pick a procedure by member kind, and otherwise they call a
 * dbms_drs function that returns an integer status. Each prepareCall happens only after
 * LockManager.lock succeeds on the connection, and each finally block cleans up the statement
 * before unlocking. A status of 0 prints a short success text, non-zero statuses go to
 * printOraError, and a caught SQLException goes to printException.
 */
package oracle.dbtools.sqlcl.commands.dg;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.logging.Logger;

import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Command handler built on DgCmdBase, which supplies sqlConn and scriptCtx; the class declares no
 * instance fields of its own, so each run method works only from its arguments and whatever it
 * reads from the database during that call.
 */
public class DgCmdConfig extends DgCmdBase {
    protected static final Logger LOGGER = Logger.getLogger(DgCmdConfig.class
            .getName());
    /**
     * Object id used in place of a member id when an operation targets the whole configuration.
     * printProp19 uses it when no member name is given, and the pre-21 enable and disable
     * configuration paths write it into the DO_COMMAND object_id attribute, where %d formats it as
     * 4096.
     */
    protected static final int CFG_OBJID = 0x1000;
    
    /**
     * Accumulator shared by one runShowConfig call and all of its recursive printDRCmember calls;
     * runShowConfig creates a fresh one on every call, so the printed set, status and time never
     * carry over from an earlier command.
     */
    protected class ShowConfigContext {
        /**
         * Members already written out; it stops a member reached through several ship_to lists, or
         * through a ship_to cycle, from being printed twice, and lets runShowConfig find members
         * that the primary's tree did not reach.
         */
        public HashSet<DgConfigMember> printed = new HashSet<DgConfigMember>();
        /**
         * Only ever raised: printDRCmember moves it from SUCCESS to WARNING or ERROR and never
         * lowers it, so the worst member status among all printed members is what gets shown.
         */
        public String overall_status = "SUCCESS";
        /**
         * Zero acts as "no member seen yet"; the first printed member's errtime replaces it and
         * later members only lower it, though a member whose errtime is itself 0 resets it, and
         * the next member's value then takes over.
         */
        public int updated_time = 0; // min updated time among all members
        public ShowConfigContext() {
            
        }
    }
    
    public DgCmdConfig(ScriptRunnerContext scriptCtx, Connection sqlConn) {
        super(scriptCtx, sqlConn);
    }
    
    /**
     * Prints the configuration name, protection mode, a member tree rooted at the primary, then
     * any members outside that tree, the fast-start failover state and the overall status. verbose
     * is copied into refresh, and it controls two things: whether cfg is refreshed from the
     * database before printing, and whether the age note is left off the status line.
     */
    public void runShowConfig(boolean verbose) {
        boolean refresh = verbose;
        if (!checkConnection())
            return;
        
        try {
            // A null result is reported with the NODRC message and ends the command before
            // anything else is printed.
            DgConfig cfg = DgConfig.readConfig(sqlConn, true);
            if (cfg == null) {
                scriptCtx.write(Messages.getString("DGCmd.NODRC"));
                return;
            }

            // Set once the "Members Not Receiving Redo" heading is written, so the heading appears
            // at most once however many members follow it.
            boolean header = false;
            if (refresh) {
                cfg.refresh(sqlConn, true);
            }
            
            // No members: print only the broker status error, if there is one
            if (cfg.memberMap.size() == 0) {
                // With no members there is no tree to print, so drc_status is read from x$rfmp
                // instead. A non-zero value is printed as an ORA error and ends the command, while
                // zero or a null row falls through and prints the empty configuration.
                String drc_status_st = DgDBUtils.queryOneRow(sqlConn, "SELECT drc_status FROM x$rfmp");
                int drc_status = 0;
                if (drc_status_st != null)
                    drc_status = Integer.valueOf(drc_status_st);
                if (drc_status != 0) {
                    printOraError(drc_status);
                    return;
                }
            }
            
            ShowConfigContext scCtx = new ShowConfigContext();
            scriptCtx.write("\n");
            scriptCtx.write(String.format("Configuration - %s\n", cfg.name));
            // protectMode 2, 1 and 0 map to the three mode names; any other value leaves prot
            // empty and the mode line prints with nothing after the colon.
            String prot = "";
            if (cfg.protectMode == 2) {
                prot = "MaxProtection";
            }
            else if (cfg.protectMode == 1) {
                prot = "MaxAvailability";
            }
            else if (cfg.protectMode == 0) {
                prot = "MaxPerformance";
            }
            scriptCtx.write("\n");
            scriptCtx.write(DgUtils.indent(1));
            scriptCtx.write(String.format("Protection Mode: %s\n", prot));
            scriptCtx.write(DgUtils.indent(1));
            scriptCtx.write("Members:\n");
            // Starting at the primary prints every member reachable through ship_to beneath it
            // with deeper indentation and records each one in scCtx.printed. When getPrimary
            // returns null, this step is skipped and every member is printed by the loop below.
            DgConfigMember primary = cfg.getPrimary();
            if (primary != null)
                printDRCmember(sqlConn, cfg, primary, 1, scCtx);
            // Members the primary's tree did not reach are printed here at indent level 1, each
            // followed by its own ship_to subtree. Members printed inside an earlier subtree are
            // already in the set, so the loop skips them.
            for (DgConfigMember member : cfg.memberMap.values()) {
                if (scCtx.printed.contains(member))
                    continue;
                if (!header) {
                    scriptCtx.write("\n" + DgUtils.indent(1));
                    scriptCtx.write("Members Not Receiving Redo:\n");
                    header = true;
                }
                printDRCmember(sqlConn, cfg, member, 1, scCtx);
            }
            scriptCtx.write("\n");
            // Any non-zero fsfoMode is shown as Enabled; only 0 shows Disabled.
            scriptCtx.write(String.format("Fast-Start Failover: %s\n",  cfg.fsfoMode == 0 ? "Disabled" : "Enabled"));
            scriptCtx.write("\n");
            scriptCtx.write(Messages.getString("DGCmd.5000"));
            // A disabled configuration prints the DGCmd.16958 message in place of the status
            // computed from the members, and it also drops the age note.
            if (!cfg.enabled) {
                scriptCtx.write(Messages.getString("DGCmd.16958"));
            }
            else {
                scriptCtx.write(scCtx.overall_status);
                // The age note is added only when the data was not refreshed. An updated_time of
                // exactly 1 uses message 5167 as is. Any other value is substituted into 5168 by
                // MessageFormat, which formats numbers with locale grouping, so 1200 appears as
                // 1,200 in an English locale.
                if (!refresh) {
                    scriptCtx.write(" (");
                    if (scCtx.updated_time == 1) {
                        scriptCtx.write(Messages.getString("DGCmd.5167"));
                    } else {
                        scriptCtx.write(MessageFormat
                                .format(Messages.getString("DGCmd.5168"),
                                        scCtx.updated_time));
                    }
                    scriptCtx.write(")");
                }
            }
            scriptCtx.write("\n");
        } catch (SQLException ex) {
            // A SQLException from reading, refreshing or printing ends the command here; output
            // already written stays on screen, so the listing can be cut off partway.
            printException(ex);
        }
    }
    
    /**
     * Shows one configuration-level property. Below 21 it calls printProp19 with a null member
     * name, which selects CFG_OBJID. From 21 on it calls get_configuration_property, which returns
     * a status and puts the value into the third, out parameter.
     */
    public void runShowConfigProp(String prop) {
        if (!checkConnection())
            return;

        DgDBVersion dbVersion = getDBVersion();
        int status = 0;
        if (dbVersion.lessThan(DgConstants.VERSION_21_0)) {
            this.printProp19(sqlConn, null, prop);
            return;
        }
        
        String sql = "begin ? := dbms_drs.get_configuration_property(?, ?); end;";
        CallableStatement cstmt = null;
        // LockManager.lock guards the shared connection for the duration of the call. If it fails,
        // the command only logs LOCK_FAIL at SEVERE and the user sees no output.
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, prop);
                cstmt.registerOutParameter(3, Types.VARCHAR);
                
                // The anonymous block runs here; out parameters 1 and 3 can be read only after it
                // returns.
                cstmt.executeUpdate();
                status = cstmt.getInt(1);
                // The value in parameter 3 is fetched only on status 0 and printed as prop =
                // 'value'; any other status is passed to printOraError and the value is never
                // read.
                if (status == 0) {
                    scriptCtx.write(String.format("  %s = '%s'\n", prop, cstmt.getString(3)));
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                // The statement is cleaned up while the lock is still held, and only then is the
                // lock released. cstmt is still null here if prepareCall threw.
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }
    
    /**
     * Prints a member's role, intended state and instance names from a fresh readConfig. Unlike
     * the property commands, it takes no lock and has no version branch.
     */
    public void runShowMember(String mname) {
        if (!checkConnection())
            return;
        
        DgConfig cfg = DgConfig.readConfig(sqlConn, true);
        if (cfg == null) {
            scriptCtx.write(Messages.getString("DGCmd.NODRC"));
            return;
        }
        // An unknown member name prints NOOBJ with the name filled in and ends the command.
        DgConfigMember member = cfg.getMember(mname);
        if (member == null) {
            scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.NOOBJ"), mname));
            return;
        }
        
        scriptCtx.write(String.format("Database - %s\n", mname));
        scriptCtx.write("\n");
        // %-20s pads each label to 20 characters, so the values line up in one column after the
        // labels.
        scriptCtx.write(String.format("  %-20s %s\n",  "ROLE:", roleToString(member.role)));
        // The raw istate is translated into a short label, e.g. PHYSICAL-APPLY-ON prints as
        // APPLY-ON.
        scriptCtx.write(String.format("  %-20s %s\n",  "Intended State:", getMemberIntendedSate(member.istate)));
        scriptCtx.write(String.format("  %-20s %s\n",  "Instances:", ""));
        // Instances are listed in instMap's iteration order, one per line with a four-space indent
        // and no status.
        for (DgConfigInst inst : member.instMap.values()) {
            scriptCtx.write(String.format("    %s\n", inst.name));
        }
        scriptCtx.write("\n");
    }
    
    /**
     * Member-level counterpart of runShowConfigProp. Below 21, printProp19 looks up the member's
     * object id. From 21 on, get_property2 takes the member name and property name and returns the
     * value in its fourth, out parameter.
     */
    public void runShowMemberProp(String mname, String prop) {
        if (!checkConnection())
            return;

        DgDBVersion dbVersion = getDBVersion();
        int status = 0;
        if (dbVersion.lessThan(DgConstants.VERSION_21_0)) {
            this.printProp19(sqlConn, mname, prop);
            return;
        }
        
        // 21c
        String sql = "begin ? := dbms_drs.get_property2(?, ?, ?); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall("begin ? := dbms_drs.get_property2(?, ?, ?); end;");
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, mname);
                cstmt.setString(3, prop);
                cstmt.registerOutParameter(4, Types.VARCHAR);
                
                cstmt.executeUpdate();
                status = cstmt.getInt(1);
                
                // The value is read from parameter 4 only on status 0; any other status goes to
                // printOraError.
                if (status == 0) {
                    scriptCtx.write(String.format("  %s = '%s'\n", prop, cstmt.getString(4)));
                }
                else {
                    printOraError(status);
                }
            }
            catch (SQLException ex) {
                printException(ex);
            }
            finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }

    /**
     * Reads a property by object id for pre-21 databases. A null mname selects CFG_OBJID;
     * otherwise getObjectIdMember looks up the id. An id of 0 or below is reported through
     * printOraError(16596), and no property query is made.
     */
    public void printProp19(Connection conn, String mname, String prop) {
        int objid = 0;
        if (mname != null)
            objid = DgDBUtils.getObjectIdMember(conn, mname);
        else
            objid = CFG_OBJID;
        if (objid > 0) {
            String propValue = DgDBUtils.queryProperty19(conn, objid, prop);
       
            // The raw value, including any XML, is logged at INFO before it is normalized.
            LOGGER.info("Property: " + propValue);
            // A null result becomes an empty string, so the prefix test cannot throw and the
            // property prints as prop = ''.
            if (propValue == null)
                propValue = "";
            // A value starting with "<RESULT >" is treated as an XML result document rather than a
            // plain value: it is parsed into a DgResult and passed to printResult with no success
            // text.
            if (propValue.startsWith("<RESULT >")) {
                DgResult result = (DgResult)DgXmlObject.create(propValue);
                printResult(result, null);
            }
            else {
                scriptCtx.write(String.format("  %s = '%s'\n", prop, propValue));
            }
        }
        else {
            printOraError(16596);
        }
    }

    
    /**
     * Adds a member whose kind is chosen by a case-insensitive match on mtype, e.g. "FAR_SYNC"
     * selects add_far_sync. The unknown-type RuntimeException is thrown inside the try, so finally
     * still releases the lock before the exception leaves the method.
     */
    public void runAddMember(String mname, String ci, String mtype) {
        if (!checkConnection())
            return;

        final String SQL_DB = "begin ? := dbms_drs.add_database(?, ?); end;";
        final String SQL_FS = "begin ? := dbms_drs.add_far_sync(?, ?); end;";
        final String SQL_RA = "begin ? := dbms_drs.add_recovery_appliance(?, ?); end;";

        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                String sql = null;
                if (mtype.equalsIgnoreCase("database")) {
                    sql = SQL_DB;
                } else if (mtype.equalsIgnoreCase("far_sync")) {
                    sql = SQL_FS;
                } else if (mtype.equalsIgnoreCase("recovery_appliance")) {
                    sql = SQL_RA;
                } else {
                    throw new RuntimeException("Unkown member type: " + mtype);
                }
                
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, mname);
                cstmt.setString(3, ci);

                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    // Reference comparison works here because sql was assigned from one of these
                    // same local constants, so == shows which branch was taken. Far sync and
                    // recovery appliance members get Messages entries; database members get a
                    // fixed English text.
                    if (sql == SQL_FS) {
                        scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.17024"),  mname));
                    }
                    else if (sql == SQL_RA) {
                        scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.17029"),  mname));
                    }
                    else {
                        scriptCtx.write(String.format("Database \"%s\" added\n", mname));
                    }
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }
    
    /**
     * Issues the same add_far_sync call as runAddMember with far_sync, but reports success with
     * message 17009 instead of 17024.
     */
    public void runAddFarSync(String name, String ci) {
        if (!checkConnection())
            return;

        String sql = "begin ? := dbms_drs.add_far_sync(?, ?); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, name);
                cstmt.setString(3, ci);
                
                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.17009"),  name));
                }
                else {
                    printOraError(status);
                }
            }
            catch (SQLException ex) {
                printException(ex);
            }
            finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }

    /**
     * Issues the same add_recovery_appliance call as runAddMember with recovery_appliance, and
     * reports success with the same 17029 message.
     */
    public void runAddRA(String name, String ci) {
        if (!checkConnection())
            return;

        String sql = "begin ? := dbms_drs.add_recovery_appliance(?, ?); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, name);
                cstmt.setString(3, ci);
                
                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.17029"),  name));
                }
                else {
                    printOraError(status);
                }
            }
            catch (SQLException ex) {
                printException(ex);
            }
            finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }

    /**
     * Removes a member through remove2. p_dest is bound unchanged as the integer third argument,
     * and the member name is echoed in the success text.
     */
    public void runRemoveMember(String mname, int p_dest) {
        if (!checkConnection())
            return;

        final String sql = "begin ? := dbms_drs.remove2(?, ?); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, mname);
                cstmt.setInt(3, p_dest);

                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write(String.format("Removed database \"%s\" from the configuration\n", mname));
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }
    
    /**
     * Enables the whole configuration. Below 21 this goes through a DO_CONTROL document; from 21
     * on it calls enable_configuration, which takes no arguments and returns only a status.
     */
    public void runEnableConfig() {
        if (!checkConnection())
            return;

        DgDBVersion dbVersion = getDBVersion();
        if (dbVersion.lessThan(DgConstants.VERSION_21_0)) {
            this.runEnableConfig19(sqlConn);
            return;
        }
        
        String sql = "begin ? := dbms_drs.enable_configuration(); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                
                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write("Enabled.\n");
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }
    
    /**
     * Builds a DO_CONTROL document with one Enable command whose object_id is CFG_OBJID
     * (object_id="4096"), sends it through doControl, and prints the parsed DgResult with
     * "Enabled." as the success text. A null outdoc prints nothing here, and no lock is taken on
     * this path.
     */
    private void runEnableConfig19(Connection conn) {
        String indoc = String.format("<DO_CONTROL version=\"%s\"><DO_COMMAND type=\"Enable\" object_id=\"%d\"/></DO_CONTROL>", "23.1.0.0.0", CFG_OBJID);
        LOGGER.info("indoc: " + indoc);
        String outdoc = DgDBUtils.doControl(conn, indoc, null);
        if (outdoc != null) {
            DgResult result = (DgResult)DgXmlObject.create(outdoc);
            this.printResult(result, "Enabled.");
        }
    }
    
    /**
     * Enables one member by name. The pre-21 path first has to turn the name into an object id,
     * while dbms_drs.enable takes the name directly.
     */
    public void runEnableMember(String mname) {
        if (!checkConnection())
            return;

        DgDBVersion dbVersion = getDBVersion();
        if (dbVersion.lessThan(DgConstants.VERSION_21_0)) {
            this.runEnableMember19(sqlConn, mname);
            return;
        }
        
        final String sql = "begin ? := dbms_drs.enable(?); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, mname);
                
                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write("Enabled.\n");
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }

    /**
     * An object id of 0 is reported with printOraError(16596), and no document is sent. Any other
     * id, including a negative one, goes into the Enable command.
     */
    private void runEnableMember19(Connection conn, String mname) {
        int objid = DgDBUtils.getObjectIdMember(conn, mname);
        LOGGER.info("objectid: " + objid);
        if (objid != 0) {
            String indoc = String.format("<DO_CONTROL version=\"%s\"><DO_COMMAND type=\"Enable\" object_id=\"%d\"/></DO_CONTROL>", "23.1.0.0.0", objid);
            LOGGER.info("indoc: " + indoc);
            String outdoc = DgDBUtils.doControl(conn, indoc, null);
            if (outdoc != null) {
                DgResult result = (DgResult)DgXmlObject.create(outdoc);
                this.printResult(result, "Enabled.");
            }
        }
        else {
            printOraError(16596);
        }
    }
    
    /**
     * Disables the whole configuration, using the same version split as runEnableConfig: a
     * DO_CONTROL Disable below 21, and disable_configuration otherwise.
     */
    public void runDisableConfig() {
        if (!checkConnection())
            return;
        
        DgDBVersion dbVersion = getDBVersion();
        if (dbVersion.lessThan(DgConstants.VERSION_21_0)) {
            this.runDisableConfig19(sqlConn);
            return;
        }
        
        final String sql = "begin ? := dbms_drs.disable_configuration(); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                
                cstmt.execute();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write("Disabled.\n");
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }
    
    /**
     * Mirrors runEnableConfig19 with a Disable command aimed at CFG_OBJID and "Disabled." as the
     * success text.
     */
    private void runDisableConfig19(Connection conn) {
        String indoc = String.format("<DO_CONTROL version=\"%s\"><DO_COMMAND type=\"Disable\" object_id=\"%d\"/></DO_CONTROL>", "23.1.0.0.0", CFG_OBJID);
        LOGGER.info("indoc: " + indoc);
        String outdoc = DgDBUtils.doControl(conn, indoc, null);
        if (outdoc != null) {
            DgResult result = (DgResult)DgXmlObject.create(outdoc);
            this.printResult(result, "Disabled.");
        }
    }
        
    /**
     * Disables one member by name. Below 21 it goes through the object-id DO_CONTROL path;
     * otherwise dbms_drs.disable takes the name directly.
     */
    public void runDisableMember(String mname) {
        if (!checkConnection())
            return;

        DgDBVersion dbVersion = getDBVersion();
        if (dbVersion.lessThan(DgConstants.VERSION_21_0)) {
            this.runDisableMember19(sqlConn, mname);
            return;
        }
        
        final String sql = "begin  ? := dbms_drs.disable(?); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, mname);
                
                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write("Disabled.\n");
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }
    
    /**
     * Looks up the member's object id and sends it in a Disable command exactly as returned, then
     * prints the parsed result with "Disabled." as the success text.
     */
    private void runDisableMember19(Connection conn, String mname) {
        int objid = DgDBUtils.getObjectIdMember(conn, mname);
        LOGGER.info("objectid: " + objid);
        String indoc = String.format("<DO_CONTROL version=\"%s\"><DO_COMMAND type=\"Disable\" object_id=\"%d\"/></DO_CONTROL>",  "23.1.0.0.0", objid);
        LOGGER.info("indoc: " + indoc);
        String outdoc = DgDBUtils.doControl(conn, indoc, null);
        if (outdoc != null) {
            DgResult result = (DgResult)DgXmlObject.create(outdoc);
            this.printResult(result, "Disabled.");
        }
    }

    /**
     * Removes the whole configuration through remove_configuration, which takes no arguments.
     * Success and failure are tested in the opposite order to the other commands, but the outcome
     * is the same: 0 prints "Removed.".
     */
    public void runRemoveConfig(boolean pdest) {
        if (!checkConnection())
            return;

        final String sql = "begin ? := dbms_drs.remove_configuration(); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                
                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status != 0) {
                    printOraError(status);
                }
                else {
                    scriptCtx.write("Removed.\n");
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }
    
    /**
     * Sets a configuration property. There is no version branch, so set_configuration_property is
     * called whatever the database release.
     */
    public void runEditConfigProp(String prop, String value) {
        if (!checkConnection())
            return;

        String sql = "begin ? := dbms_drs.set_configuration_property(?, ?); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, prop);
                cstmt.setString(3, value);

                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write("Edited.\n");
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }

    /**
     * Sets a member property. From 21 on, set_property takes the member name, property and value
     * regardless of member kind; older releases need the per-kind procedures in
     * runEditMemberProp19.
     */
    public void runEditMemberProp(String mname, String prop, String value) {
        if (!checkConnection())
            return;

        // 21c
        DgDBVersion dbVersion = getDBVersion();
        if (dbVersion.lessThan(DgConstants.VERSION_21_0)) {
            this.runEditMemberProp19(sqlConn, mname, prop, value);
            return;
        }

        String sql = "begin ? := dbms_drs.set_property(?, ?, ?); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, mname);
                cstmt.setString(3, prop);
                cstmt.setString(4, value);

                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write("Edited.\n");
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }

    private void runEditMemberProp19(Connection conn, String mname, String prop, String value) {
        final String sql = "begin ? := dbms_drs.set_database_property(?, ?, ?); end;";
        final String fs_sql = "begin ? := dbms_drs.set_far_sync_property(?, ?, ?); end;";
        CallableStatement cstmt = null;
        // Far sync members use their own property procedure
        DgConfig cfg = DgConfig.readConfig(conn, true);
        if (cfg == null) {
            scriptCtx.write(Messages.getString("DGCmd.NODRC"));
            return;
        }
        DgConfigMember member = cfg.getMember(mname);
        if (member == null) {
            scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.NOOBJ"), mname));
            return;
        }
        // Role 5 is the role roleToString names a far sync instance, so it switches to fs_sql.
        // Every other role, including ones roleToString does not know, keeps the database
        // procedure.
        String m_sql = sql;
        if (member.role == 5)
            m_sql = fs_sql;
        
        if (LockManager.lock(conn)) {
            try {
                cstmt = conn.prepareCall(m_sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, mname);
                cstmt.setString(3, prop);
                cstmt.setString(4, value);

                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write("Edited.\n");
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(conn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }
    
    /**
     * Creates a configuration from name and dgci. The fourth parameter is an out severity: only a
     * severity equal to 16501 sends the status to printOraError, and any other severity prints
     * "Created." whatever the status value.
     */
    public void runCreateConfig(String name, String dbun, String dgci, boolean incl_dest) {
        if (!checkConnection())
            return;
        
        final String sql = "begin ? := dbms_drs.create_configuration(?, ?, ?); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                cstmt.setString(2, name);
                cstmt.setString(3, dgci);
                cstmt.registerOutParameter(4, Types.INTEGER);
                
                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                int severity = cstmt.getInt(4);
                if (severity == 16501) {
                    printOraError(status);
                }
                else {
                    scriptCtx.write("Created.\n");
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }

    /**
     * Enables fast-start failover through enable_fs_failover, which takes no arguments; status 0
     * prints "Enabled.".
     */
    public void runEnableFSFO() {
        if (!checkConnection())
            return;

        final String sql = "begin ? := dbms_drs.enable_fs_failover(); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                
                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write("Enabled.\n");
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }
    
    /**
     * Disables fast-start failover through disable_fs_failover; status 0 prints "Disabled.".
     */
    public void runDisableFSFO() {
        if (!checkConnection())
            return;

        final String sql = "begin ? := dbms_drs.disable_fs_failover(); end;";
        CallableStatement cstmt = null;
        if (LockManager.lock(sqlConn)) {
            try {
                cstmt = sqlConn.prepareCall(sql);
                cstmt.registerOutParameter(1, Types.INTEGER);
                
                cstmt.executeUpdate();
                int status = cstmt.getInt(1);
                if (status == 0) {
                    scriptCtx.write("Disabled.\n");
                } else {
                    printOraError(status);
                }
            } catch (SQLException ex) {
                printException(ex);
            } finally {
                DgDBUtils.cleanup(cstmt, null);
                LockManager.unlock(sqlConn);
            }
        }
        else {
            LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
        }
    }
    
    
 
    /**
     * Prints one member line, then recurses into each member named in its ship_to list at ind+1,
     * so the output forms an indented tree. Along the way it updates scCtx with the member as
     * printed, the worst status so far, and the smallest errtime.
     */
    private void printDRCmember(Connection conn, DgConfig cfg, DgConfigMember member, int ind, ShowConfigContext scCtx) throws SQLException {
        // Handle the case that a member is referenced through ship_to multiple times.
        if (scCtx.printed.contains(member)) {
            return;
        }
        // The member is marked before recursing, which is what ends a ship_to cycle: a chain
        // leading back to this member returns at the check above.
        scCtx.printed.add(member);
        
        String role = "Unknown";
        
        // Same role mapping as roleToString, except that an unknown role is also logged at INFO
        // before "Unknown" is printed.
        if (member.role == 1)
            role = "Primary database";
        else if (member.role == 2)
            role = "Physical standby database";
        else if (member.role == 3)
            role = "Logical standby database";
        else if (member.role == 5)
            role = "Far sync instance";   
        else if (member.role == 4)
            role = "Snapshot standby database"; 
        else if (member.role == 6) 
            role = "Recovery appliance";
        else
            LOGGER.info("Unkown role: " + member.role );
        
        String memSt = "";
        // The suffix is appended straight onto the role with no space, e.g. "Physical standby
        // database(disabled)".
        if (!member.enabled)
            memSt = "(disabled)";
        
        scriptCtx.write(String.format("%s%s - %s\n", DgUtils.indent(ind),  member.name, role + memSt));
        
        // FAILURE prints the member's error text one level deeper, followed by a blank line, and
        // forces the overall status to ERROR. WARNING prints the same way but raises the overall
        // status only when it is not already ERROR.
        if ("FAILURE".equalsIgnoreCase(member.status)) {
            scriptCtx.write(String.format("%s%s\n\n", DgUtils.indent(ind+1), getORAMessage(member.errnum, Messages.getString("DGCmd.ERROR"))));
            scCtx.overall_status = "ERROR";
        }
        else if ("WARNING".equalsIgnoreCase(member.status)) {
            scriptCtx.write(String.format("%s%s\n\n", DgUtils.indent(ind+1), getORAMessage(member.errnum, Messages.getString("DGCmd.WARNING"))));
            if (!scCtx.overall_status.equalsIgnoreCase("ERROR"))
                scCtx.overall_status = "WARNING";
        }
        // Keeps the smallest errtime seen: with errtimes 30, 10 and 20 in print order,
        // updated_time goes 0, then 30, then 10, and stays at 10.
        if (scCtx.updated_time == 0 || scCtx.updated_time > member.errtime) {
            scCtx.updated_time = member.errtime;
        }
        
        // A null ship_to, or "-N/A-" in any case, means no destinations. The list is split on each
        // single comma, semicolon, colon or space, e.g. "b,c" gives b and c, while "b, c" also
        // yields an empty name between them, which is looked up like any other.
        if (member.shipTo != null && !member.shipTo.equalsIgnoreCase("-N/A-")) {
            String dests[] = member.shipTo.split("[,;: ]");
            for (int i = 0; i < dests.length; i++) {
                String dest = dests[i].trim();
                DgConfigMember child = cfg.getMember(dest);
                if (child != null)
                    this.printDRCmember(conn, cfg, child, ind+1, scCtx);
                else
                    scriptCtx.write(String.format("Unknown ship_to member: %s\n", dest));
            }
        }
    }
    
    /**
     * Maps the numeric role to a display name using the same numbering as printDRCmember,
     * returning "Unknown" for any other value without logging it.
     */
    private String roleToString(int role) {
        if (role == 1)
            return "Primary database";
        if (role == 2)
            return "Physical standby database";
        if (role == 3)
            return "Logical standby database";
        if (role == 5)
            return "Far sync instance";   
        if (role == 4)
            return "Snapshot standby database"; 
        if (role == 6) 
            return "Recovery appliance";
    
        return "Unknown";
    }
    
    /**
     * Maps intended-state names case-insensitively to shorter labels. Physical and logical apply
     * states collapse to the same APPLY-ON and APPLY-OFF, and unrecognized states are returned
     * unchanged. istate must be non-null, because the first check calls a method on it.
     */
    private String getMemberIntendedSate(String istate)
    {
        if (istate.equalsIgnoreCase("READ-WRITE-XPTON"))
            return "TRANSPORT-ON";
        if (istate.equalsIgnoreCase("READ-WRITE"))
            return "TRANSPORT-OFF";
        if (istate.equalsIgnoreCase("PHYSICAL-APPLY-ON"))
            return "APPLY-ON";
        if (istate.equalsIgnoreCase("PHYSICAL-APPLY-READY"))
            return "APPLY-OFF";
        if (istate.equalsIgnoreCase( "LOGICAL-APPLY-ON"))
            return "APPLY-ON";
        if (istate.equalsIgnoreCase("LOGICAL-APPLY-READY"))
            return "APPLY-OFF";
        return istate;
    }
    
    
}
