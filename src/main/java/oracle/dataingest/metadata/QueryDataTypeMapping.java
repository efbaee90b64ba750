package oracle.dataingest.metadata;

/**
 * The data types of a copy's query columns. A copy between tables of the same database keeps
 * each column's type, so no type is mapped.
 */
public class QueryDataTypeMapping {
}
