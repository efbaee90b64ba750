package oracle.dbtools.rest.script.model;

import java.util.Map;

/**
 * An interface that wraps up a set of SQLRequest instances 
 */
public interface SQLProcess extends Iterable<SQLRequest> {

    /**
     * Whether the process covers one of its requests or all of them.
     */
    public static enum ProcessType {
        ONE, ALL
    }

    /**
     * @return the properties associated with this SQLProcess
     */
    public Map<String, Object> getProperties();

    /**
     * Builder for a SQLProcess; requests are added one at a time and the built process iterates
     * over them.
     */
    public interface Builder {
        public abstract SQLProcess build();

        public abstract Builder addSQLRequest(SQLRequest sqlRequest);

        public abstract Builder setProperties(Map<String, Object> properties);
    }
}
