package oracle.dbtools.connections.db;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Messages of the database providers, in DBAdapterBundle.properties beside this class.
 */
final class DBAdapterBundle extends MessagesBase {

    private static final DBAdapterBundle INSTANCE = new DBAdapterBundle();

    private DBAdapterBundle() {
        // Messages are looked up under this base name through this class's own class loader.
        super("oracle.dbtools.connections.db.DBAdapterBundle", DBAdapterBundle.class.getClassLoader()); //$NON-NLS-1$
    }

    static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
