/*
 * Turns a modified scheduler program comparison into one PL/SQL BEGIN…END block of DBMS_SCHEDULER
 * calls. doAppend builds the block in a private buffer in a fixed order: an optional disable step,
 * null attributes, changed attributes, argument drops then additions, and a closing enable step
 * that is told whether a disable was written. Only then is the block copied into the caller's
 * buffer. Two attribute maps filter the work: excludeNullsMap decides whether a disable is needed,
 * and getExcludeMap is passed to the attribute and argument steps. canHandle accepts only
 * comparisons whose source is a SchedulerProgram.
 */
package oracle.dbtools.crest.exports.ddl.scheduling.compare;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.scheduling.SSBSchedulerProgram;
import oracle.dbtools.crest.model.scheduling.SchedulerArgument;
import oracle.dbtools.crest.model.scheduling.SchedulerProgram;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerObjectCompare;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerProgramCompare;

public class CSSBSchedulerProgram extends CSSBScheduler{
    
    /**
     * Its keys are the attribute names passed to hasAttributesToSetNull; it is filled once, in the
     * constructor.
     */
    Map<String,String> excludeNullsMap = new HashMap<String,String>();
    
    public CSSBSchedulerProgram() {
        excludeNullsMap.put("NUMBER_OF_ARGUMENTS","NUMBER_OF_ARGUMENTS");
        excludeNullsMap.put("PROGRAM_NAME","PROGRAM_NAME");
        excludeNullsMap.put("PROGRAM_TYPE","PROGRAM_NAME");
        excludeNullsMap.put("PROGRAM_ACTION","PROGRAM_NAME");
        excludeNullsMap.put("OWNER","PROGRAM_OWNER");
        excludeNullsMap.put("HAS_CONSTRAINTS","HAS_CONSTRAINTS");
        excludeNullsMap.put("ENABLED","ENABLED");
        excludeNullsMap.put("DETACHED","ENABLED");
        excludeNullsMap.put("PRIORITY","ENABLED");         
    }

    @Override
    public Map<String, String> getExcludeMap() {
        // The map is created lazily, and these four entries are put on every call; since put
        // replaces the value, repeated calls leave the same mappings.
        if (excludeMap == null) {
            excludeMap = new HashMap<String, String>();           
        }
        excludeMap.put("PROGRAM_NAME","PROGRAM_NAME");
        excludeMap.put("OWNER","PROGRAM_OWNER");
        excludeMap.put("HAS_CONSTRAINTS","HAS_CONSTRAINTS");
        excludeMap.put("ENABLED","ENABLED");
        return excludeMap;
    }
    @Override
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {

        // Objects that are not a SchedulerProgramCompare, or comparisons that are not modified,
        // append nothing.
        if (object instanceof SchedulerProgramCompare) {
            SchedulerProgramCompare comp = (SchedulerProgramCompare)object;
            if (comp.isModified()) {
                Map<String, String> excludeMap = getExcludeMap();
                // The block is assembled apart from oldbuffer and added in one appendToBuffer call
                // at the end.
                StringBuffer buffer = new StringBuffer();
                appendStringWithSpace(buffer,"BEGIN");
                
                boolean disabled = false;
                // disable if trying to set NULL
                if (comp.hasAttributesToSetNull(excludeNullsMap)) {
                    // The flag is handed to appendEnable so the closing step knows a disable was
                    // written.
                    disabled = true;
                    appendDisable(buffer, comp, prettyPrint);
                }
                appendNullAtrtributes(buffer, comp, prettyPrint, excludeMap);
                appendAtrtributes(buffer, comp, prettyPrint, excludeMap);
                // The cast relies on the source being a SchedulerProgram, which is the only case
                // canHandle accepts.
                appendArguments(buffer, comp, (SchedulerProgram)comp.getSource(), prettyPrint, excludeMap);
                appendEnable(buffer, comp, disabled, prettyPrint);
                appendNewLine(buffer, prettyPrint, 0);
                appendString(buffer,"END");
                appendLineFinisher(buffer, prettyPrint );
                appendToBuffer(oldbuffer,buffer,"");
            }  
        }
    }
    
    /** Sets NUMBER_OF_ARGUMENTS to 0 when the target has no value for it.
     */
    public static void setNumberOfArgumentsToZero(StringBuffer buffer, SchedulerObjectCompare comp, boolean prettyPrint){      
                // Reads the target, not the comparison, and writes a NUMBER value of 0 only when
                // the target has no value at all; an empty string counts as present here.
                String val = comp.getTarget().getProperty("NUMBER_OF_ARGUMENTS");
                if (val == null) {
                    appendSetAttribute(buffer,comp.getObjectFormattedName(),"NUMBER_OF_ARGUMENTS","0","NUMBER",prettyPrint); 
                }     
    }
    
    public static void setNumberOfArguments(StringBuffer buffer, SchedulerObjectCompare comp, boolean prettyPrint){          
            // A non-empty value such as "3" is set as a NUMBER. A null or empty value becomes a
            // null attribute only if the comparison lists NUMBER_OF_ARGUMENTS among its null
            // properties; otherwise nothing is written.
            String val = comp.getProperty("NUMBER_OF_ARGUMENTS");    
                if (val != null && !val.isEmpty()) {
                    appendSetAttribute(buffer,comp.getObjectFormattedName(),"NUMBER_OF_ARGUMENTS",val,"NUMBER",prettyPrint); 
                } else if (comp.containsNullProp("NUMBER_OF_ARGUMENTS")) {
                    appendNullAtrtribute(buffer, comp, "NUMBER_OF_ARGUMENTS", prettyPrint);
                }                
    }

    @Override
    public boolean canHandle(Object object) {
        if (object instanceof SchedulerObjectCompare) {
            if (((SchedulerObjectCompare)object).getSource() instanceof SchedulerProgram) {
              return true;
            }
        }
       return false;
    }   
    
    public void appendArguments(StringBuffer buffer, SchedulerProgramCompare comp, SchedulerProgram prog, boolean prettyPrint,  Map<String,String> excludeMap) {
    // Every drop is written before any addition.
    for (SchedulerArgument arg : comp.getArgsToRemove()) { 
        dropdProgramArgument(buffer,comp, arg, prettyPrint);
    }
        for (SchedulerArgument arg : comp.getArgsToAdd()) { 
            // Metadata arguments and ordinary arguments are written by different
            // SSBSchedulerProgram helpers.
            if (arg.isMetadataArgument()) {
                SSBSchedulerProgram.appendMetadataArgument(buffer, prog, arg, prettyPrint);
            } else {
                SSBSchedulerProgram.appendProgramArgument(buffer, prog, arg, prettyPrint);
            }
       }
   }
    
    /**
     * Writes one DROP_PROGRAM_ARGUMENT call. The program is named by the comparison's formatted
     * name, and the position is taken from the argument's ARGUMENT_POSITION property and written
     * unquoted.
     */
    public static void dropdProgramArgument(final StringBuffer buffer, SchedulerProgramCompare comp, final SchedulerArgument arg, boolean prettyPrint) {
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "DBMS_SCHEDULER.DROP_PROGRAM_ARGUMENT(");
        SSBSchedulerProgram.appendStringAttribute(buffer,"program_name".toLowerCase(), comp.getObjectFormattedName(), prettyPrint);
        appendString(buffer, ',');
        SSBSchedulerProgram.appendNonStringAttribute(buffer,"ARGUMENT_POSITION".toLowerCase(), arg.getProperty("ARGUMENT_POSITION"), prettyPrint);
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, ");");
    }
    
}
