/*
 * Maps an implicit conversion between two scalar PL/SQL types to the set of PL/SQL exceptions it
 * may raise. conversionExceptions switches on the target's scalar class, handles BOOLEAN inline
 * and hands the other classes to one helper each, and each helper then switches on the source's
 * class. exceptionsFromMerge combines both directions. Non-scalar operands fall through to
 * IllegalArgumentException. Each returned EnumSet is newly built by EnumSet.of or noneOf, so
 * callers may add to it.
 */
package oracle.dbtools.app.injection0;

import java.util.EnumSet;

public class TypeConversion {

	/**
	 * A merge may convert either operand to the other's type, so the result is the union of both
	 * directions. For a numeric and a character scalar, character-to-numeric gives INVALID_NUMBER
	 * and VALUE_ERROR, numeric-to-character gives VALUE_ERROR, and the union holds both.
	 */
	static EnumSet<PlsqlException> exceptionsFromMerge(PlsqlType first, PlsqlType second) {
		EnumSet<PlsqlException> exceptions = conversionExceptions(first,second);
		// Adding to the first result is harmless because conversionExceptions builds a new set on
		// each call.
		exceptions.addAll(conversionExceptions(second,first));
		return(exceptions);
	}

	// exceptions that an implicit conversion between scalar types can raise
	static EnumSet<PlsqlException> conversionExceptions(PlsqlType from, PlsqlType to) {
		if( from instanceof PlsqlType.Scalar && to instanceof PlsqlType.Scalar ) {
			PlsqlType.Scalar tos = (PlsqlType.Scalar) to;
			PlsqlType.Scalar froms = (PlsqlType.Scalar) from;
			// The target's class picks the helper. A target class with no case here leaves the
			// switch and reaches the IllegalArgumentException below.
			switch(tos.getScalarClass()) {
			case BOOLEAN: {
				if( froms.getScalarClass() == PlsqlType.ScalarClass.BOOLEAN ) {
					return(EnumSet.<PlsqlException>noneOf(PlsqlException.class));
				} else {
					return(EnumSet.of(PlsqlException.VALUE_ERROR));
				}
			}
			case NUMERIC: {
				return(toNumericExceptions(froms,tos));
			}
			case CHARACTER: {
				return(toCharacterExceptions(froms,tos));
			}
			case DATETIME_INTERVAL: {
				return(toDateTimeExceptions(froms,tos));
			}
			case LOB: {
				return(toLobExceptions(froms,tos));
			}
			}
		}
		throw new IllegalArgumentException( "Unable to convert from " + from + " to " + to );
	}


	private static EnumSet<PlsqlException> toNumericExceptions(PlsqlType.Scalar from, PlsqlType.Scalar to ) {
		assert(to.getScalarClass()==PlsqlType.ScalarClass.NUMERIC);
		switch( from.getScalarClass() ) {
		case BOOLEAN:
			return(EnumSet.of(PlsqlException.INVALID_NUMBER,PlsqlException.VALUE_ERROR));
		case NUMERIC:
			// When both data types are equal, only narrowing matters: size 10 into size 5 gives
			// VALUE_ERROR, while 5 into 10 gives none.
			if( from.getDataType() == to.getDataType() ) {
				if( from.getDataType() == PlsqlType.DataType.NUMBER ) {
					if( to.getSize() < from.getSize() ) {
						return(EnumSet.of(PlsqlException.VALUE_ERROR));
					} else {
						return(EnumSet.<PlsqlException>noneOf(PlsqlException.class));
					}
				} else {
					if( to.getSize() < from.getSize() ) {
						return(EnumSet.of(PlsqlException.VALUE_ERROR));
					} else {
						return(EnumSet.<PlsqlException>noneOf(PlsqlException.class));
					}
				}
			} else if( from.getDataType() == PlsqlType.DataType.BINARY_FLOAT && to.getDataType() == PlsqlType.DataType.BINARY_DOUBLE ) {
				// BINARY_FLOAT to BINARY_DOUBLE is the only cross-type numeric pair treated as
				// raising nothing. Every other pair of differing numeric data types may raise
				// VALUE_ERROR.
				return(EnumSet.<PlsqlException>noneOf(PlsqlException.class));
			} else {
				return(EnumSet.of(PlsqlException.VALUE_ERROR));
			}
		case CHARACTER:
			return(EnumSet.of(PlsqlException.INVALID_NUMBER,PlsqlException.VALUE_ERROR));
		case DATETIME_INTERVAL:
			return(EnumSet.of(PlsqlException.INVALID_NUMBER));
		case LOB:
			return(EnumSet.of(PlsqlException.INVALID_NUMBER));
		}
		throw new NullPointerException("Unexpected ScalarClass " + from.getScalarClass());
	}


