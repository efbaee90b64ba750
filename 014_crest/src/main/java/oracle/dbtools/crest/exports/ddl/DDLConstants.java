package oracle.dbtools.crest.exports.ddl;

/**
 * Constants shared by the DDL builders.
 */
public interface DDLConstants {
}
