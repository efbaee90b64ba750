/*
 * Turns design-model objects into SQL DDL text through a chain of builders. appendTo asks each
 * builder in turn whether canHandle accepts the object; the first that does writes its statement
 * with doAppend, and objects no builder takes reach the shared error handler at the tail.
 * Subclasses share the helpers here for keywords, quoting, names, indentation and finishers, plus
 * routines that emit user scripts and generated CHECK constraints. Statement text is staged in a
 * scratch buffer and moved to the output through appendToBuffer, which either copies it or, when
 * the status carries an advanced generator, wraps each statement in a numbered anonymous block.
 * Object counters live in the status that getStatus fetches from the generator.
 */
package oracle.dbtools.crest.exports.ddl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;

/**
 * Base class for Model To DDL Transformers
 *
 */
abstract public class SQLStatementBuilder implements DDLConstants {

    /**
     * Read once from the system property when the class loads and shared by every builder. It is
     * not final, so a change affects all output. endsWithNewline and canAppendBuffer compare
     * buffer contents against this exact value, so output built with a different line ending is
     * not recognised.
     */
    public static String NEWLINE = System.getProperty("line.separator");

    /**
     * One indent level of four spaces. appendNewLine and appendTab repeat it once per indent
     * level, and only when prettyPrint is on.
     */
    public static final String TAB = "    ";
    /**
     * In the shown code this is used only inside the advanced blocks built by
     * appendFormatedBuffer; the ordinary finishers write the ';' character directly.
     */
    public final char FINISH_STATEMENT = ';';
    /**
     * appendComment wraps comment text at LINE_SIZE - 4 = 76 characters, so each line plus its
     * four-character "--  " prefix stays within 80 columns.
     */
    public final int LINE_SIZE = 80;
    /**
     * Next builder in the chain. The instance initializer sets it to LAST_ERROR_HANDLER, and that
     * value is what marks the end of the chain for isLast and append.
     */
    private SQLStatementBuilder successor;
    /**
     * Source of the shared generation status. When it is null, getStatus falls back to a new
     * status object.
     */
    private DDLGenerator ddlGenerator = null;
    /**
     * Explicit override for getStorageDesign. It is consulted only for objects that are not
     * StorageObjects themselves.
     */
    private StorageDesign storageDesign = null;
    /**
     * Holds the status most recently returned by getStatus. It is overwritten on every call, so it
     * acts only as a scratch slot, not as a cache.
     */
    private DDLGenerationStatus status = null;

    /**
     * Single shared tail of every chain. Objects that no builder's canHandle accepts are forwarded
     * by appendTo until they reach this handler.
     */
    protected static final SQLStatementBuilder LAST_ERROR_HANDLER = SSBErrorHandler.getInstance();

    {
        // The instance initializer runs before any constructor body, so every new builder starts
        // as a one-link chain that ends at the error handler. A subclass constructor may still
        // change this through setSuccessor.
        successor = LAST_ERROR_HANDLER;
    }

    /**
     * Walks recursively to the builder whose successor is the error handler and links the new
     * builder there. For example, with A -> B -> handler, A.append(C) sets B's successor to C, and
     * C keeps its own successor, the handler, so the chain ends correctly again.
     */
    public void append(SQLStatementBuilder ssb) {
        if (this.isLast()) {
            this.setSuccessor(ssb);
        } else {
            this.getSuccessor().append(ssb);
        }
    }

    /**
     * Uses an identity comparison against the shared handler, not equals.
     */
    public boolean isLast() {
        return successor == LAST_ERROR_HANDLER;
    }

    /**
     * Resolution order: a StorageObject's own design wins, then the explicit override set by
     * setStorageDesign, then the model object's design for its selected RDBMS site. Anything else
     * returns null when no override is set.
     */
    public StorageDesign getStorageDesign(Object object) {
        if (object instanceof StorageObject) {
            return ((StorageObject) object).getStorageDesign();
        } else if (storageDesign != null) {
            return storageDesign;
        } else if (object instanceof ModelObject) {
            final ModelObject mo = ((ModelObject) object);
            return mo.getDesign().getStorageDesign(mo.getSelectedRDBMSSite());
        }
        return null;
    }

    /**
     * Final, so subclasses cannot skip the dispatch. Each builder handles the object itself only
     * when canHandle is true; otherwise it passes the same buffer and flag down the chain
     * unchanged.
     */
    public final void appendTo(StringBuffer buffer, Object object, boolean prettyPrint) {
        if (canHandle(object)) {
            doAppend(buffer, object, prettyPrint);
        } else {
            getSuccessor().appendTo(buffer, object, prettyPrint);
        }
    }

    /**
     * Called by appendTo only after this builder's canHandle has returned true for the same
     * object, so implementations may cast the object without checking its type again.
     */
    protected abstract void doAppend(StringBuffer buffer, Object object, boolean prettyPrint);

    public void setSuccessor(
            SQLStatementBuilder successor) {
        this.successor = successor;
    }

    public SQLStatementBuilder getSuccessor() {
        return successor;
    }

    public DDLGenerator getDDLGenerator() {
        return ddlGenerator;
    }

    public void setDDLGenerator(DDLGenerator ddlGenerator) {
        this.ddlGenerator = ddlGenerator;

    }

    /**
     * Decides whether this link of the chain writes the object. It must agree with what doAppend
     * can cast and process.
     */
    public abstract boolean canHandle(Object object);

