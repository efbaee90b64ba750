package oracle.dbtools.connections;

/** The connection store cannot be read or written. */
public class StorageException extends Exception {
    private static final long serialVersionUID = 1L;

    public StorageException(String message) {
        super(message);
    }

    public StorageException(Throwable cause) {
        // The cause's message becomes this exception's message, and it may be null.
        super(cause.getMessage(), cause);
    }
}
