package oracle.dbtools.crest.imports.metadata.oracle;

/**
 * The options of a DDL extraction from the database.
 */
public interface DDLOptions {
}