    /**
     * Writes the object's model comment as SQL line comments, only when the include-comments
     * option is on and the comment is not the empty string. Output always starts on a fresh line,
     * and every emitted line gets the "--  " prefix plus NEWLINE.
     */
    protected void appendComment(StringBuffer buffer,
                                 ModelIDObject object) {
        if (isIncludeComments()) {
            if (!"".equals(object.getComment())) {
                int ind = 0;
                // StringTokenizer treats a run of '\n' characters as a single delimiter, so blank
                // lines inside the comment are dropped. A '\r' stays part of the token text.
                StringTokenizer stok = new StringTokenizer(object.getComment(), "\n");
                if (endsWithNewline(buffer) == false) {
                    buffer.append(NEWLINE);
                }
                while (stok.hasMoreTokens()) {
                    String line = stok.nextToken();
                    // Each pass peels one chunk off the line. If the character at index 76 is
                    // blank, the line is cut there. Otherwise it is cut at the last space, tab or
                    // newline before index 76. Example: a 100-character line whose last space
                    // before 76 is at index 70 emits characters 0 to 69, and continues from index
                    // 71, so the separating space is consumed.
                    while (line.length() > (LINE_SIZE - 4)) {
                        ind = LINE_SIZE - 4;
                        // The value 9 is the tab character code; this test matches ' ', '\t' or
                        // '\n' at the cut position.
                        if (line.charAt(LINE_SIZE - 4) != ' ' && line.charAt(LINE_SIZE - 4) != 9 && line.charAt(LINE_SIZE - 4) != '\n') {
                            ind = line.substring(0, LINE_SIZE - 4).lastIndexOf(' ');
                            int ind2 = line.substring(0, LINE_SIZE - 4).lastIndexOf('\t');
                            int ind3 = line.substring(0, LINE_SIZE - 4).lastIndexOf('\n');
                            if (ind2 > ind) {
                                ind = ind2;
                            }
                            if (ind3 > ind) {
                                ind = ind3;
                            }

                            // No blank was found in the first 76 characters, so a hard cut at 76
                            // is used instead of a word break.
                            if (ind == -1) {
                                ind = LINE_SIZE - 4;
                            }
                        }
                        buffer.append("--  ").append(line.substring(0, ind)).append(NEWLINE); //$NON-NLS-1$
                        line = line.substring(ind + 1);
                    }
                    buffer.append("--  ").append(line).append(NEWLINE); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * True when the last NEWLINE sits at the very end of the buffer. With a one-character NEWLINE,
     * an empty buffer gives -1 + 1 = 0, which equals the length, so an empty buffer counts as
     * already ending with a newline and appendComment adds no leading line break.
     */
    protected boolean endsWithNewline(StringBuffer buffer) {
        return (buffer.lastIndexOf(NEWLINE) + NEWLINE.length()) == buffer.length();
    }

    /**
     * Null, the empty string and whitespace-only strings all count as empty. For example, "  "
     * trims to "" and gives false.
     */
    protected boolean isNotEmpty(String string) {
        return string != null && !"".equals(string) && !"".equals(string.trim()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The type name is upper-cased with Locale.ROOT, so locale rules such as the Turkish dotless i
     * cannot alter the keyword. The line ends without a newline, so the caller supplies it, for
     * example "-- TABLE: <long name> IS UNALTERED".
     */
    protected void appendUnaltered(StringBuffer buffer, StorageObject object) {
        buffer.append("-- ").append(object.getObjectTypeName().toUpperCase(Locale.ROOT)).append(": ").append(object.getLongName()).append(" IS UNALTERED"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * With prettyPrint, writes NEWLINE followed by indent copies of TAB; indent 2 gives NEWLINE
     * plus eight spaces. Without it, writes one space so tokens stay separated on a single line.
     * In that mode indent is ignored.
     */
    public static void appendNewLine(StringBuffer buffer, boolean prettyPrint, int indent) {
        if (prettyPrint) {
            buffer.append(NEWLINE);
            for (int i = 0; i < indent; i++) {
                buffer.append(TAB);
            }
        } else {
            buffer.append(' ');
        }
    }

    public static void appendSpace(StringBuffer buffer) {
        buffer.append(' ');
    }

    /**
     * Writes ", ", one comma followed by one space.
     */
    public void appendComma(StringBuffer buffer) {
        buffer.append(',');
        SQLStatementBuilder.appendSpace(buffer);
    }

    /**
     * Adds the chosen quote only at each end that lacks it and leaves the inner text untouched.
     * For example, abc becomes 'abc', 'abc becomes 'abc', and 'abc' is returned unchanged.
     */
    public String addQuotes(String string, boolean singleQuotes) {
        StringBuffer buffer = new StringBuffer();
        String quotes = singleQuotes ? "'" : "\""; //$NON-NLS-1$ //$NON-NLS-2$
        if (!string.startsWith(quotes)) {
            buffer.append(quotes);
        }
        buffer.append(string);
        if (!string.endsWith(quotes)) {
            buffer.append(quotes);
        }
        return buffer.toString();
    }

    /**
     * Writes ';' and then either NEWLINE or a space, depending on prettyPrint, with no
     * indentation.
     */
    public static void appendLineFinisher(StringBuffer buffer, boolean prettyPrint) {
        buffer.append(';');
        appendNewLine(buffer, prettyPrint, 0);
    }

    public void appendCreate(StringBuffer buffer) {
        buffer.append("CREATE"); //$NON-NLS-1$
        appendSpace(buffer);
    }

    public void appendDrop(StringBuffer buffer) {
        buffer.append("DROP"); //$NON-NLS-1$
        appendSpace(buffer);
    }

    /**
     * Produces "CREATE OR REPLACE ", with a trailing space that is ready for the object type.
     */
    public void appendCreateOrReplace(StringBuffer buffer) {
        buffer.append("CREATE");//$NON-NLS-1$
        appendSpace(buffer);
        buffer.append("OR"); //$NON-NLS-1$
        appendSpace(buffer);
        buffer.append("REPLACE"); //$NON-NLS-1$
        appendSpace(buffer);
    }

    /**
     * Writes "CREATE OR REPLACE <type name> <formatted long name> ". Each part ends with a space.
     * The name is formatted by the object's own storage design, so that design must be set.
     */
    public void appendCreateOrReplace(StringBuffer buffer, StorageObject storageObject) {
        appendCreateOrReplace(buffer);
        appendStringWithSpace(buffer, storageObject.getObjectTypeName());
        appendStringWithSpace(buffer, storageObject.getStorageDesign().getFormatedLongNameDDL(storageObject));
    }

    /**
     * Relies on the object's toString; a null object throws NullPointerException.
     */
    public void appendString(StringBuffer buffer, Object object) {
        buffer.append(object.toString());
    }

    public static void appendString(StringBuffer buffer, String string) {
        buffer.append(string);
    }

    /**
     * Characters and numbers are converted with String.valueOf before being appended, so an int 42
     * is written as the text "42".
     */
    public static void appendString(StringBuffer buffer, char character) {
        String characterString = String.valueOf(character);
        buffer.append(characterString);
    }

    public static void appendString(StringBuffer buffer, int number) {
        String integerString = String.valueOf(number);
        buffer.append(integerString);
    }

    public static void appendString(StringBuffer buffer, long number) {
        String integerString = String.valueOf(number);
        buffer.append(integerString);
    }

    public void appendString(StringBuffer buffer, float number) {
        String floatString = String.valueOf(number);
        buffer.append(floatString);
    }

    public static void appendStringWithSpace(StringBuffer buffer, String string) {
        appendString(buffer, string);
        appendSpace(buffer);
    }

    /**
     * Writes the string followed by count spaces; count 0 or any negative value writes none.
     */
    public void appendStringWithSpace(StringBuffer buffer, String string, int count) {
        appendString(buffer, string);
        for (int i = 0; i < count; i++) {
            appendSpace(buffer);
        }
    }

    public void appendStringWithSpace(StringBuffer buffer, Object object) {
        appendString(buffer, object);
        appendSpace(buffer);
    }

    public static void appendStringWithSpace(StringBuffer buffer, char character) {
        appendString(buffer, character);
        appendSpace(buffer);
    }

    /**
     * Same as the string version: count trailing spaces after the single character.
     */
    public void appendStringWithSpace(StringBuffer buffer, char character, int count) {
        appendString(buffer, character);
        for (int i = 0; i < count; i++) {
            appendSpace(buffer);
        }
    }

    public static void appendStringWithSpace(StringBuffer buffer, int number) {
        appendString(buffer, number);
        appendSpace(buffer);
    }

    public static void appendStringWithSpace(StringBuffer buffer, long number) {
        appendString(buffer, number);
        appendSpace(buffer);
    }

    public void appendStringWithSpace(StringBuffer buffer, float number) {
        appendString(buffer, number);
        appendSpace(buffer);
    }

    /**
     * Writes the keyword ON or OFF for the flag, always followed by a space.
     */
    public void appendOnOffWithSpace(StringBuffer buffer, boolean booleanValue) {
        if (booleanValue) {
            appendString(buffer, "ON"); //$NON-NLS-1$
        } else {
            appendString(buffer, "OFF"); //$NON-NLS-1$
        }
        appendSpace(buffer);
    }

    /**
     * Writes the keyword YES or NO for the flag, always followed by a space.
     */
    public void appendYesNoWithSpace(StringBuffer buffer, boolean booleanValue) {
        if (booleanValue) {
            appendString(buffer, "YES"); //$NON-NLS-1$
        } else {
            appendString(buffer, "NO"); //$NON-NLS-1$
        }
        appendSpace(buffer);
    }

    /**
     * Writes the keyword ALLOW or DISALLOW for the flag, always followed by a space.
     */
    public void appendAllowDisallowWithSpace(StringBuffer buffer, boolean booleanValue) {
        if (booleanValue) {
            appendString(buffer, "ALLOW"); //$NON-NLS-1$
        } else {
            appendString(buffer, "DISALLOW"); //$NON-NLS-1$
        }
        appendSpace(buffer);
    }

    /**
     * Writes "NOT " only when the flag is false; a true flag writes nothing at all.
     */
    public void appendNotWithSpace(StringBuffer buffer, boolean booleanValue) {
        if (!booleanValue) {
            appendString(buffer, "NOT"); //$NON-NLS-1$
            appendSpace(buffer);
        }
    }

    /**
     * Writes indentation only, with no line break. Unlike appendNewLine, it writes nothing at all
     * when prettyPrint is off.
     */
    public void appendTab(StringBuffer buffer, boolean prettyPrint, int indent) {
        if (prettyPrint) {
            for (int i = 0; i < indent; i++) {
                buffer.append(TAB);
            }
        }
    }

    /**
     * Parses with Integer.parseInt and reports any NumberFormatException as false. For example,
     * "42" and "-7" give true, while "4.2", "" and "3000000000" (which exceeds the int range) give
     * false, as does null.
     */
    public boolean isInteger(String value) {
        boolean result = false;
        try {
            Integer.parseInt(value);
            result = true;
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * Double-quotes the name only when it contains a space. For example, ORDER LINES becomes
     * "ORDER LINES", while ORDERS is returned as is.
     */
    public String getName(String name) {
        if (name.indexOf(' ') > -1) {
            return "\"" + name + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return name;
    }

    /**
     * When the name contains a space and a dot, it is split at the last dot and each side is
     * quoted by getName on its own. For example, my schema.my table becomes "my schema"."my
     * table", and a.b c becomes a."b c". Names without a space are returned unchanged.
     */
    private String getLongName(String name) {
        if (name.indexOf(' ') > -1) {
            if (name.indexOf('.') > -1) {
                String firstPart = name.substring(0, name.lastIndexOf('.'));
                String secondPart = name.substring(name.lastIndexOf('.') + 1);
                return getName(firstPart) + "." + getName(secondPart); //$NON-NLS-1$
            }
            return getName(name);
        }
        return name;
    }

    /**
     * The prefix goes in front of the part after the last dot. For example, with prefix P_: HR.EMP
     * becomes HR.P_EMP, HR.my t becomes HR."P_my t", and EMP becomes P_EMP. Only the prefixed part
     * is passed to getName, so the schema part is never quoted here.
     */
    private String getLongName(String name, String tablePrefix) {
        if (name.indexOf(' ') > -1) {
            if (name.indexOf('.') > -1) {
                String firstPart = name.substring(0, name.lastIndexOf('.'));
                String secondPart = name.substring(name.lastIndexOf('.') + 1);
                return firstPart + "." + getName(tablePrefix + secondPart); //$NON-NLS-1$
            }
            return getName(tablePrefix + name);
        } else if (name.indexOf('.') > -1) {
            String firstPart = name.substring(0, name.lastIndexOf('.'));
            String secondPart = name.substring(name.lastIndexOf('.') + 1);
            return firstPart + "." + tablePrefix + secondPart; //$NON-NLS-1$
        }
        return getName(tablePrefix + name);
    }

    /**
     * Writes the possibly quoted name with no trailing space, whereas both appendLongName variants
     * add one.
     */
    public void appendName(StringBuffer buffer, String name) {
        buffer.append(getName(name));
    }

    public void appendLongName(StringBuffer buffer, String name) {
        buffer.append(getLongName(name)).append(' ');
    }

    public void appendLongName(StringBuffer buffer, String name, String tablePrefix) {
        buffer.append(getLongName(name, tablePrefix)).append(' ');
    }

    /**
     * Emits the before-drop script only when the object asks for scripts and the text is not
     * blank. Unlike the before-create variant, no line break is written first.
     */
    protected void appendBeforeDropScript(StringBuffer oldbuffer, boolean prettyPrint, ContainerObject object) {
        if (object.getShouldGenerateScript() && isNotEmpty(object.getBeforeDrop())) {
            appendScript(oldbuffer, object.getBeforeDrop(), prettyPrint, object);
        }
    }

    /**
     * A leading line break separates the user script from whatever the buffer already holds.
     */
    protected void appendBeforeCreateScript(StringBuffer oldbuffer, boolean prettyPrint, ContainerObject object) {
        if (object.getShouldGenerateScript() && isNotEmpty(object.getBeforeCreate())) {
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendScript(oldbuffer, object.getBeforeCreate(), prettyPrint, object);
        }
    }

    /**
     * Expands placeholders in a user script, normalises how it ends, and writes it as one
     * statement followed by its own finisher. The statement body and the finisher go through
     * appendToBuffer separately, so in advanced mode only the body becomes a numbered step.
     */
    private void appendScript(StringBuffer oldbuffer, String script, boolean prettyPrint, ContainerObject object) {
        // Placeholder replacement is skipped entirely when the script has no '{', which avoids the
        // string scans.
        if (script.indexOf('{') > -1) {
            String objectName = object.getName();
            if (object instanceof Table) {
                Table table = (Table) object;
                String abbreviation = table.getAbbreviation();
                // A table without an abbreviation uses its name, so {table abbr} never expands to
                // an empty string.
                if (abbreviation.length() == 0) {
                    abbreviation = objectName;
                }
                // Table placeholders are {table}, {table abbr} and {pk name}; a view gets only
                // {view}. Both kinds then get {schema} and {long name}.
                script = replaceVariable(script, "{table}", objectName); //$NON-NLS-1$
                script = replaceVariable(script, "{table abbr}", abbreviation); //$NON-NLS-1$
                script = replaceVariable(script, "{pk name}", table.getPKName()); //$NON-NLS-1$
            } else if (object instanceof TableView) {
                script = replaceVariable(script, "{view}", objectName); //$NON-NLS-1$
            }

            script = replaceVariable(script, "{schema}", object.getSchema()); //$NON-NLS-1$
            script = replaceVariable(script, "{long name}", object.getLongName()); //$NON-NLS-1$
        }
        script = script.trim();
        boolean endsWithComment = false;
        boolean endsWithSlash = false;
        if (script.endsWith("*/")) { //$NON-NLS-1$
            endsWithComment = true;
        } else {
            int indexR = script.lastIndexOf('\r');
            int indexN = script.lastIndexOf('\n');
            if (indexN < indexR) {
                indexN = indexR;
            }
            String lastLine = script.substring(indexN + 1);
            if (lastLine.indexOf("--") > -1) { //$NON-NLS-1$
                endsWithComment = true;
            } else if (lastLine.trim().equals("/")) { //$NON-NLS-1$
                endsWithSlash = true;
            }
        }
        // One trailing character is removed: either the ';' (unless the script ends in a comment)
        // or the '/'. For example, "insert into t values (1);" becomes "insert into t values (1)",
        // and "begin null; end;" followed by a "/" line becomes "begin null; end;".
        if (endsWithSlash || (script.endsWith(";") && !endsWithComment)) { //$NON-NLS-1$
            script = script.substring(0, script.length() - 1).trim();
        }
        // Nothing is written when the stripping leaves only blanks, for example a script that was
        // only ";".
        if (isNotEmpty(script)) {
            StringBuffer buffer = new StringBuffer();
            appendString(buffer, script);
            String advancedComment = script;
            // The advanced-mode caption is the script text cut to at most 80 characters.
            if (advancedComment.length() > 80) {
                advancedComment = advancedComment.substring(0, 80);
            }
            // First transfer: the script body alone. In advanced mode it becomes one numbered
            // step.
            appendToBuffer(oldbuffer, buffer, advancedComment);
            appendNewLine(buffer, prettyPrint, 0);
            // A script ending in a comment or slash gets no ';'. A comment line would absorb the
            // ';', and a slash-terminated block is finished by the slash written below.
            if (!endsWithComment && !endsWithSlash) {
                appendLineFinisher(buffer, prettyPrint);
            }
            // Second transfer: the newline and finisher. In advanced mode isNotLineFinisher
            // rejects a ";"-only buffer, so no extra step is produced for it.
            appendToBuffer(oldbuffer, buffer, advancedComment);
            // The stripped slash is written back on its own line, directly into the output rather
            // than through appendToBuffer.
            if (endsWithSlash) {
                appendNewLine(oldbuffer, prettyPrint, 0);
                appendString(oldbuffer, "/"); //$NON-NLS-1$
            }
            appendNewLine(oldbuffer, prettyPrint, 0);
        }
    }

    /**
     * Replaces every occurrence of variable. Each new search starts after the inserted text, so a
     * replacement that itself contains the variable is not expanded again. Example: replacing
     * "{t}" with "{t}_X" in "{t};{t}" gives "{t}_X;{t}_X" and then stops.
     */
    private String replaceVariable(String script, String variable, String replacement) {
        int varIndex = script.indexOf(variable);
        while (varIndex > -1) {
            script = script.substring(0, varIndex) + replacement + script.substring(varIndex + variable.length());
            varIndex = script.indexOf(variable, varIndex + replacement.length());
        }
        return script;
    }

    /**
     * Emits the after-create script when the object asks for scripts and the text is not blank,
     * with no leading line break.
     */
    protected void appendAfterCreateScript(StringBuffer oldbuffer, boolean prettyPrint, ContainerObject object) {
        if (object.getShouldGenerateScript() && isNotEmpty(object.getAfterCreate())) {
            appendScript(oldbuffer, object.getAfterCreate(), prettyPrint, object);
        }
    }

    /**
     * Hooks that do nothing here; the alter-script variants produce output only where a subclass
     * overrides them.
     */
    protected void appendBeforeAlterScript(StringBuffer oldbuffer, boolean prettyPrint, ContainerObject object) {
    }

    protected void appendAfterAlterScript(StringBuffer oldbuffer, boolean prettyPrint, ContainerObject object) {
    }

    /**
     * Emits the end-of-script text when the object asks for scripts and the text is not blank.
     */
    protected void appendEndScript(StringBuffer oldbuffer, boolean prettyPrint, ContainerObject object) {
        if (object.getShouldGenerateScript() && isNotEmpty(object.getEndOfScript())) {
            appendScript(oldbuffer, object.getEndOfScript(), prettyPrint, object);
        }
    }

    /**
     * Moves staged text into the output and then empties the staging buffer. In plain mode the
     * text is copied as is. In advanced mode the text is written as a "-- Step<n>" block and the
     * step counter advances, but a buffer holding only a finisher such as ";" or "; /" is dropped.
     * Empty or NEWLINE-only buffers are left untouched and not cleared.
     */
    public void appendToBuffer(StringBuffer toBuffer, StringBuffer fromBuffer, String comment) {
        if (canAppendBuffer(fromBuffer)) {
            if (this.getddlAdvancedGenenerator() != null) {
                if (isNotLineFinisher(fromBuffer.toString())) {
                    toBuffer.append("-- Step").append(getAdvancedStep()); //$NON-NLS-1$
                    appendFormatedBuffer(toBuffer, fromBuffer, comment, getAdvancedStep(), true);
                    this.incrementAdvancedStep();
                }
            } else {
                toBuffer.append(fromBuffer);
            }
            fromBuffer.setLength(0);
        }
    }
    /**
     * Like appendToBuffer, but it does not filter out finishers. In plain mode it always adds a
     * line break, regardless of prettyPrint, and then the given block finisher after the text. In
     * advanced mode the finisher is not written.
     */
    protected void appendBlockDefinitionToBuffer(StringBuffer toBuffer, StringBuffer fromBuffer, String comment, String blockFinisher) {
        if (canAppendBuffer(fromBuffer)) {
            if (this.getddlAdvancedGenenerator() != null) {
                    toBuffer.append("-- Step").append(getAdvancedStep()); //$NON-NLS-1$
                    appendFormatedBuffer(toBuffer, fromBuffer, comment, getAdvancedStep(), true);
                    this.incrementAdvancedStep();
            } else {
                toBuffer.append(fromBuffer);
                appendNewLine(toBuffer, true, 0);
                toBuffer.append(blockFinisher);
            }
            fromBuffer.setLength(0);
        }
    }

    /**
     * A buffer counts as having content unless it is empty or holds exactly one NEWLINE. Blank
     * spaces or a doubled NEWLINE still count as content.
     */
    protected boolean canAppendBuffer(StringBuffer fromBuffer) {
        if (fromBuffer.length() > 0 && !fromBuffer.toString().equals(SQLStatementBuilder.NEWLINE)) {
            return true;
        }
        return false;
    }

    /**
     * Builds an anonymous block: the statement text goes into a variable as a quoted literal, with
     * its quotes doubled, and the caption is cut to 80 characters and quoted the same way. The
     * block then calls adv_scripting.EXEC_STATEMENT with the step number, closes with "end;", a
     * "/" line and a "-- end Step<n>" marker, and ends with two line breaks.
     */
    protected void appendFormatedBuffer(StringBuffer toBuffer, StringBuffer fromBuffer, String comment,
                                        int step, boolean prettyPrint) {

        appendNewLine(toBuffer, prettyPrint, 0);
        SQLStatementBuilder.appendString(toBuffer, "declare"); //$NON-NLS-1$
        appendNewLine(toBuffer, prettyPrint, 1);
        SQLStatementBuilder.appendString(toBuffer, "statement varchar2(32000);"); //$NON-NLS-1$
        appendNewLine(toBuffer, prettyPrint, 1);
        SQLStatementBuilder.appendString(toBuffer, "comments varchar2(200);"); //$NON-NLS-1$
        appendNewLine(toBuffer, prettyPrint, 0);
        SQLStatementBuilder.appendString(toBuffer, "begin"); //$NON-NLS-1$
        appendNewLine(toBuffer, prettyPrint, 0);
        SQLStatementBuilder.appendString(toBuffer, "statement :="); //$NON-NLS-1$
        appendNewLine(toBuffer, prettyPrint, 1);
        SQLStatementBuilder.appendString(toBuffer, '\'');
        appendNewLine(toBuffer, prettyPrint, 1);
        toBuffer.append(replaceSingleQuote(fromBuffer.toString()));
        appendNewLine(toBuffer, prettyPrint, 1);

        SQLStatementBuilder.appendString(toBuffer, '\'');
        SQLStatementBuilder.appendString(toBuffer, FINISH_STATEMENT);
        appendNewLine(toBuffer, prettyPrint, 0);
        SQLStatementBuilder.appendString(toBuffer, "comments := ");//$NON-NLS-1$
        SQLStatementBuilder.appendString(toBuffer, '\'');
        if (comment.length() > 80) {
            comment = comment.substring(0, 80);
        }
        SQLStatementBuilder.appendString(toBuffer, replaceSingleQuote(comment));
        SQLStatementBuilder.appendString(toBuffer, '\'');
        SQLStatementBuilder.appendString(toBuffer, FINISH_STATEMENT);
        appendNewLine(toBuffer, prettyPrint, 0);
        SQLStatementBuilder.appendString(toBuffer, "adv_scripting.EXEC_STATEMENT("); //$NON-NLS-1$
        SQLStatementBuilder.appendString(toBuffer, step);
        SQLStatementBuilder.appendString(toBuffer, ",statement,comments);");//$NON-NLS-1$
        appendNewLine(toBuffer, prettyPrint, 0);
        SQLStatementBuilder.appendString(toBuffer, "end;"); //$NON-NLS-1$
        appendNewLine(toBuffer, prettyPrint, 0);
        SQLStatementBuilder.appendString(toBuffer, "/"); //$NON-NLS-1$
        appendNewLine(toBuffer, prettyPrint, 0);
        SQLStatementBuilder.appendString(toBuffer, "-- end Step"); //$NON-NLS-1$
        SQLStatementBuilder.appendString(toBuffer, step);
        appendNewLine(toBuffer, prettyPrint, 0);
        appendNewLine(toBuffer, prettyPrint, 0);
    }

    /**
     * Used as a regular expression: the pattern matches one single quote and the replacement
     * writes two. For example, it's becomes it''s, so the text stays valid inside a quoted SQL
     * literal.
     */
    public String replaceSingleQuote(String fromBuffer) {
        return fromBuffer.replaceAll("\\'", "\\'\\'");
    }

    /**
     * Returns false only for text that, after trimming, is ";" or is ';' followed by a lone "/".
     * For example, ";\n/" is treated as a bare finisher, while ";x" and "select 1;" are not.
     */
    protected boolean isNotLineFinisher(String str) {
        String trimmed = str.trim();
        if (trimmed.startsWith(";")) {
            if (trimmed.equals(";")) {
                return false;
            }
            if (trimmed.substring(1).trim().equals("/")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hook that returns false here; a subclass may override it.
     */
    protected boolean hasToBeBackup() {
        return false;
    }

    /**
     * Writes ';', a NEWLINE, "/" and then two appendNewLine calls: two line breaks with
     * prettyPrint, or two spaces without it.
     */
    public void appendLineFinisherWithSlash(StringBuffer buffer, boolean prettyPrint) {
        buffer.append(';').append(SQLStatementBuilder.NEWLINE).append("/");
        appendNewLine(buffer, prettyPrint, 0);
        appendNewLine(buffer, prettyPrint, 0);
    }

    /**
     * Cuts to the first length characters. For example, ("ABCDEF", 4) gives "ABCD", and shorter
     * strings are returned unchanged.
     */
    public String getStringWithMaxLength(String in_str, int length) {
        if (in_str.length() <= length) {
            return in_str;
        }
        return in_str.substring(0, length);
    }
    /**
     * Collects non-reference columns of structured type that allow restricted substitution with
     * exactly one permitted subtype.
     */
    public List getColumnsWithOneRestrictedSubType(Table table) {
        List list = new ArrayList();
        Iterator it = table.getElementsCollection().iterator();
        while (it.hasNext()) {
            Column column = (Column)it.next();
            if (column.getDataType() instanceof StructuredType && !column.isReference() &&
                column.isAllowSubtypeSubstitution() && column.isRestrictedTypeSubstitution() && 
                column.getPermittedSubTypes().size() == 1) {
                list.add(column);
            }
        }
        return list;
    }
    /**
     * Because && binds tighter than ||, a column qualifies with more than one permitted subtype,
     * or when it is a reference with exactly one. Together with the previous method, every
     * structured restricted-substitution column with at least one subtype lands in exactly one of
     * the two lists.
     */
    public List getColumnsWithManyRestrictedSubType(Table table) {
        List list = new ArrayList();
        Iterator it = table.getElementsCollection().iterator();
        while (it.hasNext()) {
            Column column = (Column)it.next();
            if (column.getDataType() instanceof StructuredType && 
                column.isAllowSubtypeSubstitution() && column.isRestrictedTypeSubstitution() && 
                (column.getPermittedSubTypes().size() > 1 || column.isReference() && column.getPermittedSubTypes().size() == 1)) {
                list.add(column);
            }
        }
        return list;
    }
    /**
     * Collects structured-type columns that need a substitution clause: restricted substitution
     * with at least one permitted subtype, or substitution not allowed at all. Reference columns
     * without a scope are skipped first.
     */
    public List getColumnsWithRestrictedSubType(Table table) {
        List list = new ArrayList();
        Iterator it = table.getElementsCollection().iterator();
        while (it.hasNext()) {
            Column column = (Column)it.next();
            if (column.getDataType() instanceof StructuredType) {
                if (column.isReference() && column.getScope() == null) {
                    continue;
                }
                if (column.isAllowSubtypeSubstitution() && column.isRestrictedTypeSubstitution()) {
                    if (column.getPermittedSubTypes().size() > 0) {
                        list.add(column);
                    }
                } else if (!column.isAllowSubtypeSubstitution()) {
                    list.add(column);
                }
            }
        }
        return list;
    }

    /**
     * The value is always trimmed. It is quoted only for types whose upper-cased name contains
     * CHAR, DATE or TIME (so VARCHAR2 and TIMESTAMP match) and only when it has no brackets.
     * Examples: abc becomes 'abc', and O'Brien becomes 'O''Brien'. The values 'x', N'x', Q'[x]'
     * and NQ'[x]' are kept as they are, and a NUMBER default is never quoted.
     */
    protected String addQuotesToDefault(String dataType, String defaultValue) {
        String df = defaultValue.trim();
        if ((dataType.toUpperCase(Locale.ROOT).indexOf("CHAR") > -1 || //$NON-NLS-1$
                dataType.toUpperCase(Locale.ROOT).indexOf("DATE") > -1 || //$NON-NLS-1$
                dataType.toUpperCase(Locale.ROOT).indexOf("TIME") > -1) && //$NON-NLS-1$
                !Token.hasCloseAndOpenBrackets(defaultValue)) { // values with brackets are left unquoted
            // A value that already ends with a quote and starts with ', N', Q' or NQ' is treated
            // as an existing literal; the length check keeps a lone ' from qualifying.
            if (df.endsWith("'") && df.length() > 1 && //$NON-NLS-1$
                    (df.startsWith("'") || df.toUpperCase(Locale.ROOT).startsWith("N'") || //$NON-NLS-1$ //$NON-NLS-2$
                            df.toUpperCase(Locale.ROOT).startsWith("Q'") || df.toUpperCase(Locale.ROOT).startsWith("NQ'"))) { //$NON-NLS-1$ //$NON-NLS-2$
                return df;
            }
            if (df.indexOf('\'') > -1) {
                df = df.replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            df = "'" + df + "'"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return df;
    }

    /**
     * No-op hooks; the shown code gives them no behavior beyond what an override adds.
     */
    public void clearTemporaryObjects() {
    }
    public void doOnFinish(StringBuffer buffer) {
    }
    /**
     * Escapes each '$' with a backslash, so "A$B" becomes "A\$B". replaceFirst would otherwise
     * treat '$' as an end anchor in the pattern and as a group reference in the replacement.
     */
    private String replaceSpecialChars(String text) {
        return text.replaceAll("\\$", "\\\\\\$");
    }
    /**
     * Qualifies the first match of name with the owner. For example, text "CREATE VIEW V1 AS",
     * name V1 and owner HR give "CREATE VIEW HR.V1 AS". Only '$' is escaped, and name is still
     * used as a regular expression.
     */
    protected String appendOwner(String text, String name, String owner) {
        name = this.replaceSpecialChars(name);
        owner = this.replaceSpecialChars(owner);
        return text.replaceFirst(name, owner + "." + name);
    }
    /**
     * Replaces only the first match of name, with the same '$' escaping and regular-expression
     * matching as appendOwner.
     */
    protected String replaceName(String text, String name, String newName) {
        name = this.replaceSpecialChars(name);
        newName = this.replaceSpecialChars(newName);
        return text.replaceFirst(name, newName);
    }
    /**
     * Defaults: a blank comment writes no statement, and the object is treated as a table rather
     * than a snapshot.
     */
    protected void appendCommentOn(StringBuffer buffer, StorageObject object, boolean prettyPrint) {
        appendCommentOn(buffer, object, prettyPrint, true, false);
    }
    /**
     * Picks the comment text by object kind and writes "COMMENT ON TABLE|MATERIALIZED VIEW <name>
     * IS '<text>'" followed by its finisher. A trailing NEWLINE is always appended, even when
     * nothing else is written.
     */
    protected void appendCommentOn(StringBuffer buffer, StorageObject object, boolean prettyPrint, 
                                   boolean checkForEmptyComment, boolean snapshot) {
        String tableCommentOn = "";
        if (object instanceof TableProxy) {
            TableProxy tableProxy = (TableProxy)object;
            Table table = (Table)tableProxy.getObject();
            // For a materialized query table the comment is taken only when snapshot is set. A
            // proxy's changed comment takes precedence over the model table's comment.
            if (!table.isMaterializedQueryTable() || snapshot) {
                if (tableProxy.isCommentInRDBMSChanged()) {
                    tableCommentOn = tableProxy.getCommentInRDBMS();
                } else {
                    tableCommentOn = table.getCommentInRDBMS();
                }
            }
        } else if (object instanceof TableViewProxy) {
            TableViewProxy tableViewProxy = (TableViewProxy)object;
            if (tableViewProxy.isCommentInRDBMSChanged()) {
                tableCommentOn = tableViewProxy.getCommentInRDBMS();
            } else {
                TableView view = (TableView)tableViewProxy.getObject();
                tableCommentOn = view.getCommentInRDBMS();
            }
        } else if (object instanceof SnapshotOracle) {
            tableCommentOn = object.getCommentInRDBMS();
        }
        StringBuffer tempBuffer;
        // With checkForEmptyComment false, the statement is written even for an empty text, which
        // gives IS ''.
        if (isNotEmpty(tableCommentOn) || !checkForEmptyComment) {
            if (prettyPrint) {
                buffer.append(NEWLINE);
                buffer.append(NEWLINE);
            }
            tempBuffer = new StringBuffer();
            appendStringWithSpace(tempBuffer, "COMMENT ON"); //$NON-NLS-1$
            // The MATERIALIZED VIEW keywords are chosen either by the object's own type or by the
            // caller's snapshot flag.
            if (object instanceof SnapshotOracle || snapshot) {
                appendStringWithSpace(tempBuffer, "MATERIALIZED");
                appendStringWithSpace(tempBuffer, "VIEW");
            } else {
                appendStringWithSpace(tempBuffer, "TABLE"); //$NON-NLS-1$
            }
            appendStringWithSpace(tempBuffer, object.getStorageDesign().getFormatedLongNameDDL(object));
            // The advanced-mode caption is captured before IS, so it names the target without the
            // comment text.
            String advancedComment = tempBuffer.toString();
            appendStringWithSpace(tempBuffer, "IS"); //$NON-NLS-1$

            appendString(tempBuffer, '\'');
            appendString(tempBuffer, replaceSingleQuote(tableCommentOn));

            appendString(tempBuffer, '\'');
            // Body and finisher are transferred separately, so advanced mode wraps only the
            // COMMENT statement and drops the bare ';'.
            appendToBuffer(buffer, tempBuffer, advancedComment);
            appendNewLine(tempBuffer, prettyPrint, 0);
            appendLineFinisher(tempBuffer, prettyPrint);
            appendToBuffer(buffer, tempBuffer, advancedComment);
        }
        buffer.append(NEWLINE);
    }

    /**
     * Writes the view-level comment, then one COMMENT ON COLUMN per element that has a comment.
     * With a proxy, the view-level part goes through appendCommentOn, and a missing view is taken
     * from the proxy. Without a proxy, the view's own comment is written here using the given
     * storage design.
     */
    protected void appendViewCommentOn(StorageDesign storageDesign, StringBuffer buffer, TableView view, TableViewProxy tableViewProxy,
                                       boolean prettyPrint) {
        StringBuffer tempBuffer;
        String viewComment;
        if (tableViewProxy != null) {
            appendCommentOn(buffer, tableViewProxy, prettyPrint);
            if (view == null) {
                view = (TableView)tableViewProxy.getObject();
            }
        } else {
            if (view != null) {
                viewComment = view.getCommentInRDBMS();
                // A null or empty view comment writes nothing; unlike appendCommentOn, a
                // whitespace-only comment is still written.
                if (viewComment != null && !"".equalsIgnoreCase(viewComment)) {
                    appendNewLine(buffer, prettyPrint, 0);
                    tempBuffer = new StringBuffer();
                    appendStringWithSpace(tempBuffer, "COMMENT ON"); //$NON-NLS-1$
                    appendStringWithSpace(tempBuffer, "TABLE"); //$NON-NLS-1$
                    appendStringWithSpace(tempBuffer, storageDesign.getFormatedLongNameDDL(view));
                    String advancedComment = tempBuffer.toString();
                    appendStringWithSpace(tempBuffer, "IS"); //$NON-NLS-1$
                    appendString(tempBuffer, '\'');
                    appendString(tempBuffer, replaceSingleQuote(viewComment));
                    // The closing quote is followed by a space, which appendCommentOn does not
                    // add.
                    appendStringWithSpace(tempBuffer, '\'');
                    appendToBuffer(buffer, tempBuffer, advancedComment);
                    appendNewLine(tempBuffer, prettyPrint, 0);
                    SQLStatementBuilder.appendLineFinisher(tempBuffer, prettyPrint);
                    appendToBuffer(buffer, tempBuffer, advancedComment);
                }
            }
        }
        // Column comments are written for every element with a comment, whichever branch supplied
        // the view.
        if (view != null) {
            ContainedObject[] elements = view.getElements();
            for (int i = 0; i < elements.length; i++) {
                ContainedObject elm = elements[i];
                viewComment = elm.getCommentInRDBMS();
                if (viewComment == null || "".equalsIgnoreCase(viewComment)) {
                    continue;
                }
                appendNewLine(buffer, prettyPrint, 0);
                tempBuffer = new StringBuffer();
                appendStringWithSpace(tempBuffer, "COMMENT ON"); //$NON-NLS-1$
                appendStringWithSpace(tempBuffer, "COLUMN"); //$NON-NLS-1$
                // Column names are qualified by the proxy's formatted name when a proxy exists,
                // otherwise by the view's. For example, "<view name>.<column name>".
                ModelIDObject viewObject = tableViewProxy;
                if (viewObject == null) viewObject = view;
                String formattedName = storageDesign.getFormatedLongNameDDL(viewObject) + "." + storageDesign.getFormatedName(elm);
                appendStringWithSpace(tempBuffer, formattedName);
                String advancedComment = tempBuffer.toString();
                appendStringWithSpace(tempBuffer, "IS"); //$NON-NLS-1$
                appendString(tempBuffer, '\'');
                appendString(tempBuffer, replaceSingleQuote(viewComment));

                appendStringWithSpace(tempBuffer, '\'');
                appendToBuffer(buffer, tempBuffer, advancedComment);
                appendNewLine(tempBuffer, prettyPrint, 0);
                SQLStatementBuilder.appendLineFinisher(tempBuffer, prettyPrint);
                appendToBuffer(buffer, tempBuffer, advancedComment);
            }
        }
    }

    /**
     * Writes existence-dependency CHECK constraints for a table that has a discriminator column,
     * when generation is enabled for it. Nothing is written when there are no dependent-column
     * descriptors or when the discriminator has no storage proxy. The table's generation level
     * then picks one of three layouts: a single constraint, one per discriminator value, or one
     * per value and column.
     */
    public void appendExistenceDependencyConstraints(StringBuffer oldbuffer, TableProxy tableProxy, 
                                                     boolean prettyPrint, SQLStatementBuilder sbuilder, 
                                                     String terminaton_str, int constr_length, DDLGenerationStatus status) {
        Table table = (Table)tableProxy.getObject();
        Column discrCol = table.getDiscriminatorColumn();
        if (discrCol != null && table.isExistDependencyGenerateInDDl()) {
            // Descriptors are validated before they are read, so the list below reflects the
            // validated state.
            discrCol.validateDependentColumnsDescriptors();
            List<Column.DependentColumnDescriptor> list = discrCol.getDependentColumnDescriptors();
            if (list.size() == 0) {
                return;
            }
            // Base constraint name: the explicit name if set; otherwise the abbreviation, or
            // failing that the table name, plus "_ExDep". For example, table ORDERS with no
            // abbreviation gives ORDERS_ExDep. The per-value and per-column layouts then append 1,
            // 2, and so on.
            String baseConstr = table.getExistDependencyConstraintName();
            if (baseConstr == null || "".equals(baseConstr)) {
                baseConstr = table.getAbbreviation();
                if (baseConstr == null || "".equals(baseConstr)) {
                    baseConstr = table.getName();
                }
                baseConstr = baseConstr + "_ExDep";
            }
            ColumnProxy columnProxy = (ColumnProxy)tableProxy.getStorageDesign().getStorageObject(discrCol.getObjectID());
            if (columnProxy == null) {
                return;
            }
            // A level matching none of the three constants writes nothing.
            if (table.getExistDependencyGenerationLevel().equals(Table.DC_DDL_LEVEL_SINGLE_STATEMENT)) {
                appendExistenceDependencySingle(oldbuffer, tableProxy, discrCol, list, 
                                                            baseConstr, prettyPrint, sbuilder, 
                                                            terminaton_str, constr_length);
            } else if (table.getExistDependencyGenerationLevel().equals(Table.DC_DDL_LEVEL_DISCRIMINATOR_VALUE)) {
                appendExistenceDependencyValue(oldbuffer, tableProxy, discrCol, list, 
                                                            baseConstr, prettyPrint, sbuilder, 
                                                            terminaton_str, constr_length) ;
            } else if (table.getExistDependencyGenerationLevel().equals(Table.DC_DDL_LEVEL_COLUMN_LEVEL)) {
                appendExistenceDependencyColumn(oldbuffer, tableProxy, discrCol, list, 
                                                            baseConstr, prettyPrint, sbuilder, 
                                                            terminaton_str, constr_length, status) ;
            }
        }
    }
    /**
     * For each optional foreign key flagged for column-dependency generation, writes a CHECK
     * constraint tying the key columns to the columns that depend on it. Mandatory keys, unflagged
     * keys and keys without columns are skipped.
     */
    public void appendOptionalFKCheckConstraints(StringBuffer oldbuffer, TableProxy tableProxy, boolean prettyPrint, SQLStatementBuilder sbuilder, 
                                                 String terminaton_str, int constr_length) {
        Table table = (Table)tableProxy.getObject();
        List columns = Arrays.asList(table.getElements());
        Iterator itFKFrom = table.getFKAssociationsList().iterator();
        while (itFKFrom.hasNext()) {
            FKIndexAssociation fk = (FKIndexAssociation)itFKFrom.next();
            FKElement[] fkcols = fk.getColumns();
            if (fk.isMandatory() || !fk.isColumnDependencyConstraintGenerateInDDL() || fkcols.length <= 0) {
                continue;
            }
            String text1 = "";
            Iterator it = columns.iterator();
            List mandatoryDependantColsList = new ArrayList();
            List dependantColsList = new ArrayList();
            // Only columns whose depended-on key has the same object ID as this key are collected;
            // mandatory dependents are also kept in a separate list.
            while (it.hasNext()) {
                Column col = (Column)it.next();
                if (col.getDependOnForeignKey() != null) {
                    FKIndexAssociation colFk = col.getDependOnForeignKey();
                    if (!colFk.getObjectID().equals(fk.getObjectID())) {
                        continue;
                    }
                    if (col.isDependOnFK_AsMandatory()) {
                        mandatoryDependantColsList.add(col);
                    }
                    dependantColsList.add(col);
                }
            }
            boolean first = true;
            // text1 requires every key column and every dependent column to be null. For example,
            // key CUST_ID with dependents CUST_NAME and CUST_NOTE gives "CUST_ID IS NULL AND
            // CUST_NAME IS NULL AND CUST_NOTE IS NULL".
            if (dependantColsList.size() > 0) {
                Iterator fkColumnsIt = Arrays.asList(fkcols).iterator();
                while (fkColumnsIt.hasNext()) {
                    Column col = (Column)fkColumnsIt.next();
                    if (first) {
                        first = false;
                        text1 = text1 + col.getName() + " IS NULL ";
                    } else {
                        text1 = text1 + "AND " + col.getName() + " IS NULL ";
                    }
                }
                it = dependantColsList.iterator();
                while (it.hasNext()) {
                    Column col = (Column)it.next();
                    text1 = text1 + "AND " + col.getName() + " IS NULL ";
                }
            }
            // A key with no dependent columns produces an empty text1, so no constraint is written
            // for it.
            if (text1.length() <= 0) {
                continue;
            }
            String text2 = "";
            // text2 is the alternative branch: non-mandatory key columns and mandatory dependents
            // are all not null. In the example, with CUST_NAME mandatory, it becomes "CUST_ID IS
            // NOT NULL AND CUST_NAME IS NOT NULL".
            if (mandatoryDependantColsList.size() > 0) {
                Iterator fkColumnsIt = Arrays.asList(fkcols).iterator();
                while (fkColumnsIt.hasNext()) {
                    Column col = (Column)fkColumnsIt.next();
                    if (col.isMandatory()) {
                        continue;
                    }
                    text2 = text2 + col.getName() + " IS NOT NULL AND ";
                }
                Iterator mIt = mandatoryDependantColsList.iterator();
                while (mIt.hasNext()) {
                    Column col1 = (Column)mIt.next();
                    text2 = text2 + col1.getName() + " IS NOT NULL AND ";
                }
                // Cutting at the last " AND" removes the trailing connector; "A IS NOT NULL AND "
                // becomes "A IS NOT NULL".
                if (text2.length() > 0) {
                    text2 = text2.substring(0, text2.lastIndexOf(" AND"));
                }
            }
            StorageDesign storageDesign = tableProxy.getStorageDesign();
            String formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
            StringBuffer buffer = new StringBuffer();
            appendNewLine(buffer, prettyPrint, 0);
            appendStringWithSpace(buffer, "ALTER");
            appendStringWithSpace(buffer, "TABLE");
            appendStringWithSpace(buffer, formattedLongName);
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ADD"); //$NON-NLS-1$
            String constraintName = fk.getColumnDependencyConstraintGenerateName();
            // The CONSTRAINT clause is written only for a non-blank name. Names starting with SYS_
            // are included only when the design settings allow system names; otherwise the
            // constraint is unnamed.
            if (constraintName != null && constraintName.trim().length() > 0 && 
                    (!constraintName.startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames())) {
                appendStringWithSpace(buffer, "CONSTRAINT");
                constraintName = storageDesign.getFormatedName(constraintName);
                appendStringWithSpace(buffer, constraintName);
                appendNewLine(buffer, prettyPrint, 1);
            }
            appendStringWithSpace(buffer, "CHECK");
            appendStringWithSpace(buffer, '(');
            // With a text2, the result is "CHECK ( ( text1 ) OR ( text2 ) )". Without one, it is
            // just "CHECK ( text1 )".
            if (!"".equals(text2)) {
                appendStringWithSpace(buffer, '(');
            }
            appendString(buffer, text1.trim());
            if (!"".equals(text2)) {
                appendStringWithSpace(buffer, ')');
                appendStringWithSpace(buffer, "OR");
                appendStringWithSpace(buffer, '(');
                appendString(buffer, text2.trim());
                appendStringWithSpace(buffer, ')');
            }
            appendStringWithSpace(buffer, ')');
            String advancedComments = "Alter Table " + formattedLongName + " Add Check Constraint " + constraintName;
            // The statement and its termination string are transferred separately through the
            // given builder, so advanced mode numbers only the ALTER statement.
            sbuilder.appendToBuffer(oldbuffer, buffer, advancedComments);
            appendNewLine(buffer, prettyPrint, 0);
            buffer.append(terminaton_str);
            appendNewLine(buffer, prettyPrint, 0);
            sbuilder.appendToBuffer(oldbuffer, buffer, ""); //$NON-NLS-1$
            // Each written constraint counts as one ALTER TABLE in the status.
            incrementAlterTable();
        }
    }
    /**
     * Writes one CHECK constraint that ORs a group per discriminator value. Each group fixes the
     * discriminator and states, for every non-mandatory dependent column, whether it must be null
     * or not null. Example: with values A and B, where X is mandatory-dependent for A and no
     * descriptor exists for B, the result is "(D = A AND X IS NOT NULL)\n OR (D = B AND X IS
     * NULL)", with each value formatted by the column.
     */
    public void appendExistenceDependencySingle(StringBuffer oldbuffer, TableProxy tableProxy, Column discrCol, 
                                                List<Column.DependentColumnDescriptor> list, 
                                                String cname, 
                                                boolean prettyPrint, SQLStatementBuilder sbuilder, 
                                                String terminaton_str, int constr_length) {
        StringBuffer buffer = new StringBuffer();
        StorageDesign storageDesign = tableProxy.getStorageDesign();
        List<Column> cols = discrCol.getDependentColumnList();
        // Falls back to the model column when the storage design has no object for it, so a name
        // can always be formatted.
        ModelIDObject discrColObject = storageDesign.getStorageObject(discrCol.getObjectID());
        if (discrColObject == null) {
            discrColObject = discrCol;
        }
        String dcolname = storageDesign.getFormatedName(discrColObject);
        String text = "";
        boolean first = true;
        Iterator it = discrCol.getValues().iterator();
        while (it.hasNext()) {
            String value = (String)it.next();
            if (!first) {
                text = text + "\n OR (";
            } else {
                first = false;
                text = text + "(";
            }
            text = text + dcolname + " = " + discrCol.formatDiscriminatorValue(value);
            Map map = discrCol.getDependentColumnDescriptorsMap(value);
            // cfirst starts false and never becomes true, so every column term is introduced with
            // " AND" after the discriminator test.
            boolean cfirst = false;
            for (Column col : cols) {
                if (col.isMandatory()) {
                    continue;
                }
                ModelIDObject colObject = storageDesign.getStorageObject(col.getObjectID());
                if (colObject == null) {
                    colObject = col;
                }
                String colname = storageDesign.getFormatedName(colObject);
                Column.DependentColumnDescriptor desc = (Column.DependentColumnDescriptor)map.get(col.getObjectID());
                // A column with no descriptor for this value must be null.
                if (desc == null) {
                    if (!cfirst) {
                        text = text + " AND";
                    } else {
                        cfirst = false;
                    }
                    text = text + " " + colname + " IS NULL";
                    continue;
                }
                // An optional descriptor adds no term; only mandatory ones require the column to
                // be not null.
                if (!desc.isDependAsMandatory()) {
                    continue;
                }
                if (!cfirst) {
                    text = text + " AND";
                } else {
                    cfirst = false;
                }
                text = text + " " + colname + " IS NOT NULL";
            }
            text = text + ")";
        }
        String formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
        // Two line breaks go straight into the output before the statement, to separate it from
        // earlier text.
        appendNewLine(oldbuffer, prettyPrint, 0);
        appendNewLine(oldbuffer, prettyPrint, 0);
        appendStringWithSpace(buffer, "ALTER");
        appendStringWithSpace(buffer, "TABLE");
        appendStringWithSpace(buffer, formattedLongName);
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "ADD"); //$NON-NLS-1$
        // The name is used only if it is non-empty, allowed under the SYS_ rule, and no longer
        // than constr_length. Otherwise the constraint is written unnamed. The check is made
        // before formatting the name.
        if (!cname.equals("") && 
                (!cname.toUpperCase(Locale.ROOT).startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) && 
                cname.length() <= constr_length) {
            cname = storageDesign.getFormatedName(cname);
            appendStringWithSpace(buffer, "CONSTRAINT");
            appendStringWithSpace(buffer, cname);
        }
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "CHECK");
        appendStringWithSpace(buffer, '(');
        appendString(buffer, text);
        appendStringWithSpace(buffer, ')');
        String advancedComments = "Alter Table " + formattedLongName + " Add Check Constraint " + cname;
        sbuilder.appendToBuffer(oldbuffer, buffer, advancedComments);
        appendNewLine(buffer, prettyPrint, 0);
        buffer.append(terminaton_str);
        appendNewLine(buffer, prettyPrint, 0);
        sbuilder.appendToBuffer(oldbuffer, buffer, ""); //$NON-NLS-1$
        // One constraint counts as one ALTER TABLE in the status.
        incrementAlterTable();
    }
    /**
     * Writes one CHECK constraint per discriminator value: either the discriminator differs from
     * the value, or the column rules for that value hold. For example, "D != A\n OR ( X IS NOT
     * NULL AND Y IS NULL)".
     */
    public void appendExistenceDependencyValue(StringBuffer oldbuffer, TableProxy tableProxy, Column discrCol, 
                                               List<Column.DependentColumnDescriptor> list, 
                                               String base_cname, 
                                               boolean prettyPrint, SQLStatementBuilder sbuilder, 
                                               String terminaton_str, int constr_length) {
        StringBuffer buffer = new StringBuffer();
        StorageDesign storageDesign = tableProxy.getStorageDesign();
        int ind = 0;
        List<Column> cols = discrCol.getDependentColumnList();
        ModelIDObject discrColObject = storageDesign.getStorageObject(discrCol.getObjectID());
        if (discrColObject == null) {
            discrColObject = discrCol;
        }
        String dcolname = storageDesign.getFormatedName(discrColObject);
        Iterator it = discrCol.getValues().iterator();
        while (it.hasNext()) {
            // The counter grows for every value, including skipped ones, so names can have gaps.
            // For example, if the value B in A, B, C adds no term, the constraints are <base>1 and
            // <base>3.
            ++ind;
            String text = "";
            String cname = base_cname + ind;
            String value = (String)it.next();
            text = text + dcolname + " != " + discrCol.formatDiscriminatorValue(value);
            text = text + "\n OR (";
            Map map = discrCol.getDependentColumnDescriptorsMap(value);
            boolean cfirst = true;
            for (Column col : cols) {
                if (col.isMandatory()) {
                    continue;
                }
                ModelIDObject colObject = storageDesign.getStorageObject(col.getObjectID());
                if (colObject == null) {
                    colObject = col;
                }
                String colname = storageDesign.getFormatedName(colObject);
                Column.DependentColumnDescriptor desc = (Column.DependentColumnDescriptor)map.get(col.getObjectID());
                if (desc == null) {
                    if (!cfirst) {
                        text = text + " AND";
                    } else {
                        cfirst = false;
                    }
                    text = text + " " + colname + " IS NULL";
                    continue;
                }
                if (!desc.isDependAsMandatory()) {
                    continue;
                }
                if (!cfirst) {
                    text = text + " AND";
                } else {
                    cfirst = false;
                }
                text = text + " " + colname + " IS NOT NULL";
            }
            // If no column adds a term, the value imposes no condition and no constraint is written.
            if (cfirst) {
                continue;
            }
            // This parenthesis closes the group opened after OR; it is reached only when at least
            // one column term was written.
            text = text + ")";
            String formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendStringWithSpace(buffer, "ALTER");
            appendStringWithSpace(buffer, "TABLE");
            appendStringWithSpace(buffer, formattedLongName);
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ADD"); //$NON-NLS-1$
            if (!cname.equals("") && 
                    (!cname.toUpperCase(Locale.ROOT).startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) && 
                    cname.length() <= constr_length) {
                cname = storageDesign.getFormatedName(cname);
                appendStringWithSpace(buffer, "CONSTRAINT");
                appendStringWithSpace(buffer, cname);
            }
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "CHECK");
            appendStringWithSpace(buffer, '(');
            appendString(buffer, text);
            appendStringWithSpace(buffer, ')');
            String advancedComments = "Alter Table " + formattedLongName + " Add Check Constraint " + cname;
            sbuilder.appendToBuffer(oldbuffer, buffer, advancedComments);
            appendNewLine(buffer, prettyPrint, 0);
            buffer.append(terminaton_str);
            appendNewLine(buffer, prettyPrint, 0);
            sbuilder.appendToBuffer(oldbuffer, buffer, ""); //$NON-NLS-1$
            incrementAlterTable();
        }
    }
    /**
     * Writes one CHECK constraint per pair of discriminator value and dependent column, for
     * columns that have no descriptor (must be null) or a mandatory one (must be not null). For
     * example, "D != A OR  X IS NOT NULL", named <base>1, <base>2 and so on across all pairs.
     * Being static, it counts ALTER TABLE through the given status instead of getStatus.
     */
    private static void appendExistenceDependencyColumn(StringBuffer oldbuffer, TableProxy tableProxy, Column discrCol, 
                                                        List<Column.DependentColumnDescriptor> list, 
                                                        String base_cname, 
                                                        boolean prettyPrint, SQLStatementBuilder sbuilder, 
                                                        String terminaton_str, int constr_length, DDLGenerationStatus status) {
        StringBuffer buffer = new StringBuffer();
        StorageDesign storageDesign = tableProxy.getStorageDesign();
        int ind = 0;
        List<Column> cols = discrCol.getDependentColumnList();
        ModelIDObject discrColObject = storageDesign.getStorageObject(discrCol.getObjectID());
        if (discrColObject == null) {
            discrColObject = discrCol;
        }
        String dcolname = storageDesign.getFormatedName(discrColObject);
        Iterator it = discrCol.getValues().iterator();
        while (it.hasNext()) {
            String value = (String)it.next();
            Map map = discrCol.getDependentColumnDescriptorsMap(value);
            for (Column col : cols) {
                if (col.isMandatory()) {
                    continue;
                }
                Column.DependentColumnDescriptor desc = (Column.DependentColumnDescriptor)map.get(col.getObjectID());
                // Optional descriptors produce no constraint; the index is not advanced for them.
                if (desc != null && !desc.isDependAsMandatory()) {
                    continue;
                }
                // The index runs across all values and columns, so each written constraint gets a
                // distinct suffix.
                ++ind;
                String text = "";
                String cname = base_cname + ind;
                text = text + dcolname + " != " + discrCol.formatDiscriminatorValue(value) + " OR ";
                ModelIDObject colObject = storageDesign.getStorageObject(col.getObjectID());
                if (colObject == null) {
                    colObject = col;
                }
                String colname = storageDesign.getFormatedName(colObject);
                if (desc == null) {
                    text = text + " " + colname + " IS NULL ";
                } else if (desc.isDependAsMandatory()) {
                    text = text + " " + colname + " IS NOT NULL ";
                }
                String formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
                appendNewLine(oldbuffer, prettyPrint, 0);
                appendNewLine(oldbuffer, prettyPrint, 0);
                appendStringWithSpace(buffer, "ALTER");
                appendStringWithSpace(buffer, "TABLE");
                appendStringWithSpace(buffer, formattedLongName);
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "ADD"); //$NON-NLS-1$
                if (!cname.equals("") && (!cname.toUpperCase(Locale.ROOT).startsWith("SYS_") || 
                            storageDesign.getDesign().getSettings().isIncludeSystemNames()) && 
                        cname.length() <= constr_length) {
                    cname = storageDesign.getFormatedName(cname);
                    appendStringWithSpace(buffer, "CONSTRAINT");
                    appendStringWithSpace(buffer, cname);
                }
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "CHECK");
                appendStringWithSpace(buffer, '(');
                appendString(buffer, text);
                appendStringWithSpace(buffer, ')');
                String advancedComments = "Alter Table " + formattedLongName + " Add Check Constraint " + cname;
                sbuilder.appendToBuffer(oldbuffer, buffer, advancedComments);
                appendNewLine(buffer, prettyPrint, 0);
                buffer.append(terminaton_str);
                appendNewLine(buffer, prettyPrint, 0);
                sbuilder.appendToBuffer(oldbuffer, buffer, ""); //$NON-NLS-1$
                // A null status means the constraint is written without being counted.
                if (status != null) {
                    status.incrementAlterTable();
                }
            }
        }
    }

    /**
     * Uses the header only when the view's header is valid, by calling the two-argument version
     * with force false.
     */
    protected String getColumnList(TableView view) {
        return getColumnList(view, false);
    }

    /**
     * Builds "( A, B )" from the presentation names of the view elements, formatted by the view's
     * storage design. An empty string is returned for a BST view, for an invalid header without
     * force, or for a view with no elements.
     */
    protected String getColumnList(TableView view, boolean force) {
        String result = ""; //$NON-NLS-1$
        if (!view.isBST()) {
            ContainedObject[] elements = view.getElements();
            if (force || view.hasValidHeader()) {
                final StorageDesign storageDesign = getStorageDesign(view);
                final StringBuffer buffer = new StringBuffer();
                String headerAlias;
                for (int i = 0; i < elements.length; i++) {
                    headerAlias = ((AbstractViewElement) elements[i]).getPresentationName(true);
                    // The first element opens the parenthesis and each later one is introduced
                    // with a comma, so two elements give "( A, B )".
                    buffer.append(i == 0 ? '(' : ',');
                    buffer.append(' ');
                    buffer.append(storageDesign.getFormatedName(headerAlias));
                }
                if (buffer.length() > 0) {
                    buffer.append(' ');
                    buffer.append(')');
                    result = buffer.toString();
                }
            }
        }
        return result;
    }

    /**
     * Default hooks that return null; subclasses that emit separate constraint text override them.
     */
    public String appendConstraints(TableProxy tableProxy) { return null; }

    public String appendConstraints(TableViewProxy tableProxy) { return null; }

    /**
     * Each increment method forwards to the status from getStatus. Without a generator, that
     * status is a new object on every call.
     */
    protected void incrementErrors() {
        getStatus().incrementErrors();
    }

    protected void incrementWarnings() {
        getStatus().incrementWarnings();
    }

    protected void incrementCreateDatabase() {
        getStatus().incrementCreateDatabase();
    }

    protected void incrementCreateTable() {
        getStatus().incrementCreateTable();
    }

    protected void incrementCreateIndex() {
        getStatus().incrementCreateIndex();
    }

    protected void incrementCreateTablespace() {
        getStatus().incrementCreateTablespace();
    }

    protected void incrementCreateView() {
        getStatus().incrementCreateView();
    }

    protected void incrementAlterTable() {
        getStatus().incrementAlterTable();
    }

    protected void incrementAlterView() {
        getStatus().incrementAlterView();
    }

    protected void incrementCreateTrigger() {
        getStatus().incrementCreateTrigger();
    }
    protected void incrementORDSDropSchema() {
        getStatus().incrementORDSDropSchema();
    }
    protected void incrementORDSEnableSchema() {
        getStatus().incrementORDSEnableSchema();
    }
    protected void incrementORDSEnableObject() {
        getStatus().incrementORDSEnableObject();
    }
        
    protected void incrementAlterTrigger() {
        getStatus().incrementAlterTrigger();
    }

    protected void incrementCreatePackage() {
        getStatus().incrementCreatePackage();
    }

    protected void incrementCreateProc() {
        getStatus().incrementCreateProc();
    }

    protected void incrementCreateFunction() {
        getStatus().incrementCreateFunction();
    }

    protected void incrementCreatePackageBody() {
        getStatus().incrementCreatePackageBody();
    }

    protected void incrementCreateStructuredType() {
        getStatus().incrementCreateStructuredType();
    }

    protected void incrementCreateStructuredTypeBody() {
        getStatus().incrementCreateStructuredTypeBody();
    }

    protected void incrementCreateCollectionType() {
        getStatus().incrementCreateCollectionType();
    }

    protected void incrementCreateSynomym() {
        getStatus().incrementCreateSynomym();
    }

    protected void incrementCreateCluster() {
        getStatus().incrementCreateCluster();
    }

    protected void incrementCreateContext() {
        getStatus().incrementCreateContext();
    }

    protected void incrementCreateDimension() {
        getStatus().incrementCreateDimension();
    }

    protected void incrementCreateDirectory() {
        getStatus().incrementCreateDirectory();
    }

    protected void incrementCreateRole() {
        getStatus().incrementCreateRole();
    }

    protected void incrementCreateRollbackSegment() {
        getStatus().incrementCreateRollbackSegment();
    }

    protected void incrementCreateSequence() {
        getStatus().incrementCreateSequence();
    }

    protected void incrementCreateSnapshot() {
        getStatus().incrementCreateSnapshot();
    }

    protected void incrementCreateDiskgroup() {
        getStatus().incrementCreateDiskgroup();
    }

    protected void incrementCreateUser() {
        getStatus().incrementCreateUser();
    }

    protected void incrementRedactionPolicies() {
        getStatus().incrementRedactionPolicies();
    }

    protected void incrementTSDPPolicies() {
        getStatus().incrementTSDPPolicies();
    }

    protected void incrementDropTriggers() {
        getStatus().incrementDropTrigger();
    }

    protected void incrementDropProcedures() {
        getStatus().incrementDropProcedure();
    }

    protected void incrementDropSynonym() {
        getStatus().incrementDropSynonym();
    }

    protected void incrementDropSequence() {
        getStatus().incrementDropSequence();
    }

    protected void incrementDropTablespace() {
        getStatus().incrementDropTablespace();
    }
    /**
     * A non-null advanced generator switches appendToBuffer and appendBlockDefinitionToBuffer into
     * numbered-step output.
     */
    public DDLAdvancedGenerator getddlAdvancedGenenerator() {
        return getStatus().getddlAdvancedGenenerator();
    }

    /**
     * Current step number, read from the status. appendToBuffer writes it into both step markers
     * and then advances it.
     */
    public int getAdvancedStep() {
        return getStatus().advancedStep;
    }

    protected void incrementAdvancedStep() {
        getStatus().incrementAdvancedStep();
    }

    /**
     * Reads a static generation option, so the setting is the same for all builders.
     */
    public boolean isIncludeComments() {
        return DDLGenerationOptions.isIncludeComments();
    }

    /**
     * Sets the override that getStorageDesign uses for objects that are not StorageObjects
     * themselves.
     */
    public void setStorageDesign(StorageDesign storageDesign) {
        this.storageDesign = storageDesign;
    }

    /**
     * Fetches the status from the generator on every call. A new status is created when there is
     * no generator or the generator returns null, so the result is never null.
     */
    public DDLGenerationStatus getStatus() {
        if (getDDLGenerator() != null) {
            status = getDDLGenerator().getStatus();
        } else {
            status = new DDLGenerationStatus();
        }
        if (status == null) {
            status = new DDLGenerationStatus();
        }
        return status;
    }
}
