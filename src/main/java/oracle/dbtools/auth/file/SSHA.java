package oracle.dbtools.auth.file;

/**
 * Reads the salted SHA-512 hashes of the credentials file, in the form that the `user` command
 * writes through {@link oracle.dbtools.common.credentials.FileCredentialsStore}.
 */
final class SSHA {

    /**
     * @param encoded    "{SSHA-512}" followed by Base64 of the hash then the salt
     * @param hashResult receives the 64-byte hash
     * @return the salt
     */
    static byte[] decode(String encoded, byte[] hashResult) {
        return oracle.dbtools.common.credentials.SSHA.decode(encoded, hashResult);
    }

    private SSHA() {
    }
}
