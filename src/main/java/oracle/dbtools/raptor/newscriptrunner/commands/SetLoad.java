/*
 * Parses the SET LOAD command line into a load-parameter builder kept in the script context, and
 * prints those parameters for SHOW LOAD. handleEvent first handles the short "default" forms, then
 * fetches or creates the builder stored under context key load.method.insert, re-tokenizes the
 * line with split and walks the tokens in a labelled loop; each option consumes its words and
 * nextBits trims them off until none remain. validateOption and isOption test words against the
 * per-method keyword lists in isAnyOption, and _loadMethod decides which list applies. handleShow
 * and the static getParms family read the same context keys, build a LoadParmsAPI and render one
 * line per parameter.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import oracle.dbtools.data.loadservice.LoadParmsAPI;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowPrefixNameNewline;

/* Provides the set load commands for setting the load parms. */
public class SetLoad extends CommandListener implements IShowCommand, IShowPrefixNameNewline {
    
    /**
     * These Integer values are stored under the context key load.method; handleEvent and
     * handleShow read them back into _loadMethod, and isAnyOption compares against them to choose
     * which keyword list a value-setting option is checked against.
     */
    public static final Integer METHOD_INSERT = 0;
    public static final Integer METHOD_DBMS_CLOUD = 1;
    
    /**
     * INSERT is both the only value the method option accepts and the suffix of the context key
     * load.method.insert that holds the builder; DBMS_CLOUD names the second key that "set load
     * default" clears.
     */
    private static final String INSERT = "insert";
    private static final String DBMS_CLOUD = "dbms_cloud";

    /**
     * Most options have several spellings (underscored, joined, and sometimes a short form), and
     * each spelling must appear both in handleEvent's switch and in isAnyOption; otherwise
     * validateOption rejects it, or isOption fails to stop a format value from swallowing it.
     */
    private static final String DBMSCLOUD = "dbmscloud";
    private static final String BATCH_ROWS = "batch_rows";
    private static final String BATCHROWS = "batchrows";
    private static final String BATCHES_PER_COMMIT = "batches_per_commit";
    private static final String BATCHESPERCOMMIT = "batchespercommit";
    private static final String COMMIT = "commit"; 
    private static final String DATE_FORMAT ="date_format";
    private static final String DATEFORMAT ="dateformat";
    private static final String DATE ="date";
    private static final String ERRORS ="errors";
    private static final String LOCALE = "locale";
    private static final String MAP_COLUMN_NAMES  =  "map_column_names"; 
    private static final String MAPCOLUMNNAMES  =  "mapcolumnnames"; 
    private static final String MAPNAMES  =  "mapnames"; 
    private static final String RESPONSE_FORMAT  = "response_format"; 
    private static final String RESPONSEFORMAT  = "responseformat"; 
    private static final String RESPONSE_LOCALES = "response_locales";
    private static final String RESPONSELOCALES = "responselocales";
    private static final String UNKNOWN_COLUMNS_FAIL  = "unknown_columns_fail"; 
    private static final String UNKNOWNCOLUMNSFAIL = "unknowncolumnsfail";
    private static final String UNKNOWNFAIL = "unknownfail";
    private static final String BLANK_COLUMNS_NULL  = "blank_columns_null"; 
    private static final String BLANKCOLUMNSNULL   = "blankcolumns_null"; 
    private static final String BLANK_LINES       = "blank_lines"; 
    private static final String BLANKLINES        = "blanklines"; 
    private static final String CHARACTER_SET      = "character_set"; 
    private static final String CHARACTERSET      = "characterset"; 
    private static final String CLEANNAMES         = "cleannames";
    private static final String CLEAN_NAMES        = "clean_names"; 
    private static final String COMPRESSION        = "compression"; 
    private static final String CONVERSION_ERRORS = "conversion_errors"; 
    private static final String CONVERSIONERRORS = "conversionerrors"; 
    private static final String COPY_BAD = "copy_bad"; 
    private static final String COPYBAD = "copybad"; 
    private static final String COPY_LOG = "copy_log"; 
    private static final String COPYLOG = "copylog"; 
    private static final String CREDENTIAL = "credential";
    private static final String ESCAPE = "escape";
    private static final String LOCATION = "location";
    private static final String METHOD = "method";
    private static final String MISSING_END_FIELDS = "missing_end_fields";
    private static final String MISSINGENDFIELDS = "missingendfields";
    private static final String NUMERIC_CHARACTERS = "numeric_characters";
    private static final String NUMERICCHARACTERS = "numericcharacters";
    private static final String NUMBER_FORMAT = "number_format";
    private static final String NUMBERFORMAT = "numberformat";
    private static final String TIMESTAMP = "timestamp";
    private static final String TIMESTAMP_FORMAT ="timestamp_format";
    private static final String TIMESTAMPFORMAT ="timestampformat";
    private static final String TIMESTAMPTZ = "timestamptz";
    private static final String TIMESTAMPTZ_FORMAT ="timestamptz_format";
    private static final String TIMESTAMPTZFORMAT ="timestamptzformat";
    private static final String TRIM = "trim";
    private static final String TRIM_SPACES = "trim_spaces";
    private static final String TRIMSPACES = "trimspaces";
    private static final String TRUNCATE = "truncate";
    private static final String TRUNCATE_TABLE = "truncate_table";
    private static final String TRUNCATETABLE = "truncatetable";
    private static final String TRUNCATE_COLUMNS = "truncate_columns";
    private static final String TRUNCATECOLUMNS = "truncatecolumns";
    private static final String COLUMN_SIZE = "column_size";  // insert and dbms_cloud
    private static final String COLUMNSIZE = "columnsize";
    private static final String COLSIZE = "colsize";
    /**
     * Values for column_size; handleEvent compares them with equals rather than equalsIgnoreCase,
     * so only these lowercase forms are recognised, and round and rounded both map to ROUNDED.
     */
    private static final String ACTUAL = "actual";
    private static final String MAX = "max";
    private static final String MAXIMUM = "maximum";
    private static final String SCAN = "scan";
    private static final String SCAN_ROWS = "scan_rows";
    private static final String SCANROWS = "scanrows";
    private static final String ROUND = "round";
    private static final String ROUNDED = "rounded";
    /**
     * Values for clean_names; they are compared ignoring case, so TRANSFORM128 and transform128
     * select the same builder setting.
     */
    private static final String TRANSFORM = "transform";
    private static final String TRANSFORM128 = "transform128";
    private static final String QUOTE = "quote";
    private static final String QUOTE128 = "quote128";
    private static final String UNIQUE = "unique";
    /**
     * split emits each of ( , ) = as a token of its own, and the map_column_names parser in
     * handleEvent matches tokens against these exact strings.
     */
    private static final String CLOSEP = ")";
    private static final String COMMA = ",";
    private static final String DEFAULT = "default";
    private static final String EQ = "=";
    private static final String UDEFAULT = "DEFAULT";
    private static final String DQUOTE = "\"";
    private static final String ON = "on";
    private static final String UON = "ON";
    private static final String OPENP = "(";
    private static final String OFF = "off";
    private static final String UOFF = "OFF";
    private static final String NL = "\n";
    private static final String SPACE= " ";
    private static final String SQUOTE = "'";
    /**
     * The errors option maps this word to -1, and getParms turns an errors limit of -1 back into
     * this word, so the value round-trips through show load.
     */
    private static final String UNLIMITED = "unlimited";

