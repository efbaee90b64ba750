/*
 * Stand-in for a name-value pair of the database maker's network configuration files
 * (oracle.net.jdbc.nl): a name and its value as written, e.g. a connect descriptor.
 */
package oracle.net.jdbc.nl;

public class NVPair {
    private final String name;
    private final String value;

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /** The value without white space outside quotes, as in "(DESCRIPTION=(ADDRESS=...))". */
    public String valueToString() {
        return value;
    }
}
