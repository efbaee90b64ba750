package oracle.dbtools.app.injection0;

import java.util.Locale;

// One element of a potential injection path: a variable name and the line where it occurs.
public class DependencyLink {
    private final String var;
    private final int line;
    private final int begin;
    private final int end;

    /**
     * begin and end are character offsets of the usage; links built from a dependency string carry
     * -1 for both.
     */
    public DependencyLink(String var, int line, int begin, int end) {
        this.line = line;
        this.var = var;
        this.begin = begin;
        this.end = end;
    }

    public int getLine() {
        return line;
    }

    public String getVar() {
        return var;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public int hashCode() {
        // names compare case-insensitively in equals, so hash a case-folded form
        return 3 * var.toUpperCase(Locale.ROOT).hashCode() + Integer.hashCode(line);
    }

    /**
     * Only the name, compared ignoring case, and the line count toward equality; begin and end are
     * ignored. "x" and "X" on the same line are equal, and hashCode matches this.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DependencyLink))
            return false;
        DependencyLink other = (DependencyLink) obj;
        if (!var.equalsIgnoreCase(other.var))
            return false;
        if (this.line != other.line)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return var + ":" + line;
    }

}
