package oracle.dbtools.crest.exports.ddl;

/**
 * Constants shared by the DDL builders.
 */
public interface DDLConstants {

    /**
     * Start of the name of the trigger that checks the subtypes a table's object columns may hold,
     * as "OBJ_SUBS_TR_" starts the one for the table's own rows.
     */
    String COLUMN_SUBST_TR_PREFIX = "COL_SUBS_TR_";
}
