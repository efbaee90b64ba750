package oracle.dbtools.rest.swagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.Test;

import oracle.dbtools.rest.model.RestModule;

class RestSwaggerGenTest {

    private static JsonObject json(String text) {
        return Json.createReader(new StringReader(text.replace('\'', '"'))).readObject();
    }

    @Test
    void openApiDocumentBecomesTheRestDefinitionScript() {
        RestModule module = new OpenAPIParser().read(json("{'openapi':'3.0.1','info':{'title':'Emp API'},"
                + "'servers':[{'url':'https://host/ords/hr/emp/'}],'paths':{'/emps/{id}':{"
                + "'get':{'description':'one employee','parameters':[{'name':'id','in':'path','schema':{'type':'integer'}}]},"
                + "'post':{'parameters':[{'name':'q','in':'query'}]}}}}"));
        RestSwaggerGen gen = new RestSwaggerGen();
        gen.visitModuleAndPrivileges(module);
        String script = gen.getContents();

        assertTrue(script.startsWith("BEGIN\n  ORDS.DEFINE_MODULE(\n    p_module_name    => 'emp' ,\n    p_base_path      => 'emp/' ,"), script);
        assertTrue(script.contains("p_comments       => 'Emp API');"), script);
        assertTrue(script.contains("ORDS.DEFINE_TEMPLATE(\n    p_module_name => 'emp' ,\n    p_pattern     => '/emps/:id' ,"), script);
        assertTrue(script.contains("p_method         => 'GET' ,\n    p_items_per_page => 25 ,\n    p_comments       => 'one employee',"), script);
        assertTrue(script.contains("p_name               => 'id' ,\n    p_bind_variable_name => 'id' ,\n"
                + "    p_source_type        => 'URI',\n    p_access_method      => 'IN',\n    p_param_type         => 'INT',"), script);
        // a query parameter is only named; POST answers with its location and status
        assertTrue(script.contains("/* The parameter q can be refereneced"), script);
        assertTrue(script.contains("p_name               => 'X-ORDS-STATUS-CODE'"), script);
        assertTrue(script.contains("ORDS.CREATE_ROLE(p_role_name => 'emp_role');") && script.endsWith("  COMMIT;\nEND;\n/"), script);
        assertEquals(1, module.getTemplates().size());

        assertNull(new OpenAPIParser().read(json("{'openapi':'3.1.0'}")));
    }
}
