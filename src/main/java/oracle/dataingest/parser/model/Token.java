package oracle.dataingest.parser.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class that tracks the value and the possible types for the token.
 *
 */
public class Token
{
   /**
    * Original text as given. Checks upper-case it themselves; only a quoted column name is
    * compared case-sensitively.
    */
   private String value;
   private int    tokenType;
   /**
    * Cached from value at construction; setValue does not update it, so the operator and numeric
    * checks still use the old length.
    */
   private int    tokenLen;
   private boolean valid;
   /**
    * Number of string comparisons the last isOnWhiteList call made, including the final checks of
    * the two remaining end points.
    */
   private int numberOfWhiteListCompares;

   /**
    * Single-character operators; isBasicOperatorOrComma matches only a token of length 1 against
    * this set.
    */
   private final static String ALL_BASIC_OPERATORS =
      "+-*/()[]<>!^=";

    private final static String[] LOGICAL_OPERATORS = 
      new String[] {"AND", "OR", "NOT"};

   /**
    * Every character of a numeric token must come from this set; isCurrentCharNumeric then checks
    * where each one sits.
    */
   private final static String NUMERIC_CHARACTERS = 
      "-+.0123456789eEfF";
   private final static String CONCAT_OPERATOR = "||";
   private final static String COMMA = ",";

   /**
    * Compared after upper-casing, so "drop" and "Drop" are also rejected. Matched against the
    * whole token only, not substrings.
    */
   private final static String [] BLACKLIST = {
      "ALTER", 
      "INSERT",
      "UPDATE",
      "UPSERT",
      "MERGE",
      "DELETE",
      "TRUNCATE",
      "CREATE",
      "DROP",
      "GRANT",
      "REVOKE",
      "DECLARE",
      "BEGIN"
   };
   
    private final static String INVALID_TOKEN_ERROR_MESSAGE =
            "The where clause filter contains the SQL text value of '%s' which is not permitted.";
 
   public Token() 
   { this(""); }

   public Token(String value)
   { this(value, TokenTypeUtil.GENERIC_TOKEN); }

   /**
    * value must be non-null, because its length is read here. Tokens start valid until the
    * blacklist check marks them otherwise.
    */
   public Token(String value, int tokenType) {
      this.value = value;
      this.tokenLen = value.length();
      this.tokenType = tokenType;
      this.valid = true;
    }

   /**
    * Method for classifying the token as to what type it is.  Each matching test
    * sets its type bit on the token.
    *
    * @return  the resulting token type bits
    * @throws  InvalidTokenException if the token is on the blacklist or matches no permitted type
    */
   public int classifyToken (List<String> doubleQuotedColumnNames) throws InvalidTokenException
   {
      // If a valid type is already set, short circuit the rest of the tests
      if ((TokenTypeUtil.MASK_VALID_TOKEN & tokenType) > 0)
         return tokenType;

      // The blacklist runs before any other test, so a blacklisted word is rejected even if it
      // also appears as a keyword or column name.
      if (isOnBlackList()) {
         throw new InvalidTokenException(1,
                                         String.format(INVALID_TOKEN_ERROR_MESSAGE, this.value),
                                         this);
      }
      else if (!isNumeric() &&
               !isConcatenationOperator() &&
               !isBasicOperatorOrComma() &&
               !isLogicalOperator() &&
               !isColumnName(doubleQuotedColumnNames) &&
               !isOnWhiteList() && 
               ((TokenTypeUtil.MASK_VALID_TOKEN & tokenType) == 0) 
              ) {
         // Error code 2 means the token matched no allowed category; code 1 means it is
         // blacklisted.
         throw new InvalidTokenException(2,
                                         String.format(INVALID_TOKEN_ERROR_MESSAGE, this.value),
                                         this);
      }

      return tokenType;
   }
   
   public int getNumberOfWhiteListCompares() {
      return numberOfWhiteListCompares;
   }

   public int getTokenLen()
   { return tokenLen; }

   public int getTokenType()
   { return tokenType; }

   public String getValue()
   { return value; }

