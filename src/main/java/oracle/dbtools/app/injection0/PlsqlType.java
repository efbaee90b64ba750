/*
 * Models PL/SQL types for the injection analysis: a base type that can name the type it is a
 * subtype of, plus scalar, function and exception kinds. Scalars carry a data type, whose class
 * decides injectability, and an optional size. Functions carry parameters and the parameter
 * indexes that the safety of their return value depends on. Only a Scalar whose data type is in
 * the CHARACTER class reports itself as injectable; every other kind answers false.
 */
package oracle.dbtools.app.injection0;

import java.util.ArrayList;
import java.util.List;

public class PlsqlType {
    private final PlsqlType subtypeOf;

    enum CLASS {
        SCALAR
        , COLLECTION
        , RECORD
        , FUNCTION
        , EXCEPTION
    }

    public PlsqlType(PlsqlType subtypeOf) {
        this.subtypeOf = subtypeOf;
    }

    public boolean isInjectable() {
        return false;
    }

    @Override
    public String toString() {
        return "subtype of " + subtypeOf;
    }

    public static class Scalar extends PlsqlType {
        private final DataType  dataType;
        private final int        size; // negative when unknown

        Scalar(DataType dataType, int size) {
            super(null);
            this.dataType = dataType;
            this.size = size;
        }

        Scalar(DataType dataType) {
            this(dataType, -1);
        }

        DataType getDataType() {
            return dataType;
        }

        ScalarClass getScalarClass() {
            return dataType.getScalarClass();
        }

        int getSize() {
            return size;
        }

        /**
         * True only when both sizes are known and fromSize is no larger than this type's size.
         * With size 10, fromSize 8 gives true and fromSize 12 gives false. Size -1 on either side
         * gives false.
         */
        boolean sizeSafe(int fromSize) {
            if (size < 0 || fromSize < 0 || fromSize > size)
                return false;
            return true;
        }

        public boolean isInjectable() {
            return getScalarClass() == ScalarClass.CHARACTER;
        }

        @Override
        public String toString() {
            return dataType + (size >= 0 ? (" [" + size + "]") : "");
        }

    }

    enum ScalarClass {
        NUMERIC, CHARACTER, BOOLEAN, DATETIME_INTERVAL, LOB,
    };

    enum DataType {
        PLS_INTEGER(ScalarClass.NUMERIC), BINARY_INTEGER(ScalarClass.NUMERIC), BINARY_FLOAT(ScalarClass.NUMERIC), BINARY_DOUBLE(ScalarClass.NUMERIC), NUMBER(ScalarClass.NUMERIC),

        /**
         * RAW, ROWID and UROWID sit in the CHARACTER class, so scalars of these types count as
         * injectable too.
         */
        CHAR(ScalarClass.CHARACTER), VARCHAR2(ScalarClass.CHARACTER), RAW(ScalarClass.CHARACTER), NCHAR(ScalarClass.CHARACTER), NVARCHAR2(ScalarClass.CHARACTER),
        LONG(ScalarClass.CHARACTER), LONG_RAW(ScalarClass.CHARACTER), ROWID(ScalarClass.CHARACTER), UROWID(ScalarClass.CHARACTER),

        BOOLEAN(ScalarClass.BOOLEAN),

        DATE(ScalarClass.DATETIME_INTERVAL), TIMESTAMP(ScalarClass.DATETIME_INTERVAL), INTERVAL(ScalarClass.DATETIME_INTERVAL),

        BFILE(ScalarClass.LOB), BLOB(ScalarClass.LOB), CLOB(ScalarClass.LOB), NCLOB(ScalarClass.LOB);

        ScalarClass scalarClass;

        ScalarClass getScalarClass() {
            return scalarClass;
        }

        DataType(ScalarClass scalarClass) {
            this.scalarClass = scalarClass;
        }

    }

    public static class Function extends PlsqlType {
        String                          name;
        List<ValueNode.IdentifierNode>  parms;
        PlsqlType                        returnType;
        List<int[]>                  outParmSafetyParmIndexes;
        int[]                           returnSafetyParmIndexes;
        List<Boolean>                   inParmThrowsOnDanger;

        /**
         * Builds a function from parameter nodes that are already built. The safety index fields
         * are left unset here.
         */
        Function(String name, PlsqlType returnType, List<ValueNode.IdentifierNode> parms) {
            super(null);
            this.name = name;
            this.parms = parms;
            this.returnType = returnType;
        }

        /**
         * Positional form: the minimum parameter count is the number of types given, and the last
         * parameter is not repeated.
         */
        Function(String name, PlsqlType returnType, PlsqlType... posParms) {
            this(name, returnType, posParms.length, false, posParms);
        }

        Function(String name, PlsqlType returnType, int minParms, boolean repeatLastParm, PlsqlType... posParms) {
            super(null);
            this.name = name;
            this.parms = new ArrayList<ValueNode.IdentifierNode>(posParms.length);
            for (PlsqlType parm : posParms) {
                // Each parameter type is wrapped in an IdentifierNode named "PREDEFINED" with an
                // empty third argument, so built-in signatures have the same shape as parsed ones.
                this.parms.add(new ValueNode.IdentifierNode("PREDEFINED", SqlInjectionGraph.fakeParseNode(-1), "", parm));
            }
            this.returnType = returnType;
            this.outParmSafetyParmIndexes = null;
            // by default the return value's safety depends on every parameter
            this.returnSafetyParmIndexes = new int[posParms.length];
            for (int i = 0; i < posParms.length; i++)
                this.returnSafetyParmIndexes[i] = i;
            this.inParmThrowsOnDanger = null;
        }

        /**
         * Prints the name, the comma-separated parameters and, if set, the return type, for
         * example NAME(p1,p2): VARCHAR2 [10].
         */
        public String toString() {
            StringBuffer sb = new StringBuffer(name + "(");
            String comma = "";
            for (ValueNode.IdentifierNode parm : parms) {
                sb.append(comma + parm);
                comma = ",";
            }
            sb.append(")");
            if (returnType != null)
                sb.append(": " + returnType);
            return sb.toString();
        }

        /**
         * Replaces the default index list and returns this, so it can be chained after
         * construction. returnSafetyDependsOn(0) ties return safety to the first parameter only,
         * and a call with no arguments stores an empty array.
         */
        public Function returnSafetyDependsOn(int... parmIndexes) {
            this.returnSafetyParmIndexes = parmIndexes;
            return this;
        }
    }

    public static class Exception extends PlsqlType {
        Exception() {
            super(null);
        }

    }

}
