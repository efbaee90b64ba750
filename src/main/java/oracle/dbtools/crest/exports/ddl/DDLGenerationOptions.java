package oracle.dbtools.crest.exports.ddl;

/**
 * Options of DDL generation shared by all builders.
 */
public class DDLGenerationOptions {

    /**
     * Starts true, and nothing in this class changes it.
     */
    private static boolean includeComments = true;

    /** Whether the objects' comments are written as SQL comments before their statements. */
    public static boolean isIncludeComments() {
        return includeComments;
    }
}
