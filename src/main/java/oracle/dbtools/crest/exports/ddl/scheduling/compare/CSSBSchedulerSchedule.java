/*
 * Writes a BEGIN ... END block for a scheduler schedule compare that reports a change. canHandle
 * takes only compare objects whose source is a SchedulerSchedule. For those, doAppend writes the
 * file watcher and queue spec, then the event queue details, then the null attributes and then the
 * other attributes, each filtered by a name map. The block is built in its own buffer and then
 * passed on to the caller's buffer.
 */
package oracle.dbtools.crest.exports.ddl.scheduling.compare;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.crest.model.scheduling.SchedulerSchedule;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerObjectCompare;

public class CSSBSchedulerSchedule extends CSSBScheduler {
    
    /**
     * Name set passed to appendNullAtrtributes, filled once in the constructor. It holds
     * REPEAT_INTERVAL and HAS_CONSTRAINTS, which getExcludeMap does not add, so those two names
     * are kept out of the null step only.
     */
    Map<String,String> excludeNullsMap = new HashMap<String,String>();
    
    public CSSBSchedulerSchedule() {
     excludeNullsMap.put("OWNER","OWNER");
     excludeNullsMap.put("SCHEDULE_NAME","SCHEDULE_NAME");
     excludeNullsMap.put("REPEAT_INTERVAL","REPEAT_INTERVAL");
     excludeNullsMap.put("FILE_WATCHER_NAME","FILE_WATCHER_NAME");
     excludeNullsMap.put("FILE_WATCHER_OWNER","FILE_WATCHER_OWNER");
     excludeNullsMap.put("SCHEDULE_TYPE","SCHEDULE_TYPE");
     excludeNullsMap.put("EVENT_QUEUE_OWNER","EVENT_QUEUE_OWNER");
     excludeNullsMap.put("EVENT_QUEUE_NAME","EVENT_QUEUE_NAME");
     excludeNullsMap.put("EVENT_QUEUE_AGENT","EVENT_QUEUE_AGENT");
     excludeNullsMap.put("EVENT_CONDITION","EVENT_CONDITION");
     excludeNullsMap.put("HAS_CONSTRAINTS","HAS_CONSTRAINTS");
     excludeNullsMap.put("ENABLED","ENABLED");
    }

    @Override
    public Map<String, String> getExcludeMap() {
        // Created once; the same entries are put on every call, which overwrites and leaves the
        // map unchanged.
        if (excludeMap == null) {
            excludeMap = new HashMap<String, String>();
        }
        excludeMap.put("OWNER","OWNER");
        excludeMap.put("SCHEDULE_NAME","SCHEDULE_NAME");
        excludeMap.put("FILE_WATCHER_NAME","FILE_WATCHER_NAME");
        excludeMap.put("FILE_WATCHER_OWNER","FILE_WATCHER_OWNER");
        excludeMap.put("SCHEDULE_TYPE","SCHEDULE_TYPE");
        excludeMap.put("EVENT_QUEUE_OWNER","EVENT_QUEUE_OWNER");
        excludeMap.put("EVENT_QUEUE_NAME","EVENT_QUEUE_NAME");
        excludeMap.put("EVENT_QUEUE_AGENT","EVENT_QUEUE_AGENT");
        excludeMap.put("EVENT_CONDITION","EVENT_CONDITION");
        excludeMap.put("ENABLED","ENABLED");
        return excludeMap;
    }

    @Override
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {

        if (object instanceof SchedulerObjectCompare) {
           SchedulerObjectCompare comp = (SchedulerObjectCompare)object;
           // An unmodified schedule produces no block.
           if (comp.isModified()) {
                Map<String, String> excludeMap = getExcludeMap();
                // Building the block in a fresh buffer means oldbuffer receives it in one
                // appendToBuffer call, with an empty string as the third argument.
                StringBuffer buffer = new StringBuffer();
                appendStringWithSpace(buffer,"BEGIN");
                // set file trigger/queue
                // set events
                CSSBSchedulerJob.appendFileWatcherQueueSpec(buffer,comp, prettyPrint); 
                CSSBSchedulerJob.appendEventQueueDetails(buffer, comp, prettyPrint );
                // lastly clear and set any attributes
               appendNullAtrtributes(buffer, comp, prettyPrint, excludeNullsMap);
               // Each step gets its own map. For example, REPEAT_INTERVAL appears in
               // excludeNullsMap but not in the names getExcludeMap puts, so only the null step is
               // given it.
               appendAtrtributes(buffer, comp, prettyPrint,excludeMap);
               appendNewLine(buffer, prettyPrint, 0);
               appendString(buffer,"END");
               appendLineFinisher(buffer, prettyPrint);  
               appendToBuffer(oldbuffer,buffer,"");
            }
        }
    }

    @Override
    public boolean canHandle(Object object) {
        // Chooses by the type of the source object, so a schedule target is never looked at here.
        if (object instanceof SchedulerObjectCompare) {
            if (((SchedulerObjectCompare)object).getSource() instanceof SchedulerSchedule) {
              return true;
            }
        }
       // Both non-compare objects and compares whose source is another type end up here.
       return false;
    }

}
