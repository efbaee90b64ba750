package oracle.dbtools.rest.script.model.bind;

import java.util.List;
import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;

/**
 * An interface which represents a {@see SQLRequestBind}.
 */
public interface SQLBind {
    /**
     * Prefix for generated bind names when no name or matching parameter exists; the index is
     * appended, so index 3 gives "adhocbind3".
     */
    public static final String DEFAULT_BIND_NAME = "adhocbind";

    public static final String INDEX = "index";
    public static final String NAME = "name";
    public static final String DATA_TYPE = "data_type";
    public static final String VALUE = "value";
    /**
     * JSON key whose value maps onto a BindMode.
     */
    public static final String MODE = "mode"; //Maps to BindMode JSON
    public static final String IN = "in";
    public static final String INOUT = "inout";
    public static final String OUT = "out";
    public static final String BATCH = "batch";

    public static enum BindDefinitionType {
        JSON, STRING
    }

    /**
     * Direction of a bind; hasResult is true for every mode that yields a value back after
     * execution, meaning all but IN.
     */
    public static enum BindMode {
        IN("in", false), OUT("out", true), INOUT("inout", true),
        /**
         * RETURNING carries the literal "jsonName" as its JSON name, so getJSONName() gives that
         * string for it.
         */
        RETURNING("jsonName", true);

        private String jsonName;

        public String getJSONName() {
            return this.jsonName;
        }

        private boolean hasResult;

        public boolean hasResult() {
            return this.hasResult;
        }

        BindMode(String name, boolean hasResult) {
            this.jsonName = name;
            this.hasResult = hasResult;
        }
    }

    /**
     * Whether bind values are applied as one batch or one execution at a time.
     */
    public static enum BindProcess {
        BATCH("batch"), INDIVIDUAL("individual");

        private String jsonName;

        public String getJSONName() {
            return this.jsonName;
        }

        BindProcess(String name) {
            jsonName = name;
        }
    }

    /**
     * @return a Builder of SQLBind interface.
     */
    public SQLBind.Builder modify();

    /**
     * @return the DATA_TYPE (e.g VARCHAR or BFILE) associated with this bind.
     */
    public DataType getDataType();

    /**
     * @return true if this bind has a value.
     */
    public boolean hasValue();

    /**
     * @return how this SQLBind was constructed, BindDefinitionType.JSON or
     *         BindDefinitionType.STRING
     */
    public BindDefinitionType getBindDefinitionType();

    /**
     * @return the name associated with this SQLRequestBind
     */
    public String getName();

    /**
     * @return the Index associated with this SQLRequestBind
     */
    public Number getIndex();

    /**
     * @return the In-bind value associated with this SQLRequestBind.
     */
    public List<DataValue> getInDataValues();

    /**
     * @return the original JSONObject from which this SQLRequestBind (if created via
     *         BindDefinitionType.JSON)
     */

    public JSONObject getBindJSONObject();

    /**
     * @return the BindMode associated with this SQLRequestBind.
     */
    public BindMode getMode();

    /**
     * @return the ParameterAccess associated with this SQLRequestBind
     */
    public ParameterAccess getAccess();

    /**
     * @return the BindProcess associated with this SQLRequestBind
     */
    public BindProcess getBindProcess();

    /**
     * @return the properties associated with this SQLRequestBind
     */
    public Map<String, Object> getProperties();

    /**
     * Builder for a SQLBind; modify() on an existing bind returns one seeded with that bind's
     * values.
     */
    public interface Builder {
        public abstract SQLBind build();

        public abstract Builder index(Number index);

        public abstract Builder name(String name);

        public abstract Builder dataType(DataType dataType);

        public abstract Builder inDataValues(List<DataValue> inDataValues);

        public abstract Builder bindJSONObject(JSONObject bindJSONObject);

        public abstract Builder bindDefinitionType(BindDefinitionType bindDefinitionType);

        public abstract Builder mode(BindMode mode);

        public abstract Builder bindProcess(BindProcess bindProcess);

        /**
         * Parameter names, used only to derive a bind name when none is set explicitly.
         */
        public abstract Builder parameters(List<String> parameters);
    }
}
