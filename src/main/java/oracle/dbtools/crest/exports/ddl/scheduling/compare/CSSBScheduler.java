package oracle.dbtools.crest.exports.ddl.scheduling.compare;

import java.util.Map;

import oracle.dbtools.crest.exports.ddl.scheduling.SQLStatementBuilderScheduler;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerObjectCompare;

/**
 * doAppend writes nothing and canHandle always returns false, so this class is used only through
 * its static helpers.
 */
public class CSSBScheduler extends SQLStatementBuilderScheduler
{

    @Override
    protected void doAppend(StringBuffer sb, Object object,
            boolean prettyPrint)
    {
    }

    @Override
    public boolean canHandle(Object object)
    {
        return false;
    }
    
    
    

    public static void appendDisable(StringBuffer sb, SchedulerObjectCompare cmp,
            boolean prettyPrint)
    {
        // The source name is used only when there is no target; otherwise the target's formatted
        // name wins.
        String name = cmp.getSource().getNameFormatted();
        if (cmp.getTarget() != null) {
            name = cmp.getTarget().getNameFormatted();
            // A target that is explicitly disabled needs no disable call, so nothing is written; a
            // missing or any other value still emits disable under the target's name.
            String enabled = cmp.getTarget().getProperty("enabled");
            if (enabled != null) {
                if ("FALSE".equalsIgnoreCase(enabled)) {
                    return;
                }
            }
        }
        appendNewLine(sb, prettyPrint, 1);
        appendStringWithSpace(sb,
            "DBMS_SCHEDULER.disable(name => '" + name + "');");
    }

    /**
     * This method does the same as appendEnable(StringBuffer sb, SchedulerObjectCompare cmp,false,boolean prettyPrint)
     */
    public static void appendEnable(StringBuffer sb, SchedulerObjectCompare cmp,
            boolean prettyPrint)
    {
        appendEnable(sb, cmp, false, prettyPrint);
    }

	/**
	 * When cmp has a non-empty property "enabled" and its value is "TRUE"
	 * will be written: DBMS_SCHEDULER.enable(name => ...)                 <br>
	 * for any other non-empty value DBMS_SCHEDULER.disable(name => ...)<br>
	 * When the property is missing and wasDisabled is set, DBMS_SCHEDULER.enable(name => ...)
	 * is written unless the target has property "enabled" with value "FALSE".
	 * 
	 * @param wasDisabled indicates that source or target was disable so cmp could be filled with out attributes or could not be filled at all
	 */
    public static void appendEnable(StringBuffer sb, SchedulerObjectCompare cmp,
            boolean wasDisabled,
            boolean prettyPrint)
    {
        // A null or empty value means the "enabled" property did not differ, so the wasDisabled
        // fallback decides instead.
        String res = cmp.getProperty("enabled");
        String name = cmp.getSource().getNameFormatted();
        if (res != null && !res.isEmpty()) {
            appendNewLine(sb, prettyPrint, 1);
            // we have property "enabled" and it was changed (existing in cmp)
            if ("TRUE".equalsIgnoreCase(res)) {
                appendStringWithSpace(sb,
                    "DBMS_SCHEDULER.enable(name => '" + name + "');");
            } else {
                appendStringWithSpace(sb,
                    "DBMS_SCHEDULER.disable(name => '" + name + "');");
            }
        }else if(wasDisabled) {
            //indicates that source or target was disable so cmp could be filled
            //with out attributes or could not be filled at all 
        	//And we should do enable unless the target is explicitly disabled
            if (cmp.getTarget() != null) {
            	//get enabled and name from target not from source
                String enabled = cmp.getTarget().getProperty("enabled");
                if (enabled != null) {
                    if ("FALSE".equalsIgnoreCase(enabled)) {
                        return;
                    }
                }
                // The name switches to the target only after the "FALSE" check, so an early return
                // never writes anything.
                name = cmp.getTarget().getNameFormatted();
            }
            appendNewLine(sb, prettyPrint, 1);
            appendStringWithSpace(sb,
                "DBMS_SCHEDULER.enable(name => '" + name + "');");
        }
    }
    
