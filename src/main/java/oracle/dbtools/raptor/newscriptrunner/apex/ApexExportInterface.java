package oracle.dbtools.raptor.newscriptrunner.apex;

import java.io.OutputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.util.LinkedHashMap;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.InvalidParameterException;

/**
 * An exporter of applications: options from the command line, a connection, where to write, and
 * the files exported (by name) when they are kept instead of written.
 */
public interface ApexExportInterface {

    void setConnection(Connection conn);

    void setOutStream(OutputStream out);

    /** The folder files are written under when no -dir is given. */
    void setCWD(String cwd);

    void processArgs(String[] args) throws InvalidParameterException;

    /**
     * Runs the export. ApexCmd calls it last, after processArgs, setConnection and setCWD.
     */
    void doCapture() throws Exception;

    /**
     * The kept files by name. A LinkedHashMap keeps them in the order they were added.
     */
    LinkedHashMap<String, Clob> getClobData();
}
