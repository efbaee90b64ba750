package oracle.dbtools.data.common;

/** Tests for missing text. */
public final class NullOrEmpty {

    private NullOrEmpty() {
    }

    /** @return true when the text is null or empty */
    public static boolean nullOrEmpty(String text) {
        // Unlike StringUtilities.isEmpty, text of only blanks counts as present here.
        return text == null || text.isEmpty();
    }
}
