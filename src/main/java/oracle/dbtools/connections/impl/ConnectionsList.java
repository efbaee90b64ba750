package oracle.dbtools.connections.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The connections of a store as it is written (connections.json): each a map of its name, its
 * type and its info.
 */
public class ConnectionsList {
    private List<Map<String, Object>> connections = new ArrayList<>();

    public List<Map<String, Object>> getConnections() {
        // The live list is returned, so changes through it change this object.
        return connections;
    }

    public void setConnections(List<Map<String, Object>> connections) {
        // A null list becomes empty; any other list is copied, so later changes to it do not reach
        // here.
        this.connections = connections == null ? new ArrayList<>() : new ArrayList<>(connections);
    }
}