   /**
    * Method to check the static list of SQL Keywords using a binary search.  
    *
    * @return  true if the token's value matches a keyword; false otherwise.
    */
    public boolean isOnWhiteList() 
   {
      // Keywords are compared in upper case, so the sorted list must hold upper-case entries for
      // matches to be found.
      String tokenStr = value.toUpperCase();
      List<String> sortedSQLKeywordList = Arrays.asList(SQLKeywordUtil.SQL_KEYWORDS);
      // Arrays.asList is backed by SQL_KEYWORDS, so this sort reorders that shared array in place.
      Collections.sort(sortedSQLKeywordList);
      String[] sqlWhiteListKeywords = sortedSQLKeywordList.stream().toArray(String[] ::new);

      // Indexes are kept as doubles and floored, so midpoints round down. With 9 keywords the
      // search starts at index 4.
      double currentIndex = Math.floor(sqlWhiteListKeywords.length / 2D); 
      double firstIndex = 0D;
      double lastIndex = sqlWhiteListKeywords.length - 1D;
      
      int compareResult = tokenStr.compareTo(sqlWhiteListKeywords[(int) currentIndex]);
      int compareCount = 1;

      while (true) {
         if (compareResult == 0) {
            tokenType |= TokenTypeUtil.WHITELIST_TOKEN;
            numberOfWhiteListCompares = compareCount;
            return true;
         }

         if (compareResult < 0) {
            // The current index stays inside the new range rather than being excluded. The loop
            // therefore stops when the range narrows to two neighbours instead of zero.
            lastIndex = currentIndex;
            currentIndex = Math.floor((currentIndex + firstIndex) / 2D);
         }
         else {
            firstIndex = currentIndex;
            currentIndex = Math.floor((lastIndex + currentIndex) / 2D);
         }

         // The threshold is slightly above 1 so that adjacent indexes (gap exactly 1.0) end the
         // loop and fall through to the end-point checks.
         if (lastIndex - firstIndex > 1.01) {
            compareResult = tokenStr.compareTo(sqlWhiteListKeywords[(int) currentIndex]);
            compareCount++;
         }
         else
            break;
      }

      // The loop never compares the two bracketing indexes once they become adjacent, so both are
      // tested here. Each test adds one to the count.
      int compareResultFirst = tokenStr.compareTo(sqlWhiteListKeywords[(int) firstIndex]);
      if (compareResultFirst == 0) {
         tokenType |= TokenTypeUtil.WHITELIST_TOKEN;
         compareCount++;
         numberOfWhiteListCompares = compareCount;
         return true;
      }
      
      int compareResultLast = tokenStr.compareTo(sqlWhiteListKeywords[(int) lastIndex]);
      if (compareResultLast == 0) {
         tokenType |= TokenTypeUtil.WHITELIST_TOKEN;
         compareCount++;
         numberOfWhiteListCompares = compareCount;
         return true;
      }

      numberOfWhiteListCompares = compareCount;
      return false;
   }
   
   public boolean isValidState()
   { return valid; }

   public void setNumberOfWhiteListCompares(int numberOfWhiteListCompares) {
      this.numberOfWhiteListCompares = numberOfWhiteListCompares;
   }
   
   public void setTokenLen(int tokenLen)
   { this.tokenLen = tokenLen; }

   public void setTokenType(int tokenType)
   { this.tokenType = tokenType; }

   public void setValidState(boolean validState)
   { valid = validState; }

   /**
    * Allows setting the value of the token after it has been created.
    *
    * @param   value   The string to assign as the value of the token
    */
   public void setValue(String value)
   { this.value = value; }