    /**
     * Refreshed from the context property load.method at the start of each set load and show load;
     * validateOption uses it to pick the keyword list and getMethodName uses it to name the method
     * in error messages.
     */
    private Integer _loadMethod = METHOD_INSERT;    // remember the method
    /**
     * The builder for the command currently being handled; handleEvent assigns it from the context
     * (creating it if absent), and getBuilder and putBuilder only work with it after that
     * assignment.
     */
    private LoadParmsAPI.Builder _loadParmsBuilder;
    private boolean _isValid = true;                // toggles to false if keywords are not valid
    

    public SetLoad() {
        super();
    }

    /**
     * Does nothing; all parsing happens in handleEvent.
     */
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    /**
     * Returns true for every set load command, even when an option is rejected partway, and false
     * for any other command so this listener leaves it alone.
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The test runs on lowercased text with all whitespace removed, so "SET   LOAD batch_rows
        // 10" matches, while anything beginning "set loadformat" is left for other handlers.
        if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("setload") && !cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("setloadformat")) {
            // This first split is on whitespace and just decides the short "default" forms; the
            // real option parsing re-splits the line further down.
            String[] parts = cmd.getSQLOrig().trim().split("\\s+");
            // A bare "set load" has fewer than three words; it is accepted and changes nothing.
            if (parts.length < 3) {return true;}
            // default or insert default
            if ((parts.length == 3 && parts[2].equalsIgnoreCase(DEFAULT))) {
                ctx.write(Messages.getString("LOADCLEARED"));
                ctx.putProperty("load.method." + INSERT, null);
                ctx.putProperty("load.method." + DBMS_CLOUD, null);
                ctx.putProperty("load.method", METHOD_INSERT);             
                return true;
            }
           else if ((parts.length == 4 && parts[2].equalsIgnoreCase(INSERT) && parts[3].equalsIgnoreCase(DEFAULT))) {
                ctx.write(Messages.getString("LOADCLEARED"));
                ctx.putProperty("load.method." + INSERT, null);
                ctx.putProperty("load.method", METHOD_INSERT);             
                return true;
            } 
            
            // either there is an existing one to update or a default one to update.
            _loadParmsBuilder = (LoadParmsAPI.Builder)ctx.getProperty("load.method." + INSERT);
            if (_loadParmsBuilder == null) {
                _loadParmsBuilder = new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH);
                _loadParmsBuilder.doCommit(true);  // default doCommit to ON
                _loadParmsBuilder.cleanNames (LoadParmsAPI.CLEAN_NAMES.TRANSFORM);
                ctx.putProperty("load.method." + INSERT, _loadParmsBuilder);
            }
            // A missing load.method property means no method was ever chosen, which is treated as
            // insert.
            _loadMethod= (Integer)ctx.getProperty("load.method");
            if (_loadMethod == null) {
                _loadMethod = METHOD_INSERT;
            }
            
            // 2.  Go through the arguments and set
            //       check the option validity
            // a very long argument list is taken from the original line
            String line = (String)cmd.getProperty("ORIG_LINE");
            // For example "set load map_column_names (a=x,b=y)" yields set, load,
            // map_column_names, (, a, =, x, ",", b, =, y, ), and every case below indexes into
            // these tokens.
            String[] bits = split((line!=null ? line:cmd.getSQLOrig()));
            // On the first pass skip is 2 to step over "set load"; after each option nextBits has
            // already cut off the consumed words, so skip is reset to 0 and bits[0] is always the
            // next option keyword.
            int i, skip=2;
            String opt, str;
             // Breaking out of this label ends option processing at once; options handled before
             // the failing one have already been applied to the builder and stored, so a line is
             // applied up to the first error rather than all or nothing.
             throw_invalid:{
                nextBits:
                while (bits!=null && bits.length > 0) {
                    str = "";
                    i = skip;
                    // opt is lowercased because validateOption and isAnyOption match against
                    // lowercase constants with a case-sensitive switch.
                    opt = bits[skip].toLowerCase();
                    try {
                        switch (bits[skip].toLowerCase()) {
                        // Only "method insert" is accepted; any other method name, including
                        // dbms_cloud, is reported as a bad value and stops processing.
                        case METHOD:
                            if (bits.length < skip + 2) {
                                writeMethodMissing(ctx, bits[skip]);
                                break throw_invalid;
                            }
                            if (!bits[skip+1].equalsIgnoreCase(INSERT)) {
                                writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                break throw_invalid;
                            } else {
                                // set insert
                                ctx.putProperty("load.method." + INSERT, _loadParmsBuilder);
                                _loadMethod = METHOD_INSERT;
                                ctx.putProperty("load.method", METHOD_INSERT);
                            }

                            skip += 2;
                            bits = nextBits(bits,skip);
                            break;
                        // The value goes through new Integer, so "batch_rows abc" throws
                        // NumberFormatException, which is caught and reported as a bad value; if
                        // validateOption rejects the keyword for the current method, its message
                        // is written and both words are still skipped.
                        case BATCH_ROWS:
                        case BATCHROWS:
                            if (bits.length < skip + 2) {
                                writeMethodMissing(ctx, bits[skip]);
                                break throw_invalid;
                            } else {
                                if (validateOption(ctx, opt)) {
                                    try {
                                        getBuilder().batchRows(new Integer(bits[skip+1]));
                                        putBuilder(ctx);
                                    } catch (Exception e) {
                                        writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                        break throw_invalid;
                                    }
                                }
                            }

                            skip += 2;
                            bits = nextBits(bits,skip);
                            break;
                        // The number is stored as batches per commit and also sets commit:
                        // "batches_per_commit -1" gives doCommit(false), while 0 or 50 gives
                        // doCommit(true).
                        case BATCHES_PER_COMMIT:
                        case BATCHESPERCOMMIT:
                            if (bits.length < skip + 2) {
                                writeMethodMissing(ctx, bits[skip]);
                                break throw_invalid;
                            } else {
                                if (validateOption(ctx, opt)) {
                                    try {
                                        int batches = new Integer(bits[skip+1]);
                                        getBuilder().batchesPerCommit(batches);
                                        getBuilder().doCommit(batches >= 0);   // commit is turned off if < 0, on otherwise
                                        putBuilder(ctx);
                                    } catch (Exception e) {
                                        writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                        break throw_invalid;
                                    }
                                }
                            }

                            skip += 2;
                            bits = nextBits(bits,skip);
                            break;
                        // The value is checked against the five clean_names words ignoring case
                        // before the builder is touched, so an unknown word such as "clean_names
                        // lower" stops processing without changing anything.
                        case CLEANNAMES:
                        case CLEAN_NAMES:
                            if (bits.length < skip + 2) {
                                writeMethodMissing(ctx, bits[skip]);
                                break throw_invalid;
                            } else {
                                if (validateOption(ctx, opt)) {
                                    LoadParmsAPI.CLEAN_NAMES cleanNames = null;
                                    if (bits[skip+1].equalsIgnoreCase(TRANSFORM)) {
                                        cleanNames = LoadParmsAPI.CLEAN_NAMES.TRANSFORM;
                                    } else  if (bits[skip+1].equalsIgnoreCase(TRANSFORM128)) {
                                        cleanNames = LoadParmsAPI.CLEAN_NAMES.TRANSFORM128;
                                    } else  if (bits[skip+1].equalsIgnoreCase(QUOTE)) {
                                        cleanNames = LoadParmsAPI.CLEAN_NAMES.QUOTE ;
                                    } else  if (bits[skip+1].equalsIgnoreCase(QUOTE128)) {
                                        cleanNames = LoadParmsAPI.CLEAN_NAMES.QUOTE128 ;
                                    } else  if (bits[skip+1].equalsIgnoreCase(UNIQUE)) {
                                        cleanNames = LoadParmsAPI.CLEAN_NAMES.UNIQUE ;
                                    } else {
                                        writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                        break throw_invalid;
                                    }
                                    try {
                                        getBuilder().cleanNames(cleanNames);
                                        putBuilder(ctx);
                                    } catch (Exception e) {
                                        writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                        break throw_invalid;
                                    }
                                }
                            }

                            skip += 2;
                            bits = nextBits(bits,skip);
                            break;
                        // Unlike the other value checks, this one uses equals, so "column_size
                        // MAX" is reported as a bad value while "column_size max" sets
                        // DDL_COL_SIZE.MAX.
                        case COLUMN_SIZE:
                        case COLUMNSIZE:
                        case COLSIZE:
                            if (bits.length < skip + 2) {
                                writeMethodMissing(ctx, bits[skip]);
                                break throw_invalid;
                            } else {
                                if (validateOption(ctx, opt)) {
                                    LoadParmsAPI.DDL_COL_SIZE ddlColSize = null;
                                    if (bits[skip+1].equals(ACTUAL) ) {
                                        ddlColSize = LoadParmsAPI.DDL_COL_SIZE.ACTUAL ;
                                    }    
                                    else if (bits[skip+1].equals(ROUNDED) || bits[skip+1].equals(ROUND)) {
                                        ddlColSize = LoadParmsAPI.DDL_COL_SIZE.ROUNDED;
                                    }
                                    else if (bits[skip+1].equals(MAX) ||  bits[skip+1].equals(MAXIMUM)) {
                                        ddlColSize = LoadParmsAPI.DDL_COL_SIZE.MAX;
                                    }
                                    else {
                                        writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                        break throw_invalid;
                                    }
                                    try {
                                        getBuilder().ddlColSize(ddlColSize);
                                        putBuilder(ctx);
                                    } catch (Exception e) {
                                        writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                        break throw_invalid;
                                    }
                                }
                            }
                            skip += 2;
                            bits = nextBits(bits,skip);
                            break;
                        // The value must be on or off, ignoring case; anything else stops
                        // processing with a bad-value message before validateOption is consulted.
                        case COMMIT:
                            if (bits.length < skip + 2) {
                                writeMethodMissing(ctx, bits[skip]);
                                break throw_invalid;
                            }
                            if ((bits[skip+1].equalsIgnoreCase(ON) || bits[skip+1].equalsIgnoreCase(OFF))) {
                                if (validateOption(ctx, opt)) {
                                    getBuilder().doCommit(bits[skip+1].equalsIgnoreCase(ON));
                                    putBuilder(ctx);
                                }
                            } else {
                                writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                break throw_invalid;
                            }
                            
                            skip += 2;
                            bits = nextBits(bits,skip);
                            break;
                        // "errors unlimited" stores -1 and "errors 50" stores 50; a non-numeric
                        // word such as "errors many" fails in new Integer and is reported as a bad
                        // value.
                        case ERRORS:
                            if (bits.length < skip + 2) {
                                writeMethodMissing(ctx, bits[skip]);
                                break throw_invalid;
                            } else {
                                if (validateOption(ctx, opt)) {
                                    try {
                                        if (bits[skip+1].equalsIgnoreCase(UNLIMITED)) {
                                            getBuilder().errors(-1);
                                        } else {
                                            getBuilder().errors(new Integer(bits[skip+1]));
                                        }
                                        putBuilder(ctx);
                                    } catch (Exception e) {
                                        writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                        break throw_invalid;
                                    }
                                }
                            }

                            skip += 2;
                            bits = nextBits(bits,skip);
                            break;
                        // A format may contain spaces, so every following token is joined with
                        // single spaces until a word that isOption recognises as a keyword;
                        // "date_format DD-MON-YYYY HH24:MI errors 5" yields "DD-MON-YYYY HH24:MI"
                        // and leaves "errors 5" for the next pass.
                        case DATE:
                        case DATEFORMAT:
                        case DATE_FORMAT:
                            // With no value, or the value "default", the date format is set to the
                            // empty string and option processing ends, so any words after
                            // "default" are not read; i equals skip here, so bits[i+1] is the word
                            // after the keyword.
                            if (bits.length < skip + 2 || bits[i+1].equalsIgnoreCase(DEFAULT)) {
                                getBuilder().dateFormat("");
                                putBuilder(ctx);
                                break throw_invalid;  
                            } else {
                                i=i + 1;
                                String space = "";
                                // isOption compares exact lowercase strings, so an uppercase
                                // keyword such as ERRORS does not end the collected format and
                                // becomes part of it.
                                while (i < bits.length && !isOption(bits[i])) {
                                    str = str + space + bits[i];
                                    space = SPACE;
                                    i++;
                                }
                                // Nothing is collected when the word right after the keyword is
                                // itself an option name; a missing-value message is written and
                                // processing stops.
                                if (str.isEmpty()) {
                                    writeMethodMissing(ctx, bits[0]);
                                    break throw_invalid;
                                }
                                if (validateOption(ctx, opt)) {
                                    // unQuote strips one pair of matching quotes, so
                                    // "'DD-MON-YYYY'" is stored as DD-MON-YYYY; the builder is
                                    // updated only if validateOption accepts the keyword for the
                                    // current method.
                                    getBuilder().dateFormat(unQuote(str));
                                    putBuilder(ctx);
                                }
                                // i now points at the option word that ended the collection, or
                                // past the end, in which case nextBits returns null and the loop
                                // finishes.
                                bits = nextBits(bits,i);
                            }
                            break;
                        // A locale is read as one word (language) or two words (language and
                        // country); a missing value clears the locale to null.
                        case LOCALE:
                            Locale locale = null;
                            if (bits.length < skip + 2) {
                                // no locale given
                               locale = null;
                               bits = nextBits(bits,skip+2);
                            } else {
                                // Two words are taken as language and country only when they are
                                // the last two tokens, as in "locale en US"; if more options
                                // follow, only the next word is used as the language.
                                if (bits.length == skip + 3) {
                                    // language and country
                                    locale =  new Locale(bits[skip + 1], bits[skip + 2]);
                                    bits = nextBits(bits,skip+3);
                            } else {
                                // A literal "" token or the word default clears the locale;
                                // getParms then prints a bare "locale" line.
                                if (bits[skip + 1].equals("\"\"") || bits[skip + 1].equals("default")) {
                                    locale =  null;
                                    bits = nextBits(bits,skip+2);
                                } else {                       
                                    locale =  new Locale(bits[skip + 1]);
                                    bits = nextBits(bits,skip+2);
                            }
                            }
                            }
                            
                            if (validateOption(ctx, opt)) {

                                getBuilder().locale(locale);
                                putBuilder(ctx);
                            }
                            break;
                        // The expected form is map_column_names ( alias = column , alias = column
                        // ), with the punctuation already split into separate tokens;
                        // "map_column_names off" as the last option sets the map to null.
                        case MAP_COLUMN_NAMES:
                        case MAPNAMES:
                        case MAPCOLUMNNAMES:
                            HashMap<String, String> aliasMap = null;
                            // map_column_names off will reset to null
                            if (bits.length == skip + 2 &&(bits[skip+1].equalsIgnoreCase(OFF))) {
                                skip = skip + 2;
                            } else {
                               
                            // At least three tokens must follow the keyword: the opening
                            // parenthesis plus two more.
                            if (bits.length < skip + 3) {
                                // map_column_names (alias1 = column1, alias2 = column2)
                                ctx.write(Messages.getString("LOAD_MAP_ERR") + NL);
                                break throw_invalid;  // failure to parse map_column_names
                            }
                            else {
                                if(!bits[skip+1].equalsIgnoreCase(OPENP)) {
                                    // map_column_names (alias1 = column1, alias2 = column2)
                                    ctx.write(Messages.getString("LOAD_MAP_ERR") + NL);
                                    break throw_invalid;  // failure to parse map_column_names
                                }
                                skip = skip+2;   // skip over map_column_names (
                                aliasMap = new HashMap<String, String>();
                                // Trace with tokens map_column_names ( a = x , b = y ): skip
                                // becomes 2 at "a", puts a=x, steps over the comma to 6 at "b",
                                // puts b=y, reaches 9 at ")", and the loop stops because no token
                                // follows it.
                                while (bits.length > skip + 1 && !bits[skip].equals(CLOSEP)) {
                                    if(bits.length < skip + 4) {
                                        // map_column_names (alias1 = column1, alias2 = column2)
                                        ctx.write(Messages.getString("LOAD_MAP_ERR") + NL);
                                        break throw_invalid;  // failure to parse map_column_names
                                    }
                                    if (!bits[skip+1].equals(EQ)) {
                                        // map_column_names (alias1 = column1, alias2 = column2)
                                        ctx.write(Messages.getString("LOAD_MAP_ERR") + NL);
                                        break throw_invalid;  // failure to parse map_column_names
                                    }
                                    aliasMap.put(bits[skip], bits[skip+2]);
                                    // check for more alias mappings
                                    if (bits[skip+3].equals(COMMA)) {
                                        // step over comma
                                        skip =  skip + 1;
                                    }
                                    skip = skip + 3;            // skip over alias = column
                                }
                                // The pair loop must leave skip on the closing parenthesis; any
                                // other token there is reported as a bad value, and a missing one
                                // raises an index error that the outer catch reports.
                                if (!bits[skip].equals(CLOSEP)) {
                                    writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                    break throw_invalid;
                                }
                                // skip over close paren
                                skip=skip+1;
                            } // end mapcolumnnames more than 1
                        } // end mapcolumnnames
                        // aliasMap is still null on the off path, so this clears any previous
                        // mapping, while a parsed list replaces it.
                        getBuilder().mapColumnNames(aliasMap);
                        putBuilder(ctx);
                        bits = nextBits(bits,skip);
                        break;
                        // These four keywords are accepted with one value each and skipped; the
                        // builder is not changed.
                        case RESPONSE_FORMAT:
                        case RESPONSEFORMAT:
                        case RESPONSE_LOCALES:
                        case RESPONSELOCALES:
                            // accepted but ignored
                            skip += 2;
                            bits = nextBits(bits,skip);
                            break;
                        // Same collection and default rules as the date format cases above,
                        // applied to the timestamp format.
                        case TIMESTAMP:
                        case TIMESTAMPFORMAT:
                        case TIMESTAMP_FORMAT:
                            if (bits.length < skip + 2 || bits[i+1].equalsIgnoreCase(DEFAULT)) {
                                getBuilder().timestampFormat("");
                                putBuilder(ctx);
                                break throw_invalid;
                            } else {
                                i=i + 1;
                                String space = "";
                                while (i < bits.length && !isOption(bits[i])) {
                                    str = str + space + bits[i];
                                    space = SPACE;
                                    i++;
                                }
                                if (str.isEmpty()) {
                                    writeMethodMissing(ctx, bits[0]);
                                    break throw_invalid;
                                }
                                if (validateOption(ctx, opt)) {
                                    getBuilder().timestampFormat(unQuote(str));
                                    putBuilder(ctx);
                                }
                                bits = nextBits(bits,i);
                            }
                            break;
                        // Same collection and default rules as the date format cases above,
                        // applied to the timestamp-with-time-zone format.
                        case TIMESTAMPTZ:
                        case TIMESTAMPTZFORMAT:
                        case TIMESTAMPTZ_FORMAT:
                            if (bits.length < skip + 2 || bits[i+1].equalsIgnoreCase(DEFAULT)) {
                                getBuilder().timestampTZFormat("");
                                putBuilder(ctx);
                                break throw_invalid;
                            } else {
                                i=i + 1;
                                String space = "";
                                while (i < bits.length && !isOption(bits[i])) {
                                    str = str + space + bits[i];
                                    space = SPACE;
                                    i++;
                                }
                                if (str.isEmpty()) {
                                    writeMethodMissing(ctx, bits[0]);
                                    break throw_invalid;
                                }
                                if (validateOption(ctx, opt)) {
                                    getBuilder().timestampTZFormat(unQuote(str));
                                    putBuilder(ctx);
                                }
                                bits = nextBits(bits,i);
                            }
                            break;
                        // Values above 5000 are capped: "scan_rows 8000" writes the SCAN_ROWS_ERR
                        // warning with 8000 and stores 5000; values of 5000 or less are stored as
                        // given.
                        case SCAN:
                        case SCANROWS:
                        case SCAN_ROWS:
                            if (bits.length < skip + 2) {
                                writeMethodMissing(ctx, bits[skip]);
                                break throw_invalid;
                            } else {
                                if (validateOption(ctx, opt)) {
                                    try {
                                        Integer scanRows = new Integer(bits[skip+1]);
                                        if (scanRows > 5000) {
                                            // show warning > 5000 not allowed set to 5000
                                            ctx.write(MessageFormat.format(Messages.getString("SCAN_ROWS_ERR"), scanRows.toString())  + NL);  
                                            scanRows = 5000;
                                        }
                                        getBuilder().scanRows(scanRows);
                                        putBuilder(ctx);
                                    } catch (Exception e) {
                                        writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                        break throw_invalid;
                                    }
                                }
                            }
                            
                            skip += 2;
                            bits = nextBits(bits,skip);
                            break;
                        // on maps to DELETE_ROWS.TRUE and off to DELETE_ROWS.FALSE; this case
                        // calls no validateOption, so the value is applied whichever method is
                        // current.
                        case TRUNCATE:
                        case TRUNCATE_TABLE:
                        case TRUNCATETABLE: 
                            if (bits.length < skip + 2) {
                                writeMethodMissing(ctx, bits[skip]);
                                break throw_invalid;
                            }
                            if ((bits[skip+1].equalsIgnoreCase(ON) || bits[skip+1].equalsIgnoreCase(OFF))) {
                                getBuilder().deleteRows(bits[skip+1].equalsIgnoreCase(ON) ? LoadParmsAPI.DELETE_ROWS.TRUE : LoadParmsAPI.DELETE_ROWS.FALSE);
                                putBuilder(ctx);
                            } else {
                                writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                break throw_invalid;
                            }
                            
                            skip += 2;
                            bits = nextBits(bits,skip);
                            break;
                        // The value must be on or off, ignoring case; on makes the builder fail on
                        // unknown columns.
                        case UNKNOWN_COLUMNS_FAIL:
                        case UNKNOWNCOLUMNSFAIL: 
                        case UNKNOWNFAIL:
                            if (bits.length < skip + 2) {
                                writeMethodMissing(ctx, bits[skip]);
                                break throw_invalid;
                            }
                            if ((bits[skip+1].equalsIgnoreCase(ON) || bits[skip+1].equalsIgnoreCase(OFF))) {
                                if (validateOption(ctx, opt)) {
                                    getBuilder().unknownColumnsFail(bits[skip+1].equalsIgnoreCase(ON));
                                    putBuilder(ctx);
                                }
                            } else {
                                writeMethodBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
                                break throw_invalid;
                            }
                            
                            skip += 2;
                            bits = nextBits(bits,skip);
                            break;
                        // An unrecognised keyword is reported in lowercase, and processing stops
                        // with earlier options already applied.
                        default:
                            ctx.write(MessageFormat.format(Messages.getString("LOADOPTIONINVALID"), new String[] {  bits[skip].toLowerCase() }) + "\n");
                            break throw_invalid;
                        }
                    } catch (Exception e) {
                        // bad value
                        writeMethodBad(ctx, (bits.length > skip ? bits[skip] : ""));
                        // Reached for exceptions not handled inside a case, such as an index past
                        // the end of bits; the keyword is reported when it still exists, otherwise
                        // an empty string.
                        break throw_invalid;
                    }
                    
                    // Each case has already trimmed bits to start at the next option, so the next
                    // pass reads its keyword from index 0.
                    skip = 0;
                    continue nextBits;
                }
            }
            
            // true marks the command as handled even when parsing stopped on an error.
            return true;
          }
        return false;
        }

    /**
     * Returns the field set by handleEvent; it is null until handleEvent has run.
     */
    private LoadParmsAPI.Builder getBuilder() {
        return _loadParmsBuilder;
    }

