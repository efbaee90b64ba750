/*
 * A principal that can check offered credentials and report its roles.
 */
package oracle.dbtools.common.credentials;

import java.io.Serializable;
import java.security.Principal;

public interface User extends Principal, Serializable {
    boolean validate(char[] credentials);
    boolean isInRole(String role);
    String[] getRoles();
}