    public static void appendAtrtributes(StringBuffer sb,
            SchedulerObjectCompare comp, boolean prettyPrint, Map<String,String> excludeMap)
    {
        SchedulerObject obj = comp.getSource();
        for (String prop : obj.getPropsList()) {
            // A property is skipped when excludeMap holds any non-null value for it; only the
            // key's presence with a null value counts as not excluded.
            if(excludeMap.get(prop)==null) {
                String value = comp.getProperty(prop);
                // Properties that did not differ yield null from the compare object and produce no
                // SET_ATTRIBUTE call.
                if(value!=null) {
                   String dataType = obj.getPropertyDataType(prop);
                   // Single quotes in the value are handled by replaceSingle_Quote before getValue
                   // formats it for its data type.
                   appendSetAttribute(sb, obj.getNameFormatted(), prop.toLowerCase(),replaceSingle_Quote(value),dataType, prettyPrint);
                }
            }
        }
    }
    /**
     * 
     * @param name The object name. should be formatted
     * @param attribute Attribute should be as reserved word (lowercase) in DBMS_SCHEDULER.set_attribute
     * @param value the value could be null
     * @param dataType data type of the value
     */
    public static void appendSetAttribute(StringBuffer sb, String name, String attribute , String value, String dataType,
            boolean prettyPrint){
    	appendSetAttribute(sb, name, attribute , value, dataType, prettyPrint, false, null, null);
    }
    public static void appendSetAttribute(StringBuffer sb, String name, String attribute , String value, String dataType,
    				boolean prettyPrint, boolean secondValue, String value2, String dataType2){
        // A null or empty name or attribute writes nothing at all, not even the leading newline.
        if(name ==null || name.isEmpty()) {
            return;
        }
        if(attribute ==null || attribute.isEmpty()) {
            return;
        }
        /*
         * DBMS_SCHEDULER.SET_ATTRIBUTE(
         name      => 'SCOTT.JOB1',
         attribute => 'job_class',
         value     => 'expensive jobs');
        */
        appendNewLine(sb, prettyPrint, 1);
         appendStringWithSpace(sb, "DBMS_SCHEDULER.SET_ATTRIBUTE(");
         appendNewLine(sb, prettyPrint, 2);
        appendString(sb,"NAME".toLowerCase() + " => '" +name+"',");
        appendNewLine(sb, prettyPrint, 2);
        appendString(sb,"ATTRIBUTE".toLowerCase() + " => '" +attribute+"',");
        appendNewLine(sb, prettyPrint, 2);
        // A null value is written as the SQL literal null instead of going through getValue.
        if(value==null) {
            appendString(sb,"VALUE".toLowerCase() + " => null");
        }else {
            String val = getValue(value, dataType);
            appendString(sb,"VALUE".toLowerCase() + " => " +val);
        }
        // value2 is appended right after the first value's closing text, separated only by a
        // comma, before the closing ");".
        if(secondValue){
        	appendString(sb,',');
        	if(value2 == null){
        		appendString(sb, "value2 => null");
        	}else{
        		String val = getValue(value2, dataType2);
        		appendString(sb, "value2 => "+val);
        	}
        }
        appendString(sb, ");");
    }
    
    
    public static void appendNullAtrtributes(StringBuffer sb,
            SchedulerObjectCompare comp, boolean prettyPrint, Map<String,String> excludeMap)
    {
        // Each attribute listed as set-to-null gets its own SET_ATTRIBUTE_NULL call unless
        // excluded, using the same excludeMap rule as appendAtrtributes.
        for (String prop : comp.getSetNullAttrList()) {
            if(excludeMap.get(prop)==null) {
                appendNullAtrtribute(sb, comp, prop, prettyPrint);
            }
        }
    }
    
    public static void appendNullAtrtribute(StringBuffer sb,
            SchedulerObjectCompare comp, String prop, boolean prettyPrint)
    {
        appendNewLine(sb, prettyPrint, 1);
        // The name comes from the compare object itself, not from its source or target.
        appendStringWithSpace(sb, "DBMS_SCHEDULER.SET_ATTRIBUTE_NULL("
                + "NAME".toLowerCase() + " => '"
                + comp.getObjectFormattedName() + "',"
                + "ATTRIBUTE".toLowerCase() + " => '" + prop + "');");
    }
}
