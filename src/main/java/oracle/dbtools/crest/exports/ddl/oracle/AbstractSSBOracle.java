package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsOracle;

/**
 * Base of the builders that write the maker's DDL.
 */
public abstract class AbstractSSBOracle extends SQLStatementBuilder {

    /**
     * The place of a script's PROMPT line before the statement that makes the object; the DDL is
     * written as plain statements, so no PROMPT line is written.
     */
    protected void appendPrompt(StringBuffer buffer, ModelIDObject object, String objectType) {
    }

    /**
     * Writes the grantee of a grant, as compare's builders do: "TO PUBLIC" for a public grant,
     * else "TO" the user, or else the role, named as the storage design names it.
     */
    protected void appendTo(StringBuffer buffer, PermissionsOracle permissions, StorageDesign storageDesign) {
        // TO is written in every case, even when neither a user nor a role is set and no grantee
        // follows.
        appendStringWithSpace(buffer, "TO");
        // The user wins over the role when both are set.
        AbstractStorageObjectOracle grantee = permissions.getUser() != null ? permissions.getUser() : permissions.getRole();
        // The public flag is matched ignoring case, but a grantee name must be PUBLIC exactly;
        // either one writes the keyword in place of a formatted name.
        if ("YES".equalsIgnoreCase(permissions.getPublic()) || grantee != null && "PUBLIC".equals(grantee.getName())) {
            appendStringWithSpace(buffer, "PUBLIC");
        } else if (grantee != null) {
            appendStringWithSpace(buffer, storageDesign.getFormatedName(grantee));
        }
    }
}
