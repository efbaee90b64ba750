package oracle.dbtools.security;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The messages of the password tools, in Resources.properties beside this class.
 */
class Resources extends MessagesBase {

    private static final Resources INSTANCE = new Resources();

    private Resources() {
        super("oracle.dbtools.security.Resources", Resources.class.getClassLoader());
    }

    static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
