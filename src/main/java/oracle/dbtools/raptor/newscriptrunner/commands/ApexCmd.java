/*
 * Runs the APEX command once matches accepts the statement: a second word of export passes the
 * remaining words to a new APEXExport as its arguments, then gives it the connection and the
 * script's working folder and starts the capture. The run's output stream is set before the
 * arguments are read. Anything else after APEX prints the usage text. Failures are written to the
 * run's output instead of being thrown, and a matched statement is always reported as handled.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Arrays;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.apex.APEXExport;
import oracle.dbtools.raptor.newscriptrunner.apex.ApexMessages;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * {@code APEX EXPORT options}: exports applications of the current connection's database into
 * files under the script's working folder (or -dir), through {@link APEXExport}.
 */
@Provides
@Restricted(level = Restricted.Level.R2)
public class ApexCmd extends CommandListener implements IHelp {

    @Override
    public String getCommand() {
        return "APEX"; //$NON-NLS-1$
    }

    @Override
    public String getHelp() {
        return ApexMessages.getString("LB_APEX_NEW_USAGE"); //$NON-NLS-1$
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (!matches("apex", cmd.getSql())) { //$NON-NLS-1$
            return false;
        }
        // Splitting the trimmed text on runs of whitespace puts the command in words[0] and its
        // verb in words[1]; for example "apex  export a b" yields [apex, export, a, b].
        String[] words = cmd.getSql().trim().split("\\s+"); //$NON-NLS-1$
        // A bare APEX, or any verb other than export, still counts as handled, so the statement
        // goes no further than the usage text.
        if (words.length < 2 || !"export".equalsIgnoreCase(words[1])) { //$NON-NLS-1$
            ctx.write(getHelp() + "\n"); //$NON-NLS-1$
            return true;
        }
        APEXExport export = new APEXExport();
        export.setOutStream(ctx.getOutputStream());
        try {
            // Only the words after the verb reach the exporter: copyOfRange(words, 2, 4) on the
            // example above passes [a, b], and it passes an empty array when nothing follows
            // export.
            export.processArgs(Arrays.copyOfRange(words, 2, words.length));
            export.setConnection(conn);
            export.setCWD(FileUtils.getCWD(ctx));
            export.doCapture();
        } catch (InvalidParameterException e) {
            // An argument error whose message is null or empty writes nothing.
            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                ctx.write(e.getMessage() + "\n"); //$NON-NLS-1$
            }
        } catch (Exception e) {
            // Any other failure, including one from the capture, is written as the
            // APEX_EXPORT_FAILED message formatted with the exception's message as its first
            // argument.
            ctx.write(MessageFormat.format(ApexMessages.getString("APEX_EXPORT_FAILED"), e.getMessage()) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return true;
    }
}
