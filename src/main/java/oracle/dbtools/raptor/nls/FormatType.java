package oracle.dbtools.raptor.nls;

/**
 * The form a value is formatted in for display; null for the default form. No caller asks for
 * another form yet.
 */
public enum FormatType {
}
