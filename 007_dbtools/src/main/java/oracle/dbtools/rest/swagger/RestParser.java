package oracle.dbtools.rest.swagger;

import javax.json.JsonObject;

import oracle.dbtools.rest.model.RestModule;

/**
 * Reads an API description document into a REST module.
 */
public interface RestParser {

    /** @return the module the document describes, or null when its version is not supported */
    RestModule read(JsonObject root);
}
