/*
 * Maps each predefined PL/SQL exception to the set of operation kinds (Cause) that can raise it,
 * and builds the reverse index from cause to exceptions once in a static initializer. The mapping
 * is literal: ANY is a cause like any other, so exceptionsFrom(DIVISION) gives only ZERO_DIVIDE
 * and not the exceptions listed under ANY.
 */
package oracle.dbtools.app.injection0;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

public enum PlsqlException {
      ACCESS_INTO_NULL(Cause.RECORD_ASSIGNMENT)
    , CASE_NOT_FOUND(Cause.CASE_WITHOUT_ELSE)
    , COLLECTION_IS_NULL(Cause.COLLECTION)
    , CURSOR_ALREADY_OPEN(Cause.CURSOR_OPEN)
    , DUP_VAL_ON_INDEX(Cause.SQL_INSERT)
    , INVALID_CURSOR(Cause.CURSOR_ANY)
    , INVALID_NUMBER(Cause.CONVERSION_TO_NUMBER)
    , NO_DATA_FOUND(EnumSet.of(Cause.SINGLE_ROW_SELECT, Cause.NESTED_TABLE_READ, Cause.ASSOCIATIVE_ARRAY_READ))
    , PROGRAM_ERROR(Cause.ANY)
    , ROWTYPE_MISMATCH(Cause.CURSOR_ASSIGNMENT)
    , STORAGE_ERROR(Cause.ANY)
    , SUBSCRIPT_BEYOND_COUNT(EnumSet.of(Cause.NESTED_TABLE_READ, Cause.VARRAY_READ))
    , SUBSCRIPT_OUTSIDE_LIMIT(EnumSet.of(Cause.NESTED_TABLE_READ, Cause.VARRAY_READ))
    , SYS_INVALID_ROWID(Cause.CONVERSION_TO_ROWID)
    , TOO_MANY_ROWS(Cause.SINGLE_ROW_SELECT)
    , VALUE_ERROR(Cause.CONVERSION)
    , ZERO_DIVIDE(Cause.DIVISION)
    , TIMEOUT_ON_RESOURCE(Cause.SQL)
    , NOT_LOGGED_ON(Cause.SQL)
    , LOGIN_DENIED(Cause.SQL)
    , SELF_IS_NULL(Cause.MEMBER_CALL)
    , USERENV_COMMITSCN_ERROR(Cause.SQL)
    , NO_DATA_NEEDED(Cause.SQL)
    , USER_DECLARED(Cause.EXPLICIT_THROW)
    ;
    private final EnumSet<Cause>                           causes;

    /**
     * Reverse index filled by the static block. exceptionsFrom(NESTED_TABLE_READ) gives
     * NO_DATA_FOUND, SUBSCRIPT_BEYOND_COUNT and SUBSCRIPT_OUTSIDE_LIMIT.
     */
    private static final HashMap<Cause,EnumSet<PlsqlException>> exceptionsFromCause  = new HashMap<>();
    
    static {
        // Every cause gets an empty set first, so exceptionsFrom returns a set and not null for
        // any Cause value, and the loop below can add to it without checks.
        for(Cause cause: Cause.values()){
            exceptionsFromCause.put(cause, EnumSet.noneOf(PlsqlException.class));
        }
        for(PlsqlException exception: PlsqlException.values()) {
            for(Cause cause: exception.getCauses()){
                EnumSet<PlsqlException> prev = exceptionsFromCause.get(cause);
                prev.add(exception);
            }
        }
    }
    
    Set<Cause> getCauses()  { return causes; }
    /**
     * Returns the set stored in the index itself, so a caller that changes it changes what later
     * callers see.
     */
    static EnumSet<PlsqlException>  exceptionsFrom(Cause cause)   { return exceptionsFromCause.get(cause); }
        
    PlsqlException(Cause cause) {
        causes = EnumSet.of(cause);
    }
    /**
     * Keeps the given set as it is, without copying it.
     */
    PlsqlException(EnumSet<Cause> set) {
        causes = set;
    }
    
    enum Cause {
        ANY,
        
        // Scalars 
        DIVISION,
        CONVERSION,
        CONVERSION_TO_NUMBER,
        CONVERSION_TO_ROWID,
        
        RECORD_ASSIGNMENT,
        CASE_WITHOUT_ELSE,
        
        // Collections
        COLLECTION,
        NESTED_TABLE_READ,
        VARRAY_READ,
        ASSOCIATIVE_ARRAY_READ,
        
        // Cursors
        CURSOR_OPEN,
        CURSOR_ASSIGNMENT,
        CURSOR_ANY,
        
        // DB or dynamic sql exceptions
        SQL,
        SQL_INSERT,
        SINGLE_ROW_SELECT,
        
        // Objects
        MEMBER_CALL,

        // User-defined exception
        EXPLICIT_THROW
    }
}
