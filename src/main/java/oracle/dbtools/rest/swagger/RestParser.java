package oracle.dbtools.rest.swagger;

import javax.json.JsonObject;

import oracle.dbtools.rest.model.RestModule;

/** Reads a REST module from an API description document. */
public interface RestParser {

    /** @return the module the document describes, or null when the document's version is not read */
    RestModule read(JsonObject root);
}
