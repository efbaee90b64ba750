/*
 * A plain mutable holder for the outcome of one table copy. Each setter only stores its value and
 * each getter returns it, with no checks and no links between the fields. Numbers and flags start
 * at zero or false, and the two lists start as null until set.
 */
package oracle.dataingest.copyjob;

import java.util.List;

import oracle.dataingest.messagequeue.MessagesAndParameters;

/**
 * The details of one table task as they are handed back: result code, time taken (ms), whether
 * the target table was created, rows copied, whether the task finished, its messages and its SQL.
 */
public class ORDSCopyResult {

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public boolean isCreateTable() {
        return createTable;
    }

    public void setCreateTable(boolean createTable) {
        this.createTable = createTable;
    }

    public long getRowsCopied() {
        return rowsCopied;
    }

    public void setRowsCopied(long rowsCopied) {
        this.rowsCopied = rowsCopied;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public List<MessagesAndParameters> getMessagesAndParameters() {
        return messagesAndParameters;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through the
     * getter.
     */
    public void setMessagesAndParameters(List<MessagesAndParameters> messagesAndParameters) {
        this.messagesAndParameters = messagesAndParameters;
    }

    public List<String> getSqlLog() {
        return sqlLog;
    }

    public void setSqlLog(List<String> sqlLog) {
        this.sqlLog = sqlLog;
    }

    private int resultCode;
    private long elapsedTime;
    private boolean createTable;
    private long rowsCopied;
    private boolean finished;
    /**
     * Null until set, so readers must allow for no messages list at all.
     */
    private List<MessagesAndParameters> messagesAndParameters;
    private List<String> sqlLog;
}
