/*
 * Contract for a named store of users that can be created, looked up, removed and listed with
 * their roles.
 */
package oracle.dbtools.common.credentials;

import java.io.IOException;
import java.util.Map;

public interface Realm {
    void createUser(String name, char[] chars, String... roles) throws IOException;
    String name();
    boolean removeUser(String name) throws IOException;
    User user(String name);
    Map<String, String[]> users();
}
