package oracle.dbtools.common.utils;

/** Helpers of names and text. */
public final class ModelUtil {

    private ModelUtil() {
    }

    /** @return true when the text is not null and not empty */
    public static boolean hasLength(String text) {
        // Text of only whitespace counts as having length.
        return text != null && !text.isEmpty();
    }
}
