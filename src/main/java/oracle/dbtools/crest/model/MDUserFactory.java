package oracle.dbtools.crest.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * The factory for model users.
 */
public class MDUserFactory
{
    private static final String[] STRING_PROTO = new String[0];
    /**
     * Lazily created singleton without synchronization, so first access should happen on one
     * thread.
     */
    private static MDUserFactory instance = null;
    /**
     * A tree map keeps the user names sorted for getAllUserNames.
     */
    private Map<String, MDUser> users = new TreeMap<String, MDUser>();
    private MDUser currentUser;

    private MDUserFactory()
    {
    }

    // ============= Getter ====================

    public static MDUserFactory getInstance()
    {
        if (instance == null)
        {
            instance = new MDUserFactory();
        }
        return instance;
    }

    /**
     * Get a named user
     * @param name the user name
     * @return the user.
     */
    public MDUser getUser(String name)
    {
        if (!users.containsKey(name))
        {
            users.put(name, new MDUser(name));
        }
        return users.get(name);
    }

    /**
     * Get the names of all known users.
     * @return the user names.
     */
    public String[] getAllUserNames()
    {
        return users.keySet().toArray(STRING_PROTO);
    }

    /**
     * The current user
     * @return the current user
     */
    public MDUser getCurrentUser()
    {
        // The current user is created once and registered under its own name, so it also appears
        // in getAllUserNames.
        if (currentUser == null)
        {
            currentUser = new MDUser();
            users.put(currentUser.getName(), currentUser);
        }
        return currentUser;
    }
}
