package oracle.dbtools.app.injection0;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.ParseNode;

/**
 * One use of a variable in the data flow: its declaration, a write or a read at a position. A
 * usage flows from the usages whose values it takes ({@link #getSources()}) into those that take
 * its value ({@link #getFlows()}).
 */
class Usage {
    private final SymbolTable symtab;
    private final String name;
    private final PlsqlType type;
    private final ParseNode pos;
    private final List<Usage> sources = new ArrayList<Usage>();
    private final List<Usage> flows = new ArrayList<Usage>();

    /** A usage of the variable declared in the table (null for a pseudo-usage) at the position. */
    Usage(SymbolTable symtab, String name, PlsqlType type, ParseNode pos) {
        this.symtab = symtab;
        this.name = name;
        this.type = type;
        this.pos = pos;
    }

    /** Another usage of the same variable, at the position. */
    Usage(Usage of, ParseNode pos) {
        // The new usage shares the table, name and type of the given one; only the position
        // differs.
        this(of.symtab, of.name, of.type, pos);
    }

    /** Records that this usage takes the value of the source. */
    void from(Usage source) {
        sources.add(source);
        // Both directions are recorded together, so a source's flows always mirror this usage's
        // sources. Calling it twice with the same source lists that source twice on each side.
        source.flows.add(this);
    }

    /** A value that no injected text can reach: one of a type that is not injectable. */
    boolean isSafe() {
        // A usage with no type counts as safe, so a pseudo-usage never marks a value as
        // injectable.
        return type == null || !type.isInjectable();
    }

    SymbolTable getSymtab() {
        return symtab;
    }

    String getName() {
        return name;
    }

    PlsqlType getType() {
        return type;
    }

    ParseNode getPos() {
        return pos;
    }

    List<Usage> getSources() {
        return sources;
    }

    List<Usage> getFlows() {
        return flows;
    }

    @Override
    public String toString() {
        // The position must not be null. The name and start offset identify the usage in printed
        // graphs.
        return name + "#" + pos.from;
    }

    /** With details, the type and the usages it flows from too. */
    String toString(boolean details) {
        if (!details) {
            return toString();
        }
        StringBuilder ret = new StringBuilder(toString() + " [" + type + "] <-");
        for (Usage source : sources) {
            ret.append(' ').append(source);
        }
        return ret.toString();
    }
}
