/*
 * Stand-in for the token kinds of the program's SQL/PL-SQL lexer (the parser engine is not rebuilt;
 * see README, "Stand-ins").
 */
package oracle.dbtools.parser;

public enum Token {
    QUOTED_STRING, DQUOTED_STRING, WS, COMMENT, LINE_COMMENT, IDENTIFIER, DIGITS, OPERATION, INCOMPLETE
}
