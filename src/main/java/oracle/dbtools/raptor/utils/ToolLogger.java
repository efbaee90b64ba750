package oracle.dbtools.raptor.utils;

/**
 * Where a tool writes the log of its steps (handed in by the tool's caller).
 */
public interface ToolLogger {

    /**
     * Each call logs one message; exceptions go to logException instead.
     */
    void log(String message);

    void logException(Throwable t);
}
