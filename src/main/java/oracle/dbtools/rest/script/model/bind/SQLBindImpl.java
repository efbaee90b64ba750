/*
 * Holds one immutable SQL bind description that is made only through the nested Builder, whose
 * private constructor copies each builder field into a final field. The bind name is settled at
 * build time: an explicit name wins, otherwise a name is taken from the positional parameter list
 * or generated. modify() turns a built bind back into a Builder filled from its getters, so a
 * changed copy is made by calling modify(), then setters, then build(). getAccess translates the
 * bind mode into a ParameterAccess through a static lookup table.
 */
package oracle.dbtools.rest.script.model.bind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.util.Collections;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;

/**
 * Basic implementation of the SQLBind interface
 *
 * See the SQLBindImpl.Builder for creating instances of this class.
 */
public class SQLBindImpl implements SQLBind {
    private final Number index;
    private final String name;
    private final DataType dataType;
    private final List<DataValue> inDataValues;
    private final JSONObject bindJSONObject;
    private final BindMode mode;
    private final BindDefinitionType bindDefinitionType;
    private final BindProcess bindProcess;
    private final Map<String, Object> properties;

    /**
     * The index field must be assigned before processBindName runs, because that method reads this
     * object's index field rather than the builder's when it picks a name from the parameter list.
     */
    private SQLBindImpl(SQLBindImpl.Builder builder) throws IllegalArgumentException {
        index = builder.index;
        name = processBindName(builder);
        dataType = builder.dataType;
        inDataValues = Collections.unmodifiableList(builder.inDataValues);
        bindJSONObject = builder.bindJSONObject;
        mode = builder.mode;
        bindDefinitionType = builder.bindDefinitionType;
        bindProcess = builder.bindProcess;
        properties = builder.properties;

    }

    /**
     * The index is 1-based against the parameter list. With no name, parameters ["a","b","c"] and
     * index 2, the name is "b". With no name, no parameters and index 3, the name is "adhocbind3".
     * A name already set on the builder is returned unchanged.
     */
    private String processBindName(SQLBindImpl.Builder builder) {
        String bindName = builder.name;
        if (bindName == null) {
            if (builder.parameters != null && builder.parameters.size() >= index.intValue()) {
                bindName = builder.parameters.get(index.intValue() - 1);
            } else {
                bindName = DEFAULT_BIND_NAME + builder.index;
            }
        }
        return bindName;
    }

    @Override
    public SQLBindImpl.Builder modify() {
        return new SQLBindImpl.Builder(this);
    }

    @Override
    public Number getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public List<DataValue> getInDataValues() {
        return inDataValues;
    }

    @Override
    public JSONObject getBindJSONObject() {
        return bindJSONObject;
    }

    @Override
    public BindMode getMode() {
        return mode;
    }

    @Override
    public BindDefinitionType getBindDefinitionType() {
        return bindDefinitionType;
    }

    @Override
    public BindProcess getBindProcess() {
        return bindProcess;
    }

    @Override
    public ParameterAccess getAccess() {
        // Both OUT and RETURNING map to ParameterAccess.OUT. A null mode finds no entry in the
        // map, so this returns null.
        return BIND_MODE_TO_ACCESS_MAP.get(getMode());
    }

    @Override
    public boolean hasValue() {
        // Returns true when at least one in-value is present, so a bind built with an empty value
        // list reports false.
        return !getInDataValues().isEmpty();
    }

    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * The static block below fills this map once, with an entry for every BindMode value, and the
     * map is only read after that.
     */
    private static final Map<BindMode, ParameterAccess> BIND_MODE_TO_ACCESS_MAP = new HashMap<>();

    static {
        BIND_MODE_TO_ACCESS_MAP.put(BindMode.IN, ParameterAccess.IN);
        BIND_MODE_TO_ACCESS_MAP.put(BindMode.INOUT, ParameterAccess.INOUT);
        BIND_MODE_TO_ACCESS_MAP.put(BindMode.OUT, ParameterAccess.OUT);
        BIND_MODE_TO_ACCESS_MAP.put(BindMode.RETURNING, ParameterAccess.OUT);
    }

    /**
     * Setters return this for chaining and can be called in any order. No field is checked until
     * build() passes the builder to the private constructor.
     */
    public static class Builder implements SQLBind.Builder {
        private Number index;
        private String name;
        private DataType dataType;

        private List<DataValue> inDataValues;

        private JSONObject bindJSONObject;

        private BindMode mode;

        private BindDefinitionType bindDefinitionType;
        private BindProcess bindProcess;
        /**
         * This list is used only to derive a name when none is given, and it is not kept on the
         * built bind.
         */
        private List<String> parameters;

        private Map<String, Object> properties;

        /**
         * Clone a SQLBind
         * 
         * @param sqlBind
         */
        public Builder(SQLBind sqlBind) {
            // The parameter list is not copied here. The source's already resolved name is carried
            // over instead, so build() keeps that name unless name() replaces it. The in-value
            // list and the properties map are taken by reference from the source's getters.
            bindDefinitionType = sqlBind.getBindDefinitionType();
            bindProcess = sqlBind.getBindProcess();
            dataType = sqlBind.getDataType();
            inDataValues = sqlBind.getInDataValues();
            bindJSONObject = sqlBind.getBindJSONObject();
            index = sqlBind.getIndex();
            mode = sqlBind.getMode();
            name = sqlBind.getName();
            properties = sqlBind.getProperties();
        }

        public Builder() {
        }

        @Override
        public SQLBind build() {
            return new SQLBindImpl(this);
        }

        @Override
        public SQLBindImpl.Builder index(Number index) {
            this.index = index;
            return this;
        }

        @Override
        public SQLBindImpl.Builder name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public SQLBindImpl.Builder dataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        @Override
        public SQLBindImpl.Builder inDataValues(List<DataValue> dataValues) {
            this.inDataValues = dataValues;
            return this;
        }

        @Override
        public SQLBindImpl.Builder bindJSONObject(JSONObject bindJSONObject) {
            this.bindJSONObject = bindJSONObject;
            return this;
        }

        @Override
        public SQLBindImpl.Builder bindDefinitionType(BindDefinitionType bindDefinitionType) {
            this.bindDefinitionType = bindDefinitionType;
            return this;
        }

        @Override
        public SQLBindImpl.Builder mode(BindMode mode) {
            this.mode = mode;
            return this;
        }

        @Override
        public SQLBindImpl.Builder bindProcess(BindProcess bindProcess) {
            this.bindProcess = bindProcess;
            return this;
        }

        @Override
        public SQLBindImpl.Builder parameters(List<String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public SQLBindImpl.Builder properties(Map<String, Object> properties) {
            this.properties = properties;
            return this;
        }
    }
}
