/*
 * Parses the "set loadformat" command into two context properties that the rest of the script
 * runner reads: "load.format" holds the format name and "load.format.options" holds a
 * ReadParmsDelimitedAPI.Builder with the delimited-file settings. handleEvent walks the command's
 * words left to right, dispatching each keyword and consuming its value, and mutates one builder
 * kept in the context, so options build up across separate commands until a bare or "default"
 * command resets them. The show path and the static helpers build a ReadParmsDelimitedAPI from
 * that same builder and print it back using the keywords the parser accepts, so the listing can be
 * re-entered as commands. Any caller that prints settings depends on "load.format" being non-null,
 * which getParmsAPI and handleShow ensure by defaulting it to csv.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowPrefixNameNewline;

/**
 * Keeps no instance state; every setting lives in the ScriptRunnerContext properties, so any
 * instance sees the same configuration.
 */
public class SetLoadFormat extends CommandListener implements IShowCommand, IShowPrefixNameNewline {
    /**
     * Format keywords. csv, dsv and delimited all store "csv", so only csv ever carries delimited
     * options through the set path.
     */
    private static final String CSV = "csv";
    private static final String DSV = "dsv";
    private static final String DELIMITED = "delimited";
    private static final String HTML = "html";
    private static final String INSERT = "insert";
    private static final String JSON = "json";
    private static final String JSON_FORMATTED = "json-formatted";
    private static final String JSON_FORMATTED_ALIAS = "json_formatted";
    
    private static final String LOADER = "loader";
    private static final String T2 = "t2";
    private static final String XML = "xml";

    /**
     * Option keywords come in groups of synonyms that fall through to one case, for example
     * delimiter and delim, or row_limit, rowlimit and limit.
     */
    private static final String DELIMITER = "delimiter";
    private static final String DELIM = "delim";

    private static final String ENCLOSURE_LEFT = "enclosure_left";
    private static final String ENCLOSURELEFT = "enclosureleft";
    private static final String LEFT = "left";

    private static final String ENCLOSURE_RIGHT = "enclosure_right";
    private static final String ENCLOSURERIGHT = "enclosureright";
    private static final String RIGHT = "right";
    
    private static final String ENCLOSURES = "enclosures";

    private static final String ENCODING = "encoding";
      
    private static final String ROW_LIMIT = "row_limit";
    private static final String ROWLIMIT = "rowlimit";
    private static final String LIMIT = "limit";
    
    private static final String FORMAT = "format";
    
    private static final String HEADER = "column_names";
    private static final String HEADER_ALIAS = "columnnames";
    private static final String HEAD = "names";
    
    /**
     * HEADER_AFTER holds "skip_before_names" and sets headerBeforeSkip false, meaning the skipped
     * rows come first and the names after; HEADER_BEFORE is the reverse. getParms prints the same
     * keyword that set it.
     */
    private static final String HEADER_AFTER = "skip_before_names";
    private static final String HEADERAFTER  = "skipbeforenames";
    private static final String HEADER_BEFORE = "skip_after_names";
    private static final String HEADERBEFORE  = "skipafternames";

    private static final String AFTER = "after";
    private static final String BEFORE = "before";
    
    private static final String IS_ROW_LIMIT = "is_row_limit";
    private static final String ISROWLIMIT   = "isrowlimit";
    private static final String ISLIMIT      = "islimit";
    
    private static final String TERM = "term";
    private static final String LINE_TERMINATOR = "row_terminator";
    private static final String LINETERMINATOR = "rowterminator";

    private static final String MAX_LENGTH = "max_length";
    private static final String MAXLENGTH = "maxlength";

    private static final String SKIP_ROWS = "skip_rows";
    private static final String SKIPROWS = "skiprows";
    private static final String SKIP = "skip";

