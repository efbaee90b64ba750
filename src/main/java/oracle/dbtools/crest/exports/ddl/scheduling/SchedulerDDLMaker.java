/*
 * Collects DDL text for a list of scheduler objects into one lazily created buffer.
 * generateDDLContent runs each object through a fresh SchedulerDDLGenerator. appendStatementFor
 * keeps only non-blank output, trims both ends and follows it with two newlines. getContent caches
 * its first result, so text appended after that call is only seen once clearContent resets both
 * the buffer and the cache.
 */
package oracle.dbtools.crest.exports.ddl.scheduling;

import java.util.List;

import oracle.dbtools.crest.exports.ddl.DDLGenerator;
import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.util.string.StringUtilities;

public class SchedulerDDLMaker  {

    private StringBuffer contentBuffer;
    private String content;

    public StringBuffer buffer() {
        if (contentBuffer == null) {
            contentBuffer = new StringBuffer();
        }
        return contentBuffer;
    }

    /**
     * Output that is empty after trimming is skipped, although the untrimmed string is still
     * returned. Non-blank output is stored trimmed, followed by a blank line.
     */
    private String appendStatementFor(Object object, DDLGenerator generator) {
        StringBuffer buffer = new StringBuffer();
        generator.appendDDLFor(buffer, object);
        String result = buffer.toString();
        if (!"".equalsIgnoreCase(result.trim())) {
            result = StringUtilities.rtrim(StringUtilities.ltrim(result));
            buffer().append(result);
            buffer().append(newline());
            buffer().append(newline());
        }
        return result;
    }

    public String newline() {
        return SQLStatementBuilder.NEWLINE;
    }

    public void clearContent() {
        buffer().setLength(0);
        content = null;
    }

    /**
     * Returns the cached string when present, even if the buffer has grown since.
     */
    public String getContent() {
        if (content == null) {
            content = buffer().toString();
        }
        return content;
    }


    public void generateDDLContent(List<SchedulerObject> objects) {
        SchedulerDDLGenerator gen = new SchedulerDDLGenerator();
        for (SchedulerObject object : objects) {
        	appendStatementFor(object,gen);
        }
    }
    
}
