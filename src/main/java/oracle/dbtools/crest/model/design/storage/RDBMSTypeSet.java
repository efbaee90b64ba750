/*
 * Registry of RDBMS types, looked up by the numeric code each type reports; the constants name
 * those codes, which are not in sequence. Like RDBMSSiteSet, it caches a typed array that add
 * clears.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.Iterator;

public class RDBMSTypeSet extends AbstractRDBMSSet {

    public static final int TYPE_DB2_7 = 0;
    public static final int TYPE_DB2_8 = 1;
    public static final int TYPE_UDB_7 = 2;
    public static final int TYPE_UDB_8 = 3;
    public static final int TYPE_UDB_9 = 10;
    public static final int TYPE_SQL_SERVER_2000 = 4;
    public static final int TYPE_SQL_SERVER_2005 = 5;
    public static final int TYPE_SQL_SERVER_2008 = 12;
    public static final int TYPE_SQL_SERVER_2012 = 13;
    public static final int TYPE_ORACLE_9 = 7;
    public static final int TYPE_ORACLE_10 = 8;
    public static final int TYPE_ORACLE_11 = 9;
    public static final int TYPE_ORACLE_12 = 11;
    public static final int TYPE_ORACLE_12R2 = 14;
    public static final int TYPE_ORACLE_20c = 17;

    /**
     * An empty typed array so toArray yields an RDBMSType[] that can be cast.
     */
    private static final Object[] PROTO_ARRAY = new RDBMSType[0];

    private RDBMSType[] array = null;

    public void add(RDBMSType type) {
        basicAdd(type);
        array = null;
    }

    public RDBMSType[] toTypeArray() {
        if (array == null) {
            array = (RDBMSType[])getValueSet().toArray(PROTO_ARRAY);
        }
        return array;
    }

    public Object[] toArray() {
        return toTypeArray();
    }


    /**
     * Linear scan that returns the first type whose code matches, or null for an unknown code.
     */
    public RDBMSType get(int rdbmsType) {
        for (Iterator iter = iterator(); iter.hasNext();) {
            RDBMSType obj = (RDBMSType)iter.next();
            if (rdbmsType == obj.getType()) {
                return obj;
            }
        }
        return null;
    }

}
