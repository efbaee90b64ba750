/*
 * Holds one stored user: the name, group names, salt and SHA-512 hash, built through the nested
 * builder. A password is checked by rehashing the offered credentials with the stored salt through
 * SSHA, so the plain password is not kept. Equality and hash code use the name together with the
 * contents of the groups, hash and salt arrays.
 */
package oracle.dbtools.common.credentials;

import java.io.Serializable;
import java.security.Principal;
import java.util.Arrays;

public class FileUser implements Principal, User, Serializable {
    private static final long serialVersionUID = -5857954926615464169L;

    private final String[] groups;
    private final byte[] hash;
    private final String name;
    private final byte[] salt;
    
    /**
     * The arrays are stored as given, without copying, and the getters return them directly, so a
     * caller that changes one of them changes this user.
     */
    private FileUser(String name, byte[] salt, byte[] hash, String... groups) {
        this.name = name;
        this.salt = salt;
        this.hash = hash;
        this.groups = groups;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FileUser other = (FileUser) obj;
        // Arrays.equals compares the arrays element by element, so two users built from separate
        // but identical arrays are equal.
        if (!Arrays.equals(groups, other.groups))
            return false;
        if (!Arrays.equals(hash, other.hash))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (!Arrays.equals(salt, other.salt))
            return false;
        return true;
    }

    @Override
    public String getName() {
        return name;
    }
    
    
    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual multiplier of 31, so equal users
        // get equal codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(groups);
        result = prime * result + Arrays.hashCode(hash);
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + Arrays.hashCode(salt);
        return result;
    }

    @Override
    public boolean isInRole(String role) {
        boolean result = false;
        // Exact, case-sensitive match against each group; for example, groups {"admin","dev"} give
        // true for "dev" and false for "Dev".
        for (String group : this.groups) {
            if (group.equals(role)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return getName();
    }
    
    @Override
    public boolean validate(char[] credentials) {
        // True only if SHA-512 of the UTF-8 credentials followed by this salt matches the stored
        // hash byte for byte.
        return SSHA.verify(salt, hash, credentials);
    }

    @Override
    public String[] getRoles() {
        return getGroups();
    }

    /**
     * @return the groups
     */
    String[] getGroups() {
        return groups;
    }
    
    /**
     * @return the hash
     */
    byte[] getHash() {
        return hash;
    }

    /**
     * @return the salt
     */
    byte[] getSalt() {
        return salt;
    }

    public static Builder builder() { return new Builder(); }
    
    /**
     * The setters only record values, and build passes them along unchecked, so any field that was
     * never set is null.
     */
    public static class Builder {
        private String name;
        private String[] roles;
        private byte[] hash;
        private byte[] salt;

        public  FileUser build() {
            return new FileUser(name, salt, hash, roles);
        }
        
        public Builder name(String name) {
            this.name = name;
            return this;
        }
        
        public Builder hash(byte[] hash) {
            this.hash = hash;
            return this;
        }
        
        public Builder roles(String[] roles) {
            this.roles = roles;
            return this;
        }
        
        public Builder salt(byte[] salt) {
            this.salt = salt;
            return this;
        }
    }
}
