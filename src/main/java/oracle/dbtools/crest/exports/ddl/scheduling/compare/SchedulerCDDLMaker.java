/*
 * Gathers DDL for a list of scheduler comparisons into one lazily created buffer.
 * generateDDLContent runs each comparison through a new ScheduleComparerDDLGenerator, and
 * getContent caches the buffer's text until clearContent empties both.
 */
package oracle.dbtools.crest.exports.ddl.scheduling.compare;

import java.util.List;

import oracle.dbtools.crest.exports.ddl.DDLGenerator;
import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerObjectCompare;
import oracle.dbtools.crest.util.string.StringUtilities;

public class SchedulerCDDLMaker {

    private StringBuffer contentBuffer;
    private String content;

    

    public StringBuffer buffer() {
        if (contentBuffer == null) {
            contentBuffer = new StringBuffer();
        }
        return contentBuffer;
    }

    private String appendStatementFor(Object object, DDLGenerator generator) {
        StringBuffer buffer = new StringBuffer();
        generator.appendDDLFor(buffer,object);
        String result = buffer.toString();
        // Output that is only whitespace is skipped. Other output is trimmed at both ends, then
        // followed by two newlines so that statements are separated by a blank line.
        if (!"".equalsIgnoreCase(result.trim())) {
            result =  StringUtilities.rtrim(StringUtilities.ltrim(result));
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

    public String getContent() {
        // The text is cached on first read, so DDL appended later is not returned until
        // clearContent resets the cache.
        if (content == null) {
            content = buffer().toString();
        }
        return content;
    }


    public void generateDDLContent(List<SchedulerObjectCompare> objects) {
        ScheduleComparerDDLGenerator gen = new ScheduleComparerDDLGenerator();
        for (SchedulerObjectCompare object : objects) {
            appendStatementFor(object,gen);
        }
    }

    }
