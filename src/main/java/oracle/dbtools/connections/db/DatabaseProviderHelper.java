package oracle.dbtools.connections.db;

import java.util.logging.Logger;

import oracle.dbtools.connections.security.ReferenceWorker;

/**
 * What the database providers share: their log, and the worker and password prompter of the
 * program that hosts them. This program hosts none: references keep no secret, and a missing
 * password is not asked for.
 */
final class DatabaseProviderHelper {

    /**
     * The log is named after DatabaseProvider, so every provider writes to one logger.
     */
    private static final Logger LOGGER = Logger.getLogger(DatabaseProvider.class.getName());

    private DatabaseProviderHelper() {
    }

    static Logger getLogger() {
        return LOGGER;
    }

    static ReferenceWorker getDefaultWorker() {
        // Always null, so callers must cope with having no worker.
        return null;
    }

    static PasswordPrompter getPasswordPrompter() {
        return null;
    }
}
