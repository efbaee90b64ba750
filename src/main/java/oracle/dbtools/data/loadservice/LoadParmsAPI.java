package oracle.dbtools.data.loadservice;

import java.util.Locale;
import java.util.Map;

/**
 * The options of loading rows into a table (SET LOAD): how rows are sent and committed, how
 * column names are made from a file's header, the formats of dates and timestamps, how many rows
 * are scanned to size new columns, and when to stop on errors. Made by its {@link Builder}.
 */
public final class LoadParmsAPI {

    /** How rows are sent to the database. */
    public enum SERVICE_METHOD { JDBC_BATCH }

    /** How a file's column names are made table column names. */
    public enum CLEAN_NAMES { TRANSFORM, TRANSFORM128, QUOTE, QUOTE128, UNIQUE }

    /** How new columns are sized from the data scanned. */
    public enum DDL_COL_SIZE { ACTUAL, ROUNDED, MAX }

    /** Whether the table's rows are deleted before loading. */
    public enum DELETE_ROWS { TRUE, FALSE }

    /**
     * A private copy of the builder taken at build time, so later changes to the builder do not
     * reach these options; the alias map is shared by reference, not copied.
     */
    private final Builder b;

    private LoadParmsAPI(Builder b) {
        this.b = new Builder(b);
    }

    public SERVICE_METHOD getServiceMethod() { return b.serviceMethod; }
    public int getBatchRows() { return b.batchRows; }
    public int getBatchesPerCommit() { return b.batchesPerCommit; }
    public CLEAN_NAMES getCleanNames() { return b.cleanNames; }
    public DDL_COL_SIZE getDdlColSize() { return b.ddlColSize; }
    public boolean isDoCommit() { return b.doCommit; }
    /** @return the date format ("" when none is set) */
    public String getDataFormat() { return b.dateFormat; }
    /** @return the errors allowed before the load stops; -1: no limit */
    public int getErrorsLimit() { return b.errors; }
    /** @return the file's column names mapped to the table's, or null */
    public Map<String, String> getAliasToColumnMap() { return b.aliasToColumn; }
    public String getTimestampFormat() { return b.timestampFormat; }
    public String getTimestampTZFormat() { return b.timestampTZFormat; }
    public Locale getLocale() { return b.locale; }
    public int getScanRows() { return b.scanRows; }
    public DELETE_ROWS getDeleteRows() { return b.deleteRows; }
    public boolean isUnknownColumnsFail() { return b.unknownColumnsFail; }

    /** The options, changed one by one; {@link #build()} takes a copy. */
    public static final class Builder {
        /**
         * The only option without a default; it is fixed when the builder is made.
         */
        private final SERVICE_METHOD serviceMethod;
        /**
         * Defaults: batches of 50 rows, 10 batches per commit, names transformed, column sizes
         * rounded, commits on, 50 errors allowed, 100 rows scanned, no rows deleted, and
         * unknownColumnsFail on.
         */
        private int batchRows = 50;
        private int batchesPerCommit = 10;
        private CLEAN_NAMES cleanNames = CLEAN_NAMES.TRANSFORM;
        private DDL_COL_SIZE ddlColSize = DDL_COL_SIZE.ROUNDED;
        private boolean doCommit = true;
        private String dateFormat = "";
        private int errors = 50;
        /**
         * Null until mapColumnNames is called, and then the getter returns null.
         */
        private Map<String, String> aliasToColumn;
        /**
         * Like the date format, both timestamp formats start empty when none is set.
         */
        private String timestampFormat = "";
        private String timestampTZFormat = "";
        /**
         * Null until set; no default locale is filled in here.
         */
        private Locale locale;
        private int scanRows = 100;
        private DELETE_ROWS deleteRows = DELETE_ROWS.FALSE;
        private boolean unknownColumnsFail = true;

        public Builder(SERVICE_METHOD serviceMethod) {
            this.serviceMethod = serviceMethod;
        }

        /**
         * Copies every field one by one; a field added to the builder has to be copied here too,
         * or built options keep that field's default.
         */
        private Builder(Builder o) {
            serviceMethod = o.serviceMethod;
            batchRows = o.batchRows;
            batchesPerCommit = o.batchesPerCommit;
            cleanNames = o.cleanNames;
            ddlColSize = o.ddlColSize;
            doCommit = o.doCommit;
            dateFormat = o.dateFormat;
            errors = o.errors;
            aliasToColumn = o.aliasToColumn;
            timestampFormat = o.timestampFormat;
            timestampTZFormat = o.timestampTZFormat;
            locale = o.locale;
            scanRows = o.scanRows;
            deleteRows = o.deleteRows;
            unknownColumnsFail = o.unknownColumnsFail;
        }

        public Builder batchRows(int rows) { batchRows = rows; return this; }
        public Builder batchesPerCommit(int batches) { batchesPerCommit = batches; return this; }
        public Builder cleanNames(CLEAN_NAMES clean) { cleanNames = clean; return this; }
        public Builder ddlColSize(DDL_COL_SIZE size) { ddlColSize = size; return this; }
        public Builder doCommit(boolean commit) { doCommit = commit; return this; }
        public Builder dateFormat(String format) { dateFormat = format; return this; }
        public Builder errors(int limit) { errors = limit; return this; }
        public Builder mapColumnNames(Map<String, String> map) { aliasToColumn = map; return this; }
        public Builder timestampFormat(String format) { timestampFormat = format; return this; }
        public Builder timestampTZFormat(String format) { timestampTZFormat = format; return this; }
        public Builder locale(Locale l) { locale = l; return this; }
        public Builder scanRows(int rows) { scanRows = rows; return this; }
        public Builder deleteRows(DELETE_ROWS delete) { deleteRows = delete; return this; }
        public Builder unknownColumnsFail(boolean fail) { unknownColumnsFail = fail; return this; }

        /**
         * Each call makes an independent snapshot, so one builder can make several option sets.
         */
        public LoadParmsAPI build() {
            return new LoadParmsAPI(this);
        }
    }
}