   /**
    * Method to test if the token is a Basic Operator or a comma.  
    *
    * @return  true if it is either; false otherwise.
    */
   private boolean isBasicOperatorOrComma() 
   {
      //if there is more than a single token character, this can't be a basic operator
      if (tokenLen == 1) {  
         // Only one character, so a multi-character string like "+-" is never treated as an
         // operator here.
         char singleCharacterToken = value.charAt(0);
         if (ALL_BASIC_OPERATORS.indexOf(singleCharacterToken) >= 0) {
            tokenType |= TokenTypeUtil.OPERATOR_TOKEN;
            // OPERATOR_TOKEN is already set, and the case adds a sub-type bit. '!' and '^' alone
            // get no sub-type.
            switch (singleCharacterToken) { 
               case '-':
               case '+':
               case '/':
               case '*':
                  tokenType |= TokenTypeUtil.NUMERIC_OPERATOR_TOKEN;
                  break;
               case '<':
               case '=':
               case '>':
                  tokenType |= TokenTypeUtil.COMPARISON_TOKEN;
                  break;
               case '(':
                  tokenType |= TokenTypeUtil.OPEN_PAREN_TOKEN;
                  break;
               case ')':
                  tokenType |= TokenTypeUtil.CLOSE_PAREN_TOKEN;
                  break;
               case '[':
                  tokenType |= TokenTypeUtil.OPEN_BRACKET_TOKEN;
                  break;
               case ']':
                  tokenType |= TokenTypeUtil.CLOSE_BRACKET_TOKEN;
                  break;
            }
            
            return true;
         }
         else if (value.equals(COMMA)) {
            tokenType |= TokenTypeUtil.COMMA_TOKEN;
            return true;
         }
      }
      else if (value.equals(CONCAT_OPERATOR)) {
         tokenType |= (TokenTypeUtil.OPERATOR_TOKEN | TokenTypeUtil.CONCATENATION_TOKEN);
      }
      else if (tokenLen == 2) {
         switch (value) { 
            case "!=":
            case "<=":
            case ">=":
            case "<>":
            case "^=":
               tokenType |= (TokenTypeUtil.OPERATOR_TOKEN | TokenTypeUtil.COMPARISON_TOKEN);
               return true;
            default:
               break;
         }
      }

      return false;
   }

   /**
    * Method to test if the token is a valid column name.  The value of the token must equal 
    * one of the names in the list of column names provided.  Unlike non-quoted column names 
    * that are folded to upper case, double-quoted column names are case sensitive.  Therefore,
    * if the name is quoted it must match exactly. 
    *
    * @return  true if it is; false otherwise
    */
   private boolean isColumnName(List<String> doubleQuotedColumnNames) 
   {  
      boolean isValueDoubleQuoted = false;
      
      // A value counts as quoted only if it both starts and ends with a double quote. A lone '"'
      // also passes this test.
      if (value.startsWith("\"") && value.endsWith("\"")) {
          isValueDoubleQuoted = true;
      }
      
      String compareValue = value;
      
      if (!isValueDoubleQuoted) {
         compareValue = value.toUpperCase();
      }

      // Each list entry is taken to include its surrounding quotes. An unquoted token is
      // upper-cased and compared with the entry minus its first and last character. For example,
      // token name matches entry "NAME", but not "Name".
      for (int i = 0; i < doubleQuotedColumnNames.size(); i++) { 
        String nextColumnName = doubleQuotedColumnNames.get(i);
        int len = nextColumnName.length();
      if (!isValueDoubleQuoted) {
            if (compareValue.equals(doubleQuotedColumnNames.get(i).substring(1,len - 1))) {
             this.tokenType |= TokenTypeUtil.COLUMN_TOKEN;
             return true;
            }
         }
         else {
              // A quoted token must equal the whole entry, quotes included, with case kept.
              if (compareValue.equals(doubleQuotedColumnNames.get(i).substring(0, len))) {
             this.tokenType |= TokenTypeUtil.COLUMN_TOKEN;
             return true;
            }
         }
        }

      return false;
   }

   /**
    * Method to test if the token is a concatenation operator.  
    *
    * @return  true if so; false otherwise
    */
   private boolean isConcatenationOperator() 
   {
      if (value.equals(CONCAT_OPERATOR)) {
         tokenType |= TokenTypeUtil.CONCATENATION_TOKEN;
         return true;
      }

      return false;
   }

