/*
 * Parses a small OpenAPI 3.0.1 document, one path with GET and DELETE, into a module and has the
 * generator visit it. Checks the PL/SQL block: the module comment from the title, the path
 * template, one handler per method and the closing slash. A 2.0 document yields null.
 */
package oracle.dbtools.rest.swagger;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.Test;

import oracle.dbtools.rest.model.RestModule;

/**
 * The PL/SQL script that defines a REST module, written from an OpenAPI 3.0 document.
 */
class RestSwaggerGenTest {

	@Test
	void writesModuleScript() {
		JsonObject doc = Json.createReader(new StringReader("{\"openapi\": \"3.0.1\", \"info\": {\"title\": \"Orders API\"},"
				+ " \"servers\": [{\"url\": \"http://localhost/ords/hr/orders/\"}], \"paths\": {\"/items/{id}\": {"
				+ " \"get\": {\"description\": \"one item\", \"parameters\": [{\"name\": \"id\", \"in\": \"path\","
				+ " \"schema\": {\"type\": \"integer\"}}]}, \"delete\": {}}}}")).readObject();
		RestModule module = new OpenAPIParser().read(doc);
		RestSwaggerGen gen = new RestSwaggerGen();
		gen.visitModuleAndPrivileges(module);
		String script = gen.getContents();
		assertTrue(script.startsWith("BEGIN\n  ORDS.DEFINE_MODULE("), script);
		assertTrue(script.contains("p_comments       => 'Orders API'"), script);
		// The path parameter {id} becomes the bind :id in the template pattern.
		assertTrue(script.contains("p_pattern     => '/items/:id'"), script);
		assertTrue(script.contains("p_method         => 'GET'"), script);
		assertTrue(script.contains("p_method         => 'DELETE'"), script);
		// The script ends with END; and a slash line, so a script runner executes the block.
		assertTrue(script.endsWith("END;\n/"), script);
		// Only version 3 is read; a 2.0 document gives null rather than a module.
		assertNull(new OpenAPIParser().read(Json.createObjectBuilder().add("openapi", "2.0").build()));
	}
}
