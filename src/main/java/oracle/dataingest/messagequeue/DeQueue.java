package oracle.dataingest.messagequeue;

import java.util.List;
import java.util.Map;

import oracle.dataingest.messagequeue.MessageQueue.TimestampedCopyLogMessages;

/**
 * What a data copy recorded, by table key ("owner.name").
 */
public interface DeQueue {

    /**
     * Each list keeps its entries in the order they were logged.
     */
    Map<String, List<TimestampedCopyLogMessages>> getTimestampedCopyLogMessages();

    Map<String, List<String>> getCopyLogSql();
}
