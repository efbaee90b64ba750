package oracle.dbtools.data.readservice;

/**
 * The options of reading or writing delimited text (SET LOADFORMAT csv|dsv): the delimiter, the
 * enclosures of values, the encoding, the line terminator (null: any), whether the first line is
 * a header and whether it comes before or after the rows skipped, the rows skipped and the most
 * read (-1: all), the longest line. Made by its {@link Builder}.
 */
public final class ReadParmsDelimitedAPI {
    /**
     * A private copy taken at build time, so changes to the builder afterwards do not reach these
     * options.
     */
    private final Builder b;

    private ReadParmsDelimitedAPI(Builder b) {
        this.b = new Builder(b);
    }

    public String getDelimiter() { return b.delimiter; }
    public String getEnclosureLeft() { return b.enclosureLeft; }
    public String getEnclosureRight() { return b.enclosureRight; }
    public String getEncoding() { return b.encoding; }
    public String getTerminator() { return b.lineEnd; }
    public boolean isHeader() { return b.header; }
    public boolean isHeaderBeforeSkip() { return b.headerBeforeSkip; }
    public int getLimitRows() { return b.limitRows; }
    public int getSkipRows() { return b.skipRows; }
    public int getLineMax() { return b.lineMax; }

    /** The options, changed one by one; {@link #build()} takes a copy. */
    public static final class Builder {
        /**
         * Defaults: comma delimiter, double-quote enclosures on both sides, UTF8, any line end, a
         * header line before the skipped rows, no rows skipped, every row read, lines up to
         * 1000000.
         */
        private String delimiter = ",";
        private String enclosureLeft = "\"";
        private String enclosureRight = "\"";
        private String encoding = "UTF8";
        private String lineEnd;
        private boolean header = true;
        private boolean headerBeforeSkip = true;
        private int limitRows = -1;
        private int skipRows;
        private int lineMax = 1000000;

        public Builder() {
        }

        /**
         * Copies every field; a new option has to be added here too, or built options keep its
         * default.
         */
        private Builder(Builder o) {
            delimiter = o.delimiter;
            enclosureLeft = o.enclosureLeft;
            enclosureRight = o.enclosureRight;
            encoding = o.encoding;
            lineEnd = o.lineEnd;
            header = o.header;
            headerBeforeSkip = o.headerBeforeSkip;
            limitRows = o.limitRows;
            skipRows = o.skipRows;
            lineMax = o.lineMax;
        }

        public Builder delimiter(String d) { delimiter = d; return this; }
        /**
         * Unlike encoding, the enclosure setters store null as given.
         */
        public Builder enclosureLeft(String e) { enclosureLeft = e; return this; }
        public Builder enclosureRight(String e) { enclosureRight = e; return this; }
        /** Both enclosures; null: none. */
        public Builder enclosures(String e) { enclosureLeft = e; enclosureRight = e; return this; }
        /** The encoding; null: the default, UTF8. */
        public Builder encoding(String e) { encoding = e == null ? "UTF8" : e; return this; }
        public Builder lineEnd(String end) { lineEnd = end; return this; }
        public Builder header(boolean h) { header = h; return this; }
        public Builder headerBeforeSkip(boolean before) { headerBeforeSkip = before; return this; }
        public Builder limitRows(int rows) { limitRows = rows; return this; }
        public Builder skipRows(int rows) { skipRows = rows; return this; }
        public Builder lineMax(int max) { lineMax = max; return this; }

        public ReadParmsDelimitedAPI build() {
            return new ReadParmsDelimitedAPI(this);
        }
    }
}
