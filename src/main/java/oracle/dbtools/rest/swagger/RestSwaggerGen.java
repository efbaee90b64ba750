/*
 * Renders a RestModule tree as a PL/SQL script of ORDS calls, appending all text to one private
 * StringBuilder that getContents returns. visit(module) writes the module definition and then
 * walks down through templates, handlers and parameters in that order. Each level passes its
 * ancestors down so the child calls can repeat the module name, pattern and method.
 * visitModuleAndPrivileges wraps that walk in a BEGIN/END block and appends role and privilege
 * creation for the module. The builder is only ever appended to, so repeated visits on one
 * instance add to the same script.
 */
package oracle.dbtools.rest.swagger;

import java.util.List;

import oracle.dbtools.rest.generators.RestCodeGenResults;
import oracle.dbtools.rest.model.RestHandlerParameter;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;

public class RestSwaggerGen {
    /**
     * Accumulates the whole script. Every visit method appends to it, and nothing shown here
     * clears it.
     */
    private final StringBuilder call = new StringBuilder();

    public String getContents() {
        return call.toString();
    }

    /**
     * Produces the outer anonymous block: the module definitions come first, then an inner DECLARE
     * block that creates a "<module>_role" role and a "<module>_priv" privilege tied to the
     * module.
     */
    public void visitModuleAndPrivileges(RestModule module) {
        // Write the begin/end block and parameter declarations for the privileges
        call.append("BEGIN");
        call.append(RestCodeGenResults.NEWLINE);
        visit(module);
        call.append(RestCodeGenResults.NEWLINE);
        call.append("  DECLARE");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    l_modules  owa.vc_arr;");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    l_roles    owa.vc_arr;");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    l_patterns owa.vc_arr;");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    l_priv_id  number;");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    l_role_id  number;");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("  BEGIN");
        // Both counters are post-incremented, so each array gets only index 1. The incremented
        // values are never read.
        int roleCounter = 1;
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    ORDS.CREATE_ROLE(p_role_name => '" + escapeLiteral(module.getName()) + "_role');");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    l_roles(" + roleCounter++ + ")   := '" + escapeLiteral(module.getName()) +"_role';");
        call.append(RestCodeGenResults.NEWLINE);
        int moduleCounter = 1;
        call.append("    l_modules(" + moduleCounter++ + ") := '"+ escapeLiteral(module.getName()) + "';");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    ORDS.DEFINE_PRIVILEGE(");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("      p_privilege_name => '"+ escapeLiteral(module.getName())+ "_priv',");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("      p_label          => '" + escapeLiteral(module.getName()) + "',");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("      p_description    => '"+ escapeLiteral(module.getName()) + "',");
        call.append(RestCodeGenResults.NEWLINE);
        // l_patterns is passed without any entries, so the privilege is linked to the module only
        // through l_modules and the role through l_roles.
        call.append("      p_roles          => l_roles,");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("      p_modules        => l_modules,");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("      p_patterns       => l_patterns,");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("      p_comments       => '"+ escapeLiteral(module.getName()) + "');");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    END;");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("  COMMIT;");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("END;");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("/");
    }

    public void visit(RestModule module) {
        call.append("  ORDS.DEFINE_MODULE(");
        if (module.getName() != null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_module_name    => '" + escapeLiteral(module.getName()) + "' ,");
        }
        if (module.getURIPrefix() != null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_base_path      => '" + escapeLiteral(module.getURIPrefix()) + "' ,");
        }

        call.append(RestCodeGenResults.NEWLINE);
        // Page size and status are written as literals; the module's own pagination size and
        // published flag are not consulted here.
        call.append("    p_items_per_page => 25 ,");
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    p_status         => 'NOT_PUBLISHED' ,");
        if (module.getComments() != null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_comments       => '"+ escapeLiteral(module.getComments()) + "'");
        }
        // Every optional argument ends in a comma. When the comments argument is absent, the call
        // would otherwise close with a trailing comma, so that comma is removed. When comments are
        // written, the last character is a quote and nothing is removed.
        if (call.charAt(call.length()-1)==',') {
            call.deleteCharAt(call.length() - 1);
        }
        call.append(");");
        call.append(RestCodeGenResults.NEWLINE);
        // Visit templates
        for (RestTemplate template : module.getTemplates()) {
            visit(template, module);
        }
    }

    public void visit(RestTemplate template, RestModule module) {
        call.append("  ORDS.DEFINE_TEMPLATE(");
        if (module.getName()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_module_name => '" + escapeLiteral(module.getName())+"' ,");
        }
        if (template.getURIPattern() != null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_pattern     => '" + escapeLiteral(template.getURIPattern()) + "' ,");
        }
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    p_priority    => " + template.getPriority()+" ,");
        if (template.getEntityTag()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            // Any non-null entity tag is written as 'HASH', whatever its actual value.
            call.append("    p_etag_type   => 'HASH' ,");
        }
        if (template.getEntityTagQuery() != null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_etag_query  => '" + escapeLiteral(template.getEntityTagQuery())+"' ,");
        }
        else {
            // A missing entity-tag query is written as SQL NULL rather than being left out.
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_etag_query  => NULL,");
        }
        if (template.getComments()!=null){
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_comments    => '" + escapeLiteral(template.getComments())+"'");
        }
        if (call.charAt(call.length()-1)==',') {
            call.deleteCharAt(call.length() - 1);
        }
        call.append(");");
        call.append(RestCodeGenResults.NEWLINE);
        // Handlers are emitted in the key order of the template's handler map; the parser's
        // TreeMap orders them by HTTP_METHOD_TYPE.
        for (RestResourceHandler.HTTP_METHOD_TYPE method : template.getResourceHandlers().keySet()) {
            visit(template.getResourceHandlers().get(method), module, template);
        }
    }

    public void visit(RestResourceHandler handler, RestModule module, RestTemplate template) {
        call.append("  ORDS.DEFINE_HANDLER(");
        if(module.getName()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_module_name    => '" + escapeLiteral(module.getName())+"' ,");
        }
        if (template.getURIPattern()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_pattern        => '" + escapeLiteral(template.getURIPattern())+"' ,");
        }
        // An explicit source type wins. Without one, GET defaults to json/collection and lists the
        // other source types as commented-out alternatives, and other methods default to
        // plsql/block.
        if (handler.getSourceType()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_source_type    => '" + handler.getSourceType()+"' ,");
        } else if ("GET".equalsIgnoreCase(handler.getMethodType().getType())) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_source_type    => 'json/collection',");
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    /*p_source_type  => 'json/item',*/");
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    /*p_source_type  => 'plsql/block',*/");
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    /*p_source_type  => 'resource/lob',*/");
        }
        else {
            // Handlers other than GET default to a PL/SQL block
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_source_type    => 'plsql/block',");

        }
        if (handler.getMethodType()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            // The method is written from the enum's string form without escaping.
            call.append("    p_method         => '" + handler.getMethodType()+"' ,");
        }
       if (handler.getMimeTypes()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            // The mime types are joined with commas into a single quoted ORDS argument.
            call.append("    p_mimes_allowed  => '" + escapeLiteral(listToCSV(handler.getMimeTypes()))+"' ,");
       }
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    p_items_per_page => 25 ,");
        if (handler.getComments()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_comments       => '" + escapeLiteral(handler.getComments()) + "',");
        }
        call.append(RestCodeGenResults.NEWLINE);
        call.append("    p_source         => ");
        // The source is quoted but not passed through escapeLiteral, so its single quotes must
        // already be doubled, as getGenericSource does.
        call.append("'" + handler.getSQL() + "'");
        call.append(",");
        // The comma appended just above is always removed here, so p_source ends the argument
        // list.
        if (call.charAt(call.length()-1)==',') {
            call.deleteCharAt(call.length() - 1);
        }
        call.append(");");
        call.append(RestCodeGenResults.NEWLINE);
        // Visit parameters
        for (RestHandlerParameter param : handler.getParameters()) {
            visit(param, module, template, handler);
        }

    }

    public void visit(RestHandlerParameter parameter, RestModule module, RestTemplate template, RestResourceHandler handler) {
        // A parameter with no source type gets only an explanatory SQL comment instead of a
        // DEFINE_PARAMETER call.
        if ((parameter.getSourceType()) == null) {
            call.append("  /* The parameter ");
            call.append(parameter.getBindVariable());
            call.append(" can be refereneced in the handler's source as a bind");
            call.append(" without a definition in ORDS*/");
            return;
        }
        call.append("  ORDS.DEFINE_PARAMETER(");
        if(module.getName()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_module_name        => '" + escapeLiteral(module.getName())+"' ,");
        }
        if (template.getURIPattern()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_pattern            => '" + escapeLiteral(template.getURIPattern())+"' ,");
        }
        if (handler.getMethodType()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_method             => '" + handler.getMethodType()+"' ,");
        }
        if (parameter.getName()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_name               => '" + escapeLiteral(parameter.getName())+"' ,");
        }
        if (parameter.getBindVariable()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_bind_variable_name => '" + escapeLiteral(parameter.getBindVariable())+"' ,");
        }

            if (parameter.getSourceType() != null) {
                call.append(RestCodeGenResults.NEWLINE);
                // The source type and data type are written upper-cased. The data type must be
                // set, since its getType is called without a null check.
                call.append("    p_source_type        => '" + parameter.getSourceType().getType().toUpperCase() + "',");

            }
            if (parameter.getAccessMethod()!=null) {
                call.append(RestCodeGenResults.NEWLINE);
                call.append("    p_access_method      => '" + parameter.getAccessMethod()+"',");
            }

        if (parameter.getSourceType()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_param_type         => '" + parameter.getDataType().getType().toUpperCase()+"',");
        }
        if (parameter.getComments()!=null) {
            call.append(RestCodeGenResults.NEWLINE);
            call.append("    p_comments           => '" + escapeLiteral(parameter.getComments())+"'");
        }
        // Strips the trailing comma left when the comments argument is absent, matching the other
        // visit methods.
        if (call.charAt(call.length()-1)==',') {
            call.deleteCharAt(call.length() - 1);
        }
        call.append(");");
        call.append(RestCodeGenResults.NEWLINE);
    }

    /**
     * Doubles each single quote so the value can sit inside a SQL string literal, for example it's
     * becomes it''s. Null passes through unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Joins the items with commas and adds no spaces, for example ["application/json", "text/xml"]
     * becomes "application/json,text/xml".
     */
    private String listToCSV(List<String> items) {
        StringBuilder builder = new StringBuilder();
        for (String item: items) {
            builder.append(item);
            if (items.size()-1 > items.indexOf(item)) {
                builder.append(",");

            }
        }
        return builder.toString();
    }

}
