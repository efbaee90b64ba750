package oracle.dbtools.parser.plsql;

import java.util.Objects;

/**
 * Part of the stand-in for the program's SQL/PL-SQL parser: an item that code insight suggests (a
 * table, view, column, procedure, schema, ...), by type, owner and name; columns keep their
 * position. Items sort by position, then name, type and owner.
 */
public class BasicSuggestedItem implements Comparable<BasicSuggestedItem> {

    private final String type;
    private final String owner;
    private final String name;
    private final int pos;

    /** The data type of a column item. */
    public String columnType;

    public BasicSuggestedItem(String type, String owner, String name) {
        this(type, owner, name, -1);
    }

    public BasicSuggestedItem(String type, String owner, String name, int pos) {
        this.type = type;
        this.owner = owner;
        this.name = name;
        this.pos = pos;
    }

    public String getType() {
        return type;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(BasicSuggestedItem o) {
        int ret = Integer.compare(pos, o.pos);
        if (ret == 0) {
            ret = compare(name, o.name);
        }
        if (ret == 0) {
            ret = compare(type, o.type);
        }
        return ret != 0 ? ret : compare(owner, o.owner);
    }

    private static int compare(String a, String b) {
        return Objects.equals(a, b) ? 0 : a == null ? -1 : b == null ? 1 : a.compareTo(b);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BasicSuggestedItem && compareTo((BasicSuggestedItem) obj) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, owner, name, pos);
    }

    /** @return the type and the name, qualified by the owner when there is one */
    @Override
    public String toString() {
        return type + " " + (owner == null || owner.isEmpty() ? "" : owner + ".") + name;
    }
}
