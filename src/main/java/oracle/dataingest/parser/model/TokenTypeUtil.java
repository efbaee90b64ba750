/*
 * Defines the bit flags that describe what kind of WHERE clause token a value is, plus a mask of
 * the flags that count as acceptable. Token ORs these flags into its type as each classification
 * test matches, and classifyToken ANDs the type with MASK_VALID_TOKEN: a nonzero result returns at
 * once, while zero after all tests raises InvalidTokenException.
 */
package oracle.dataingest.parser.model;

/**
 * Utility class that encapsulates the different types that can be associated
 * with a WHERE clause token.  These static members can be bitwise OR'd 
 * together and used to track the potential types of subsets of the WHERE
 * clause.
 */
public class TokenTypeUtil
   {
   /**
    * Each flag is a distinct single bit from 0x1 to 0x100000, so flags combine without collision;
    * for example "<=" yields OPERATOR_TOKEN | COMPARISON_TOKEN = 0x28. A new flag must take an
    * unused bit.
    */
   public final static int COLUMN_TOKEN           = 0x00000001,
                           ALPHABETIC_TOKEN       = 0x00000002,
                           NUMERIC_TOKEN          = 0x00000004,

                           OPERATOR_TOKEN         = 0x00000008,  
                                                          
                           NUMERIC_OPERATOR_TOKEN = 0x00000010,
                           COMPARISON_TOKEN       = 0x00000020, 
                           CONCATENATION_TOKEN    = 0x00000040, 
                           LOGICAL_TOKEN          = 0x00000080,
                           COMMA_TOKEN            = 0x00000100,
                           SINGLE_QUOTED_TOKEN    = 0x00000200,
                           DOUBLE_QUOTED_TOKEN    = 0x00000400,
                           FUNCTION_TOKEN         = 0x00000800,
                           OPEN_PAREN_TOKEN       = 0x00001000,
                           CLOSE_PAREN_TOKEN      = 0x00002000,
                           OPEN_BRACKET_TOKEN     = 0x00004000,
                           CLOSE_BRACKET_TOKEN    = 0x00008000,


                           GENERIC_TOKEN          = 0x00010000,

                           BLACKLIST_TOKEN        = 0x00020000,
                           WHITELIST_TOKEN        = 0x00040000,
                           NCHAR_LITERAL_PREFIX                = 0x00080000,
                           DB_OBJECT_SEPARATOR       = 0x00100000;

   /**
    * ALPHABETIC_TOKEN, DOUBLE_QUOTED_TOKEN, FUNCTION_TOKEN, GENERIC_TOKEN and BLACKLIST_TOKEN are
    * left out. A Token built with the default GENERIC_TOKEN type (0x10000) therefore masks to zero
    * and goes through every test, while one already marked WHITELIST_TOKEN (0x40000)
    * short-circuits.
    */
   public final static long MASK_VALID_TOKEN      = COLUMN_TOKEN |
                                                       NUMERIC_TOKEN |
                                                       OPERATOR_TOKEN |
                                                       NUMERIC_OPERATOR_TOKEN |
                                                       COMPARISON_TOKEN |
                                                       CONCATENATION_TOKEN |
                                                       LOGICAL_TOKEN |
                                                       COMMA_TOKEN |
                                                       SINGLE_QUOTED_TOKEN |
                                                       OPEN_PAREN_TOKEN |
                                                       CLOSE_PAREN_TOKEN |
                                                       OPEN_BRACKET_TOKEN |
                                                       CLOSE_BRACKET_TOKEN |
                                                       WHITELIST_TOKEN |
                                                       NCHAR_LITERAL_PREFIX |
                                                       DB_OBJECT_SEPARATOR;
   }