    /**
     * Re-stores the builder under load.method.insert after each change, so the context holds the
     * edited builder even if it was replaced after the first fetch.
     */
    private void putBuilder(ScriptRunnerContext ctx) {
        ctx.putProperty("load.method." + INSERT, _loadParmsBuilder);
    }
    
    /**
     * Tokenizes a set load line so that quoted text stays one token with its quotes, and each of ,
     * ( ) = becomes a token of its own; map_column_names and the format options depend on this.
     */
    private String[] split(String cmd) {
        //don't support: \"
        // check if not needed to split
        if (!cmd.contains(SQUOTE) && !cmd.contains(DQUOTE) && !cmd.contains(OPENP) && !cmd.contains(CLOSEP)) {
            return  cmd.split("\\s+");
        }
         String c = null, word = "";
         int end;
         ArrayList<String> words = new ArrayList<String>();
         // Each branch leaves i on the last character it consumed, so the loop's i++ moves to the
         // first unread character.
         outer:for (int i = 0; i < cmd.length(); i++) {
             word = "";
             c = cmd.substring(i, i+1);
             // The i+1 guard sends a quote that is the final character to the plain-word branch
             // below.
             if  (c.equals(DQUOTE) && i + 1 < cmd.length()) {
                 end = cmd.indexOf(DQUOTE, i + 1);  // get next quote
                 // An unterminated double quote yields a token from the quote to the next space,
                 // as in "abc giving "abc.
                 if (end == -1) {
                     // no ending quote
                     word = word + c;    // add quote
                     while (++i < cmd.length() && !cmd.substring(i, i+1).equals(SPACE)) {
                         // keep adding to word until a space
                         word = word + cmd.substring(i, i+1);
                     }
                     // write out word
                     words.add(word);
                 }
                 else {
                     // got a quoted string
                     words.add(cmd.substring(i, end+1));
                     // With the loop's i++ the next character read is the one right after the
                     // closing quote.
                     i = end;   
                 }
             }
             else if  (c.equals(SQUOTE) && i + 1 < cmd.length()) {
                 // Same handling as the double-quote branch: a matched pair becomes one token
                 // including both quotes, and an unmatched quote runs to the next space.
                 end = cmd.indexOf(SQUOTE, i + 1);  // get next quote
                 if (end == -1) {
                     // no ending quote
                     word = word + c;    // add quote
                     while (++i < cmd.length() && !cmd.substring(i, i+1).equals(SPACE)) {
                         // keep adding to word until a space
                         word = word + cmd.substring(i, i+1);
                     }
                     // write out word
                     words.add(word);
                 }
                 else {
                     // got a quoted string
                     words.add(cmd.substring(i, end+1));
                     i = end;   
                 }
             }
             else if  ( c.equals(COMMA) | c.equals(OPENP) || c.equals(CLOSEP) || c.equals(EQ)) {
                 // have , ( ) = write out as a word on its own
                 word = word + c;
                 // Each of these characters becomes its own token, so "(a=x)" gives (, a, =, x, ).
                 words.add(word);
             }
             else if  ( c.equals(SPACE)) {
                 // Runs of spaces produce no empty tokens; only the space character is skipped
                 // here, so a tab stays inside a word.
                 continue outer;  // next character
             }
             else  {
                 // add till next space
                 word = word + c;
                 // A plain word ends at a space or before a comma, closing parenthesis or equals
                 // sign; an opening parenthesis does not end it, so "x(" stays one token.
                 while (++i < cmd.length() && !cmd.substring(i, i+1).equals(SPACE) ) {
                     // make , ) = separate words
                     if (cmd.substring(i, i+1).equals(COMMA) || cmd.substring(i, i+1).equals(CLOSEP) || cmd.substring(i, i+1).equals(EQ)) {
                         i  = i - 1;         // "347)" want to hit the ) again
                         break;
                     }
                     word = word + cmd.substring(i, i+1);
                 }
                 words.add(word);
             }
         }
        
        // An empty or all-space line gives an empty array on this path.
        return words.toArray(new String[words.size()]);
    }
    
