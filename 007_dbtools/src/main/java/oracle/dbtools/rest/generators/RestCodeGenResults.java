package oracle.dbtools.rest.generators;

/**
 * What the REST code generators share: the line separator of the scripts they write.
 */
public final class RestCodeGenResults {

    public static final String NEWLINE = "\n";

    private RestCodeGenResults() {
    }
}