	private static EnumSet<PlsqlException> toCharacterExceptions(PlsqlType.Scalar from, PlsqlType.Scalar to) {
		assert(to.getScalarClass()==PlsqlType.ScalarClass.CHARACTER);
		switch( from.getScalarClass() ) {
		case BOOLEAN:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		case NUMERIC:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		case CHARACTER:
			// A character conversion raises nothing only when the data types match and the
			// target's sizeSafe accepts the source size. Any other character pair gives
			// VALUE_ERROR.
			if( from.getDataType() == to.getDataType() && to.sizeSafe(from.getSize()) ) {
				return(EnumSet.<PlsqlException>noneOf(PlsqlException.class));
			} else {
				return(EnumSet.of(PlsqlException.VALUE_ERROR));
			}
		case DATETIME_INTERVAL:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		case LOB:
			// Each listed LOB data type gives VALUE_ERROR. An unlisted LOB data type throws
			// instead.
			switch( from.getDataType() ) {
			case BFILE:
				return(EnumSet.of(PlsqlException.VALUE_ERROR));
			case BLOB:
				return(EnumSet.of(PlsqlException.VALUE_ERROR));
			case CLOB:
				return(EnumSet.of(PlsqlException.VALUE_ERROR));
			case NCLOB:
				return(EnumSet.of(PlsqlException.VALUE_ERROR));
			default:
				throw new NullPointerException("Unexpected DataType " + from.getDataType());
			}
		}
		throw new NullPointerException("Unexpected ScalarClass " + from.getScalarClass());
	}

	private static EnumSet<PlsqlException> toDateTimeExceptions(PlsqlType.Scalar from, PlsqlType.Scalar to) {
		assert(to.getScalarClass()==PlsqlType.ScalarClass.DATETIME_INTERVAL);
		// TODO need datetime size
		switch( from.getScalarClass() ) {
		case BOOLEAN:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		case NUMERIC:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		case CHARACTER:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		case DATETIME_INTERVAL:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		case LOB:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		}
		throw new NullPointerException("Unexpected ScalarClass " + from.getScalarClass());
	}

	private static EnumSet<PlsqlException> toLobExceptions(PlsqlType.Scalar from, PlsqlType.Scalar to) {
		assert(to.getScalarClass()==PlsqlType.ScalarClass.LOB);
		switch( from.getScalarClass() ) {
		case BOOLEAN:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		case NUMERIC:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		case CHARACTER:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		case DATETIME_INTERVAL:
			return(EnumSet.of(PlsqlException.VALUE_ERROR));
		case LOB:
			// A same-type LOB that fits raises nothing. For example, size 100 into size 50 gives
			// VALUE_ERROR, while 50 into 100 gives none.
			if( from.getDataType() == to.getDataType() && from.getSize() <= to.getSize() ) {
				return(EnumSet.<PlsqlException>noneOf(PlsqlException.class));
			} else {
				return(EnumSet.of(PlsqlException.VALUE_ERROR));
			}
		}
		throw new NullPointerException("Unexpected ScalarClass " + from.getScalarClass());
	}



}