    /**
     * Formats the LOADMISSINGVALUE message with the option word and writes it with a newline.
     */
    private void writeMethodMissing(ScriptRunnerContext ctx, String option) {
        ctx.write(MessageFormat.format(Messages.getString("LOADMISSINGVALUE"), new String[] { option }) + "\n");
    }
    
    /**
     * Formats the LOADBADVALUE message with the text passed in, usually the keyword and its value
     * joined by a space.
     */
    private void writeMethodBad(ScriptRunnerContext ctx, String option) {
        ctx.write(MessageFormat.format(Messages.getString("LOADBADVALUE"), new String[] { option }) + "\n");
    }

    /**
     * Accepts the word only if it belongs to the current method's list, so under insert
     * "compression" is rejected with LOADBADOPTION naming the method, and the caller skips
     * applying its value.
     */
    private boolean validateOption(ScriptRunnerContext ctx, String word) {
        if (isAnyOption(word, true)) {
            return true;
        }
        ctx.write(MessageFormat.format(Messages.getString("LOADBADOPTION"), new String[] { word, getMethodName() }) + "\n");
        _isValid = false;
        return false;
    }
    /**
     * Checks both method lists, so any known keyword counts; the format cases use this to decide
     * where a multi-word value ends.
     */
    private boolean isOption(String word) {
        return isAnyOption(word, false);
    }
    
