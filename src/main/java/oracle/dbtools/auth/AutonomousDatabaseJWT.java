/*
 * Wraps a JSON object of JWT claims and reads Autonomous Database claims from it through typed
 * accessors. Each string accessor returns null when the token is null, the claim is absent or the
 * claim is JSON null. roles() turns the roles claim into a list of Role values. Instances are made
 * through Builder, which holds the object until build().
 */
package oracle.dbtools.auth;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;

/**
 * A JWT issued for an Autonomous Database.
 */
public class AutonomousDatabaseJWT {

    /**
     * May be null when Builder.build() runs without token(), so every accessor checks it before
     * reading a claim.
     */
    private final JsonObject token;

    private final static String CLOUD_DATABASE_NAME_KEY = "cloud_database_name";
    private final static String CLOUD_USERNAME_KEY = "cloud_username";
    private final static String COMMON_KEY = "common";
    private final static String DATABASE_NAME_KEY = "database_name";
    private final static String ISS_KEY = "iss";
    private final static String ROLES_KEY = "roles";
    private final static String ROLE_KEY = "role";
    private final static String SUBJECT_KEY = "sub";
    private final static String TENANT_NAME_KEY = "tenant_name";

    AutonomousDatabaseJWT(JsonObject token) {
        this.token = token;
    }

    public JsonObject asJsonObject() {
        return token;
    }

    public String cloudDatabaseName() {
        // containsKey and isNull together keep getString from throwing on an absent or JSON-null
        // claim; a claim of another JSON type still throws ClassCastException from getString.
        if (token != null && token.containsKey(CLOUD_DATABASE_NAME_KEY) && !token.isNull(CLOUD_DATABASE_NAME_KEY)) {
            return token.getString(CLOUD_DATABASE_NAME_KEY);
        }
        return null;
    }

    public String cloudUsername() {
        if (token != null && token.containsKey(CLOUD_USERNAME_KEY) && !token.isNull(CLOUD_USERNAME_KEY)) {
            return token.getString(CLOUD_USERNAME_KEY);
        }
        return null;
    }

    public String databaseName() {
        if (token != null && token.containsKey(DATABASE_NAME_KEY) && !token.isNull(DATABASE_NAME_KEY)) {
            return token.getString(DATABASE_NAME_KEY);
        }
        return null;
    }

    public String iss() {
        if (token != null && token.containsKey(ISS_KEY) && !token.isNull(ISS_KEY)) {
            return token.getString(ISS_KEY);
        }
        return null;
    }

    public List<Role> roles() {
        // The list is always returned, never null: it stays empty when the token or the claim is
        // missing or holds no usable entries.
        List<Role> roles = new ArrayList<>();
        if (token != null && token.containsKey(ROLES_KEY)) {
            JsonValue o = token.get(ROLES_KEY);
            // the roles claim may hold a JSON array encoded as a string
            if (o.getValueType() == JsonValue.ValueType.STRING) {
                try (JsonReader rolesJsonReader = Json.createReader(new StringReader(token.getString(ROLES_KEY)))) {
                    o = rolesJsonReader.readArray();
                }
            }
            // Values that are neither an array nor a string holding an array, such as a number,
            // are ignored and leave the list empty.
            if (o.getValueType() == JsonValue.ValueType.ARRAY) {
                for (Object roleObject : (JsonArray)o) {
                    // Elements that are not objects, and objects without a "role" key, are
                    // skipped; "common" defaults to false when absent. For example,
                    // [{"role":"R1"},"x",{"role":"R2","common":true}] gives R1 with false and R2
                    // with true.
                    if (roleObject instanceof JsonObject) {
                        JsonObject role = (JsonObject)roleObject;
                        if (role.containsKey(ROLE_KEY)) {
                            roles.add(new Role(role.getString(ROLE_KEY), role.getBoolean(COMMON_KEY, false)));
                        }
                    }
                }
            }
        }
        return roles;
    }

    public String sub() {
        if (token != null && token.containsKey(SUBJECT_KEY) && !token.isNull(SUBJECT_KEY)) {
            return token.getString(SUBJECT_KEY);
        }
        return null;
    }

    public String tenantName() {
        if (token != null && token.containsKey(TENANT_NAME_KEY) && !token.isNull(TENANT_NAME_KEY)) {
            return token.getString(TENANT_NAME_KEY);
        }
        return null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private JsonObject token;
        /**
         * With no token set, the result wraps null, so its string accessors return null and
         * roles() returns an empty list.
         */
        public AutonomousDatabaseJWT build() {
            return new AutonomousDatabaseJWT(token);
        }
        public Builder token(JsonObject token) {
            this.token = token;
            return this;
        }
    }

    public static class Role {
        public final String name;
        public final boolean common;

        public Role(String name, boolean common) {
            this.name = name;
            this.common = common;
        }

        @Override
        public final String toString() {
            // Produces text such as {'role':'DBA','common':true}, with the name inserted as is,
            // without escaping.
            return "{'role':'" + name + "','common':" + common + "}";
        }

    }
}
