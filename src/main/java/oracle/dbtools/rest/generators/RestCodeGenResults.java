package oracle.dbtools.rest.generators;

/** What the REST code generators write: the line separator of the scripts they make. */
public final class RestCodeGenResults {
    /**
     * Always a bare line feed, whatever platform runs the generator.
     */
    public static final String NEWLINE = "\n"; //$NON-NLS-1$

    private RestCodeGenResults() {
    }
}