    /**
     * With isLoadMethodOption true, only the list for _loadMethod is checked; with false, a word
     * not in the insert list is checked against the dbms_cloud list as well, so a word in either
     * list returns true.
     */
    private boolean isAnyOption(String word, boolean isLoadMethodOption) {
        if (!isLoadMethodOption || _loadMethod == METHOD_INSERT) {
            try {
                // The switch is case-sensitive, so callers pass lowercase words; a null word makes
                // the switch throw NullPointerException, which is caught and returned as false.
                switch (word) {
                case INSERT:
                case BATCH_ROWS:
                case BATCHROWS:
                case BATCHES_PER_COMMIT:
                case BATCHESPERCOMMIT:
                case CLEANNAMES:
                case CLEAN_NAMES:
                case COLUMN_SIZE:
                case COLUMNSIZE:
                case COLSIZE:
                case COMMIT:
                case ERRORS:
                case LOCALE:
                case MAP_COLUMN_NAMES:
                case MAPCOLUMNNAMES:
                case MAPNAMES:
                case RESPONSE_FORMAT:
                case RESPONSEFORMAT: 
                case RESPONSE_LOCALES: 
                case RESPONSELOCALES:
                case DATE:
                case DATEFORMAT: 
                case DATE_FORMAT: 
                case SCAN:
                case SCANROWS:
                case SCAN_ROWS:
                case TIMESTAMP:
                case TIMESTAMPFORMAT:
                case TIMESTAMP_FORMAT: 
                case TIMESTAMPTZ:
                case TIMESTAMPTZFORMAT:
                case TIMESTAMPTZ_FORMAT: 
                case TRUNCATE:
                case UNKNOWN_COLUMNS_FAIL:
                case UNKNOWNCOLUMNSFAIL: 
                case UNKNOWNFAIL:
                    return true;
                default: 
                    break;
                }
            } catch (Exception e) {
                return false;
            }
        }
        // Second list: words in it break out of the switch and return true below, and any other
        // word returns false.
        if (!isLoadMethodOption || _loadMethod == METHOD_DBMS_CLOUD) {
            try {
                switch (word) {
                case BLANK_COLUMNS_NULL:
                case BLANKCOLUMNSNULL: 
                case BLANK_LINES:
                case BLANKLINES: 
                case CHARACTER_SET:
                case CHARACTERSET: 
                case COLUMN_SIZE:
                case COLUMNSIZE:
                case COLSIZE:
                case COMPRESSION: 
                case CONVERSION_ERRORS:
                case CONVERSIONERRORS: 
                case COPY_BAD: 
                case COPYBAD:
                case COPY_LOG: 
                case COPYLOG:
                case CREDENTIAL: 
                case DATE:
                case DATEFORMAT: 
                case DATE_FORMAT: 
                case TIMESTAMP:
                case TIMESTAMPFORMAT:
                case TIMESTAMP_FORMAT: 
                case TIMESTAMPTZ:
                case TIMESTAMPTZFORMAT:
                case TIMESTAMPTZ_FORMAT: 
                case DBMS_CLOUD:
                case DBMSCLOUD:
                case ERRORS:
                case ESCAPE: 
                case LOCALE:
                case LOCATION:
                case MAP_COLUMN_NAMES:
                case MAPCOLUMNNAMES:
                case MAPNAMES:
                case MISSING_END_FIELDS:
                case MISSINGENDFIELDS:
                case NUMERIC_CHARACTERS: 
                case NUMERICCHARACTERS: 
                case NUMBER_FORMAT: 
                case NUMBERFORMAT: 
                case RESPONSE_FORMAT:
                case RESPONSEFORMAT: 
                case RESPONSE_LOCALES: 
                case RESPONSELOCALES:
                case SCAN:
                case SCANROWS:
                case SCAN_ROWS:
                case TRIM_SPACES: 
                case TRIMSPACES: 
                case TRUNCATE:
                case TRUNCATE_COLUMNS:
                case TRUNCATECOLUMNS: 
                case UNKNOWN_COLUMNS_FAIL:
                case UNKNOWNCOLUMNSFAIL: 
                case UNKNOWNFAIL:
                    break;
                default: 
                    return false;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Any value other than METHOD_INSERT is named dbms_cloud in messages.
     */
    private String getMethodName() {
        return _loadMethod == METHOD_INSERT ? INSERT : DBMS_CLOUD;
    }

    private boolean isMethodName(String word) {
        return word == INSERT || word == DBMS_CLOUD;
    }
    
    /**
     * Removes one pair of matching single or double quotes from the ends, so "'YYYY'" becomes
     * YYYY; mixed quotes such as 'YYYY" are returned unchanged.
     */
    private String unQuote(String word) {
        if (word.startsWith(SQUOTE) && word.endsWith(SQUOTE)) {
            return word.substring(1, word.length()-1);
        }
        if (word.startsWith(DQUOTE) && word.endsWith(DQUOTE)) {
            return word.substring(1, word.length()-1);
        }
        return word;
    }
    
    /**
     * Returns a copy of bits from index skip onward, or null when nothing remains, and that null
     * ends the while loop in handleEvent; for example bits of length 5 with skip 2 gives the last
     * three tokens.
     */
    private String[] nextBits(String[] bits, int skip) {
        if (bits.length > skip) {
            String[] rtn = new String[bits.length-skip];
            for (int j = 0; rtn.length >j;j++) {
                rtn[j]=bits[j+skip];
            }
            return rtn;
        } else {
            return null;
        }
    }

    /**
     * Does nothing; no cleanup is needed after set load.
     */
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        
    }

    /**
     * Registers "load" as the name that show dispatching associates with this command.
     */
    @Override
    public String[] getShowAliases() {
        return new String[] { "load" };
    }

    /**
     * Prints the current load parameters for "show load", building the same defaults as
     * handleEvent when no builder is stored yet, and returns false for any other show command.
     */
    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        boolean fired=false;
        
        if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("show")){
            // Only spaces are removed here, so "show load" and "showload" both match while "show
            // loadformat" is left to other handlers.
            String theLower = cmd.getSql().trim().toLowerCase().replaceAll(" ", "");
            if (theLower.startsWith("showload") && !theLower.startsWith("showloadformat")) {
                fired=true;
            }
        }
        
        if (fired) {
            // Defaults to insert and switches only when load.method holds a non-null value.
            _loadMethod = METHOD_INSERT;             // default to insert
            if (ctx.getProperties().containsKey("load.method")  && ctx.getProperties().get("load.method") != null) { 
                _loadMethod= (Integer)ctx.getProperty("load.method");
                if (_loadMethod == null) {
                    _loadMethod = METHOD_INSERT;
                }
            }
            LoadParmsAPI.Builder loadParmsBuilder = null;
            // A missing builder is created with the same defaults as in handleEvent and stored, so
            // a show load also sets up the context.
            if (ctx.getProperties().containsKey("load.method.insert") && ctx.getProperties().get("load.method.insert") != null) {
                // yes so set the vars for it
                loadParmsBuilder = (LoadParmsAPI.Builder)ctx.getProperty("load.method.insert");
            } else {
                loadParmsBuilder = new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH);
                loadParmsBuilder.doCommit(true);
                loadParmsBuilder.cleanNames ( LoadParmsAPI.CLEAN_NAMES.TRANSFORM);
                ctx.putProperty("load.method.insert", loadParmsBuilder);
            }
            // build turns the builder's current settings into the LoadParmsAPI that getParms
            // reads.
            LoadParmsAPI loadParms = loadParmsBuilder.build();
            showParms(ctx, loadParms);
            return true;
        }
        return false;
    }