   /**
    * Method to test if the current char is a numeric.
    *
    * @return  true if so; false otherwise
    */
   private boolean isCurrentCharNumeric(char lastChar, char currentChar, char nextChar) {
       boolean result = false;
       
       if (isDigit(currentChar)) {
           result = true;
       }
       else if ((currentChar == '-' || currentChar == '+') && (isDigit(nextChar) || nextChar == '.')) {
           /*
            * This section handles sign characters in front of a number or a dot and can be both a - or a + sign.
            * 
            * Example:
            * -123.123 <-- - is current, 1 is next
            * +.123 <-- + is current, . is next 
            */
           result = true;
       }
       else if ((currentChar == '-' || currentChar == '+') && isDigit(nextChar) && (lastChar == 'E' || lastChar == 'e')) {
           /*
            * This section handles sign characters between a number and the E character for 
            * an exponential number and can be both a - or a + sign.
            * 
            * Example:
            * 1234.1234e-234 <-- the current char is the -, the next is 2 and the last is the e. 
            */
          result = true;
       }
       else if ((lastChar == '\0' || isDigit(lastChar) || lastChar == '-' || lastChar == '+') && 
                (currentChar == '.' && (isDigit(nextChar) || nextChar == '\0'))) {
           /*
            *  Dot character can be the first character (not preceded with a 0 as in 0.12312)
            *  or preceded by a number or a sign char and must have a number after it 
            *  OR no character (this is for cases where we are at the end of the token).
            *  Example 0.5  -.5 +.5
            */
           result = true;
       }
       else if (isDigit(lastChar) && (nextChar == '+' || nextChar == '-') && (currentChar == 'E' || currentChar == 'e')) {
           /*
            * This section handles a char E since this char sign can be both a E or e char
            * when preceeding an exponential number.
            * 
            * Example:
            * 1234.1234e-234 <-- the current char is the e, the next is - and the last is the 4. 
            */
           result = true;
       }
       else if (isDigit(lastChar) && nextChar == '\0' && (currentChar == 'F' || currentChar == 'f')) {
           /*
            * This section checks if this char was a F or f char at the end of a numeric column.
            * 
            * Example: 5.5f
            * 
            * Checks if the last char is a digit, the next char is empty (there is no next char)
            * and the current char is F or f.
            */
           result = true;
       }

       return result;
   }

   /**
    * Method to test whether the current char is a digit (0-9) and return true
    * if so. Otherwise, return false.
    * 
    * @param checkChar the char to check
    * @return true if the char is a digit (0-9) and false otherwise.
    */
   private boolean isDigit(char checkChar) {
       boolean result = false;
       
       if (checkChar >= '0' && checkChar <= '9') {
           result = true;
       }
       
       return result;
   }
   
   /**
    * Method to test if the token is a logical operator.
    *
    * @return  true if so; false otherwise
    */
   private boolean isLogicalOperator() {
      String upperValue = value.toUpperCase();

      for (int i = 0; i < LOGICAL_OPERATORS.length; i++) { 
         if (upperValue.equals(LOGICAL_OPERATORS[i])) {
            tokenType |= TokenTypeUtil.LOGICAL_TOKEN;
         return true;
         }
      }

      return false;
   }

   /**
    * Method to test if the token contains a valid number.
    *
    * @return  true if so, false if it's not
    */
   private boolean isNumeric() {
      // '\0' marks "no neighbour" at either end of the token. lastChar always holds the raw
      // previous character.
      char lastChar = '\0';
      char currentChar = '\0';
      char nextChar = '\0';
      
      // An empty token skips the loop and is classified as numeric.
      for (int i = 0; i < tokenLen; i++) { 
         // Early rejection before the position rules run.
         if (NUMERIC_CHARACTERS.indexOf(value.charAt(i)) == -1) {
            return false;
         }
         
         currentChar = value.charAt(i);
         
         if (i < tokenLen - 1) {
             nextChar = value.charAt(i + 1);
         }
         else {
             nextChar = '\0';
         }
         
         if (!isCurrentCharNumeric(lastChar, currentChar, nextChar)) {
             return false;
         }
         
         lastChar = currentChar;
      }
      
      tokenType |= TokenTypeUtil.NUMERIC_TOKEN;
      return true;
   } 

   /**
    * Method to test if the token contains a word that is on the list of words
    * that are invalid in our api. 
    *
    * @return  true if so; false otherwise
    */
   private boolean isOnBlackList() {
       String tokenStr = value.toUpperCase();

       //Iterates through the array of words until finds matches
       for (int i = 0; i < BLACKLIST.length; i++) {
           if (tokenStr.equals(BLACKLIST[i])) {
               tokenType |= TokenTypeUtil.BLACKLIST_TOKEN;
               // Only the blacklist marks a token invalid; no other path in this class clears
               // valid.
               valid = false;
            return true;
            }
        }

      return false;
   } 


}
