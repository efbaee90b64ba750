/*
 * Unchecked exception that wraps analysis errors and keeps their original cause.
 */
package oracle.dbtools.app.injection0;

public class SqlInjectionAnalysisFailure extends RuntimeException {
    SqlInjectionAnalysisFailure(String msg, Throwable cause) {
        super(msg, cause);
    }
}
