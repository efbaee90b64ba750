package oracle.dataingest.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.dataingest.parser.model.InvalidTokenException;
import oracle.dataingest.parser.model.Token;
import oracle.dataingest.parser.model.TokenTypeUtil;

/**
 * Checks a user's WHERE clause filter before it is put into a query: the filter is split into
 * tokens, and each must be a column of the table (quoted names as given), a number, a quoted
 * literal, an operator or a permitted SQL keyword; a blacklisted word (DROP, DELETE, ...) or any
 * other token refuses it.
 */
public class ValidationTokenParser {

    /** The result of a filter whose tokens are all permitted. */
    public static final int VALID = 0;

    /** The result of a filter with a quoted literal or name that is not closed. */
    public static final int UNTERMINATED_QUOTE = 3;

    /**
     * @param filter      the filter, with or without its leading WHERE; null for none
     * @param columnNames the table's column names, each in double quotes
     */
    public ValidationTokenParser(String filter, List<String> columnNames) {
        // A null filter becomes "", which gives no tokens, so validate() returns VALID.
        this.filter = filter == null ? "" : filter;
        this.columnNames = columnNames;
    }

    /**
     * Tokens are classified in order and the first refused one ends the check, so the result
     * always names the earliest bad token. An unclosed quote is caught before any token is
     * classified.
     */
    public ValidationResult validate() {
        ValidationResult result = new ValidationResult();
        List<Token> tokens;
        try {
            tokens = tokens(filter);
        } catch (InvalidTokenException e) {
            return result.invalid(e);
        }
        for (Token token : tokens) {
            try {
                token.classifyToken(columnNames);
            } catch (InvalidTokenException e) {
                return result.invalid(e);
            }
        }
        return result;
    }

    /**
     * @return the filter's tokens; quoted literals, the N of an NCHAR literal and the dots of
     *         qualified names are typed as they are found, the others are left to classify
     */
    static List<Token> tokens(String text) throws InvalidTokenException {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // Each token keeps its quotes, e.g. 'a''b' or "Col". Only single-quoted text is typed
            // here. Double-quoted text is left to classifyToken, where it must match a column name
            // as given.
            if (c == '\'' || c == '"') {
                i = closingQuote(text, i);
                if (i < 0) {
                    // The token is the rest of the filter from the opening quote, e.g. "x = 'ab"
                    // gives 'ab.
                    Token token = new Token(text.substring(start));
                    throw new InvalidTokenException(UNTERMINATED_QUOTE,
                            String.format(UNTERMINATED_MESSAGE, token.getValue()), token);
                }
                String quoted = text.substring(start, i);
                tokens.add(c == '"' ? new Token(quoted) : new Token(quoted, TokenTypeUtil.SINGLE_QUOTED_TOKEN));
            } else if ((c == 'N' || c == 'n') && i + 1 < n && text.charAt(i + 1) == '\'') {
                tokens.add(new Token(text.substring(i, ++i), TokenTypeUtil.NCHAR_LITERAL_PREFIX));
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
                // Digits and dots are taken as they come, e.g. 1.5e-3f is one token. Whether the
                // number is well formed is left to classification.
                while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                // The e is taken even with no digits after it, so 2e is one token.
                if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
                    i++;
                    if (i < n && (text.charAt(i) == '+' || text.charAt(i) == '-')) {
                        i++;
                    }
                    while (i < n && Character.isDigit(text.charAt(i))) {
                        i++;
                    }
                }
                if (i < n && (text.charAt(i) == 'f' || text.charAt(i) == 'F')) {
                    i++;
                }
                tokens.add(new Token(text.substring(start, i)));
            } else if (Character.isLetter(c) || c == '_') {
                while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || "_$#".indexOf(text.charAt(i)) >= 0)) {
                    i++;
                }
                tokens.add(new Token(text.substring(start, i)));
            } else if (c == '.') {
                // Qualified names split at the dot: t.col gives t, . and col.
                tokens.add(new Token(text.substring(i, ++i), TokenTypeUtil.DB_OBJECT_SEPARATOR));
            } else {
                // At the last character the pair is "", which is not in PAIRS, so one character is
                // taken. Every branch moves i forward by at least one, so the loop ends.
                String pair = i + 1 < n ? text.substring(i, i + 2) : "";
                i += PAIRS.contains(pair) ? 2 : 1;
                tokens.add(new Token(text.substring(start, i)));
            }
        }
        return tokens;
    }

    /**
     * @return the index after the quote that closes the one at start (a doubled quote is part of
     *         the text); -1 when there is none
     */
    private static int closingQuote(String text, int start) {
        // The scan starts after the opening quote. A doubled quote skips both characters, so
        // 'it''s' returns the index after its last quote.
        char quote = text.charAt(start);
        for (int i = start + 1; i < text.length(); i++) {
            if (text.charAt(i) == quote) {
                if (i + 1 < text.length() && text.charAt(i + 1) == quote) {
                    i++;
                } else {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * The outcome of a validation: {@link #VALID}, else the code of the first token refused, its
     * message and the token.
     */
    public static class ValidationResult {

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        /**
         * @return why the filter was refused; empty when it was not
         */
        public String getInjectionResultText() {
            return injectionResultText;
        }

        /**
         * @return the error of the filter's trial query, when one was run and failed
         */
        public String getValidationResultText() {
            return validationResultText;
        }

        public void setValidationResultText(String validationResultText) {
            this.validationResultText = validationResultText;
        }

        /**
         * @return the token refused; an empty token when none was
         */
        public Token getInvalidToken() {
            return invalidToken;
        }

        /**
         * This records the first refused token and returns this, so validate() can return it
         * directly.
         */
        ValidationResult invalid(InvalidTokenException e) {
            result = e.getErrorCode();
            injectionResultText = e.getMessage();
            invalidToken = e.getToken();
            return this;
        }

        /**
         * A new result reads VALID, with empty texts and an empty token.
         */
        private int result = VALID;
        private String injectionResultText = "";
        private String validationResultText = "";
        private Token invalidToken = new Token();
    }

    private static final List<String> PAIRS = List.of("||", "!=", "<=", ">=", "<>", "^=", "--", "/*", "*/");

    private static final String UNTERMINATED_MESSAGE = "The where clause filter contains the quoted text %s, which is not closed.";

    private final String filter;
    private final List<String> columnNames;
}
