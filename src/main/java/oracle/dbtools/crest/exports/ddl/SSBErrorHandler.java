package oracle.dbtools.crest.exports.ddl;

import java.util.logging.Logger;

/**
 * The end of every builder chain: it takes the objects that no builder accepts, and writes nothing
 * for them.
 */
public class SSBErrorHandler extends SQLStatementBuilder {

    private static final Logger LOG = Logger.getLogger(SSBErrorHandler.class.getName());
    /** Made on the first call; SQLStatementBuilder's own initialisation asks for it. */
    private static SSBErrorHandler instance;

    /**
     * Returns one shared handler, made on the first call; every later call gets that same object.
     */
    public static SSBErrorHandler getInstance() {
        if (instance == null) {
            instance = new SSBErrorHandler();
        }
        return instance;
    }

    @Override
    public boolean canHandle(Object object) {
        // Accepting every object makes this the last resort, so it belongs at the end of a chain.
        return true;
    }

    @Override
    protected void doAppend(StringBuffer buffer, Object object, boolean prettyPrint) {
        // The buffer is left untouched, and the object is only logged at FINE.
        LOG.fine(() -> "no DDL builder for " + object);
    }
}
