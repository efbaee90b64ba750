/*
 * Base for scheduler DDL builders, with static helpers that append pieces of DBMS_SCHEDULER PL/SQL
 * to a StringBuffer through appendString, appendStringWithSpace and appendNewLine from
 * SQLStatementBuilder. Subclasses write the CREATE call themselves. appendAtrtributes then walks
 * an object's properties and calls appendSetAttribute for each one that is not excluded and
 * differs from its default. getValue and appendSetAttribute pick the SQL literal form from the
 * property's data type.
 */
package oracle.dbtools.crest.exports.ddl.scheduling;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.DDLAdvancedGenerator;
import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;

public abstract class SQLStatementBuilderScheduler extends SQLStatementBuilder implements DDLConstantsSched {
    
    /**
     * Created lazily by getExcludeMap; its keys are property names to leave out of the
     * SET_ATTRIBUTE output.
     */
    protected Map<String, String> excludeMap = null;

    @Override
    public DDLAdvancedGenerator getddlAdvancedGenenerator()
    {    	
    	return null;
    }

    public Map<String, String> getExcludeMap() {
        if (excludeMap == null) {
            excludeMap = new HashMap<String, String>();
        }
        return excludeMap;
    }
    
    /**
     * Doubles each single quote so the text can sit inside a SQL literal, e.g. O'Brien becomes
     * O''Brien; fromBuffer must not be null.
     */
    public static String replaceSingle_Quote(String fromBuffer) {
        // escape '
        return fromBuffer.replaceAll("\\'", "\\'\\'");
    }

    /**
     * Writes the enable call only when the ENABLED property equals TRUE ignoring case; a null,
     * empty or any other value writes nothing.
     */
    public static void appendEnable(StringBuffer buffer, SchedulerObject job, boolean prettyPrint) {
        String res = job.getProperty("ENABLED");
        if (res != null && (!res.isEmpty())) {
            if ("TRUE".equalsIgnoreCase(res)) {
                String name = job.getNameFormatted();

                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "DBMS_SCHEDULER.enable(name => '" + name + "');");
            }
        }
    }
    
    /**
     * A property is written only when its name is not a key of getExcludeMap(), its value is
     * non-null, and it has no default or differs from it ignoring case; a value FALSE against a
     * default false is skipped.
     */
    public void appendAtrtributes(StringBuffer buffer, SchedulerObject job, boolean prettyPrint, Map<String, String> excludeMap) {
        for (String prop : job.getPropsList()) {
            if (getExcludeMap().get(prop) == null) {
                String value = job.getProperty(prop);
                if (value != null) {
                    String def = job.getDefaultValue(prop);
                    if ((def == null) || (!def.equalsIgnoreCase(value))) {
                        String dataType = job.getPropertyDataType(prop);
                        appendSetAttribute(buffer, job.getNameFormatted(), prop, replaceSingle_Quote(value), dataType, prettyPrint);
                    }
                }
            }
        }
    }

    public static void appendSetAttribute(StringBuffer buffer, String name, String attribute, String value, String dataType, boolean prettyPrint) {
        // Nothing at all is written when the name or attribute is null or empty.
        if (name != null && !name.isEmpty() && attribute != null && !attribute.isEmpty()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "DBMS_SCHEDULER.SET_ATTRIBUTE(");
            appendNewLine(buffer, prettyPrint, 2);
            appendString(buffer, "NAME".toLowerCase() + DDLConstantsSched.ARR + "'" + name + "',");
            appendNewLine(buffer, prettyPrint, 2);
            appendString(buffer, "ATTRIBUTE".toLowerCase() + DDLConstantsSched.ARR + "'" + attribute + "',");
            appendNewLine(buffer, prettyPrint, 2);

            // A null value is passed as the SQL keyword null rather than as a quoted string.
            if (value == null) {
                appendString(buffer, "VALUE".toLowerCase() + DDLConstantsSched.ARR + "null");
            } else if (dataType != null && (!dataType.isEmpty())) {
                String dt = dataType.toUpperCase();
                if (dt.startsWith(DDLConstantsSched.VARCHAR) || dt.startsWith("STRING")) {
                    appendString(buffer, "VALUE".toLowerCase() + DDLConstantsSched.ARR + "'" + value + "'");
                } else if (dt.startsWith(DDLConstantsSched.BOOLEAN) || dt.startsWith(DDLConstantsSched.NUMBER)) {
                    appendString(buffer, "VALUE".toLowerCase() + DDLConstantsSched.ARR + value);
                } else if (dt.startsWith(DDLConstantsSched.TIMESTAMP) && dt.indexOf("WITH") > 0 && dt.indexOf("ZONE") > 0) {
                    appendString(buffer, "VALUE".toLowerCase() + DDLConstantsSched.ARR + "TO_TIMESTAMP_TZ(" + "'" + value + "','YYYY-MM-DD\"T\"HH24:MI:SS.FF TZR')");
                } else if (dt.startsWith(DDLConstantsSched.TIMESTAMP)) {
                    appendString(buffer, "VALUE".toLowerCase() + DDLConstantsSched.ARR + "TO_TIMESTAMP(" + "'" + value + "','YYYY-MM-DD\"T\"HH24:MI:SS.FF')");
                } else if (dt.startsWith("INTERVAL")) {
                    appendString(buffer, "VALUE".toLowerCase() + DDLConstantsSched.ARR + "to_dsinterval('" + value + "')");
                }
            }

            appendString(buffer, ");");
        }
    }
    
    /**
     * Turns a value into a SQL literal by data type but does not escape quotes, so callers escape
     * first. For example NUMBER with 5 gives 5, INTERVAL DAY TO SECOND with 1 00:00:00 gives
     * TO_DSINTERVAL('1 00:00:00'), and a null or unrecognised type gives a quoted string.
     */
    public static String getValue(String value, String dataType) {
        if (dataType != null) {
            String dt = dataType.toUpperCase();
            if (dt.startsWith(DDLConstantsSched.VARCHAR) || dt.startsWith("STRING")) {
                return "'" + value + "'";
            } else if (dt.startsWith(DDLConstantsSched.BOOLEAN) || dt.startsWith(DDLConstantsSched.NUMBER)) {
                return value;
            } else if (dt.startsWith(DDLConstantsSched.TIMESTAMP)) {
                // Values already wrapped in TO_TIMESTAMP or TO_TIMESTAMP_TZ are returned unchanged
                // so they are not wrapped twice.
                if (value.toUpperCase().startsWith("TO_TIMESTAMP")) {
                    return value;
                } else {
                    return "TO_TIMESTAMP_TZ(" + "'" + value + "','YYYY-MM-DD\"T\"HH24:MI:SS.FF TZR')";
                }
            } else if (dt.startsWith("INTERVAL")) {
                if (value.toUpperCase().startsWith("TO_DSINTERVAL(")) {
                    return value;
                } else {
                    return "TO_DSINTERVAL('" + value + "')";
                }
            }
        }
        return "'" + value + "'";
    }
    
    /**
     * Writes name => 'value' on an indented line without a leading comma; callers add the
     * separator.
     */
    public static void appendStringAttribute(StringBuffer buffer, String name, String value, boolean prettyPrint) {
        appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, name + DDLConstantsSched.ARR + "'" + value + "'");
    }
    
    public static void appendNonStringAttribute(StringBuffer buffer, String name, String value, boolean prettyPrint) {
        appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, name + DDLConstantsSched.ARR + value);
    }
}
