package oracle.dbtools.auth.file;

import oracle.dbtools.common.credentials.User;

/**
 * A user of the credentials file: its name, salted hash and roles.
 */
final class FileUser {

    FileUser(String name, byte[] salt, byte[] hash, String[] groups) {
        // Wraps the shared credentials user so validation and role lookup follow that type's
        // rules.
        this.user = oracle.dbtools.common.credentials.FileUser.builder().name(name).salt(salt).hash(hash)
                .roles(groups).build();
    }

    /**
     * @param password the password given, may be null
     * @return true when it is the user's password
     */
    boolean validate(char[] password) {
        // A null password is refused here before it reaches the wrapped user's check.
        return password != null && user.validate(password);
    }

    String name() {
        return user.getName();
    }

    String[] roles() {
        // As listed in the file, already trimmed by the reader.
        return user.getRoles();
    }

    private final User user;
}