    /**
     * Writes the parameters read from the context, with no prefix on each line.
     */
    public static void showParms(ScriptRunnerContext ctx) {
        showParms(ctx, getParmsAPI(ctx), "");
    }
    
    /**
     * Writes the given parameters with no prefix on each line.
     */
    public static void showParms(ScriptRunnerContext ctx, LoadParmsAPI loadParms) {
        showParms(ctx, loadParms, "");
    }

    /**
     * Writes the parameter text, then an empty string.
     */
    public static void showParms(ScriptRunnerContext ctx, LoadParmsAPI loadParms, String cmdPrefix) {
        ctx.write(getParms(ctx, loadParms, cmdPrefix));
        ctx.write("");
    }
    
    /**
     * With the prefix "set load " each line is a command that handleEvent can parse, for example
     * "set load batch_rows 50".
     */
    public static String getParmsAsSet(ScriptRunnerContext ctx) {
        return getParms(ctx, getParmsAPI(ctx), "set load ");
    }
    
    /**
     * Builds one newline-terminated line per parameter, each as cmdPrefix, name, space and value,
     * in a fixed order.
     */
    public static String getParms(ScriptRunnerContext ctx, LoadParmsAPI loadParms, String cmdPrefix) {
        boolean isPretty = (cmdPrefix == null && !cmdPrefix.isEmpty());
        String method = isPretty ? NL : "";
        method +=  cmdPrefix + BATCH_ROWS + SPACE + new Integer(loadParms.getBatchRows()).toString() + NL;
        method +=  cmdPrefix + BATCHES_PER_COMMIT + SPACE + new Integer(loadParms.getBatchesPerCommit()).toString() + NL;
        method +=  cmdPrefix + CLEAN_NAMES + SPACE + loadParms.getCleanNames().toString().toLowerCase() + NL;
        method +=  cmdPrefix + COLUMN_SIZE + SPACE + loadParms.getDdlColSize().toString().toLowerCase() + NL;
        method +=  cmdPrefix + COMMIT + SPACE + (loadParms.isDoCommit() ? ON : OFF) + NL;
        method +=  cmdPrefix + DATE_FORMAT + SPACE + loadParms.getDataFormat() + NL;
        method +=  cmdPrefix + ERRORS + SPACE + (loadParms.getErrorsLimit() == -1 ? UNLIMITED : new Integer(loadParms.getErrorsLimit()).toString()) + NL;
        // A null alias map prints as "map_column_names off"; otherwise the map's toString, such as
        // {a=x, b=y}, loses its braces and prints as "map_column_names (a=x, b=y)".
        if (loadParms.getAliasToColumnMap() == null) {
            method +=  cmdPrefix + MAP_COLUMN_NAMES + SPACE + OFF + NL;
        } else {
            // HashMap<String, String>
            String aliases = loadParms.getAliasToColumnMap().toString();
            method +=  cmdPrefix + MAP_COLUMN_NAMES + SPACE + "(" + aliases.substring(1,aliases.length()-1) + ")" + NL;
        }       
        // The method line always reads insert, whatever _loadMethod holds.
        method +=  cmdPrefix + METHOD + SPACE + INSERT + NL;
        method +=  cmdPrefix + TIMESTAMP_FORMAT + SPACE + loadParms.getTimestampFormat() + NL;
        method +=  cmdPrefix + TIMESTAMPTZ_FORMAT + SPACE + loadParms.getTimestampTZFormat() + NL;
        // The locale is printed by display language and country name in the JVM's default locale,
        // so Locale("en","US") prints as "English United States"; a null locale prints the bare
        // keyword.
        if (loadParms.getLocale()!= null) {
            Locale locale = loadParms.getLocale();
            method +=  cmdPrefix + LOCALE + SPACE + locale.getDisplayLanguage() + SPACE + locale.getDisplayCountry() + NL;
        } else {
            method +=  cmdPrefix + LOCALE + NL;
        }
        method +=  cmdPrefix + SCAN_ROWS + SPACE + new Integer(loadParms.getScanRows()).toString() + NL;
        // Only DELETE_ROWS.TRUE prints as on; every other value prints as off.
        method +=  cmdPrefix + TRUNCATE + SPACE + (loadParms.getDeleteRows() == LoadParmsAPI.DELETE_ROWS.TRUE ? ON : OFF) + NL;
        method +=  cmdPrefix + UNKNOWN_COLUMNS_FAIL + SPACE + (loadParms.isUnknownColumnsFail() ? ON : OFF) + NL;
        return method;
    }

    /**
     * Returns parameters built from the stored builder, creating and storing one with the default
     * settings when the context has none.
     */
    public static LoadParmsAPI getParmsAPI(ScriptRunnerContext ctx) {
        LoadParmsAPI.Builder loadParmsBuilder = (LoadParmsAPI.Builder)ctx.getProperty("load.method." + INSERT);
        if (loadParmsBuilder == null) {
            loadParmsBuilder = new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH);
            loadParmsBuilder.doCommit(true);            // need to default since there is no setdoCommit option
            ctx.putProperty("load.method." + INSERT, loadParmsBuilder);
            loadParmsBuilder.cleanNames ( LoadParmsAPI.CLEAN_NAMES.TRANSFORM);
        }
        LoadParmsAPI loadParms = loadParmsBuilder.build();
        return loadParms;
    }

    /**
     * Answers false to the show-all flag of IShowCommand.
     */
    @Override
    public boolean inShowAll() {
        return false;
    }

    /**
     * Answers false; nothing in this class uses the Connection argument.
     */
    @Override
    public boolean needsDatabase() {
        return false;
    }
}