    private static final String DEFAULT = "default";
    private static final String DQUOTE = "\"";
    private static final String SQUOTE = "'";
    private static final String ON = "on";
    private static final String OFF = "off";
    private static final String NL = "\n";
    private static final String CR = "\r";
    private static final String CRLF = "\r\n";
    private static final String LF = "\n";
    /**
     * Readable names for line terminators, mapped to the control strings CR, CRLF and LF when
     * parsing and back again by getTerm when printing.
     */
    private static final String SCR = "CR";
    private static final String SLF = "LF";
    private static final String SCRLF = "CRLF";
    private static final String SPACE = " ";

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("setloadformat")) {

            // This split on whitespace is only used to count words. A bare "set loadformat", or
            // one followed only by "default", resets to csv and drops the stored options.
            String[] parts = cmd.getSQLOrig().trim().split("\\s+");
            // Three words with "default" last, as in "set loadformat default", count as a reset,
            // and so does "set loadformat" with nothing after it.
            if (parts.length < 3 || parts.length == 3 && parts[2].equalsIgnoreCase(DEFAULT)) {
                ctx.write(Messages.getString("LOADFORMATCLEARED"));
                ctx.putProperty("load.format.options", null);
                ctx.putProperty("load.format", "csv");
                return true;
            }
            // The stored builder is changed in place, so an option set by one command stays until
            // a later command overrides it or a reset drops it.
            ReadParmsDelimitedAPI.Builder delimParmsBuilder = (ReadParmsDelimitedAPI.Builder)ctx.getProperty("load.format.options");
            if (delimParmsBuilder == null) {
                delimParmsBuilder = new ReadParmsDelimitedAPI.Builder();
                // A fresh builder is only stored in the context when an option or a csv keyword is
                // processed, so a command naming only another format leaves options unset.
                ctx.putProperty("load.format", "csv");
            }
            
            String bits[] = cmd.getSql().split("\\s+");
            // Starts at index 2 to pass over "set" and "loadformat" on the first pass. Each case
            // then shifts the array with nextBits, and skip drops to 0 for later passes.
            int skip = 2;
            // The loop ends when nextBits returns null because no tokens remain. For example, "set
            // loadformat csv delimiter |" leaves ["delimiter", "|"] after csv, then null after the
            // delimiter case.
            while (bits != null && bits.length > 0) {
                try {
                    switch (bits[skip].toLowerCase()) {
                    //-- main formats
                    case CSV:
                    case DSV:
                    case DELIMITED:
                        // Storing the builder here, even with no options, lets a later show find
                        // the settings that csv would use.
                        ctx.putProperty("load.format", "csv");
                        ctx.putProperty("load.format.options", delimParmsBuilder);
                        bits = nextBits(bits, skip + 1);
                        break;
                    case HTML:
                        // Stores the keyword with the capitalisation the user typed, because the
                        // switch lowercases only for matching.
                        ctx.putProperty("load.format", bits[skip]);
                        bits = nextBits(bits, skip + 1);
                        break;
                    case INSERT:
                        ctx.putProperty("load.format", bits[skip]);
                        bits = nextBits(bits, skip + 1);
                        break;
                    case JSON:
                        ctx.putProperty("load.format", bits[skip]);
                        bits = nextBits(bits, skip + 1);
                        break;
                    case JSON_FORMATTED:
                        ctx.putProperty("load.format", bits[skip]);
                        bits = nextBits(bits, skip + 1);
                        break;
                    case JSON_FORMATTED_ALIAS:
                        // The underscore alias is normalised to the hyphenated name, so only
                        // "json-formatted" is stored.
                        ctx.putProperty("load.format", JSON_FORMATTED);
                        bits = nextBits(bits, skip + 1);
                        break;
                    case LOADER:
                        ctx.putProperty("load.format", bits[skip]);
                        bits = nextBits(bits, skip + 1);
                        break;
                    case T2:
                        ctx.putProperty("load.format", bits[skip]);
                        bits = nextBits(bits, skip + 1);
                        break;
                    case XML:
                        ctx.putProperty("load.format", bits[skip]);
                        bits = nextBits(bits, skip + 1);
                        break;
                    //-- main formats options
                    case DELIMITER:
                    case DELIM:
                        // Fewer than skip+2 tokens means the keyword has no value after it. The
                        // statement terminator recorded on the command, when there is one, then
                        // becomes the delimiter. Otherwise the option is reported missing and
                        // parsing stops.
                        if (bits.length < skip+2) {
                            if (cmd.getStatementTerminator() == null) {
                                writeFormatMissing(ctx, bits[2]);
                                return true;
                            } else {
                                delimParmsBuilder.delimiter(cmd.getStatementTerminator());
                            }
                        } else {
                            delimParmsBuilder.delimiter(bits[skip+1]);
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);
                        // Consumes the keyword and its value. If nothing follows them, nextBits
                        // returns null and the loop ends.
                        bits = nextBits(bits, skip + 2);
                        break;
                    case ENCLOSURE_LEFT:
                    case ENCLOSURELEFT:
                    case LEFT:
                        if (bits.length < skip+2) {
                            writeFormatMissing(ctx, bits[skip]);
                            return true;                        
                        } else {
                            // The word "off", in any case, clears the left enclosure instead of
                            // setting the literal text.
                            if (bits[skip+1].equalsIgnoreCase(OFF)) {
                                delimParmsBuilder.enclosureLeft(null);
                            } else {
                                delimParmsBuilder.enclosureLeft(bits[skip+1]);
                            }
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);
                        bits = nextBits(bits, skip + 2);
                        break;
                    case ENCLOSURE_RIGHT:
                    case ENCLOSURERIGHT:
                    case RIGHT:
                        if (bits.length < skip+2) {
                            writeFormatMissing(ctx, bits[skip]);
                            return true;
                        } else {
                            if (bits[skip+1].equalsIgnoreCase(OFF)) {
                                delimParmsBuilder.enclosureRight(null);
                            } else {
                                delimParmsBuilder.enclosureRight(bits[skip+1]);
                            }
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);
                        bits = nextBits(bits, skip + 2);
                        break;
                    // Enclosures accept "off", one character with an optional second token, or a
                    // single token whose first two characters give left and right.
                    case ENCLOSURES:
                        if (bits.length < skip+2) {
                            writeFormatMissing(ctx, bits[skip]);
                            return true;
                        } else {
                            if (bits[skip+1].equalsIgnoreCase(OFF)) {
                                delimParmsBuilder.enclosures(null);
                            } else if (bits[skip+1].length()==1) {
                                delimParmsBuilder.enclosureLeft(bits[skip+1]);
                                if (bits.length > skip+2) {
                                    delimParmsBuilder.enclosureRight(bits[skip+2]);
                                    skip++;
                                } else {
                                    delimParmsBuilder.enclosureRight(bits[skip+1]);
                                }
                            } else {
                                // For a multi-character value such as "[]", the first character is
                                // left and the second is right. Characters beyond the second are
                                // ignored.
                                delimParmsBuilder.enclosureLeft(bits[skip+1].substring(0,1));
                                delimParmsBuilder.enclosureRight(bits[skip+1].substring(1,2));
                            }
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);
                        bits = nextBits(bits, skip + 2);
                        break;
                    case ENCODING:
                        if (bits.length < skip+2) {
                            writeFormatMissing(ctx, bits[skip]);
                            return true;                         
                        } else {
                            // A literal pair of double-quote characters and "off" both clear the
                            // encoding to null.
                            if (bits[skip+1].equals("\"\"")) {
                                delimParmsBuilder.encoding(null);
                            } else if (bits[skip+1].equalsIgnoreCase(OFF)) {
                                delimParmsBuilder.encoding(null);                                
                            } else {
                                delimParmsBuilder.encoding(bits[skip+1]);
                            }
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);
                        bits = nextBits(bits, skip + 2);
                        break;
                    case ROW_LIMIT:
                    case ROWLIMIT:
                    case LIMIT:
                        if (bits.length < skip+2) {
                            writeFormatMissing(ctx, bits[skip]);
                            return true;
                        } else {
                            try {
                                // -1 means no row limit. getParms prints it as "off".
                                if (bits[skip+1].equals("\"\"")) {
                                    delimParmsBuilder.limitRows(new Integer(-1));
                                } else if (bits[skip+1].equalsIgnoreCase(OFF)) {
                                    delimParmsBuilder.limitRows(new Integer(-1));
                                } else {
                                    // A non-numeric value throws NumberFormatException, which the
                                    // catch below turns into a bad-format message. Negative
                                    // numbers are refused explicitly.
                                    int val = new Integer(bits[skip+1]).intValue();
                                    if (val < 0) {
                                        writeFormatBad(ctx, bits[skip] + SPACE + bits[skip+1]);
                                        return true;
                                    } else {
                                        delimParmsBuilder.limitRows(val);
                                    }
                                }
                                // The builder is stored only after the value has been checked.
                                // Options applied earlier in the same command stay stored even if
                                // this value fails.
                                ctx.putProperty("load.format.options", delimParmsBuilder);
                            } catch (Exception e) {
                                writeFormatBad(ctx, bits[skip] + SPACE + bits[skip+1]);
                                return true;
                            }
                        }
                        bits = nextBits(bits, skip + 2);
                        break;
                    case HEADER:
                    case HEADER_ALIAS:
                    case HEAD:
                        if (bits.length < skip+2) {
                            writeFormatMissing(ctx, bits[skip]);
                            return true;
                        } else {
                            // Only on and off, in any case, are accepted. Anything else stops
                            // parsing with a bad-format message.
                            if (!bits[skip+1].equalsIgnoreCase(ON) && !bits[skip+1].equalsIgnoreCase(OFF)) {
                                writeFormatBad(ctx, bits[skip] + SPACE + bits[skip+1]);
                                return true;
                            }
                            delimParmsBuilder.header(bits[skip+1].equalsIgnoreCase(ON));
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);
                        bits = nextBits(bits, skip + 2);
                        break;
                    case HEADER_AFTER:
                    case HEADERAFTER:
                    case AFTER:
                        // These keywords take no value, so only the keyword is consumed.
                        delimParmsBuilder.headerBeforeSkip(false);
                        ctx.putProperty("load.format.options", delimParmsBuilder);
                        bits = nextBits(bits, skip + 1);
                        break;
                    case HEADER_BEFORE:
                    case HEADERBEFORE:
                    case BEFORE:
                        delimParmsBuilder.headerBeforeSkip(true);
                        ctx.putProperty("load.format.options", delimParmsBuilder);
                        bits = nextBits(bits, skip + 1);
                        break;
                    case LINE_TERMINATOR:
                    case LINETERMINATOR:
                    case TERM:
                        if (bits.length < skip+2) {
                            // As with delimiter, a missing value falls back to the command's
                            // statement terminator, when there is one.
                            if (cmd.getStatementTerminator() == null) {
                                writeFormatMissing(ctx, bits[2]);
                                return true;
                            } else {
                                delimParmsBuilder.lineEnd(cmd.getStatementTerminator());
                            }
                        } else {
                            String str = bits[skip+1];
                            // A literal "" or "default" sets the terminator to null, which getTerm
                            // prints back as "default". CR, CRLF and LF are translated to control
                            // characters, and any other text is used as given.
                            if (str.equalsIgnoreCase("\"\"") || str.equalsIgnoreCase(DEFAULT)) {
                                delimParmsBuilder.lineEnd((String)null);
                            } else if (str.equalsIgnoreCase(SCR)) {
                              delimParmsBuilder.lineEnd(CR);
                            } else if (str.equalsIgnoreCase(SCRLF)) {
                              delimParmsBuilder.lineEnd(CRLF);
                            } else if (str.equalsIgnoreCase(SLF)) {
                              delimParmsBuilder.lineEnd(LF);
                            } else {
                              delimParmsBuilder.lineEnd(str);
                            }
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);
                        bits = nextBits(bits, skip + 2);
                        break;
                    case MAX_LENGTH:
                    case MAXLENGTH:
                        if (bits.length < skip+2) {
                            writeFormatMissing(ctx, bits[skip]);
                            return true;                         
                        } else {
                            try {
                                // max_length has no off form and needs a non-negative integer. For
                                // example, "max_length 4000" calls lineMax(4000) and "max_length
                                // -1" is rejected.
                                int val = new Integer(bits[skip+1]).intValue();
                                if (val < 0) {
                                    writeFormatBad(ctx, bits[skip] + SPACE + bits[skip+1]);
                                    return true;
                                } else {
                                    delimParmsBuilder.lineMax(val);
                                }
                                ctx.putProperty("load.format.options", delimParmsBuilder);
                            } catch (Exception e) {
                                writeFormatBad(ctx, bits[skip] + SPACE + bits[skip+1]);
                                return true;                            
                            }
                        }
                        bits = nextBits(bits, skip + 2);
                        break;
                    case SKIP_ROWS:
                    case SKIPROWS:
                    case SKIP:
                        if (bits.length < skip+2) {
                            writeFormatMissing(ctx, bits[skip]);
                            return true;
                        } else {
                            try {
                                if (bits[skip+1].equals("\"\"")) {
                                    // "" and off reset the skip count to 0 rather than to a
                                    // sentinel.
                                    delimParmsBuilder.skipRows(0);
                                } else if (bits[skip+1].equalsIgnoreCase(OFF)) {
                                    delimParmsBuilder.skipRows(0);
                                } else {
                                    int val = new Integer(bits[skip+1]).intValue();
                                    if (val < 0) {
                                        writeFormatBad(ctx, bits[skip] + SPACE + bits[skip+1]);
                                        return true;
                                    } else {
                                        delimParmsBuilder.skipRows(val);
                                    }
                                }
                                ctx.putProperty("load.format.options", delimParmsBuilder);
                            } catch (Exception e) {
                                writeFormatBad(ctx, bits[skip] + SPACE + bits[skip+1]);
                                return true;
                            }
                        }
                        bits = nextBits(bits, skip + 2);
                        break;
                    default:
                        // An unknown keyword stops parsing. Options already applied from the same
                        // command remain in the stored builder.
                        ctx.write(MessageFormat.format(Messages.getString("LOADOPTIONINVALID"),
                                                       new String[] { bits[skip].toLowerCase() }) + "\n");
                        return true;
                    }
                } catch (Exception e) {
                    writeFormatBad(ctx, bits.length > 0?bits[skip]:"");
                    return true;
                }
                // After the first keyword, the shifted array always starts at the next keyword.
                skip = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the missing-value message with the keyword substituted into the localised text,
     * followed by a newline.
     */
    private void writeFormatMissing(ScriptRunnerContext ctx, String option) {
        ctx.write(MessageFormat.format(Messages.getString("LOADMISSINGVALUE"),
                                       new String[] { option }) + NL);
    }

    /**
     * Writes the bad-format message. Callers pass the keyword, and usually its value joined by a
     * space, as the text to show.
     */
    private void writeFormatBad(ScriptRunnerContext ctx, String option) {
        ctx.write(MessageFormat.format(Messages.getString("LOADFORMATBAD"),
                                       new String[] { option }) + NL);
    }

    /**
     * Removes one matching pair of single or double quotes around a word. For example, 'abc'
     * becomes abc, while 'abc" is returned unchanged because the quote types differ.
     */
    private String unQuote(String word) {
        if (word.startsWith(SQUOTE) && word.endsWith(SQUOTE)) {
            return word.substring(1,word.length()-1);
        } else if (word.startsWith(DQUOTE) && word.endsWith(DQUOTE)) {
            return word.substring(1,word.length()-1);
        } else {
            return word;
        }
    }

    /**
     * Returns a copy of the tokens from index skip onward, or null when skip reaches or passes the
     * end. For example, length 4 and skip 3 give a one-element array. The null is what ends the
     * parse loop.
     */
    private String[] nextBits(String[] bits, int skip) {
        if (bits.length > skip) {
            String[] rtn = new String[bits.length - skip];
            for (int j = 0; rtn.length > j; j++) {
                rtn[j] = bits[j + skip];
            }
            return rtn;
        } else {
            return null;
        }
    }

    /**
     * Nothing is needed before or after the command for this listener.
     */
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // NA
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // NA
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("show")  &&
            cmd.getSql().trim().toLowerCase().replaceAll(SPACE, "").startsWith("showloadformat")) {
            ReadParmsDelimitedAPI.Builder delimParmsBuilder = null;
            // Reading the settings has a side effect: it sets the format to csv when none is
            // stored yet.
            if (ctx.getProperties().get("load.format") == null) {
                ctx.putProperty("load.format", "csv");
            }
            if (ctx.getProperties().containsKey("load.format.options") &&
                ctx.getProperties().get("load.format.options") != null) {
                delimParmsBuilder =
                        (ReadParmsDelimitedAPI.Builder)ctx.getProperty("load.format.options");
            } else {
                delimParmsBuilder = new ReadParmsDelimitedAPI.Builder();
            }
            // Builds a parameter object from the stored builder, or from a fresh one with its
            // defaults when no options were ever set.
            ReadParmsDelimitedAPI delimParms = delimParmsBuilder.build();
            showParms(ctx,delimParms); 
            return true;
        }
        return false;
    }

    /**
     * Uses the prefix "set loadformat " so each printed line is itself a command that restores
     * that setting.
     */
    public static String getParmsAsSet(ScriptRunnerContext ctx) {
        return getParms(ctx, getParmsAPI(ctx), "set loadformat ");
    }

    public static void showParms(ScriptRunnerContext ctx) {
        showParms(ctx, getParmsAPI(ctx), "");
    }

        /**
         * Writes the listing from getParms, then an empty write after it.
         */
        public static void showParms(ScriptRunnerContext ctx, ReadParmsDelimitedAPI delimParms, String cmdPrefix) {
        ctx.write(getParms(ctx, delimParms, cmdPrefix));
        ctx.write("");
    }

        public static void showParms(ScriptRunnerContext ctx, ReadParmsDelimitedAPI delimParms) {
            ctx.write(getParms(ctx, delimParms, ""));
            ctx.write("");
        }

    public static String getParms(ScriptRunnerContext ctx, ReadParmsDelimitedAPI delimParms,
                                   String cmdPrefix) {
        boolean isPretty = cmdPrefix ==null && !cmdPrefix.isEmpty();
        String f = isPretty?"format ":"";
        String fmt = (String)ctx.getProperty("load.format");
        String format = "\n" + cmdPrefix + f + fmt + "\n" + (isPretty?"\n":"");
        // Only the csv and dsv formats have option lines. Other formats print just the prefix and
        // the format name.
        if (fmt.equals(CSV) || fmt.equals(DSV)) {
            format +=  (cmdPrefix + HEADER + SPACE + ((delimParms.isHeader() ? ON : OFF)) + NL);
            format += cmdPrefix + DELIMITER + SPACE + delimParms.getDelimiter() + NL;
            // Enclosures print as left followed by right, falling back to left when right is
            // missing. For example, left " with no right gives "" and left ( with right ) gives
            // (). No left enclosure prints "off".
            if (delimParms.getEnclosureLeft() == null || delimParms.getEnclosureLeft().equals("")) {
                format += cmdPrefix + ENCLOSURES + " off" + NL;
            } else {
                format += cmdPrefix + ENCLOSURES + SPACE + delimParms.getEnclosureLeft() +
                            ((delimParms.getEnclosureRight() == null ||
                              delimParms.getEnclosureRight() == "") ? delimParms.getEnclosureLeft() :
                             delimParms.getEnclosureRight()) + NL;
            }
            format += cmdPrefix + ENCODING + SPACE + delimParms.getEncoding() + NL;
            // A limit of -1 prints as off, matching what "row_limit off" stores. Any other value
            // prints as the number.
            format += (cmdPrefix + ROW_LIMIT + SPACE +
                           (delimParms.getLimitRows() == -1 ? OFF : new Integer(delimParms.getLimitRows()).toString()) +
                   NL);
            String term = getTerm(delimParms);
            format += cmdPrefix + LINE_TERMINATOR + SPACE + term + NL;
            format += cmdPrefix + SKIP_ROWS + SPACE + new Integer(delimParms.getSkipRows()).toString() + NL;
            // Prints the keyword that set the current order, so the listing can be fed back
            // through the set path.
            if (delimParms.isHeaderBeforeSkip()) {
              format += cmdPrefix + HEADER_BEFORE + NL;
            } else {
              format += cmdPrefix + HEADER_AFTER + NL;                
            }                
        }
        return format;
    }

    /**
     * Prints a shorter listing than getParms with a fixed "format" label. csv and dsv show header,
     * delimiter, enclosures, encoding and terminator, insert shows only the terminator, and other
     * formats show just the name.
     */
    public static void showParmsUnload(ScriptRunnerContext ctx,
                                       ReadParmsDelimitedAPI delimParms) {
        String fmt = (String)ctx.getProperty("load.format");
        String format = "\nformat " + fmt + "\n";
        if (fmt.equals(CSV) || fmt.equals(DSV)) {
            format +=  "\n" + HEADER + SPACE + ((delimParms.isHeader() ? ON : OFF)) + NL;
            format += DELIMITER + SPACE + delimParms.getDelimiter() + NL;
            if (delimParms.getEnclosureLeft() == null ||
                delimParms.getEnclosureLeft().equals("")) {
                format += ENCLOSURES + " off" + NL;
            } else {
                format += ENCLOSURES + SPACE + delimParms.getEnclosureLeft() +
                            ((delimParms.getEnclosureRight() == null ||
                              delimParms.getEnclosureRight() == "") ? delimParms.getEnclosureLeft() :
                             delimParms.getEnclosureRight()) + NL;
            }
            format += ENCODING + SPACE + delimParms.getEncoding() + NL;
            String term = getTerm(delimParms);
            format += LINE_TERMINATOR + SPACE + term + NL;
        } else if (fmt.equals(INSERT))  {
            String term = getTerm(delimParms);
            format += LINE_TERMINATOR + SPACE + term + NL;            
        }
        ctx.write(format);
        ctx.write("");
    }

    public static ReadParmsDelimitedAPI getParmsAPI(ScriptRunnerContext ctx) {
        // Same lookup as handleShow. It defaults the format to csv in the context and builds a
        // snapshot of the stored options, or of the defaults.
        ReadParmsDelimitedAPI.Builder delimParmsBuilder = null;
        if (ctx.getProperties().get("load.format") == null) {
            ctx.putProperty("load.format", "csv");
        }
        if (ctx.getProperties().containsKey("load.format.options") &&
            ctx.getProperties().get("load.format.options") != null) {
            delimParmsBuilder =
                    (ReadParmsDelimitedAPI.Builder)ctx.getProperty("load.format.options");
        } else {
            delimParmsBuilder = new ReadParmsDelimitedAPI.Builder();
        }
        ReadParmsDelimitedAPI delimParms = delimParmsBuilder.build();
        return delimParms;
    }

    /**
     * Maps the stored terminator back to the words the parser accepts: null to "default", and the
     * three control strings to CR, CRLF and LF. Any other text is returned as stored.
     */
    private static String getTerm(ReadParmsDelimitedAPI delimParms) {
        String term = delimParms.getTerminator();
        if (term == null) {
            term = DEFAULT;
        } else if (term.equals(CR)) {
            term = SCR;
        } else if (term.equals(CRLF)) {
            term = SCRLF;
        } else if (term.equals(LF)) {
            term = SLF;
        }
        return term;
    }

    @Override
    public String[] getShowAliases() {
        return new String[]{"loadformat"};
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return false;
    }    
}
