package oracle.dbtools.connections;

/**
 * A connection reference's value kept as plain text (null when the value is not kept).
 */
public class StringReferencePair implements ReferencePair<String> {

    private final String name;
    private final String value;

    /**
     * A null value keeps the name in a reference while leaving the value out, as for a secret that
     * could not be encrypted.
     */
    public StringReferencePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
